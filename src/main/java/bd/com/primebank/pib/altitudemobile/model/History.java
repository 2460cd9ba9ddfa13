package bd.com.primebank.pib.altitudemobile.model;

import androidx.annotation.Keep;

import ca.i_2;

@Keep
public final class History{
    /**
     * img_link is an int, not a link string, and nothing here checks its value.
     */
    private int img_link;
    private String label;
    private String type;

    /**
     * label and type are passed to i_2.f and img_link is not; the setters follow the same split.
     */
    public History(int img_link,String label,String type){
        i_2.f(label,"label");
        i_2.f(type,"type");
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

    public final void setLabel(String label){
        i_2.f(label,"<set-?>");
        this.label=label;
    }

    public final void setType(String type){
        i_2.f(type,"<set-?>");
        this.type=type;
    }
}
