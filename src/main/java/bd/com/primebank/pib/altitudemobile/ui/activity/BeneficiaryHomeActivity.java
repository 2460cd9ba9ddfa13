/*
 * Hosts the beneficiary screens. onCreate reads a beneficiary type from the launching intent and a
 * comeFrom marker from PreferenceStore, then places a BeneficiaryFragment in fragment_container as
 * the first back-stack entry. Every back path goes through onBackPressed, which picks its action
 * from comeFrom: the system key, the img_back view and the GoBackListener callback from
 * DeleteBeneficiaryFragment all end there. A back-stack count of one marks the first fragment, so
 * popping stops there and the activity finishes, exits or opens FundTransferMenuActivity instead.
 * Each resume and each user interaction re-runs the session check.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import app.account.AppHelper;
import app.account.DialogHelper;
import app.beneficiary.BeneficiaryFragment;
import app.beneficiary.DeleteBeneficiaryFragment;
import app.core.AccountTypes;
import app.core.PreferenceStore;
import app.net.NetworkHelper;
import app.res.ResourceIds;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class BeneficiaryHomeActivity extends BaseCompactActivity implements DeleteBeneficiaryFragment.GoBackListener {

    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Stays "Menu" when the intent has no extras; it is passed to the fragment and, as
     * whichActivity, to FundTransferMenuActivity.
     */
    private String beneficiaryType = "Menu";
    /**
     * onBackPressed treats an empty value, "menuActivity" and any other value as three separate
     * cases.
     */
    private String comeFrom = "";
    public final PreferenceStore getStorePreference() {
        return this.storePreference;
    }

    public final void setStorePreference(PreferenceStore preferenceStore) {
        this.storePreference = preferenceStore;
    }

    private final void readBeneficiaryType() {
        if (this.getIntent().getExtras() != null) {
            String type = this.getIntent().getStringExtra("beneficiary_type");
            // If the intent carries extras but no beneficiary_type, this throws a
            // NullPointerException and onCreate fails.
            Objects.requireNonNull(type);
            this.beneficiaryType = type;
        }

    }

    /**
     * showFragment adds even the first fragment to the back stack, so a count of 1 means only that
     * screen remains. Deeper entries are popped one at a time, and at the first one control passes
     * to AppHelper.CommonUtil.closeApp instead of popping to an empty container.
     */
    private final void popBackStackOrExit() {
        this.getSupportFragmentManager().getFragments();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction();
        fragmentManager.findFragmentById(R.id.fragment_container);
        String msg = "fragmentManager.backStackEntryCount : " + fragmentManager.getBackStackEntryCount();
        System.out.print(msg);
        if (fragmentManager.getBackStackEntryCount() != 1)
            fragmentManager.popBackStack();
        else
            AppHelper.CommonUtil.closeApp(this);
    }

    private final void setupBackButton() {
        BeneficiaryHomeActivity activity = this;
        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.img_back)).setOnClickListener((view) -> {
            onBackButtonClicked(activity, view);
        });
    }

    /**
     * Logs the count from the framework getFragmentManager, not the support manager that holds
     * these fragments, then runs the normal back handling.
     */
    private static void onBackButtonClicked(BeneficiaryHomeActivity activity, View view) {
        String msg = "fragmentManager.backStackEntryCount : " + activity.getFragmentManager().getBackStackEntryCount();
        System.out.print(msg);
        activity.onBackPressed();
    }

    private final void loadComeFrom() {
        // Clears the shared advertisement-loaded flag in AccountTypes each time this screen is
        // created.
        AccountTypes.Companion.setAdvertisementLoaded(false);
        // Must run after setStorePreference in onCreate, because storePreference is null until
        // then.
        this.comeFrom = String.valueOf(this.getStorePreference().getString("comeFrom"));
    }

    private final void showFragment(Fragment fragment, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("beneficiary_type", type);
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adding the first fragment to the back stack is what makes a count of 1 mean "first
        // screen only" in the back handlers.
        transaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        // The arguments are attached before commit, so the fragment already holds beneficiary_type
        // when the transaction runs.
        fragment.setArguments(bundle);
        transaction.commit();
    }

    // Caches looked-up views by their id.
    public View findCachedViewById(int id) {
        // Checks viewCache first and falls back to findViewById. Only non-null results are stored,
        // so an id with no view is searched again on every call.
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * DeleteBeneficiaryFragment calls this through GoBackListener, and it goes through the same
     * comeFrom-based handling as the back key.
     */
    @Override
    public void onBack() {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Example: with comeFrom "menuActivity" and two entries, back pops to the first fragment,
        // and with one entry it finishes. Any other non-empty value starts
        // FundTransferMenuActivity with whichActivity set to beneficiaryType. An empty value falls
        // back to popBackStackOrExit.
        if (!this.comeFrom.equals("")) {
            if (this.comeFrom.equals("menuActivity")) {
                FragmentManager manager = this.getSupportFragmentManager();
                if (manager.getBackStackEntryCount() != 1)
                    manager.popBackStack();
                else
                    this.finish();
            }
            else {
                // This branch neither finishes the current activity nor changes its back stack.
                this.startActivity((new Intent(this, FundTransferMenuActivity.class)).putExtra("whichActivity", this.beneficiaryType));
            }
        }
        else
            this.popBackStackOrExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_beneficiary_home);
        // A touch on rootView hides the soft keyboard.
        NetworkHelper.KeyboardUtils.attachTouchHideKeyboard(this.findViewById(R.id.rootView));
        // Order matters here: loadComeFrom needs storePreference, and showFragment needs
        // beneficiaryType to be read already.
        this.setStorePreference(new PreferenceStore(this));
        this.readBeneficiaryType();
        this.loadComeFrom();
        this.showFragment(new BeneficiaryFragment(), this.beneficiaryType);
        this.setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session check runs on every resume and, below, on every key or touch the activity
        // receives.
        this.dialogHelper.checkSession(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.dialogHelper.checkSession(this);
    }

    /**
     * Only viewCache is set here; storePreference stays null until onCreate.
     */
    public BeneficiaryHomeActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    public PreferenceStore storePreference;
    public Map<Integer, View> viewCache;
}
