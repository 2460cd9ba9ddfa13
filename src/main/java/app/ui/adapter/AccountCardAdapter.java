/*
 * Binds a list of UserAccountInfo records to account cards in a RecyclerView. The activity string
 * fixed at construction steers three choices: which layout onCreateViewHolder inflates, which
 * branch bind takes to fill the card, and whether a tap on the card's btnStatement view is passed
 * to the AccountClickListener. onBindViewHolder calls bind and then wires btnStatement to
 * onAccountClicked with that row's position. Tap handling in onAccountClicked does nothing on
 * "AccountCardDetails" screens and otherwise forwards the tapped row's account to the listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;

import app.listener.AccountClickListener;
import app.res.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;

public final class AccountCardAdapter extends RecyclerView.Adapter<AccountCardAdapter.AccountCardViewHolder> {
    /**
     * The caller's list is stored by reference, so rows follow that list's contents whenever the
     * view is rebound.
     */
    private final ArrayList<UserAccountInfo> items;
    /**
     * Screen tag compared against "Statement" and "AccountCardDetails"; any other value uses the
     * list layout and the non-Statement branch of bind.
     */
    private String activity;
    private final AccountClickListener itemClick;

    public AccountCardAdapter(ArrayList<UserAccountInfo> list, Context context, String activity, AccountClickListener itemClick) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(itemClick, "itemClick");
        this.items = list;
        this.activity = activity;
        this.itemClick = itemClick;
    }

    /**
     * Holds the btnStatement view that onBindViewHolder attaches the click listener to, plus its
     * own copy of the screen tag, which bind uses to choose its branch.
     */
    public static final class AccountCardViewHolder extends RecyclerView.ViewHolder {
        private TextView button;
        private String activity;

        public AccountCardViewHolder(View view, String activity) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.activity = activity;
            // Looked up once per holder. Both layouts that onCreateViewHolder can inflate are
            // expected to contain this id, otherwise the non-null check below fails.
            View findViewById = view.findViewById(R.id.btnStatement);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.btnStatement)");
            this.button = (TextView) findViewById;
        }

        public final TextView getButton() {
            return this.button;
        }

        /**
         * In "Statement" mode, writes the type name, a currency-prefixed balance and the account
         * number, then returns. In every other mode, writes the account number, type name and
         * type, and blanks any value that is empty or the literal text null.
         */
        public final void bind(UserAccountInfo userAccountInfo) {
            Intrinsics.checkNotNullParameter(userAccountInfo, "userAccountInfo");
            // The card type checks below have no effect on the views.
            String accountType = userAccountInfo.getAccountType();
            Intrinsics.checkNotNullExpressionValue(accountType, "userAccountInfo.accountType");
            Locale locale = Locale.ROOT;
            String upperCase = accountType.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            if (!upperCase.equals("CREDIT_CARD")) {
                String accountType1 = userAccountInfo.getAccountType();
                Intrinsics.checkNotNullExpressionValue(accountType1, "userAccountInfo.accountType");
                String upperCase1 = accountType1.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(upperCase1, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                if (!upperCase1.equals("JCB")) {
                    String accountType2 = userAccountInfo.getAccountType();
                    Intrinsics.checkNotNullExpressionValue(accountType2, "userAccountInfo.accountType");
                    String upperCase2 = accountType2.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upperCase2, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    upperCase2.equals("PREPAID_CARD");
                }
            }
            // Read once and reused by both branches below.
            String accountNo = userAccountInfo.getAccountNo();
            Intrinsics.checkNotNullExpressionValue(accountNo, "userAccountInfo.accountNo");
            ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText(userAccountInfo.getAccTypeName());
            if (this.activity.equals("Statement")) {
                String accountType3 = userAccountInfo.getAccountType();
                Intrinsics.checkNotNullExpressionValue(accountType3, "userAccountInfo.accountType");
                Locale locale2 = Locale.ROOT;
                String upperCase3 = accountType3.toUpperCase(locale2);
                Intrinsics.checkNotNullExpressionValue(upperCase3, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                // accountType is matched case-insensitively through Locale.ROOT upper-casing.
                // "CASA" on the next line is an exact-case match, while LOAN and SCHEME are
                // upper-cased first, so "loan" matches but "casa" does not.
                if (upperCase3.equals("ACCOUNT_NUMBER")) {
                    if (userAccountInfo.getAccType().equals("CASA")) {
                        ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText(userAccountInfo.getAccTypeName());
                    } else {
                        String accType = userAccountInfo.getAccType();
                        Intrinsics.checkNotNullExpressionValue(accType, "userAccountInfo.accType");
                        String upperCase4 = accType.toUpperCase(locale2);
                        Intrinsics.checkNotNullExpressionValue(upperCase4, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                        if (!upperCase4.equals("LOAN")) {
                            String accType2 = userAccountInfo.getAccType();
                            Intrinsics.checkNotNullExpressionValue(accType2, "userAccountInfo.accType");
                            String upperCase5 = accType2.toUpperCase(locale2);
                            Intrinsics.checkNotNullExpressionValue(upperCase5, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                            if (upperCase5.equals("SCHEME")) {
                                ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText(userAccountInfo.getAccTypeName());
                            }
                        } else {
                            ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText(userAccountInfo.getAccTypeName());
                        }
                    }
                } else {
                    ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText(userAccountInfo.getAccTypeName());
                }
                // Chooses the balance prefix from accName: "840" or "USD" gives a "USD " prefix
                // and anything else gives "BDT ". Example: accName "USD" with balance "1500.00"
                // shows "USD 1500.00". The text goes into btnStatement, the same view that
                // receives the tap listener.
                if (userAccountInfo.getAccName().equals("840") || userAccountInfo.getAccName().equals("USD")) {
                    ((TextView) this.itemView.findViewById(ResourceIds.btnStatement)).setText("USD " + userAccountInfo.getBalance());
                } else {
                    ((TextView) this.itemView.findViewById(ResourceIds.btnStatement)).setText("BDT " + userAccountInfo.getBalance());
                }
                ((TextView) this.itemView.findViewById(ResourceIds.txtv_details_history)).setText(accountNo);
                // Statement cards stop here and never touch txtv_acc_no or txtv_acc_type.
                return;
            }
            ((TextView) this.itemView.findViewById(ResourceIds.txtv_acc_no)).setText(accountNo);
            // Only an empty string, "null" or "NULL" is blanked; another spelling such as "Null"
            // is shown as it is.
            if (userAccountInfo.getAccTypeName().length() == 0 || userAccountInfo.getAccTypeName().equals("null") || userAccountInfo.getAccTypeName().equals("NULL")) {
                ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText("");
            } else {
                ((TextView) this.itemView.findViewById(ResourceIds.txtv_account_card_type)).setText(userAccountInfo.getAccTypeName());
            }
            // Same blanking rule as the type name, applied to accType and the txtv_acc_type view.
            if (userAccountInfo.getAccType().length() == 0 || userAccountInfo.getAccType().equals("null") || userAccountInfo.getAccType().equals("NULL")) {
                ((TextView) this.itemView.findViewById(ResourceIds.txtv_acc_type)).setText("");
            } else {
                ((TextView) this.itemView.findViewById(ResourceIds.txtv_acc_type)).setText(userAccountInfo.getAccType());
            }
        }
    }

    /**
     * Forwards the account at the position captured when the row was bound. On
     * "AccountCardDetails" screens taps are ignored, so the listener is never called there.
     */
    private static final void onAccountClicked(AccountCardAdapter accountCardAdapter, int i, View view) {
        Intrinsics.checkNotNullParameter(accountCardAdapter, "this$0");
        if (!accountCardAdapter.activity.equals("AccountCardDetails")) {
            AccountClickListener accountClickListener = accountCardAdapter.itemClick;
            UserAccountInfo userAccountInfo = accountCardAdapter.items.get(i);
            Intrinsics.checkNotNullExpressionValue(userAccountInfo, "list[position]");
            accountClickListener.onAccountClick(userAccountInfo);
        }
    }

    @Override
    public AccountCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // "AccountCardDetails" and "Statement" share the detail card layout. All other screens use
        // the list card layout, whose view ids match the non-Statement branch of bind.
        if (this.activity.equals("AccountCardDetails") || this.activity.equals("Statement")) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.model_acc_card_deails, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf…      false\n            )");
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rcv_account_card_details_layout, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf…      false\n            )");
        }
        // Passing the same tag keeps bind's branch in line with the layout chosen above.
        return new AccountCardViewHolder(view, this.activity);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows. There is no placeholder card.
        if (this.items.size() == 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AccountCardViewHolder accountCardViewHolder, int i) {
        Intrinsics.checkNotNullParameter(accountCardViewHolder, "holder");
        UserAccountInfo userAccountInfo = this.items.get(i);
        Intrinsics.checkNotNullExpressionValue(userAccountInfo, "list[position]");
        accountCardViewHolder.bind(userAccountInfo);
        // A new listener is set on every bind, so a recycled holder reports its current position
        // rather than the one it had before.
        accountCardViewHolder.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AccountCardAdapter.onAccountClicked(AccountCardAdapter.this, i, view);
            }
        });
    }
}
