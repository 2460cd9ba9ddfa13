/*
 * Turns the JSON text from InvestorApi's investor lookup into fields on one fragment, then
 * advances that fragment to its confirmation step. Each constructor leaves exactly one fragment
 * field non-null and invoke dispatches on it; only the add handler also stores balance and market
 * value.
 */
package app.investment.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

// Receives investor/get_investor_info for one of the trading-account fragments: the constructor
// used names the fragment whose fields are filled and whose confirmation is shown.
final class InvestorInfoCallback extends Lambda implements Function1 {
    /**
     * invoke checks addFragment first, then withdrawFragment, and falls back to the deposit
     * handler.
     */
    final DepositTradingAccountFragment depositFragment;
    final WithdrawTradingFragment withdrawFragment;
    final AddTradingAccountFragment addFragment;

    InvestorInfoCallback(DepositTradingAccountFragment fragment) {
        // Arity 1 for Lambda, matching the single response argument of invoke.
        super(1);
        this.depositFragment = fragment;
        this.withdrawFragment = null;
        this.addFragment = null;
    }

    InvestorInfoCallback(WithdrawTradingFragment fragment) {
        super(1);
        this.depositFragment = null;
        this.withdrawFragment = fragment;
        this.addFragment = null;
    }

    InvestorInfoCallback(AddTradingAccountFragment fragment) {
        super(1);
        this.depositFragment = null;
        this.withdrawFragment = null;
        this.addFragment = fragment;
    }

    /**
     * Reads investorName and investorType from DATA; any failure, not only a JSON error, is
     * rethrown unchecked.
     */
    public final void handleDepositResponse(String jsonResponse) {
        try {
            JSONObject data = new JSONObject(jsonResponse).getJSONObject("DATA");
            String investorName = data.getString("investorName");
            depositFragment.setInvestorName(investorName);
            String investorType = data.getString("investorType");
            depositFragment.setInvestorType(investorType);
            DepositTradingAccountFragment.callShowConfirmation(this.depositFragment);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void handleWithdrawResponse(String jsonResponse) {
        try {
            JSONObject rootJson = (new JSONObject(jsonResponse)).getJSONObject("DATA");
            WithdrawTradingFragment target = this.withdrawFragment;
            String value = rootJson.getString("investorName");
            target.setInvestorName(value);
            target = this.withdrawFragment;
            value = rootJson.getString("investorType");
            target.setInvestorType(value);
            WithdrawTradingFragment.callShowConfirmation(this.withdrawFragment);
        } catch (JSONException e) {
            throw WithdrawTradingFragment.sneakyThrow(e);
        }
    }

    /**
     * Needs all four keys in DATA; the first missing one throws before onInvestorInfoLoaded, so no
     * confirmation is shown.
     */
    public final void handleAddResponse(String jsonResponse) {
        try {
            JSONObject data = (new JSONObject(jsonResponse)).getJSONObject("DATA");
            addFragment.setInvestorName(data.getString("investorName"));
            addFragment.setInvestorType(data.getString("investorType"));
            addFragment.setAvailableBalance(data.getString("availableBalance"));
            addFragment.setMarketValue(data.getString("marketValue"));
            AddTradingAccountFragment.onInvestorInfoLoaded(addFragment);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object invoke(Object o) {
        if (addFragment != null) {
            handleAddResponse((String) o);
        } else if (withdrawFragment != null) {
            handleWithdrawResponse((String) o);
        } else {
            handleDepositResponse((String) o);
        }
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the checked exception escape undeclared.
        throw (T) thrown;
    }
}
