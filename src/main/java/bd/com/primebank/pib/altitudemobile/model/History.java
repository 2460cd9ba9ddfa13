/*
 * Holds one history entry that pairs an int img_link with label and type strings.
 */
package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class History{
    /**
     * A primitive int, so it can never be null. No range or validity check is made on it, either
     * here or in setImg_link.
     */
    private int img_link;
    private String label;
    private String type;

    /**
     * label and type are passed to Intrinsics.checkNotNullParameter and img_link is not; the setters follow the same split.
     */
    public History(int img_link,String label,String type){
        Intrinsics.checkNotNullParameter(label,"label");
        Intrinsics.checkNotNullParameter(type,"type");
        this.img_link=img_link;
        this.label=label;
        this.type=type;
    }

    public final int getImg_link(){
        return img_link;
    }

    public final String getLabel(){
        return label;
    }

    public final String getType(){
        return type;
    }

    public final void setImg_link(int img_link){
        this.img_link=img_link;
    }

    /**
     * A null label throws a NullPointerException, reported under the name "<set-?>", and the old
     * value is kept.
     */
    public final void setLabel(String label){
        Intrinsics.checkNotNullParameter(label,"<set-?>");
        this.label=label;
    }

    public final void setType(String type){
        Intrinsics.checkNotNullParameter(type,"<set-?>");
        this.type=type;
    }
}
