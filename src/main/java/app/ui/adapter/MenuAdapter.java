/*
 * Shows History entries as menu rows with a label and an icon, and reports a tapped row's entry to
 * the HistoryClickListener passed in. onBindViewHolder lets the holder fill the row, then attaches
 * a listener that calls onItemClick with the bound position.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.History;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import java.util.ArrayList;

public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.HistoryViewHolder> {
   private final ArrayList<History> history;
   private final MenuAdapter.HistoryClickListener itemClick;

   public MenuAdapter(
      ArrayList<History> history,
      MenuAdapter.HistoryClickListener itemClick
   ) {
      super();
      this.history = history;
      this.itemClick = itemClick;
   }

   @Override
   public MenuAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_menu, parent, false);
      return new MenuAdapter.HistoryViewHolder(itemView);
   }

   /**
    * Looks the entry up again by the bind-time position, so the list must be rebound after entries
    * move or are removed.
    */
   private static final void onItemClick(MenuAdapter adapter, int position, View it) {
      MenuAdapter.HistoryClickListener listener = adapter.itemClick;
      listener.onHistoryClick(adapter.history.get(position));
   }

   @Override
   public int getItemCount() {
      return this.history.size();
   }

   @Override
   public void onBindViewHolder(MenuAdapter.HistoryViewHolder holder, int position) {
      holder.bindHistory(this.history.get(position));
      holder.itemView.setOnClickListener(clicked -> onItemClick(this, position, clicked));
   }

   /**
    * Implemented by the caller to handle the entry of a tapped row.
    */
   public interface HistoryClickListener {
      void onHistoryClick(History history);
   }

   public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
      public HistoryViewHolder(View itemView) {
         super(itemView);
      }

      /**
       * getImg_link is passed to setBackgroundResource, so it must be a drawable resource id; the
       * icon is set as the view background, not as its image source.
       */
      public final void bindHistory(History history) {
         ((NoushadCustomTextView)this.itemView.findViewById(ResourceIds.label)).setText(history.getLabel());
         ((ImageView)this.itemView.findViewById(ResourceIds.icon)).setBackgroundResource(history.getImg_link());
      }
   }
}
