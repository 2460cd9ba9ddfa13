/*
 * Inflates debit_card without a parent and holds its root LinearLayout, the messageText TextView
 * and the recyclerView list. Callers reach these views as fields instead of looking them up.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;

/**
 * View binding of layout debit_card, as the build would generate it.
 */
public final class DebitCardBinding {
    private final LinearLayout rootView;
    public final TextView messageText;
    public final RecyclerView recyclerView;

    private DebitCardBinding(LinearLayout rootView, TextView messageText, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DebitCardBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes are not applied. The cast needs the
        // layout's root element to be a LinearLayout.
        View root = inflater.inflate(R.layout.debit_card, null, false);
        return new DebitCardBinding((LinearLayout) root, root.findViewById(R.id.messageText),
                root.findViewById(R.id.recyclerView));
    }
}
