/*
 * Holds a success value and a url, both as strings. Gson's @SerializedName keys "success" and
 * "url" let a JSON body map onto these fields. @Expose includes them when Gson is configured to
 * serialize only exposed fields. The constructor and both setters reject null through
 * Intrinsics.checkNotNullParameter.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public final class LiveChatRespnose{
    @Expose
    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("url")
    private String url;

    public LiveChatRespnose(String success,String url){
        Intrinsics.checkNotNullParameter(success,"success");
        Intrinsics.checkNotNullParameter(url,"url");
        this.success=success;
        this.url=url;
    }

    public final String getSuccess(){
        return success;
    }

    public final String getUrl(){
        return url;
    }

    public final void setSuccess(String success){
        Intrinsics.checkNotNullParameter(success,"<set-?>");
        this.success=success;
    }

    public final void setUrl(String url){
        Intrinsics.checkNotNullParameter(url,"<set-?>");
        this.url=url;
    }
}
