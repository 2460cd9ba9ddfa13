/*
 * Supplies the pages of a card slider, one page per account in sliderInformation, or a single "not
 * found" page when that list is empty. The page layout depends on the "isIslamic" preference and
 * on type. For type "investor_account", each page first shows the account number, the account name
 * and a "Tap for Details" placeholder. Tapping the page runs showInvestorDetails, which asks
 * InvestorApi for the investor's data and passes an InvestorDetailsCallback; that callback stores
 * the values in this adapter's fields and fills the tapped page. onCreateViewHolder also installs
 * a page transformer that reports the newly current account to focusableItem once for each change
 * of page.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.investment.InvestmentMainActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.github.islamkhsh.CardSliderViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.core.PreferenceStore;
import app.investor.InvestorApi;
import app.res.ResourceIds;
import app.slider.SliderAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class InvestmentSliderAdapter extends SliderAdapter<InvestmentSliderAdapter.SliderViewHolder> {
    private final Context context;
    /**
     * The page most recently inflated by onCreateViewHolder, overwritten on each call.
     * openAddTradingAccount takes its Context from this view.
     */
    public View view;
    /**
     * This and the three fields below hold the last values written by InvestorDetailsCallback.
     * They are shared by all pages, so a later fetch replaces an earlier one.
     */
    private String availableBalance = "";
    /**
     * Called with the account of the page that has just become current.
     */
    private final Function1<UserAccountInfo, Unit> focusableItem;
    private String investorName = "";
    private String investorType = "";
    private String marketValue = "";
    /**
     * Read for the "isIslamic" flag that selects the layout.
     */
    private PreferenceStore preferences;
    /**
     * Starts at -1, which no page index can equal, so the first transformer call after setup
     * always reports the current page.
     */
    private int selectedPosition = -1;
    private final ArrayList<UserAccountInfo> sliderInformation;
    /**
     * "investor_account" selects the investment layout, the add-account prompt and
     * tap-for-details; other values select the plain account layouts.
     */
    private final String type;
    /**
     * Its currentItem decides which account onPageChanged reports.
     */
    private final CardSliderViewPager viewPager;

    public final String getAvailableBalance() {
        return this.availableBalance;
    }

    public final String getMarketValue() {
        return this.marketValue;
    }

    public final void setAvailableBalance(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.availableBalance = str;
    }

    public final void setInvestorName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.investorName = str;
    }

    public final void setInvestorType(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.investorType = str;
    }

    public final void setMarketValue(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.marketValue = str;
    }

    public static final class SliderViewHolder extends RecyclerView.ViewHolder {
        public SliderViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }

    public InvestmentSliderAdapter(Context context, ArrayList<UserAccountInfo> sliderInformation, String type, CardSliderViewPager viewPager, Function1<? super UserAccountInfo, Unit> focusableItem) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sliderInformation, "sliderInformation");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        Intrinsics.checkNotNullParameter(focusableItem, "focusableItem");
        this.context = context;
        this.sliderInformation = sliderInformation;
        this.type = type;
        this.viewPager = viewPager;
        // The cast is sound because a function accepting any supertype of UserAccountInfo also
        // accepts UserAccountInfo.
        this.focusableItem = (Function1<UserAccountInfo, Unit>) focusableItem;
        this.preferences = new PreferenceStore(context);
    }

    /**
     * Opens InvestmentMainActivity with whichActivity set to "add_trading_acc". The Context comes
     * from the last inflated page.
     */
    private static final void openAddTradingAccount(InvestmentSliderAdapter investmentSliderAdapter, View view) {
        Intrinsics.checkNotNullParameter(investmentSliderAdapter, "this$0");
        investmentSliderAdapter.getView().getContext().startActivity(new Intent(investmentSliderAdapter.getView().getContext(), InvestmentMainActivity.class).putExtra("whichActivity", "add_trading_acc"));
    }

    private static final void showInvestorDetails(InvestmentSliderAdapter investmentSliderAdapter, SliderViewHolder sliderViewHolder, View view) {
        Intrinsics.checkNotNullParameter(investmentSliderAdapter, "this$0");
        Intrinsics.checkNotNullParameter(sliderViewHolder, "$holder");
        // Reads the tapped holder's position, so a tap fetches details for the tapped page and
        // writes them into that holder.
        int position = sliderViewHolder.getAdapterPosition();
        // NO_POSITION means the holder is no longer bound to a list item. Returning here avoids
        // reading index -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Sends the tapped account's investor account number and account number. The callback is
        // tied to this holder, so the reply fills the page that was tapped.
        InvestorApi.INSTANCE.fetchInvestorInfo(investmentSliderAdapter.context, investmentSliderAdapter.sliderInformation.get(position).getInvestorAccountNo(), investmentSliderAdapter.sliderInformation.get(position).getAccountNo(), new InvestorDetailsCallback(investmentSliderAdapter, sliderViewHolder));
    }

    /**
     * The transformer runs for each visible page on each scroll frame. Comparing with
     * selectedPosition limits focusableItem to one call per change of current item. Example:
     * swiping from page 0 to page 1 makes many calls while currentItem is still 0, and none of
     * them report anything; the first call that sees currentItem 1 reports item 1 and stores 1.
     */
    private static final void onPageChanged(InvestmentSliderAdapter investmentSliderAdapter, View view, float f) {
        Intrinsics.checkNotNullParameter(investmentSliderAdapter, "this$0");
        Intrinsics.checkNotNullParameter(view, "page");
        if (investmentSliderAdapter.selectedPosition != investmentSliderAdapter.viewPager.getCurrentItem()) {
            UserAccountInfo userAccountInfo = investmentSliderAdapter.sliderInformation.get(investmentSliderAdapter.viewPager.getCurrentItem());
            Intrinsics.checkNotNullExpressionValue(userAccountInfo, "sliderInformation[viewPager.currentItem]");
            investmentSliderAdapter.focusableItem.invoke(userAccountInfo);
            investmentSliderAdapter.selectedPosition = investmentSliderAdapter.viewPager.getCurrentItem();
        }
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Installed only when accounts exist, because onPageChanged indexes sliderInformation with
        // the current item.
        if (!this.sliderInformation.isEmpty()) {
            this.viewPager.setPageTransformer((page, position) -> onPageChanged(this, page, position));
        }
        // An empty list uses the "not found" layout, which matches the single page that
        // getItemCount returns.
        if (this.sliderInformation.size() == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.model_account_card_not_found, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf…not_found, parent, false)");
        } else {
            // The preference must equal "true" exactly, since ignoreCase is false.
            // "investor_account" uses the same investment layout either way; other types choose
            // between the Islamic and plain account layouts.
            if (StringsKt.equals(this.preferences.getString("isIslamic"), "true", false)) {
                if (Intrinsics.areEqual(this.type, "investor_account")) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.show_investment_acc_info, viewGroup, false);
                } else {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.show_acc_info_islamic, viewGroup, false);
                }
            } else if (Intrinsics.areEqual(this.type, "investor_account")) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.show_investment_acc_info, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.show_acc_info, viewGroup, false);
            }
            Intrinsics.checkNotNullExpressionValue(view, "{\n                      …se)\n                    }");
        }
        // Stored before the holder is built, so getView below and openAddTradingAccount see this
        // page.
        setView(view);
        // Each page fills the slider.
        getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SliderViewHolder(getView());
    }

    /**
     * Throws UninitializedPropertyAccessException if no page has been created yet. The null return
     * after it is never reached.
     */
    public final View getView() {
        View view = this.view;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("view");
        return null;
    }

    public final void setView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.view = view;
    }

    /**
     * When the list is empty, only "investor_account" fills the "not found" page with localized
     * texts and an add button; other types leave that page as inflated. When accounts exist, only
     * "investor_account" pages are written here.
     */
    @Override
    public void bindItem(SliderViewHolder sliderViewHolder, int i) {
        Intrinsics.checkNotNullParameter(sliderViewHolder, "holder");
        if (this.sliderInformation.size() == 0) {
            if (Intrinsics.areEqual(this.type, "investor_account")) {
                ((NoushadCustomTextView) sliderViewHolder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.Companion.localize("Add Your Trading Account!", this.context));
                ((NoushadCustomTextView) sliderViewHolder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.Companion.localize("Click here to add your PBSL Trading Account", this.context));
                ((FloatingActionButton) sliderViewHolder.itemView.findViewById(ResourceIds.add_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        InvestmentSliderAdapter.openAddTradingAccount(InvestmentSliderAdapter.this, view);
                    }
                });
                return;
            }
            return;
        }
        if (Intrinsics.areEqual(this.type, "investor_account")) {
            ((TextView) sliderViewHolder.itemView.findViewById(ResourceIds.tv_account_card_number)).setText(this.sliderInformation.get(i).getAccountNo());
            ((TextView) sliderViewHolder.itemView.findViewById(ResourceIds.tv_account_holder_name)).setText(this.sliderInformation.get(i).getAccName());
            ((NoushadCustomTextView) sliderViewHolder.itemView.findViewById(ResourceIds.txtAccountBalance)).setText(Localizer.localize("Tap for Details"));
            ((NoushadCustomTextView) sliderViewHolder.itemView.findViewById(ResourceIds.txt_market_balance)).setVisibility(View.GONE);
            ((NoushadCustomTextView) sliderViewHolder.itemView.findViewById(ResourceIds.tv_account_balance_title)).setText("");
            ((NoushadCustomTextView) sliderViewHolder.itemView.findViewById(ResourceIds.txtMarketValue)).setVisibility(View.GONE);
            // The whole page is clickable. The holder is passed along so the fetched details land
            // on this page.
            sliderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    InvestmentSliderAdapter.showInvestorDetails(InvestmentSliderAdapter.this, sliderViewHolder, view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the single "not found" page is shown.
        if (this.sliderInformation.size() == 0) {
            return 1;
        }
        return this.sliderInformation.size();
    }
}
