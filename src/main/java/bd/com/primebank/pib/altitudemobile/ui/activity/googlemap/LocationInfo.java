/*
 * Holds one place's category, coordinates as text, address lines and city. It also holds either a
 * numeric straight-line distance or a driving-distance text. Lists of places travel between
 * screens as Parcelables, but only the six text fields are written to a parcel. So distance,
 * distanceText and fromRoute return to their defaults when an object is rebuilt from one.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.googlemap;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {
	private String category = "";
	private String latitude = "";
	private String longitude = "";
	private String address = "";
	private String address2 = "";
	/**
	 * Stays null unless the one-argument or seven-argument constructor sets it.
	 */
	private String distanceText;
	/**
	 * Set only by the constructor taking a numeric distance; 0 otherwise.
	 */
	private double distance;
	/**
	 * Set true by the constructor that takes driving-distance text.
	 */
	private boolean fromRoute = false;
	private String city = "";

	public LocationInfo(String distanceText) {
		this.distanceText = distanceText;
	}

	public LocationInfo(String category, String address, String address2,
			String latitude, String longitude, double distance) {
		this.category = category;
		this.address = address;
		this.address2 = address2;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
	}

	public LocationInfo(String category, String address, String address2,
			String latitude, String longitude, String distanceText,
			boolean fromRoute) {
		this.category = category;
		this.address = address;
		this.address2 = address2;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distanceText = distanceText;
		this.fromRoute = fromRoute;
	}

	/**
	 * Argument order differs from the other six-argument constructor: here the coordinates come
	 * before the address lines.
	 */
	public LocationInfo(String category, String latitude, String longitude,
			String address, String address2, String city) {

		this.category = category;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.address2 = address2;
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCategory() {
		return category;
	}

	public String getCity() {
		return city;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public double getDistance() {
		return distance;
	}

	public String getDistanceText() {
		return distanceText;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return "LocationInfo [Category=" + category + ", Latitude=" + latitude
				+ ", Longitude=" + longitude + ", Address=" + address
				+ ", City=" + city + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Fields are read back by position, so this write order must match the read order in the
		// Parcel constructor.
		dest.writeString(category);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(address);
		dest.writeString(address2);
		dest.writeString(city);

	}

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
		@Override
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};

	/**
	 * Reads the six strings in the order writeToParcel wrote them; the distance fields keep their
	 * defaults.
	 */
	private LocationInfo(Parcel in) {

		category = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		address = in.readString();
		address2 = in.readString();
		city = in.readString();
	}

}
