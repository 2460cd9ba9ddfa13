/*
 * Holds a saved transfer beneficiary: account number, beneficiary name, contact name, transaction
 * type, registration id, receiver name, routing number, branch, district and bank, plus an
 * accOrCard marker. Five constructors fill different subsets. Every field except accountNo and
 * beneName starts as an empty string, so a field that a constructor skips reads back as "" rather
 * than null. No argument is null-checked, so a null passed in is stored as null. Only accOrCard
 * has a setter, and every other field keeps its constructed value.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

@Keep
public class BeneficiaryAccountInfo {

    private String accountNo;
    /**
     * Starts as "" so the constructors that omit accOrCard leave an empty string.
     */
    private String accOrCard="";
    private String beneName;
    private String contactName ="";
    private String trnType ="";
    private String accountRegisterId="";
    /**
     * No constructor or setter assigns this field, so getBillerTypeCode returns "" for every
     * instance.
     */
    private String billerTypeCode ="";
    private String rcvr_name ="";
    private String rcvr_rt_no ="";
    private String rcvr_brn_name ="";
    private String rcvr_dist_name ="";
    private String rcvr_bank_name ="";

    public  BeneficiaryAccountInfo(String accountNo, String beneName, String contactName, String trnType, String accountRegisterId, String rcvr_name, String rcvr_rt_no, String rcvr_brn_name, String rcvr_dist_name, String rcvr_bank_name, String accOrCard){
        this.accountNo = accountNo;
        this.beneName = beneName;
        this.contactName = contactName;
        this.trnType=trnType;
        this.accountRegisterId = accountRegisterId;
        this.rcvr_name = rcvr_name;
        this.rcvr_rt_no = rcvr_rt_no;
        this.rcvr_brn_name = rcvr_brn_name;
        this.rcvr_dist_name = rcvr_dist_name;
        this.rcvr_bank_name = rcvr_bank_name;
        this.accOrCard = accOrCard;
    }

    /**
     * Same as the first constructor minus the last argument, so accOrCard stays "".
     */
    public  BeneficiaryAccountInfo(String accountNo, String beneName, String contactName, String trnType, String accountRegisterId, String rcvr_name, String rcvr_rt_no, String rcvr_brn_name, String rcvr_dist_name, String rcvr_bank_name){
        this.accountNo = accountNo;
        this.beneName = beneName;
        this.contactName = contactName;
        this.trnType=trnType;
        this.accountRegisterId = accountRegisterId;
        this.rcvr_name = rcvr_name;
        this.rcvr_rt_no = rcvr_rt_no;
        this.rcvr_brn_name = rcvr_brn_name;
        this.rcvr_dist_name = rcvr_dist_name;
        this.rcvr_bank_name = rcvr_bank_name;
    }

    /**
     * Argument order differs from the first two constructors: accountRegisterId comes first here
     * and accountNo second. contactName and the routing, branch, district and bank fields stay "".
     */
    public BeneficiaryAccountInfo(String accountRegisterId, String accountNo, String beneName, String rcvr_name, String trnType, String accOrCard){
        this.accountNo = accountNo;
        this.beneName = beneName;
        this.accountRegisterId = accountRegisterId;
        this.rcvr_name = rcvr_name;
        this.trnType=trnType;
        this.accOrCard = accOrCard;
    }

    /**
     * Same leading order as the constructor above. contactName, trnType, accOrCard and the
     * routing, branch, district and bank fields stay "".
     */
    public BeneficiaryAccountInfo(String accountRegisterId, String accountNo, String beneName, String rcvr_name){
        this.accountNo = accountNo;
        this.beneName = beneName;
        this.accountRegisterId = accountRegisterId;
        this.rcvr_name = rcvr_name;
    }

    /**
     * Sets only accountNo and beneName, so every other getter returns "".
     */
    public  BeneficiaryAccountInfo(String accountNo, String beneName) {
        this.accountNo = accountNo;
        this.beneName = beneName;
    }

    public String getTrnType() {
        return trnType;
    }

    public String getRcvr_rt_no() {
        return rcvr_rt_no;
    }

    public String getRcvr_brn_name() {
        return rcvr_brn_name;
    }

    public String getRcvr_dist_name() {
        return rcvr_dist_name;
    }

    public String getRcvr_bank_name() {
        return rcvr_bank_name;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getBeneName() {
        return beneName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getAccountRegisterId() {
        return accountRegisterId;
    }

    public String getRcvr_name() {
        return rcvr_name;
    }

    public String getBillerTypeCode() {
        return billerTypeCode;
    }

    public String getAccOrCard() { return accOrCard; }

    public void setAccOrCard(String accOrCard){
        this.accOrCard = accOrCard;
    }

}
