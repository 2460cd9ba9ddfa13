/*
 * Drives a horizontal slider of account or card pages for one product type: CASA, LOAN, FDR or
 * card_number. onCreateViewHolder picks one of four layouts from whether the list is empty, the
 * stored isIslamic preference and whether the type is card_number, and it stores the inflated page
 * in view. bindItem then fills either a prompt page with an add button or, for each item, a card
 * or account page whose click opens a details screen. The static open helpers build the Intents
 * and launch them through getView().getContext(), so a page must have been created before any
 * click runs.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AppHelper;
import app.core.PreferenceStore;
import app.res.ResourceIds;
import app.slider.SliderAdapter;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferMenuActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.acc_card_info.AccountCardDetailsActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.add_acc_card.AddAccountCardHomeActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

/**
 * An empty accounts list still yields one page, the prompt page, because getItemCount reports 1
 * and onCreateViewHolder inflates the not-found layout for it.
 */
public final class AccountCardSliderAdapter extends SliderAdapter<AccountCardSliderAdapter.AccountCardViewHolder> {
   private final Context context;
   private PreferenceStore preferences;
   /**
    * Holds the page most recently inflated by onCreateViewHolder; every new holder replaces it, so
    * it is not tied to any one position, and the open helpers use only its context.
    */
   public View view;
   /**
    * Selects both the empty-list prompt and whether pages show cards (card_number) or accounts
    * (any other value).
    */
   private final String type;
   private boolean active;
   /**
    * Kept by reference; the item count, bindItem and each click handler read it directly, so
    * changes reach the pages only after a notify call.
    */
   private final ArrayList<UserAccountInfo> accounts;

   public AccountCardSliderAdapter(
      Context context,
      ArrayList<UserAccountInfo> sliderInformation,
      String type
   ) {
      super();
      this.context = context;
      this.accounts = sliderInformation;
      this.type = type;
      this.active = true;
      // The store is read on each onCreateViewHolder and on each empty-list bind, so a change to
      // isIslamic shows only on pages created or rebound afterwards.
      this.preferences = new PreferenceStore(this.context);
   }

   /**
    * Opens the add screen in credit card mode; the two extras carry the label to show and the
    * credit_card type key.
    */
   private static final void openAddCardScreen(AccountCardSliderAdapter adapter, View it) {
      Intent intent = new Intent(adapter.getView().getContext(), AddAccountCardHomeActivity.class);
      intent.putExtra("cardOrAccountAdd", "Add Credit Card");
      intent.putExtra("accCardType", "credit_card");
      adapter.getView().getContext().startActivity(intent);
   }

   private static final void openAddAccountScreen(AccountCardSliderAdapter adapter, View it) {
      Intent intent = new Intent(adapter.getView().getContext(), AddAccountCardHomeActivity.class);
      intent.putExtra("cardOrAccountAdd", "Add Account");
      intent.putExtra("accCardType", "account_number");
      adapter.getView().getContext().startActivity(intent);
   }

   /**
    * Loan and investment prompts open the same menu screen with the same product_request extra;
    * only the prompt text differs.
    */
   private static final void openLoanScreen(AccountCardSliderAdapter adapter, View it) {
      adapter.getView().getContext().startActivity(
         new Intent(adapter.getView().getContext(), FundTransferMenuActivity.class).putExtra("whichActivity", "product_request")
      );
   }

   private static final void openInvestmentScreen(AccountCardSliderAdapter adapter, View it) {
      adapter.getView().getContext().startActivity(
         new Intent(adapter.getView().getContext(), FundTransferMenuActivity.class).putExtra("whichActivity", "product_request")
      );
   }

   /**
    * Reads the item at the position captured when the page was bound and sends its card fields,
    * including the brand. isVirtual is unboxed with intValue, so a null flag throws before the
    * screen starts.
    */
   private static final void openCardDetails(AccountCardSliderAdapter adapter, int position, View it) {
      Context launchContext = adapter.getView().getContext();
      Intent intent = (new Intent(adapter.getView().getContext(), AccountCardDetailsActivity.class))
         .putExtra("type", adapter.accounts.get(position).getAccountType())
         .putExtra("accId", adapter.accounts.get(position).getAccId())
         .putExtra("accNumber", adapter.accounts.get(position).getAccountNo())
         .putExtra("accType", adapter.accounts.get(position).getAccType())
         .putExtra("cardBrand", adapter.accounts.get(position).getCardBrand())
         .putExtra("accTypeName", adapter.accounts.get(position).getAccTypeName());
      Number isVirtualCard = adapter.accounts.get(position).getIsVirtualCard();
      launchContext.startActivity(intent.putExtra("isVirtual", isVirtualCard.intValue()));
   }

   /**
    * Unlike card details, this sends the holder name, balance and currency, and the isIslamic
    * extra comes from the item itself as an int, not from the stored preference.
    */
   private static final void openAccountDetails(AccountCardSliderAdapter adapter, int position, View it) {
      Context launchContext = adapter.getView().getContext();
      Intent intent = (new Intent(adapter.getView().getContext(), AccountCardDetailsActivity.class))
         .putExtra("type", adapter.accounts.get(position).getAccountType())
         .putExtra("accId", adapter.accounts.get(position).getAccId())
         .putExtra("accNumber", adapter.accounts.get(position).getAccountNo())
         .putExtra("accType", adapter.accounts.get(position).getAccType())
         .putExtra("accTypeName", adapter.accounts.get(position).getAccTypeName())
         .putExtra("accHolderName", adapter.accounts.get(position).getAccName())
         .putExtra("accBalance", adapter.accounts.get(position).getBalance())
         .putExtra("accCurrency", adapter.accounts.get(position).getAccCurrency());
      Number isIslamic = adapter.accounts.get(position).getIsIslamic();
      launchContext.startActivity(intent.putExtra("isIslamic", isIslamic.intValue()));
   }

   private final void clearState() {
   }

   /**
    * Chooses one of three fillings: an empty list gets the prompt for this.type, the card_number
    * type gets a card face, and any other type gets an account face. A null type throws at the
    * switch, and an empty list with a type outside the four cases leaves the prompt page as
    * inflated.
    */
   @Override
   public void bindItem(AccountCardViewHolder holder, int position) {
      boolean hasBalance = false;
      if (this.accounts.size() == 0) {
         // Empty list: show a prompt and an add button matching the slider type
         switch (this.type) {
            case "CASA":
               ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.companion.localize("Add Accounts", this.context));
               ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.companion.localize("Click here to add your Prime Bank Account", this.context));
               ((FloatingActionButton)holder.itemView.findViewById(ResourceIds.add_btn)).setOnClickListener(clicked -> openAddAccountScreen(this, clicked));
               return;
            case "LOAN":
               // StringsKt.equals with false compares case-sensitively, so only the exact text
               // true picks the Islamic wording; the same test chooses the layout in
               // onCreateViewHolder.
               if (StringsKt.equals(this.preferences.getString("isIslamic"), "true", false)) {
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.companion.localize("Apply for an Investment Today!", this.context));
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.companion.localize("Click here to apply for an investment", this.context));
               } else {
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.companion.localize("Apply for a Loan Today!", this.context));
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.companion.localize("Click here to apply for a loan", this.context));
               }

               ((FloatingActionButton)holder.itemView.findViewById(ResourceIds.add_btn)).setOnClickListener(clicked -> openLoanScreen(this, clicked));
               return;
            case "FDR":
               if (StringsKt.equals(this.preferences.getString("isIslamic"), "true", false)) {
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.companion.localize("Apply for an MTDR/DPS Today!", this.context));
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.companion.localize("Click here to apply for an MTDR/DPS", this.context));
               } else {
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.companion.localize("Open FDR/DPS Instantly!", this.context));
                  ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.companion.localize("Click here to instantly open FDR/DPS", this.context));
               }

               ((FloatingActionButton)holder.itemView.findViewById(ResourceIds.add_btn)).setOnClickListener(clicked -> openInvestmentScreen(this, clicked));
               return;
            case "card_number":
               ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.title_not_found)).setText(Localizer.companion.localize("Add Cards", this.context));
               ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.click_text_not_found)).setText(Localizer.companion.localize("Click here to add your Prime Bank Cards", this.context));
               ((FloatingActionButton)holder.itemView.findViewById(ResourceIds.add_btn)).setOnClickListener(clicked -> openAddCardScreen(this, clicked));
               return;
         }

      } else {
         // Intrinsics.areEqual is null-safe, so a null type falls to the account branch here
         // instead of throwing.
         if (Intrinsics.areEqual(this.type, "card_number")) {
            // Holders are recycled, and a virtual prepaid page hides the chip, title and brand
            // logo and swaps the background, so every card bind first makes them visible again and
            // restores the background captured when the holder was made.
            this.clearState();
            ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_chip)).setVisibility(View.VISIBLE);
            ((TextView)holder.itemView.findViewById(ResourceIds.tv_card_title)).setVisibility(View.VISIBLE);
            ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setVisibility(View.VISIBLE);
            ((RelativeLayout)holder.itemView.findViewById(ResourceIds.layout_card_bg)).setBackground(holder.defaultCardBg);
            TextView cardNumberView = (TextView)holder.itemView.findViewById(ResourceIds.tv_card_number);
            String accName = this.accounts.get(position).getAccName();
            // The card number is read from accName and formatted only for display; the brand
            // checks below test the raw accName.
            cardNumberView.setText(AppHelper.common.formatCardNumber(accName));
            // credit_card and prepaid_card get their own label; any other account type sets no
            // label, so the page keeps whatever text the layout or an earlier bind left there.
            if (this.accounts.get(position).getAccountType().equals("credit_card")) {
               ((TextView)holder.itemView.findViewById(ResourceIds.txv_card_type_name)).setText("Credit Card");
            } else if (this.accounts.get(position).getAccountType().equals("prepaid_card")) {
               // Only a value equal to an Integer 1 counts as virtual. Virtual cards hide the
               // chip, title and brand logo with View.INVISIBLE, which keeps their space, and
               // switch to the prepaid background.
               if (this.accounts.get(position).getIsVirtualCard().equals(1)) {
                  ((TextView)holder.itemView.findViewById(ResourceIds.txv_card_type_name)).setText(Localizer.localize("Virtual Prepaid Card"));
                  ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_chip)).setVisibility(View.INVISIBLE);
                  ((TextView)holder.itemView.findViewById(ResourceIds.tv_card_title)).setVisibility(View.INVISIBLE);
                  ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setVisibility(View.INVISIBLE);
                  ((RelativeLayout)holder.itemView.findViewById(ResourceIds.layout_card_bg)).setBackgroundResource(R.drawable.prepaid_bg);
               } else {
                  ((TextView)holder.itemView.findViewById(ResourceIds.txv_card_type_name)).setText("Prepaid Card");
               }
            }

            // position is captured in the listener, so a tap opens the item at its bind-time
            // index; the list must be rebound after items move.
            holder.itemView.setOnClickListener(clicked -> openCardDetails(this, position, clicked));
            if (!this.accounts.get(position).getAccountType().equals("credit_card")) {
               ;
            }

            ((TextView)holder.itemView.findViewById(ResourceIds.tv_card_title)).setText(this.accounts.get(position).getCardBrand());
            // The card brand logo is picked from the leading digits of the card number
            accName = this.accounts.get(position).getAccName();
            // The brand logo comes from the leading digits: 4, 5, 3 and 10 each select their own
            // drawable. Any other prefix leaves the image empty.
            ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setImageDrawable(null);
            if (StringsKt.startsWith(accName, "4", false)) {
               ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setImageResource(R.drawable.ic_visa);
            } else {
               accName = this.accounts.get(position).getAccName();
               if (StringsKt.startsWith(accName, "5", false)) {
                  ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setImageResource(R.drawable.ic_master_card_new);
               } else {
                  accName = this.accounts.get(position).getAccName();
                  if (StringsKt.startsWith(accName, "3", false)) {
                     ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setImageResource(R.drawable.ic_jcb_logo);
                  } else {
                     accName = this.accounts.get(position).getAccName();
                     // Checked last; none of 4, 5 or 3 is a leading 1, so a number such as 1012
                     // reaches here, and both the logo and the title text are replaced, overriding
                     // the brand set above.
                     if (StringsKt.startsWith(accName, "10", false)) {
                        ((ImageView)holder.itemView.findViewById(ResourceIds.iv_card_type)).setImageResource(R.drawable.ic_pbl_white_logo_card);
                        ((TextView)holder.itemView.findViewById(ResourceIds.tv_card_title)).setText("Northwind Employee Prepaid");
                        return;
                     }
                  }
               }
            }
         } else {
            // A non-empty balance string counts as having a balance; the string is not parsed
            // here, and its display format is left to formatAmount.
            String balance = this.accounts.get(position).getBalance();
            if (balance.length() > 0) {
               hasBalance = true;
            }

            // LOAN items never show a figure even with a balance: the title is blanked and the
            // value reads Tap for Details. For a CASA item with currency USD and balance 2500, the
            // text is USD, a space, then formatAmount of 2500.
            if (!hasBalance || this.accounts.get(position).getAccType().equals("LOAN")) {
               ((NoushadCustomTextView)holder.itemView.findViewById(ResourceIds.tv_account_balance_title)).setText("");
               ((TextView)holder.itemView.findViewById(ResourceIds.tv_account_balance)).setText(Localizer.companion.localize("Tap for Details", this.context));
            } else {
               TextView balanceView = (TextView)holder.itemView.findViewById(ResourceIds.tv_account_balance);
               StringBuilder balanceText = new StringBuilder();
               balanceText.append(this.accounts.get(position).getAccCurrency()).append(' ');
               String amount = this.accounts.get(position).getBalance();
               balanceText.append(AppHelper.common.formatAmount(amount));
               balanceView.setText(balanceText.toString());
            }

            ((TextView)holder.itemView.findViewById(ResourceIds.tv_account_card_number)).setText(this.accounts.get(position).getAccountNo());
            ((TextView)holder.itemView.findViewById(ResourceIds.tv_account_holder_name)).setText(this.accounts.get(position).getAccName());
            ((TextView)holder.itemView.findViewById(ResourceIds.tv_account_title)).setText(this.accounts.get(position).getAccTypeName());
            holder.itemView.setOnClickListener(clicked -> openAccountDetails(this, position, clicked));
         }

      }
   }

   /**
    * The Kotlin runtime call throws UninitializedPropertyAccessException when no page has been
    * created yet, so the return null after it is never reached.
    */
   public final View getView() {
      View current = this.view;
      if (current != null) {
         return current;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("view");
         return null;
      }
   }

   /**
    * Layout choice, in order: an empty list gives the not-found page whatever the preference;
    * otherwise isIslamic picks the Islamic or the regular set, and type card_number picks the card
    * layout over the account layout. A non-empty card_number slider with isIslamic set to true
    * inflates show_only_card_info_new_islamic.
    */
   @Override
   public AccountCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v;
      if (this.accounts.size() == 0) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_account_card_not_found, parent, false);
      } else if (StringsKt.equals(this.preferences.getString("isIslamic"), "true", false)) {
         if (Intrinsics.areEqual(this.type, "card_number")) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_only_card_info_new_islamic, parent, false);
         } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_acc_info_islamic, parent, false);
         }
      } else if (Intrinsics.areEqual(this.type, "card_number")) {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_only_card_info_new, parent, false);
      } else {
         v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_acc_info, parent, false);
      }

      this.setView(v);
      // Each page fills its parent in both directions.
      this.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return new AccountCardViewHolder(this.getView());
   }

   public final void setView(View view) {
      this.view = view;
   }

   @Override
   public int getItemCount() {
      // Never returns 0: an empty list still reports one item, so position 0 is bound and bindItem
      // takes its empty-list branch.
      return this.accounts.size() == 0 ? 1 : this.accounts.size();
   }

   public static final class AccountCardViewHolder extends RecyclerView.ViewHolder {
      /**
       * Background of layout_card_bg as first inflated, which bindItem puts back after a prepaid
       * background; null when the layout has no such view.
       */
      private final Drawable defaultCardBg;

      public AccountCardViewHolder(View view) {
         super(view);
         View cardBg = view.findViewById(ResourceIds.layout_card_bg);
         this.defaultCardBg = cardBg != null ? cardBg.getBackground() : null;
      }
   }
}
