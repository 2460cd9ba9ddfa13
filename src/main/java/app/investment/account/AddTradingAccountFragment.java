/*
 * Drives a screen that links a trading account. The user picks a source account from a searchable
 * spinner, enters an investor code and chooses SMS or email for the one-time password. On submit
 * the inputs are validated and InvestorApi is asked for investor details; InvestorInfoCallback
 * stores the returned name and type, then calls back into showConfirmation. Confirming the dialog
 * runs requestOtp, which posts the selected account fields to skyotp/generate and opens
 * InvestmentOtpActivity with the confirmation rows and the OTP id. The spinner listener and the
 * radio buttons fill the shared fields that these later steps read, so a valid selection must come
 * before submit.
 */
package app.investment.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.investment.InvestmentOtpActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.account.DialogHelper;
import app.core.AccountRegistry;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.investor.InvestorApi;
import app.common.AppConfig;
import app.http.EncryptedRequest;
import app.res.ResourceIds;

import kotlin.Pair;
import kotlin.UninitializedPropertyAccessException;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddTradingAccountFragment extends Fragment {

    /**
     * Set first thing in onCreateView; getRootView throws while it is still null.
     */
    public View rootView;

    /**
     * Views found through findCachedView, keyed by resource id. It is emptied in onDestroyView so
     * no view from a destroyed hierarchy is handed back.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private String accountTypeName = "";
    private String destination = "";

    private String accountNumber = "";
    private String payFrom = "";

    /**
     * Together with accountType and accountNumber, filled by the spinner's item listener and sent
     * by requestOtp; all three stay empty until a non-placeholder item is picked.
     */
    private String accountId = "";

    private String accountType = "";
    private String investorCodeValue = "";
    private String towardsValue = "";
    private String noteValue = "";
    private String amount = "";
    private String referenceNo = "";
    private DialogHelper alertHelper = new DialogHelper();

    /**
     * Starts as sms to match the message updateOtpMessage shows when the view is created; the
     * radio handlers switch it between sms and email.
     */
    private String otpChannel = "sms";

    /**
     * Rows for the confirmation dialog. The same list object is later put into the OTP activity's
     * intent, so showConfirmation must build it before requestOtp runs.
     */
    private ArrayList<LabelValuePair> confirmList = new ArrayList<>();

    /**
     * Filled from the skyotp/generate response; only otpId is forwarded to the next screen.
     */
    private String otpId = "";
    private String otpValue = "";

    /**
     * Set together with investorType by InvestorInfoCallback before showConfirmation reads them.
     */
    private String investorName = "";

    private String investorType = "";

    private String availableBalance = "";

    private String marketValue = "";

    /**
     * Replaced in onCreateView with the session's general info list; showConfirmation reads the
     * account name from entry 0, so an empty list throws IndexOutOfBoundsException there.
     */
    private ArrayList<UserGeneralInfo> accountInfoList = new ArrayList<>();

    /**
     * Runs on a submit tap: stops if validateInputs rejects the form, otherwise requests investor
     * info for the selected account number and the typed investor code. The reply goes to
     * InvestorInfoCallback, which continues the flow through onInvestorInfoLoaded.
     */
    private static final void onSubmitClick(AddTradingAccountFragment fragment, View views, View view) {
        if (fragment.validateInputs(views)) {
            boolean hasOtpChannel = true;
            if (fragment.otpChannel.length() <= 0) {
                hasOtpChannel = false;
            }
            if (hasOtpChannel) {
                InvestorApi investorApi = InvestorApi.INSTANCE;
                Context context = fragment.requireContext();
                // findCachedView works here because the tap arrives after onCreateView has
                // returned, when getView is set.
                investorApi.fetchInvestorInfo(context, fragment.accountNumber, String.valueOf(((NoushadCustomEditText) fragment.findCachedView(ResourceIds.edtInvestorCode)).getText()), new InvestorInfoCallback(fragment));
            }
        }
    }

    // Entry points for the callbacks of this screen
    public static final void startOtpRequest(AddTradingAccountFragment fragment) {
        fragment.requestOtp();
    }

    public static final void onInvestorInfoLoaded(AddTradingAccountFragment fragment) {
        fragment.showConfirmation();
    }

    /**
     * The two radio buttons are kept exclusive by hand: choosing email unchecks the SMS button and
     * refreshes the masked destination text.
     */
    private static final void onEmailOtpClick(AddTradingAccountFragment fragment, View views, View view) {
        fragment.otpChannel = "email";
        ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_sms)).setChecked(false);
        fragment.updateOtpMessage();
    }

    /**
     * Same as the email handler with the roles swapped.
     */
    private static final void onSmsOtpClick(AddTradingAccountFragment fragment, View views, View view) {
        fragment.otpChannel = "sms";
        ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_email)).setChecked(false);
        fragment.updateOtpMessage();
    }

    /**
     * Posts the OTP request built from the fields set by the spinner and radio buttons; on success
     * it stores the returned ids and opens InvestmentOtpActivity.
     */
    private final void requestOtp() {
        ArrayList arrayList = new ArrayList(20);
        arrayList.add(new Pair<>("otpType", "pay_bill"));
        arrayList.add(new Pair<>("otp_channel", this.otpChannel));
        arrayList.add(new Pair<>("account_type", this.accountType));
        arrayList.add(new Pair<>("account_number", this.accountNumber));
        arrayList.add(new Pair<>("acc_id", this.accountId));
        // The URL is the configured base URL followed by skyotp/generate.
        new EncryptedRequest(this.requireContext(), new StringBuilder().append(AppConfig.endpoints.getBaseUrl()).append("skyotp/generate").toString(), arrayList, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onStart() {
                // The processing dialog is toggled with false here and with true in onResponse and
                // onComplete.
                ReceiptDialogs.Companion.toggleProcessingDialog(AddTradingAccountFragment.this.requireContext(), false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    ReceiptDialogs.Companion.toggleProcessingDialog(AddTradingAccountFragment.this.requireContext(), true);
                    JSONObject obj = new JSONObject(response);
                    // Both otp_id and otp_value must be present; a missing key throws
                    // JSONException, which is rethrown unchecked, and the activity is not started.
                    AddTradingAccountFragment.this.setOtpId(obj.getString("otp_id"));
                    AddTradingAccountFragment.this.setOtpValue(obj.getString("otp_value"));
                    Intent intent = new Intent(AddTradingAccountFragment.this.requireContext(), InvestmentOtpActivity.class);
                    // Passes the rows built by showConfirmation, so the OTP screen shows what the
                    // user just confirmed.
                    intent.putParcelableArrayListExtra("confirmArray", AddTradingAccountFragment.this.getConfirmList());
                    intent.putExtra("transfer_type", "add_account");
                    intent.putExtra("extra_intent", false);
                    intent.putExtra("otpChannel", AddTradingAccountFragment.this.getOtpChannel());
                    intent.putExtra("otp_id", AddTradingAccountFragment.this.getOtpId());
                    intent.putExtra("investor_code", String.valueOf(((NoushadCustomEditText) AddTradingAccountFragment.this.findCachedView(ResourceIds.edtInvestorCode)).getText()));
                    intent.putExtra("otpType", "ea_fund_transfer");
                    intent.putExtra("amount", AddTradingAccountFragment.this.getAmount());
                    intent.putExtra("accNo", AddTradingAccountFragment.this.getAccountNumber());
                    intent.putExtra("account_type", AddTradingAccountFragment.this.accountType);
                    intent.putExtra("from_account", AddTradingAccountFragment.this.getAccountId());
                    AddTradingAccountFragment.this.startActivity(intent);
                } catch (JSONException e) {
                    throw rethrow(e);
                }
            }

            @Override
            public void onError(String errorMsg, String errorCode) {
                DialogHelper dialogHelper = new DialogHelper();
                Context context = AddTradingAccountFragment.this.getContext();
                // A null message throws NullPointerException here instead of reaching the dialog.
                Objects.requireNonNull(errorMsg);
                dialogHelper.showAlertDialog(context, "Attention!", errorMsg, false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion companion = ReceiptDialogs.Companion;
                Context context = AddTradingAccountFragment.this.requireContext();
                companion.toggleProcessingDialog(context, true);
            }

            // Rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to the type parameter is unchecked, so the JSONException leaves
                // onResponse without a throws clause; no value is ever returned.
                throw (T) thrown;
            }
        });
    }

    /**
     * Rebuilds the confirmation rows from the session account name, the selected account number,
     * the investor fields set by InvestorInfoCallback and the typed code, then shows the dialog.
     */
    private final void showConfirmation() {
        // Clearing first keeps a repeated submit from stacking old rows above the new ones.
        this.confirmList.clear();
        ArrayList<LabelValuePair> arrayList = this.confirmList;
        arrayList.add(new LabelValuePair(Localizer.Companion.localize("Account Name", this.requireContext()), this.accountInfoList.get(0).getUserName()));
        arrayList.add(new LabelValuePair(Localizer.Companion.localize("Account Number", this.requireContext()), this.accountNumber));
        arrayList.add(new LabelValuePair(Localizer.Companion.localize("Investor Name", this.requireContext()), this.investorName));
        arrayList.add(new LabelValuePair(Localizer.Companion.localize("Investor Code", this.requireContext()), String.valueOf(((NoushadCustomEditText) findCachedView(ResourceIds.edtInvestorCode)).getText())));
        arrayList.add(new LabelValuePair(Localizer.Companion.localize("Investor Type", this.requireContext()), this.investorType));
        ReceiptDialogs.Companion instance = ReceiptDialogs.Companion;
        Context context = this.requireContext();
        instance.showConfirmationDialog(context, this.confirmList, AccountTypes.Companion.getOwnAccountLabel(), new ReceiptDialogs.OtpCallback() {
            @Override
            public void onResult(String callBackForConfirmOrSuccess) {
                // Whatever result string the dialog reports, the OTP request is started.
                AddTradingAccountFragment.startOtpRequest(AddTradingAccountFragment.this);
            }
        }, "investment_add_acc");
    }

    /**
     * Returns true only when a real account is selected and the investor code is non-empty; the
     * first failing check shows its own message and returns false.
     */
    private final boolean validateInputs(View view) {
        // Position 0 is the spinner's placeholder row, which the item listener in
        // setupAccountSpinner also ignores.
        if (((SearchableSpinner) view.findViewById(ResourceIds.spinner_from_acc)).getSelectedItemPosition() == 0) {
            Toast.makeText(this.requireContext(), "Please Select a Account", Toast.LENGTH_SHORT).show();
            return false;
        } else if (String.valueOf(((NoushadCustomEditText) view.findViewById(ResourceIds.edtInvestorCode)).getText()).length() == 0) {
            ((NoushadCustomEditText) view.findViewById(ResourceIds.edtInvestorCode)).setError(Localizer.Companion.localize("Field cannot be left blank.", this.requireContext()));
            ((NoushadCustomEditText) view.findViewById(ResourceIds.edtInvestorCode)).requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each handler receives the root view so it can find and uncheck the other button.
     */
    private final void bindOtpRadioButtons(View views) {
        ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddTradingAccountFragment.onEmailOtpClick(AddTradingAccountFragment.this, views, view);
            }
        });
        ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_sms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddTradingAccountFragment.onSmsOtpClick(AddTradingAccountFragment.this, views, view);
            }
        });
    }

    /**
     * Shows where the OTP will be sent, masked, using entry 0 of the session's general info list.
     */
    private final void updateOtpMessage() {
        String format;
        if ("sms".equals(this.otpChannel)) {
            // Example: an 11-character number after removing +88 shows its first 3 characters, six
            // stars, then its characters from index 9 on, the last 2. Fewer than 9 characters
            // after the replace makes the substring below throw.
            String maskedMobileNumber = StringsKt.replace(UserSession.Companion.getGeneralInfoList().get(0).getUserMobileNo(), "+88", "", false);
            String firstDigits = maskedMobileNumber.substring(0, 3);
            String lastDigits = maskedMobileNumber.substring(9, maskedMobileNumber.length());
            maskedMobileNumber = firstDigits + "******";
            NoushadCustomTextView messageView = (NoushadCustomTextView) getRootView().findViewById(ResourceIds.otp_selection_message);
            format = Localizer.Companion.localize("OTP will be sent to", requireContext()) + " " + maskedMobileNumber + lastDigits;
            messageView.setText(format);
            return;
        }
        // The domain is taken from index 1 of the split, so an address without @ makes get(1)
        // throw.
        List<String> emailParts = StringsKt.split(UserSession.Companion.getGeneralInfoList().get(0).getUserEmail(), new String[]{"@"}, false, 0);
        // Example: a seven-character local part shows its first four characters, six stars and its
        // last character, then @ and the domain; a local part of four or fewer keeps all of it
        // before the stars, and an empty one makes the end substring throw.
        String localStart = emailParts.get(0).substring(0, Math.min(4, emailParts.get(0).length()));
        String localEnd = emailParts.get(0).substring(emailParts.get(0).length() - 1, emailParts.get(0).length());
        NoushadCustomTextView messageView2 = (NoushadCustomTextView) getRootView().findViewById(ResourceIds.otp_selection_message);
        format = Localizer.Companion.localize("OTP will be sent to", requireContext()) + " " + localStart + "******" + localEnd + "@" + emailParts.get(1);
        messageView2.setText(format);
    }

    /**
     * Fills the source-account spinner from AccountRegistry for the given type key and records the
     * chosen account's fields whenever an item is picked.
     */
    private final void setupAccountSpinner(View view, final String str) {
        ArrayAdapter<String> buildAccountSpinner = AccountRegistry.Companion.buildAccountSpinner(this.requireActivity(), false, AccountTypes.Companion.getAccountNumberType(), str);
        Objects.requireNonNull(view);
        ((SearchableSpinner) view.findViewById(ResourceIds.spinner_from_acc)).setAdapter(buildAccountSpinner);
        ((SearchableSpinner) view.findViewById(ResourceIds.spinner_from_acc)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Lookups by position assume the spinner's rows line up with AccountRegistry's
                // filtered list, placeholder row included.
                if (position != 0) {
                    String accType = AccountRegistry.Companion.getFilteredAccountList().get(position).getAccType();
                    Log.e("onItemSelected: ", accType);
                    // For CASA accounts the account number field gets the account number; for any
                    // other type it gets the account name, while id and type are copied in both
                    // cases.
                    if (accType.equals("CASA")) {
                        AddTradingAccountFragment.this.setAccountId(AccountRegistry.Companion.getFilteredAccountList().get(position).getAccId());
                        AddTradingAccountFragment.this.setAccountType(AccountRegistry.Companion.getFilteredAccountList().get(position).getAccountType());
                        AddTradingAccountFragment.this.setAccountNumber(AccountRegistry.Companion.getFilteredAccountList().get(position).getAccountNo());
                    } else {
                        AddTradingAccountFragment.this.setAccountNumber(AccountRegistry.Companion.getFilteredAccountList().get(position).getAccName());
                        AddTradingAccountFragment.this.setAccountId(AccountRegistry.Companion.getFilteredAccountList().get(position).getAccId());
                        AddTradingAccountFragment.this.setAccountType(AccountRegistry.Companion.getFilteredAccountList().get(position).getAccountType());
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Order matters: the root view is stored first because the helpers below fetch views
        // through getRootView, as getView is not set until this method returns.
        View view = inflater.inflate(R.layout.fragment_add_trading_account, viewGroup, false);
        setRootView(view);
        this.accountInfoList = UserSession.Companion.getGeneralInfoList();
        setupAccountSpinner(getRootView(), "account_number");
        bindOtpRadioButtons(getRootView());
        bindSubmitButton(getRootView());
        // Shows the message for the default sms channel.
        updateOtpMessage();
        return getRootView();
    }

    private final void bindSubmitButton(View views) {
        ((NoushadCustomAppCompactButton) views.findViewById(ResourceIds.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddTradingAccountFragment.onSubmitClick(AddTradingAccountFragment.this, views, view);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so a recreated hierarchy is looked up fresh.
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for an id, else looks it up under getView and caches a hit; with no
     * view or no match it returns null and caches nothing.
     */
    public View findCachedView(int i) {
        View findViewById;
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null || (findViewById = root.findViewById(i)) == null) {
                return null;
            }
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    public final String getAccountTypeName() {
        return this.accountTypeName;
    }

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final void setAccountNumber(String str) {
        this.accountNumber = str;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(String str) {
        this.accountId = str;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getOtpChannel() {
        return this.otpChannel;
    }

    public final ArrayList<LabelValuePair> getConfirmList() {
        return this.confirmList;
    }

    public final String getOtpId() {
        return this.otpId;
    }

    public final void setOtpId(String str) {
        this.otpId = str;
    }

    public final void setAccountType(String str) {
        this.accountType = str;
    }

    public final void setAvailableBalance(String str) {
        this.availableBalance = str;
    }

    public final void setInvestorName(String str) {
        this.investorName = str;
    }

    public final void setInvestorType(String str) {
        this.investorType = str;
    }

    public final void setMarketValue(String str) {
        this.marketValue = str;
    }

    public final void setOtpValue(String str) {
        this.otpValue = str;
    }

    public final View getRootView() {
        View view = this.rootView;
        if (view != null) {
            return view;
        }
        // Reached when a view lookup runs before onCreateView has stored the root.
        throw new UninitializedPropertyAccessException("lateinit property rootViews has not been initialized");
    }

    public final void setRootView(View view) {
        this.rootView = view;
    }
}
