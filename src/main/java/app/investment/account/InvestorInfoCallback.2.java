package app.investment.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

final class InvestorInfoCallback extends Lambda implements Function1 {
    final DepositTradingAccountFragment fragment;

    InvestorInfoCallback(DepositTradingAccountFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    public final void onInvestorInfoResponse(String jsonResponse) {
        try {
            JSONObject data = new JSONObject(jsonResponse).getJSONObject("DATA");
            String investorName = data.getString("investorName");
            fragment.setInvestorName(investorName);
            String investorType = data.getString("investorType");
            fragment.setInvestorType(investorType);
            DepositTradingAccountFragment.callShowConfirmation(this.fragment);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object invoke(Object o) {
        onInvestorInfoResponse((String) o);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
