/*
 * Carries account and card details read from JSON by Gson, each field tied to a JSON key through
 * @SerializedName. Amounts, limits, dates and identifiers are all kept as Strings, and only expiry
 * is an Object, so any parsing or formatting is left to the caller. An object comes either from
 * the empty constructor, which Gson can use before filling fields from the JSON, or from the long
 * constructor for code that builds one directly. The getters and setters only read and write
 * fields, and @Keep protects the class from removal or renaming during shrinking.
 */
package bd.com.primebank.pib.altitudemobile.model.accontCardDetails;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Data {

    @SerializedName("accNo")
    @Expose
    private String accNo;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("ledgerBalance")
    @Expose
    private String ledgerBalance;
    @SerializedName("availableBalance")
    @Expose
    private String availableBalance;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("cvv")
    @Expose
    private String cvv;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    /**
     * Unlike the other fields, its Java name repeats the JSON key card_expiry, and its accessors
     * are getCard_expiry and setCard_expiry; it is separate from the expiry field below, which
     * reads a different key.
     */
    @SerializedName("card_expiry")
    @Expose
    private String card_expiry;
    /**
     * Typed Object so any JSON shape is accepted: under Gson's default handling a string becomes a
     * String, a number a Double, an object a map, and null stays null, so check the runtime type
     * before use.
     */
    @SerializedName("expiry")
    @Expose
    private Object expiry;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mobile_no")
    @Expose
    private String mobileNo;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("cardNo")
    @Expose
    private String cardNo;
    /**
     * cardNo and cardNoMask are filled from separate JSON keys; nothing here derives the masked
     * form from the full number, so the two can change independently.
     */
    @SerializedName("cardNoMask")
    @Expose
    private String cardNoMask;
    @SerializedName("cardType")
    @Expose
    private String cardType;
    @SerializedName("availableCash")
    @Expose
    private String availableCash;
    /**
     * Outstanding balance, total limit, minimum due and last due amount are all kept as the text
     * received; comparing or summing them requires parsing in the caller.
     */
    @SerializedName("cardOutstandingBalance")
    @Expose
    private String cardOutstandingBalance;
    @SerializedName("totalLimit")
    @Expose
    private String totalLimit;
    @SerializedName("minPaymentDueAmt")
    @Expose
    private String minPaymentDueAmt;
    @SerializedName("lastDueAmt")
    @Expose
    private String lastDueAmt;
    /**
     * The due date is plain text in whatever format the server sends; this class does no date
     * parsing.
     */
    @SerializedName("lastDueDate")
    @Expose
    private String lastDueDate;
    @SerializedName("alias")
    @Expose
    private String alias;
    @SerializedName("clientCode")
    @Expose
    private String clientCode;

    /**
     * Gson can call this no-argument constructor and then set each field found in the JSON,
     * leaving fields whose keys are missing at null.
     */
    public Data() {
    }

    /**
     * Takes 22 values in the same relative order as the field declarations but skips cvv and
     * card_expiry; those two stay null unless set afterwards through setCvv or setCard_expiry, so
     * count positions carefully when adding an argument.
     */
    public Data(String accNo, String status, String ledgerBalance, String availableBalance, String currency, String clientId, Object expiry, String dob, String name, String mobileNo, String email, String cardNo, String cardNoMask, String cardType, String availableCash, String cardOutstandingBalance, String totalLimit, String minPaymentDueAmt, String lastDueAmt, String lastDueDate, String alias, String clientCode) {
        this.accNo = accNo;
        this.status = status;
        this.ledgerBalance = ledgerBalance;
        this.availableBalance = availableBalance;
        this.currency = currency;
        this.clientId = clientId;
        this.expiry = expiry;
        this.dob = dob;
        this.name = name;
        this.mobileNo = mobileNo;
        this.email = email;
        this.cardNo = cardNo;
        this.cardNoMask = cardNoMask;
        this.cardType = cardType;
        this.availableCash = availableCash;
        this.cardOutstandingBalance = cardOutstandingBalance;
        this.totalLimit = totalLimit;
        this.minPaymentDueAmt = minPaymentDueAmt;
        this.lastDueAmt = lastDueAmt;
        this.lastDueDate = lastDueDate;
        this.alias = alias;
        this.clientCode = clientCode;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getAlias() {
        return alias;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getAvailableCash() {
        return availableCash;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardNoMask() {
        return cardNoMask;
    }

    public String getCardOutstandingBalance() {
        return cardOutstandingBalance;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCard_expiry() {
        return card_expiry;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCvv() {
        return cvv;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the raw Object that Gson produced for expiry; callers cast it according to its
     * runtime type.
     */
    public Object getExpiry() {
        return expiry;
    }

    public String getLastDueAmt() {
        return lastDueAmt;
    }

    public String getLastDueDate() {
        return lastDueDate;
    }

    public String getLedgerBalance() {
        return ledgerBalance;
    }

    public String getMinPaymentDueAmt() {
        return minPaymentDueAmt;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalLimit() {
        return totalLimit;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setAvailableCash(String availableCash) {
        this.availableCash = availableCash;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardNoMask(String cardNoMask) {
        this.cardNoMask = cardNoMask;
    }

    public void setCardOutstandingBalance(String cardOutstandingBalance) {
        this.cardOutstandingBalance = cardOutstandingBalance;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCard_expiry(String card_expiry) {
        this.card_expiry = card_expiry;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiry(Object expiry) {
        this.expiry = expiry;
    }

    public void setLastDueAmt(String lastDueAmt) {
        this.lastDueAmt = lastDueAmt;
    }

    public void setLastDueDate(String lastDueDate) {
        this.lastDueDate = lastDueDate;
    }

    public void setLedgerBalance(String ledgerBalance) {
        this.ledgerBalance = ledgerBalance;
    }

    public void setMinPaymentDueAmt(String minPaymentDueAmt) {
        this.minPaymentDueAmt = minPaymentDueAmt;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalLimit(String totalLimit) {
        this.totalLimit = totalLimit;
    }
}
