package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;

/**
 * Binding of layout activity_notification_list (what the data-binding compiler would generate):
 * one field per view with an id, named after the id, and the included header as its own binding.
 */
public class ActivityNotificationListBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final TextView inboxTab;
    public final TextView notificationsTab;
    public final HeaderBinding header;
    public final View dashboardHint;
    public final View historyHint;
    public final View placeholder;
    public final View othersPanel;

    public ActivityNotificationListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        inboxTab = root.findViewById(R.id.inbox_tab);
        notificationsTab = root.findViewById(R.id.notifications_tab);
        header = new HeaderBinding(root.findViewById(R.id.header));
        dashboardHint = root.findViewById(R.id.dashboard_hint);
        historyHint = root.findViewById(R.id.history_hint);
        placeholder = root.findViewById(R.id.placeholder);
        othersPanel = root.findViewById(R.id.others_panel);
    }

    /** Binding of the included layout notification_list_header. */
    public static class HeaderBinding {
        public final View headerExtra;
        public final TextView headerTitle;

        HeaderBinding(View root) {
            headerExtra = root.findViewById(R.id.header_extra);
            headerTitle = root.findViewById(R.id.header_title);
        }
    }
}
