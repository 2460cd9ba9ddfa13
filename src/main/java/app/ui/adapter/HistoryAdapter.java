/*
 * Binds each transaction record to one history row, filling six text views with the record's
 * fields as they are, apart from the amount, which goes through AppHelper's formatter. The adapter
 * keeps no state beyond the list it was given.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AppHelper;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.AppTransactionHistory;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import java.util.ArrayList;

/**
 * One row per past transaction of HistoryListActivity: narration, amount, from and to account,
 * reference, date and status as the server sent them.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
   /**
    * Held by reference, so changes made by the owner show only after a notify call on this
    * adapter.
    */
   private final ArrayList<AppTransactionHistory> history;

   public HistoryAdapter(ArrayList<AppTransactionHistory> history) {
      super();
      this.history = history;
   }

   @Override
   public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row itself; parent is still passed so
      // the row's layout params are resolved against it.
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invest_history_row, parent, false);
      return new HistoryAdapter.HistoryViewHolder(itemView);
   }

   @Override
   public int getItemCount() {
      return this.history.size();
   }

   @Override
   public void onBindViewHolder(HistoryAdapter.HistoryViewHolder holder, int position) {
      holder.bindHistory(this.history.get(position));
   }

   public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
      public HistoryViewHolder(View itemView) {
         super(itemView);
      }

      /**
       * Looks each view up again on every bind instead of caching it in the holder. Accounts read
       * as from then to, so 1001 and 2002 give "1001 → 2002"; a null account number shows as the
       * text null.
       */
      public final void bindHistory(AppTransactionHistory item) {
         ((NoushadCustomTextView)this.itemView.findViewById(R.id.txv_history_narration)).setText(item.getNarration());
         ((NoushadCustomTextView)this.itemView.findViewById(R.id.txv_history_amount)).setText(AppHelper.common.formatAmount(item.getAmount()));
         ((NoushadCustomTextView)this.itemView.findViewById(R.id.txv_history_accounts)).setText(item.getFromAccNo() + " \u2192 " + item.getToAccNo());
         ((NoushadCustomTextView)this.itemView.findViewById(R.id.txv_history_reference)).setText(item.getTrnReference());
         ((NoushadCustomTextView)this.itemView.findViewById(R.id.txv_history_date)).setText(item.getCreationDtTm());
         ((NoushadCustomTextView)this.itemView.findViewById(R.id.txv_history_status)).setText(item.getStatus());
      }
   }
}
