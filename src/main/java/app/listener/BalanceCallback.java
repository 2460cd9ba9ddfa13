package app.listener;

import bd.com.primebank.pib.altitudemobile.model.ChargeFeeModel;

/** Receives what AppHelper.fetchAccountBalance / fetchCardBalance read: the BDT and USD balances, then the charges. */
public interface BalanceCallback {
    void onBalanceReceived(String taka, String usd);

    void onChargeInfoReceived(ChargeFeeModel chargeFeeModel);
}
