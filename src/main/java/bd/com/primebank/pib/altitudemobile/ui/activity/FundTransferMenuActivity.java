/*
 * Hosts one of several menu sections, chosen by the whichActivity intent extra. onCreate reads
 * that extra, folds specific transfer and card-bill types into their section names and, on a fresh
 * start only, places the matching fragment in fragment_container as the first back-stack entry.
 * Going back, from the system key or the ic_back_title view, resets the TransferNavigation
 * selection to 0, then pops one fragment or, at the first entry, starts DashboardActivity.
 * Fragments set the title through setTitle or setToolbarTitle, and the session check runs on each
 * resume and each user interaction.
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

import app.account.DialogHelper;
import adapter.TransferNavigation;
import app.billpay.CardBillPaymentFragment;
import app.billpay.UtilityBillsPayHomeFragment;
import app.cardservices.ServiceRequestFragment;
import app.core.AccountTypes;
import app.fundtransfer.FundTransferHomeFragment;
import app.net.NetworkHelper;
import app.res.ResourceIds;
import app.statement.AccountServiceFragment;
import app.statement.StatementFragment;
import daldevio.ProductHomeFragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class FundTransferMenuActivity extends BaseCompactActivity {

    private DialogHelper dialogHelper = new DialogHelper();

    public final String getWhichActivity() {
        return this.whichActivity;
    }

    public final void setWhichActivity(String whichActivity) {
        this.whichActivity = whichActivity;
    }

    private final void setupTitleBackClick() {
        FundTransferMenuActivity activity = this;
        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.ic_back_title)).setOnClickListener((view) -> {
            onTitleBackClicked(activity, view);
        });
    }

    private static void onTitleBackClicked(FundTransferMenuActivity activity, View view) {
        activity.navigateBackOrDashboard();
    }

    // Maps specific transfer types to the menu category that hosts them.
    private final void applyTransferCategory() {
        // Example: "bkash" becomes "fund_transfer" and "other_card_bill_payment" becomes
        // "utility_bills". Any other value, such as "statement", is left as it is. The
        // non-short-circuit | evaluates every equals, which is harmless here because whichActivity
        // is non-null.
        if (this.getWhichActivity() != null) {
            if (this.getWhichActivity().equals("pbl_card_bill_payment") | this.getWhichActivity().equals("other_card_bill_payment")) {
                this.setWhichActivity("utility_bills");
            } else if (this.getWhichActivity().equals("inner_bank") | this.getWhichActivity().equals("other_bank") | this.getWhichActivity().equals("bkash") | this.getWhichActivity().equals("nagad") | this.getWhichActivity().equals("npsb")) {
                this.setWhichActivity("fund_transfer");
            }
        }

    }

    private final void readWhichActivityFromIntent() {
        Bundle intentData = this.getIntent().getExtras();
        // The progress flag is set even when the intent carries no extras.
        AccountTypes.Companion.setProgressShowing(true);
        if (intentData != null) {
            String whichActivity = this.getIntent().getStringExtra("whichActivity");
            // Extras without a whichActivity entry make this throw a NullPointerException during
            // onCreate.
            Objects.requireNonNull(whichActivity);
            this.setWhichActivity(whichActivity);
        }

    }

    private final void navigateBackOrDashboard() {
        // The shared transfer navigation selection is reset on every back step, whether a fragment
        // is popped or the dashboard opens.
        TransferNavigation.Companion.setSelectedPosition(0);
        TransferNavigation.Companion.setSelectedSubPosition(0);
        this.getSupportFragmentManager().getFragments();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction();
        fragmentManager.findFragmentById(R.id.fragment_container);
        // A count of 1 means only the first fragment from showFragmentForType is left. If
        // DashboardActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above it, this one included.
        if (fragmentManager.getBackStackEntryCount() != 1)
            fragmentManager.popBackStack();
        else
            this.startActivity((new Intent(this, DashboardActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }

    private final void replaceFragment(Fragment fragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        transaction.commit();
    }

    /**
     * whichActivity must be non-null here: with no intent extras it is null and the first equals
     * throws. A value matching none of the branches leaves f null, so the container stays empty.
     */
    private final void showFragmentForType() {
        Fragment f = null;
        if (this.getWhichActivity().equals("fund_transfer")) {
            f = new FundTransferHomeFragment();
        } else if (this.getWhichActivity().equals("account_service")) {
            f = new AccountServiceFragment();
        } else if (this.getWhichActivity().equals("service_request")) {
            f = new ServiceRequestFragment();
        } else if (this.getWhichActivity().equals("product_request")) {
            f = new ProductHomeFragment();
        } else if (this.getWhichActivity().equals("utility_bills")) {
            f = new UtilityBillsPayHomeFragment();
        } else if (this.getWhichActivity().equals("statement")) {
            f = new StatementFragment();
        } else if (this.getWhichActivity().equals("card_details")) {
            f = new CardBillPaymentFragment();
            // For card_details, the shared own-account label is set, and transfer_type and from
            // are passed as arguments before the fragment is added.
            AccountTypes.Companion.setOwnAccountLabel("PBL Card Bill Payment");
            Bundle b = new Bundle();
            b.putString("transfer_type", "pbl_card_bill_payment");
            b.putString("from", "card_details_page");
            f.setArguments(b);
        }

        if (f != null) {
            this.replaceFragment(f);
        }

    }

    // Caches looked-up views by their id.
    public View findCachedViewById(int id) {
        // Checks viewCache first and falls back to findViewById. Only non-null results are stored,
        // so a missing view is looked up again on every call.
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
     * This overload takes a String, so a String argument resolves here and writes into the
     * ic_back_title view. A CharSequence argument still goes to the inherited Activity.setTitle.
     */
    public final void setTitle(String title) {
        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.ic_back_title)).setText(title);
    }

    /** The name the bill-pay, cheque and statement screens call setTitle by. */
    public final void setToolbarTitle(String title) {
        this.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        this.navigateBackOrDashboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fund_transfer_menu);
        NetworkHelper.KeyboardUtils.attachTouchHideKeyboard(this.findViewById(R.id.rootView));
        this.readWhichActivityFromIntent();
        this.applyTransferCategory();
        // On recreation the fragment manager restores its saved fragments, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            this.showFragmentForType();
        }
        this.setupTitleBackClick();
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

    public FundTransferMenuActivity() {
        super();
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * Null until the intent supplies it; after applyTransferCategory it holds a section name.
     */
    public String whichActivity;
    public Map<Integer, View> viewCache;
}
