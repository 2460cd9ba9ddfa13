/*
 * Lists history entries with a label and icon, tinting each row by a background mode string fixed
 * at construction. onBindViewHolder has the holder set the label and icon, then resolves the
 * theme's colorAccent. Depending on the mode, it then applies black or accent colors to the label,
 * the view2 strip and the icon's tint. Taps pass the entry at that position to the
 * HistoryClickListener supplied by the caller.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.History;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TintedHistoryAdapter extends RecyclerView.Adapter<TintedHistoryAdapter.HistoryViewHolder> {
    private final ArrayList<History> history;
    private final TintedHistoryAdapter.HistoryClickListener itemClick;
    /**
     * The checked values are "black", "pbl" and "product"; any other value keeps the layout's own
     * colors. It is assigned only in the constructor, so every row of one adapter is styled the
     * same way and recycled rows need no resetting.
     */
    private  String background;

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.model_history,parent,false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Each argument is checked for null before it is stored, so a null list, listener or mode
     * fails at construction.
     */
    public TintedHistoryAdapter(@NotNull ArrayList<History> history, @NotNull TintedHistoryAdapter.HistoryClickListener itemClick, String background) {
        super();
        Intrinsics.checkNotNullParameter(history, "history");
        Intrinsics.checkNotNullParameter(itemClick, "itemClick");
        Intrinsics.checkNotNullParameter(background, "background");
        this.history = history;
        this.itemClick = itemClick;
        this.background = background;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        History data= history.get(position);
        holder.bindHistory(data);
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = holder.itemView.getContext().getTheme();

        // With resolveRefs true, typedValue.resourceId holds the color resource behind
        // colorAccent. The "pbl" and "product" branches pass that id to their color lookups.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);

        // The three checks are separate ifs, but they compare against distinct strings, so at most
        // one runs per bind.
        if(Intrinsics.areEqual(background, "black")){
            ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.label)).
                    setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
            holder.itemView.findViewById(ResourceIds.view2).
                    setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
            ((ImageView)holder.itemView.findViewById(ResourceIds.icon)).
                    setBackgroundTintList(ColorStateList.valueOf(holder.itemView.getContext().getResources().
                            getColor(R.color.black)));
        }
        // Applies the theme accent in the same three places the "black" branch uses black.
        if(Intrinsics.areEqual(background, "pbl")){
                ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.label)).
                        setTextColor(ContextCompat.getColor(holder.itemView.getContext(), typedValue.resourceId));
            holder.itemView.findViewById(ResourceIds.view2).
                        setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), typedValue.resourceId));
            ((ImageView)holder.itemView.findViewById(ResourceIds.icon)).
                        setBackgroundTintList(ColorStateList.valueOf(holder.itemView.getContext().getResources().
                                getColor(typedValue.resourceId)));
            }

        // Applies the same accent tint as "pbl" and also hides the arrow view.
        if(Intrinsics.areEqual(background, "product")){
            ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.label)).
                    setTextColor(ContextCompat.getColor(holder.itemView.getContext(), typedValue.resourceId));
            holder.itemView.findViewById(ResourceIds.view2).
                    setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), typedValue.resourceId));
            ((ImageView)holder.itemView.findViewById(ResourceIds.icon)).
                    setBackgroundTintList(ColorStateList.valueOf(holder.itemView.getContext().getResources().
                            getColor(typedValue.resourceId)));
            ((ImageView)holder.itemView.findViewById(ResourceIds.arrow)).setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener((v) -> {
           // The entry is read again from the list when the tap happens, using the position
           // captured at bind time.
           itemClick.onHistorySelected(history.get(position));
       });

        }

    public static final  class HistoryViewHolder extends RecyclerView.ViewHolder {

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }


        /**
         * getImg_link supplies a drawable resource id, which is set as the icon's background. That
         * background is what the tint list set in onBindViewHolder recolors.
         */
        public final void bindHistory(@NotNull History history) {
            Intrinsics.checkNotNullParameter(history, "history");
            ((NoushadCustomTextView)this.itemView.findViewById(ResourceIds.label)).setText(history.getLabel());
            ((ImageView)this.itemView.findViewById(ResourceIds.icon)).setBackgroundResource(history.getImg_link());
        }
    }

    /**
     * Implemented by the caller to react to a tapped entry. It receives the History object itself,
     * not its position.
     */
    public interface HistoryClickListener {
        void onHistorySelected(History history);
    }


}
