/*
 * Drives a screen where the user applies for a virtual card. The user picks a product, a funding
 * account, a card type, an emboss name and an OTP channel, accepts the terms and submits. onCreate
 * wires every widget once, shows the masked OTP destination, and starts a background loader that
 * fetches the terms HTML into termsText, which the terms dialog later renders. Click and selection
 * listeners only write the activity's string fields; on submit, validateInputs gates requestOtp,
 * which posts those fields to the OTP endpoint and, given an otp_id back, hands everything to the
 * OTP activity in an Intent. Views are resolved through findCachedViewById, which memoises them in
 * viewCache.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.virtual_card;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AccountRegistry;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.http.EncryptedRequest;
import app.network.HttpPoster;
import app.res.ResourceIds;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

public final class VirtualCardActivity extends BaseCompactActivity {
    /**
     * Shows the alert dialog when the OTP request reports an error.
     */
    private final DialogHelper alertHelper = new DialogHelper();
    /**
     * Key sent as card_type and used to build the product label. It starts as prepaid_card and is
     * only ever one of prepaid_card, debit_card or credit_card afterwards.
     */
    private String cardType = "prepaid_card";
    /**
     * Either sms or email; decides both which masked contact updateOtpMessage shows and the
     * otp_channel value posted to the server.
     */
    private String otpChannel = "sms";

    private String productName = "";

    /**
     * accountNo, accId, accountTypeCode and accountType stay empty until a real account row, not
     * position 0, is chosen in the account spinner.
     */
    private String accountNo = "";

    private String accId = "";
    private String accountTypeCode = "";
    private String accountType = "";

    /**
     * Holds the most recently built terms dialog so the agree button's handler can dismiss it;
     * each showTermsDialog call replaces it.
     */
    private Dialog termsDialog;

    /**
     * The fields from here to responseText are written by TermsContentLoader on its background
     * thread: the helper and stream for the fetch, the raw body, the parsed array and current
     * item, and termsText for the dialog.
     */
    private HttpPoster networkHelper = new HttpPoster();
    private InputStream inputStream;
    private JSONArray dataArray;
    private JSONObject  currentItem;
    private String termsText = "";
    private String responseText = "";
    /**
     * Map from view id to view, filled by findCachedViewById; entries are only added, never
     * removed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any init method runs, since each one resolves its views
        // through findCachedViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_card);
        initTermsText();
        setupProductSpinner();
        initCardTypeButtons();
        setupAccountSpinner();
        initOtpButtons();
        // Called once here so the message matches the default sms channel before any OTP button is
        // touched. It reads the first entry of the session's general info list, so that list must
        // be non-empty when the screen opens.
        updateOtpMessage();
        initSubmitButton();
        initBackButton();
        bindCardHolderName();

        // Terms are fetched off the main thread. Until the loader sets termsText, opening the
        // terms dialog renders whatever termsText holds at that moment, which is its starting
        // value.
        Thread ct = new Thread(new TermsContentLoader());
        ct.start();
    }

    private void initBackButton() {
        ((LinearLayout)this.findCachedViewById(ResourceIds.backBtn)).setOnClickListener((View v) -> {
            onBackClicked(VirtualCardActivity.this, v);
        });
    }

    /**
     * Back only finishes the activity; nothing entered on the screen is kept.
     */
    private static final void onBackClicked(VirtualCardActivity activity, View v) {
        activity.finish();
    }

    /**
     * Keeps the card preview's holder name in step with the emboss-name field, copying the typed
     * text on every edit or showing the localized placeholder.
     */
    private void bindCardHolderName() {
       ((NoushadCustomTextView)this.findCachedViewById(ResourceIds.txt_card_holder_name)).setText(Localizer.Companion.localize("Your name here", this));

        NoushadCustomEditText edt_card_name = (NoushadCustomEditText)this.findCachedViewById(ResourceIds.edt_card_name);
        edt_card_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean isBlank;
                    NoushadCustomTextView holderNameView = (NoushadCustomTextView)VirtualCardActivity.this.findCachedViewById(ResourceIds.txt_card_holder_name);
                    String holderName;
                    // Blank means null, empty or whitespace only, so typing spaces keeps the
                    // placeholder visible. validateInputs, by contrast, only rejects a length of
                    // zero.
                    if (s != null && !StringsKt.isBlank(s)) {
                        isBlank = false;
                    } else {
                        isBlank = true;
                    }

                    if (isBlank) {
                        holderName = Localizer.Companion.localize("Your name here", VirtualCardActivity.this);
                    } else {
                        holderName = s.toString();
                    }

                    holderNameView.setText(holderName);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Each card-type button only records its key in cardType; nothing on screen changes. The value
     * is read again when the OTP is requested and when its response is handled.
     */
    private void initCardTypeButtons() {
        ((NoushadCustomAppCompactRadioButton)this.findCachedViewById(ResourceIds.r_btn_debit)).setOnClickListener((View v) -> {
            selectDebitCard(VirtualCardActivity.this, v);
        });
        ((NoushadCustomAppCompactRadioButton)this.findCachedViewById(ResourceIds.r_btn_credit)).setOnClickListener((View v) -> {
            selectCreditCard(VirtualCardActivity.this, v);
        });
        ((NoushadCustomAppCompactRadioButton)this.findCachedViewById(ResourceIds.r_btn_prepaid)).setOnClickListener((View v) -> {
            selectPrepaidCard(VirtualCardActivity.this, v);
        });
    }

    private static final void selectDebitCard(VirtualCardActivity activity, View v) {
        activity.cardType = "debit_card";
    }

    private static final void selectCreditCard(VirtualCardActivity activity, View v) {
        activity.cardType = "credit_card";
    }

    private static final void selectPrepaidCard(VirtualCardActivity activity, View v) {
        activity.cardType = "prepaid_card";
    }

    /**
     * Sets the screen title from the own-account label and builds the agreement line: a coloured
     * sentence followed by an underlined localized label, parsed as legacy HTML. The whole text
     * view, not only the underlined part, opens the terms dialog when clicked.
     */
    private void initTermsText() {
        NoushadCustomTextView textView = (NoushadCustomTextView)this.findCachedViewById(ResourceIds.title_virtual_card);
        AccountTypes.Companion accountTypes = AccountTypes.Companion;
        String title = accountTypes.getOwnAccountLabel();
        textView.setText(title);
        textView = (NoushadCustomTextView)this.findCachedViewById(ResourceIds.txtv_virtual_card_terms);
        String termsHtml = "<font color='#808080'>" + Localizer.Companion.localize("I agree to the terms and conditions of virtual cards available on Prime Bank website", null) + "</font> <u>" + Localizer.Companion.localize("vc_tnc", null) + "</u>";
        textView.setText(HtmlCompat.fromHtml(termsHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));

        ((NoushadCustomTextView)this.findCachedViewById(ResourceIds.txtv_virtual_card_terms)).setOnClickListener((View v) -> {
            onTermsClicked(VirtualCardActivity.this, v);
        });
    }

    private static final void onTermsClicked(VirtualCardActivity activity, View v) {
        activity.showTermsDialog();
    }

    /**
     * The two OTP buttons are kept exclusive by hand: each handler sets otpChannel, unchecks the
     * other button and refreshes the masked destination.
     */
    private void initOtpButtons() {
        ((NoushadCustomAppCompactRadioButton)this.findCachedViewById(ResourceIds.btn_otp_email)).setOnClickListener((View v) -> {
            selectEmailOtp(VirtualCardActivity.this, v);
        });
        ((NoushadCustomAppCompactRadioButton)this.findCachedViewById(ResourceIds.btn_otp_sms)).setOnClickListener((View v) -> {
            selectSmsOtp(VirtualCardActivity.this, v);
        });
    }

    private static final void selectEmailOtp(VirtualCardActivity activity, View v) {
        activity.otpChannel = "email";
        ((NoushadCustomAppCompactRadioButton)activity.findCachedViewById(ResourceIds.btn_otp_sms)).setChecked(false);
        activity.updateOtpMessage();
    }

    private static final void selectSmsOtp(VirtualCardActivity activity, View v) {
        activity.otpChannel = "sms";
        ((NoushadCustomAppCompactRadioButton)activity.findCachedViewById(ResourceIds.btn_otp_email)).setChecked(false);
        activity.updateOtpMessage();
    }

    /**
     * Posts the chosen channel, card type and account fields to the skyotp/generate endpoint
     * through EncryptedRequest. The data field carries a JSON string such as
     * {"card_type":"debit_card"}. Checked exceptions from building the JSON are thrown on
     * unchanged through rethrow.
     */
    private void requestOtp() {
        try {
        // The capacity of 20 is only a sizing hint; seven pairs are added.
        List paramsList = new ArrayList(20);
        paramsList.add(new Pair("otpType", "ea_fund_transfer"));
        paramsList.add(new Pair("otp_channel", this.otpChannel));
        paramsList.add(new Pair("card_type", this.cardType));
        paramsList.add(new Pair("account_type", this.accountType));
        paramsList.add(new Pair("account_number", this.accountNo));
        paramsList.add(new Pair("acc_id", this.accId));
        JSONObject dataObject = new JSONObject();
        dataObject.put("card_type", this.cardType);
        paramsList.add(new Pair("data", dataObject.toString()));

        // The path is appended straight to the base URL, so the base must end with a slash.
        String url = AppConfig.endpoints.getBaseUrl() + "skyotp/generate";

        new EncryptedRequest(this, url, paramsList, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onStart() {
                ReceiptDialogs.Companion.toggleProcessingDialog(VirtualCardActivity.this, false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion.toggleProcessingDialog(VirtualCardActivity.this, true);
            }

            @Override
            public void onError(String message, String rawResponse) {
                DialogHelper helper = VirtualCardActivity.this.alertHelper;
                VirtualCardActivity activity = VirtualCardActivity.this;
                // A null message makes checkNotNull throw before any dialog is shown.
                Intrinsics.checkNotNull(message);
                helper.showAlertDialog(activity, "Attention!", message, false);
            }

            @Override
            public void onResponse(String response) {
                try {
                // A response without otp_id makes getString throw a JSONException, which is
                // rethrown unchecked, and no OTP screen opens.
                JSONObject responseObject = new JSONObject(response);
                String otpId = String.valueOf(responseObject.getString("otp_id"));
                Intent intent = new Intent(VirtualCardActivity.this, FundTransferOtpActivity.class);
                // These extras are the whole hand-off to the OTP screen; the otpType value matches
                // the one sent in the request.
                intent.putExtra("extra_intent", false);
                intent.putExtra("otpChannel", VirtualCardActivity.this.otpChannel);
                intent.putExtra("otp_id", otpId);
                intent.putExtra("otpType", "ea_fund_transfer");
                intent.putExtra("accId", VirtualCardActivity.this.accId);
                // The emboss name is read from the field when the response arrives, so edits made
                // while the request is in flight are what get passed on.
                String embossName = String.valueOf(((NoushadCustomEditText)VirtualCardActivity.this.findCachedViewById(ResourceIds.edt_card_name)).getText());
                intent.putExtra("emboss_name", embossName);
                intent.putExtra("transfer_type", AccountTypes.Companion.getVirtualCardLabel());
                intent.putExtra("card_type", VirtualCardActivity.this.cardType);
                    String cardLabel;
                    // Maps the card-type key to a display word by the string's hash followed by an
                    // equals check, so a colliding string still falls back to empty. For example,
                    // credit_card gives "Virtual Credit Card" as product_name; an unrecognised key
                    // gives "Virtual  Card" with two spaces.
                    String selectedType = VirtualCardActivity.this.cardType;
                    switch(selectedType.hashCode()) {
                        case -1454881440:
                            if (selectedType.equals("prepaid_card")) {
                                cardLabel = "Prepaid";
                                break;
                            }

                            cardLabel = "";
                            break;
                        case -303793002:
                            if (selectedType.equals("credit_card")) {
                                cardLabel = "Credit";
                                break;
                            }

                            cardLabel = "";
                            break;
                        case 766300803:
                            if (selectedType.equals("debit_card")) {
                                cardLabel = "Debit";
                                break;
                            }

                            cardLabel = "";
                            break;
                        default:
                            cardLabel = "";
                    }

                    String cardName = cardLabel;
                    intent.putExtra("product_name", "Virtual " + cardName + " Card");
                     // This activity is not finished here, so it stays beneath the OTP screen with
                     // its inputs.
                     startActivity(intent);
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }
        });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Fills the product spinner with each pair's localized value, the first row being a prompt.
     * labelValues is captured by the listener so that a selected position maps back to its pair.
     */
    private void setupProductSpinner() {
        ArrayList labelValues = new ArrayList();
        labelValues.add(new LabelValuePair("s", Localizer.Companion.localize("Select your desired product", null)));
        labelValues.add(new LabelValuePair("PVD", Localizer.Companion.localize("Prime Bank Virtual Debit Card", null)));
        labelValues.add(new LabelValuePair("PVP", Localizer.Companion.localize("Prime Bank Virtual Prepaid Card", null)));

        ((SearchableSpinner)this.findCachedViewById(ResourceIds.spinner_product)).setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_black_text, (List) CollectionsKt.map((Iterable<LabelValuePair>)labelValues,(LabelValuePair it) -> {
            return it.getValue();
        })));
        ((SearchableSpinner)this.findCachedViewById(ResourceIds.spinner_product)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Position 0 is the prompt row, so picking it leaves productName at its previous
                // value rather than clearing it.
                if (position != 0) {
                    VirtualCardActivity.this.productName = String.valueOf(((LabelValuePair)labelValues.get(position)).getTitle());
                }

            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    /**
     * The account adapter comes from AccountRegistry, filtered by the account type used for
     * virtual cards.
     */
    private void setupAccountSpinner() {
        ((SearchableSpinner)this.findCachedViewById(ResourceIds.spinner_from_acc)).setAdapter(AccountRegistry.Companion.buildAccountSpinnerWithFlag(this, true, AccountTypes.Companion.getAccountForVirtualCardType(), "", true));
        ((SearchableSpinner)this.findCachedViewById(ResourceIds.spinner_from_acc)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Position 0 is skipped as the header row. Any other position indexes the
                // registry's temporary account list directly, so that list must line up row for
                // row with the adapter. Reselecting position 0 keeps the last chosen account's
                // fields.
                if (position != 0) {
                    String selectedAccountNo = ((UserAccountInfo) AccountRegistry.Companion.getTempAccountList().get(position)).getAccountNo();
                    VirtualCardActivity.this.accountNo = selectedAccountNo;
                    String selectedValue = ((UserAccountInfo)AccountRegistry.Companion.getTempAccountList().get(position)).getAccountTypeCode();
                    VirtualCardActivity.this.accountTypeCode = selectedValue;
                    String selectedAccId = ((UserAccountInfo)AccountRegistry.Companion.getTempAccountList().get(position)).getAccId();
                    VirtualCardActivity.this.accId = selectedAccId;
                    selectedValue = ((UserAccountInfo)AccountRegistry.Companion.getTempAccountList().get(position)).getAccountType();
                    VirtualCardActivity.this.accountType = selectedValue;
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    private void updateOtpMessage() {
        String returnedStringText;
        // SMS branch: every "+88" is removed, then the first three characters and everything from
        // index 9 are kept around six stars. An 11-digit number left after removal shows its first
        // 3 and last 2 digits.
        if (this.otpChannel.equals("sms")) {
            String userMobileNumber = ((UserGeneralInfo)UserSession.Companion.getGeneralInfoList().get(0)).getUserMobileNo();
            String mobilenumberWithoutCountryCode = StringsKt.replace(userMobileNumber, "+88", "", false);
            String firstSubStringMobile = mobilenumberWithoutCountryCode.substring(0, 3);
            // substring(9, ...) needs at least nine characters after the removal; a shorter number
            // throws StringIndexOutOfBoundsException.
            String endSubStringMobile = mobilenumberWithoutCountryCode.substring(9, mobilenumberWithoutCountryCode.length());

            returnedStringText = firstSubStringMobile + "******" + endSubStringMobile;

            ((NoushadCustomTextView)this.findCachedViewById(ResourceIds.otp_selection_message)).setText(Localizer.Companion.localize("OTP will be sent to", this) + " " + returnedStringText);
        } else {
            // Email branch: keeps up to four leading characters of the part before "@" plus its
            // last character, with six stars between. A 7-character local part shows characters 1
            // to 4, the stars, then character 7; a 1-character local part shows that character on
            // both sides of the stars.
            String userEmailAddress = ((UserGeneralInfo)UserSession.Companion.getGeneralInfoList().get(0)).getUserEmail();
            List spiltArray = StringsKt.split((CharSequence)userEmailAddress, new String[]{"@"}, false, 0);
            String firstSubString = ((String)spiltArray.get(0)).substring(0, Math.min(4, ((String)spiltArray.get(0)).length()));
            String endSubString = ((String)spiltArray.get(0)).substring(((String)spiltArray.get(0)).length() - 1, ((String)spiltArray.get(0)).length());

            returnedStringText = firstSubString + "******" + endSubString ;
            // Only the element after the first "@" is appended; an address with no "@" has no
            // second element, and get(1) throws.
            returnedStringText += "@" + (String)spiltArray.get(1);

            ((NoushadCustomTextView)this.findCachedViewById(ResourceIds.otp_selection_message)).setText(Localizer.Companion.localize("OTP will be sent to", this) + " " + returnedStringText);
        }

    }

    private void initSubmitButton() {
        ((NoushadCustomAppCompactButton)this.findCachedViewById(ResourceIds.otp_part).findViewById(ResourceIds.btn_submit)).setOnClickListener((View v) -> {
            onSubmitClicked(VirtualCardActivity.this, v);
        });
    }

    private static final void onSubmitClicked(VirtualCardActivity activity, View v) {
        // The OTP request is only posted when all three validation checks pass.
        if (activity.validateInputs()) {
            activity.requestOtp();
        }
    }

    private void showTermsDialog() {
        // A new full-screen dialog is built on every call and stored in termsDialog, replacing the
        // previous reference.
        this.termsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Dialog dialog = this.termsDialog;

        // FEATURE_NO_TITLE must be requested before setContentView or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = this.termsDialog;

        dialog.setContentView(R.layout.virtual_card_terms_and_condition_dialog);
        dialog = this.termsDialog;

        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        // The dialog fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog = this.termsDialog;

        View btnAgree = (AppCompatButton)dialog.findViewById(R.id.agreeBtn);
        dialog = this.termsDialog;

        TextView termsTextView = (TextView)dialog.findViewById(R.id.txv_terms);
        // termsText is parsed as HTML when the dialog opens, so text the loader stores later only
        // appears when the dialog is opened again.
        termsTextView.setText(Html.fromHtml(termsText));
        btnAgree.setOnClickListener((View v) -> {
            dismissTermsDialog(VirtualCardActivity.this, v);
        });

        dialog = this.termsDialog;

        dialog.show();
    }

    private static final void dismissTermsDialog(VirtualCardActivity activity, View v) {
        // Dismisses whichever dialog termsDialog refers to, which is the one most recently shown.
        Dialog dialog = activity.termsDialog;

        dialog.dismiss();
    }

    /**
     * Checks, in order, the account selection, a non-empty emboss name and the terms checkbox,
     * reporting only the first failure: a toast for the account and the checkbox, an inline error
     * on the name field.
     */
    private boolean validateInputs() {
        int accountSpinnerPosition = ((SearchableSpinner)this.findCachedViewById(ResourceIds.spinner_from_acc)).getSelectedItemPosition();
        String message;
        if (accountSpinnerPosition == 0) {
            message = Localizer.Companion.localize("Select Debit Account", this);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            NoushadCustomEditText cardNameView = (NoushadCustomEditText)this.findCachedViewById(ResourceIds.edt_card_name);
            // Only a zero length fails here; a name of only spaces passes.
            if (String.valueOf(cardNameView.getText()).length() == 0) {
                message = Localizer.Companion.localize("Please enter an emboss name", this);
                cardNameView.setError(message);
                return false;
            } else if (!((CheckBox)this.findCachedViewById(ResourceIds.terms_checkBtn)).isChecked()) {
                Toast.makeText(this, Localizer.Companion.localize("Please accept the terms and conditions to continue", this), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the cached view for an id, otherwise calls findViewById and caches a non-null
     * result. Misses are not cached, so an id absent from the layout is searched again on every
     * call and yields null.
     */
    public View findCachedViewById(int viewId) {
        View cachedView = this.viewCache.get(viewId);
        if (cachedView == null) {
            View foundView = this.findViewById(viewId);
            if (foundView == null) {
                return null;
            } else {
                this.viewCache.put(viewId, foundView);
                return foundView;
            }
        } else {
            return cachedView;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These static accessors read or write the activity's private fields for code that holds the
     * activity and passes it in.
     */
    public static final void  setAccId(VirtualCardActivity activity,  String value)  {
         activity.accId = value;
    }

    public static final void setAccountNo(VirtualCardActivity activity,  String value)  {
         activity.accountNo = value;
    }

    public static final void setAccountTypeCode(VirtualCardActivity activity,  String value)  {
         activity.accountTypeCode = value;
    }

    public static final void setAccountType(VirtualCardActivity activity,  String value)  {
         activity.accountType = value;
    }

    public static final void setDataArray(VirtualCardActivity activity,  JSONArray value)  {
         activity.dataArray = value;
    }

    public static final void setNetworkHelper(VirtualCardActivity activity,  HttpPoster value)  {
         activity.networkHelper = value;
    }

    public static final void setInputStream(VirtualCardActivity activity,  InputStream value)  {
         activity.inputStream = value;
    }

    public static final void setProductName(VirtualCardActivity activity, String value)  {
         activity.productName = value;
    }

    public static final  String getAccId2(VirtualCardActivity activity)  {
        return  activity.accId;
    }

    public static final DialogHelper getAlertHelper(VirtualCardActivity activity)  {
        return  activity.alertHelper;
    }

    public static final String getCardType(VirtualCardActivity activity)  {
        return  activity.cardType;
    }

    public static final JSONArray getDataArray(VirtualCardActivity activity)  {
        return  activity.dataArray;
    }

    public static final HttpPoster getNetworkHelper(VirtualCardActivity activity)  {
        return  activity.networkHelper;
    }

    public static final InputStream getInputStream(VirtualCardActivity activity)  {
        return  activity.inputStream;
    }

    /**
     * Instance accessors for the loader's current item, raw response and terms text.
     */
    public  final JSONObject getCurrentItem()  {
        return   this.currentItem;
    }

    public final String getResponseText()  {
        return   this.responseText;
    }

    public final void setCurrentItem( JSONObject value)  {
        this.currentItem =  value;
    }

    public final void setTermsText(String value)  {
        this.termsText =  value;
    }

    public final void setResponseText(String value)  {
        this.responseText =  value;
    }

    /**
     * Runs on the thread started in onCreate. It fetches the app-content endpoint for the
     * virtual-card terms, reads the body into responseText, parses its data array and stores
     * helpText into termsText. Any exception reaching the outer catch is printed, and the run
     * ends.
     */
    private final class TermsContentLoader implements Runnable {
        @Override
        public void run() {
            try {
                String testUrl = AppConfig.endpoints.getBaseUrl();
                String  updateUrl = testUrl + "api/get_app_content?machine_name=" + "virtual_card_terms_condition";

                URL hittedUrl = null;
                try {
                    // A malformed URL leaves hittedUrl null; checkNotNull below then throws, and
                    // the outer catch ends the run.
                    hittedUrl = new URL(updateUrl);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                }
                Log.e("hitted url",updateUrl);

                networkHelper = new HttpPoster();
                Intrinsics.checkNotNull(hittedUrl);
                // Each run replaces networkHelper with a new HttpPoster before fetching.
                inputStream = networkHelper.fetch(VirtualCardActivity.this, hittedUrl);
                try {
                    // The body is decoded as UTF-8 and lines are joined without separators,
                    // so newlines from the server are lost.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    responseText = sb.toString();
                    Log.e("serverResponse server: ", responseText);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e);
                } finally {
                    // The stream is closed whether or not reading succeeded.
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // If the body is not JSON or lacks "data", dataArray keeps its earlier value. When
                // that is still null, the loop's length call throws into the outer catch.
                try {
                    JSONObject jObjt = new JSONObject(responseText);
                    dataArray = jObjt.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each item overwrites termsText, so the last item that has a helpText wins. An
                // item without helpText is skipped with a printed trace, and an empty array leaves
                // termsText unchanged.
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        currentItem = dataArray.getJSONObject(i);
                        Intrinsics.checkNotNull(currentItem);
                        termsText =  currentItem.getString("helpText");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }

}
