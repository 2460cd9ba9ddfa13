/*
 * Holds one statement line for an account or card: transaction id, type, amount, particulars,
 * posting date and currency, all kept as strings. tranID, amount, particular and postDate go
 * through Intrinsics.checkNotNullParameter in the constructor and in their setters, and that call
 * throws a NullPointerException on null. @Keep stops code shrinking from removing or renaming the
 * class and its members, so code that reaches them by reflection still finds them.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class AccountCardStatementModel{
    private String tranID;
    private String type;
    private String amount;
    private String particular;
    private String postDate;
    private String currency;

    /**
     * type and currency are the only fields not passed to Intrinsics.checkNotNullParameter, both here and in their setters.
     */
    public AccountCardStatementModel(String tranID,String type,String amount,String particular,String postDate,String currency){
        Intrinsics.checkNotNullParameter(tranID,"tranID");
        Intrinsics.checkNotNullParameter(amount,"amount");
        Intrinsics.checkNotNullParameter(particular,"particular");
        Intrinsics.checkNotNullParameter(postDate,"postDate");
        this.tranID=tranID;
        this.type=type;
        this.amount=amount;
        this.particular=particular;
        this.postDate=postDate;
        this.currency=currency;
    }

    public final String getAmount(){
        return amount;
    }

    public final String getCurrency(){
        return currency;
    }

    public final String getParticular(){
        return particular;
    }

    public final String getPostDate(){
        return postDate;
    }

    public final String getTranID(){
        return tranID;
    }

    public final String getType(){
        return type;
    }

    public final void setAmount(String amount){
        // The "<set-?>" label is the parameter name reported in the exception when amount is null.
        Intrinsics.checkNotNullParameter(amount,"<set-?>");
        this.amount=amount;
    }

    public final void setCurrency(String currency){
        // No null check here, so getCurrency can return null after this call or after construction
        // with a null currency.
        this.currency=currency;
    }

    public final void setParticular(String particular){
        Intrinsics.checkNotNullParameter(particular,"<set-?>");
        this.particular=particular;
    }

    public final void setPostDate(String postDate){
        Intrinsics.checkNotNullParameter(postDate,"<set-?>");
        this.postDate=postDate;
    }

    public final void setTranID(String tranID){
        Intrinsics.checkNotNullParameter(tranID,"<set-?>");
        this.tranID=tranID;
    }

    /**
     * Like setCurrency, this accepts null, so getType can return null.
     */
    public final void setType(String type){
        this.type=type;
    }
}
