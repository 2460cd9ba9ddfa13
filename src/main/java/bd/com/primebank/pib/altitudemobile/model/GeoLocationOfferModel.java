package bd.com.primebank.pib.altitudemobile.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place near the user, handed between screens in a Bundle: an offer, a branch or an ATM. The
 * one-letter getters are the names its readers call: a() address, b() type ("ATM", "offer" or
 * anything else for a branch), c() description, d() name, e() brief description.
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

    private GeoLocationOfferModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String a() {
        return address;
    }

    public String b() {
        return type;
    }

    public String c() {
        return description;
    }

    public String d() {
        return name;
    }

    public String e() {
        return briefDescription;
    }

    @Override
    public int describeContents() {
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
