/*
 * Handles the response of the account-charge request. invoke casts the response to a String and
 * reads DATA.chargeAmount, then stores it on the fragment and opens the fragment's confirmation
 * dialog. JSON failures are rethrown unchecked through sneakyThrow rather than handled here.
 */
package app.investment.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

final class ChargeAmountCallback extends Lambda implements Function1 {
    final OpenTradingAccountFragment fragment;

    ChargeAmountCallback(OpenTradingAccountFragment fragment) {
        // super(1) sets the lambda's arity to one, matching the single argument of Function1.
        super(1);
        this.fragment = fragment;
    }

    public final void handleChargeResponse(String responseStr) {
        try {
            JSONObject jsonObject = new JSONObject(responseStr).getJSONObject("DATA");

            this.fragment.setChargeAmount(jsonObject.getString("chargeAmount").toString());
            OpenTradingAccountFragment.showConfirmation(fragment);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }

    }

    public Object invoke(Object response) {
        this.handleChargeResponse((String)response);
        return Unit.INSTANCE;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
