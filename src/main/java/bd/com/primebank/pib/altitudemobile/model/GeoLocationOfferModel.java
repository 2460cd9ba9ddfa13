/*
 * Holds five strings for one nearby place and flattens them into a Parcel so a Bundle can carry it
 * between screens. writeToParcel writes the fields in a fixed order. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package bd.com.primebank.pib.altitudemobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place near the user, handed between screens in a Bundle: an offer, a branch or an ATM. Its
 * type is "ATM", "offer" or anything else for a branch.
 */
public final class GeoLocationOfferModel implements Parcelable {
    private final String address;
    private final String description;
    private final String name;
    private final String briefDescription;
    private final String type;

    public GeoLocationOfferModel(String address, String description, String name, String briefDescription, String type) {
        this.address = address;
        this.description = description;
        this.name = name;
        this.briefDescription = briefDescription;
        this.type = type;
    }

    /**
     * Reads in the order writeToParcel writes: address, description, name, briefDescription, type.
     * Changing only one side would shift every value into the wrong field.
     */
    private GeoLocationOfferModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getBriefDescription() {
        return briefDescription;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(briefDescription);
        dest.writeString(type);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances, and newArray lets it make
     * arrays of the type.
     */
    public static final Creator<GeoLocationOfferModel> CREATOR = new Creator<GeoLocationOfferModel>() {
        @Override
        public GeoLocationOfferModel createFromParcel(Parcel in) {
            return new GeoLocationOfferModel(in);
        }

        @Override
        public GeoLocationOfferModel[] newArray(int size) {
            return new GeoLocationOfferModel[size];
        }
    };
}
