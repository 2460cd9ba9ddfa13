/*
 * Takes a scanned QR payload passed in the intent as "qrResponse" and fills the merchant, amount,
 * fee and tip fields from it. The user then picks a source account or card, and the app fetches
 * that source's balance. On submit it builds a confirmation list and waits for the dialog
 * callback, then requests an OTP and opens the OTP screen. When that screen returns, it posts the
 * withdrawal and shows a receipt. The string fields carry the account, merchant and OTP values
 * from one step to the next. onCreate must read the intent and create the dialog helper before
 * parsing the QR data.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.qr_cash_withdrawal;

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

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.bangla_qr.QRScanActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.core.AccountRegistry;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.core.TransferSummary;

import app.account.AppHelper;
import app.account.DialogHelper;

import app.listener.BalanceCallback;

import app.common.AppConfig;

import app.http.EncryptedRequest;

import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback to the confirmation and success dialogs, so both dialogs come back
 * through onResult.
 */
public final class QRCashWithdrawalPaymentActivity extends BaseCompactActivity implements ReceiptDialogs.OtpCallback {
   /**
    * Set by the charge callback of either balance fetch and read only by showConfirmation. It
    * stays null until a source has been selected and its charge info has arrived.
    */
   private ChargeFeeModel txnCharges;
   /**
    * Fee and tip are fields, so a later submit with a blank field reuses the value from an earlier
    * submit.
    */
   private double convenienceFeeAmount;
   private double tipAmount;
   /**
    * Stays null unless the QR tipAndFeeIndicator is "03". The text watcher that parses it is
    * attached only in that same case, so it never parses null.
    */
   private String convenienceFeePercentage;
   private DialogHelper alert;
   /**
    * Memo table for findCachedView, keyed by view id. It only ever holds views that were found.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   private String paymentId = "";
   private String totalAmount = "";
   private String qrCodeData = "";
   private String otpId = "";
   private String otpResult = "";
   private String amount = "";
   /**
    * Rebuilt by showConfirmation and sent to the OTP screen. On success its last entry is swapped
    * for the transfer reference before the receipt is shown.
    */
   private ArrayList<LabelValuePair> labelValuePairs = new ArrayList<>();
   /**
    * For a card source this is replaced with the card-and-account number, and the plain number
    * moves to cardNumber.
    */
   private String accountNumber = "";
   private String cardNumber = "";
   private String accountTypeCode = "";
   private String accountId = "";
   private String accountType = "";
   private String accountName = "";
   private String balance = "";
   private String toAccount = "";
   private String merchantName = "";
   private String merchantCategoryCode = "";
   private String cityName = "";
   private String currencyCode = "";
   private String countryCode = "";
   private String qrResponse = "";
   /**
    * Starts as "sms" and is switched only by the two OTP radio buttons. It picks how
    * updateOtpMessage masks the contact, and it is sent in both the OTP and payment requests.
    */
   private String otpChannel = "sms";
   /**
    * Written by the summary callback in showConfirmation and parsed in onResult. Until that
    * callback runs it is the empty string.
    */
   private String remainingBalance = "";
   /**
    * Recomputes the percentage fee on every keystroke in the amount field. For example, amount
    * "500" with convenienceFeePercentage "2" gives 500 × 2 / 100 = 10.0 in the fee field.
    */
   private final TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         Log.e("count_test", "before: " + before + " start: " + start + " count" + count);
         String strAmount = ((EditText) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.amountET)).getText().toString();
         // Text that is not a number, including an empty field, leaves the fee field showing its
         // previous value.
         if (StringsKt.toFloatOrNull(strAmount) != null) {
            TextView feeView = (EditText) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.editConvenienceFeePercentage);
            float parsedAmount = Float.parseFloat(strAmount);
            String feePercentage = QRCashWithdrawalPaymentActivity.this.convenienceFeePercentage;
            feeView.setText(String.valueOf(parsedAmount * Float.parseFloat(feePercentage) / 100));
         }
      }
   };

   // Rethrows a checked exception unchanged from callbacks that declare none.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the type variable T is erased at runtime, so the original checked exception is
      // thrown unchanged. The RuntimeException return type only lets callers write "throw".
      throw (T) thrown;
   }

   private final void setupToolbar() {
      ((NoushadCustomTextView) this.findCachedView(ResourceIds.ic_back_title)).setText(Localizer.localize("QR Cash Withdrawal"));
      ((NoushadCustomTextView) this.findCachedView(ResourceIds.ic_back_title)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRCashWithdrawalPaymentActivity.this.navigateToDashboard();
         }
      });
   }

   /**
    * The checks run in order and stop at the first failure, which gets its toast or field error.
    * Spinner position 0 counts as no selection, the same row the spinner listener ignores.
    */
   private final boolean validateInputs() {
      if (((SearchableSpinner) this.findCachedView(ResourceIds.spinner_from_acc)).getSelectedItemPosition() == 0) {
         Toast.makeText(this, "Mandatory fields are required", Toast.LENGTH_SHORT).show();
         return false;
      }
      if (((EditText) this.findCachedView(ResourceIds.amountET)).getText().toString().length() == 0) {
         ((EditText) this.findCachedView(ResourceIds.amountET)).setError("Field cannot be left blank.");
         return false;
      }
      // This reads the amount field that the submit click copied just before calling here, not the
      // EditText directly. For example, "0", "-5" and "abc" are all rejected.
      if (StringsKt.toDoubleOrNull(this.amount) == null || Double.parseDouble(this.amount) <= 0.0D) {
         ((EditText) this.findCachedView(ResourceIds.amountET)).setError("Amount should be greater than zero.");
         return false;
      }
      if (((EditText) this.findCachedView(ResourceIds.edt_transfer_info)).getText().toString().length() < 1) {
         ((EditText) this.findCachedView(ResourceIds.edt_transfer_info)).setError("Narration is required!");
         return false;
      }
      return true;
   }

   /**
    * Reports a balance string and, separately, charge info. On a null balance the label shows
    * "N/A" and this.balance keeps whatever value it held before.
    */
   private final void fetchAccountBalance() {
      AppHelper.common.fetchAccountBalance(this, "", this.accountId, this.accountType, this.accountNumber, new BalanceCallback() {
         @Override
         public void onChargeInfoReceived(ChargeFeeModel charges) {
            QRCashWithdrawalPaymentActivity.this.txnCharges = charges;
         }

         @Override
         public void onBalanceReceived(String balance, String message) {
            if (balance != null) {
               QRCashWithdrawalPaymentActivity.this.balance = balance;
               ((TextView) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText(AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(balance));
            } else {
               Toast.makeText(QRCashWithdrawalPaymentActivity.this, "Balance not found", Toast.LENGTH_LONG).show();
               ((TextView) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText("N/A");
            }
         }
      });
   }

   /**
    * Without the extra, qrResponse stays "". parseQrData then fails to build a JSONObject, and its
    * catch swallows the error.
    */
   private final void readQrResponse() {
      if (this.getIntent().getStringExtra("qrResponse") != null) {
         this.qrResponse = this.getIntent().getStringExtra("qrResponse");
      }
   }

   /**
    * Does the same work as fetchAccountBalance through the card balance helper, with identical
    * callbacks.
    */
   private final void fetchCardBalance() {
      AppHelper.common.fetchCardBalance(this, "", this.accountId, this.accountType, this.accountNumber, new BalanceCallback() {
         @Override
         public void onChargeInfoReceived(ChargeFeeModel charges) {
            QRCashWithdrawalPaymentActivity.this.txnCharges = charges;
         }

         @Override
         public void onBalanceReceived(String balance, String message) {
            if (balance != null) {
               QRCashWithdrawalPaymentActivity.this.balance = balance;
               ((TextView) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText(AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(balance));
            } else {
               Toast.makeText(QRCashWithdrawalPaymentActivity.this, "Balance not found", Toast.LENGTH_LONG).show();
               ((TextView) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.txv_balance_usd_bdt)).setText("N/A");
            }
         }
      });
   }

   private final void navigateToDashboard() {
      // Clearing the task means back navigation from the dashboard cannot return to this screen.
      Intent intent = (new Intent(this, DashboardActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.startActivity(intent);
   }

   /**
    * Must run before parseQrData, which both reads qrResponse and shows dialogs through alert.
    */
   private final void initDependencies() {
      this.alert = new DialogHelper();
      this.readQrResponse();
   }

   /**
    * The two buttons uncheck each other by hand, so they behave as one group. Each tap also
    * refreshes the masked-contact message.
    */
   private final void setupOtpOptions() {
      ((NoushadCustomAppCompactRadioButton) this.findCachedView(ResourceIds.btn_otp_email)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRCashWithdrawalPaymentActivity.this.otpChannel = "email";
            ((NoushadCustomAppCompactRadioButton) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.btn_otp_sms)).setChecked(false);
            QRCashWithdrawalPaymentActivity.this.updateOtpMessage();
         }
      });
      ((NoushadCustomAppCompactRadioButton) this.findCachedView(ResourceIds.btn_otp_sms)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRCashWithdrawalPaymentActivity.this.otpChannel = "sms";
            ((NoushadCustomAppCompactRadioButton) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.btn_otp_email)).setChecked(false);
            QRCashWithdrawalPaymentActivity.this.updateOtpMessage();
         }
      });
   }

   /**
    * Adds the fee, the amount field and the tip into one total, sent as "amount". For example,
    * amount 500, fee 10 and tip 20 give "530.0". It also sends the OTP id, channel and code
    * collected by the OTP step.
    */
   private final void submitPayment() {
      // A blank fee or tip field leaves the earlier value in place, which is 0 the first time,
      // because these are fields rather than locals.
      // A fixed fee ("02") is shown in editConvenienceFeeAmount, a percentage fee ("03") in
      // editConvenienceFeePercentage; the one that holds a value is charged.
      int feeId = ((EditText) this.findCachedView(ResourceIds.editConvenienceFeeAmount)).getText().toString().trim().isEmpty()
              ? ResourceIds.editConvenienceFeePercentage : ResourceIds.editConvenienceFeeAmount;
      if (!StringsKt.trim(((EditText) this.findCachedView(feeId)).getText().toString()).toString().equals("")) {
         this.convenienceFeeAmount = Double.parseDouble(((EditText) this.findCachedView(feeId)).getText().toString());
      }

      if (!StringsKt.trim(((EditText) this.findCachedView(ResourceIds.editTipAmount)).getText().toString()).toString().equals("")) {
         this.tipAmount = Double.parseDouble(((EditText) this.findCachedView(ResourceIds.editTipAmount)).getText().toString());
      }

      // A non-numeric amount field throws NumberFormatException here. validateInputs has already
      // checked the copy taken on submit.
      this.totalAmount = String.valueOf(this.convenienceFeeAmount + Double.valueOf(((EditText) this.findCachedView(ResourceIds.amountET)).getText().toString()).doubleValue() + this.tipAmount);
      ArrayList<Pair<String, String>> namesAndValues = new ArrayList<>(20);
      namesAndValues.add(new Pair<>("qr_data", this.qrResponse));
      namesAndValues.add(new Pair<>("qrCodeData", this.qrCodeData));
      namesAndValues.add(new Pair<>("from_account", this.accountId));
      namesAndValues.add(new Pair<>("to_account", this.toAccount));
      namesAndValues.add(new Pair<>("amount", this.totalAmount));
      namesAndValues.add(new Pair<>("narration", ((EditText) this.findCachedView(ResourceIds.edt_transfer_info)).getText().toString()));
      namesAndValues.add(new Pair<>("otp_id", this.otpId));
      namesAndValues.add(new Pair<>("otp_channel", this.otpChannel));
      namesAndValues.add(new Pair<>("otp", this.otpResult));
      namesAndValues.add(new Pair<>("trn_type", "qr_cash_withdrawal"));

      String url = AppConfig.endpoints.getBaseUrl() + "fund_transfer/qr_cash_withdrawal";
      // The processing dialog is toggled with false in onStart and true in onComplete and
      // onResponse.
      new EncryptedRequest(this, url, namesAndValues, new EncryptedRequest.ServiceCallback() {
         @Override
         public void onError(String message, String code) {
            DialogHelper dialogHelper = QRCashWithdrawalPaymentActivity.this.alert;
            dialogHelper.showAlertDialog(QRCashWithdrawalPaymentActivity.this, "Attention!", Objects.requireNonNull(message), false);
         }

         @Override
         public void onComplete() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRCashWithdrawalPaymentActivity.this, true);
         }

         @Override
         public void onResponse(String response) {
            try {
               ReceiptDialogs.Companion dialogs = ReceiptDialogs.Companion;
               dialogs.toggleProcessingDialog(QRCashWithdrawalPaymentActivity.this, true);
               // Expects a response shaped like {"DATA":{"trnReference":...}}. A missing key
               // throws JSONException, which is rethrown unchecked.
               String transferReference = new JSONObject(response).getJSONObject("DATA").getString("trnReference");
               // The list still holds the entries showConfirmation built, at least four of them.
               // The last one, the final summary row, is removed so the transfer reference takes
               // its place.
               QRCashWithdrawalPaymentActivity.this.getLabelValuePairs().remove(QRCashWithdrawalPaymentActivity.this.getLabelValuePairs().size() - 1);
               QRCashWithdrawalPaymentActivity.this.getLabelValuePairs().add(new LabelValuePair(Localizer.companion.localize("Transfer Reference", QRCashWithdrawalPaymentActivity.this), transferReference));
               dialogs.showSuccessDialog(QRCashWithdrawalPaymentActivity.this, QRCashWithdrawalPaymentActivity.this.getLabelValuePairs(), Localizer.localize("QR Cash Withdrawal"), QRCashWithdrawalPaymentActivity.this, "transfer");
            } catch (JSONException e) {
               throw QRCashWithdrawalPaymentActivity.<RuntimeException>sneakyThrow(e);
            }
         }

         @Override
         public void onStart() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRCashWithdrawalPaymentActivity.this, false);
         }
      });
   }

   /**
    * Asks the OTP service for a code for the selected source and keeps the returned otp_id. It
    * then opens the OTP screen with the confirmation list and transfer details.
    */
   private final void requestOtp() {
      ArrayList<Pair<String, String>> namesAndValues = new ArrayList<>(20);
      namesAndValues.add(new Pair<>("otpType", "ob_fund_transfer"));
      namesAndValues.add(new Pair<>("req_type_code", "01"));
      namesAndValues.add(new Pair<>("otp_channel", this.otpChannel));
      namesAndValues.add(new Pair<>("account_type", this.accountType));
      namesAndValues.add(new Pair<>("account_number", this.accountNumber));
      namesAndValues.add(new Pair<>("acc_id", this.accountId));

      String url = AppConfig.endpoints.getBaseUrl() + "skyotp/generate";
      new EncryptedRequest(this, url, namesAndValues, new EncryptedRequest.ServiceCallback() {
         @Override
         public void onError(String message, String code) {
            DialogHelper dialogHelper = QRCashWithdrawalPaymentActivity.this.alert;
            dialogHelper.showAlertDialog(QRCashWithdrawalPaymentActivity.this, "Attention!", Objects.requireNonNull(message), false);
         }

         @Override
         public void onComplete() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRCashWithdrawalPaymentActivity.this, true);
         }

         @Override
         public void onResponse(String response) {
            try {
               ReceiptDialogs.Companion.toggleProcessingDialog(QRCashWithdrawalPaymentActivity.this, true);
               JSONObject obj = new JSONObject(response);
               // A response without "otp_id" throws JSONException, which is rethrown unchecked
               // before the OTP screen opens.
               QRCashWithdrawalPaymentActivity.this.otpId = obj.getString("otp_id");
               Intent intent = new Intent(QRCashWithdrawalPaymentActivity.this.getApplicationContext(), FundTransferOtpActivity.class);
               intent.putParcelableArrayListExtra("confirmArray", QRCashWithdrawalPaymentActivity.this.getLabelValuePairs());
               intent.putExtra("extra_intent", true);
               intent.putExtra("otpChannel", QRCashWithdrawalPaymentActivity.this.getOtpChannel());
               intent.putExtra("otp_id", QRCashWithdrawalPaymentActivity.this.otpId);
               intent.putExtra("otpType", "ea_fund_transfer");
               intent.putExtra("amount", QRCashWithdrawalPaymentActivity.this.amount);
               intent.putExtra("accNo", QRCashWithdrawalPaymentActivity.this.accountNumber);
               intent.putExtra("naration", ((EditText) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.edt_transfer_info)).getText().toString());
               intent.putExtra("account_type", QRCashWithdrawalPaymentActivity.this.accountType);
               intent.putExtra("to_account", QRCashWithdrawalPaymentActivity.this.toAccount);
               intent.putExtra("from_account", QRCashWithdrawalPaymentActivity.this.accountId);
               // Request code 5 is the only code onActivityResult acts on.
               QRCashWithdrawalPaymentActivity.this.startActivityForResult(intent, 5);
            } catch (JSONException e) {
               throw QRCashWithdrawalPaymentActivity.<RuntimeException>sneakyThrow(e);
            }
         }

         @Override
         public void onStart() {
            ReceiptDialogs.Companion.toggleProcessingDialog(QRCashWithdrawalPaymentActivity.this, false);
         }
      });
   }

   /**
    * Handles two payload shapes: a qrCodeData object, or a qrErrors array. Any exception, such as
    * a missing required key or a non-numeric amount, is caught and printed. That stops parsing
    * partway and leaves only the fields set so far.
    */
   private final void parseQrData(String qrData) {
      try {
         JSONObject qrCode = new JSONObject(qrData);
         if (qrCode.has("qrCodeData")) {
            JSONObject qrCodeDataObject = qrCode.getJSONObject("qrCodeData");
            this.qrCodeData = qrCodeDataObject.toString();
            // Without the npsb block, toAccount stays "", a toast is shown and parsing continues.
            if (qrCodeDataObject.has("npsb")) {
               this.toAccount = qrCodeDataObject.getJSONObject("npsb").getString("merchantPAN");
               ((EditText) this.findCachedView(ResourceIds.edt_merchant_pan_no)).setText(AppHelper.common.maskAccount(this.toAccount));
            } else {
               Toast.makeText(this, "MerchantPan not found.", Toast.LENGTH_LONG).show();
            }

            // merchantName, merchantCategoryCode, cityName, currencyCode and countryCode are read
            // with getString. If any is absent, everything after it is skipped.
            this.merchantName = qrCodeDataObject.getString("merchantName");
            ((EditText) this.findCachedView(ResourceIds.edt_merchant_name)).setText(this.merchantName);
            this.merchantCategoryCode = qrCodeDataObject.getString("merchantCategoryCode");
            this.cityName = qrCodeDataObject.getString("cityName");
            this.currencyCode = qrCodeDataObject.getString("currencyCode");
            String country = qrCodeDataObject.getString("countryCode");
            this.countryCode = country;
            // Parsing continues after the dialog is shown.
            if (!country.equals("BD")) {
               DialogHelper dialogHelper = this.alert;
               dialogHelper.showMessageDialog(this, this.getString(R.string.errorHeader), "Seems it's a foreign currency merchant. Foreign currency transaction are not allowed at this moment.\"", "Done", false);
            }

            if (qrCodeDataObject.has("additionalDataFieldTemplate")) {
               JSONObject additionalDataFieldTemplateObj = qrCodeDataObject.getJSONObject("additionalDataFieldTemplate");
               // Both the customer and bill ID layouts are shown only when consumerID and billID
               // are both present and both contain "***".
               if (additionalDataFieldTemplateObj.has("consumerID") && additionalDataFieldTemplateObj.has("billID")) {
                  String consumerId = additionalDataFieldTemplateObj.getString("consumerID");
                  if (StringsKt.contains(consumerId, "***", false)) {
                     String billId = additionalDataFieldTemplateObj.getString("billID");
                     if (StringsKt.contains(billId, "***", false)) {
                        ((LinearLayout) this.findCachedView(ResourceIds.customerIdLay)).setVisibility(View.VISIBLE);
                        ((LinearLayout) this.findCachedView(ResourceIds.billIdLay)).setVisibility(View.VISIBLE);
                     }
                  }
               }

               // Needs both keys present and non-empty. The bill ID is then filled and made
               // non-focusable so the user cannot change it.
               if (additionalDataFieldTemplateObj.has("referenceID") && additionalDataFieldTemplateObj.has("billID") && !additionalDataFieldTemplateObj.getString("referenceID").equals("") && !additionalDataFieldTemplateObj.getString("billID").equals("")) {
                  ((LinearLayout) this.findCachedView(ResourceIds.referenceIDLay)).setVisibility(View.VISIBLE);
                  ((EditText) this.findCachedView(ResourceIds.referenceID)).setText(additionalDataFieldTemplateObj.getString("referenceID"));
                  ((LinearLayout) this.findCachedView(ResourceIds.billIdLay)).setVisibility(View.VISIBLE);
                  ((EditText) this.findCachedView(ResourceIds.billID)).setText(additionalDataFieldTemplateObj.getString("billID"));
                  ((EditText) this.findCachedView(ResourceIds.billID)).setFocusable(false);
               }
            }

            // Setting the key listener to null makes the amount field read-only while its text can
            // still be set from code.
            if (qrCodeDataObject.has("pointOfInitiation") && qrCodeDataObject.getString("pointOfInitiation").equals("12")) {
               ((EditText) this.findCachedView(ResourceIds.amountET)).setKeyListener(null);
            }

            if (qrCodeDataObject.has("transactionAmount")) {
               String transactionAmount = qrCodeDataObject.getString("transactionAmount");
               // A positive amount is filled in and locked. Zero or a negative value leaves the
               // field editable. A non-numeric value throws and is caught by the outer catch.
               if (Float.parseFloat(transactionAmount) > 0.0F) {
                  ((EditText) this.findCachedView(ResourceIds.amountET)).setKeyListener(null);
                  ((EditText) this.findCachedView(ResourceIds.amountET)).setText(transactionAmount);
               }
            }

            if (qrCodeDataObject.has("tipAndFeeIndicator")) {
               String tipAndFeeIndicator = qrCodeDataObject.getString("tipAndFeeIndicator");
               // Indicator "01" only reveals the tip field. The tip is then entered by the user
               // and read in submitPayment.
               if ("01".equals(tipAndFeeIndicator)) {
                  ((LinearLayout) this.findCachedView(ResourceIds.tipAmountLay)).setVisibility(View.VISIBLE);
               }

               if ("02".equals(tipAndFeeIndicator)) {
                  // A missing convenienceFeeAmount key throws here, and the fee layout stays
                  // hidden.
                  String feeAmount = qrCodeDataObject.getString("convenienceFeeAmount");
                  ((LinearLayout) this.findCachedView(ResourceIds.convenienceFeeAmountLay)).setVisibility(View.VISIBLE);
                  ((EditText) this.findCachedView(ResourceIds.editConvenienceFeeAmount)).setText(feeAmount);
                  ((EditText) this.findCachedView(ResourceIds.editConvenienceFeeAmount)).setKeyListener(null);
               }

               if ("03".equals(tipAndFeeIndicator)) {
                  // Stored for the text watcher, which applies it to every later amount edit.
                  this.convenienceFeePercentage = qrCodeDataObject.getString("convenienceFeePercentage");
                  ((LinearLayout) this.findCachedView(ResourceIds.convenienceFeePercentageLay)).setVisibility(View.VISIBLE);
                  TextView label = (TextView) this.findCachedView(ResourceIds.labelConvenienceFeePercentage);
                  label.setText("Convenience fee is " + this.convenienceFeePercentage + "%");
                  ((EditText) this.findCachedView(ResourceIds.editConvenienceFeePercentage)).setKeyListener(null);
                  ((EditText) this.findCachedView(ResourceIds.amountET)).addTextChangedListener(this.textWatcher);
               }
            }

            // Pads a 10-digit merchant PAN to 16 digits after its first six; the result is only logged.
            if (qrCodeDataObject.has("mVisaMerchantID") && this.toAccount.length() == 10) {
               // For example, "1234567890" splits into "123456" and "7890". The loop adds six
               // zeros, giving "1234560000007890".
               String prefix = this.toAccount.substring(0, 6);
               String suffix = this.toAccount.substring(6);
               for (int padding = 16 - this.toAccount.length(); padding > 0; padding--) {
                  suffix = "0" + suffix;
               }
               String merchantId = prefix + suffix;
               Log.i("::::::::::", "mVisaMerchantID : " + merchantId);
            }
         } else if (qrCode.has("qrErrors")) {
            // Only the first entry in qrErrors is read, and the user is sent back to the scanner.
            JSONObject errorObject = qrCode.optJSONArray("qrErrors").getJSONObject(0);
            // A missing errorDescription throws, and the outer catch then skips the invalid-QR
            // dialog.
            String errorDescription = errorObject.getString("errorDescription");
            errorObject.getString("errorCode");
            Log.i("::::::::::", "errorDescription : " + errorDescription);
            DialogHelper dialogHelper = this.alert;
            dialogHelper.showDialogThenOpen(this, this.getString(R.string.errorHeader), "Invalid QR", "Done", false, QRScanActivity.class);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Rebuilds the list from scratch on each submit. An account source adds its name and number. A
    * card source adds the cardholder name from the first session account entry and the card
    * number. The merchant entries follow, then the summary rows from TransferSummary.
    */
   private final void showConfirmation() {
      this.labelValuePairs.clear();
      ArrayList<LabelValuePair> pairs;
      LabelValuePair sourcePair;
      if (this.accountType.equals("account_number")) {
         this.labelValuePairs.add(new LabelValuePair("Account Name", this.accountName));
         pairs = this.labelValuePairs;
         sourcePair = new LabelValuePair("Source Account", this.accountNumber);
      } else {
         this.labelValuePairs.add(new LabelValuePair("Cardholder's Name", ((UserAccountInfo) UserSession.companion.getAccountInfoList().get(0)).getAccName()));
         pairs = this.labelValuePairs;
         sourcePair = new LabelValuePair("Source Card", this.cardNumber);
      }
      pairs.add(sourcePair);

      this.labelValuePairs.add(new LabelValuePair("Merchant Name", this.merchantName));
      this.labelValuePairs.add(new LabelValuePair("Merchant Account", AppHelper.common.maskAccount(this.toAccount)));
      // The first callback gets a value that is subtracted from the balance to give
      // remainingBalance; for example, balance "1000" and "530" give "470.0". The second callback
      // appends the summary rows to the list.
      TransferSummary.buildSummary(this.balance, Double.parseDouble(this.amount), this.txnCharges, (Function1<String, Unit>) it -> {
         QRCashWithdrawalPaymentActivity.this.setRemainingBalance(String.valueOf(Double.parseDouble(QRCashWithdrawalPaymentActivity.this.balance) - Double.parseDouble(it)));
         return Unit.INSTANCE;
      }, (Function1<ArrayList<LabelValuePair>, Unit>) it -> {
         QRCashWithdrawalPaymentActivity.this.getLabelValuePairs().addAll(it);
         return Unit.INSTANCE;
      });
      ReceiptDialogs.Companion.showConfirmationDialog(this, this.labelValuePairs, Localizer.localize("QR Cash Withdrawal"), this, "");
   }

   /**
    * Row positions index directly into the registry's temp account list, so the adapter rows must
    * line up with that list, with row 0 as the placeholder.
    */
   private final void setupAccountSpinner() {
      ((SearchableSpinner) this.findCachedView(ResourceIds.spinner_from_acc)).setAdapter(AccountRegistry.companion.buildAccountSpinner(this, true, AccountTypes.companion.getAllFilter(), ""));
      ((SearchableSpinner) this.findCachedView(ResourceIds.spinner_from_acc)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
               AccountRegistry.Companion registry = AccountRegistry.companion;
               QRCashWithdrawalPaymentActivity.this.accountNumber = ((UserAccountInfo) registry.getTempAccountList().get(position)).getAccountNo();
               QRCashWithdrawalPaymentActivity.this.accountTypeCode = ((UserAccountInfo) registry.getTempAccountList().get(position)).getAccountTypeCode();
               QRCashWithdrawalPaymentActivity.this.accountId = ((UserAccountInfo) registry.getTempAccountList().get(position)).getAccId();
               QRCashWithdrawalPaymentActivity.this.accountType = ((UserAccountInfo) registry.getTempAccountList().get(position)).getAccountType();
               QRCashWithdrawalPaymentActivity.this.accountName = ((UserAccountInfo) registry.getTempAccountList().get(position)).getAccName();
               if (QRCashWithdrawalPaymentActivity.this.accountType.equals("account_number")) {
                  QRCashWithdrawalPaymentActivity.this.fetchAccountBalance();
               } else {
                  // The card fetch is called before accountNumber is reassigned below, so it
                  // receives the getAccountNo value.
                  QRCashWithdrawalPaymentActivity.this.fetchCardBalance();
                  QRCashWithdrawalPaymentActivity.this.cardNumber = ((UserAccountInfo) registry.getTempAccountList().get(position)).getAccountNo();
                  QRCashWithdrawalPaymentActivity.this.accountNumber = ((UserAccountInfo) registry.getTempAccountList().get(position)).getCardAndAccountNumber();
               }
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
   }

   /**
    * Masks the session user's mobile number or email for the message shown under the OTP options.
    * The first general-info entry in the session is used.
    */
   private final void updateOtpMessage() {
      String maskedValue;
      TextView messageView;
      String prefix;
      StringBuilder builder;
      if (this.otpChannel.equals("sms")) {
         // After "+88" is removed, the first three characters and everything from index 9 on are
         // kept. For example, "01712345678" becomes "017******78". A number shorter than nine
         // characters throws StringIndexOutOfBoundsException.
         String mobileNo = StringsKt.replace(((UserGeneralInfo) UserSession.companion.getGeneralInfoList().get(0)).getUserMobileNo(), "+88", "", false);
         String head = mobileNo.substring(0, 3);
         String tail = mobileNo.substring(9, mobileNo.length());
         maskedValue = head + "******" + tail;
         messageView = (NoushadCustomTextView) this.findCachedView(ResourceIds.otp_selection_message);
         prefix = Localizer.companion.localize("OTP will be sent to", this);
         builder = new StringBuilder();
      } else {
         // The first four characters and the last character of the part before "@" are kept, and
         // the domain is left whole. For example, a local part "abcdefg" becomes "abcd******g".
         // A shorter local part is kept whole, and the address needs an "@".
         List<String> parts = StringsKt.split(((UserGeneralInfo) UserSession.companion.getGeneralInfoList().get(0)).getUserEmail(), new String[]{"@"}, false, 0);
         String head = parts.get(0).substring(0, Math.min(4, parts.get(0).length()));
         String tail = parts.get(0).substring(parts.get(0).length() - 1, parts.get(0).length());
         maskedValue = head + "******" + tail + "@" + parts.get(1);
         messageView = (NoushadCustomTextView) this.findCachedView(ResourceIds.otp_selection_message);
         prefix = Localizer.companion.localize("OTP will be sent to", this);
         builder = new StringBuilder();
      }
      messageView.setText(builder.append(prefix).append(" ").append(maskedValue).toString());
   }

   /**
    * The amount text is copied into this.amount before validation, because validateInputs and
    * showConfirmation read that field.
    */
   private final void setupSubmitButton() {
      ((NoushadCustomAppCompactButton) this.findCachedView(ResourceIds.btn_submit)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QRCashWithdrawalPaymentActivity.this.amount = ((EditText) QRCashWithdrawalPaymentActivity.this.findCachedView(ResourceIds.amountET)).getText().toString();
            if (QRCashWithdrawalPaymentActivity.this.validateInputs() && QRCashWithdrawalPaymentActivity.this.otpChannel.length() > 0) {
               // balance is "" until a balance fetch reports a value, so the confirmation step
               // opens only after a source with a positive balance has been loaded.
               if (!QRCashWithdrawalPaymentActivity.this.balance.isEmpty() && Double.parseDouble(QRCashWithdrawalPaymentActivity.this.balance) > 0.0) {
                  QRCashWithdrawalPaymentActivity.this.showConfirmation();
               } else {
                  Toast.makeText(QRCashWithdrawalPaymentActivity.this, "Please check your balance", Toast.LENGTH_LONG).show();
               }
            }
         }
      });
   }

   public final ArrayList<LabelValuePair> getLabelValuePairs() {
      return this.labelValuePairs;
   }

   public final String getOtpChannel() {
      return this.otpChannel;
   }

   public final void setRemainingBalance(String remainingBalance) {
      this.remainingBalance = remainingBalance;
   }

   /**
    * Null results are not cached, so a missing id is looked up again on every call.
    */
   public View findCachedView(int viewId) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(viewId);
      if (view == null) {
         view = findViewById(viewId);
         if (view != null) {
            cache.put(viewId, view);
         }
      }
      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before any findCachedView call, because the lookups search this
      // content view.
      this.setContentView(R.layout.activity_qrcashwithdrawalpayment);
      this.initDependencies();
      this.setupAccountSpinner();
      this.parseQrData(this.qrResponse);
      this.setupSubmitButton();
      // Runs once with the default "sms" channel, so the SMS mask is shown before any button is
      // tapped.
      this.updateOtpMessage();
      this.setupOtpOptions();
      this.setupToolbar();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelling the OTP screen, or any other request code, leaves the state untouched and sends
      // nothing.
      if (requestCode == 5 && resultCode == RESULT_OK) {
         // String.valueOf turns a missing extra into the text "null" rather than leaving null.
         this.otpResult = String.valueOf(data.getStringExtra("otpResult"));
         this.paymentId = String.valueOf(data.getStringExtra("paymentId"));
         // The OTP id returned by the OTP screen, when present, replaces the one from the generate call.
         if (data.getStringExtra("otpId") != null) {
            this.otpId = data.getStringExtra("otpId");
         }
         this.submitPayment();
      }
   }

   @Override
   public void onBackPressed() {
      this.navigateToDashboard();
   }

   @Override
   protected void onResume() {
      super.onResume();
      DialogHelper dialogHelper = this.alert;
      // The session is checked on every resume here and on every user interaction below.
      dialogHelper.checkSession(this);
   }

   @Override
   public void onResult(String callBackForConfirmOrSuccess) {
      // "success" returns to a fresh dashboard task. Any other value needs a non-negative
      // remainingBalance before the OTP request is made. If showConfirmation never set
      // remainingBalance, parsing the initial "" throws NumberFormatException.
      if (callBackForConfirmOrSuccess.equals("success")) {
         Intent intent = new Intent(this, DashboardActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         this.startActivity(intent);
      } else if (Double.parseDouble(this.remainingBalance) >= 0.0) {
         this.requestOtp();
      } else {
         Toast.makeText(this, "Your Current Balance is Low", Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void onUserInteraction() {
      super.onUserInteraction();
      DialogHelper dialogHelper = this.alert;
      dialogHelper.checkSession(this);
   }
}
