/*
 * Runs a three-step form for opening a trading account from a chosen bank account, then hands off
 * to confirmation and OTP entry. Picking an account in the spinner pulls holder and nominee
 * details from the server into the form. The step buttons validate subsets of the fields before
 * revealing the next section. Picture and signature files are checked for type and size, encoded,
 * and kept in AccountTypes companion fields that validation later reads. Submit re-validates
 * everything and requests the opening charge; ChargeAmountCallback stores it and calls
 * showConfirmation, whose dialog leads to generateOtp and the OTP activity. rootViews must be set
 * in onCreateView before any setup method runs, because they all go through getRootViews.
 */
package app.investment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.investment.InvestmentOtpActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.core.AccountRegistry;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;

import app.account.AppHelper;
import app.account.DialogHelper;

import app.investor.InvestorApi;

import app.http.EncryptedRequest;

import app.common.AppConfig;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form state builds up in these fields as the user moves through the steps. Each network callback
 * writes back into the fields or into views reached through getCachedView.
 */
public final class OpenTradingAccountFragment extends Fragment {

    /**
     * Maps view ids to views found under getView(). getCachedView fills it lazily, and
     * onDestroyView empties it so that a new view tree is searched again instead of returning
     * views from the destroyed one.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private String accountType = "";
    private String bankName = "";
    /**
     * accountNumber, accountId and accountTypeCode are written together by the account spinner.
     * They are sent as parameters with both the account-info request and the OTP request.
     */
    private String accountNumber = "";
    private String nomineeRelation = "";
    private String accountId = "";
    private String accountTypeCode = "";
    private String branchName = "";
    private String customerId = "";
    private String accountOpeningCharge = "";
    private String signatureImage = "";
    public View rootViews;
    private DialogHelper alertHelper = new DialogHelper();
    /**
     * Holds "sms" or "email" and is switched by the two OTP radio buttons. It decides which
     * contact updateOtpMessage masks, and it is sent to the OTP endpoint and to the OTP activity.
     */
    private String otpChannel = "sms";
    /**
     * populateConfirmation rebuilds this list from scratch. The same list is shown in the
     * confirmation dialog and then passed as a parcelable extra to the OTP activity.
     */
    private ArrayList<LabelValuePair> confirmRows = new ArrayList<>();
    /**
     * Set from the OTP generation response and forwarded to the OTP activity as "otp_id".
     */
    private String otpId = "";
    private String otpValue = "";
    /**
     * mobile, email and dateOfBirth are filled from the account-info response. They are not shown
     * in the form and are only forwarded as intent extras.
     */
    private String mobile = "";
    private String email = "";
    private String dateOfBirth = "";
    /**
     * ChargeAmountCallback sets this before it calls showConfirmation. The order matters because
     * populateConfirmation formats this value into the last confirmation row.
     */
    private String chargeAmount = "";
    /**
     * Replaced in onCreateView with the session's general-info list. populateConfirmation reads
     * element 0 for the account name, so the list must not be empty by then.
     */
    private ArrayList<UserGeneralInfo> userInfoList = new ArrayList<>();
    /**
     * Tags the file-picker launch so that onActivityResult can ignore results that carry any other
     * request code.
     */
    private final int requestCode = 1001;
    /**
     * MIME type of the most recently picked file. It can be null when the content resolver reports
     * no type, and isAllowedMimeType rejects that case.
     */
    private String pickedMimeType = "";

    public void clearViewCache() {
        viewCache.clear();
    }

    private String uploadTarget = ""; // "picture" or "signature"

    public final String getAccountType() {
        return this.accountType;
    }

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final ArrayList<LabelValuePair> getConfirmRows() {
        return this.confirmRows;
    }

    /**
     * Drops the cached views along with the view tree. The next onCreateView inflates fresh views
     * with the same ids, and those must be looked up again.
     */
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public final String getDateOfBirth() {
        return this.dateOfBirth;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getOtpChannel() {
        return this.otpChannel;
    }

    public final String getOtpId() {
        return this.otpId;
    }

    /**
     * Asks the server for the selected account's holder and nominee details and copies them into
     * the form. It is called from the spinner after the account fields are set, so the parameters
     * reflect the current selection. The customer id always comes from the first session
     * general-info entry.
     */
    private final void fetchAccountInfo() {
        ArrayList params = new ArrayList();
        String url = AppConfig.INSTANCE.getBaseUrl() + "info_pull/get_account_info";
        params.add(new Pair<>("acc_id", accountId));
        params.add(new Pair<>("account_type", accountTypeCode));
        params.add(new Pair<>("type", "account"));
        params.add(new Pair<>("acc_no", accountNumber));
        params.add(new Pair<>("customer_id", UserSession.Companion.getGeneralInfoList().get(0).getCfId()));

        new EncryptedRequest(requireContext(), url, params, new EncryptedRequest.ServiceCallback() {

            public void onStart() {
                // requireContext throws when the fragment is detached, so each callback that needs
                // a context checks isAdded first.
                if (!isAdded()) return;
                // The page loader is toggled with false here and with true in onComplete. The two
                // calls bracket the request.
                ReceiptDialogs.Companion.togglePageLoader(requireContext(), false);

            }

            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The body is parsed only when the selected account's type code is
                    // "account_number". For any other code the form is left as it was.
                    if (Intrinsics.areEqual(getAccountTypeCode(), "account_number")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("DATA");
                        Intrinsics.checkNotNullExpressionValue(jsonObject1, "jsonObject.getJSONObject(\"DATA\")");

                        JSONObject jsonobject = jsonObject1.getJSONObject("accountInfo");
                        // optString returns an empty string for a missing key, so absent fields
                        // blank the form instead of throwing. The getJSONObject calls above do
                        // throw when DATA or accountInfo is missing, and the catch below handles
                        // that.
                        String accName = jsonobject.optString("accName");
                        String accBranchName = jsonobject.optString("accBranchCode");
                        String nomineeName = jsonobject.optString("nomineeName");
                        String nomineeNID = jsonobject.optString("nomineeNid");
                        String nomineeRelation = jsonobject.optString("nomineeRelation");
                        String nomineePercentage = jsonobject.optString("nomineeShare");
                        String fatherName = jsonobject.optString("fatherName");
                        String motherName = jsonobject.optString("motherName");
                        String nID = jsonobject.optString("customerNid");
                        setMobile(jsonobject.optString("phone")) ;
                        setEmail(jsonobject.optString("email"));
                        setDateOfBirth(jsonobject.optString("dob"));
                        ((ConstraintLayout) getCachedView(R.id.layAccHolderInfo)).setVisibility(View.VISIBLE);
                        ((TextView) getCachedView(R.id.txtAccHolderName)).setText(accName);

                        // The nominee name is split at its first space. For example, "Ab Cd Ef"
                        // fills first name "Ab" and last name "Cd Ef".
                        Pair<String, String> nameParts =
                                splitFullName(nomineeName);

                        String firstName = nameParts.getFirst();
                        String lastName = nameParts.getSecond();

                        ((NoushadCustomEditText) getCachedView(R.id.extNomineeFirstName)).setText(firstName);
                        ((NoushadCustomEditText) getCachedView(R.id.extNomineeLastName)).setText(lastName);
                        ((NoushadCustomEditText) getCachedView(R.id.extNomineeNid)).setText(nomineeNID);
                        ((NoushadCustomEditText) getCachedView(R.id.extNomineeRelation)).setText(nomineeRelation);
                        ((NoushadCustomEditText) getCachedView(R.id.extFatherName)).setText(fatherName);
                        ((NoushadCustomEditText) getCachedView(R.id.extMotherName)).setText(motherName);
                        ((NoushadCustomEditText) getCachedView(R.id.extNid)).setText(nID);

                    }
                } catch (Exception e) {
                    // Parse and view errors are only logged. The user sees no message, and fields
                    // set before the failure keep their new values.
                    Log.e("response", "response error : " + e.getMessage());
                }
                // The raw response is logged whether or not parsing succeeded.
                Log.e("response", "response: " + response);
            }

            public void onError(String error, String rawResponse) {
                Log.e("response", "response: " + error);
                // The error is logged before the attachment check, so it is recorded even after
                // detach. The toast needs an attached context.
                if (!isAdded()) return;
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
            }

            public void onComplete() {
                // Uses the root view's context rather than requireContext, so this call does not
                // depend on the fragment still being attached.
                ReceiptDialogs.Companion.togglePageLoader(getRootViews().getContext(), true);

            }
        });
    }

    public final String getMobile() {
        return this.mobile;
    }

    /**
     * Reads the file's display name from the content resolver, for the label shown after upload.
     * try-with-resources closes the cursor. The result is an empty string when there is no cursor
     * or no row.
     */
    private final String readDisplayName(Uri uri) {
        String name = "";
        try (Cursor cursor = requireContext().getContentResolver()
                .query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(
                        cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                );
            }
        }
        return name;
    }

    /**
     * Returns the size in bytes reported by the provider. It returns -1 when there is no cursor or
     * no SIZE column, and onActivityResult rejects that value because it accepts only positive
     * sizes.
     */
    private final long readFileSize(Uri uri) {
        Cursor cursor = requireContext().getContentResolver()
                .query(uri, null, null, null, null);
        int sizeIndex = cursor != null ? cursor.getColumnIndex(OpenableColumns.SIZE) : -1;
        long result = -1;
        if (cursor != null && sizeIndex != -1) {
            cursor.moveToFirst();
            result = cursor.getLong(sizeIndex);
        }
        if (cursor != null) {
            // The cursor is closed by hand here, since this method does not use
            // try-with-resources.
            cursor.close();
        }
        return result;
    }

    private final String getMimeType(Uri uri) {
        // ContentResolver.getType returns null when the provider cannot name a type, so callers
        // must handle null.
        return requireContext().getContentResolver().getType(uri);
    }

    /**
     * Requires an exact match against the same three types that launchFilePicker offers. For
     * example, "image/gif" fails, and so does null.
     */
    private final boolean isAllowedMimeType(String mime) {
        List<String> allowed = CollectionsKt.listOf("image/jpeg", "image/png", "application/pdf");
        return mime != null && allowed.contains(mime);
    }

    /**
     * Each button sets otpChannel, unchecks the other button so that only one appears selected,
     * and then refreshes the masked destination text.
     */
    private final void setupOtpChannelButtons(View views) {
        views.findViewById(R.id.btn_otp_email)
                .setOnClickListener(v -> {
                    otpChannel = "email";
                    ((NoushadCustomAppCompactRadioButton) views.findViewById(R.id.btn_otp_sms))
                            .setChecked(false);
                    updateOtpMessage();
                });

        views.findViewById(R.id.btn_otp_sms)
                .setOnClickListener(v -> {
                    otpChannel = "sms";
                    ((NoushadCustomAppCompactRadioButton) views.findViewById(R.id.btn_otp_email))
                            .setChecked(false);
                    updateOtpMessage();
                });
    }

    /**
     * Asks the server to send an OTP over the chosen channel for the selected account. It runs
     * only after the user confirms the dialog built by populateConfirmation. On success it records
     * the OTP id and value and starts the OTP activity, passing it the whole form.
     */
    private final void generateOtp() {
        ArrayList params = new ArrayList(20);
        params.add(new Pair<>("otpType", "pay_bill"));
        params.add(new Pair<>("otp_channel", otpChannel));
        params.add(new Pair<>("account_type", accountTypeCode));
        params.add(new Pair<>("account_number", accountNumber));
        params.add(new Pair<>("acc_id", accountId));


        String url = AppConfig.INSTANCE.getBaseUrl() + "skyotp/generate";
        new EncryptedRequest(requireContext(), url, params, new EncryptedRequest.ServiceCallback() {

            public void onStart() {
                if (!isAdded()) return;
                // The processing dialog is toggled with false when the request starts and with
                // true when it completes. onResponse also toggles it with true before parsing.
                ReceiptDialogs.Companion.toggleProcessingDialog(requireContext(), false);

            }

            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    ReceiptDialogs.Companion.toggleProcessingDialog(requireContext(), true);

                    JSONObject obj = new JSONObject(response);

                    // getString throws when "otp_id" or "otp_value" is missing. The catch below
                    // then shows a generic alert, and no activity is started.
                    setOtpId(obj.getString("otp_id"));
                    setOtpValue(obj.getString("otp_value"));

                    // Apart from confirmRows and the account fields, the extras are read from the
                    // form views at the moment the response arrives.
                    Intent intent =
                            new Intent(OpenTradingAccountFragment.this.requireContext(),
                                    InvestmentOtpActivity.class);
                    intent.putParcelableArrayListExtra("confirmArray",
                            OpenTradingAccountFragment.this.getConfirmRows());
                    intent.putExtra("transfer_type", "open_account");
                    intent.putExtra("extra_intent", false);
                    intent.putExtra("otpChannel", OpenTradingAccountFragment.this.getOtpChannel());
                    intent.putExtra("otp_id", OpenTradingAccountFragment.this.getOtpId());
                    intent.putExtra("otpType", "ea_fund_transfer");
                    intent.putExtra("accNo", OpenTradingAccountFragment.this.getAccountNumber());
                    intent.putExtra("account_type", OpenTradingAccountFragment.this.getAccountTypeCode());
                    intent.putExtra("from_account", OpenTradingAccountFragment.this.getAccountId());
                    intent.putExtra("ftType", "open_account");

                    // The holder name is the one fetchAccountInfo wrote into the text view. It is
                    // split at the first space into first and last name, as with the nominee name.
                    Pair<String, String> nameParts =
                            splitFullName(
                                    ((TextView) getCachedView(R.id.txtAccHolderName)).getText().toString());

                    String firstName = nameParts.getFirst();
                    String lastName = nameParts.getSecond();
                    intent.putExtra("firstName", firstName);
                    intent.putExtra("lastName", lastName);
                    intent.putExtra("fatherName", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extFatherName)).getText()));
                    intent.putExtra("motherName", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extMotherName)).getText()));

                    intent.putExtra("nationalID", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNid)).getText()));
                    intent.putExtra("mailingAddress", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extMailAddress)).getText()));
                    intent.putExtra("permanentAddress", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extPermanentAddress)).getText()));
                    intent.putExtra("mobile", OpenTradingAccountFragment.this.getMobile());
                    intent.putExtra("email", OpenTradingAccountFragment.this.getEmail());
                    // sex, shortName, country, routingNo and the nominee parent and mobile fields
                    // are fixed constants, not values from the form.
                    intent.putExtra("sex", "m");

                    intent.putExtra("state", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extState)).getText()));
                    intent.putExtra("city", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extCity)).getText()));
                    intent.putExtra("zipCode", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extZip)).getText()));
                    intent.putExtra("occupation", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extOccupation)).getText()));
                    intent.putExtra("shortName", "-");
                    intent.putExtra("country", "bd");
                    intent.putExtra("routingNo", "-");
                    intent.putExtra("bankAccountNo", OpenTradingAccountFragment.this.getAccountNumber());

                    intent.putExtra("dateOfBirth", OpenTradingAccountFragment.this.getDateOfBirth());


                    // First and last name are joined with one space. An empty last name therefore
                    // leaves a trailing space, for example "Ab ".
                    intent.putExtra("nomineeName", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeFirstName)).getText()) +
                            " " + String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeLastName)).getText()));
                    intent.putExtra("nomineeFirstName", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeFirstName)).getText()));
                    intent.putExtra("nomineeLastName", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeLastName)).getText()));
                    intent.putExtra("nomineeFatherName", "-");
                    intent.putExtra("nomineeMotherName", "-");
                    intent.putExtra("nomineeMobile", "-");
                    intent.putExtra("nomineeNationalID", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeNid)).getText()));
                    intent.putExtra("nomineeMailingAddress", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeMailingAddress)).getText()));
                    intent.putExtra("relation", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeRelation)).getText()));
                    intent.putExtra("sharePercent", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineePercentage)).getText()));

                    OpenTradingAccountFragment.this.startActivity(intent);
                } catch (Throwable error) {
                    // Any failure while parsing or building the intent shows the same generic
                    // alert. The user stays on this screen.
                    new DialogHelper().showAlertDialog(getContext(), "Attention!", getString(R.string.errorMessage), false);
                }

            }
            public void onError(String error, String rawResponse) {
                // The server's error text is shown directly in the alert.
                DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showAlertDialog(OpenTradingAccountFragment.this.getContext(), "Attention!", error, false);}

            public void onComplete() {
                ReceiptDialogs.Companion.toggleProcessingDialog(getRootViews().getContext(), true);

            }
        });
    }

    /**
     * Rebuilds confirmRows in a fixed display order from the session, the account fields and the
     * current form text. It then opens the confirmation dialog; confirming it calls generateOtp.
     * It is reached only through showConfirmation, after chargeAmount has been set.
     */
    private final void populateConfirmation() {
        // Clearing first stops a repeated submit from appending a second set of rows.
        confirmRows.clear();
        // The account name comes from the first session user entry, not from the holder-name view
        // filled by fetchAccountInfo.
        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Account Name", requireContext()),
                        userInfoList.get(0).getUserName()
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Account Number", requireContext()),
                        accountNumber
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("NID", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNid)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Father Name", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extFatherName)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Mother Name", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extMotherName)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Mailing Address", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extMailAddress)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("State", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extState)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("ZIP Code", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extZip)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("City", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extCity)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Permanent Address", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extPermanentAddress)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Occupation", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extOccupation)).getText())
                )
        );

        // Concatenating the two editable texts with " " calls their toString, so the result looks
        // like "First Last".
        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Nominee’s Name", requireContext()),
                        ((NoushadCustomEditText) getCachedView(R.id.extNomineeFirstName)).getText() + " " +
                                ((NoushadCustomEditText) getCachedView(R.id.extNomineeLastName)).getText()
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Nominee’s NID", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeNid)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Nominee’s Mailing Address", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeMailingAddress)).getText())
                )
        );


        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Relation", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineeRelation)).getText())
                )
        );

        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Nominee Percentage (%)", requireContext()),
                        String.valueOf(((NoushadCustomEditText) getCachedView(R.id.extNomineePercentage)).getText())
                )
        );

        // The last row adds the currency prefix to the formatted chargeAmount. If the charge was
        // never set, an empty string is formatted.
        confirmRows.add(
                new LabelValuePair(
                        Localizer.Companion.localize("Account Opening Charge", requireContext()),
                        AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(chargeAmount)
                )
        );


        ReceiptDialogs.Companion.showConfirmationDialog(
                requireContext(),
                confirmRows,
                AccountTypes.Companion.getOwnAccountLabel(),
                new ReceiptDialogs.OtpCallback() {
                    @Override
                    public void onResult(String callBackForConfirmOrSuccess) {
                        // The callback's string is only null-checked. Any result value starts OTP
                        // generation.
                        Intrinsics.checkNotNullParameter(callBackForConfirmOrSuccess, "callBackForConfirmOrSuccess");
                       generateOtp();

                    }
                }, "investment_open_acc"
        );
    }

    // Lets the charge callback open the confirmation dialog.
    public static final void showConfirmation(OpenTradingAccountFragment fragment) {
        // This static wrapper gives ChargeAmountCallback, which holds only the fragment reference,
        // a way to reach the private populateConfirmation.
        fragment.populateConfirmation();
    }

    /**
     * Shows where the OTP will go, with most of the contact masked. It reads from the session's
     * first general-info entry, not from the mobile and email fields filled by fetchAccountInfo.
     */
    private final void updateOtpMessage() {
        String type;

        if (Intrinsics.areEqual(this.otpChannel, "sms")) {
            String msisdn =
                    StringsKt.replace(UserSession.Companion.getGeneralInfoList()
                                    .get(0)
                                    .getUserMobileNo(),
                            "+88", "", false);
            // Strips "+88", keeps the first three characters and everything from index 9 on. For
            // example, "01234567890" becomes "012******90". The number needs at least nine
            // characters after stripping, or substring throws.
            String prefix = msisdn.substring(0, 3);
            String suffix = msisdn.substring(9, msisdn.length());
            type =
                    prefix + "******" + suffix;
            NoushadCustomTextView messageView = (NoushadCustomTextView) this.getRootViews().findViewById(R.id.otp_selection_message);
            messageView.setText(Localizer.Companion.localize("OTP will be sent to", this.requireContext()) + " " + type);
        } else {
            List maskedEmail =
                    StringsKt.split(UserSession.Companion.getGeneralInfoList()
                                    .get(0).getUserEmail(),
                            new String[]{"@"}, false, 0);
            // Keeps up to the first four characters of the local part and its last character, then
            // re-attaches the domain. For example, local part "abcdefg" becomes "abcd******g". The
            // stored email must contain "@", because element 1 of the split is read.
            String localStart = ((String) maskedEmail.get(0)).substring(0, Math.min(4, ((String) maskedEmail.get(0)).length()));
            String localEnd = ((String) maskedEmail.get(0)).substring(((String) maskedEmail.get(0)).length() - 1, ((String) maskedEmail.get(0)).length());
            type =
                    localStart + "******" + localEnd + "@" + (String) maskedEmail.get(1);
            NoushadCustomTextView messageView = (NoushadCustomTextView) this.getRootViews().findViewById(R.id.otp_selection_message);
            messageView.setText(Localizer.Companion.localize("OTP will be sent to", this.requireContext()) + " " + type);
        }
    }

    /**
     * Fills the source-account spinner from AccountRegistry. A real selection stores that
     * account's identifiers, shows its branch, pre-fills the mailing address and fetches holder
     * details; the placeholder at position 0 hides the holder panel.
     */
    private final void setupAccountSpinner(View view, String accountNumberType) {
        ArrayAdapter adapter = AccountRegistry.Companion.buildAccountSpinner(
                requireActivity(),
                false,
                AccountTypes.Companion.getAccountNumberType(),
                accountNumberType
        );

        ((SearchableSpinner) view.findViewById(R.id.spinner_from_acc)).setAdapter(adapter);

        ((SearchableSpinner) view.findViewById(R.id.spinner_from_acc))
                .setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent, View view, int position, long id) {

                                Intrinsics.checkNotNullParameter(view, "view");
                                // Position 0 is treated as the "nothing chosen" entry.
                                // validateStepOne and validateAllFields reject it as well.
                                if (position != 0) {

                                    // The spinner position indexes getFilteredAccountList
                                    // directly, so that list must line up with the adapter's
                                    // entries, including index 0.
                                    UserAccountInfo selected =
                                            AccountRegistry.Companion.getFilteredAccountList().get(position);

                                    Log.e("onItemSelected: ", selected.getAccType());

                                    // Only accounts whose type is "CASA" update the stored
                                    // identifiers. For any other type the previous values stay,
                                    // while the branch, address and info fetch still run.
                                    if (selected.getAccType().equals("CASA")) {
                                        accountId = selected.getAccId();
                                        accountTypeCode = selected.getAccountType();
                                        accountNumber = selected.getAccountNo();
                                    }


                                    ((TextView) getCachedView(R.id.txtAccHolderBranch))
                                            .setText(selected.getAccBranchName());

                                    ((NoushadCustomEditText) getCachedView(R.id.extMailAddress))
                                            .setText(UserSession.Companion.getGeneralInfoList().get(0).getBillingAddress());

                                    // Runs after the identifiers above are set, because
                                    // fetchAccountInfo sends them as request parameters.
                                    fetchAccountInfo();

                                } else {

                                    ((ConstraintLayout) getCachedView(R.id.layAccHolderInfo))
                                            .setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        }
                );
    }

    /**
     * Wires the step tabs and the two Next buttons. The tabs switch sections without any
     * validation. The Next buttons validate the current step, move forward, call keepAlive and
     * tick the next tab, so the tabs match the visible section.
     */
    private final void setupStepOne(View view) {
        View stepOne =  getRootViews().findViewById(R.id.layStepOne);

        stepOne.setVisibility(View.VISIBLE);

        ((NoushadCustomAppCompactRadioButton) getRootViews().findViewById(R.id.cbox_one))
                .setOnClickListener(v -> {
                    showStepOneOnly();

                });

        ((NoushadCustomAppCompactRadioButton) getRootViews().findViewById(R.id.cbox_two))
                .setOnClickListener(v -> {
                    showStepTwoView();

                });

        ((NoushadCustomAppCompactRadioButton) getRootViews().findViewById(R.id.cbox_three))
                .setOnClickListener(v -> {
                    showStepThreeView();

                });

        ((NoushadCustomAppCompactButton) getRootViews().findViewById(R.id.btnNextStepOne))

                .setOnClickListener(v -> {


                    // Step one checks the account selection and the NID, father and mother fields.
                    // It stops at the first failure.
                    boolean valid = validateStepOne(view);
                    if (valid) {


                        showStepTwoView();

                        InvestorApi investorApi = InvestorApi.INSTANCE;
                        Context context = this.requireContext();

                        // keepAlive runs only after a step passes validation.
                        investorApi.keepAlive(context);
                        ((NoushadCustomAppCompactRadioButton) getRootViews().findViewById(R.id.cbox_two))
                                .setChecked(true);
                    }
                });

        ((NoushadCustomAppCompactButton) getRootViews().findViewById(R.id.btnNextStepTwo))

                .setOnClickListener(v -> {


                    // Step two checks the address fields, occupation and both uploads. It does not
                    // repeat the step-one checks.
                    boolean valid = validateStepTwoFields(view);
                    if (valid) {

                        showStepThreeView();

                        InvestorApi investorApi = InvestorApi.INSTANCE;
                        Context context = this.requireContext();

                        investorApi.keepAlive(context);
                        ((NoushadCustomAppCompactRadioButton) getRootViews().findViewById(R.id.cbox_three))
                                .setChecked(true);
                    }
                });

    }

    /**
     * Runs on submit and re-checks every step in form order. It stops at the first failing field,
     * which shows an error and takes focus. The tabs allow skipping steps, so this is the only
     * check that covers all fields together.
     */
    private final boolean validateAllFields(View views){


        if(((SearchableSpinner)getCachedView(R.id.spinner_from_acc)).getSelectedItemPosition() == 0) {
            Toast.makeText(requireContext(), "Please Select an Account", Toast.LENGTH_SHORT).show();
            return false;
        }

        NoushadCustomEditText field = (NoushadCustomEditText)views.findViewById(R.id.extNid);

        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank.")) return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extFatherName);
        Intrinsics.checkNotNullExpressionValue(field, "extFatherName");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank.")) return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extMotherName);
        Intrinsics.checkNotNullExpressionValue(field, "extMotherName");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extMailAddress);
        Intrinsics.checkNotNullExpressionValue(field, "extMailAddress");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax80(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extState);
        Intrinsics.checkNotNullExpressionValue(field, "extState");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extZip);
        Intrinsics.checkNotNullExpressionValue(field, "extZip");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extCity);
        Intrinsics.checkNotNullExpressionValue(field, "extCity");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extPermanentAddress);
        Intrinsics.checkNotNullExpressionValue(field, "extPermanentAddress");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax80(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extOccupation);
        Intrinsics.checkNotNullExpressionValue(field, "extOccupation");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        // The encoded picture is stored in selectedCardNo and the signature in selectedCardType. A
        // blank value means nothing was uploaded, or the upload was removed.
        if (StringsKt.isBlank(AccountTypes.Companion.getSelectedCardNo())) {

            Toast.makeText(requireContext(),
                    Localizer.Companion.localize("Please Upload Your Picture",this.requireContext()),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringsKt.isBlank(AccountTypes.Companion.getSelectedCardType())) {

            Toast.makeText(requireContext(),
                    Localizer.Companion.localize("Please Upload Your Signature",this.requireContext()),
                    Toast.LENGTH_SHORT).show();
            return false;
        }


        // Only the nominee first name is required here; the last name is never checked.
        NoushadCustomEditText nomineeFirstName = (NoushadCustomEditText)this.getCachedView(R.id.extNomineeFirstName);
        Intrinsics.checkNotNullExpressionValue(nomineeFirstName, "extNomineeFirstName");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(nomineeFirstName, "Field cannot be left blank.")) return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extNomineeNid);
        Intrinsics.checkNotNullExpressionValue(field, "extNomineeNid");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extNomineeMailingAddress);
        Intrinsics.checkNotNullExpressionValue(field, "extNomineeMailingAddress");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax80(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extNomineeRelation);
        Intrinsics.checkNotNullExpressionValue(field, "extNomineeRelation");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        // The percentage is checked only for being non-empty and at most 40 characters.
        field = (NoushadCustomEditText)this.getCachedView(R.id.extNomineePercentage);
        Intrinsics.checkNotNullExpressionValue(field, "extNomineePercentage");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40(field, "Field cannot be left blank."))
            return false;

        return true;
    }

    /**
     * When all fields pass and a channel is set, submit requests the account-opening charge. The
     * rest of the flow continues in ChargeAmountCallback, not here.
     */
    private final void setupSubmitButton(View views) {
        views.findViewById(R.id.btn_submit)
                .setOnClickListener(v -> {
                    if (validateAllFields(views) && otpChannel.length() > 0) {

                        InvestorApi.INSTANCE.fetchAccountCharge(
                                requireContext(),
                                new app.investment.account.ChargeAmountCallback(OpenTradingAccountFragment.this)
                        );

                    }
                });
    }

    /**
     * Each upload button records which slot it is for before it opens the picker. onActivityResult
     * uses that choice to decide where the picked file goes.
     */
    private final void setupUploadButtons(View view) {
        // Upload picture
        view.findViewById(R.id.pictureUploadBtn)
                .setOnClickListener(v -> {
                    uploadTarget = "picture"; launchFilePicker();
                });

        // Upload signature
        view.findViewById(R.id.signatureUploadBtn)
                .setOnClickListener(v -> {
                    uploadTarget = "signature"; launchFilePicker();
                });

        // Remove picture
        view.findViewById(R.id.pictureCloseBtn).setOnClickListener(v -> {
            ((LinearLayout)getCachedView(R.id.pictureUploadBtn)).setVisibility(View.VISIBLE);
            ((NoushadCustomTextView)getCachedView(R.id.txt_pictureName)).setVisibility(View.VISIBLE);
            ((LinearLayout)getCachedView(R.id.pictureUploadBtn)).setVisibility(View.VISIBLE);
            ((ImageView)getCachedView(R.id.pictureCloseBtn)).setVisibility(View.GONE);
            ((NoushadCustomTextView)getCachedView(R.id.txt_pictureName)).setText("");
            // Clearing the shared value makes validation reject the form again until a new picture
            // is uploaded.
            AccountTypes.Companion.setSelectedCardNo("");

        });

        // Remove signature
        view.findViewById(R.id.signatureCloseBtn).setOnClickListener(v -> {
            ((LinearLayout)getCachedView(R.id.signatureUploadBtn)).setVisibility(View.VISIBLE);
            ((NoushadCustomTextView)getCachedView(R.id.txt_signatureName)).setVisibility(View.VISIBLE);
            ((LinearLayout)getCachedView(R.id.signatureUploadBtn)).setVisibility(View.VISIBLE);
            ((ImageView)getCachedView(R.id.signatureCloseBtn)).setVisibility(View.GONE);
            ((NoushadCustomTextView)getCachedView(R.id.txt_signatureName)).setText("");
            // Same as for the picture: an empty signature value fails the upload check in both
            // validators.
            AccountTypes.Companion.setSelectedCardType("");
        });
    }

    private final void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // any file
        intent.putExtra(Intent.EXTRA_MIME_TYPES,
                new String[]{"image/jpeg","image/png","application/pdf"});
        startActivityForResult(intent, requestCode);
    }


    /**
     * Takes the picked file through a type check, a size check and encoding, in that order. The
     * file is stored only if both checks pass.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == requestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data != null ? data.getData() : null;
            // A cancelled pick or an empty result produces no URI and is ignored without a
            // message.
            if (uri != null) {

                pickedMimeType = getMimeType(uri);
                if (!isAllowedMimeType(pickedMimeType)) {
                    // The toast includes the rejected type, for example "image/gif not supported".
                    Toast.makeText(requireContext(), pickedMimeType + " not supported", Toast.LENGTH_SHORT).show();
                    return;
                }
                long size = readFileSize(uri);
                // The limit is 2*1024*1024 = 2,097,152 bytes. A file of exactly that size passes
                // and one byte more fails. An unknown size (-1) or an empty file (0) also fails.
                if (size > 0 && size <= (2 * 1024 * 1024)) {
                    String fileName = readDisplayName(uri);
                    String type = readFileAsBase64(uri);
                    Log.e("base64String", type);
                    // uploadTarget chooses the slot. If neither button set it, the file is encoded
                    // but stored nowhere.
                    if (Intrinsics.areEqual(uploadTarget, "picture")) {
                        AccountTypes.Companion.setSelectedCardNo(type);
                        showPictureName(fileName);
                    }

                    if (Intrinsics.areEqual(uploadTarget, "signature")) {
                        AccountTypes.Companion.setSelectedCardType(type);
                        showSignatureName(fileName);
                    }
                } else {
                    Toast.makeText(requireContext(), "File size not allow more then 2MB", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Switches the picture row from its upload button to the file name with a remove button. The
     * remove handler in setupUploadButtons reverses this.
     */
    private final void showPictureName(String name) {
        ((LinearLayout)getCachedView(R.id.pictureUploadBtn)).setVisibility(View.GONE);
        ((NoushadCustomTextView)getCachedView(R.id.txt_pictureName)).setVisibility(View.VISIBLE);
        ((ImageView)getCachedView(R.id.pictureCloseBtn)).setVisibility(View.VISIBLE);
        ((NoushadCustomTextView)getCachedView(R.id.txt_pictureName)).setText(name);
    }

    /**
     * Does the same for the signature row, using the signature views.
     */
    private final void showSignatureName(String name) {

        ((LinearLayout)getCachedView(R.id.signatureUploadBtn)).setVisibility(View.GONE);
        ((NoushadCustomTextView)getCachedView(R.id.txt_signatureName)).setVisibility(View.VISIBLE);
        ((ImageView)getCachedView(R.id.signatureCloseBtn)).setVisibility(View.VISIBLE);
        ((NoushadCustomTextView)getCachedView(R.id.txt_signatureName)).setText(name);
    }
    /**
     * Reads the whole stream, Base64-encodes it on one line (NO_WRAP) and replaces every "=" pad
     * with "#*#". For example, a 1-byte file encodes to two characters plus "==", which becomes
     * two characters plus "#*##*#". A null stream gives an empty string, which later fails the
     * upload check. Read errors are rethrown unchecked.
     */
    private final String readFileAsBase64(Uri uri) {
        try {
            InputStream inputStream = requireContext().getContentResolver().openInputStream(uri);
            byte[] bytes = inputStream != null ? ByteStreamsKt.readBytes(inputStream) : null;
            if (inputStream != null) {
                inputStream.close();
            }

            return bytes != null
                    ? StringsKt.replace(
                    Base64.encodeToString(bytes, Base64.NO_WRAP),
                    "=", "#*#", false
            )
                    : "";

        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final String getAccountTypeCode() {
        return accountTypeCode;
    }

    /**
     * Inflates the layout and stores it before any setup call, since every setup method goes
     * through getRootViews. updateOtpMessage runs last, so the initial text reflects the default
     * "sms" channel.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_open_trading_account, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ccount, container, false)");
        setRootViews( view);


        // The session list must be loaded here because populateConfirmation later reads its first
        // entry.
        userInfoList = UserSession.Companion.getGeneralInfoList();

        setupStepOne(getRootViews());
        setupAccountSpinner(getRootViews(),"account_number");
        setupSubmitButton(getRootViews());
        setupUploadButtons(getRootViews());
        setupOtpChannelButtons(getRootViews());
        updateOtpMessage();


        return getRootViews();
    }

    /**
     * Each of the three show methods makes one section visible and hides the other two.
     */
    private final void showStepOneOnly() {
        getRootViews().findViewById(R.id.layStepOne).setVisibility(View.VISIBLE);
        getRootViews().findViewById(R.id.layStepTwo).setVisibility(View.GONE);
        getRootViews().findViewById(R.id.layStepThree).setVisibility(View.GONE);


    }

    private final void showStepTwoView() {
        getRootViews().findViewById(R.id.layStepOne).setVisibility(View.GONE);
        getRootViews().findViewById(R.id.layStepTwo).setVisibility(View.VISIBLE);
        getRootViews().findViewById(R.id.layStepThree).setVisibility(View.GONE);
    }

    private final void showStepThreeView() {
        getRootViews().findViewById(R.id.layStepOne).setVisibility(View.GONE);
        getRootViews().findViewById(R.id.layStepTwo).setVisibility(View.GONE);
        getRootViews().findViewById(R.id.layStepThree).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the Nominee variant of the length check, which follows the same empty and 40-character
     * rule as the others.
     */
    private final boolean validateStepOne(View views) {


        if(((SearchableSpinner)getCachedView(R.id.spinner_from_acc)).getSelectedItemPosition() == 0) {
            Toast.makeText(requireContext(), "Please Select an Account", Toast.LENGTH_SHORT).show();
            return false;
        }

        NoushadCustomEditText field = (NoushadCustomEditText)views.findViewById(R.id.extNid);

        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Nominee(field, "Field cannot be left blank.")) return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extFatherName);
        Intrinsics.checkNotNullExpressionValue(field, "extFatherName");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Nominee(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extMotherName);
        Intrinsics.checkNotNullExpressionValue(field, "extMotherName");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Nominee(field, "Field cannot be left blank."))
            return false;


        return true;
    }

    /**
     * Uses the Mail variants, which follow the same rules as checkNonEmptyMax40 and
     * checkNonEmptyMax80. Mailing and permanent addresses allow 80 characters; state, ZIP, city
     * and occupation allow 40.
     */
    private final boolean validateStepTwoFields(View view) {


        NoushadCustomEditText field = (NoushadCustomEditText)this.getCachedView(R.id.extMailAddress);
        Intrinsics.checkNotNullExpressionValue(field, "extMailAddress");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax80Mail(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extState);
        Intrinsics.checkNotNullExpressionValue(field, "extState");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Mail(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extZip);
        Intrinsics.checkNotNullExpressionValue(field, "extZip");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Mail(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extCity);
        Intrinsics.checkNotNullExpressionValue(field, "extCity");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Mail(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extPermanentAddress);
        Intrinsics.checkNotNullExpressionValue(field, "extPermanentAddress");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax80Mail(field, "Field cannot be left blank."))
            return false;

        field = (NoushadCustomEditText)this.getCachedView(R.id.extOccupation);
        Intrinsics.checkNotNullExpressionValue(field, "extOccupation");
        if (!OpenTradingAccountFragment.this.checkNonEmptyMax40Mail(field, "Field cannot be left blank."))
            return false;

        if (StringsKt.isBlank(AccountTypes.Companion.getSelectedCardNo())) {

            Toast.makeText(requireContext(),
                    Localizer.Companion.localize("Please Upload Your Picture",this.requireContext()),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringsKt.isBlank(AccountTypes.Companion.getSelectedCardType())) {

            Toast.makeText(requireContext(),
                    Localizer.Companion.localize("Please Upload Your Signature",this.requireContext()),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public final void setAccountId( String accountId) {
        this.accountId = accountId;
    }

    public final void setAccountNumber( String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public final void setAccountTypeCode( String accountTypeCode) {
        this.accountTypeCode = accountTypeCode;
    }

    /**
     * Called by ChargeAmountCallback before it opens the confirmation dialog.
     */
    public final void setChargeAmount( String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public final void setDateOfBirth( String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public final void setEmail( String email) {
        this.email = email;
    }

    public final void setOtpId( String otpId) {
        this.otpId = otpId;
    }

    public final void setOtpValue( String otpValue) {
        this.otpValue = otpValue;
    }

    public final void setMobile( String mobile) {
        this.mobile = mobile;
    }

    public final View getRootViews() {
        View rootView = this.rootViews;
        if (rootView == null) {
            // throwUninitializedPropertyAccessException always throws, so the return below is
            // reached only when the root view is set.
            Intrinsics.throwUninitializedPropertyAccessException("rootViews");
        }

        return rootView;
    }

    public final void setRootViews( View rootViews) {
        Intrinsics.checkNotNullParameter(rootViews, "<set-?>");
        this.rootViews = rootViews;
    }

    /**
     * Returns the view with this id from the fragment's current view tree, and caches it after the
     * first successful lookup.
     */
    public View getCachedView(int viewId) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(viewId);
                if (view == null) {
                    // A missing id returns null without being cached, so a later call searches
                    // again.
                    return view;
                }

                cache.put(viewId, view);
            } else {
                // Before onCreateView returns, or after the view is destroyed, getView() is null
                // and so is the result.
                view = null;
            }
        }

        return view;
    }

    /**
     * Rejects an empty value with the given message and a value longer than 40 characters with a
     * fixed message. The error is shown on the field and the field takes focus. For example, 40
     * characters pass and 41 fail.
     */
    private final boolean checkNonEmptyMax40(TextView editText, String message) {
        String value = editText.getText().toString();

        if (value.length() == 0) {
            editText.setError(Localizer.Companion.localize(message,this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        if (value.length() > 40) {
            editText.setError(Localizer.Companion.localize("Field cannot exceed 40 characters.",this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same rule as checkNonEmptyMax40 with an 80-character limit, used for address fields.
     */
    private final boolean checkNonEmptyMax80(TextView editText, String message) {
        String value = editText.getText().toString();

        if (value.length() == 0) {
            editText.setError(Localizer.Companion.localize(message,this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        if (value.length() > 80) {
            editText.setError(Localizer.Companion.localize("Field cannot exceed 80 characters.",this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same rule and limit as checkNonEmptyMax40, used by step-two validation.
     */
    private final boolean checkNonEmptyMax40Mail(TextView editText, String message) {
        String value = editText.getText().toString();

        if (value.length() == 0) {
            editText.setError(Localizer.Companion.localize(message,this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        if (value.length() > 40) {
            editText.setError(Localizer.Companion.localize("Field cannot exceed 40 characters.",this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same rule and limit as checkNonEmptyMax80, used by step-two validation.
     */
    private final boolean checkNonEmptyMax80Mail(TextView editText, String message) {
        String value = editText.getText().toString();

        if (value.length() == 0) {
            editText.setError(Localizer.Companion.localize(message,this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        if (value.length() > 80) {
            editText.setError(Localizer.Companion.localize("Field cannot exceed 80 characters.",this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same rule and limit as checkNonEmptyMax40, used by step-one validation.
     */
    private final boolean checkNonEmptyMax40Nominee(TextView editText, String message) {
        String value = editText.getText().toString();

        if (value.length() == 0) {
            editText.setError(Localizer.Companion.localize(message,this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        if (value.length() > 40) {

            editText.setError(Localizer.Companion.localize("Field cannot exceed 40 characters.",this.requireContext()) );
            editText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Splits at the first space only, because the limit is 2. For example, "A B C" gives ("A", "B
     * C"), "A" gives ("A", ""), and "A  B" gives ("A", " B") with the extra space kept.
     */
    public final Pair<String, String> splitFullName( String fullName) {
        List parts = StringsKt.split(fullName, new String[]{" "}, false, 2);
        String firstName = (String)parts.get(0);
        String lastName = parts.size() > 1 ? (String)parts.get(1) : "";
        return new Pair<>(firstName, lastName);
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is not checked at runtime, so the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
