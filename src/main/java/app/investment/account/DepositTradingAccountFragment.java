/*
 * Runs a deposit form for trading accounts: the user picks a source account, then an investor code
 * filtered to it, enters an amount and remarks and chooses SMS or email for the one-time password.
 * Picking an account stores its id, type and number in fields, refills the investor-code spinner
 * and requests the available balance, which later drives the balance check. Submitting validates
 * the form and asks InvestorApi for investor info. The confirmation dialog is then filled from the
 * shared fields, and accepting it requests an OTP and opens InvestmentOtpActivity with those
 * values. The static call helpers are public entry points to these private steps.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import app.account.AppHelper;
import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AccountRegistry;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.http.EncryptedRequest;
import app.investor.InvestorApi;
import app.res.ResourceIds;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class DepositTradingAccountFragment extends Fragment {
    private String accountTypeCode = "";
    private String accountHint = "";
    private String accountNumber = "";

    private String accountName = "";
    private String accountId = "";

    private String accountType = "";
    private String investorName = "";
    private String investorCodeHint = "";
    private String investorTypeHint = "";
    private String balanceHint = "";
    private String amountHint = "";
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Holds "sms" or "email"; only the radio-button listeners change it, and the default matches
     * the SMS message shown when the view is created.
     */
    private String otpChannel = "sms";
    /**
     * Rebuilt by showConfirmation and passed whole to the OTP activity as the "confirmArray"
     * extra, so it must be filled before requestOtp runs.
     */
    private ArrayList<LabelValuePair> confirmationList = new ArrayList<>();
    private String otpId = "";
    private String otpValue = "";
    /**
     * Replaced in onCreateView with the session's user list; showConfirmation reads its first
     * entry for the account name row.
     */
    private ArrayList<UserGeneralInfo> userInfoList = new ArrayList();
    /**
     * Stays empty until fetchAccountInfo parses a response; validateInputs treats an empty value
     * as insufficient balance.
     */
    private String availableBalance = "";
    /**
     * Written by setInvestorName and shown in the confirmation as the investor name; the
     * investorName field is not touched by that setter.
     */
    private String investorName2 = "";
    private String investorType = "";
    /**
     * Set by the investor-code spinner to the chosen entry's account number, and sent both to
     * fetchInvestorInfo and to the OTP activity.
     */
    private String investorCode = "";
    public View rootView;
    /**
     * Caches views looked up through getViewById; cleared in onDestroyView so references to a
     * destroyed view hierarchy are not reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public DepositTradingAccountFragment() {
        super();
    }

    /**
     * Masks the first session user's mobile number or email and shows it after the localized "OTP
     * will be sent to" text. For SMS the "+88" prefix is removed, then the first three and
     * everything from index 9 on are kept. For example "+8801712345678" becomes "01712345678" and
     * then "017******78".
     */
    private final void updateOtpSelectionMessage() {
        String formattedMobile;
        TextView otpSelectionMessageTextView;
        String otpSelectionMessageDetail;
        if (Intrinsics.areEqual(this.otpChannel, "sms")) {
            String value = ((UserGeneralInfo) ((ArrayList) UserSession.Companion.getUserInfoList()).get(0)).getUserMobileNo();
            String countryCode = "+88";
            // Case-sensitive replace of every occurrence of the prefix; numbers stored without it
            // pass through unchanged.
            String stripped = StringsKt.replace(value, countryCode, "", false);
            String mobileStart = stripped.substring(0, 3);
            String mobileEnd = stripped.substring(9, stripped.length());
            formattedMobile = mobileStart + "******" + mobileEnd;
            otpSelectionMessageTextView = (NoushadCustomTextView) this.getRootView().findViewById(ResourceIds.otp_selection_message);
            otpSelectionMessageDetail = Localizer.Companion.localize("OTP will be sent to", this.requireContext());
            otpSelectionMessageTextView.setText(otpSelectionMessageDetail + " " + formattedMobile);
        } else {
            // Splits at "@". For example "abcdef@host" gives a start of "abcd" (capped at four
            // characters by Math.min), an end of "f" (the last character), and the masked form
            // "abcd******f@host".
            List emailParts = StringsKt.split(((UserGeneralInfo) ((ArrayList) UserSession.Companion.getUserInfoList()).get(0)).getUserEmail(), new String[]{"@"}, false, 0);
            String emailStart = ((String) emailParts.get(0)).substring(0, Math.min(4, ((String) emailParts.get(0)).length()));
            String emailEnd = ((String) emailParts.get(0)).substring(((String) emailParts.get(0)).length() - 1, ((String) emailParts.get(0)).length());
            formattedMobile = emailStart + "******" + emailEnd + "@" + emailParts.get(1);
            otpSelectionMessageTextView = (NoushadCustomTextView) this.getRootView().findViewById(ResourceIds.otp_selection_message);
            otpSelectionMessageDetail = Localizer.Companion.localize("OTP will be sent to", this.requireContext());
            otpSelectionMessageTextView.setText(otpSelectionMessageDetail + " " + formattedMobile);
        }
    }

    /**
     * Fills the source-account spinner from AccountRegistry filtered by the given type. The
     * listener then reads getFilteredAccountList at the same position, so spinner rows and that
     * list must stay aligned index for index.
     */
    private final void setupAccountSpinner(View views, String type) {
        AccountRegistry.Companion companion = AccountRegistry.Companion;
        FragmentActivity activity = this.requireActivity();
        ArrayAdapter<String> spinnerAdapter = companion.buildAccountSpinner(activity,
                false, AccountTypes.Companion.getAccountNumberType(), type);
        Intrinsics.checkNotNull(views);
        ((SearchableSpinner) views.findViewById(ResourceIds.spinner_from_acc)).setAdapter(spinnerAdapter);
        ((SearchableSpinner) views.findViewById(ResourceIds.spinner_from_acc)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the prompt row and leaves the stored account untouched.
                if (position != 0) {
                    String accountToNumberType = AccountRegistry.Companion.getFilteredAccountList().get(position).getAccType();
                    Log.e("onItemSelected: ", accountToNumberType);

                    // Only accounts whose type is "CASA" update the fragment; picking any other
                    // kind leaves the previous selection's values in place.
                    if (accountToNumberType.equals("CASA")) {
                        DepositTradingAccountFragment fragment = DepositTradingAccountFragment.this;
                        String selectedValue = AccountRegistry.Companion.getFilteredAccountList().get(position).getAccId();
                        fragment.setAccountId(selectedValue);

                        fragment = DepositTradingAccountFragment.this;
                        selectedValue = AccountRegistry.Companion.getFilteredAccountList().get(position).getAccountType();
                        fragment.setAccountType(selectedValue);

                        fragment = DepositTradingAccountFragment.this;
                        selectedValue = AccountRegistry.Companion.getFilteredAccountList().get(position).getAccountNo();
                        fragment.setAccountNumber(selectedValue);

                        // The account number must be stored first, because both the investor-code
                        // filter and the balance request read it from the fields.
                        DepositTradingAccountFragment.callFilterInvestorCodes(DepositTradingAccountFragment.this, DepositTradingAccountFragment.this.getAccountNumber());
                        DepositTradingAccountFragment.callFetchAccountInfo(DepositTradingAccountFragment.this);

                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * The static helpers forward to private methods so that anonymous listeners and other classes
     * can trigger these steps.
     */
    public static void callFetchAccountInfo(DepositTradingAccountFragment fragment) {
        fragment.fetchAccountInfo();
    }

    public static void callFilterInvestorCodes(DepositTradingAccountFragment fragment, String accountNo) {
        fragment.populateInvestorCodes(accountNo);
    }

    public static void callRequestOtp(DepositTradingAccountFragment fragment) {
        fragment.requestOtp();
    }

    public static void callShowConfirmation(DepositTradingAccountFragment fragment) {
        fragment.showConfirmation();
    }

    /**
     * On click, runs validateInputs and then asks InvestorApi for investor info on the chosen
     * account and investor code. The response goes to an InvestorInfoCallback that holds this
     * fragment.
     */
    private final void setupSubmitButton(View views) {
        ((NoushadCustomAppCompactButton) views.findViewById(ResourceIds.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (validateInputs(views)) {
                    // The channel is set only to "sms" or "email" in this class, so this check
                    // passes once validation does.
                    if (otpChannel.length() > 0) {
                        InvestorApi investorApi = InvestorApi.INSTANCE;
                        Context context = requireContext();
                        investorApi.fetchInvestorInfo(context, accountNumber, investorCode, new InvestorInfoCallback(DepositTradingAccountFragment.this));
                    }
                }
            }
        });
    }


    /**
     * Checks fields in a fixed order and stops at the first failure, showing a toast or a field
     * error and returning false. Only a form that passes every check returns true.
     */
    private final boolean validateInputs(View views) {
        if (((SearchableSpinner) views.findViewById(ResourceIds.spinner_from_acc)).getSelectedItemPosition() == 0) {
            Toast.makeText((Context) this.requireContext(), (CharSequence) "Please Select a Account", Toast.LENGTH_SHORT).show();
            return false;
        } else if (((SearchableSpinner) views.findViewById(ResourceIds.spinner_invest_code)).getSelectedItemPosition() == 0) {
            Toast.makeText((Context) this.requireContext(), (CharSequence) "Please Select a Invest Code", Toast.LENGTH_SHORT).show();
            return false;
        } else if (String.valueOf(((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).getText()).length() == 0) {
            ((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).setError(Localizer.Companion.localize("Field cannot be left "
                    + "blank.", this.requireContext()));
            ((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).requestFocus();
            return false;
        } else if (StringsKt.toDoubleOrNull(String.valueOf(((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).getText())) == null || Double.parseDouble(String.valueOf(((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).getText())) <= (double) 0) {
            ((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).setError(Localizer.Companion.localize("Amount should be " +
                    "greater than zero.", this.requireContext()));
            return false;
        } else if (this.availableBalance.length() == 0 || Double.parseDouble(String.valueOf(((NoushadCustomEditText) views.findViewById(ResourceIds.extAmount)).getText())) > Double.parseDouble(this.availableBalance)) {
            Toast.makeText((Context) this.requireContext(), (CharSequence) "Insufficient balance", Toast.LENGTH_LONG).show();
            return false;
        } else if (String.valueOf(((NoushadCustomEditText) views.findViewById(ResourceIds.extRemarks)).getText()).length() == 0) {
            ((NoushadCustomEditText) views.findViewById(ResourceIds.extRemarks)).setError(Localizer.Companion.localize("Field cannot be left "
                    + "blank.", this.requireContext()));
            ((NoushadCustomEditText) views.findViewById(ResourceIds.extRemarks)).requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the selected account's id, type and number, plus the first session user's customer id,
     * to the account-info endpoint through EncryptedRequest. The callback stores and displays the
     * available balance.
     */
    private final void fetchAccountInfo() {
        ArrayList postBodyTmp = new ArrayList();
        String url = AppConfig.Companion.getBaseUrl()
                +
                "info_pull/get_account_info";
        postBodyTmp.add(new Pair("acc_id", this.accountId));
        postBodyTmp.add(new Pair("account_type", this.accountType));
        postBodyTmp.add(new Pair("type", "account"));
        postBodyTmp.add(new Pair("acc_no", this.accountNumber));
        postBodyTmp.add(new Pair("customer_id", ((UserGeneralInfo) ((ArrayList) UserSession.Companion.getUserInfoList()).get(0)).getCfId()));

        Context data = this.requireContext();
        new EncryptedRequest(data, url, (List) postBodyTmp, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onStart() {
                Context it = data;
                // The page loader is toggled with false when the request starts and with true in
                // onComplete.
                ReceiptDialogs.Companion.togglePageLoader(it, false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The balance is parsed only when the stored account type equals
                    // "account_number"; for other types the response is only logged.
                    if (Intrinsics.areEqual(getAccountType(), "account_number")) {
                        JSONObject jsonobject = jsonObject.getJSONObject("DATA");
                        jsonobject = jsonobject.getJSONObject("accountInfo");
                        // optString returns an empty string when the key is absent, which later
                        // makes validateInputs report insufficient balance.
                        String availableBalance = jsonobject.optString("availableBalance");
                        setAvailableBalance(availableBalance);
                        ((NoushadCustomTextView) getRootView().findViewById(ResourceIds.txtAvailableBalance)).setText(AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(getAvailableBalance()));
                    }
                } catch (Exception e) {
                    // Parse failures are logged only, so the previous balance value and text stay
                    // as they were.
                    Log.e("response", "response error : " + e.getMessage());
                }
                Log.e("response", "response: " + response);
            }

            @Override
            public void onComplete() {
                Context it = data;
                ReceiptDialogs.Companion.togglePageLoader(it, true);
            }

            @Override
            public void onError(String error, String status) {
                Log.e("response", "response: " + error);
                // The server's error text is shown to the user as is.
                Toast.makeText(data, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the investor-code spinner for one account. It starts with a placeholder, adds every
     * session investor account and keeps those whose investor account number equals accountNo.
     * Spinner labels come from the filtered list, so spinner position n maps to filterInvestList
     * index n.
     */
    private final void populateInvestorCodes(String accountNo) {
        ArrayList tempInvestList = new ArrayList();
        tempInvestList.add(new UserAccountInfo("", Localizer.localize("Select Investor Code"), "", ""));
        tempInvestList.addAll((Collection) UserSession.Companion.getInvestorAccountList());
        // The placeholder is split off before filtering so it always stays first, whatever its own
        // field values are.
        Collection firstItem = (Collection) CollectionsKt.listOf(tempInvestList.get(0));
        Iterable remainingItems = (Iterable) CollectionsKt.drop(tempInvestList, 1);
        Collection matchingItems = new ArrayList();

        for (Object element : remainingItems) {
            UserAccountInfo it = (UserAccountInfo) element;
            if (it.getInvestorAccountNo().equals(accountNo)) {
                matchingItems.add(element);
            }
        }

        // For example, with three investor accounts in the session of which two match, the list
        // holds the placeholder plus two entries, giving three spinner rows.
        List filterInvestList = CollectionsKt.plus(firstItem, (Iterable) matchingItems);
        ArrayList investCodeSpinnerArr = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) filterInvestList, 10));

        int index = 0;
        for (Object item : filterInvestList) {
            UserAccountInfo it = (UserAccountInfo) item;
            // Row 0 shows the localized prompt; other rows read "name: account number".
            if (index == 0) {
                investCodeSpinnerArr.add(Localizer.localize("Select Investor Code"));

            } else {
                investCodeSpinnerArr.add(it.getAccName() + ": " + it.getAccountNo());

            }
            ++index;
        }

        int spinnerId = ResourceIds.spinner_invest_code;

        ((SearchableSpinner) this.getViewById(spinnerId)).setAdapter(new ArrayAdapter(this.requireContext(), bd.com.primebank.pib.altitudemobile.R.layout.custom_spinner, (List) investCodeSpinnerArr));

        SearchableSpinner spinner = (SearchableSpinner) this.getViewById(spinnerId);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing the prompt row keeps any earlier investor code instead of clearing it.
                if (position != 0) {

                    DepositTradingAccountFragment fragment = DepositTradingAccountFragment.this;
                    // The stored code is the entry's account number, not the investor account
                    // number the list was filtered on.
                    String selectedAccountNo = ((UserAccountInfo) filterInvestList.get(position)).getAccountNo();
                    fragment.setInvestorCode(selectedAccountNo);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Wires the two OTP channel buttons. Each click sets the channel, unchecks the other button by
     * hand and refreshes the masked destination message.
     */
    private final void setupOtpRadioButtons(View views) {
        ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                otpChannel = "email";
                ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_sms)).setChecked(false);
                updateOtpSelectionMessage();
            }

        });
        ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_sms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                otpChannel = "sms";
                ((NoushadCustomAppCompactRadioButton) views.findViewById(ResourceIds.btn_otp_email)).setChecked(false);
                updateOtpSelectionMessage();
            }

        });
    }

    /**
     * Requests an OTP for the stored account, with otpType "pay_bill" and the chosen channel. On
     * success it saves the returned id and value and starts InvestmentOtpActivity with the
     * confirmation rows and transfer details.
     */
    private final void requestOtp() {
        ArrayList postBodyTmp = new ArrayList(20);
        postBodyTmp.add(new Pair("otpType", "pay_bill"));
        postBodyTmp.add(new Pair("otp_channel", this.otpChannel));
        postBodyTmp.add(new Pair("account_type", this.accountType));
        postBodyTmp.add(new Pair("account_number", this.accountNumber));
        postBodyTmp.add(new Pair("acc_id", this.accountId));

        ArrayList postBody = postBodyTmp;
        String url = AppConfig.Companion.getBaseUrl()
                +
                "skyotp/generate";
        Context data = this.requireContext();
        new EncryptedRequest(data, url, (List) postBody, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onStart() {
                Context it = requireContext();
                ReceiptDialogs.Companion.toggleProcessingDialog(it, false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Context it = requireContext();
                    // The processing dialog is toggled with true before parsing, as well as in
                    // onComplete.
                    ReceiptDialogs.Companion.toggleProcessingDialog(it, true);
                    JSONObject obj = new JSONObject(response);
                    // getString throws when a key is missing; the catch rethrows that through
                    // sneakyThrow, so the failure leaves the callback rather than being swallowed.
                    String value = obj.getString("otp_id");
                    setOtpId(value);
                    value = obj.getString("otp_value");
                    setOtpValue(value);
                    Intent intent = new Intent(requireContext(), InvestmentOtpActivity.class);
                    intent.putParcelableArrayListExtra("confirmArray", confirmationList);
                    intent.putExtra("transfer_type", "deposit_amount");
                    intent.putExtra("extra_intent", false);
                    intent.putExtra("otpChannel", otpChannel);
                    intent.putExtra("otp_id", otpId);
                    intent.putExtra("investor_code", investorCode);
                    // This extra carries "ea_fund_transfer", while the request body above sent
                    // "pay_bill" as the OTP type.
                    intent.putExtra("otpType", "ea_fund_transfer");
                    // The amount is read from the field again at launch time, not from a stored
                    // copy.
                    intent.putExtra("amount", String.valueOf(((NoushadCustomEditText) getViewById(ResourceIds.extAmount)).getText()));
                    intent.putExtra("accNo", accountNumber);
                    intent.putExtra("account_type", accountType);
                    intent.putExtra("from_account", accountId);
                    intent.putExtra("ftType", "deposit");
                    startActivity(intent);
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onComplete() {
                Context it = requireContext();
                ReceiptDialogs.Companion.toggleProcessingDialog(it, true);
            }

            @Override
            public void onError(String error, String status) {
                DialogHelper helper = new DialogHelper();
                Context context = DepositTradingAccountFragment.this.getContext();
                // A null error message makes checkNotNull throw instead of showing the alert.
                Intrinsics.checkNotNull(error);
                helper.showAlertDialog(context, "Attention!", error, false);
            }

            // Rethrows checked exceptions without declaring them
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so it never fails, and the checked exception
                // is thrown as it is. The RuntimeException return type lets callers write "throw
                // sneakyThrow(e)" to satisfy flow analysis.
                throw (T) thrown;
            }
        });
    }

    /**
     * Clears and refills the eight confirmation rows from the fields and the amount box, then
     * shows the confirmation dialog. Any result from that dialog calls requestOtp, whatever string
     * it passes.
     */
    private final void showConfirmation() {
        this.confirmationList.clear();
        // The "Account Name" row shows the user's name from the first user-info entry, not a name
        // tied to the chosen account.
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Account Name", this.requireContext()), ((UserGeneralInfo) this.userInfoList.get(0)).getUserName()));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Account Number", this.requireContext()), this.accountNumber));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Investor Name", this.requireContext()), this.investorName2));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Investor Code", this.requireContext()), this.investorCode));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Investor Type", this.requireContext()), this.investorType));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Available Balance", this.requireContext()), AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(this.availableBalance)));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Deposit Amount", this.requireContext()), AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(String.valueOf(((NoushadCustomEditText) this.getViewById(ResourceIds.extAmount)).getText()))));
        // For example a balance of "1000" and an amount of "250" give 750.0, which becomes "750.0"
        // before formatAmount. validateInputs has already ensured the amount does not exceed the
        // balance.
        double remainingBalance = Double.parseDouble(this.availableBalance) - Double.parseDouble(String.valueOf(((NoushadCustomEditText) this.getViewById(ResourceIds.extAmount)).getText()));
        this.confirmationList.add(new LabelValuePair(Localizer.Companion.localize("Remaining Balance After Deposit", this.requireContext()), AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(String.valueOf(remainingBalance))));

        ReceiptDialogs.Companion.showConfirmationDialog(this.requireContext(), this.confirmationList, AccountTypes.Companion.getOwnAccountLabel(), new ReceiptDialogs.OtpCallback() {
            @Override
            public void onResult(String callBackForConfirmOrSuccess) {
                DepositTradingAccountFragment.callRequestOtp(DepositTradingAccountFragment.this);
            }
        }, "investment");
    }

    public final String getOtpId() {
        return this.otpId;
    }

    public final void setOtpId(String otpId) {
        this.otpId = otpId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is stored before any setup because the following calls read it through
        // getRootView, which throws while it is unset.
        View view = inflater.inflate(bd.com.primebank.pib.altitudemobile.R.layout.fragment_deposit_trading_account, container, false);
        this.setRootView(view);
        this.userInfoList = UserSession.Companion.getUserInfoList();
        this.setupAccountSpinner(this.getRootView(), "account_number");
        this.setupOtpRadioButtons(this.getRootView());
        this.setupSubmitButton(this.getRootView());
        // Sets the initial SMS message; it needs the user list already loaded from the session.
        this.updateOtpSelectionMessage();
        return this.getRootView();
    }

    public final void setOtpValue(String otpValue) {
        this.otpValue = otpValue;
    }

    /**
     * Throws an uninitialized-property exception when called before onCreateView has stored the
     * view; the null return after it is never reached.
     */
    public final View getRootView() {
        View root = this.rootView;
        if (root != null) {
            return root;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rootViews");
        return null;
    }

    public final void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is destroyed so a recreated view gets fresh lookups.
        super.onDestroyView();
        this.clearViewCache();
    }

    public final String getInvestorCode() {
        return this.investorCode;
    }

    public final void setInvestorCode(String investorCode) {
        this.investorCode = investorCode;
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Looks a view up in the fragment's view once and caches it
    public View getViewById(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public final String getAccountType() {
        return this.accountType;
    }

    public final void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public final String getAccountTypeCode() {
        return this.accountTypeCode;
    }

    public final String getAvailableBalance() {
        return this.availableBalance;
    }

    public final void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public final ArrayList<LabelValuePair> getConfirmationList() {
        return this.confirmationList;
    }

    /**
     * Stores into investorName2, the field the confirmation's investor name row reads.
     */
    public final void setInvestorName(String investorName) {
        this.investorName2 = investorName;
    }

    /**
     * Feeds the confirmation's "Investor Type" row.
     */
    public final void setInvestorType(String investorType) {
        this.investorType = investorType;
    }

    public final String getOtpChannel() {
        return this.otpChannel;
    }
}
