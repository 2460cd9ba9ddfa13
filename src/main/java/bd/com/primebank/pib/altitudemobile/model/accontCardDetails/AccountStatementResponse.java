/*
 * Carries one account's details as Gson reads them from JSON, each field tied to a JSON key by
 * @SerializedName. Every value, including balances, dates and flags, is held as a String, so
 * callers parse numbers or compare flag text themselves. An instance comes either from Gson or
 * from the all-fields constructor, and the getters and setters only read and write the fields.
 * @Keep stops shrinking from removing or renaming the class and its members, so reflection still
 * matches them to the JSON keys.
 */
package bd.com.primebank.pib.altitudemobile.model.accontCardDetails;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class AccountStatementResponse {

    @SerializedName("accNo")
    @Expose
    private String accNo;
    @SerializedName("accName")
    @Expose
    private String accName;
    /**
     * Kept as text, not a number; a caller that needs arithmetic must parse it and decide how to
     * handle null or non-numeric text, and the same applies to availableLimit.
     */
    @SerializedName("availableBalance")
    @Expose
    private String availableBalance;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("accTypeCode")
    @Expose
    private String accTypeCode;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("cfId")
    @Expose
    private String cfId;
    @SerializedName("accBranchCode")
    @Expose
    private String accBranchCode;
    @SerializedName("accountOpenDate")
    @Expose
    private String accountOpenDate;
    /**
     * Held as text rather than a boolean, so tests on it compare strings, and a missing key yields
     * null rather than false; the same holds for isSOD.
     */
    @SerializedName("dormant")
    @Expose
    private String dormant;
    @SerializedName("t24Status")
    @Expose
    private String t24Status;
    @SerializedName("accId")
    @Expose
    private String accId;
    @SerializedName("isSod")
    @Expose
    private String isSOD;
    @SerializedName("availableLimit")
    @Expose
    private String availableLimit;

    /**
     * Sets all sixteen fields in the order of the parameter list. The class has no no-argument
     * constructor, so Gson does not call this one when parsing; it allocates the object directly
     * instead, and fields absent from the JSON stay null.
     */
    public AccountStatementResponse(String accNo, String accName, String availableBalance, String phone, String email, String accTypeCode, String currency, String dob, String cfId, String accBranchCode, String accountOpenDate, String dormant, String t24Status, String accId, String isSOD, String availableLimit) {
        this.accNo = accNo;
        this.accName = accName;
        this.availableBalance = availableBalance;
        this.phone = phone;
        this.email = email;
        this.accTypeCode = accTypeCode;
        this.currency = currency;
        this.dob = dob;
        this.cfId = cfId;
        this.accBranchCode = accBranchCode;
        this.accountOpenDate = accountOpenDate;
        this.dormant = dormant;
        this.t24Status = t24Status;
        this.accId = accId;
        this.isSOD = isSOD;
        this.availableLimit = availableLimit;
    }

    public String getAccBranchCode() {
        return accBranchCode;
    }

    public String getAccId() {
        return accId;
    }

    public String getAccName() {
        return accName;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getAccTypeCode() {
        return accTypeCode;
    }

    public String getAccountOpenDate() {
        return accountOpenDate;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getAvailableLimit() {
        return availableLimit;
    }

    public String getCfId() {
        return cfId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDob() {
        return dob;
    }

    public String getDormant() {
        return dormant;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the text read from the isSod key unchanged; no conversion to a boolean happens here.
     */
    public String getIsSOD() {
        return isSOD;
    }

    public String getPhone() {
        return phone;
    }

    public String getT24Status() {
        return t24Status;
    }

    public void setAccBranchCode(String accBranchCode) {
        this.accBranchCode = accBranchCode;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public void setAccTypeCode(String accTypeCode) {
        this.accTypeCode = accTypeCode;
    }

    public void setAccountOpenDate(String accountOpenDate) {
        this.accountOpenDate = accountOpenDate;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setAvailableLimit(String availableLimit) {
        this.availableLimit = availableLimit;
    }

    public void setCfId(String cfId) {
        this.cfId = cfId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDormant(String dormant) {
        this.dormant = dormant;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsSOD(String isSOD) {
        this.isSOD = isSOD;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setT24Status(String t24Status) {
        this.t24Status = t24Status;
    }
}
