/*
 * Describes a bank, branch or district entry with names, routing number, codes and an mRrId
 * flagged by hasRrId. Nine constructors each fill a different subset of fields. Any field a
 * constructor skips stays null for strings and false for booleans. Callers therefore need to know
 * which constructor built an instance before relying on a getter. Setters exist for the string
 * fields, but not for mRrId or the three booleans.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

@Keep
public class OtherBankInfo {
    private String bankName;
    private String bankId;
    private String routingNumber;
    private String branchCode;
    private String bankCode;
    private String branchName;
    private String districtName;
    private String districtId;
    private boolean hasRrId;
    private String mRrId;

    public  OtherBankInfo(){

    }

    /**
     * Order is bankId, bankName, then the routing number passed as rn.
     */
    public  OtherBankInfo(String bankId, String bankName, String rn){
        this.bankId = bankId;
        this.bankName = bankName;
        this.routingNumber = rn;
    }

    public  OtherBankInfo(String bankName, String rn){
        this.bankName = bankName;
        this.routingNumber = rn;
    }

    public  OtherBankInfo(String bankName){
        this.bankName = bankName;
    }

    /**
     * Order is bank name, district, branch, routing number, bank code, branch code.
     */
    public  OtherBankInfo(String bankName, String districtName, String branchName, String routingNumber, String bankCode, String branchCode){
        this.bankName = bankName;
        this.districtName = districtName;
        this.branchName = branchName;
        this.routingNumber = routingNumber;
        this.bankCode = bankCode;
        this.branchCode = branchCode;
    }

    /**
     * Here district comes first and bank name third. The boolean in fifth place is what
     * distinguishes this constructor from the six-string one above, so the order of string
     * arguments must be checked by hand.
     */
    public  OtherBankInfo(String districtName, String branchName, String bankName,  String routingNumber, boolean hasRrId, String mRrId){
        this.districtName = districtName;
        this.branchName = branchName;
        this.bankName = bankName;
        this.routingNumber = routingNumber;
        this.hasRrId = hasRrId;
        this.mRrId = mRrId;
    }

    /**
     * Starts false unless set by one of the two constructors below that take these flags.
     */
    private boolean isDistrict, isBranch;

    /**
     * Order is branch, district, routing number, then the isDistrict and isBranch flags. The bank
     * name stays null.
     */
    public  OtherBankInfo(String branchName, String districtName, String routingNumber, boolean isDistrict, boolean isBranch){
        this.branchName = branchName;
        this.districtName = districtName;
        this.routingNumber = routingNumber;
        this.isDistrict = isDistrict;
        this.isBranch = isBranch;
    }

    public OtherBankInfo(String districtName, boolean isDistrict){
        this.districtName = districtName;
        this.isDistrict = isDistrict;
    }

    /**
     * Sets only hasRrId, so every string field stays null.
     */
    public OtherBankInfo(boolean hasRrIdS){
        this.hasRrId = hasRrIdS;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    /**
     * Stays false unless set by one of the two constructors that take it, since there is no
     * setter.
     */
    public boolean isHasRrId() {
        return hasRrId;
    }

    /**
     * Stays null unless the instance was built by the six-argument constructor that also takes
     * hasRrId.
     */
    public String getmRrId() {
        return mRrId;
    }
}
