/*
 * Shows a list of feature cards, each row holding an icon and a title. onCreateViewHolder inflates
 * a row and onBindViewHolder hands the item at that position to the holder to fill in. Binding
 * also attaches a tap handler that reports the position and card name through the listener stored
 * in itemClick. The list is held by reference, so changes to it appear only after the caller
 * notifies the adapter.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.res.ResourceIds;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.ModelFeatureList;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public  final class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {
    private final ArrayList<ModelFeatureList> features;
    private Context context;
    public FeatureAdapter(Context context, ArrayList<ModelFeatureList> features) {
        this.context=context;
        this.features= features;
    }
    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_feature,parent,false);
        return new FeatureViewHolder(view);
    }
    /**
     * Public, and also reachable through the getter and two setters. It must be set before any row
     * is tapped, because the tap handler calls it without a null check.
     */
    public ItemClickListener itemClick;
    public ItemClickListener getItemClick() {
        return itemClick;
    }
    public void setItemClick(ItemClickListener itemClick) {
        this.itemClick = itemClick;
    }
    public final void setItemClickListener(ItemClickListener itemClick) {
        setItemClick(itemClick);
    }

    @Override
    public int getItemCount() {
        return features.size();
    }
    @Override
    public void onBindViewHolder(@NonNull FeatureAdapter.FeatureViewHolder holder, int position) {
        ModelFeatureList data= features.get(position);
        holder.bindFeature(data);

        // The listener gets the index the row was bound with, and the card name is read again from
        // the list when the tap happens.
        holder.itemView.setOnClickListener(v -> getItemClick().onItemClick(position,features.get(position).getCardName()));
    }
    public static  final class FeatureViewHolder extends RecyclerView.ViewHolder {
        public FeatureViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        public final void bindFeature(@NotNull ModelFeatureList feature) {
            Intrinsics.checkNotNullParameter(feature, "feature");
            ((ImageView)this.itemView.findViewById(ResourceIds.featureIcon1)).
                    setImageDrawable(itemView.getContext().getDrawable(feature.getCardImage()));
            ((NoushadCustomTextView)this.itemView.findViewById(ResourceIds.featureTitle1)).
                    setText(feature.getCardName());
        }
    }
}
