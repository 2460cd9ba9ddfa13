/*
 * Holds one transaction history entry as strings: source and destination account numbers, receiver
 * name, bank and branch, amount, narration, transaction type, creation time, phone number,
 * reference, status and a type. The constructor and every setter reject null through
 * Intrinsics.checkNotNullParameter. As a result no field can be made null through this class's own
 * methods, and a null argument throws a NullPointerException instead of being stored. @Keep stops
 * code shrinking from removing or renaming the class and its members.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class AppTransactionHistory{
    /**
     * Fields are declared alphabetically, not in constructor order. The three receiver fields keep
     * underscore names that differ from the camel-case constructor parameters that fill them.
     */
    private String amount;
    private String creationDtTm;
    private String fromAccNo;
    private String narration;
    private String phoneNo;
    /**
     * Filled from the constructor parameter rcvrBankName.
     */
    private String rcvr_bank_name;
    /**
     * Filled from the constructor parameter spelled rcvrBrunName, while the getter and setter use
     * rcvr_brn_name.
     */
    private String rcvr_brn_name;
    /**
     * Filled from the constructor parameter rcvrName.
     */
    private String rcvr_name;
    /**
     * Filled from the constructor parameter statusMsg, while getStatus and setStatus use the field
     * name.
     */
    private String status;
    private String toAccNo;
    private String trnReference;
    private String trnType;
    private String type;


    /**
     * All thirteen parameters are Strings, so swapping two of them still compiles. Callers must
     * keep this exact order: fromAccNo, toAccNo, then receiver name, bank and branch, then amount,
     * narration, trnType, creationDtTm, phoneNo, trnReference, statusMsg and type.
     */
    public AppTransactionHistory(String fromAccNo,String toAccNo,String rcvrName,String rcvrBankName,String rcvrBrunName,String amount,String narration,String trnType,String creationDtTm,String phoneNo,String trnReference,String statusMsg,String type){
        // All thirteen parameters go through Intrinsics.checkNotNullParameter before any field is assigned.
        Intrinsics.checkNotNullParameter(fromAccNo,"fromAccNo");
        Intrinsics.checkNotNullParameter(toAccNo,"toAccNo");
        Intrinsics.checkNotNullParameter(rcvrName,"rcvrName");
        Intrinsics.checkNotNullParameter(rcvrBankName,"rcvrBankName");
        Intrinsics.checkNotNullParameter(rcvrBrunName,"rcvrBrunName");
        Intrinsics.checkNotNullParameter(amount,"amount");
        Intrinsics.checkNotNullParameter(narration,"narration");
        Intrinsics.checkNotNullParameter(trnType,"trnType");
        Intrinsics.checkNotNullParameter(creationDtTm,"creationDtTm");
        Intrinsics.checkNotNullParameter(phoneNo,"phoneNo");
        Intrinsics.checkNotNullParameter(trnReference,"trnReference");
        Intrinsics.checkNotNullParameter(statusMsg,"statusMsg");
        Intrinsics.checkNotNullParameter(type,"type");
        // Fields are assigned in a different order from the parameters. This has no effect because
        // each field is written exactly once from its own parameter.
        this.fromAccNo=fromAccNo;
        this.toAccNo=toAccNo;
        this.amount=amount;
        this.narration=narration;
        this.trnType=trnType;
        this.creationDtTm=creationDtTm;
        this.phoneNo=phoneNo;
        this.trnReference=trnReference;
        this.status=statusMsg;
        this.rcvr_bank_name=rcvrBankName;
        this.rcvr_brn_name=rcvrBrunName;
        this.rcvr_name=rcvrName;
        this.type=type;
    }

    public final String getAmount(){
        return amount;
    }

    public final String getCreationDtTm(){
        return creationDtTm;
    }

    public final String getFromAccNo(){
        return fromAccNo;
    }

    public final String getNarration(){
        return narration;
    }

    public final String getPhoneNo(){
        return phoneNo;
    }

    public final String getRcvr_bank_name(){
        return rcvr_bank_name;
    }

    public final String getRcvr_brn_name(){
        return rcvr_brn_name;
    }

    public final String getRcvr_name(){
        return rcvr_name;
    }

    /**
     * Returns the value passed as statusMsg at construction, unless setStatus has since replaced
     * it.
     */
    public final String getStatus(){
        return status;
    }

    public final String getToAccNo(){
        return toAccNo;
    }

    public final String getTrnReference(){
        return trnReference;
    }

    public final String getTrnType(){
        return trnType;
    }

    public final String getType(){
        return type;
    }

    /**
     * Each setter passes its argument to Intrinsics.checkNotNullParameter first, as the constructor does, so every field is
     * handled the same way.
     */
    public final void setAmount(String amount){
        Intrinsics.checkNotNullParameter(amount,"<set-?>");
        this.amount=amount;
    }

    public final void setCreationDtTm(String creationDtTm){
        Intrinsics.checkNotNullParameter(creationDtTm,"<set-?>");
        this.creationDtTm=creationDtTm;
    }

    public final void setFromAccNo(String fromAccNo){
        Intrinsics.checkNotNullParameter(fromAccNo,"<set-?>");
        this.fromAccNo=fromAccNo;
    }

    public final void setNarration(String narration){
        Intrinsics.checkNotNullParameter(narration,"<set-?>");
        this.narration=narration;
    }

    public final void setPhoneNo(String phoneNo){
        Intrinsics.checkNotNullParameter(phoneNo,"<set-?>");
        this.phoneNo=phoneNo;
    }

    public final void setRcvr_bank_name(String rcvr_bank_name){
        Intrinsics.checkNotNullParameter(rcvr_bank_name,"<set-?>");
        this.rcvr_bank_name=rcvr_bank_name;
    }

    public final void setRcvr_brn_name(String rcvr_brn_name){
        Intrinsics.checkNotNullParameter(rcvr_brn_name,"<set-?>");
        this.rcvr_brn_name=rcvr_brn_name;
    }

    public final void setRcvr_name(String rcvr_name){
        Intrinsics.checkNotNullParameter(rcvr_name,"<set-?>");
        this.rcvr_name=rcvr_name;
    }

    /**
     * Writes the same field the constructor fills from statusMsg.
     */
    public final void setStatus(String status){
        Intrinsics.checkNotNullParameter(status,"<set-?>");
        this.status=status;
    }

    public final void setToAccNo(String toAccNo){
        Intrinsics.checkNotNullParameter(toAccNo,"<set-?>");
        this.toAccNo=toAccNo;
    }

    public final void setTrnReference(String trnReference){
        Intrinsics.checkNotNullParameter(trnReference,"<set-?>");
        this.trnReference=trnReference;
    }

    public final void setTrnType(String trnType){
        Intrinsics.checkNotNullParameter(trnType,"<set-?>");
        this.trnType=trnType;
    }

    public final void setType(String type){
        Intrinsics.checkNotNullParameter(type,"<set-?>");
        this.type=type;
    }
}
