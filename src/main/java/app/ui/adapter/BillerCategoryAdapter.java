/*
 * Shows each biller as a row with its name and logo, loading a missing logo on a background thread
 * and rebinding the row once it arrives. This adapter reads the shared imageMap while binding and
 * writes it only from the main-looper handler, so both happen on the main thread. Taps pass the
 * bound biller object itself to onBillerSelected.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.biller.BillerCategoryInfo;
import app.common.BitmapFetcher;

import bd.com.primebank.pib.altitudemobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The billers of one category, in a horizontal row: logo and name. A tap hands the biller to
 * onBillerSelected. Logos are downloaded once and kept in imageMap, which outlives the adapter.
 */
public final class BillerCategoryAdapter extends RecyclerView.Adapter<BillerCategoryAdapter.BillerViewHolder> {
    private final Context context;
    private final HashMap<BillerCategoryInfo, Bitmap> imageMap;
    private final ArrayList<BillerCategoryInfo> billers;
    private final Function1<BillerCategoryInfo, Unit> onBillerSelected;
    /**
     * Carries finished downloads back to the main thread, where RecyclerView state and imageMap
     * may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillerCategoryAdapter(Context context, HashMap<BillerCategoryInfo, Bitmap> imageMap,
                                 ArrayList<BillerCategoryInfo> billers, Function1<BillerCategoryInfo, Unit> onBillerSelected) {
        this.context = context;
        this.imageMap = imageMap;
        this.billers = billers;
        this.onBillerSelected = onBillerSelected;
    }

    @Override
    public int getItemCount() {
        return billers.size();
    }

    @Override
    public BillerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_category_item, parent, false);
        return new BillerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BillerViewHolder holder, int position) {
        BillerCategoryInfo biller = billers.get(position);
        holder.name.setText(biller.getBillerName());
        // A missing key gives null, which clears any logo left in a recycled holder.
        holder.logo.setImageBitmap(imageMap.get(biller));
        // A download stores even a null result, so the key then exists and a failed logo is not
        // fetched again.
        if (!imageMap.containsKey(biller) && biller.getLogo() != null && !biller.getLogo().isEmpty()) {
            new Thread(() -> loadLogo(biller)).start();
        }
        holder.itemView.setOnClickListener(v -> onBillerSelected.invoke(biller));
    }

    /**
     * Runs off the main thread; only the block posted to mainHandler touches adapter state.
     */
    private void loadLogo(BillerCategoryInfo biller) {
        Bitmap bitmap = null;
        try {
            bitmap = new BitmapFetcher().fetchBitmap(biller.getLogo(), context);
        } catch (Exception e) {
            // No logo: the row keeps its name only.
        }
        final Bitmap logo = bitmap;
        mainHandler.post(() -> {
            imageMap.put(biller, logo);
            // Finds the row again by equals, since the list may have changed during the download;
            // for billers A, B, C a logo for B rebinds row 1 only, and a biller no longer listed
            // gives -1 and no rebind.
            int position = billers.indexOf(biller);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        });
    }

    public static final class BillerViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        public BillerViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.billerLogo);
            name = view.findViewById(R.id.billerName);
        }
    }
}
