/*
 * Carries a title and value string pair that can be passed between Android components as a
 * Parcelable. writeToParcel writes title and then value, and the Parcel constructor reads two
 * strings in that same order, so the two methods must stay in step or the fields come back
 * swapped. CREATOR is the static field Android looks up to rebuild instances, and it delegates to
 * that constructor. Neither field is null-checked, and Parcel's string methods carry null through
 * unchanged.
 */
package bd.com.primebank.pib.altitudemobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Keep
public final class LabelValuePair implements Parcelable {
    /**
     * Built with a null marker argument, which the public constructor ignores by calling the
     * private no-argument one.
     */
    public static final LabelValuePairCreator CREATOR=new LabelValuePairCreator(null);
    private String title;
    private String value;

    public LabelValuePair(String title,String value){
        this.title=title;
        this.value=value;
    }

    public LabelValuePair(Parcel parcel){
        this(parcel.readString(),parcel.readString());
        Intrinsics.checkNotNullParameter(parcel,"parcel");
    }

    @Override
    public int describeContents(){
        return 0;
    }

    public final String getTitle(){
        return title;
    }

    public final String getValue(){
        return value;
    }

    public final void setTitle(String title){
        this.title=title;
    }

    public final void setValue(String value){
        this.value=value;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags){
        Intrinsics.checkNotNullParameter(dest,"p0");
        dest.writeString(this.title);
        dest.writeString(this.value);
    }

    public static final class LabelValuePairCreator implements Creator<LabelValuePair> {

        private LabelValuePairCreator() { }

        public LabelValuePairCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public LabelValuePair createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new LabelValuePair(parcel);
        }

        @Override
        public LabelValuePair[] newArray(int i) {
            return new LabelValuePair[i];
        }
    }
}
