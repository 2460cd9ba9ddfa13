/*
 * Pairs a location code with a display name and rejects null for either. The code is fixed once
 * the object is built, while the name can be replaced.
 */
package bd.com.primebank.pib.altitudemobile.model.bills_pay;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public final class LocationSpinnerModel {
    private final String locationCode;
    private String locationName;

    public LocationSpinnerModel(String locationCode, String locationName) {
        Objects.requireNonNull(locationCode, "locationCode");
        Objects.requireNonNull(locationName, "locationName");
        this.locationCode = locationCode;
        this.locationName = locationName;
    }

    public final String getLocationCode() {
        return locationCode;
    }

    public final String getLocationName() {
        return locationName;
    }

    /**
     * Throws NullPointerException on null, keeping the rule set by the constructor.
     */
    public final void setLocationName(String str) {
        Objects.requireNonNull(str, "<set-?>");
        locationName = str;
    }
}
