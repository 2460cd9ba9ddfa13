/*
 * Gson fills this class from the advertisement reply, and @Keep stops code shrinking from renaming
 * it.
 */
package bd.com.primebank.pib.altitudemobile.model.advertisement;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The body of api/getAdvertisement: the list of advertisements the dashboards show.
 */
@Keep
public class PBLAdvertisement {

    /**
     * Starts as an empty list, so a reply without the "advertisements" key still gives a non-null
     * list.
     */
    @SerializedName("advertisements")
    @Expose
    private ArrayList<Advertisement> advertisements = new ArrayList<>();

    public ArrayList<Advertisement> getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(ArrayList<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }
}
