/*
 * Fetches the saved beneficiaries for one transaction type over an encrypted request, shows them
 * in a vertical RecyclerView, and deletes one after the user confirms. onCreateView reads the type
 * from the arguments, sets the heading and layout manager, then starts the fetch. The response is
 * filtered into the shared beneficiaries list and bound through a fresh BeneficiaryListAdapter
 * whose row clicks open a confirmation dialog. On confirm, a second request deletes by register
 * id, and on success the clicked row is removed and the adapter notified. An empty or failed fetch
 * binds an empty list, calls the host's GoBackListener.onBack and shows a dialog.
 */
package app.beneficiary;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.AccountTypes;
import app.core.ReceiptDialogs;
import dialog.MessageDialog;
import app.http.EncryptedRequest;
import app.res.ResourceIds;
import app.ui.adapter.BeneficiaryListAdapter;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.BeneficiaryAccountInfo;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteBeneficiaryFragment extends Fragment {

    /**
     * Transaction type read from the "beneficiary_type" argument; it decides both the trn_type
     * sent and which returned entries are kept.
     */
    private String trnType;
    /**
     * Host activity set in onAttach; it is called when the fetch fails or no beneficiary is left
     * after filtering.
     */
    private GoBackListener backListener;

    /**
     * Rows being shown: replaced at the start of each load, filled by the fetch response, and
     * shrunk at the clicked index by a successful delete.
     */
    private ArrayList<BeneficiaryAccountInfo> beneficiaries = new ArrayList<>();
    private DialogHelper dialogHelper = new DialogHelper();
    public BeneficiaryListAdapter beneficiaryRecyclerAdapter;

    private void loadBeneficiaries() {
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>(20);
        Pair<String, String> nameValuePair;
        // The card bill type is sent as "08". For example, "other_card_bill_payment" posts
        // trn_type=08, but its entries are still filtered below by that full name, so only card
        // entries are kept.
        if (trnType.equals("other_card_bill_payment"))
            nameValuePair = new Pair<>("trn_type", "08");
        else
            nameValuePair = new Pair<>("trn_type", trnType);
        nameValuePairs.add(nameValuePair);
        String _url = AppConfig.Companion.getBaseUrl() + "beneficiary/get_beneficiary_account";

        // Starts from a new empty list so rows from an earlier load are not mixed in.
        beneficiaries = new ArrayList<>();
        // One object serves as both the request callback and the row click listener, so each
        // adapter built below gets this, and a row click reaches onItemClick.
        final class BeneficiaryCallback implements EncryptedRequest.ServiceCallback, BeneficiaryListAdapter.OnItemClickListener {

            @Override
            public void onStart() {
                // The processing dialog toggle gets false at start and true in onComplete.
                ReceiptDialogs.Companion.toggleProcessingDialog(DeleteBeneficiaryFragment.this.requireContext(), false);
            }

            @Override
            public void onError(String error, String errorDesc) {
                if (!beneficiaries.isEmpty())
                    beneficiaries.clear();

                // A failed fetch sends the host back, still binds an empty adapter, then shows the
                // server's error text as given.
                backListener.onBack();

                beneficiaryRecyclerAdapter = new BeneficiaryListAdapter(beneficiaries, this);
                RecyclerView rv = (RecyclerView) findCachedViewById(ResourceIds.rv_beneficiary_show);
                rv.setAdapter(beneficiaryRecyclerAdapter);
                dialogHelper.showInfoDialog(getActivity(), "Attention!", error, "Ok", false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion.toggleProcessingDialog(DeleteBeneficiaryFragment.this.requireContext(), true);
            }

            @Override
            public void onResponse(String response) {
                Log.e("response", "response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("beneficiaries");
                    // benCount is read once, and kept entries are appended in the server's order,
                    // so a row's position is its index among the entries that pass the filter.
                    for (int index = 0, benCount = jsonArray.length(); index < benCount; index++) {
                        JSONObject element = jsonArray.getJSONObject(index);

                        BeneficiaryAccountInfo beneficiary;
                        // getString throws when a key is missing, which ends the loop in the catch
                        // below, where an empty list is bound and an error is shown. rcvrName and
                        // ibftAccType come back as "" when absent.
                        String accountRegisterId = element.getString("accountRegisterId");
                        String beneficiaryNo = element.getString("accountNumber");
                        String benName = element.getString("name");
                        String pvrName = element.optString("rcvrName");
                        // Card bill payments list only card beneficiaries, type "08" only accounts; all other types list everything
                        if (trnType.equals("other_card_bill_payment") || trnType.equals("08")) {
                            if (trnType.equals("other_card_bill_payment") && element.optString("ibftAccType").equals("card")) {
                                // The stored type is the fragment's trnType, not the "08" that was
                                // sent.
                                beneficiary = new BeneficiaryAccountInfo(accountRegisterId, beneficiaryNo, benName, pvrName, trnType, element.optString("ibftAccType"));
                                beneficiaries.add(beneficiary);
                            } else if (!trnType.equals("other_card_bill_payment") && element.optString("ibftAccType").equals("account")) {
                                beneficiary = new BeneficiaryAccountInfo(accountRegisterId, beneficiaryNo, benName, pvrName, trnType, element.optString("ibftAccType"));
                                beneficiaries.add(beneficiary);
                            }
                        } else {
                            beneficiary = new BeneficiaryAccountInfo(accountRegisterId, beneficiaryNo, benName, pvrName, trnType, element.optString("ibftAccType"));
                            beneficiaries.add(beneficiary);
                        }
                    }

                    // An empty array, or one where every entry is filtered out, is handled like a
                    // failure: back, empty adapter, localized notice, and the return skips the
                    // normal binding below.
                    if (beneficiaries.isEmpty()) {
                        if (!beneficiaries.isEmpty())
                            beneficiaries.clear();

                        backListener.onBack();

                        beneficiaryRecyclerAdapter = new BeneficiaryListAdapter(beneficiaries, this);
                        RecyclerView rv = (RecyclerView) findCachedViewById(ResourceIds.rv_beneficiary_show);
                        rv.setAdapter(beneficiaryRecyclerAdapter);
                        dialogHelper.showInfoDialog(getActivity(), "Attention!", Localizer.Companion.localize("No Beneficiary Found", requireContext()), "Ok", false);
                        return;
                    }

                    // A new adapter is built for each response rather than updating the previous
                    // one.
                    beneficiaryRecyclerAdapter = new BeneficiaryListAdapter(beneficiaries, this);
                    RecyclerView rv = (RecyclerView) findCachedViewById(ResourceIds.rv_beneficiary_show);
                    rv.setAdapter(beneficiaryRecyclerAdapter);
                } catch (Exception ex) {
                    // Parse failures are logged, an empty list is bound and an error is shown.
                    Log.e("exception", "" + ex.getMessage());
                    beneficiaries.clear();
                    beneficiaryRecyclerAdapter = new BeneficiaryListAdapter(beneficiaries, this);
                    RecyclerView rv = (RecyclerView) findCachedViewById(ResourceIds.rv_beneficiary_show);
                    // rv is null when the fragment has no view or the id is not in it; the adapter
                    // is then built but not attached.
                    if (rv != null)
                        rv.setAdapter(beneficiaryRecyclerAdapter);
                    dialogHelper.showInfoDialog(getActivity(), "Attention!", Localizer.Companion.localize("Something went wrong", requireContext()), "Ok", false);
                }
            }

            @Override
            public void onItemClick(@NotNull BeneficiaryAccountInfo beneficiaryAccountInfo, int position) {
                // Deletion runs only from the confirm listener below.
                new MessageDialog(requireContext(), MessageDialog.WARNING_TYPE)
                        .setTitle(Localizer.Companion.localize("Attention!", requireContext()))
                        .setMessage(Localizer.Companion.localize("<p> Do You Want to Delete Beneficiary? </p>", requireContext()))
                        .setPositiveButton(Localizer.Companion.localize("Ok", requireContext()))
                        .setConfirmClickListener(result -> {
                            result.dismiss();
                            String accountRegisterId = beneficiaryAccountInfo.getAccountRegisterId();
                            // position is the row index at click time, and the delete callback
                            // removes that same index on success.
                            deleteBeneficiary(accountRegisterId, position);
                        })
                        .setNegativeButton(Localizer.Companion.localize("Cancel", requireContext()))
                        .show();
            }
        }
        final BeneficiaryCallback beneficiaryCallback = new BeneficiaryCallback();
        new EncryptedRequest(requireActivity(), _url, nameValuePairs, beneficiaryCallback);
    }

    /**
     * Uses the freshly inflated view directly, because the fragment has no view yet for
     * findCachedViewById while onCreateView is running.
     */
    private void setHeadingText(View v, String bankName) {
        ((NoushadCustomTextView) v.findViewById(ResourceIds.txv_fund_transfer_heading)).setText(bankName);
    }

    private void deleteBeneficiary(String beneficiaryId, int position) {
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>(20);
        Pair<String, String> nameValuePair = new Pair<>("beneficary_id", beneficiaryId);
        nameValuePairs.add(nameValuePair);

        String _url = AppConfig.Companion.getBaseUrl() + "beneficiary/delete_beneficiary_account";

        EncryptedRequest.ServiceCallback callback = new EncryptedRequest.ServiceCallback() {
            @Override
            public void onStart() {
                ReceiptDialogs.Companion.toggleProcessingDialog(DeleteBeneficiaryFragment.this.requireContext(), false);
            }

            @Override
            public void onError(String error, String errorDesc) {
                DialogHelper dialogHelper = new DialogHelper();
                // A failed delete leaves the list and adapter unchanged and only shows an alert.
                dialogHelper.showAlertDialog(getContext(), "Attention!", error, false);
            }

            @Override
            public void onComplete() {
                ReceiptDialogs.Companion.toggleProcessingDialog(DeleteBeneficiaryFragment.this.requireContext(), true);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Parsed only to validate the response; a malformed body propagates
                    new JSONObject(response);

                    Toast.makeText(getContext(), Localizer.Companion.localize("Beneficiary deleted successfully", requireContext()), Toast.LENGTH_LONG).show();
                    // Removes the row by index, then redraws the whole list with
                    // notifyDataSetChanged.
                    beneficiaries.remove(position);
                    beneficiaryRecyclerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // sneakyThrow never returns. Writing throw marks this branch as ending for the
                    // compiler, and the JSONException leaves onResponse without being wrapped.
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so the checked exception is thrown as is,
                // even though onResponse declares no throws clause.
                throw (T) thrown;
            }
        };
        new EncryptedRequest(requireContext(), _url, nameValuePairs, callback);
    }

    private void readArguments() {
        Bundle bundleData = getArguments();
        if (bundleData != null) {
            // A missing key yields "". That matches neither special type, so every returned
            // beneficiary is listed.
            trnType = bundleData.getString("beneficiary_type", "");
        }
    }

    private void setupRecyclerView(View views) {
        RecyclerView rv = views.findViewById(ResourceIds.rv_beneficiary_show);
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        // The list is vertical and not reversed. The adapter is attached later by the fetch
        // callbacks.
        rv.setLayoutManager(llm);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement GoBackListener, or this cast throws ClassCastException on
        // attach.
        backListener = (GoBackListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View views = inflater.inflate(R.layout.fragment_delete_beneficiary, container, false);
        // Arguments are read before loadBeneficiaries runs, because it reads trnType.
        readArguments();

        setHeadingText(views, AccountTypes.Companion.getOwnAccountLabel());

        setupRecyclerView(views);

        loadBeneficiaries();

        return views.getRootView();
    }

    public final DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    /**
     * Returns the live list, so callers see the same rows the fragment edits.
     */
    public final ArrayList<BeneficiaryAccountInfo> getBeneficiaries() {
        return beneficiaries;
    }

    public final BeneficiaryListAdapter getBeneficiaryRecyclerAdapter() {
        return beneficiaryRecyclerAdapter;
    }

    public final void setBeneficiaryRecyclerAdapter(BeneficiaryListAdapter beneficiaryRecyclerAdapter) {
        this.beneficiaryRecyclerAdapter = beneficiaryRecyclerAdapter;
    }

    public interface GoBackListener {
        void onBack();
    }

    /**
     * Maps view ids to views found in the current view hierarchy. It is cleared in onDestroyView
     * so views from a destroyed hierarchy are not returned after the view is recreated.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    public View findCachedViewById(int id) {
        View _return = null;
        Integer realId = Integer.valueOf(id);
        View result = viewCache.get(realId);
        // On a cache miss, the view is searched for under getView(). A null root or an id not in
        // the layout returns null and caches nothing, so the lookup is tried again on the next
        // call.
        if (result == null) {
            View view = getView();
            if (view != null && (result = view.findViewById(realId)) != null)
                viewCache.put(realId, result);
        }
        _return = result;
        return _return;
    }

}
