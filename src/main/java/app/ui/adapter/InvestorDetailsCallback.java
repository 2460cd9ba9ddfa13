/*
 * Receives the investor-details JSON from InvestorApi as a one-argument function. It copies four
 * fields from the response's DATA object into the InvestmentSliderAdapter, then shows and fills
 * the balance and market value views of the page that was tapped. JSON errors pass out of invoke
 * without being caught.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import app.account.AppHelper;
import app.core.AccountTypes;
import app.res.ResourceIds;
import app.ui.adapter.InvestmentSliderAdapter.SliderViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

final class InvestorDetailsCallback extends Lambda<Unit> implements Function1<String, Unit> {
   /**
    * Receives the fetched values through its setters.
    */
   final InvestmentSliderAdapter adapter;
   /**
    * The page whose views are updated.
    */
   final SliderViewHolder holder;

   InvestorDetailsCallback(InvestmentSliderAdapter adapter, SliderViewHolder holder) {
      // Arity 1, matching the single String argument.
      super(1);
      this.adapter = adapter;
      this.holder = holder;
   }

   /**
    * Expects {"DATA":{"investorName":…,"investorType":…,"availableBalance":…,"marketValue":…}}.
    * getString throws JSONException for a missing key, and the setters run in order. Example: if
    * marketValue is missing, the first three values are already stored but no view has changed.
    */
   public final void handleResponse(String jsonResponse) {
      try {
         Intrinsics.checkNotNullParameter(jsonResponse, "jsonResponse");
         JSONObject data = (new JSONObject(jsonResponse)).getJSONObject("DATA");
         String value = data.getString("investorName");
         Intrinsics.checkNotNullExpressionValue(value, "DATA.getString(\"investorName\")");
         this.adapter.setInvestorName(value);
         value = data.getString("investorType");
         Intrinsics.checkNotNullExpressionValue(value, "DATA.getString(\"investorType\")");
         this.adapter.setInvestorType(value);
         value = data.getString("availableBalance");
         Intrinsics.checkNotNullExpressionValue(value, "DATA.getString(\"availableBalance\")");
         this.adapter.setAvailableBalance(value);
         value = data.getString("marketValue");
         Intrinsics.checkNotNullExpressionValue(value, "DATA.getString(\"marketValue\")");
         this.adapter.setMarketValue(value);
         ((NoushadCustomTextView)this.holder.itemView.findViewById(ResourceIds.tv_account_balance_title)).setText(Localizer.localize("Available Balance"));
         ((NoushadCustomTextView)this.holder.itemView.findViewById(ResourceIds.txt_market_balance)).setVisibility(View.VISIBLE);
         ((NoushadCustomTextView)this.holder.itemView.findViewById(ResourceIds.tv_account_balance_title)).setVisibility(View.VISIBLE);
         ((NoushadCustomTextView)this.holder.itemView.findViewById(ResourceIds.txtMarketValue)).setVisibility(View.VISIBLE);
         ((ImageView)this.holder.itemView.findViewById(ResourceIds.show_details_slider)).setVisibility(View.GONE);
         // Formats the values stored above through the adapter getters, each prefixed with
         // AccountTypes's currency prefix.
         NoushadCustomTextView balanceView = this.holder.itemView.findViewById(ResourceIds.txtAccountBalance);
         balanceView.setText(AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(this.adapter.getAvailableBalance()));
         ((NoushadCustomTextView)this.holder.itemView.findViewById(ResourceIds.txt_market_balance)).setText(AccountTypes.Companion.getCurrencyPrefix() + AppHelper.common.formatAmount(this.adapter.getMarketValue()));
      } catch (JSONException e) {
         // The original JSONException leaves invoke and reaches whoever called the callback.
         throw rethrow(e);
      }
   }

   @Override
   public Unit invoke(String p1) {
      this.handleResponse(p1);
      return Unit.INSTANCE;
   }

   // Passes checked JSON errors on unchanged, as Kotlin code does.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the same exception object is thrown without
      // wrapping.
      throw (T) thrown;
   }
}
