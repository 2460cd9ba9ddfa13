/*
 * Lists investment accounts, showing each account's number and holder name in a row. Each holder
 * looks up its views once when it is created, and binding only sets the two texts and a tap
 * handler on the row's main layout. A tap hands the account object and its position to the
 * selectedItem callback given at construction. That callback is the adapter's only way to report a
 * selection.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class InvestmentAdapter extends RecyclerView.Adapter<InvestmentAdapter.InvestmentViewHolder> {

    private final Context context;
    private final ArrayList<UserAccountInfo> itemList;
    /**
     * Called with the tapped account and its adapter position; its Unit result is ignored.
     */
    private final Function2<UserAccountInfo, Integer, Unit> selectedItem;

    public static final class InvestmentViewHolder extends RecyclerView.ViewHolder {
        private final TextView cardNoView;
        private final LinearLayout mainLayout;
        private final TextView investorNameView;
        private final View dividerView;

        public InvestmentViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.cardNoView = view.findViewById(R.id.txv_cardNo);
            this.mainLayout = view.findViewById(R.id.main_layout);
            this.investorNameView = view.findViewById(R.id.txtInvestorName);
            this.dividerView = view.findViewById(R.id.dividerView);
        }

        public final TextView getCardNoView() {
            return this.cardNoView;
        }

        public final LinearLayout getMainLayout() {
            return this.mainLayout;
        }

        public final TextView getInvestorNameView() {
            return this.investorNameView;
        }
    }

    /**
     * All three arguments are checked for null up front, so a missing context, list or callback
     * fails at construction instead of during binding. The wildcard callback type is narrowed by
     * an unchecked cast. This holds because the adapter only ever passes a UserAccountInfo and an
     * Integer to it.
     */
    public InvestmentAdapter( Context context, @NotNull ArrayList<UserAccountInfo> itemList,  Function2<? super UserAccountInfo, ? super Integer, Unit> selectedItem) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        Intrinsics.checkNotNullParameter(selectedItem, "selectedItem");
        this.context = context;
        this.itemList = itemList;
        this.selectedItem = (Function2<UserAccountInfo, Integer, Unit>) selectedItem;
    }

    @NonNull
    @Override
    public InvestmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.investment_item_layout,parent, false);
        return new InvestmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InvestmentViewHolder holder, int position) {
        UserAccountInfo data = this.itemList.get(position);
        holder.getCardNoView().setText(data.getAccountNo());
        holder.getInvestorNameView().setText(data.getAccName());
        // The handler goes on the main layout rather than on itemView, so only taps that reach
        // that layout report a selection.
        holder.getMainLayout().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // data and position are captured when the row is bound, so a tap reports the
                // account this binding displayed.
                InvestmentAdapter.this.selectedItem.invoke(data, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
