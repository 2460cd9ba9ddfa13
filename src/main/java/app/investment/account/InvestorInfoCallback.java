package app.investment.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

final class InvestorInfoCallback extends Lambda implements Function1 {

    final AddTradingAccountFragment fragment;

    InvestorInfoCallback(AddTradingAccountFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    public final void handleInvestorResponse(String jsonResponse) {
        try {
            JSONObject data = (new JSONObject(jsonResponse)).getJSONObject("DATA");
            fragment.setInvestorName(data.getString("investorName"));
            fragment.setInvestorType(data.getString("investorType"));
            fragment.setAvailableBalance(data.getString("availableBalance"));
            fragment.setMarketValue(data.getString("marketValue"));
            AddTradingAccountFragment.onInvestorInfoLoaded(fragment);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public Object invoke(Object s) {
        handleInvestorResponse((String)s);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
