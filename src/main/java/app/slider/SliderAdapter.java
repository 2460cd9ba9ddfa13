/*
 * Extends RecyclerView.Adapter so subclasses fill in bindItem, and remembers the last holder bound
 * at each position.
 */
package app.slider;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class SliderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseArray<VH> viewHolders = new SparseArray<>();

    public abstract void bindItem(VH holder, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        bindItem(holder, position);
        // Stored after bindItem returns, replacing any earlier holder for the same position; if
        // bindItem throws, nothing is stored.
        this.viewHolders.put(position, holder);
    }

    public final SparseArray<VH> getViewHolders() {
        return this.viewHolders;
    }
}
