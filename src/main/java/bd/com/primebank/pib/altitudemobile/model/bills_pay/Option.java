package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import androidx.annotation.Keep;

/**
 * One entry of a DPDC form field's "options" list. Nothing in the app reads its members, so it
 * holds none.
 */
@Keep
public final class Option {
}
