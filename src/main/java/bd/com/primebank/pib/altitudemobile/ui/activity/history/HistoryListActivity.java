/*
 * Shows the saved history of one kind of transfer or payment, picked by the "transfer_type" intent
 * extra. onCreate reads that extra, sets up the recycler view and the radio-button listeners, then
 * calls configureHistoryType. configureHistoryType turns the type, and any checked radio buttons,
 * into a request code, a screen title and an endpoint, then calls fetchHistory. fetchHistory sends
 * the paging values, the module name and the code through EncryptedRequest. Its callback parses
 * the JSON reply into historyList and installs a new HistoryAdapter. Every radio click runs
 * configureHistoryType again, so the list is fetched anew from offset 0 with the current
 * selection.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.history;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.HistoryAdapter;
import app.common.AppConfig;
import app.core.ReceiptDialogs;
import app.account.DialogHelper;
import app.http.EncryptedRequest;
import app.listener.AccountClickListener;
import app.res.ResourceIds;

import bd.com.primebank.pib.altitudemobile.model.AppTransactionHistory;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

/**
 * onAccountClick from AccountClickListener is implemented but left empty, so account clicks have
 * no effect on this screen.
 */
public final class HistoryListActivity extends BaseCompactActivity implements AccountClickListener {
   /**
    * Holds the module name sent with each request and compared against every branch of
    * configureHistoryType. It is "" until readIntentExtras runs; if extras exist without the key,
    * String.valueOf turns the missing value into the text "null".
    */
   private String transferType = "";
   private DialogHelper alertHelper = new DialogHelper();
   private String fromAccount = "";
   /**
    * Rebuilt on every configureHistoryType call as the fund-transfer list URL, and switched to the
    * new-account list URL only for the two opening types.
    */
   private String apiUrl = "";
   private String fromAccountNo = "";
   private String fromAccountName = "";
   /**
    * Code sent as trnType, or as accountType for the opening types; parseTransactionList also
    * compares it with "08" to filter rows.
    */
   private String transactionType = "";
   private String accountTypeLabel = "account type";
   private String subType = "";
   private String referenceNo = "";
   private String searchKey = "";
   private String startDate = "";
   private String endDate = "";
   private String status = "";
   private String currency = "";
   private String remark = "";
   /**
    * Created by setupRecyclerView and then cleared and refilled in place, so each new adapter is
    * given this same list object.
    */
   public ArrayList<AppTransactionHistory> historyList;
   /**
    * Paging values, reset to 0 and 10 by each configureHistoryType call and sent as text
    * parameters.
    */
   private int offset;
   private int limit;
   private String emptyMessage;
   /**
    * Maps view ids to views already found, so findCachedView searches the layout at most once per
    * id that exists.
    */
   public Map<Integer, View> cachedViews = new LinkedHashMap<>();

   public final DialogHelper getAlertHelper() {
      return this.alertHelper;
   }

   public final ArrayList<AppTransactionHistory> getHistoryList() {
      return this.historyList;
   }

   public final void setHistoryList(ArrayList<AppTransactionHistory> list) {
      this.historyList = list;
   }

   /**
    * Static targets of the lambdas in setupClickListeners; this one closes the screen.
    */
   private static final void onBackClicked(HistoryListActivity activity, View it) {
      activity.finish();
   }

   /**
    * Every radio handler only reruns configureHistoryType, which reads the checked state of the
    * buttons again and starts a new request.
    */
   private static final void onBeftnClicked(HistoryListActivity activity, View it) {
      activity.configureHistoryType();
   }

   private static final void onRtgsClicked(HistoryListActivity activity, View it) {
      activity.configureHistoryType();
   }

   private static final void onNpsbClicked(HistoryListActivity activity, View it) {
      activity.configureHistoryType();
   }

   private static final void onBdtClicked(HistoryListActivity activity, View it) {
      activity.configureHistoryType();
   }

   private static final void onUsdClicked(HistoryListActivity activity, View it) {
      activity.configureHistoryType();
   }

   @Override
   public void onAccountClick(UserAccountInfo userAccountInfo) {
   }

   /**
    * Rebuilds historyList from one response: it clears the list, reads the record array and adds a
    * history entry per kept record, then sets a new adapter on the recycler view. Any getJSONArray
    * or getString call throws JSONException when a key is missing, and onResponse passes that to
    * onError.
    */
   private final void parseTransactionList(JSONObject obj) throws JSONException {
      Log.e("response", "response: " + obj);
      JSONArray jsonArray = new JSONArray();
      this.getHistoryList().clear();
      // The opening types read their records from "DATA"; every other value of transferType,
      // including "", reads "LIST". For example, "FDR Opening" reads "DATA" and "Own" reads
      // "LIST".
      if (!Objects.equals(this.transferType, "FDR Opening") && !Objects.equals(this.transferType, "Scheme Opening")) {
         jsonArray = obj.getJSONArray("LIST");
      } else {
         jsonArray = obj.getJSONArray("DATA");
      }

      int i = 0;

      // The array length is read once into k before the loop starts.
      for(int k = jsonArray.length(); i < k; ++i) {
         JSONObject jsonObject = jsonArray.getJSONObject(i);
         String receiverName = "";
         String receiverBankName = "";
         String amount = "";
         String reference = "";
         String phoneNo = "";
         String creation_date = "";
         String is_success = "";
         String transaction_category = "";
         String narration;
         String from_account_no;
         String to_account_no;
         // Opening records store the amount under installmentAmount, the date under created and
         // the product name in the narration slot, and leave the category empty. That empty
         // category never equals "beftn_card".
         if (!Objects.equals(this.transferType, "FDR Opening") && !Objects.equals(this.transferType, "Scheme Opening")) {
            from_account_no = jsonObject.getString("fromAccNo");
            to_account_no = jsonObject.getString("toAccNo");
            amount = jsonObject.getString("amount");
            narration = jsonObject.getString("narration");
            creation_date = jsonObject.getString("creationDtTm");
            is_success = jsonObject.getString("isSuccess");
            reference = jsonObject.getString("trnReference");
            transaction_category = jsonObject.getString("transactionCategory");
         } else {
            from_account_no = jsonObject.getString("fromAccNo");
            to_account_no = jsonObject.getString("toAccNo");
            amount = jsonObject.getString("installmentAmount");
            creation_date = jsonObject.getString("created");
            narration = jsonObject.getString("productName");
            is_success = jsonObject.getString("isSuccess");
            reference = jsonObject.getString("trnReference");
            transaction_category = "";
         }

         // Other bank card bills only list entries of the beftn_card category.
         if (Objects.equals(this.transactionType, "08")) {
            if (transaction_category.equals("beftn_card")) {
               // receiverName, receiverBankName and phoneNo are still the empty strings set at the
               // top of the loop.
               this.getHistoryList().add(new AppTransactionHistory(from_account_no, to_account_no, receiverName, receiverBankName, "", amount, narration, this.transactionType, creation_date, phoneNo, reference, is_success, this.transferType));
            }
         } else {
            // For any code other than "08", every record becomes a row, built with the same
            // arguments as the filtered case.
            this.getHistoryList().add(new AppTransactionHistory(from_account_no, to_account_no, receiverName, receiverBankName, "", amount, narration, this.transactionType, creation_date, phoneNo, reference, is_success, this.transferType));
         }
      }

      ((RecyclerView)this.findCachedView(ResourceIds.recycler_view)).setAdapter(new HistoryAdapter(this.getHistoryList()));
   }

   /**
    * Static bridge used by the request callback to reach the private parser.
    */
   public static final void handleResponse(HistoryListActivity activity, JSONObject obj) throws JSONException {
      activity.parseTransactionList(obj);
   }

   /**
    * The extra is read only when the intent carries an extras bundle; otherwise transferType stays
    * "".
    */
   private final void readIntentExtras() {
      if (this.getIntent().getExtras() != null) {
         this.transferType = String.valueOf(this.getIntent().getStringExtra("transfer_type"));
      }

   }

   /**
    * Builds the request parameters in this order: offset, limit, module_name, then the type code.
    * For example, "Own" after configureHistoryType gives offset "0", limit "10", module_name "Own"
    * and trnType "06". The 20 passed to ArrayList is only its starting capacity.
    */
   private final void fetchHistory() {
      ArrayList params = new ArrayList(20);
      String value = String.valueOf(this.offset);
      params.add(new Pair("offset", value));
      value = String.valueOf(this.limit);
      params.add(new Pair("limit", value));
      value = this.transferType;
      params.add(new Pair("module_name", value));
      Pair typeParam;
      // The same transactionType value is sent under a different key for the two opening types,
      // matching the new-account endpoint chosen for them.
      if (!Objects.equals(this.transferType, "FDR Opening") && !Objects.equals(this.transferType, "Scheme Opening")) {
         value = this.transactionType;
         typeParam = new Pair("trnType", value);
      } else {
         value = this.transactionType;
         typeParam = new Pair("accountType", value);
      }
      params.add(typeParam);

      // The request gets the application context, while the callbacks use the activity itself for
      // the loader and the dialogs.
      Context applicationContext = this.getApplicationContext();
      value = this.apiUrl;
      // The loader is shown in onStart and hidden again in onComplete, onResponse and onError, so
      // any path that ends the call hides it.
      EncryptedRequest.ServiceCallback callback = new EncryptedRequest.ServiceCallback() {
         @Override
         public void onStart() {
            ReceiptDialogs.companion.setLoaderHidden(HistoryListActivity.this, false);
         }

         @Override
         public void onComplete() {
            ReceiptDialogs.companion.setLoaderHidden(HistoryListActivity.this, true);
         }

         @Override
         public void onResponse(String response) {
            try {
               // The loader is hidden before parsing, so a reply that fails to parse does not
               // leave it on screen.
               ReceiptDialogs.companion.setLoaderHidden(HistoryListActivity.this, true);
               JSONObject jsonObject = new JSONObject(response);
               HistoryListActivity.handleResponse(HistoryListActivity.this, jsonObject);
               Log.d("transaction_history", "getResponse : " + jsonObject);
            } catch (JSONException e) {
               // A malformed or incomplete response is reported like a request error, which
               // also clears any rows added before the parse stopped.
               onError(e.getMessage(), "");
            }
         }

         @Override
         public void onError(String message, String code) {
            // Shows the message in a non-cancelable "Attention!" dialog, then empties the list and
            // sets a new adapter so rows from an earlier load disappear.
            ReceiptDialogs.companion.setLoaderHidden(HistoryListActivity.this, true);
            HistoryListActivity.this.getAlertHelper().showAlertDialog(HistoryListActivity.this, "Attention!", message, false);
            HistoryListActivity.this.getHistoryList().clear();
            ((RecyclerView)HistoryListActivity.this.findCachedView(ResourceIds.recycler_view)).setAdapter(new HistoryAdapter(HistoryListActivity.this.getHistoryList()));
         }
      };
      // Default-argument constructor; mask 48 leaves the fifth and sixth arguments at their defaults.
      new EncryptedRequest(applicationContext, value, params, callback);
   }

   /**
    * Resets paging and the search key and sets the default endpoint, then picks title, empty-list
    * message, code and subType from transferType. The title goes on the img_back view, which also
    * works as the back button. When no branch matches, those fields keep their earlier values and
    * the request is still sent.
    */
   private final void configureHistoryType() {
      this.offset = 0;
      this.limit = 10;
      this.searchKey = "";
      AppConfig.Settings endpoints = AppConfig.Endpoints;
      this.apiUrl = endpoints.getBaseUrl() + "fund_transfer/get_fund_transfer_list";
      if (Objects.equals(this.transferType, "Own")) {
         ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Own A/C & Card Transfer History", this));
         this.emptyMessage = Localizer.Companion.localize("No Own A/C Fund Transfer History Found", this);
         this.transactionType = "06";
         this.subType = "";
      } else {
         if (Objects.equals(this.transferType, "PBL")) {
            this.transactionType = "07";
            this.subType = "";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("PBL A/C Fund Transfer History", this));
            this.emptyMessage = Localizer.Companion.localize("No PBL A/C Fund Transfer HistoryFound", this);
         } else if (Objects.equals(this.transferType, "bKash")) {
            this.transactionType = "bkash";
            this.subType = "";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("bKash A/C Fund Transfer History", this));
            this.emptyMessage = Localizer.Companion.localize("No bKash A/C Fund Transfer HistoryFound", this);
         } else if (Objects.equals(this.transferType, "Nagad")) {
            this.transactionType = "nagad";
            this.subType = "";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Nagad A/C Fund Transfer History", this));
            this.emptyMessage = Localizer.Companion.localize("No Nagad A/C Fund Transfer HistoryFound", this);
         } else if (Objects.equals(this.transferType, "Other")) {
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Other Bank Fund Transfer History", this));
            this.emptyMessage = Localizer.Companion.localize("No Other Bank Fund Transfer History Found", this);
            ((RadioGroup)this.findCachedView(ResourceIds.toggle_other_history)).setVisibility(View.VISIBLE);
            if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).isChecked()) {
               this.transactionType = "beftn";
            } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).isChecked()) {
               this.transactionType = "rtgs";
            } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_npsb)).isChecked()) {
               this.transactionType = "npsb";
            }

            // subType is set here but is not among the parameters fetchHistory sends.
            this.subType = "other_bank_account";
         } else if (Objects.equals(this.transferType, "Mobile Recharge")) {
            this.transactionType = "top_up";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Mobile Recharge History", this));
            this.emptyMessage = Localizer.Companion.localize("No Mobile Recharge  HistoryFound", this);
         } else if (Objects.equals(this.transferType, "QR Payment")) {
            this.transactionType = "bangla_qr";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("QR Payment History", this));
            this.emptyMessage = Localizer.Companion.localize("No QR Payment  HistoryFound", this);
         } else if (Objects.equals(this.transferType, "Utility Bills Payment")) {
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Utility Bills Payment History", this));
            this.emptyMessage = Localizer.Companion.localize("No Utility Bills Payment History Found", this);
            ((RadioGroup)this.findCachedView(ResourceIds.toggle_other_history)).setVisibility(View.VISIBLE);
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).setText(Localizer.Companion.localize("DPDC", this));
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).setText(Localizer.Companion.localize("DESCO", this));
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_npsb)).setText(Localizer.Companion.localize("BTCL", this));
            // Utility bills reuse the same three buttons with new labels, and the checked one
            // picks the biller code.
            if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).isChecked()) {
               this.transactionType = "dpdc";
            } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).isChecked()) {
               this.transactionType = "desco";
            } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_npsb)).isChecked()) {
               this.transactionType = "btcl";
            }
         } else if (Objects.equals(this.transferType, "Tuition Fees Payment")) {
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Tuition Fees Payment History", this));
            this.emptyMessage = Localizer.Companion.localize("No Tuition Fees Payment History Found", this);
            ((RadioGroup)this.findCachedView(ResourceIds.toggle_other_history)).setVisibility(View.VISIBLE);
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).setText(Localizer.Companion.localize("BRACU", this));
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).setText(Localizer.Companion.localize("Prime Asia", this));
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_npsb)).setText(Localizer.Companion.localize("BUET", this));
            // Unlike the other groups, this chain has a final else, so with neither of the first
            // two buttons checked the code falls back to "buet".
            if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).isChecked()) {
               this.transactionType = "brac";
            } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).isChecked()) {
               this.transactionType = "primeasia";
            } else {
               this.transactionType = "buet";
            }
         } else if (Objects.equals(this.transferType, "Card Bill Payment")) {
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Card Bill Payment History", this));
            this.emptyMessage = Localizer.Companion.localize("No Card Bill Payment History Found", this);
            ((RadioGroup)this.findCachedView(ResourceIds.toggle_other_history)).setVisibility(View.VISIBLE);
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).setText(Localizer.Companion.localize("PBL Card", this));
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).setText(Localizer.Companion.localize("Other Bank Card", this));
            ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_npsb)).setVisibility(View.GONE);
            // Card bills hide the third button. With the first button checked, the currency toggle
            // is shown and its checked button picks the BDT or USD code. With the second checked,
            // the toggle is hidden and the code becomes "08", which makes parseTransactionList
            // keep only beftn_card rows.
            if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).isChecked()) {
               ((RadioGroup)this.findCachedView(ResourceIds.toggle_credit_card_bdt_usd)).setVisibility(View.VISIBLE);
               if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_bdt)).isChecked()) {
                  this.transactionType = "card_bdt_payment";
               } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_usd)).isChecked()) {
                  this.transactionType = "card_usd_payment";
               }
            } else if (((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).isChecked()) {
               this.transactionType = "08";
               ((RadioGroup)this.findCachedView(ResourceIds.toggle_credit_card_bdt_usd)).setVisibility(View.GONE);
            }
         } else if (Objects.equals(this.transferType, "VA/CE Duty Payment")) {
            this.transactionType = "vat_payment";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("VA/CE Duty Payment History", this));
            this.emptyMessage = Localizer.Companion.localize("No VA/CE Duty Payment  HistoryFound", this);
         } else if (Objects.equals(this.transferType, "Insurance Payment")) {
            this.transactionType = "metlife";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Insurance Payment History", this));
            this.emptyMessage = Localizer.Companion.localize("No Insurance Payment  HistoryFound", this);
         } else if (Objects.equals(this.transferType, "FDR Opening")) {
            // Opening histories use the new-account endpoint, send the code as accountType and are
            // parsed from "DATA". Only "Found" is localized in this message.
            this.transactionType = "fdr";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("FDR Opening History", this));
            this.emptyMessage = "No FDR Opening  History" + Localizer.Companion.localize("Found", this);
            this.apiUrl = endpoints.getBaseUrl() + "fund_transfer/get_newaccount_list";
         } else if (Objects.equals(this.transferType, "Scheme Opening")) {
            this.transactionType = "scheme";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Scheme Opening History", this));
            this.emptyMessage = Localizer.Companion.localize("No Scheme Opening  HistoryFound", this);
            this.apiUrl = endpoints.getBaseUrl() + "fund_transfer/get_newaccount_list";
         } else if (Objects.equals(this.transferType, "Cash by Code")) {
            this.transactionType = "cash_by_code";
            ((TextView)this.findCachedView(ResourceIds.img_back)).setText(Localizer.Companion.localize("Cash by Code History", this));
            this.emptyMessage = Localizer.Companion.localize("No Cash by Code  HistoryFound", this);
         }
      }

      // Runs on every call, whichever branch ran, so each radio click or screen start sends
      // exactly one request.
      this.fetchHistory();
   }

   /**
    * Sets a vertical list layout and creates the list that parseTransactionList and onError later
    * clear; this must run before the first request can answer.
    */
   private final void setupRecyclerView() {
      ((RecyclerView)this.findCachedView(ResourceIds.recycler_view)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
      this.setHistoryList(new ArrayList<>());
   }

   /**
    * Wires the back view and the five radio buttons. Each lambda captures the activity and
    * forwards to a static helper.
    */
   private final void setupClickListeners() {
      final HistoryListActivity activity = this;
      ((TextView)this.findCachedView(ResourceIds.img_back)).setOnClickListener((view) -> {
         onBackClicked(activity, view);
      });
      ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_beftn)).setOnClickListener((view) -> {
         onBeftnClicked(activity, view);
      });
      ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_rtgs)).setOnClickListener((view) -> {
         onRtgsClicked(activity, view);
      });
      ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_npsb)).setOnClickListener((view) -> {
         onNpsbClicked(activity, view);
      });
      ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_bdt)).setOnClickListener((view) -> {
         onBdtClicked(activity, view);
      });
      ((NoushadCustomAppCompactRadioButton)this.findCachedView(ResourceIds.btn_usd)).setOnClickListener((view) -> {
         onUsdClicked(activity, view);
      });
   }

   /**
    * Order matters: the layout must be set before any findCachedView lookup, transferType must be
    * read before configureHistoryType branches on it, and historyList must exist before the
    * request callback touches it.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(bd.com.primebank.pib.altitudemobile.R.layout.activity_history_list);
      this.readIntentExtras();
      this.setupRecyclerView();
      this.setupClickListeners();
      this.configureHistoryType();
   }

   /**
    * Returns the cached view when present; otherwise it searches the layout and caches only a
    * found view. An id missing from the layout returns null and is searched again on the next
    * call.
    */
   public View findCachedView(int viewId) {
      Map<Integer, View> cache = this.cachedViews;
      View view = cache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         if (view != null) {
            cache.put(viewId, view);
         } else {
            view = null;
         }
      }

      return view;
   }
}
