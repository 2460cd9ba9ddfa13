/*
 * Lists accounts as rows of account_statement_recycler, one row per UserAccountInfo in the given
 * list. Each row shows four of the account's fields. Tapping a row opens
 * AccountCardDetailsActivity with that account's identifying fields passed as intent extras.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.acc_card_info.AccountCardDetailsActivity;

import app.res.ResourceIds;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.StatementViewHolder> {
    private final ArrayList<UserAccountInfo> accounts;
    /**
     * startActivity is called on it with no new-task flag, so it should be an Activity context.
     */
    private Context context;

    public static final class StatementViewHolder extends RecyclerView.ViewHolder {
        public StatementViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }

        /**
         * Writes account fields into views whose ids name transaction fields: the account name
         * into trans_date, the type name into description, the account type into creditDebit and
         * the balance into trans_balance.
         */
        public final void bindAccount(UserAccountInfo userAccountInfo) {
            Intrinsics.checkNotNullParameter(userAccountInfo, "list");
            ((TextView) this.itemView.findViewById(ResourceIds.trans_date)).setText(userAccountInfo.getAccName());
            ((TextView) this.itemView.findViewById(ResourceIds.description)).setText(userAccountInfo.getAccTypeName());
            ((TextView) this.itemView.findViewById(ResourceIds.creditDebit)).setText(userAccountInfo.getAccountType());
            ((TextView) this.itemView.findViewById(ResourceIds.trans_balance)).setText(userAccountInfo.getBalance());
        }
    }

    public StatementAdapter(ArrayList<UserAccountInfo> list, Context context) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(context, "context");
        this.accounts = list;
        this.context = context;
    }

    /**
     * Passes five extras under the keys "type", "accId", "accNumber", "accType" and "accTypeName",
     * all read from the account at the position captured when the row was bound.
     */
    private static final void openAccountDetails(StatementAdapter statementAdapter, int i, View view) {
        Intrinsics.checkNotNullParameter(statementAdapter, "this$0");
        statementAdapter.context.startActivity(new Intent(statementAdapter.context, AccountCardDetailsActivity.class).putExtra("type", statementAdapter.accounts.get(i).getAccountType()).putExtra("accId", statementAdapter.accounts.get(i).getAccId()).putExtra("accNumber", statementAdapter.accounts.get(i).getAccountNo()).putExtra("accType", statementAdapter.accounts.get(i).getAccType()).putExtra("accTypeName", statementAdapter.accounts.get(i).getAccTypeName()));
    }

    @Override
    public StatementViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_statement_recycler, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new StatementViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return this.accounts.size();
    }

    @Override
    public void onBindViewHolder(StatementViewHolder statementViewHolder, int i) {
        Intrinsics.checkNotNullParameter(statementViewHolder, "holder");
        UserAccountInfo userAccountInfo = this.accounts.get(i);
        Intrinsics.checkNotNullExpressionValue(userAccountInfo, "list[position]");
        statementViewHolder.bindAccount(userAccountInfo);
        // The listener is replaced on each bind, so a recycled row opens the account for its
        // current position.
        statementViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatementAdapter.openAccountDetails(StatementAdapter.this, i, view);
            }
        });
    }
}
