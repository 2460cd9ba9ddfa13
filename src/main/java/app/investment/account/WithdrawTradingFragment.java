/*
 * Runs a withdrawal from an investor trading account: the user picks an investor account, enters
 * an amount and remarks, and chooses SMS or email for the one-time password. Picking an account in
 * the spinner resolves the linked session account into accountNumber, accId and accountType, then
 * fetches and shows its available balance. Submit validates the form and calls the investor API,
 * and showConfirmation is reachable through callShowConfirmation. Confirming the dialog requests
 * an OTP, stores the returned id and value, and opens the OTP activity. The shared summaryItems
 * list is both shown in the dialog and passed to that activity.
 */
package app.investment.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.investment.InvestmentOtpActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import app.account.AppHelper;
import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.http.EncryptedRequest;
import app.investor.InvestorApi;
import app.res.ResourceIds;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WithdrawTradingFragment extends Fragment {
   /**
    * Cache of looked-up views keyed by resource id, filled lazily by findCachedView and emptied in
    * onDestroyView so that no view from a destroyed hierarchy is returned.
    */
   public Map<Integer, View> viewCache;
   private String accountNumber = "";
   private String accountType = "";
   private String accId = "";
   private String accType = "";
   private DialogHelper dialogHelper;
   /**
    * Defaults to "sms" so it matches the SMS masking that updateOtpMessage shows when the view is
    * first created. In this class it is only ever assigned "sms" or "email".
    */
   private String otpChannel = "sms";
   /**
    * Rows for the confirmation dialog. The same list instance is handed to the OTP activity as
    * "confirmArray", so it must be rebuilt before each request.
    */
   private ArrayList<LabelValuePair> summaryItems;
   private String otpId = "";
   private String otpValue = "";
   private String investorName = "";
   private String investorType = "";
   private String investorCode = "";
   public View rootView;
   /**
    * Replaced in onCreateView by the session's general info list. Element 0 supplies the user name
    * shown in the confirmation.
    */
   private ArrayList<UserGeneralInfo> userInfoList;

   public WithdrawTradingFragment() {
      this.viewCache = new LinkedHashMap<>();
      this.dialogHelper = new DialogHelper();
      this.summaryItems = new ArrayList();
      this.userInfoList = new ArrayList();
   }

   /**
    * The click is routed to the static onSubmitClicked together with the inflated root, so
    * validation reads widgets from that root rather than the cache.
    */
   private final void setupSubmitButton(View views) {
      ((NoushadCustomAppCompactButton)views.findViewById(ResourceIds.btn_submit)).setOnClickListener((clickedView) -> onSubmitClicked(this, views, clickedView));
   }

   /**
    * Checks run in a fixed order: account selection, then amount, then remarks. The first failure
    * stops validation and returns false, so at most one error is shown per tap.
    */
   private final boolean validateInputs(View views) {
      boolean amountEmpty;
      boolean remarksEmpty;
      // Position 0 is the localized "Select Investor Code" placeholder inserted by
      // setupInvestorSpinner, so it counts as no selection.
      if(((SearchableSpinner)views.findViewById(ResourceIds.spinner_invest_code)).getSelectedItemPosition() == 0) {
         Toast.makeText(this.requireContext(), "Please Select a Account", Toast.LENGTH_SHORT).show();
         return false;
      } else {
         // Only emptiness is tested: whitespace or a non-numeric amount passes this check.
         if(String.valueOf(((NoushadCustomEditText)views.findViewById(ResourceIds.extAmount)).getText()).length() == 0) {
            amountEmpty = true;
         } else {
            amountEmpty = false;
         }

         if(amountEmpty) {
            NoushadCustomEditText edittext = (NoushadCustomEditText)views.findViewById(ResourceIds.extAmount);
            Localizer.Companion loc = Localizer.companion;
            // Sets the inline error and then moves focus, so the user lands on the field that
            // failed.
            edittext.setError(loc.localize("Field cannot be left blank.", this.requireContext()));
            ((NoushadCustomEditText)views.findViewById(ResourceIds.extAmount)).requestFocus();
            return false;
         } else {
            // Remarks are required as well, because they appear as the Narration row of the
            // confirmation.
            if(String.valueOf(((NoushadCustomEditText)views.findViewById(ResourceIds.extRemarks)).getText()).length() == 0) {
               remarksEmpty = true;
            } else {
               remarksEmpty = false;
            }

            if(remarksEmpty) {
               NoushadCustomEditText edittext = (NoushadCustomEditText)views.findViewById(ResourceIds.extRemarks);
               Localizer.Companion loc = Localizer.companion;
               edittext.setError(loc.localize("Field cannot be left blank.", this.requireContext()));
               ((NoushadCustomEditText)views.findViewById(ResourceIds.extRemarks)).requestFocus();
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * The two radio buttons are cleared manually by each other's handlers, so they act as a pair
    * without a radio group.
    */
   private final void bindOtpRadios(View views) {
      NoushadCustomAppCompactRadioButton  noushadCustomAppCompactRadioButton = (NoushadCustomAppCompactRadioButton)views.findViewById(ResourceIds.btn_otp_email);
      noushadCustomAppCompactRadioButton.setOnClickListener((clickedView) -> onEmailOtpSelected(this, views, clickedView));
      NoushadCustomAppCompactRadioButton  noushadCustomAppCompactRadioButton2 = (NoushadCustomAppCompactRadioButton)views.findViewById(ResourceIds.btn_otp_sms);
      noushadCustomAppCompactRadioButton2.setOnClickListener((clickedView) -> onSmsOtpSelected(this, views, clickedView));
   }

   /**
    * Posts the OTP request for the account resolved by the spinner selection. accountType,
    * accountNumber and accId are empty until an account has been picked.
    */
   private final void requestOtp() {
      // The 20 is only an initial capacity. Five pairs are added.
      ArrayList params = new ArrayList(20);
      params.add(new Pair("otpType", "pay_bill"));
      params.add(new Pair("otp_channel", this.otpChannel));
      params.add(new Pair("account_type", this.accountType));
      params.add(new Pair("account_number", this.accountNumber));
      params.add(new Pair("acc_id", this.accId));
      // The endpoint path is appended directly to the configured base URL, so that URL has to end
      // with a separator.
      String url = AppConfig.endpoints.getUrl() + "skyotp/generate";
      Context context = this.requireContext();
      new EncryptedRequest(context, url, params, new EncryptedRequest.ServiceCallback() {
         @Override
         public void onError(String error, String whatError) {
            DialogHelper helper = new DialogHelper();
            Context context = WithdrawTradingFragment.this.getContext();
            // A null error message throws here before any alert is built.
            Intrinsics.checkNotNull(error);
            helper.showAlertDialog(context, "Attention!", error, false);
         }

         @Override
         public void onComplete() {
            ReceiptDialogs.Companion companion = ReceiptDialogs.companion;
            Context context = WithdrawTradingFragment.this.requireContext();
            companion.toggleProcessingDialog(context, true);
         }

         @Override
         public void onStart() {
            ReceiptDialogs.Companion companion = ReceiptDialogs.companion;
            Context context = WithdrawTradingFragment.this.requireContext();
            companion.toggleProcessingDialog(context, false);
         }

         @Override
         public void onResponse(String response) {
            // A JSONException from a missing "otp_id" or "otp_value" is rethrown unchecked through
            // sneakyThrow, and in that case no activity is started.
            try {
               ReceiptDialogs.companion.toggleProcessingDialog(WithdrawTradingFragment.this.requireContext(), true);
               JSONObject obj = new JSONObject(response);
               WithdrawTradingFragment fragment = WithdrawTradingFragment.this;
               String value = obj.getString("otp_id");
               // The id is stored before the intent is built because the intent reads it back
               // through getOtpId.
               fragment.setOtpId(value);
               fragment = WithdrawTradingFragment.this;
               value = obj.getString("otp_value");
               fragment.setOtpValue(value);
               Intent intent = new Intent(WithdrawTradingFragment.this.requireContext(), InvestmentOtpActivity.class);
               intent.putParcelableArrayListExtra("confirmArray", WithdrawTradingFragment.this.getSummaryItems());
               intent.putExtra("transfer_type", "withdraw_amount");
               intent.putExtra("extra_intent", false);
               intent.putExtra("otpChannel", WithdrawTradingFragment.this.getOtpChannel());
               intent.putExtra("otp_id", WithdrawTradingFragment.this.getOtpId());
               intent.putExtra("investor_code", WithdrawTradingFragment.this.getInvestorCode());
               intent.putExtra("otpType", "ea_fund_transfer");
               // The amount is read again from the live field through the view cache rather than
               // from summaryItems, where it was already formatted with the currency prefix.
               intent.putExtra("amount", String.valueOf(((NoushadCustomEditText)WithdrawTradingFragment.this.findCachedView(ResourceIds.extAmount)).getText()));
               intent.putExtra("accNo", WithdrawTradingFragment.this.getAccountNumber());
               intent.putExtra("account_type", WithdrawTradingFragment.this.getAccountType());
               // from_account carries accId, since getFromAccount returns accId rather than the
               // account number.
               intent.putExtra("from_account", WithdrawTradingFragment.this.getFromAccount());
               intent.putExtra("ftType", "withdraw");
               WithdrawTradingFragment.this.startActivity(intent);
            } catch (JSONException e) {
               throw sneakyThrow(e);
            }
         }
      });
   }

   /**
    * Builds seven label and value rows in a fixed order: account name, account number, investor
    * name, investor code, investor type, withdrawal amount and narration. Labels are localized per
    * row.
    */
   private final void showConfirmation() {
      // Clearing first keeps repeated submissions from piling up duplicate rows in the shared
      // list.
      this.summaryItems.clear();
      ArrayList<LabelValuePair> items = this.summaryItems;
      Localizer.Companion loc = Localizer.companion;
      String localize = loc.localize("Account Name", this.requireContext());
      // Requires userInfoList to be non-empty; get(0) throws on an empty session list.
      items.add(new LabelValuePair(localize, userInfoList.get(0).getUserName()));
      items = this.summaryItems;
      String accNo = loc.localize("Account Number", this.requireContext());
      items.add(new LabelValuePair(accNo, accountNumber));
      items = this.summaryItems;
      String investorname = loc.localize("Investor Name", this.requireContext());
      items.add(new LabelValuePair(investorname, investorName));
      items = this.summaryItems;
      String investorcode = loc.localize("Investor Code", this.requireContext());
      items.add(new LabelValuePair(investorcode, investorCode));
      items = this.summaryItems;
      String investortype = loc.localize("Investor Type", this.requireContext());
      items.add(new LabelValuePair(investortype, investorType));
      items = this.summaryItems;
      String balance = loc.localize("Withdrawal Amount", this.requireContext());
      // The amount is shown as the currency prefix followed by the formatted field text, while the
      // raw text is what the OTP intent carries.
      items.add(new LabelValuePair(balance, AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(String.valueOf(((NoushadCustomEditText)this.findCachedView(ResourceIds.extAmount)).getText()))));
      items = this.summaryItems;
      localize = loc.localize("Narration", this.requireContext());
      items.add(new LabelValuePair(localize, String.valueOf(((NoushadCustomEditText)this.findCachedView(ResourceIds.extRemarks)).getText())));
      ReceiptDialogs.Companion companion = ReceiptDialogs.companion;
      Context context = this.requireContext();
      ArrayList<LabelValuePair> confirmItems = this.summaryItems;
      String to = AccountTypes.companion.getOwnAccountLabel();
      companion.showConfirmationDialog(context, confirmItems, to, new ReceiptDialogs.OtpCallback() {
         @Override
         public void onResult(String callBackForConfirmOrSuccess) {
            // Confirming in the dialog is the only path shown here that leads to requestOtp.
            WithdrawTradingFragment.callRequestOtp(WithdrawTradingFragment.this);
         }
      }, "investment");
   }

   /**
    * Asks the investor API for account details and writes only the available balance into the
    * balance text view.
    */
   private final void fetchAvailableBalance(String investorAccountNo, String accountNo) {
      // Function1 adapter around a lambda: invoke casts the response to String and delegates to
      // showBalance, returning Unit.
      final class BalanceCallback extends Lambda implements Function1 {
         BalanceCallback() {
            super(1);
         }

         public final void showBalance(String jsonResponse) {
            try {
               // Expects a top-level "DATA" object holding "availableBalance". A missing key
               // throws JSONException, which is rethrown unchecked.
               String availableBalance = new JSONObject(jsonResponse).getJSONObject("DATA").getString("availableBalance");
               // Goes through findCachedView, which uses getView(), so it works once onCreateView
               // has returned, the same as any callback arriving later.
               TextView view = (NoushadCustomTextView)WithdrawTradingFragment.this.findCachedView(ResourceIds.txtAvailableBalance);
               String prefix = AccountTypes.companion.getCurrencyPrefix();
               view.setText(prefix + AppHelper.common.formatAmount(availableBalance));
            } catch (JSONException e) {
               throw sneakyThrow(e);
            }
         }

         @Override
         public Object invoke(Object response) {
            this.showBalance((String)response);
            return Unit.INSTANCE;
         }
      }
      InvestorApi.INSTANCE.fetchInvestorInfo(this.requireContext(), investorAccountNo, accountNo, new BalanceCallback());
   }

   /**
    * Fills the investor spinner and installs a selection listener that turns the chosen entry into
    * the account fields used by the rest of the flow.
    */
   private final void setupInvestorSpinner(View views) {
      List investAccountList = new ArrayList();
      // Placeholder entry with empty fields, added so that real accounts start at position 1.
      investAccountList.add(new UserAccountInfo("", Localizer.companion.localize("Select Investor Code", this.requireContext()), "", ""));
      investAccountList.addAll(UserSession.companion.getAccountInfoList());
      Collection firstItem = CollectionsKt.listOf(investAccountList.get(0));
      // Skips the placeholder so it is neither tested against nor matched by the type filter.
      Iterable otherAccounts = CollectionsKt.drop(investAccountList, 1);
      Collection investorAccounts = new ArrayList();
      Iterator iterator = otherAccounts.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         String accountTypeName = ((UserAccountInfo)element).getAccountType();
         // Only accounts whose type is exactly "investor_account" are offered. With none, the
         // spinner holds just the placeholder.
         if(accountTypeName.equals("investor_account")) {
            investorAccounts.add(element);
         }
      }

      // The placeholder entry stays first, followed by the investor accounts only.
      final List filterInvestList = CollectionsKt.plus(firstItem, investorAccounts);
      // Labels follow filterInvestList index for index, so spinner position n maps to
      // filterInvestList.get(n).
      ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(filterInvestList, 10));
      int index = 0;
      iterator = filterInvestList.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         int position = index++;
         // The index turns negative only on int overflow, and then throwIndexOverflow aborts.
         if(position < 0) {
            CollectionsKt.throwIndexOverflow();
         }

         UserAccountInfo st = (UserAccountInfo)item;
         String label;
         if(position == 0) {
            Localizer.Companion loc = Localizer.companion;
            label = loc.localize("Select Investor Code", this.requireContext());
         } else {
            // For example, an entry named "Trading" with account number "123" is labelled
            // "Trading: 123".
            label = st.getAccName() + ": " + st.getAccountNo();
         }

         labels.add(label);
      }

      Intrinsics.checkNotNull(views);
      SearchableSpinner spn = (SearchableSpinner)views.findViewById(ResourceIds.spinner_invest_code);
      spn.setAdapter(new ArrayAdapter(this.requireContext(), bd.com.primebank.pib.altitudemobile.R.layout.custom_spinner, labels));
      ((SearchableSpinner)views.findViewById(ResourceIds.spinner_invest_code)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Picking the placeholder leaves every field as it was, including values from an
            // earlier selection.
            if(position != 0) {
               WithdrawTradingFragment fragment = WithdrawTradingFragment.this;
               String value = ((UserAccountInfo)filterInvestList.get(position)).getAccountNo();
               // The investor code is the selected entry's own account number.
               fragment.setInvestorCode(value);
               Iterable accounts = UserSession.companion.getAccountInfoList();
               List investList = filterInvestList;
               Collection matches = new ArrayList();
               Iterator accountIterator = accounts.iterator();

               Object element;
               String accountNo;
               while(accountIterator.hasNext()) {
                  element = accountIterator.next();
                  accountNo = ((UserAccountInfo)element).getAccountNo();
                  // Matches the full session list, not the filtered one, against the selected
                  // entry's investorAccountNo to find the linked account.
                  if(accountNo.equals(((UserAccountInfo)investList.get(position)).getInvestorAccountNo())) {
                     matches.add(element);
                  }
               }

               // Only the first match is used, and at least one match must exist because get(0)
               // throws on an empty list.
               List data = (List)matches;
               fragment = WithdrawTradingFragment.this;
               value = ((UserAccountInfo)data.get(0)).getAccId();
               fragment.setAccId(value);
               fragment = WithdrawTradingFragment.this;
               value = ((UserAccountInfo)data.get(0)).getAccountNo();
               fragment.setAccountNumber(value);
               fragment = WithdrawTradingFragment.this;
               value = ((UserAccountInfo)data.get(0)).getAccType();
               fragment.setAccType(value);
               // Assigned directly instead of through a setter, since no setter for accountType is
               // defined here.
               fragment.accountType = ((UserAccountInfo)data.get(0)).getAccountType();
               ((NoushadCustomTextView)WithdrawTradingFragment.this.findCachedView(ResourceIds.txvToAccount)).setText(WithdrawTradingFragment.this.getAccountNumber());
               fragment = WithdrawTradingFragment.this;
               value = ((UserAccountInfo)filterInvestList.get(position)).getInvestorAccountNo();
               String selectedAccountNo = ((UserAccountInfo)filterInvestList.get(position)).getAccountNo();
               // The balance lookup takes the investor account number first and the selected
               // account number second.
               WithdrawTradingFragment.callFetchAvailableBalance(fragment, value, selectedAccountNo);
            }

         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
   }

   /**
    * Builds the "OTP will be sent to" text with a masked destination for the current channel, read
    * from element 0 of the session's general info.
    */
   private final void updateOtpMessage() {
      String txt;
      if(Intrinsics.areEqual(this.otpChannel, "sms")) {
         // After "+88" is removed, the first three characters and everything from index 9 onward
         // are kept. An 11-character number shows its first three and last two characters around
         // six asterisks. Fewer than nine characters makes substring throw.
         String msisd = StringsKt.replace(((UserGeneralInfo)UserSession.companion.getGeneralInfoList().get(0)).getUserMobileNo(), "+88", "", false);
         String head = msisd.substring(0, 3);
         String tail = msisd.substring(9, msisd.length());
         txt = head + "******" + tail;
         TextView textview = (TextView)this.getRootView().findViewById(ResourceIds.otp_selection_message);
         StringBuilder builder = new StringBuilder();
         Localizer.Companion loc = Localizer.companion;
         String prefix = loc.localize("OTP will be sent to", this.requireContext());
         String message = builder.append(prefix).append(" ").append(txt).toString();
         textview.setText(message);
      } else {
         // The email must contain "@", because list.get(1) is read as the domain part.
         List list = StringsKt.split(((UserGeneralInfo)UserSession.companion.getGeneralInfoList().get(0)).getUserEmail(), new String[]{"@"}, false, 0);
         // Keeps up to the first four characters of the local part and its last character. A local
         // part "abcdefg" becomes "abcd******g" followed by "@" and the unchanged domain. An empty
         // local part makes the tail substring throw.
         String head = ((String)list.get(0)).substring(0, Math.min(4, ((String)list.get(0)).length()));
         StringBuilder maskBuilder = new StringBuilder();
         int start = ((String)list.get(0)).length() - 1;
         int end = ((String)list.get(0)).length();
         String tail = ((String)list.get(0)).substring(start, end);
         txt = maskBuilder.append(head).append("******").append(tail).append("@").append(list.get(1)).toString();
         TextView textview = (TextView)this.getRootView().findViewById(ResourceIds.otp_selection_message);
         StringBuilder builder = new StringBuilder();
         Localizer.Companion loc = Localizer.companion;
         String prefix = loc.localize("OTP will be sent to", this.requireContext());
         String message = builder.append(prefix).append(" ").append(txt).toString();
         textview.setText(message);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The root is stored before any setup call because updateOtpMessage reads it through
      // getRootView. The cached lookup cannot be used yet, since getView() is still null at this
      // point.
      View view = inflater.inflate(bd.com.primebank.pib.altitudemobile.R.layout.fragment_withdraw_trading_acc, container, false);
      this.setRootView(view);
      // Loaded before the spinner is set up so that showConfirmation can read element 0 later.
      this.userInfoList = UserSession.companion.getGeneralInfoList();
      this.setupInvestorSpinner(this.getRootView());
      this.bindOtpRadios(this.getRootView());
      this.setupSubmitButton(this.getRootView());
      this.updateOtpMessage();
      return this.getRootView();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public final void setInvestorCode(String investorCode) {
      this.investorCode = investorCode;
   }

   /**
    * Static target of the submit click. It proceeds only when validation passes and a channel is
    * set.
    */
   private static final void onSubmitClicked(WithdrawTradingFragment fragment, View views, View it) {
      if(fragment.validateInputs(views)) {
         int channelSelected = 0;
         // otpChannel is set only to "sms" or "email" in this class, so this flag ends up as 1
         // whenever validation passed.
         if(fragment.otpChannel.length() > 0) {
            channelSelected = 1;
         }

         if(channelSelected != 0) {
            // The call takes the account number first and the investor code second, together with
            // a callback that holds this fragment.
            InvestorApi.INSTANCE.fetchInvestorInfo(fragment.requireContext(), fragment.accountNumber, fragment.investorCode, new InvestorInfoCallback(fragment));
         }
      }

   }

   private static final void onEmailOtpSelected(WithdrawTradingFragment fragment, View views, View it) {
      // Sets the channel before refreshing the message so the email masking is used.
      fragment.otpChannel = "email";
      ((NoushadCustomAppCompactRadioButton)views.findViewById(ResourceIds.btn_otp_sms)).setChecked(false);
      fragment.updateOtpMessage();
   }

   private static final void onSmsOtpSelected(WithdrawTradingFragment fragment, View views, View it) {
      fragment.otpChannel = "sms";
      ((NoushadCustomAppCompactRadioButton)views.findViewById(ResourceIds.btn_otp_email)).setChecked(false);
      fragment.updateOtpMessage();
   }

   /**
    * Static bridges that let the anonymous listener and callbacks reach the private methods.
    */
   public static final void callFetchAvailableBalance(WithdrawTradingFragment fragment, String investorAccountNo, String accountNo) {
      fragment.fetchAvailableBalance(investorAccountNo, accountNo);
   }

   public static final void callRequestOtp(WithdrawTradingFragment fragment) {
      fragment.requestOtp();
   }

   public static final void callShowConfirmation(WithdrawTradingFragment fragment) {
      fragment.showConfirmation();
   }

   /**
    * Returns the cached view or looks it up under getView() and caches the hit. It returns null
    * when the root is absent or the id is not found, and misses are not cached.
    */
   public View findCachedView(int viewId) {
      Map cache = this.viewCache;
      View view = (View)cache.get(viewId);
      if(view == null) {
         View root = this.getView();
         if(root != null) {
            view = root.findViewById(viewId);
            if(view != null) {
               cache.put(viewId, view);
               return view;
            }

            return null;
         }
      }

      return view;
   }

   public void clearViewCache() {
      this.viewCache.clear();
   }

   public final String getAccountNumber() {
      return this.accountNumber;
   }

   public final String getAccountType() {
      return this.accountType;
   }

   /**
    * Returns accId, not accountNumber. It is used for the "from_account" extra.
    */
   public final String getFromAccount() {
      return this.accId;
   }

   public final ArrayList<LabelValuePair> getSummaryItems() {
      return this.summaryItems;
   }

   public final String getOtpChannel() {
      return this.otpChannel;
   }

   public final String getOtpId() {
      return this.otpId;
   }

   /**
    * Throws an uninitialized-property exception if called before onCreateView has set rootView.
    */
   public final View getRootView() {
      View rootView = this.rootView;
      if(rootView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rootViews");
      }

      return rootView;
   }

   public final String getInvestorCode() {
      return this.investorCode;
   }

   public final void setAccId(String accId) {
      this.accId = accId;
   }

   public final void setAccountNumber(String accountNumber) {
      this.accountNumber = accountNumber;
   }

   public final void setAccType(String accType) {
      this.accType = accType;
   }

   public final void setInvestorName(String investorName) {
      this.investorName = investorName;
   }

   public final void setInvestorType(String investorType) {
      this.investorType = investorType;
   }

   public final void setOtpId(String otpId) {
      this.otpId = otpId;
   }

   public final void setOtpValue(String otpValue) {
      this.otpValue = otpValue;
   }

   public final void setRootView(View rootView) {
      this.rootView = rootView;
   }

   // Rethrows a checked exception unchanged, without wrapping it.
   @SuppressWarnings("unchecked")
   static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original checked exception is thrown as is.
      // The declared RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }
}
