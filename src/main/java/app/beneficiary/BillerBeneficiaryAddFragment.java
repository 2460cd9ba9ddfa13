/*
 * Builds a screen for adding a biller beneficiary: it shows an account or card number, a
 * beneficiary name and a card holder field, checks them, and posts them through EncryptedRequest.
 * onCreateView inflates the layout into views, reads the beneficiary type from the arguments, and
 * then setupLabels shapes the form for that type. For other card bill payments, setupLabels also
 * changes the endpoint and trnType and fills the biller spinner. The submit button calls
 * validateInputs and then submitBeneficiary, whose callbacks drive the processing dialog and show
 * an alert or a success dialog. On success, the dialog's OK button pops the back stack.
 */
package app.beneficiary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.core.AccountTypes;
import app.core.ReceiptDialogs;

import app.account.AppHelper;
import app.account.DialogHelper;

import app.http.EncryptedRequest;

import app.common.AppConfig;

import app.res.ResourceIds;

import bd.com.primebank.pib.altitudemobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import dialog.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.NotImplementedError;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BillerBeneficiaryAddFragment extends Fragment {

    /**
     * Only ever cleared, through clearViewCache when the view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Maps a display label to a type code; the spinner shows the values and maps a picked position
     * back to a key.
     */
    private HashMap<String, String> billerTypeName = new HashMap<>();

    private HashMap<String, String> accountTypeName = new HashMap<>();

    private String beneficiaryName = "";
    /**
     * Stays null until readArguments finds an arguments bundle; setupLabels throws
     * UninitializedPropertyAccessException if it is still null.
     */
    private String beneficiaryType;

    /**
     * Root of the inflated layout; getViews throws if it is read before onCreateView sets it.
     */
    public View views;

    /**
     * Receives the key (display label) of the biller type picked in the spinner.
     */
    private String selectedType = "";

    private final DialogHelper dialogHelper = new DialogHelper();
    /**
     * Sent as trn_type; it stays empty unless the type is other_card_bill_payment, which sets
     * "10".
     */
    private String trnType = "";

    /**
     * Built from the base URL when the fragment is constructed; setupLabels may replace it before
     * any submit reads it.
     */
    private String addBeneficiaryUrl = AppConfig.endpoints.getBaseUrl() +  "api_bills_pay/billerRegister";

    public final DialogHelper getDialogHelper() {
        return this.dialogHelper;
    }

    public final HashMap<String, String> getBillerTypeName() {
        return this.billerTypeName;
    }

    /**
     * Every helper that finds child views goes through here, so they only work after onCreateView
     * has run.
     */
    public final View getViews() {
        View currentViews = this.views;
        if (currentViews == null) {
            Intrinsics.throwUninitializedPropertyAccessException("views");
        }

        return currentViews;
    }

    public final void setViews(View views) {
        Intrinsics.checkNotNullParameter(views, "<set-?>");
        this.views = views;
    }

    public final void setSelectedType(String selectedType) {
        Intrinsics.checkNotNullParameter(selectedType, "<set-?>");
        this.selectedType = selectedType;
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }
    /**
     * Sends the params in a fixed order: two "0" codes, account number, beneficiary name,
     * trn_type, then the card holder text twice. The card holder text is read whether or not that
     * field is visible.
     */
    private final void submitBeneficiary() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("req_type_code", "0"));
        params.add(new Pair<>("beneficiary_id", "0"));
        String value = ((EditText)this.getViews().findViewById(ResourceIds.edt_biller_acc_number)).getText().toString();
        params.add(new Pair<>("account_no", value));
        value = ((EditText)this.getViews().findViewById(ResourceIds.edt_beneficiary_name)).getText().toString();
        params.add(new Pair<>("name", value));
        params.add(new Pair<>("trn_type", trnType));
        value = ((EditText)this.getViews().findViewById(ResourceIds.edt_biller_card_holder)).getText().toString();
        params.add(new Pair<>("account_name", value));

        // Same field as account_name but trimmed, e.g. " Ann " goes as account_name " Ann " and
        // rcvr_name "Ann".
        value = StringsKt.trim(((EditText)this.getViews().findViewById(ResourceIds.edt_biller_card_holder)).getText().toString()).toString();
        params.add(new Pair<>("rcvr_name", value));

        // Throws IllegalStateException if the fragment is not attached when submit is tapped.
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        String url = addBeneficiaryUrl;
        // Captured so the anonymous callback can reach the fragment's dialog helper, context and
        // activity.
        final BillerBeneficiaryAddFragment thisFragment = this;
        new EncryptedRequest(context, url, params, new EncryptedRequest.ServiceCallback() {
            @Override
            public void onError(String response, String error) {
                Log.e("response", "response: " + response);
                DialogHelper helper = thisFragment.getDialogHelper();
                Context dialogContext = thisFragment.getContext();
                // A null response throws NullPointerException here, before any alert is shown.
                Intrinsics.checkNotNull(response);
                helper.showAlertDialog(dialogContext, "Attention!", response, false);
            }

            @Override
            public void onStart() {
                ReceiptDialogs.Companion receiptDialogs = ReceiptDialogs.Companion;
                Context dialogContext = thisFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(dialogContext, "requireContext()");
                // Starts the request by toggling the processing dialog with false; onComplete
                // passes true.
                receiptDialogs.toggleProcessingDialog(dialogContext, false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("response", "response: " + response);
                    // The parsed object is discarded, so a non-JSON body throws JSONException and
                    // any JSON body is treated as success.
                    new JSONObject(response);
                    MessageDialog messageDialog = new MessageDialog(thisFragment.getContext(), MessageDialog.SUCCESS_TYPE);
                    messageDialog.setTitle("Attention");
                    messageDialog.setCancelable(false);
                    messageDialog.setMessage("<p>Beneficiary Added Successfully</p>");
                    // Tapping OK closes the dialog and pops the back stack; checkNotNull throws if
                    // the fragment has lost its activity.
                    messageDialog.setPositiveButton("Ok", dialog -> {
                        dialog.closeDialog();
                        FragmentActivity activity = thisFragment.getActivity();
                        Intrinsics.checkNotNull(activity);
                        activity.getSupportFragmentManager().popBackStack();
                    }).show();
                    // The positive button is looked up after show() and resized to its content.
                    Button okButton = (Button)messageDialog.findViewById(messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).getId());
                    ViewGroup.LayoutParams layoutParams = okButton.getLayoutParams();
                    // The OK button is sized to its text in both directions.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    okButton.setLayoutParams(layoutParams);
                } catch (JSONException e) {
                    // sneakyThrow lets the JSONException leave onResponse even though the callback
                    // does not declare it.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion receiptDialogs = ReceiptDialogs.Companion;
                Context dialogContext = thisFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(dialogContext, "requireContext()");
                receiptDialogs.toggleProcessingDialog(dialogContext, true);
            }

            // Rethrows the checked parse error without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // T is erased at runtime, so this cast checks nothing and the same throwable
                // leaves unchanged; the return type exists only so callers can write throw
                // sneakyThrow(e).
                throw (T) thrown;
            }
        });
    }

    private final void setHeading(View view, String heading) {
        ((TextView)view.findViewById(ResourceIds.txv_fund_transfer_heading)).setText(heading);
    }

    /**
     * Checks the fields in order and stops at the first failure, so each tap reports at most one
     * problem. A blank account number or name sets an error on that field.
     */
    private final boolean validateInputs() {
        if (AppHelper.common.isBlank(((EditText)this.getViews().findViewById(ResourceIds.edt_biller_acc_number)).getText().toString())) {
            ((EditText)this.getViews().findViewById(ResourceIds.edt_biller_acc_number)).setError("Field cannot be left blank.");
            return false;
        } else if (((EditText)this.getViews().findViewById(ResourceIds.edt_biller_card_holder)).getVisibility() == View.VISIBLE && AppHelper.common.isBlank(((EditText)this.getViews().findViewById(ResourceIds.edt_biller_card_holder)).getText().toString())) {
            Toast.makeText(this.getContext(), "Enter Valid Card Number", Toast.LENGTH_LONG).show();
            return false;
        } else if (AppHelper.common.isBlank(((EditText)this.getViews().findViewById(ResourceIds.edt_beneficiary_name)).getText().toString())) {
            ((EditText)this.getViews().findViewById(ResourceIds.edt_beneficiary_name)).setError("Field cannot be left blank.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares beneficiaryType, case-sensitively, against five known types, re-checking for null
     * before each comparison. tuition_fee, btcl, desco and dpdc only change labels or visibility.
     * other_card_bill_payment reshapes the whole form. Any other value, including "", leaves the
     * layout as inflated.
     */
    private final void setupLabels(View view) {
        String type = this.beneficiaryType;
        if (type == null) {
            Intrinsics.throwUninitializedPropertyAccessException("beneficiaryType");
        }

        if (type.equals("tuition_fee")) {
            ((TextView)view.findViewById(ResourceIds.txtv_biller_acc_number_lbl)).setText("Student Id");
            ((TextView)view.findViewById(ResourceIds.txtv_organisation_name_labl)).setVisibility(View.VISIBLE);
            ((EditText)view.findViewById(ResourceIds.edt_organisation_name)).setVisibility(View.VISIBLE);
        } else {
            type = this.beneficiaryType;
            if (type == null) {
                Intrinsics.throwUninitializedPropertyAccessException("beneficiaryType");
            }

            if (type.equals("btcl")) {
                ((TextView)view.findViewById(ResourceIds.txtv_biller_acc_number_lbl)).setText("BTCL Bill No. *");
            } else {
                type = this.beneficiaryType;
                if (type == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("beneficiaryType");
                }

                if (type.equals("desco")) {
                    ((TextView)view.findViewById(ResourceIds.txtv_biller_acc_number_lbl)).setText("DESCO A/C Number");
                } else {
                    type = this.beneficiaryType;
                    if (type == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("beneficiaryType");
                    }

                    if (type.equals("dpdc")) {
                        ((TextView)view.findViewById(ResourceIds.txtv_biller_acc_number_lbl)).setText("DPDC Cutomer Number");
                        // trnType already defaults to empty, so dpdc keeps trn_type empty.
                        trnType = "";
                    } else {
                        type = this.beneficiaryType;
                        if (type == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("beneficiaryType");
                        }

                        if (type.equals("other_card_bill_payment")) {
                            // submitBeneficiary reads addBeneficiaryUrl at call time, so every
                            // later submit goes to this endpoint.
                            addBeneficiaryUrl = AppConfig.endpoints.getBaseUrl() + "beneficiary/add_beneficiary_account";

                            ((TextView)view.findViewById(ResourceIds.txtv_biller_acc_number_lbl)).setText("Card Number");
                            ((EditText)view.findViewById(ResourceIds.edt_biller_acc_number)).setHint("Enter Card Number");

                            ((TextView)view.findViewById(ResourceIds.txtv_biller_type_name_lbl)).setVisibility(View.GONE);
                            ((LinearLayout)view.findViewById(ResourceIds.spinner_biller_type_name_layout)).setVisibility(View.GONE);
                            ((TextView)view.findViewById(ResourceIds.txtv_biller_type_lbl)).setVisibility(View.GONE);
                            ((LinearLayout)view.findViewById(ResourceIds.spinner_biller_type_layout)).setVisibility(View.GONE);
                            ((TextView)view.findViewById(ResourceIds.txtv_biller_card_holder_name_lbl)).setVisibility(View.VISIBLE);
                            ((EditText)view.findViewById(ResourceIds.edt_biller_card_holder)).setVisibility(View.VISIBLE);

                            ((EditText)view.findViewById(ResourceIds.edt_biller_acc_number)).setFilters(
                                    new InputFilter[] { new InputFilter.LengthFilter(18) });

                            trnType = "10";
                            // The spinner is filled even though its layout was just hidden; a
                            // selection still updates selectedType.
                            setupBillerSpinner();
                        }

                    }
                }
            }
        }
    }

    private final void readArguments() {
        // Sets the advertisement-loaded flag on the AccountTypes companion each time the view is
        // created.
        AccountTypes.companion.setAdvertisementLoaded(true);
        Bundle bundleData = this.getArguments();
        if (bundleData != null) {
            // A missing key yields "", which matches no branch in setupLabels; a null bundle
            // leaves beneficiaryType null, so setupLabels throws.
            String type = bundleData.getString("beneficiary_type", "");
            Intrinsics.checkNotNullExpressionValue(type, "bundleData.getString(\"beneficiary_type\", \"\")");
            this.beneficiaryType = type;
        }

    }

    private final void setupSubmitButton(View view) {
        ((AppCompatButton)view.findViewById(ResourceIds.btn_submit)).setOnClickListener(clicked -> {
            if (validateInputs()) {
                submitBeneficiary();
            }
        });
    }

    private final void setupBillerSpinner() {
        // put overwrites an existing key, so calling this again still leaves one entry.
        billerTypeName.put("Credit Card Bill Payment", "card_bill_payment");
        Context context = this.requireContext();
        Collection<String> typeValues = this.billerTypeName.values();
        Intrinsics.checkNotNullExpressionValue(typeValues, "billerTypeName.values");
        // With one entry the adapter shows the single item "card_bill_payment".
        Object[] items = typeValues.toArray(new String[0]);
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items);

        ((SearchableSpinner)this.getViews().findViewById(ResourceIds.spinner_biller_type)).setAdapter(adapter);
        ((SearchableSpinner)this.getViews().findViewById(ResourceIds.spinner_biller_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BillerBeneficiaryAddFragment fragment = BillerBeneficiaryAddFragment.this;
                Collection<String> keys = fragment.getBillerTypeName().keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "billerTypeName.keys");
                // Indexing keys by the spinner position relies on keySet and values of the same
                // unmodified HashMap iterating in the same order, e.g. position 0 gives "Credit
                // Card Bill Payment".
                String selected = keys.toArray(new String[0])[position];
                Intrinsics.checkNotNullExpressionValue(selected, "billerTypeName.keys.toTypedArray()[position]");
                fragment.setSelectedType(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_bills_pay_beneficiary_add, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ry_add, container, false)");
        this.setViews(view);
        // Arguments must be read before setupLabels, which throws if beneficiaryType is unset.
        this.readArguments();
        this.setupLabels(this.getViews());
        this.setHeading(this.getViews(), AccountTypes.companion.getOwnAccountLabel());
        this.setupSubmitButton(this.getViews());
        // The inflated view has no parent yet, so getRootView returns that view itself.
        return this.getViews().getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass has torn down the view.
        this.clearViewCache();
    }


}
