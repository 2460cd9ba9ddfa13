/*
 * Gson-mapped bill record holding account, bill and settlement identifiers, a due date, tariff,
 * zone and organization codes, and bill, lpc, stamp, VAT and total amounts, all as strings. No
 * arithmetic, parsing or validation happens here. Setters store values as given and getters return
 * them, so any totals or date handling belongs to callers.
 */
package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public final class DescoData {
    /**
     * Account and bill numbers are strings, which keeps any leading zeros and avoids integer
     * overflow on long numbers.
     */
    @SerializedName("account_number")
    @Expose
    private String accountNumber;
    /**
     * Amounts are kept as the server's exact text, which avoids floating-point rounding. Callers
     * must parse them, for example with BigDecimal, and handle null or blank values.
     */
    @SerializedName("bill_amount")
    @Expose
    private String billAmount;
    @SerializedName("bill_number")
    @Expose
    private String billNumber;
    /**
     * due_date is raw text, and this class enforces no format on it.
     */
    @SerializedName("due_date")
    @Expose
    private String dueDate;
    @SerializedName("lpc_amount")
    @Expose
    private String lpcAmount;
    @SerializedName("organization_code")
    @Expose
    private String organizationCode;
    @SerializedName("settlement_account")
    @Expose
    private String settlementAccount;
    @SerializedName("stamp_amount")
    @Expose
    private String stampAmount;
    @SerializedName("tariff")
    @Expose
    private String tariff;
    /**
     * total_amount is taken as sent, not computed here from the bill, vat, lpc and stamp amounts,
     * so nothing checks it against them.
     */
    @SerializedName("total_amount")
    @Expose
    private String totalAmount;
    @SerializedName("vat_amount")
    @Expose
    private String vatAmount;
    @SerializedName("zone_code")
    @Expose
    private String zoneCode;

    public final String getAccountNumber() {
        return accountNumber;
    }

    public final String getBillAmount() {
        return billAmount;
    }

    public final String getBillNumber() {
        return billNumber;
    }

    public final String getDueDate() {
        return dueDate;
    }

    public final String getLpcAmount() {
        return lpcAmount;
    }

    public final String getOrganizationCode() {
        return organizationCode;
    }

    public final String getSettlementAccount() {
        return settlementAccount;
    }

    public final String getStampAmount() {
        return stampAmount;
    }

    public final String getTariff() {
        return tariff;
    }

    public final String getTotalAmount() {
        return totalAmount;
    }

    public final String getVatAmount() {
        return vatAmount;
    }

    public final String getZoneCode() {
        return zoneCode;
    }

    public final void setAccountNumber(String str) {
        accountNumber = str;
    }

    public final void setBillAmount(String str) {
        billAmount = str;
    }

    public final void setBillNumber(String str) {
        billNumber = str;
    }

    public final void setDueDate(String str) {
        dueDate = str;
    }

    public final void setLpcAmount(String str) {
        lpcAmount = str;
    }

    public final void setOrganizationCode(String str) {
        organizationCode = str;
    }

    public final void setSettlementAccount(String str) {
        settlementAccount = str;
    }

    public final void setStampAmount(String str) {
        stampAmount = str;
    }

    public final void setTariff(String str) {
        tariff = str;
    }

    public final void setTotalAmount(String str) {
        totalAmount = str;
    }

    public final void setVatAmount(String str) {
        vatAmount = str;
    }

    public final void setZoneCode(String str) {
        zoneCode = str;
    }
}
