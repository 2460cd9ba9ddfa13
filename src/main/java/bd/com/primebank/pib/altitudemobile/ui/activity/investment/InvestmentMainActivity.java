/*
 * onCreate stores the intent's choice in whichActivity before showFragmentForType reads it. If the
 * order were reversed, the field would still be empty and no screen would show. The session is
 * checked on resume and on every user touch.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.investment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import app.account.DialogHelper;
import app.core.AccountTypes;
import app.investment.account.AddTradingAccountFragment;
import app.investment.account.DepositTradingAccountFragment;
import app.investment.account.OpenTradingAccountFragment;
import app.investment.account.WithdrawTradingFragment;
import app.net.NetworkHelper;

/**
 * Hosts one trading-account screen in R.id.fragment_container, chosen by the "whichActivity"
 * extra (open_trading_acc, add_trading_acc, deposit_trading_acc, withdraw_trading_acc). The
 * section title is shown in the back-title view and is the own-account label that the
 * confirmation dialogs of the fragments show.
 */
public final class InvestmentMainActivity extends BaseCompactActivity {

    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Stays empty when the extra is absent, and an empty value matches no screen.
     */
    private String whichActivity = "";

    public final String getWhichActivity() {
        return this.whichActivity;
    }

    private final void readWhichActivityFromIntent() {
        String extra = this.getIntent().getStringExtra("whichActivity");
        if (extra != null) {
            this.whichActivity = extra;
        }
    }

    // An unknown value adds no fragment and leaves the container empty.
    private final void showFragmentForType() {
        Fragment f = null;
        String title = "";
        // equals needs whichActivity to be non-null, which the "" default and the null check in
        // readWhichActivityFromIntent ensure.
        if (this.whichActivity.equals("open_trading_acc")) {
            f = new OpenTradingAccountFragment();
            title = "Open Trading Account";
        } else if (this.whichActivity.equals("add_trading_acc")) {
            f = new AddTradingAccountFragment();
            title = "Add Trading Account";
        } else if (this.whichActivity.equals("deposit_trading_acc")) {
            f = new DepositTradingAccountFragment();
            title = "Deposit";
        } else if (this.whichActivity.equals("withdraw_trading_acc")) {
            f = new WithdrawTradingFragment();
            title = "Withdraw";
        }

        if (f != null) {
            // Localized first, so the title and the fragments' confirmation dialogs show the same
            // translated text.
            title = Localizer.Companion.localize(title, this);
            AccountTypes.Companion.setOwnAccountLabel(title);
            this.setTitle(title);
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // replace, not add, so a re-created activity, for example after rotation, swaps the
            // restored fragment for a new one instead of stacking two.
            transaction.replace(R.id.fragment_container, f);
            transaction.commit();
        }
    }

    /**
     * Writes to the back-title view, which is also the back button.
     */
    public final void setTitle(String title) {
        ((NoushadCustomTextView) this.findViewById(R.id.ic_back_title)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_investment_main);
        NetworkHelper.KeyboardUtils.attachTouchHideKeyboard(this.findViewById(R.id.rootView));
        this.readWhichActivityFromIntent();
        this.showFragmentForType();
        // The back-title also works as the back button and finishes this activity, returning to
        // whatever started it.
        this.findViewById(R.id.ic_back_title).setOnClickListener((View view) -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked both on resume and on each touch, so an expired session is caught whether the
        // user comes back to this screen or keeps using it.
        this.dialogHelper.checkSession(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        this.dialogHelper.checkSession(this);
    }
}
