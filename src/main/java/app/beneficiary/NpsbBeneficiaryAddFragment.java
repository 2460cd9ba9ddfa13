/*
 * Screen for adding a beneficiary at another bank, reached by account number or card number.
 * Creating the view starts a request for the bank list. Its response fills bankList, bankNameList
 * and cardBinList, then builds the bank spinner and the Account/Card type spinner. Choosing a bank
 * copies its id, name and account rules into fields, rebuilds the type and card-type spinners and
 * sets a length limit on the number field. Choosing Card filters that bank's allowed card types
 * into the card-type spinner. Submit checks the two text fields, posts the form built from the
 * stored fields, and on response shows a dialog whose OK pops this fragment off the back stack.
 */
package app.beneficiary;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import dialog.MessageDialog;
import app.http.EncryptedRequest;
import app.res.ResourceIds;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.npsb.NPSBBankInfo;
import bd.com.primebank.pib.altitudemobile.model.npsb.NPSBBankNameInfo;
import bd.com.primebank.pib.altitudemobile.model.npsb.NPSBCardBinInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomEditText;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.NotImplementedError;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Selection state lives in the string fields below and is only read when submit runs, so the bank
 * values sent are whatever the last bank selection stored.
 */
public final class NpsbBeneficiaryAddFragment extends Fragment {

    /**
     * Array copy of bankList made by setupBankSpinner; index i matches position i of the bank
     * spinner, and the bank listener relies on that match.
     */
    public NPSBBankInfo[] npsbBankList;
    /**
     * Card types for the selected bank, in the same order as the card-type spinner items, indexed
     * by position in that spinner's listener.
     */
    public NPSBBankNameInfo[] npsbCardTypeList;

    /**
     * Views keyed by resource id, filled lazily by findCachedView and cleared in onDestroyView so
     * a view from a destroyed layout is never handed back.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private DialogHelper alerts = new DialogHelper();

    /**
     * One entry per bank in the response's DATA array, in response order.
     */
    private ArrayList<NPSBBankInfo> bankList = new ArrayList<>();
    /**
     * One entry per allowed card type per bank, each tagged with that bank's ibbId.
     */
    private ArrayList<NPSBBankNameInfo> bankNameList = new ArrayList<>();
    /**
     * Subset of bankNameList whose ibbId equals the selected bank's, refilled only when the type
     * spinner takes the Card branch.
     */
    private ArrayList<NPSBBankNameInfo> filteredBankNames = new ArrayList<>();
    /**
     * One entry per card bin per bank, tagged with the enclosing bank's ibbId.
     */
    private ArrayList<NPSBCardBinInfo> cardBinList = new ArrayList<>();

    /**
     * Values of the selected bank, copied by the bank spinner listener; they stay empty until a
     * bank selection fires.
     */
    private String bankName = "";
    /**
     * Card type text from the card-type spinner; submit sends it only when the type spinner shows
     * Card.
     */
    private String ibftType = "";
    private String accountLength = "";
    /**
     * Set to 19 each time Card is chosen and then parsed as the number field's limit.
     */
    private String cardLength = "";
    private String accountStartsWith = "";
    private String ibbId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view has no parent yet and getRootView below returns this
        // same view.
        View rootView = inflater.inflate(R.layout.fragment_npsb_beneficiary_add, container, false);
        View views = rootView;

        // Runs asynchronously; the spinners are built only when the response arrives, after this
        // method has returned and getView() is set.
        loadBankList(rootView);

        // Heading text comes from the shared own-account label.
        setHeading(views, AccountTypes.Companion.getOwnAccountLabel());
        setupSubmitButton(views);
        return views.getRootView();
    }

    private void setHeading(View views, String heading) {

        ((NoushadCustomTextView) views.findViewById(ResourceIds.txv_fund_transfer_heading)).
                setText(heading);
    }


    private void setupSubmitButton(View views) {

        ((AppCompatButton) views.findViewById(ResourceIds.btn_submit))
                .setOnClickListener((view) -> {
                    // No request is sent unless both text fields pass.
                    if (validateInputs()) {
                        submitBeneficiary();
                    }
                });
    }

    /**
     * Fails only on empty text, checking the number field first so at most one toast shows per
     * tap; text made of spaces passes, and length is bounded only by the field's input filter.
     */
    private boolean validateInputs() {

        if (String.valueOf(((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).getText()).isEmpty()) {
            Toast.makeText(
                    requireContext(),
                    Localizer.Companion
                            .localize("Enter the account or Card Number", requireContext()),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        } else if (String.valueOf(((NoushadCustomEditText) findCachedView(ResourceIds.edt_beneficiary_name)).getText()).isEmpty()) {
            Toast.makeText(
                    requireContext(),
                    Localizer.Companion
                            .localize("Enter the beneficiary name", requireContext()),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the Account/Card spinner each call: once after the bank list loads and again on
     * every bank selection. Position 0 is Account and position 1 is Card in the switch below, and
     * the listener reads bankName, accountLength and ibbId as they stand at selection time.
     */
    public final void setupAccountTypeSpinner() {

        final ArrayList<String> typeList = new ArrayList<>();
        typeList.clear();
        typeList.add("Account");
        typeList.add("Card");

        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<>(requireContext(), R.layout.custom_spinner, typeList);

        ((Spinner) findCachedView(ResourceIds.spinner_type)).setAdapter(spinnerAdapter);
        ((Spinner) findCachedView(ResourceIds.spinner_type)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        switch (i) {
                            case 0: {

                                // Shows the special message when the bank name contains either
                                // substring, ignoring case; hiding it for other banks is left to
                                // the bank listener.
                                if (bankName.toLowerCase().contains("dutch") || (bankName.toLowerCase().contains("dbbl"))) {
                                    ((NoushadCustomTextView) findCachedView(ResourceIds.bank_special_message)).setVisibility(View.VISIBLE);
                                }


                                ((NoushadCustomTextView) findCachedView(ResourceIds.txtv_card_type_lbl)).setVisibility(View.GONE);
                                ((LinearLayout) findCachedView(ResourceIds.spinner_card_type_layout)).setVisibility(View.GONE);

                                ((NoushadCustomTextView) findCachedView(ResourceIds.txtv_acc_card_number)).setText(
                                        Localizer.Companion.localize("Account Number", requireContext())
                                );

                                ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setHint(
                                        Localizer.Companion.localize("Account Number", requireContext())
                                );

                                // The label was set just above, so with any non-empty localized
                                // text the number field is cleared on each switch to Account.
                                boolean isSetACard = ((NoushadCustomTextView) findCachedView(ResourceIds.txtv_acc_card_number)).getText().toString().length() > 0;
                                if (isSetACard) {
                                    ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setText("");

                                }

                                // Example: accountLength "13" limits input to 13 characters; "0",
                                // blank or the text "null" fall back to 20 here, while the bank
                                // listener leaves such a field with no limit.
                                boolean hasAccountLength = !(Intrinsics.areEqual(accountLength, "null") || StringsKt.isBlank(accountLength) || Intrinsics.areEqual(accountLength, "0"));
                                ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setFilters(new InputFilter[]{
                                        new InputFilter.LengthFilter(hasAccountLength ? Integer.parseInt(accountLength) : 20)
                                });


                                break;
                            }
                            case 1: {

                                // Card numbers get a 19-character limit whatever the bank's
                                // account length is.
                                String cardLength2 = "19";
                                cardLength = cardLength2;
                                ((NoushadCustomTextView) findCachedView(ResourceIds.bank_special_message)).setVisibility(View.GONE);
                                ((NoushadCustomTextView) findCachedView(ResourceIds.txtv_card_type_lbl)).setVisibility(View.VISIBLE);
                                ((LinearLayout) findCachedView(ResourceIds.spinner_card_type_layout)).setVisibility(View.VISIBLE);
                                ((NoushadCustomTextView) findCachedView(ResourceIds.txtv_acc_card_number)).setText(
                                        Localizer.Companion.localize("Card Number", requireContext())
                                );


                                ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setHint(
                                        Localizer.Companion.localize("Card Number", requireContext())
                                );

                                // Only the card types allowed for the selected bank
                                filteredBankNames.clear();
                                // Example: if bankNameList holds two types for ibbId A and one for
                                // B, picking bank A yields a two-item card-type spinner. New
                                // objects are added rather than the same references.
                                for (int i2 = 0; i2 < bankNameList.size(); i2++) {
                                    if (Intrinsics.areEqual(ibbId, bankNameList.get(i2).getIbbId())) {
                                        filteredBankNames.add(
                                                new NPSBBankNameInfo(
                                                        bankNameList.get(i2).getIbbId(),
                                                        bankNameList.get(i2).getCardsarray()
                                                )
                                        );
                                    }
                                }

                                // Must come after the filtering, since it reads filteredBankNames.
                                setupCardTypeSpinner();


                                // Same clearing as in the Account case, so a number typed for one
                                // mode is dropped on a switch.
                                boolean isSetACard = ((NoushadCustomTextView) findCachedView(ResourceIds.txtv_acc_card_number)).getText().toString().length() > 0;
                                if (isSetACard) {
                                    ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setText("");

                                }


                                ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setFilters(new InputFilter[]{
                                        new InputFilter.LengthFilter(Integer.parseInt(cardLength))
                                });


                                break;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        throw new NotImplementedError("An operation is not implemented: not implemented");
                    }
                }
        );
    }


    /**
     * Later lookups query the new view hierarchy again.
     */
    public void clearViewCache() {
        viewCache.clear();
    }


    private void loadBankList(final View views) {

        // The request carries no parameters; the capacity is only a size hint.
        ArrayList<Pair<String, String>> params = new ArrayList<>(20);

        String url = AppConfig.Companion.getBaseUrl() + "beneficiary/get_ibft_banks";

        new EncryptedRequest(views.getContext(), url, params, new EncryptedRequest.ServiceCallback() {

            @Override
            public void onResponse(String response) {
                // The processing dialog gets true here and in onError and onComplete, and false in
                // onStart, bracketing the request.
                ReceiptDialogs.Companion.toggleProcessingDialog(views.getContext(), true);
                // A response that arrives after the view is gone is dropped, since every spinner
                // lookup would return null.
                if (getView() == null) return;

                Log.e("response", "response: " + response);

                // Any missing key, wrong type or malformed entry stops the whole parse. The
                // exception is logged and an alert is shown; the bank and type spinners are then never set up.
                try {
                    JSONObject jObj = new JSONObject(response);
                    // DATA must be an array; a missing key throws into the catch below.
                    JSONArray jDataArray = jObj.getJSONArray("DATA");

                    // Cleared before refilling, so a repeated response replaces the lists instead
                    // of appending to them.
                    bankList.clear();
                    bankNameList.clear();
                    cardBinList.clear();

                    int len = jDataArray.length();
                    for (int i = 0; i < len; i++) {

                        JSONObject eachObj = jDataArray.getJSONObject(i);

                        // All five keys are required per bank; Android's getString also turns a
                        // number value into text, so accountLength may come as a JSON number.
                        String ibbId = eachObj.getString("ibbId");
                        String name = eachObj.getString("name");
                        String accountLength = eachObj.getString("accountLength");
                        String accountBins = eachObj.getString("accountBins");
                        String accountStartsWith = eachObj.getString("accountStartsWith");

                        bankList.add(
                                new NPSBBankInfo(
                                        ibbId,
                                        name,
                                        accountLength,
                                        accountBins,
                                        accountStartsWith
                                )
                        );

                        // cardBinList is required per bank but may be empty; each bin is stored
                        // with the enclosing bank's ibbId.
                        JSONArray eachObjFromJsonArrayOtherThanData = eachObj.getJSONArray("cardBinList");
                        int len2 = eachObjFromJsonArrayOtherThanData.length();

                        for (int j = 0; j < len2; j++) {

                            JSONObject eachObjFromcardBinListInJob = eachObjFromJsonArrayOtherThanData.getJSONObject(j);

                            String binNumber = eachObjFromcardBinListInJob.getString("binNumber");
                            String cardName = eachObjFromcardBinListInJob.getString("cardName");
                            String cardType = eachObjFromcardBinListInJob.getString("cardType");

                            cardBinList.add(
                                    new NPSBCardBinInfo(
                                            ibbId,
                                            binNumber,
                                            cardName,
                                            cardType
                                    )
                            );
                        }

                        // allowedCardsArray is optional: optJSONArray gives null when it is absent
                        // or not an array, the loop then runs zero times, and the bank has no card
                        // types.
                        JSONArray eachArray = eachObj.optJSONArray("allowedCardsArray");

                        int len22 = eachArray == null ? 0 : eachArray.length();
                        for (int k = 0; k < len22; k++) {

                            String cardsarray = eachArray.getString(k);
                            // Card type keys use underscores instead of spaces
                            cardsarray = cardsarray.replace("_", " ");
                            bankNameList.add(
                                    new NPSBBankNameInfo(
                                            ibbId,
                                            cardsarray
                                    )
                            );
                        }

                        Log.e("check_spinner", "check1");


                    }
                    // Both spinners are built only after every entry has parsed.
                    setupBankSpinner();
                    setupAccountTypeSpinner();

                } catch (Exception e) {
                    Log.e("exc", "" + e.getMessage());
                    alerts.showAlertDialog(getActivity(), "Attention!", Localizer.Companion.localize("Unable to load the bank list", requireContext()), false);
                }
            }

            @Override
            public void onError(String message, String code) {
                // A failed load only toggles the processing dialog; no message is shown and the
                // spinners are not built.
                ReceiptDialogs.Companion.toggleProcessingDialog(views.getContext(), true);
            }

            @Override
            public void onStart() {
                ReceiptDialogs.Companion.toggleProcessingDialog(views.getContext(), false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion.toggleProcessingDialog(views.getContext(), true);

            }
        });
    }

    /**
     * Converts bankList into npsbBankList and fills the bank spinner with names in the same order,
     * so a spinner position indexes npsbBankList directly.
     */
    public final void setupBankSpinner() {

        NPSBBankInfo[] bankListObj = new NPSBBankInfo[0];

        bankListObj = bankList.toArray(bankListObj);
        npsbBankList = bankListObj;

        NPSBBankInfo[] arrayOfBank = npsbBankList;

        ArrayList<String> bankListNames = new ArrayList<>(arrayOfBank.length);
        for (NPSBBankInfo item : arrayOfBank) {
            bankListNames.add(item.getName());
        }

        ArrayAdapter bankArrayAdapter = new ArrayAdapter(requireContext(), R.layout.custom_spinner, bankListNames);

        ((SearchableSpinner) findCachedView(ResourceIds.spinner_bank_name)).setAdapter(bankArrayAdapter);
        ((SearchableSpinner) findCachedView(ResourceIds.spinner_bank_name)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {

                // Each selection overwrites the four fields read by the type listener and by
                // submit.
                ibbId = npsbBankList[i].getIbbId().toString();
                bankName = npsbBankList[i].getName().toString();
                accountLength = npsbBankList[i].getAccountLength().toString();
                accountStartsWith = npsbBankList[i].getAccountStartsWith().toString();


                if (bankName.toLowerCase().contains("dutch") || (bankName.toLowerCase().contains("dbbl"))) {
                    ((NoushadCustomTextView) findCachedView(ResourceIds.bank_special_message)).setVisibility(View.VISIBLE);
                } else {
                    ((NoushadCustomTextView) findCachedView(ResourceIds.bank_special_message)).setVisibility(View.GONE);
                }

                // setupCardTypeSpinner reads filteredBankNames as last filtered; that list is
                // refilled for the new ibbId only when the type listener takes the Card branch.
                setupAccountTypeSpinner();
                setupCardTypeSpinner();

                // No length limit when the bank gives no usable account length
                if (Intrinsics.areEqual(accountLength, "null") || StringsKt.isBlank(accountLength) || Intrinsics.areEqual(accountLength, "0")) {
                    ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setFilters(new InputFilter[]{});

                } else {
                    ((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(Integer.parseInt(accountLength))
                    });
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * Rebuilds the card-type spinner from filteredBankNames, keeping npsbCardTypeList in item
     * order so the listener can index it by position.
     */
    public final void setupCardTypeSpinner() {
        NPSBBankNameInfo[] bankNameListArray = new NPSBBankNameInfo[0];
        bankNameListArray = filteredBankNames.toArray(bankNameListArray);
        npsbCardTypeList = bankNameListArray;
        NPSBBankNameInfo[] arrayOfBank = npsbCardTypeList;

        ArrayList<String> bankListNames = new ArrayList<>(arrayOfBank.length);
        for (NPSBBankNameInfo item : arrayOfBank) {
            bankListNames.add(item.getCardsarray());
        }


        ArrayAdapter bankArrayAdapter = new ArrayAdapter(requireContext(), R.layout.custom_spinner, bankListNames);

        ((SearchableSpinner) findCachedView(ResourceIds.spinner_card_type)).setAdapter(bankArrayAdapter);
        ((SearchableSpinner) findCachedView(ResourceIds.spinner_card_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                // ibftType keeps its last value until another card type is picked.
                ibftType = npsbCardTypeList[i].getCardsarray().toString();
            }

            public void onNothingSelected(AdapterView adapterView) {

            }
        });

    }

    /**
     * Builds the form from the two text fields plus the fields set by the bank and card-type
     * listeners.
     */
    private void submitBeneficiary() {
        ArrayList<Pair<String, String>> params = new ArrayList<>(20);
        params.add(new Pair<>("beneficiary_id", "0"));


        String name = String.valueOf(((NoushadCustomEditText) findCachedView(ResourceIds.edt_beneficiary_name)).getText());
        params.add(new Pair<>("name", name));

        String account_no = String.valueOf(((NoushadCustomEditText) findCachedView(ResourceIds.edt_account_or_card_number)).getText());
        params.add(new Pair<>("account_no", account_no));

        params.add(new Pair<>("rcvr_rt_no", ""));
        params.add(new Pair<>("rcvr_brn_name", ""));
        params.add(new Pair<>("rcvr_dist_name", ""));
        params.add(new Pair<>("rcvr_bank_name", bankName));

        params.add(new Pair<>("trn_type", "09"));

        // The same ibbId is sent under both bank id keys.
        params.add(new Pair<>("rcvr_bank_id", ibbId));
        params.add(new Pair<>("ibb_id", ibbId));


        // The items are the fixed strings "Account" and "Card", lowercased under Locale.ROOT so
        // the device language does not change the comparison.
        boolean isCard = ((Spinner) findCachedView(ResourceIds.spinner_type)).getSelectedItem().toString().toLowerCase(Locale.ROOT).equals("card");

        if (isCard) {

            // Card type text as shown in the spinner, with underscores already replaced by spaces
            // during parsing.
            params.add(new Pair<>("ibft_type", ibftType));
        } else {
            params.add(new Pair<>("ibft_type", "Account"));
        }


        params.add(new Pair<>(
                "name",
                String.valueOf(((NoushadCustomEditText) findCachedView(ResourceIds.edt_beneficiary_name)).getText())
        ));

        String url = AppConfig.Companion.getBaseUrl() + "beneficiary/add_beneficiary_account";

        // requireActivity throws if the fragment is detached when submit runs.
        new EncryptedRequest(requireActivity(), url, params, new EncryptedRequest.ServiceCallback() {

            @Override
            public void onResponse(String response) {

                // The response body is not read; every call to onResponse shows the success
                // dialog.
                MessageDialog msg = new MessageDialog(getContext(), MessageDialog.SUCCESS_TYPE);

                msg.setTitle(Localizer.Companion.localize("Attention!", requireContext()));
                msg.setCancelable(false);

                msg.setMessage(
                        Localizer.Companion.localize("<p>Beneficiary Added Successfully</p>", requireContext())
                );

                // OK goes through onOkClicked, which leaves this screen and then closes the
                // dialog.
                msg.setPositiveButton(
                        Localizer.Companion.localize("Ok", requireContext()),
                        (dialog) -> onOkClicked(NpsbBeneficiaryAddFragment.this, dialog)
                ).show();
                // Let the positive button wrap its content
                Button okButton = msg.findViewById(msg.getButton(DialogInterface.BUTTON_POSITIVE).getId());
                // The button's layout params are changed in place and set back so the button lays
                // out at wrap-content size.
                ViewGroup.LayoutParams params = okButton.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                okButton.setLayoutParams(params);


            }

            @Override
            public void onError(String title, String message) {
                // Shows the first callback argument as the alert text; the second is not
                // displayed.
                ReceiptDialogs.Companion.toggleProcessingDialog(requireContext(), true);

                alerts.showAlertDialog(getActivity(), "Attention!", title, false);

            }

            @Override
            public void onStart() {
                ReceiptDialogs.Companion.toggleProcessingDialog(requireContext(), false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion.toggleProcessingDialog(requireContext(), true);
            }


        });
    }

    /**
     * Static, so it takes the fragment explicitly; popBackStackImmediate removes this fragment
     * synchronously before the dialog is closed.
     */
    private static final void onOkClicked(final NpsbBeneficiaryAddFragment fragment, MessageDialog dialog) {
        FragmentActivity activity = fragment.getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate();
        dialog.closeDialog();
    }

    @Override
    public void onDestroyView() {
        // super runs first, then the cache is dropped so lookups after the view is recreated find
        // the new views.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Returns null before the view exists, after it is destroyed, or when the id is not in the
     * layout; a miss is not cached and is retried on the next call. Callers cast the result and
     * use it without a null check.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View cached = cache.get(id);
        if (cached == null) {
            View view = getView();
            if (view == null) {
                return null;
            }

            cached = view.findViewById(id);
            if (cached == null) {
                return null;
            }

            cache.put(id, cached);
        }

        return cached;
    }

    public final DialogHelper getAlerts() {
        return alerts;
    }

    /**
     * Getters return the live lists, so changes made through them affect the data the spinners are
     * built from.
     */
    public final ArrayList<NPSBBankInfo> getBankList() {
        return bankList;
    }

    public final ArrayList<NPSBBankNameInfo> getBankNameList() {
        return bankNameList;
    }

    public final ArrayList<NPSBCardBinInfo> getCardBinList() {
        return cardBinList;
    }

    public final ArrayList<NPSBBankNameInfo> getFilteredBankNames() {
        return filteredBankNames;
    }

    public final NPSBBankInfo[] getNpsbBankList() {
        return npsbBankList;
    }

    public final NPSBBankNameInfo[] getNpsbCardTypeList() {
        return npsbCardTypeList;
    }

    /**
     * Replacing npsbBankList without rebuilding the bank spinner breaks the position match the
     * bank listener relies on.
     */
    public final void setNpsbBankList(NPSBBankInfo[] npsbBankList) {
        this.npsbBankList = npsbBankList;
    }

    /**
     * Same rule for the card-type spinner and its listener.
     */
    public final void setNpsbCardTypeList(NPSBBankNameInfo[] npsbCardTypeList) {
        this.npsbCardTypeList = npsbCardTypeList;
    }
}
