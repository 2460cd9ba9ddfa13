package app.investment.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

final class InvestorInfoCallback extends Lambda implements Function1 {
   final WithdrawTradingFragment fragment;

   InvestorInfoCallback(WithdrawTradingFragment fragment) {
      super(1);
      this.fragment = fragment;
   }

   public final void handleInvestorResponse(String jsonResponse) {
      try {
         JSONObject rootJson = (new JSONObject(jsonResponse)).getJSONObject("DATA");
         WithdrawTradingFragment target = this.fragment;
         String value = rootJson.getString("investorName");
         target.setInvestorName(value);
         target = this.fragment;
         value = rootJson.getString("investorType");
         target.setInvestorType(value);
         WithdrawTradingFragment.callShowConfirmation(this.fragment);
      } catch (JSONException e) {
         throw WithdrawTradingFragment.sneakyThrow(e);
      }
   }

   @Override
   public Object invoke(Object response) {
      this.handleInvestorResponse((String)response);
      return Unit.INSTANCE;
   }
}
