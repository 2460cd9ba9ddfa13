package app.listener;

import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo;

/** A tap on an account of an account list. */
public interface AccountClickListener {
    void onAccountClick(UserAccountInfo userAccountInfo);
}
