/*
 * Holds a card's account, balance, limit, due-payment, holder and display details in one mutable
 * data class, with every amount and date kept as text.
 */
package bd.com.primebank.pib.altitudemobile.model

/**
 * Every property has a default, so an instance can be built empty and filled later; only isCvvShow
 * and isVirtualCard are non-null, starting at false and 0.
 */
data class DebitCardInfo(
    var accNo: String? = null,
    var status: String? = null,
    var ledgerBalance: String? = null,
    var availableBalance: String? = null,
    var currency: String? = null,
    var clientId: String? = null,
    var expiry: String? = null,
    var dob: String? = null,
    var name: String? = null,
    var mobile_no: String? = null,
    var email: String? = null,
    var cardNo: String? = null,
    var cardNoMask: String? = null,
    var cardType: String? = null,
    var availableCash: String? = null,
    var cardOutstandingBalance: String? = null,
    var totalLimit: String? = null,
    var minPaymentDueAmt: String? = null,
    var lastDueAmt: String? = null,
    var lastDueDate: String? = null,
    var alias: String? = null,
    var type: String? = null,
    var cvv: String? = null,
    var isCvvShow: Boolean = false,
    var isVirtualCard: Int = 0
)
