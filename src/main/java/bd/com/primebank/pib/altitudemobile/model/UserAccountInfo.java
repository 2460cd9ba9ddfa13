/*
 * Carries one account's or card's details as mutable strings, two Integer values and a list of
 * strings. A caller fills it through whichever of seven constructors fits, then reads or changes
 * it through plain getters and setters. Each constructor sets a different subset of fields. The
 * rest keep their declared defaults: mostly the empty string, 0 for the two Integers and a new
 * empty list, while concat and cardAndAccountNumber start as null. No method checks or converts a
 * value, so a null argument is stored as null.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * Keeps the class and its members from being removed or renamed when the app is shrunk, so code
 * that reaches them by name still finds them.
 */
@Keep
public class UserAccountInfo {

    /**
     * These defaults, like those declared further down, are assigned before any constructor body
     * runs, whatever their position in the class. A constructor that skips a field leaves it at
     * the empty string.
     */
    private String skyId = "", accountNo = "", cardNo = "", accountTypeCode = "", accName = "", accCurrency = "", accBranchCode = "";

    /**
     * Has no initializer and no constructor sets it, so it stays null until setConcat is called.
     */
    private String concat;

    /**
     * cardAndAccountNumber starts as null and is set only by the thirteen-argument constructor or
     * its setter. clientId and productId change only through their setters.
     */
    private String accBranchName = "", cardAndAccountNumber, accId = "", productId = "", clientId = "";

    private String chequeRequisition = "";

    private String isDebit = "";

    private String isCredit = "";

    /**
     * Package-private, like accType, accTypeName, cardBrand, isIslamic, isVirtualCard and
     * investorAccountNo, so classes in this package can read and write these fields without the
     * accessors.
     */
    String accountType = "", balance = "";

    /**
     * The sky-prefixed parameters map by position onto balance, accType, cardBrand and
     * accTypeName. chequeRequisition, cardNo and investorAccountNo keep the empty string, and
     * chequeRequisitionLeafs stays a fresh empty list.
     */
    public UserAccountInfo(String skyId, String accountNo, String accountTypeCode, String accountType, String accName, String accCurrency, String accBranchCode, String accBranchName, String accId, String isCredit, String isDebit, String skyBalance, String skyAccType, String skyCardBrand, String skyAccTypeName, Integer isIslamic, Integer isVirtualCard) {
        this.skyId = skyId;
        this.accountNo = accountNo;
        this.accountTypeCode = accountTypeCode;
        this.accountType = accountType;
        this.accName = accName;
        this.accCurrency = accCurrency;
        this.accBranchCode = accBranchCode;
        this.accBranchName = accBranchName;
        this.accId = accId;
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        this.balance = skyBalance;
        this.accType = skyAccType;
        this.cardBrand = skyCardBrand;
        this.accTypeName = skyAccTypeName;
        this.isIslamic = isIslamic;
        this.isVirtualCard = isVirtualCard;
    }

    /**
     * Declared after the constructors that assign it but still initialized first, so their
     * assignments are not overwritten.
     */
    String accType = "";

    /**
     * The list passed as chequeRequisitionLeafs is stored by reference, so later changes to that
     * list show through this object. A null argument replaces the default empty list. clientId,
     * productId, concat and cardAndAccountNumber are not set here.
     */
    public UserAccountInfo(String skyId, String accountNo, String accountTypeCode, String accountType, String accName, String accCurrency, String accBranchCode, String accBranchName, String accId, String isCredit, String isDebit, String skyBalance, String skyAccType, String skyCardBrand, String skyAccTypeName, ArrayList<String> chequeRequisitionLeafs, Integer isIslamic, Integer isVirtualCard,
                           String chequeRequisition, String cardNo,String investAccountNo) {
        this.skyId = skyId;
        this.accountNo = accountNo;
        this.accountTypeCode = accountTypeCode;
        this.accountType = accountType;
        this.accName = accName;
        this.accCurrency = accCurrency;
        this.accBranchCode = accBranchCode;
        this.accBranchName = accBranchName;
        this.accId = accId;
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        this.balance = skyBalance;
        this.accType = skyAccType;
        this.accTypeName = skyAccTypeName;
        this.cardBrand = skyCardBrand;
        this.chequeRequisitionLeafs = chequeRequisitionLeafs;
        this.isIslamic = isIslamic;
        this.isVirtualCard = isVirtualCard;
        // These three values come only from this constructor's trailing parameters. The
        // seventeen-argument form has no such parameters and leaves them as empty strings.
        this.chequeRequisition = chequeRequisition;
        this.cardNo = cardNo;
        this.investorAccountNo = investAccountNo;
    }

    /**
     * Takes accName before accountNo, the reverse of the longer constructors. skyId, accountType,
     * accType and the other unset fields keep their defaults.
     */
    public UserAccountInfo(String accName, String accountNo, String accTypeName, String balance) {
        this.accountNo = accountNo;
        this.accName = accName;
        this.accTypeName = accTypeName;
        this.balance = balance;
    }

    public UserAccountInfo(String accName, String accountNo, String accTypeName, String balance, String accountType) {
        this.accName = accName;
        this.accountNo = accountNo;
        this.accTypeName = accTypeName;
        this.balance = balance;
        this.accountType = accountType;
    }

    /**
     * accountType and accType are told apart only by position, so passing them swapped compiles
     * and stores each value under the other's name.
     */
    public UserAccountInfo(String accName, String accountNo, String accTypeName, String balance, String accountType, String accType) {
        this.accName = accName;
        this.accountNo = accountNo;
        this.accTypeName = accTypeName;
        this.balance = balance;
        this.accountType = accountType;
        this.accType = accType;
    }

    /**
     * Sets identity and type fields only. skyId, balance, the branch fields and the two Integers
     * keep their defaults, and accountType comes before accType.
     */
    public UserAccountInfo(String accId, String accountNo, String accountTypeCode, String accName, String accCurrency, String accountType, String accType, String accTypeName) {
        this.accId = accId;
        this.accountNo = accountNo;
        this.accountTypeCode = accountTypeCode;
        this.accName = accName;
        this.accCurrency = accCurrency;
        this.accountType = accountType;
        this.accType = accType;
        this.accTypeName = accTypeName;
    }

    /**
     * Here accType comes before accountType, the reverse of the eight-argument constructor.
     * chequeRequisitionLeafs is stored by reference, and a null argument replaces the default
     * list.
     */
    public UserAccountInfo(String accId, String accountNo, String accountTypeCode, String accName, String accCurrency, String accType, String accountType, String cardAndAccountNumber, String s, String accTypeName, ArrayList<String> chequeRequisitionLeafs, String accBranchCode, String accBranchName) {
        this.accId = accId;
        this.accountNo = accountNo;
        this.accountTypeCode = accountTypeCode;
        this.accName = accName;
        this.accCurrency = accCurrency;
        this.accType = accType;
        this.accountType = accountType;
        this.cardAndAccountNumber = cardAndAccountNumber;
        this.accTypeName = accTypeName;
        this.chequeRequisitionLeafs = chequeRequisitionLeafs;
        this.accBranchCode = accBranchCode;
        this.accBranchName = accBranchName;
    }

    public String getAccBranchCode() {
        return accBranchCode;
    }

    public String getAccBranchName() {
        return accBranchName;
    }

    public String getAccCurrency() {
        return accCurrency;
    }

    public String getAccId() {
        return accId;
    }

    public String getAccName() {
        return accName;
    }

    public String getAccType() {
        return accType;
    }

    public String getAccTypeName() {
        return accTypeName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountTypeCode() {
        return accountTypeCode;
    }

    public String getBalance() {
        return balance;
    }

    public String getCardAndAccountNumber() {
        return cardAndAccountNumber;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getChequeRequisition() {
        return chequeRequisition;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object. It is
     * null only if null was stored.
     */
    public ArrayList<String> getChequeRequisitionLeafs() {
        return chequeRequisitionLeafs;
    }

    public String getClientId() {
        return clientId;
    }

    public String getConcat() {
        return concat;
    }

    public String getInvestorAccountNo() {
        return investorAccountNo;
    }

    public String getIsCredit() {
        return isCredit;
    }

    public String getIsDebit() {
        return isDebit;
    }

    /**
     * Typed as Integer, so it holds null if null was passed in, and unboxing that null to int
     * throws NullPointerException.
     */
    public Integer getIsIslamic() {
        return isIslamic;
    }

    public Integer getIsVirtualCard() {
        return isVirtualCard;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkyId() {
        return skyId;
    }

    public void setAccBranchCode(String accBranchCode) {
        this.accBranchCode = accBranchCode;
    }

    public void setAccBranchName(String accBranchName) {
        this.accBranchName = accBranchName;
    }

    public void setAccCurrency(String accCurrency) {
        this.accCurrency = accCurrency;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setAccTypeName(String accTypeName) {
        this.accTypeName = accTypeName;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountTypeCode(String accountTypeCode) {
        this.accountTypeCode = accountTypeCode;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCardAndAccountNumber(String cardAndAccountNumber) {
        this.cardAndAccountNumber = cardAndAccountNumber;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setChequeRequisition(String chequeRequisition) {
        this.chequeRequisition = chequeRequisition;
    }

    public void setChequeRequisitionLeafs(ArrayList<String> chequeRequisitionLeafs) {
        this.chequeRequisitionLeafs = chequeRequisitionLeafs;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setConcat(String concat) {
        this.concat = concat;
    }

    public void setInvestorAccountNo(String investorAccountNo) {
        this.investorAccountNo = investorAccountNo;
    }

    public void setIsCredit(String isCredit) {
        this.isCredit = isCredit;
    }

    public void setIsDebit(String isDebit) {
        this.isDebit = isDebit;
    }

    public void setIsIslamic(Integer isIslamic) {
        this.isIslamic = isIslamic;
    }

    public void setIsVirtualCard(Integer isVirtualCard) {
        this.isVirtualCard = isVirtualCard;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkyId(String skyId) {
        this.skyId = skyId;
    }

    /**
     * Both are initialized before constructors run. accTypeName is set by all seven constructors,
     * while cardBrand is set only by the two that take skyCardBrand.
     */
    String accTypeName = "", cardBrand = "";

    /**
     * Each instance starts with its own new empty list, so the getter returns an empty list rather
     * than null unless null was stored later.
     */
    private ArrayList<String> chequeRequisitionLeafs = new ArrayList<>();

    /**
     * Both start at 0 and change only through the two constructors that take them or through their
     * setters.
     */
    Integer isIslamic = 0, isVirtualCard = 0;

    String investorAccountNo = "";

}
