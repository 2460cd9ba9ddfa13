/*
 * Binds each requisition record to a row of six text views whose lookups are cached in the holder.
 * Rows are inflated with the context given to the constructor rather than the parent's. A tap
 * reports only the row's current adapter position, so the listener has to map that index to an
 * item itself.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.RequisitionItem;

import clicklisteners.OnItemClickListener;

import java.util.ArrayList;

/**
 * Lists the cheque requisitions found by a reference search, one row each. A tap on a row reports
 * its position to the listener.
 */
public final class RequisitionAdapter extends RecyclerView.Adapter<RequisitionAdapter.RequisitionViewHolder> {
   private final ArrayList<RequisitionItem> requisitions;
   /**
    * Used only to inflate rows, so its theme styles the item layout.
    */
   private final Context context;
   private final OnItemClickListener listener;

   public RequisitionAdapter(ArrayList<RequisitionItem> requisitions, Context context, OnItemClickListener listener) {
      super();
      this.requisitions = requisitions;
      this.context = context;
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      // The list is counted on each call, so items the owner adds appear once it calls a notify
      // method.
      return this.requisitions.size();
   }

   @Override
   public RequisitionAdapter.RequisitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_requisition, parent, false);
      return new RequisitionAdapter.RequisitionViewHolder(itemView);
   }

   @Override
   public void onBindViewHolder(RequisitionAdapter.RequisitionViewHolder holder, int position) {
      RequisitionItem item = this.requisitions.get(position);
      holder.accTitleView.setText(item.getAccTitle());
      holder.accNoView.setText(item.getAccNo());
      holder.referenceNoView.setText(item.getReferenceNo());
      holder.creationDateView.setText(item.getCreationDtTm());
      holder.noOfLeavesView.setText(item.getNoOfLeaves());
      holder.amountView.setText(item.getAmount());
      // The position is read at click time, not bind time, so it stays correct after moves; it is
      // NO_POSITION (-1) if the holder has been removed from the adapter, and the listener then
      // receives -1.
      holder.itemView.setOnClickListener(v -> this.listener.onItemClick(holder.getBindingAdapterPosition()));
   }

   /**
    * The six views are found once, when the holder is created, and reused on every later bind.
    */
   public static final class RequisitionViewHolder extends RecyclerView.ViewHolder {
      private final TextView accTitleView;
      private final TextView accNoView;
      private final TextView referenceNoView;
      private final TextView creationDateView;
      private final TextView noOfLeavesView;
      private final TextView amountView;

      public RequisitionViewHolder(View itemView) {
         super(itemView);
         this.accTitleView = itemView.findViewById(R.id.txv_requisition_acc_title);
         this.accNoView = itemView.findViewById(R.id.txv_requisition_acc_no);
         this.referenceNoView = itemView.findViewById(R.id.txv_requisition_reference_no);
         this.creationDateView = itemView.findViewById(R.id.txv_requisition_date);
         this.noOfLeavesView = itemView.findViewById(R.id.txv_requisition_leaves);
         this.amountView = itemView.findViewById(R.id.txv_requisition_amount);
      }
   }
}
