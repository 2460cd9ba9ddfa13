/*
 * Holds one news or event item as headline, date and details strings. The constructor and each
 * setter reject null through Intrinsics.checkNotNullParameter, so all three fields stay non-null.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class NewsEventsInfo{
    private String date;
    private String details;
    private String headline;

    /**
     * Parameter order is headline, date, details, which differs from the field declaration order.
     * The date is stored as given, with no parsing or format check.
     */
    public NewsEventsInfo(String headline,String date,String details){
        Intrinsics.checkNotNullParameter(headline,"headline");
        Intrinsics.checkNotNullParameter(date,"date");
        Intrinsics.checkNotNullParameter(details,"details");
        this.headline=headline;
        this.date=date;
        this.details=details;
    }

    public final String getDate(){
        return date;
    }

    public final String getDetails(){
        return details;
    }

    public final String getHeadline(){
        return headline;
    }

    public final void setDate(String date){
        Intrinsics.checkNotNullParameter(date,"<set-?>");
        this.date=date;
    }

    public final void setDetails(String details){
        Intrinsics.checkNotNullParameter(details,"<set-?>");
        this.details=details;
    }

    public final void setHeadline(String headline){
        Intrinsics.checkNotNullParameter(headline,"<set-?>");
        this.headline=headline;
    }
}
