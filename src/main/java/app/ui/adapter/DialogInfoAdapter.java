/*
 * Shows label and value pairs as rows of the dialog_show_info layout, one row per pair in list
 * order.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;

import java.util.ArrayList;

public final class DialogInfoAdapter extends RecyclerView.Adapter<DialogInfoAdapter.DialogInfoViewHolder> {
   /**
    * Held by reference, so the row count follows the caller's list, and changes to it show only
    * after a notify call.
    */
   private final ArrayList<LabelValuePair> labelValuePairs;

   public DialogInfoAdapter(ArrayList<LabelValuePair> labelValuePair) {
      super();
      this.labelValuePairs = labelValuePair;
   }

   @Override
   public int getItemCount() {
      return this.labelValuePairs.size();
   }

   /**
    * Both texts are set on every bind, so a recycled row never keeps an earlier pair's title or
    * value.
    */
   @Override
   public void onBindViewHolder(DialogInfoAdapter.DialogInfoViewHolder holder, int position) {
      LabelValuePair item = this.labelValuePairs.get(position);
      holder.getTitleView().setText(item.getTitle());
      holder.getValueView().setText(item.getValue());
   }

   @Override
   public DialogInfoAdapter.DialogInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_show_info, parent, false);
      return new DialogInfoAdapter.DialogInfoViewHolder(itemView);
   }

   public static final class DialogInfoViewHolder extends RecyclerView.ViewHolder {
      private final TextView titleView;
      private final TextView valueView;
      private final View dividerView;

      public DialogInfoViewHolder(View itemView) {
         super(itemView);
         this.titleView = itemView.findViewById(R.id.tv_dialog_title);
         this.valueView = itemView.findViewById(R.id.tv_dialog_value);
         this.dividerView = itemView.findViewById(R.id.dividerView);
      }

      public final TextView getTitleView() {
         return this.titleView;
      }

      public final TextView getValueView() {
         return this.valueView;
      }
   }
}
