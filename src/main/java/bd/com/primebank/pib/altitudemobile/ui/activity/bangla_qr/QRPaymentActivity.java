/*
 * Runs one QR merchant payment: it reads a scanned QR JSON result from the launching Intent, fills
 * and locks merchant, amount, fee and bill fields from it, and lets the user pick a source account
 * or card whose balance and charges are then fetched. Submit validates the form and balance, then
 * builds a confirmation list. On confirmation (onResult) an OTP is generated and
 * FundTransferOtpActivity is started. Its result (onActivityResult) triggers the final transfer
 * request. The success dialog then returns to the dashboard. The fields act as shared state across
 * these asynchronous steps, so each step relies on values stored by the earlier ones.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.bangla_qr;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.listener.BalanceCallback;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.account.AppHelper;
import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AccountRegistry;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.core.TransferSummary;
import app.http.EncryptedRequest;
import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Implements ReceiptDialogs.OtpCallback so the confirmation and success dialogs, which receive
 * this activity as their callback, report back through onResult.
 */
public final class QRPaymentActivity extends BaseCompactActivity implements ReceiptDialogs.OtpCallback {
   private String paymentId = "";
   private String totalAmount = "";
   /**
    * The qrCodeData object re-serialized by parseQrData; it is sent alongside the full raw
    * response in the transfer request.
    */
   private String qrCodeData = "";
   /**
    * First set from the OTP generate response, then replaced by the value FundTransferOtpActivity
    * returns, which is the one submitTransfer sends.
    */
   private String otpId = "";
   private String otpResult = "";
   private String amount = "";
   private ArrayList<LabelValuePair> confirmList = new ArrayList<>();
   private String accountNumber = "";
   private String cardNumber = "";
   private String accountTypeCode = "";
   private String accId = "";
   private String accountType = "";
   private String accName = "";
   private String balance = "";
   private String merchantPan = "";
   private String merchantName = "";
   private String merchantCategoryCode = "";
   private String cityName = "";
   private String currencyCode = "";
   private String countryCode = "";
   private ChargeFeeModel txnCharges;
   private String qrResponse = "";
   private DialogHelper alert;
   /**
    * Starts as "sms" to match the initial OTP message; the radio buttons switch it, and the OTP
    * message, OTP request and transfer request all read it.
    */
   private String otpChannel = "sms";
   /**
    * Stays 0.0 unless submitTransfer finds a value in a fee field, so a blank fee adds nothing to
    * the total.
    */
   private double convenienceFee;
   private double tipAmount;
   /**
    * Set only when the QR's tipAndFeeIndicator is "03", and amountWatcher is registered only in
    * that same branch, so the watcher never parses it while it is null.
    */
   private String convenienceFeePercentage;
   /**
    * Balance left after the payment, written by the callback that showConfirmation passes to
    * TransferSummary; onResult reads it to decide whether to request an OTP.
    */
   private String callbackBalance = "";
   /**
    * Cache of looked-up views keyed by resource id, filled lazily by findCachedView.
    */
   public Map<Integer, View> views;
   /**
    * Keeps the percentage-fee field in step with the amount typed for a "03" QR.
    */
   private final TextWatcher amountWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         Log.e("count_test", "before: " + before + " start: " + start + " count" + count);
         String amountText = ((EditText) QRPaymentActivity.this.findCachedView(ResourceIds.amountET)).getText().toString();
         // Text that is not a number, including an empty field, leaves the fee field unchanged
         // rather than throwing.
         if (StringsKt.toFloatOrNull(amountText) != null) {
            TextView feeView = (EditText) QRPaymentActivity.this.findCachedView(ResourceIds.editConvenienceFeePercentage);
            // Fee is amount × percentage / 100, computed in float; for example, amount 200 with
            // convenienceFeePercentage "1.5" shows 3.0.
            feeView.setText(String.valueOf(Float.parseFloat(amountText) * Float.parseFloat(QRPaymentActivity.this.convenienceFeePercentage) / 100));
         }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_qrpayment);
      // initState must run first: it creates the alert helper and loads qrResponse, and
      // parseQrData needs both.
      this.initState();
      this.setupAccountSpinner();
      this.parseQrData(this.qrResponse);
      this.setupSubmitButton();
      // Called once here with the default "sms" channel so the OTP target line is filled before
      // the user touches the radio buttons.
      this.updateOtpMessage();
      this.setupOtpOptions();
      this.initToolbar();
   }

   private final void initState() {
      this.alert = new DialogHelper();
      this.loadQrResponse();
   }

   private final void loadQrResponse() {
      // If the extra is absent, qrResponse stays "". new JSONObject("") then throws inside
      // parseQrData, where the exception is caught, so the form stays unfilled.
      if (this.getIntent().getStringExtra("qrResponse") != null) {
         this.qrResponse = this.getIntent().getStringExtra("qrResponse");
      }
   }

   private final void setupAccountSpinner() {
      int spinnerId = ResourceIds.spinner_from_acc;
      ((SearchableSpinner) this.findCachedView(spinnerId)).setAdapter(AccountRegistry.Companion.buildAccountSpinner(this, true, AccountTypes.Companion.getAllFilter(), ""));
      ((SearchableSpinner) this.findCachedView(spinnerId)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 is never taken as an account; validateInput rejects the same position, so
            // no request can go out without a real selection.
            if (position != 0) {
               QRPaymentActivity.this.accountNumber = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccountNo();
               QRPaymentActivity.this.accountTypeCode = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccountTypeCode();
               QRPaymentActivity.this.accId = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccId();
               QRPaymentActivity.this.accountType = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccountType();
               QRPaymentActivity.this.accName = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccName();
               // Plain accounts fetch balance and charges through fetchAccountBalance. Every other
               // account type is treated as a card and goes through fetchCardBalance.
               if (QRPaymentActivity.this.accountType.equals("account_number")) {
                  QRPaymentActivity.this.fetchTxnCharges();
               } else {
                  // The fetch is started before the two reassignments below, so its request
                  // carries the getAccountNo value. After it, accountNumber holds
                  // getCardAndAccountNumber and cardNumber holds getAccountNo, for the
                  // confirmation and OTP steps.
                  QRPaymentActivity.this.fetchChargesAndBalance();
                  QRPaymentActivity.this.cardNumber = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccountNo();
                  QRPaymentActivity.this.accountNumber = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getCardAndAccountNumber();
               }
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> adapterView) {
         }
      });
   }

   /**
    * Card path for balance and charges. The callbacks store txnCharges and balance, which
    * showConfirmation and the submit button's balance check later read.
    */
   private final void fetchChargesAndBalance() {
      AppHelper.common.fetchCardBalance(this, "", this.accId, this.accountType, this.accountNumber, new BalanceCallback() {
         @Override
         public void onChargeInfoReceived(ChargeFeeModel charges) {
            QRPaymentActivity.this.txnCharges = charges;
         }

         @Override
         public void onBalanceReceived(String balance, String status) {
            // A null balance clears the previous balance value and shows "N/A".
            if (balance != null) {
               QRPaymentActivity.this.balance = balance;
               ((TextView) QRPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText(AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(balance));
            } else {
               QRPaymentActivity.this.balance = "";
               Toast.makeText(QRPaymentActivity.this, "Balance not found", Toast.LENGTH_LONG).show();
               ((TextView) QRPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText("N/A");
            }
         }
      });
   }

   /**
    * Fills the form from the scan result. Any JSON or number error is caught at the end, so fields
    * set before the error keep their values and all later steps are skipped.
    */
   private final void parseQrData(String data) {
      try {
         JSONObject qrData = new JSONObject(data);
         if (qrData.has("qrCodeData")) {
            JSONObject qrCodeDataObject = qrData.getJSONObject("qrCodeData");
            this.qrCodeData = qrCodeDataObject.toString();
            if (qrCodeDataObject.has("npsb")) {
               this.merchantPan = qrCodeDataObject.getJSONObject("npsb").getString("merchantPAN");
               ((EditText) this.findCachedView(ResourceIds.edt_merchant_pan_no)).setText(AppHelper.common.maskAccount(this.merchantPan));
            } else {
               Toast.makeText(this, "MerchantPan not found.", Toast.LENGTH_LONG).show();
            }

            // getString throws if the key is missing, so a QR without merchantName,
            // merchantCategoryCode, cityName, currencyCode or countryCode stops parsing here.
            this.merchantName = qrCodeDataObject.getString("merchantName");
            ((EditText) this.findCachedView(ResourceIds.edt_merchant_name)).setText(this.merchantName);
            this.merchantCategoryCode = qrCodeDataObject.getString("merchantCategoryCode");
            this.cityName = qrCodeDataObject.getString("cityName");
            this.currencyCode = qrCodeDataObject.getString("currencyCode");
            this.countryCode = qrCodeDataObject.getString("countryCode");
            // Only shows a dialog; parsing carries on and the form is still filled.
            if (!this.countryCode.equals("BD")) {
               this.alert.showMessageDialog(this, this.getString(R.string.errorHeader), "Seems it's a foreign currency merchant. Foreign currency transaction are not allowed at this moment.\"", "Done", false);
            }

            if (qrCodeDataObject.has("additionalDataFieldTemplate")) {
               JSONObject it = qrCodeDataObject.getJSONObject("additionalDataFieldTemplate");
               if (it.has("consumerID") && it.has("billID")) {
                  String consumerId = it.getString("consumerID");
                  // Both layouts are revealed only when consumerID and billID both contain "***".
                  // These fields are left empty for the user.
                  if (StringsKt.contains(consumerId, "***", false)) {
                     String billId = it.getString("billID");
                     if (StringsKt.contains(billId, "***", false)) {
                        ((LinearLayout) this.findCachedView(ResourceIds.customerIdLay)).setVisibility(View.VISIBLE);
                        ((LinearLayout) this.findCachedView(ResourceIds.billIdLay)).setVisibility(View.VISIBLE);
                     }
                  }
               }

               // A non-empty referenceID and billID are shown prefilled, and the bill field is
               // made non-focusable so it cannot be edited.
               if (it.has("referenceID") && it.has("billID") && !"".equals(it.getString("referenceID")) && !"".equals(it.getString("billID"))) {
                  ((LinearLayout) this.findCachedView(ResourceIds.referenceIDLay)).setVisibility(View.VISIBLE);
                  ((EditText) this.findCachedView(ResourceIds.referenceID)).setText(it.getString("referenceID"));
                  ((LinearLayout) this.findCachedView(ResourceIds.billIdLay)).setVisibility(View.VISIBLE);
                  int billIdView = ResourceIds.billID;
                  ((EditText) this.findCachedView(billIdView)).setText(it.getString("billID"));
                  ((EditText) this.findCachedView(billIdView)).setFocusable(false);
               }
            }

            // Removing the key listener makes the amount field read-only while it still shows its
            // text.
            if (qrCodeDataObject.has("pointOfInitiation") && "12".equals(qrCodeDataObject.getString("pointOfInitiation"))) {
               ((EditText) this.findCachedView(ResourceIds.amountET)).setKeyListener(null);
            }

            if (qrCodeDataObject.has("transactionAmount")) {
               String transactionAmount = qrCodeDataObject.getString("transactionAmount");
               // A positive amount is prefilled and locked; "0.00" leaves the field for the user.
               if (Float.parseFloat(transactionAmount) > 0.0F) {
                  int amountId = ResourceIds.amountET;
                  ((EditText) this.findCachedView(amountId)).setKeyListener(null);
                  ((EditText) this.findCachedView(amountId)).setText(transactionAmount);
               }
            }

            // The three indicator values are exclusive: "01" reveals the tip field, "02" a fixed,
            // read-only fee, and "03" a read-only percentage fee that is recomputed as the amount
            // changes.
            if (qrCodeDataObject.has("tipAndFeeIndicator")) {
               String indicator = qrCodeDataObject.getString("tipAndFeeIndicator");
               if ("01".equals(indicator)) {
                  ((LinearLayout) this.findCachedView(ResourceIds.tipAmountLay)).setVisibility(View.VISIBLE);
               }

               if ("02".equals(indicator)) {
                  String feeAmount = qrCodeDataObject.getString("convenienceFeeAmount");
                  ((LinearLayout) this.findCachedView(ResourceIds.convenienceFeeAmountLay)).setVisibility(View.VISIBLE);
                  int feeAmountId = ResourceIds.editConvenienceFeeAmount;
                  ((EditText) this.findCachedView(feeAmountId)).setText(feeAmount);
                  ((EditText) this.findCachedView(feeAmountId)).setKeyListener(null);
               }

               if ("03".equals(indicator)) {
                  this.convenienceFeePercentage = qrCodeDataObject.getString("convenienceFeePercentage");
                  ((LinearLayout) this.findCachedView(ResourceIds.convenienceFeePercentageLay)).setVisibility(View.VISIBLE);
                  TextView label = (TextView) this.findCachedView(ResourceIds.labelConvenienceFeePercentage);
                  label.setText("Convenience fee is " + this.convenienceFeePercentage + "%");
                  ((EditText) this.findCachedView(ResourceIds.editConvenienceFeePercentage)).setKeyListener(null);
                  ((EditText) this.findCachedView(ResourceIds.amountET)).addTextChangedListener(this.amountWatcher);
               }
            }

            // Runs only for a 10-character merchantPan. The first 6 characters are kept, and the
            // remaining 4 are padded with 16 − 10 = 6 zeros. For example, "1234567890" becomes
            // "123456" + "000000" + "7890", which is 16 characters.
            if (qrCodeDataObject.has("mVisaMerchantID") && this.merchantPan.length() == 10) {
               String panPrefix = this.merchantPan.substring(0, 6);
               String panSuffix = this.merchantPan.substring(6);

               // Left-pad the suffix with zeros to build the 16-digit merchant id
               for (int padCount = 16 - this.merchantPan.length(); padCount > 0; padCount--) {
                  panSuffix = "0" + panSuffix;
               }

               // The built id is written to the log only.
               String mVisaMerchantId = panPrefix + panSuffix;
               Log.i("::::::::::", "mVisaMerchantID : " + mVisaMerchantId);
            }
         } else if (qrData.has("qrErrors")) {
            JSONObject it = qrData.optJSONArray("qrErrors").getJSONObject(0);
            String errorDescription = it.getString("errorDescription");
            it.getString("errorCode");
            Log.i("::::::::::", "errorDescription : " + errorDescription);
            this.alert.showDialogThenOpen(this, this.getString(R.string.errorHeader), "Invalid QR", "Done", false, QRScanActivity.class);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The two buttons behave as one group by hand: each click sets otpChannel, unchecks the other
    * button and refreshes the target message.
    */
   private final void setupOtpOptions() {
      ((NoushadCustomAppCompactRadioButton) this.findCachedView(ResourceIds.btn_otp_email)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRPaymentActivity.this.otpChannel = "email";
            ((NoushadCustomAppCompactRadioButton) QRPaymentActivity.this.findCachedView(ResourceIds.btn_otp_sms)).setChecked(false);
            QRPaymentActivity.this.updateOtpMessage();
         }
      });
      ((NoushadCustomAppCompactRadioButton) this.findCachedView(ResourceIds.btn_otp_sms)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRPaymentActivity.this.otpChannel = "sms";
            ((NoushadCustomAppCompactRadioButton) QRPaymentActivity.this.findCachedView(ResourceIds.btn_otp_email)).setChecked(false);
            QRPaymentActivity.this.updateOtpMessage();
         }
      });
   }

   private final void setupSubmitButton() {
      ((NoushadCustomAppCompactButton) this.findCachedView(ResourceIds.btn_submit)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The amount is captured before validation because validateInput checks this.amount,
            // not the field text.
            QRPaymentActivity.this.amount = ((EditText) QRPaymentActivity.this.findCachedView(ResourceIds.amountET)).getText().toString();
            // validateInput runs first and marks the offending field. The balance check needs a
            // non-empty, positive balance from a finished fetch; Double.parseDouble throws if
            // balance is not numeric.
            if (QRPaymentActivity.this.validateInput() && QRPaymentActivity.this.otpChannel.length() > 0) {
               if (!QRPaymentActivity.this.balance.isEmpty() && Double.parseDouble(QRPaymentActivity.this.balance) > 0.0) {
                  QRPaymentActivity.this.showConfirmation();
               } else {
                  Toast.makeText(QRPaymentActivity.this, "Please check your balance", Toast.LENGTH_LONG).show();
               }
            }
         }
      });
   }

   /**
    * Checks in order and stops at the first failure: account chosen, amount present, amount
    * numeric and above zero, narration non-empty. For example, "0" passes the blank check but
    * fails the zero check.
    */
   private final boolean validateInput() {
      if (((SearchableSpinner) this.findCachedView(ResourceIds.spinner_from_acc)).getSelectedItemPosition() == 0) {
         Toast.makeText(this, "Mandatory fields are required", Toast.LENGTH_SHORT).show();
         return false;
      } else {
         int amountId = ResourceIds.amountET;
         if (((EditText) this.findCachedView(amountId)).getText().toString().length() == 0) {
            ((EditText) this.findCachedView(amountId)).setError("Field cannot be left blank.");
            return false;
         } else if (StringsKt.toDoubleOrNull(this.amount) == null || Double.parseDouble(this.amount) <= 0.0) {
            ((EditText) this.findCachedView(amountId)).setError("Amount should be greater than zero.");
            return false;
         } else {
            int narrationId = ResourceIds.edt_transfer_info;
            if (((EditText) this.findCachedView(narrationId)).getText().toString().length() < 1) {
               ((EditText) this.findCachedView(narrationId)).setError("Narration is required!");
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Rebuilds confirmList from scratch on each submit, so repeated submits do not pile up rows.
    */
   private final void showConfirmation() {
      this.confirmList.clear();
      if (this.accountType.equals("account_number")) {
         this.confirmList.add(new LabelValuePair("Account Name", this.accName));
         this.confirmList.add(new LabelValuePair("Source Account", this.accountNumber));
      } else {
         // For cards, the holder name is taken from the first entry of the session's account list,
         // not from the selected item.
         this.confirmList.add(new LabelValuePair("Cardholder's Name", ((UserAccountInfo) UserSession.Companion.getAccountInfoList().get(0)).getAccName()));
         this.confirmList.add(new LabelValuePair("Source Card", this.cardNumber));
      }

      this.confirmList.add(new LabelValuePair("Merchant Name", this.merchantName));
      this.confirmList.add(new LabelValuePair("Merchant Account", AppHelper.common.maskAccount(this.merchantPan)));
      // Parsing cannot fail here because validateInput already confirmed the amount is a positive
      // number.
      double amount = Double.parseDouble(this.amount);
      String currentBalance = this.balance;
      ChargeFeeModel charges = this.txnCharges;
      // Passed to TransferSummary; it stores the current balance minus the value it receives into
      // callbackBalance for onResult.
      Function1<String, Unit> updateBalanceCallback = it -> {
         this.setCallbackBalance(String.valueOf(Double.parseDouble(this.balance) - Double.parseDouble(it)));
         return Unit.INSTANCE;
      };
      // Lets TransferSummary append its summary rows to the same confirmList the dialog shows.
      Function1<ArrayList<LabelValuePair>, Unit> getConfirmListCallback = it -> {
         this.getConfirmList().addAll(it);
         return Unit.INSTANCE;
      };
      TransferSummary.buildSummary(currentBalance, amount, charges, updateBalanceCallback, getConfirmListCallback);
      // The dialog reports the user's choice back through onResult on this activity.
      ReceiptDialogs.Companion.showConfirmationDialog(this, this.confirmList, Localizer.localize("QR Payment"), this, "");
   }

   private final void updateOtpMessage() {
      if (this.otpChannel.equals("sms")) {
         // Drops a "+88" prefix, keeps the first 3 characters and everything from index 9 on. For
         // example, "01712345678" becomes "017******78". The number must be at least 9 characters
         // long or substring throws.
         String mobileNo = StringsKt.replace(((UserGeneralInfo) UserSession.Companion.getGeneralInfoList().get(0)).getUserMobileNo(), "+88", "", false);
         String prefix = mobileNo.substring(0, 3);
         String suffix = mobileNo.substring(9, mobileNo.length());
         String masked = prefix + "******" + suffix;
         ((NoushadCustomTextView) this.findCachedView(ResourceIds.otp_selection_message)).setText(Localizer.Companion.localize("OTP will be sent to", this) + " " + masked);
      } else {
         List<String> emailParts = StringsKt.split(((UserGeneralInfo) UserSession.Companion.getGeneralInfoList().get(0)).getUserEmail(), new String[]{"@"}, false, 0);
         // Keeps the first 4 and the last character of the part before the first "@", e.g. abcdef
         // becomes abcd******f, then appends the text after that "@". A shorter local part is kept
         // whole.
         String prefix = emailParts.get(0).substring(0, Math.min(4, emailParts.get(0).length()));
         String suffix = emailParts.get(0).substring(emailParts.get(0).length() - 1, emailParts.get(0).length());
         String masked = prefix + "******" + suffix + "@" + emailParts.get(1);
         ((NoushadCustomTextView) this.findCachedView(ResourceIds.otp_selection_message)).setText(Localizer.Companion.localize("OTP will be sent to", this) + " " + masked);
      }
   }

   /**
    * Asks the server for an OTP for the selected source. On success it hands the confirm list and
    * payment details to FundTransferOtpActivity under request code 5, which onActivityResult
    * matches.
    */
   private final void requestOtp() {
      ArrayList otpParams = new ArrayList(20);
      otpParams.add(new Pair("otpType", "ob_fund_transfer"));
      otpParams.add(new Pair("req_type_code", "01"));
      otpParams.add(new Pair("otp_channel", this.otpChannel));
      otpParams.add(new Pair("account_type", this.accountType));
      otpParams.add(new Pair("account_number", this.accountNumber));
      otpParams.add(new Pair("acc_id", this.accId));
      String url = AppConfig.Companion.getBaseUrl() + "skyotp/generate";
      new EncryptedRequest(this, url, otpParams, new EncryptedRequest.ServiceCallback() {
         @Override
         public void onStart() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRPaymentActivity.this, true);
         }

         @Override
         public void onComplete() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRPaymentActivity.this, false);
         }

         @Override
         public void onResponse(String responseString) {
            try {
               ReceiptDialogs.Companion.toggleProcessingDialog(QRPaymentActivity.this, true);
               JSONObject obj = new JSONObject(responseString);
               // A response without otp_id throws JSONException, which rethrow passes on
               // unchecked.
               QRPaymentActivity.this.otpId = obj.getString("otp_id");
               Intent intent = new Intent(QRPaymentActivity.this.getApplicationContext(), FundTransferOtpActivity.class);
               intent.putParcelableArrayListExtra("confirmArray", QRPaymentActivity.this.getConfirmList());
               intent.putExtra("extra_intent", true);
               intent.putExtra("otpChannel", QRPaymentActivity.this.getOtpChannel());
               intent.putExtra("otp_id", QRPaymentActivity.this.otpId);
               intent.putExtra("otpType", "ea_fund_transfer");
               intent.putExtra("amount", QRPaymentActivity.this.amount);
               intent.putExtra("accNo", QRPaymentActivity.this.accountNumber);
               intent.putExtra("naration", ((EditText) QRPaymentActivity.this.findCachedView(ResourceIds.edt_transfer_info)).getText().toString());
               intent.putExtra("account_type", QRPaymentActivity.this.accountType);
               intent.putExtra("to_account", QRPaymentActivity.this.merchantPan);
               intent.putExtra("from_account", QRPaymentActivity.this.accId);
               // startActivityForResult makes the entered OTP return through onActivityResult
               // rather than a new screen flow.
               QRPaymentActivity.this.startActivityForResult(intent, 5);
            } catch (Throwable e) {
               throw rethrow(e);
            }
         }

         @Override
         public void onError(String error, String uri) {
            QRPaymentActivity.this.alert.showAlertDialog(QRPaymentActivity.this, "Attention!", error, false);
         }

         // Rethrows a checked exception without wrapping it
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
   }

   /**
    * Builds the payable total from the fee, amount and tip, then posts the transfer with the OTP
    * values that onActivityResult stored just before this call.
    */
   private final void submitTransfer() {
      // A fixed fee ("02") is shown in editConvenienceFeeAmount, a percentage fee ("03") in
      // editConvenienceFeePercentage; the one that holds a value is charged.
      int feeId = ((EditText) this.findCachedView(ResourceIds.editConvenienceFeeAmount)).getText().toString().trim().isEmpty()
              ? ResourceIds.editConvenienceFeePercentage : ResourceIds.editConvenienceFeeAmount;
      if (!StringsKt.trim((CharSequence) ((EditText) this.findCachedView(feeId)).getText().toString()).toString().equals("")) {
         this.convenienceFee = Double.parseDouble(((EditText) this.findCachedView(feeId)).getText().toString());
      }

      // The tip field is read whether or not its layout was shown, so any text in it is added.
      int tipId = ResourceIds.editTipAmount;
      if (!StringsKt.trim((CharSequence) ((EditText) this.findCachedView(tipId)).getText().toString()).toString().equals("")) {
         this.tipAmount = Double.parseDouble(((EditText) this.findCachedView(tipId)).getText().toString());
      }

      // The amount is re-read from the field, not taken from this.amount. For example, a fee of
      // 3.0, amount "200" and tip 10 give "213.0".
      this.totalAmount = String.valueOf(this.convenienceFee + Double.valueOf(((EditText) this.findCachedView(ResourceIds.amountET)).getText().toString()).doubleValue() + this.tipAmount);
      ArrayList transferParams = new ArrayList(20);
      // Both the full scan response and the re-serialized qrCodeData are sent.
      transferParams.add(new Pair("qr_data", this.qrResponse));
      transferParams.add(new Pair("qrCodeData", this.qrCodeData));
      transferParams.add(new Pair("from_account", this.accId));
      transferParams.add(new Pair("to_account", this.merchantPan));
      transferParams.add(new Pair("amount", this.totalAmount));
      transferParams.add(new Pair("narration", ((EditText) this.findCachedView(ResourceIds.edt_transfer_info)).getText().toString()));
      transferParams.add(new Pair("otpId", this.otpId));
      transferParams.add(new Pair("otp_channel", this.otpChannel));
      transferParams.add(new Pair("otpValue", this.otpResult));
      transferParams.add(new Pair("trn_type", "bangla_qr_transaction"));
      String url = AppConfig.Companion.getBaseUrl() + "fund_transfer/bangla_qr_transfer";
      new EncryptedRequest(this, url, transferParams, new EncryptedRequest.ServiceCallback() {
         @Override
         public void onStart() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRPaymentActivity.this, true);
         }

         @Override
         public void onComplete() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRPaymentActivity.this, false);
         }

         @Override
         public void onResponse(String responseString) {
            try {
               ReceiptDialogs.Companion.toggleProcessingDialog(QRPaymentActivity.this, true);
               // Expects DATA.trnReference in the response; otherwise JSONException is rethrown
               // unchecked.
               String refNo = new JSONObject(responseString).getJSONObject("DATA").getString("trnReference");
               // The last confirm row is dropped and replaced with the transfer reference before
               // the success dialog is shown.
               QRPaymentActivity.this.getConfirmList().remove(QRPaymentActivity.this.getConfirmList().size() - 1);
               QRPaymentActivity.this.getConfirmList().add(new LabelValuePair(Localizer.Companion.localize("Transfer Reference", QRPaymentActivity.this), refNo));
               ReceiptDialogs.Companion.showSuccessDialog(QRPaymentActivity.this, QRPaymentActivity.this.getConfirmList(), Localizer.localize("QR Payment"), QRPaymentActivity.this, "transfer");
            } catch (Throwable e) {
               throw rethrow(e);
            }
         }

         @Override
         public void onError(String error, String uri) {
            QRPaymentActivity.this.alert.showAlertDialog(QRPaymentActivity.this, "Attention!", error, false);
         }

         // Rethrows a checked exception without wrapping it
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
   }

   @Override
   public void onResult(String callBackForConfirmOrSuccess) {
      if (callBackForConfirmOrSuccess.equals("success")) {
         Intent intent = new Intent(this, DashboardActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         this.startActivity(intent);
      } else if (Double.parseDouble(this.callbackBalance) >= 0.0) {
         this.requestOtp();
      } else {
         Toast.makeText(this, "Your Current Balance is Low", Toast.LENGTH_LONG).show();
      }
   }

   /**
    * The back title shows the localized screen name and, like the back key, leaves for the
    * dashboard.
    */
   private final void initToolbar() {
      int titleId = ResourceIds.ic_back_title;
      ((NoushadCustomTextView) this.findCachedView(titleId)).setText(Localizer.localize("QR Payment"));
      ((NoushadCustomTextView) this.findCachedView(titleId)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRPaymentActivity.this.goToDashboard();
         }
      });
   }

   /**
    * NEW_TASK with CLEAR_TASK removes this activity and everything under it, so the dashboard
    * becomes the only screen.
    */
   private final void goToDashboard() {
      this.startActivity(new Intent(this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
   }

   @Override
   public void onBackPressed() {
      this.goToDashboard();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Session validity is checked on each resume and, below, on each user interaction.
      this.alert.checkSession(this);
   }

   @Override
   public void onUserInteraction() {
      super.onUserInteraction();
      this.alert.checkSession(this);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the OTP screen's request code with RESULT_OK continues to the transfer; a cancel does
      // nothing.
      if (requestCode == 5 && resultCode == RESULT_OK) {
         // String.valueOf turns a missing extra into the text "null" rather than a null field.
         this.otpResult = String.valueOf(data.getStringExtra("otpResult"));
         this.paymentId = String.valueOf(data.getStringExtra("paymentId"));
         this.otpId = String.valueOf(data.getStringExtra("otpId"));
         this.submitTransfer();
      }
   }

   /**
    * Account path for balance and charges. It writes the same txnCharges and balance fields as the
    * card path.
    */
   private final void fetchTxnCharges() {
      AppHelper.common.fetchAccountBalance(this, "", this.accId, this.accountType, this.accountNumber, new BalanceCallback() {
         @Override
         public void onChargeInfoReceived(ChargeFeeModel charges) {
            QRPaymentActivity.this.txnCharges = charges;
         }

         @Override
         public void onBalanceReceived(String balance, String status) {
            if (balance != null) {
               QRPaymentActivity.this.balance = balance;
               ((TextView) QRPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText(AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(balance));
            } else {
               QRPaymentActivity.this.balance = "";
               Toast.makeText(QRPaymentActivity.this, "Balance not found", Toast.LENGTH_LONG).show();
               ((TextView) QRPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText("N/A");
            }
         }
      });
   }

   // Looks up a view by id, caching it after the first successful lookup
   public View findCachedView(int id) {
      Map<Integer, View> cache = this.views;
      View view = cache.get(id);
      // A miss falls back to findViewById; only a found view is cached, so a null result is looked
      // up again next time.
      if (view == null) {
         view = this.findViewById(id);
         if (view != null) {
            cache.put(id, view);
         } else {
            view = null;
         }
      }

      return view;
   }

   /**
    * The cache map must exist before onCreate's first findCachedView call, so it is created in the
    * constructor.
    */
   public QRPaymentActivity() {
      this.views = new LinkedHashMap<>();
   }

   /**
    * Returns the live list rather than a copy, so callers such as TransferSummary's callback and
    * the transfer response edit the same rows.
    */
   public final ArrayList<LabelValuePair> getConfirmList() {
      return this.confirmList;
   }

   public final String getOtpChannel() {
      return this.otpChannel;
   }

   public final void setCallbackBalance(String callbackBalance) {
      this.callbackBalance = callbackBalance;
   }
}
