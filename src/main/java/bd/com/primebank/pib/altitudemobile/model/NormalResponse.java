/*
 * Holds one response with an OTP, a value, an int error flag, a message and a user id. Every field
 * is final and set only by the constructor, so an instance never changes. No argument is
 * null-checked.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

@Keep
public final class NormalResponse{
    private final int IsError;
    private final String Message;
    private final String OTP;
    private final String UserID;
    private final String Value;

    public NormalResponse(String OTP,String Value,int IsError,String Message,String UserID){
        this.OTP=OTP;
        this.Value=Value;
        this.IsError=IsError;
        this.Message=Message;
        this.UserID=UserID;
    }

    /**
     * Returned as the raw int, with no meaning given to particular values in this class.
     */
    public final int getIsError(){
        return IsError;
    }

    public final String getMessage(){
        return Message;
    }

    public final String getOTP(){
        return OTP;
    }

    public final String getUserID(){
        return UserID;
    }

    public final String getValue(){
        return Value;
    }
}
