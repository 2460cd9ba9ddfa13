package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import ca.i_2;

/**
 * One transfer record held entirely as strings; amounts and timestamps are not parsed here.
 */
@Keep
public final class AppTransactionHistory{
    private String amount;
    private String creationDtTm;
    private String fromAccNo;
    private String narration;
    private String phoneNo;
    /**
     * These field names use underscores, unlike the camel-case constructor parameters; the getters
     * and setters follow the field names.
     */
    private String rcvr_bank_name;
    private String rcvr_brn_name;
    private String rcvr_name;
    private String status;
    private String toAccNo;
    private String trnReference;
    private String trnType;
    private String type;


    /**
     * Parameter names differ from field names: rcvrName, rcvrBankName and rcvrBrunName are stored
     * in rcvr_name, rcvr_bank_name and rcvr_brn_name, and statusMsg is stored in status.
     */
    public AppTransactionHistory(String fromAccNo,String toAccNo,String rcvrName,String rcvrBankName,String rcvrBrunName,String amount,String narration,String trnType,String creationDtTm,String phoneNo,String trnReference,String statusMsg,String type){
        // All thirteen parameters go through i_2.f before any field is assigned.
        i_2.f(fromAccNo,"fromAccNo");
        i_2.f(toAccNo,"toAccNo");
        i_2.f(rcvrName,"rcvrName");
        i_2.f(rcvrBankName,"rcvrBankName");
        i_2.f(rcvrBrunName,"rcvrBrunName");
        i_2.f(amount,"amount");
        i_2.f(narration,"narration");
        i_2.f(trnType,"trnType");
        i_2.f(creationDtTm,"creationDtTm");
        i_2.f(phoneNo,"phoneNo");
        i_2.f(trnReference,"trnReference");
        i_2.f(statusMsg,"statusMsg");
        i_2.f(type,"type");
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
     * Each setter passes its argument to i_2.f first, as the constructor does, so every field is
     * handled the same way.
     */
    public final void setAmount(String amount){
        i_2.f(amount,"<set-?>");
        this.amount=amount;
    }

    public final void setCreationDtTm(String creationDtTm){
        i_2.f(creationDtTm,"<set-?>");
        this.creationDtTm=creationDtTm;
    }

    public final void setFromAccNo(String fromAccNo){
        i_2.f(fromAccNo,"<set-?>");
        this.fromAccNo=fromAccNo;
    }

    public final void setNarration(String narration){
        i_2.f(narration,"<set-?>");
        this.narration=narration;
    }

    public final void setPhoneNo(String phoneNo){
        i_2.f(phoneNo,"<set-?>");
        this.phoneNo=phoneNo;
    }

    public final void setRcvr_bank_name(String rcvr_bank_name){
        i_2.f(rcvr_bank_name,"<set-?>");
        this.rcvr_bank_name=rcvr_bank_name;
    }

    public final void setRcvr_brn_name(String rcvr_brn_name){
        i_2.f(rcvr_brn_name,"<set-?>");
        this.rcvr_brn_name=rcvr_brn_name;
    }

    public final void setRcvr_name(String rcvr_name){
        i_2.f(rcvr_name,"<set-?>");
        this.rcvr_name=rcvr_name;
    }

    public final void setStatus(String status){
        i_2.f(status,"<set-?>");
        this.status=status;
    }

    public final void setToAccNo(String toAccNo){
        i_2.f(toAccNo,"<set-?>");
        this.toAccNo=toAccNo;
    }

    public final void setTrnReference(String trnReference){
        i_2.f(trnReference,"<set-?>");
        this.trnReference=trnReference;
    }

    public final void setTrnType(String trnType){
        i_2.f(trnType,"<set-?>");
        this.trnType=trnType;
    }

    public final void setType(String type){
        i_2.f(type,"<set-?>");
        this.type=type;
    }
}
