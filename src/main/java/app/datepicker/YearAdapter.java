package app.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * An adapter for showing years in a list.
 */
public final class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied: the controller flips selection flags on this same list and
     * then calls notifyItemChanged.
     */
    private ArrayList<YearModel> years;
    private String currentYear;
    private Function2<? super YearModel, ? super Integer, Unit> onYearSelected;

    public YearAdapter(@NonNull Context context) {
        super();
        this.context = context;
    }

    /**
     * Given a list of years, configures the adapter to display them.
     *
     *
     * @param list The list of years to display.
     * @param currentYear The current year.
     * @param selectedYear A callback function that is invoked when a year is selected.
     */
    public void configure(
            @NonNull ArrayList<YearModel> list,
            @NonNull String currentYear,
            @NonNull Function2<? super YearModel, ? super Integer, Unit> selectedYear  ) {
        // Must be called before the list is attached, since getItemCount reads years.
        years = list;
        this.currentYear = currentYear;
        onYearSelected = selectedYear;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return years.size();
    }

    /**
     * Binds the year at the given position to the holder.
     * @param holder The [YearViewHolder] which should be updated to represent the contents of the item
     * at the given position in the data set.
     */
    @Override
    public void onBindViewHolder(@NonNull YearViewHolder holder, final int position) {
        YearModel data = years.get(position);
        if (data.getYear().equals(currentYear)) {
            holder.getYearText().setTextColor(ContextCompat.getColor(context, ColorIds.black));
            holder.getYearText().setTextSize(24);
            currentYear = "0000";
        }

        // Selected rows are black at 24sp, others grey at 20sp. The controller keeps exactly one
        // row flagged.
        if (data.isSelected()) {
            holder.getYearText().setTextColor(ContextCompat.getColor(context, ColorIds.black));
            holder.getYearText().setTextSize(24);
        } else {
            holder.getYearText().setTextColor(ContextCompat.getColor(context, androidx.appcompat.R.color.primary_text_disabled_material_light));
            holder.getYearText().setTextSize(20);
        }
        holder.getYearText().setText(data.getYear());
        holder.itemView.setOnClickListener(v -> {
            // Reports the position captured at bind time; the controller uses it to move the
            // selection flag.
            onYearSelected.invoke(data, position);
        });
    }


    @NonNull
    @Override
    public YearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.year_layout, parent, false);
        return new YearViewHolder(view);
    }

    public final class YearViewHolder extends RecyclerView.ViewHolder {
        private final TextView yearText;
        public YearViewHolder(@NonNull View itemview) {
            super(itemview);
            yearText = itemview.findViewById(R.id.txv_year);
        }
        public TextView getYearText() {
            return yearText;
        }
    }
}
