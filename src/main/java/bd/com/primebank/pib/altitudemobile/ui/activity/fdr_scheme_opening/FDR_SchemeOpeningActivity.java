/*
 * Drives a form that opens a fixed deposit or a scheme account, funded from one of the user's own
 * accounts, and picks its mode by comparing AccountTypes's own-account label with the localized
 * "Scheme Opening". onCreate wires the views and starts a chain of loads: the view model's branch
 * LiveData is observed first, and the first branch response starts the product request, whose
 * parsed products then fill the tenure and installment spinners. Choosing a debit account fetches
 * its balance, and a positive balance is required before submission. The chosen account, branch,
 * product and tenure are kept in this activity's fields until the OTP step reads them. That step
 * starts when the confirmation dialog calls back onResult, which generates an OTP and passes those
 * fields to FundTransferOtpActivity.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.fdr_scheme_opening;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel;
import bd.com.primebank.pib.altitudemobile.model.FdrScheme.ProductList;
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair;
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.webview.GeneralCamViewActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomAppCompactRadioButton;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.google.gson.Gson;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.account.AppHelper;
import app.account.DialogHelper;
import app.listener.BalanceCallback;
import app.common.AppConfig;
import app.core.AccountTypes;
import app.core.AccountRegistry;
import app.core.ReceiptDialogs;
import app.core.UserSession;
import app.http.EncryptedRequest;
import app.net.ApiService;
import app.net.ApiServiceProvider;
import app.net.NetworkHelper;
import app.net.Resource;
import app.viewmodel.InvestmentViewModelFactory;
import fundtransfer.FundTransferViewModelClass;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for opening either a fixed deposit (FDR) or a scheme account. The mode comes from
 * AccountTypes's own-account label: it is scheme mode when that label equals the localized "Scheme
 * Opening", and FDR mode otherwise. The flow runs: branches load, then products load, then the
 * user submits; the form is validated, a confirmation dialog is shown, an OTP is generated, and
 * FundTransferOtpActivity opens with the collected values.
 */
public final class FDR_SchemeOpeningActivity extends BaseCompactActivity implements ReceiptDialogs.OtpCallback {
    /**
     * Assigned in setupViews; getInternetDetector throws until that has run, so both observe
     * methods depend on setupViews having run first.
     */
    public NetworkHelper internetDetector;
    /**
     * Created in setupViews and read by observeBranches and observeProducts, which throw an
     * uninitialized-property exception if it is still null.
     */
    private FundTransferViewModelClass fundTransferViewModel;
    /**
     * Maps a view id to the view found for it, filled lazily by getCachedView so each id is looked
     * up through findViewById at most once after a hit.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Holds "sms" or "email"; the default matches the message updateOtpMessage shows in onCreate,
     * and the value is sent in the OTP request and passed on to the OTP screen.
     */
    private String otpChannel ="sms";
    /**
     * Rebuilt by showConfirmation on every submit and later sent to the OTP screen as
     * "confirmArray", so the rows shown and the rows sent always match.
     */
    private ArrayList<LabelValuePair> confirmDetails = new ArrayList<>();
    private String pendingSelection = "";
    /**
     * Set only when a real product is picked, so they keep the last picked product until another
     * one is chosen.
     */
    private String productCode = "";
    private String productName = "";

    private ArrayList<String> productNames = new ArrayList<>();
    /**
     * Holds one ProductList per parsed product, in the same order as productNames minus its
     * leading placeholder, so product spinner position p maps to index p - 1 here.
     */
    private ArrayList<ProductList> productDetails = new ArrayList<>();
    private ArrayList<String> tenureLabels = new ArrayList<>();
    private String accountTypeCode = "";
    /**
     * The account fields are all filled from the same registry entry when a debit account is
     * chosen, and loadBalance and requestOtp read them.
     */
    private String accountId = "";
    private String accountType = "";
    private String accountName = "";
    private String debitAccountNumber = "";
    /**
     * Raw available balance text; an empty string means no balance was found, and the submit
     * handler then refuses to continue.
     */
    private String balance = "";
    /**
     * Parallel to the branch spinner shifted by one, because the spinner's position 0 is the
     * "Please Select" placeholder that has no entry here.
     */
    private ArrayList<LabelValuePair> branchList = new ArrayList<>();
    /**
     * Key of the chosen tenure, sent to the OTP screen as "term"; it becomes an empty string when
     * the tenure spinner position has no matching key.
     */
    private String tenureMonth = "";
    private ArrayList<String> pendingNames = new ArrayList<>();
    /**
     * Opened by a tap on the interest-rate hint, which passes it to the web screen.
     */
    private String interestRateUrl = "";
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Filled by the balance callback whenever charge information arrives for the chosen account.
     */
    private ChargeFeeModel charges;
    /**
     * Code of the chosen advising branch, taken from branchList, not from the spinner's displayed
     * text.
     */
    private String branchCode = "";
    /**
     * Captured from the amount field by validateForm on each submit, so the value sent onward is
     * the one that was validated.
     */
    private String amount = "";


    @Override
    protected void onCreate(Bundle bundle) {
        // The base class must set up the activity before the layout is inflated and views are
        // looked up.
        super.onCreate(bundle);
        // Every later getCachedView call depends on this layout having been set, or findViewById
        // returns null.
        setContentView(R.layout.activity_fdr_scheme_statement);
        // Must run before observeBranches, because it creates internetDetector and the view model
        // that the branch and product loads both read.
        setupViews();
        setupAccountSpinner();
        // Starts the load chain; products are requested only after the branch response arrives.
        observeBranches();
        setupBackButton();
        setupClickListeners();
        setupOtpOptions();
        // Shows the default SMS target right away, before the user touches either OTP radio
        // button.
        updateOtpMessage();
    }

    /**
     * Position i indexes the registry's account list directly, unlike the branch and product
     * spinners, which subtract one from the position.
     */
    private final void setupAccountSpinner() {
        ((SearchableSpinner) getCachedView(R.id.spinner_from_acc)).setAdapter(AccountRegistry.companion.buildAccountSpinnerWithFlag(this, true, AccountTypes.companion.getAccountNumberType(), "", true));
        ((SearchableSpinner) getCachedView(R.id.spinner_from_acc)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                Intrinsics.checkNotNullParameter(view, "view");
                // Position 0 is ignored, so the account fields and balance keep their previous
                // values when it is chosen again.
                if (i != 0) {
                    // All five account fields come from the same registry entry, so they always
                    // describe one account.
                    setDebitAccountNumber(((UserAccountInfo) AccountRegistry.companion.getAccountNumberList().get(i)).getAccountNo());
                    setAccountTypeCode(((UserAccountInfo) AccountRegistry.companion.getAccountNumberList().get(i)).getAccountTypeCode());
                    setAccountId(((UserAccountInfo) AccountRegistry.companion.getAccountNumberList().get(i)).getAccId());
                    setAccountType(((UserAccountInfo) AccountRegistry.companion.getAccountNumberList().get(i)).getAccountType());
                    setAccountName(((UserAccountInfo) AccountRegistry.companion.getAccountNumberList().get(i)).getAccName());
                    // Called last because it reads accountId, accountType and debitAccountNumber,
                    // which the lines above have just set.
                    loadBalance();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Turns a branch response into the branch spinner and its branchList, and also triggers the
     * product load.
     */
    private final void populateBranches(Response<Object> apiResponse) {
        try {
            // The product request starts here, on the branch response and before the branches are
            // parsed, so products never load without a branch response.
            observeProducts();
            // The untyped body is serialized with Gson and parsed again as a JSONObject so it can
            // be read by key; getJSONArray throws when "branch" is missing, and the catch rethrows
            // it.
            JSONObject response = new JSONObject(new Gson().toJson(apiResponse.body()));
            Log.e("vred", response.toString());
            JSONArray branches = response.getJSONArray("branch");
            // Cleared before refilling, so a repeated response replaces the list instead of
            // appending to it.
            this.branchList.clear();
            ArrayList branchNames = new ArrayList();
            // Placeholder at position 0, which validateForm treats as no branch chosen.
            branchNames.add("Please Select");
            int length = branches.length();
            for (int i = 0; i < length; i++) {
                JSONObject branch = branches.getJSONObject(i);
                this.branchList.add(new LabelValuePair(branch.getString("branchName"), branch.getString("branchCode")));
                branchNames.add(branch.getString("branchName"));
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.simple_spinner_black_text, branchNames);
            int i2 = R.id.spinner_branch_name;
            ((SearchableSpinner) getCachedView(i2)).setAdapter(arrayAdapter);
            ((SearchableSpinner) getCachedView(i2)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    // Position 0 is the placeholder and leaves branchCode unchanged.
                    if (position != 0) {
                        // The offset of one skips the placeholder: spinner position 3, for
                        // example, reads branchList entry 2.
                        String value = ((LabelValuePair) getBranchList().get(position - 1)).getValue();
                        Intrinsics.checkNotNull(value);
                        setBranchCode(value);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Throwable th) {
            // The original throwable propagates unchanged; rethrow does not wrap it.
            throw rethrow(th);
        }
    }

    /**
     * Observes the branch list request and routes each status to the processing dialog, the branch
     * parser or an error dialog.
     */
    private final void observeBranches() {
        NetworkHelper networkHelper = getInternetDetector();
        Intrinsics.checkNotNull(networkHelper);
        // Without a network, nothing is observed, and because products are requested only from the
        // branch response, neither spinner gets filled.
        if (!networkHelper.isNetworkAvailable()) {
            showInternetError();
            return;
        }
        FundTransferViewModelClass fundTransferViewModel = this.fundTransferViewModel;
        if (fundTransferViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundTransferViewModelClass");
            fundTransferViewModel = null;
        }
        // Observed with this activity as lifecycle owner, so updates stop when the activity is
        // destroyed.
        LiveData<Resource<Response<Object>>> bankBranchName = fundTransferViewModel.getBankBranchName();
        bankBranchName.observe(FDR_SchemeOpeningActivity.this, new Observer<Resource<Response<Object>>>() {
            @Override
            public void onChanged(Resource<Response<Object>> apiResponseResource) {
                switch (apiResponseResource.getStatus()) {
                    case LOADING:
                        // Throughout this class the flag is false when work starts and true when a
                        // result or error arrives.
                        ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, false);
                        return;
                    case SUCCESS:
                        ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
                        Response<Object> it = apiResponseResource.getData();
                        // A success without data leaves the branch spinner without an adapter.
                        if (it != null) {
                            populateBranches(it);
                        }
                        return;
                    case ERROR:
                        ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
                        DialogHelper dialogHelper = getDialogHelper();
                        Context receiver$0 = FDR_SchemeOpeningActivity.this;
                        String string = receiver$0.getString(R.string.errorMessage);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.errorMessage)");
                        // Any failure shows the generic errorMessage text, not the server's
                        // reason.
                        dialogHelper.showInfoDialog(receiver$0, "Attention!", string, "Done", false);
                        return;
                    default:
                        return;
                }

            }
        });
    }

    /**
     * Same status handling as observeBranches, but for the product list, whose success feeds
     * populateProducts.
     */
    private final void observeProducts() {
        NetworkHelper networkHelper = getInternetDetector();
        Intrinsics.checkNotNull(networkHelper);
        if (!networkHelper.isNetworkAvailable()) {
            showInternetError();
            return;
        }
        FundTransferViewModelClass fundTransferViewModel = this.fundTransferViewModel;
        if (fundTransferViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fundTransferViewModelClass");
            fundTransferViewModel = null;
        }
        // The request carries the localized own-account label, so the products returned follow the
        // FDR or scheme mode.
        LiveData<Resource<Response<Object>>> fdrProducts = fundTransferViewModel.getFdrProducts(Localizer.localize(AccountTypes.companion.getOwnAccountLabel()));
        FDR_SchemeOpeningActivity receiver$0 = FDR_SchemeOpeningActivity.this;
        fdrProducts.observe(receiver$0, new Observer<Resource<Response<Object>>>() {
            @Override
            public void onChanged(Resource<Response<Object>> apiResponseResource) {
                switch (apiResponseResource.getStatus()) {
                    case LOADING:
                        ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, false);
                        return;
                    case SUCCESS:
                        ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
                        Response<Object> it = apiResponseResource.getData();
                        if (it != null) {
                            populateProducts(it);
                        }
                        return;
                    case ERROR:
                        ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
                        DialogHelper dialogHelper = getDialogHelper();
                        Context receiver$0 = FDR_SchemeOpeningActivity.this;
                        String string = receiver$0.getString(R.string.errorMessage);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.errorMessage)");
                        dialogHelper.showInfoDialog(receiver$0, "Attention!", string, "Done", false);
                        return;
                    default:
                        return;
                }

            }
        });
    }

    /**
     * Builds productNames and productDetails from the response, then binds the product spinner.
     */
    private final void populateProducts(Response<Object> apiResponse) {
        try {
            String json = new Gson().toJson(apiResponse.body());
            // optJSONArray returns null for a missing "products" key, which becomes an empty
            // array, leaving only the placeholder in the spinner.
            JSONArray products = new JSONObject(json).optJSONArray("products");
            if (products == null) {
                products = new JSONArray();
            }
            // Both lists are cleared together so they stay aligned with each other after a
            // repeated response.
            productNames.clear();
            productNames.add("Please Select");
            productDetails.clear();
            int length = products.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = products.optJSONObject(i);
                // Items that are not objects are skipped in both lists at once, which keeps the p
                // - 1 mapping between spinner and details intact.
                if (item != null) {
                    // Missing name or code falls back to "Unknown" rather than failing the whole
                    // parse.
                    String name = item.optString("productName", "Unknown");
                    String code = item.optString("productCode", "Unknown");
                    productNames.add(name);
                    JSONArray termValues = item.optJSONArray("termValue");
                    if (termValues == null) {
                        termValues = new JSONArray();
                    }
                    JSONArray installmentAmounts = item.optJSONArray("installmentAmount");
                    if (installmentAmounts == null) {
                        installmentAmounts = new JSONArray();
                    }
                    // Each per-product list starts with "Please Select", so tenure and installment
                    // spinner positions equal list indexes: position 2 reads index 2 of the key
                    // list.
                    List<String> tenureKeys = CollectionsKt.mutableListOf(new String[]{"Please Select"});
                    List<String> tenureValues = CollectionsKt.mutableListOf(new String[]{"Please Select"});
                    List<String> installments = CollectionsKt.mutableListOf(new String[]{"Please Select"});
                    int termCount = termValues.length();
                    for (int i2 = 0; i2 < termCount; i2++) {
                        JSONObject term = termValues.optJSONObject(i2);
                        if (term != null) {
                            // each term entry holds a single key/value pair
                            String key = (String) term.keys().next();
                            tenureKeys.add(key);
                            // A key without a string value falls back to "0".
                            tenureValues.add(term.optString(key, "0"));
                        }
                    }
                    // Installments are read only in scheme mode; in FDR mode the list holds just
                    // the placeholder, which matches the installment row that setupViews hides.
                    if (Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", this))) {
                        int installmentCount = installmentAmounts.length();
                        for (int i2 = 0; i2 < installmentCount; i2++) {
                            installments.add(installmentAmounts.optString(i2, "0"));
                        }
                    }
                    productDetails.add(new ProductList(name, code, tenureKeys, tenureValues, installments));
                }
            }
            // The spinner is bound only after both lists are complete, so no selection can read a
            // half-built list.
            setupProductSpinner();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Binds product names to the product spinner; picking a product rebuilds the dependent
     * spinners and records its name and code.
     */
    private final void setupProductSpinner() {
        ArrayAdapter termAdapter = new ArrayAdapter(this, R.layout.simple_spinner_black_text, productNames);
        ((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_product_name)).setAdapter(termAdapter);
        ((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_product_name)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                ((NoushadCustomTextView) getCachedView(R.id.tv_interest_details)).setVisibility(i != 0 ? View.VISIBLE : View.GONE);
                // The placeholder hides the interest hint and leaves the previous product's name,
                // code and spinners in place.
                if (i != 0) {
                    // Position 2, for example, reads productDetails entry 1, because of the
                    // placeholder at position 0.
                    Object obj = getProductDetails().get(i - 1);
                    Intrinsics.checkNotNullExpressionValue(obj, "productListDetails[position - 1]");
                    ProductList productList = (ProductList) obj;
                    // New adapters replace the tenure and installment lists, so earlier choices
                    // there reset to their first entry.
                    setupTenureSpinner(productList);
                    setupInstallmentSpinner(productList);
                    setupInterestLink();
                    FDR_SchemeOpeningActivity.this.setProductName(productList.getProductName());
                    FDR_SchemeOpeningActivity.this.setProductCode(productList.getProductCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    // Highlights the "click here" part of the interest rate hint.
    private final void setupInterestLink() {
        SpannableString text = new SpannableString(getString(R.string.to_know_about_interest_rates_maturity_value_please_click_here));
        // Case-sensitive search for the phrase within the localized hint string.
        int start = StringsKt.indexOf(text, "click here", 0, false);
        // 10 is the length of "click here", so the spans cover exactly that phrase: a start of 40
        // gives an end of 50.
        int end = start + 10;
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // All three spans share one range, and the exclusive flags stop text inserted at either
        // edge from taking the styling.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#0D47A1")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((NoushadCustomTextView) getCachedView(R.id.tv_interest_details)).setText(text);
    }

    /**
     * No listener is set here; showConfirmation and requestOtp read the selected item straight
     * from the spinner.
     */
    private final void setupInstallmentSpinner(ProductList productList) {
        ArrayAdapter installmentAdapter = new ArrayAdapter(this, R.layout.simple_spinner_black_text, productList.getValueInstallmentAmmountList());
        ((SearchableSpinner) getCachedView(R.id.spinner_installment_amount)).setAdapter(installmentAdapter);
    }

    /**
     * Binds the tenure labels and stores the key matching each selected position in tenureMonth.
     */
    private final void setupTenureSpinner(ProductList productList) {
        ArrayAdapter tenureAdapter = new ArrayAdapter(this, R.layout.simple_spinner_black_text, productList.getMonthAmount());
        ((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_tenure_month)).setAdapter(tenureAdapter);
        ((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_tenure_month)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // getOrNull returns null for a position past the end of the key list, and the next
                // line turns that into an empty tenureMonth.
                String key = (String) CollectionsKt.getOrNull(productList.getKeyValueMonthYear(), i);
                setTenureMonth(key == null ? "" : key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Creates the helpers, sets mode-specific labels and visibility, and builds the view model, in
     * the order the rest of onCreate needs.
     */
    private final void setupViews() {
        // Created first, because observeBranches checks the network through getInternetDetector.
        setInternetDetector(new NetworkHelper(this));
        ((NoushadCustomTextView) getCachedView(R.id.title_fdr_or_scheme)).setText(AccountTypes.companion.getOwnAccountLabel());

        ((NoushadCustomAppCompactButton) getCachedView(R.id.btn_submit)).setBackground(getDrawable(R.drawable.button_background));
        ((NoushadCustomAppCompactButton) getCachedView(R.id.btn_submit)).setTextColor(getColor(R.color.white));
        ((NoushadCustomAppCompactButton) getCachedView(R.id.btn_submit)).setText("Submit");
        // Fixed rate page that the interest hint opens in the web screen.
        interestRateUrl = "https://www.bank.example/interest-or-profit-rates";
        // Scheme mode hides the amount entry and relabels tenure in years; FDR mode hides the
        // installment row. validateForm and showConfirmation branch on the same label test.
        if (Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", this))) {
            ((NoushadCustomTextView) getCachedView(R.id.txv_label_month)).setText(Localizer.companion.localize("Select Scheme Tenure (Years)", this));
            ((NoushadCustomEditText) getCachedView(R.id.edt_fdr_scheme_amount)).setVisibility(View.GONE);
            ((NoushadCustomTextView) getCachedView(R.id.txtv_fdr_scheme_amount_lbl)).setVisibility(View.GONE);
            ((NoushadCustomTextView) getCachedView(R.id.txv_disclaimer)).setText(Localizer.companion.localize("dps_hints", this));
        } else {
            ((NoushadCustomTextView) getCachedView(R.id.txv_installment_amount_lbl)).setVisibility(View.GONE);
            ((LinearLayout) getCachedView(R.id.spinner_installment_amount_layout)).setVisibility(View.GONE);
            ((NoushadCustomTextView) getCachedView(R.id.txv_disclaimer)).setText(Localizer.companion.localize("fdr_hints", this));
        }

        // The view model comes from ViewModelProvider scoped to this activity, with a factory
        // built around the API service.
        this.fundTransferViewModel = new ViewModelProvider(this, new InvestmentViewModelFactory(new ApiServiceProvider().createService(this, ApiService.class), null)).get(FundTransferViewModelClass.class);
    }

    private final void setupBackButton() {
        ((LinearLayout) getCachedView(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes this screen without a prompt and drops any partly filled form.
                finish();
            }
        });
    }

    private final void setupClickListeners() {
        ((NoushadCustomAppCompactButton) getCachedView(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Validation runs first, so the balance check below sees a complete form.
                if (validateForm()) {
                    // The balance must be non-empty and positive: an empty value or "0.00" shows
                    // the toast, while "250.50" leads to the confirmation dialog.
                    if (!balance.isEmpty() && Double.parseDouble(balance) > 0.0) {
                        showConfirmation();
                    } else {
                        Toast.makeText(FDR_SchemeOpeningActivity.this, Localizer.companion.localize("Please check your balance", FDR_SchemeOpeningActivity.this), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        ((NoushadCustomTextView) getCachedView(R.id.tv_interest_details)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // startActivity returns at once, so this false/true pair only brackets the launch
                // of the web screen.
                ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, false);
                Intent intent = new Intent(FDR_SchemeOpeningActivity.this, GeneralCamViewActivity.class);
                // The web screen receives the interest rate page and the heading "Rate".
                intent.putExtra("url_extra", interestRateUrl).putExtra("heading_extra", "Rate");
                startActivity(intent);
                ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
            }
        });
    }

    /**
     * Builds the confirmation rows in display order and shows the dialog; the dialog's callback
     * continues the flow.
     */
    private final void showConfirmation() {
        // Cleared so rows from an earlier submit do not pile up.
        confirmDetails.clear();
        confirmDetails.add(new LabelValuePair("Product Name", productName));
        confirmDetails.add(new LabelValuePair("Account Name", accountName));
        confirmDetails.add(new LabelValuePair("Source Account", debitAccountNumber));
        // Scheme mode shows installment and tenure from the spinners; FDR mode shows the typed
        // amount instead.
        if (Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", this))) {
            confirmDetails.add(new LabelValuePair("Installment Amount", ((SearchableSpinner) getCachedView(R.id.spinner_installment_amount)).getSelectedItem().toString()));
            confirmDetails.add(new LabelValuePair("DPS Tenure", ((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_tenure_month)).getSelectedItem().toString()));
        } else {
            confirmDetails.add(new LabelValuePair("Amount", String.valueOf(((NoushadCustomEditText) getCachedView(R.id.edt_fdr_scheme_amount)).getText())));
            confirmDetails.add(new LabelValuePair("FDR Tenure", ((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_tenure_month)).getSelectedItem().toString()));
        }
        // Shows the branch name as displayed, while branchCode is what is sent onward.
        confirmDetails.add(new LabelValuePair("Advising Branch", ((SearchableSpinner) getCachedView(R.id.spinner_branch_name)).getSelectedItem().toString()));
        // Passing this as the callback means confirming leads to onResult and then requestOtp.
        ReceiptDialogs.INSTANCE.showConfirmationDialog(this, confirmDetails, AccountTypes.companion.getOwnAccountLabel(), this, "");
    }

    /**
     * Checks the form in a fixed order; the first failure shows a toast and returns false, so only
     * one problem is reported per tap.
     */
    private final boolean validateForm() {
        // Read even in scheme mode, where the field is hidden; the stored value is what the OTP
        // screen later receives as "amount".
        this.amount = String.valueOf(((NoushadCustomEditText) getCachedView(R.id.edt_fdr_scheme_amount)).getText());
        if (((SearchableSpinner) getCachedView(R.id.spinner_from_acc)).getSelectedItemPosition() == 0) {
            Toast.makeText(this, Localizer.companion.localize("Select Debit Account", this), Toast.LENGTH_SHORT).show();
            return false;
        } else if (((SearchableSpinner) getCachedView(R.id.spinner_branch_name)).getSelectedItemPosition() == 0) {
            Toast.makeText(this, Localizer.companion.localize("Select Branch", this), Toast.LENGTH_SHORT).show();
            return false;
        } else if (((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_product_name)).getSelectedItemPosition() == 0) {
            Toast.makeText(this, Localizer.companion.localize("Select Product", this), Toast.LENGTH_SHORT).show();
            return false;
        } else if (((SearchableSpinner) getCachedView(R.id.spinner_fdr_scheme_tenure_month)).getSelectedItemPosition() == 0) {
            Toast.makeText(this, Localizer.companion.localize("Select Tenure", this), Toast.LENGTH_SHORT).show();
            return false;
        } else if (((SearchableSpinner) getCachedView(R.id.spinner_installment_amount)).getSelectedItemPosition() == 0 && Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", this)))  {
            Toast.makeText(this, Localizer.companion.localize("Select Installment", this), Toast.LENGTH_SHORT).show();
            return false;
        } else if (amount.length() == 0 && !Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", this))) {
            Toast.makeText(this, Localizer.companion.localize("Enter the Amount", this), Toast.LENGTH_SHORT).show();
            return false;
        } else if (Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", this)) || Integer.parseInt(amount) >= 1000){
            return true;
        } else {
            Toast.makeText(this, Localizer.companion.localize("Minimum Amount for FDR is BDT 1000", this), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Requests the chosen account's balance and charges; results arrive through the callback and
     * update the balance field and label.
     */
    private final void loadBalance() {
        AppHelper.common.fetchAccountBalance(this, "", accountId, accountType, debitAccountNumber, new BalanceCallback() {
            @Override
            public void onChargeInfoReceived(ChargeFeeModel charges) {
                Intrinsics.checkNotNullParameter(charges, "charges");
                // Stored on the activity, replacing charges from any previously chosen account.
                FDR_SchemeOpeningActivity.this.charges = charges;
            }

            @Override
            public void onBalanceReceived(String availableBalance, String balanceText) {
                // When no balance arrives, the label shows "N/A" and balance is cleared.
                if (availableBalance != null) {
                    // The raw value is kept for the submit check, while the label shows the
                    // currency prefix with the formatted amount.
                    setBalance(availableBalance);
                    ((NoushadCustomTextView) getCachedView(R.id.txv_balance_usd_bdt)).setText(AccountTypes.companion.getCurrencyPrefix() + AppHelper.common.formatAmount(availableBalance));
                    return;
                }
                // Clearing the balance makes a later submit stop at the balance toast.
                setBalance("");
                Toast.makeText(FDR_SchemeOpeningActivity.this, Localizer.companion.localize("Balance not found", FDR_SchemeOpeningActivity.this), Toast.LENGTH_LONG).show();
                ((NoushadCustomTextView) getCachedView(R.id.txv_balance_usd_bdt)).setText("N/A");
            }
        });
    }

    /**
     * The two radio buttons are kept mutually exclusive by hand: each click unchecks the other,
     * switches otpChannel and refreshes the message.
     */
    private final void setupOtpOptions() {
        ((NoushadCustomAppCompactRadioButton) getCachedView(R.id.btn_otp_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // otpChannel is set before updateOtpMessage so the message reflects the new
                // choice.
                otpChannel = "email";
                ((NoushadCustomAppCompactRadioButton) getCachedView(R.id.btn_otp_sms)).setChecked(false);
                updateOtpMessage();
            }
        });
        ((NoushadCustomAppCompactRadioButton) getCachedView(R.id.btn_otp_sms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                otpChannel = "sms";
                ((NoushadCustomAppCompactRadioButton) getCachedView(R.id.btn_otp_email)).setChecked(false);
                updateOtpMessage();
            }
        });
    }

    // Shows the masked phone number or e-mail address the OTP will be sent to.
    private final void updateOtpMessage() {
        if (otpChannel.equals("sms")) {
            // The "+88" prefix is removed before masking, so the positions below count from the
            // local number.
            String mobile = StringsKt.replace(((UserGeneralInfo) UserSession.companion.getUserInfoList().get(0)).getUserMobileNo(), "+88", "", false);
            // Keeps characters 0 to 2 and everything from index 9, hiding the middle: an
            // 11-character number d0…d10 shows as d0d1d2******d9d10.
            String head = mobile.substring(0, 3);
            String tail = mobile.substring(9, mobile.length());
            String maskedMobile = head + "******" + tail;
            ((NoushadCustomTextView) getCachedView(R.id.otp_selection_message)).setTextColor(getResources().getColor(R.color.colorPBLLight));
            ((NoushadCustomTextView) getCachedView(R.id.otp_selection_message)).setText(Localizer.companion.localize("OTP will be sent to", this) + " " + maskedMobile);
        } else {
            // The address is split at "@"; the first part is masked and the second is appended
            // unchanged.
            List parts = StringsKt.split(((UserGeneralInfo) UserSession.companion.getUserInfoList().get(0)).getUserEmail(), new String[]{"@"}, false, 0);
            String localPart = (String) parts.get(0);
            // Keeps up to four leading characters and the last one: "abcdefg@domain" becomes
            // "abcd******g@domain", and "ab@domain" becomes "ab******b@domain".
            String head = localPart.substring(0, Math.min(4, localPart.length()));
            String tail = localPart.substring(localPart.length() - 1, localPart.length());
            String maskedEmail = head + "******" + tail + "@" + parts.get(1);
            ((NoushadCustomTextView) getCachedView(R.id.otp_selection_message)).setText(Localizer.companion.localize("OTP will be sent to", this) + " " + maskedEmail);
            ((NoushadCustomTextView) getCachedView(R.id.otp_selection_message)).setTextColor(getResources().getColor(R.color.colorPBLLight));
        }
    }

    @Override
    public void onResult(String callBackForConfirmOrSuccess) {
        // The value is only checked for null; any result from the confirmation dialog leads to the
        // OTP request.
        Intrinsics.checkNotNullParameter(callBackForConfirmOrSuccess, "callBackForConfirmOrSuccess");
        requestOtp();
    }

    private final void requestOtp() {
        // Key/value pairs that EncryptedRequest sends to the OTP generation endpoint.
        ArrayList body = new ArrayList(20);
        body.add(new Pair("otpType", "ea_fund_transfer"));
        body.add(new Pair("req_type_code", "01"));
        body.add(new Pair("otp_channel", otpChannel));
        // The account id is sent as both from_account and acc_id, and the debit number as both
        // debit_account and account_number.
        body.add(new Pair("from_account", accountId));
        body.add(new Pair("debit_account", debitAccountNumber));
        body.add(new Pair("account_type", accountType));
        body.add(new Pair("account_number", debitAccountNumber));
        body.add(new Pair("acc_id", accountId));

        // The endpoint is the configured API base URL plus "skyotp/generate"; onStart and
        // onComplete drive the processing dialog around the call.
        new EncryptedRequest(this, AppConfig.ApiBaseUrl.getBaseUrl() + "skyotp/generate", body, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onError(String errorMessage, String header) {
                DialogHelper dialogHelper2 = getDialogHelper();
                FDR_SchemeOpeningActivity activity = FDR_SchemeOpeningActivity.this;
                // A null message throws here instead of showing an empty alert.
                Intrinsics.checkNotNull(errorMessage);
                dialogHelper2.showAlertDialog(activity, "Attention!", errorMessage, false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
            }

            @Override
            public void onStart() {
                ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    ReceiptDialogs.INSTANCE.toggleProcessingDialog(FDR_SchemeOpeningActivity.this, true);
                    // "otp_id" is required: getString throws when it is missing, and the catch
                    // rethrows it.
                    String otpId = new JSONObject(response).getString("otp_id");
                    Intent intent = new Intent(FDR_SchemeOpeningActivity.this, FundTransferOtpActivity.class);
                    // The same rows the user confirmed are passed on, so the OTP screen shows what
                    // was approved.
                    intent.putParcelableArrayListExtra("confirmArray", confirmDetails);
                    intent.putExtra("extra_intent", false);
                    intent.putExtra("otpChannel", otpChannel);
                    intent.putExtra("otp_id", otpId);
                    intent.putExtra("otpType", "ea_fund_transfer");
                    intent.putExtra("product_code", productCode);
                    intent.putExtra("transfer_type", AccountTypes.companion.getOwnAccountLabel());
                    intent.putExtra("product_name", productName);
                    intent.putExtra("branch_code", branchCode);
                    // Carries the tenure key stored by the tenure spinner, not the displayed
                    // label.
                    intent.putExtra("term", tenureMonth);
                    // Amount captured by the last validateForm run.
                    intent.putExtra("amount", amount);
                    intent.putExtra("debit_account", debitAccountNumber);
                    intent.putExtra("from_account", accountId);

                    // The installment extra is added only in scheme mode, read from the spinner at
                    // this moment.
                    if (Intrinsics.areEqual(AccountTypes.companion.getOwnAccountLabel(), Localizer.companion.localize("Scheme Opening", FDR_SchemeOpeningActivity.this))) {
                        intent.putExtra("installmentAmount", ((SearchableSpinner) getCachedView(R.id.spinner_installment_amount)).getSelectedItem().toString());
                    }

                    FDR_SchemeOpeningActivity.this.startActivity(intent);
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }

        });
    }

    public final String getAccountId() {
        return accountId;
    }

    public final DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    /**
     * Throws an uninitialized-property exception when called before setupViews has assigned the
     * helper.
     */
    public final NetworkHelper getInternetDetector() {
        NetworkHelper networkHelper = internetDetector;
        if (networkHelper != null) {
            return networkHelper;
        }
        Intrinsics.throwUninitializedPropertyAccessException("internetDetector");
        return null;
    }

    public final String getProductCode() {
        return productCode;
    }

    public final String getProductName() {
        return productName;
    }

    public final ArrayList<ProductList> getProductDetails() {
        return productDetails;
    }

    public final String getTenureMonth() {
        return tenureMonth;
    }

    public final ArrayList<LabelValuePair> getBranchList() {
        return branchList;
    }

    public final ArrayList<LabelValuePair> getConfirmDetails() {
        return confirmDetails;
    }

    public final String getOtpChannel() {
        return otpChannel;
    }

    public final String getBranchCode() {
        return branchCode;
    }

    public final void setBranchCode(String str) {
        // Each setter rejects null with checkNotNullParameter, so these fields never hold null
        // once set.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        branchCode = str;
    }

    public final String getDebitAccountNumber() {
        return debitAccountNumber;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setBalance(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        balance = str;
    }

    public final void setAccountName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        accountName = str;
    }

    public final void setAccountId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        accountId = str;
    }

    public final void setDebitAccountNumber(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        debitAccountNumber = str;
    }

    public final void setAccountTypeCode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        accountTypeCode = str;
    }

    public final void setAccountType(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        accountType = str;
    }

    public final void setInternetDetector(NetworkHelper networkHelper) {
        Intrinsics.checkNotNullParameter(networkHelper, "<set-?>");
        internetDetector = networkHelper;
    }

    public final void setTenureMonth(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        tenureMonth = str;
    }

    public final void setProductCode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        productCode = str;
    }

    public final void setProductName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        productName = str;
    }

    // Looks up a view by id and caches it for later calls.
    public View getCachedView(int i) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(i);
        // A cache miss falls back to findViewById.
        if (view == null) {
            view = findViewById(i);
            if (view == null) {
                // A missing view is not cached, so a later call looks it up again; callers cast
                // the result directly.
                return null;
            }
            viewCache.put(i, view);
        }
        return view;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so a checked throwable passes
        // without a throws clause; the method never returns, and callers write throw rethrow(th)
        // so the branch ends.
        throw (T) thrown;
    }

}
