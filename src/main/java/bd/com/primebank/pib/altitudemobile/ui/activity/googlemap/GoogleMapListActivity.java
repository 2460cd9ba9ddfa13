/*
 * Lists the places received from the launching intent, ordered by driving distance from the user's
 * position. Three AsyncTasks run in a chain. DistanceTask ranks every place by straight-line
 * distance from the start point. DownloadTask fetches a Google Distance Matrix response for the
 * nearest 24 of them. ParseTask pairs the returned distance texts with those places, sorts them
 * again by those texts and fills the list. The tasks share the activity's lists, so each task is
 * started only from the onPostExecute of the one before it. Tapping a row opens a map screen for
 * that place.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.googlemap;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bd.com.primebank.pib.altitudemobile.R;

import com.google.android.gms.maps.model.LatLng;

import app.account.DialogHelper;

import maps.LocationJsonParser;
import maps.PlaceListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GoogleMapListActivity extends ListActivity {

	String category;
	String address;
	private final Handler handler = new Handler();
	/**
	 * Delay before each progress step; ten steps at 500 ms keep the bar moving for about five
	 * seconds.
	 */
	private int sleepMillis = 500;

	PlaceListAdapter adapter;

	ArrayList<LatLng> allPlaces = new ArrayList<LatLng>();

	private Random random = new Random();
	private LatLng currentLocation = null;

	/**
	 * Places from the intent, read by getRandomLocation and DistanceTask; the random fallback
	 * needs at least one entry.
	 */
	ArrayList<LocationInfo> locations;
	/**
	 * Every place with its straight-line distance, nearest first once DistanceTask sorts it. Its
	 * first entries become the Matrix destinations in this same order, and ParseTask depends on
	 * that order to match results back to places.
	 */
	ArrayList<LocationInfo> sortedByDistance = new ArrayList<LocationInfo>();
	private ProgressBar progressBar;
	/**
	 * Places carrying driving-distance text, built by ParseTask and used as the adapter's data.
	 */
	ArrayList<LocationInfo> drivingPlaces = new ArrayList<LocationInfo>();

	private DialogHelper helper = new DialogHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.googlemap_list_activity);
		Settings.Secure.getString(getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Both lists come from the launching intent; a missing extra leaves the field null.
		locations = getIntent().getParcelableArrayListExtra("LocationList");
		allPlaces = getIntent().getParcelableArrayListExtra("AllPlaces");

		// Use the map screen's location when it is known, else a random place
		currentLocation = GoogleMapActivity.currentLatLng != null
				&& GoogleMapActivity.gpsEnabled
				&& GoogleMapActivity.networkEnabled
				? GoogleMapActivity.currentLatLng
				: getRandomLocation();

		// The position chosen here ranks the places now and later serves as the Matrix origin,
		// read through the currentLocation field.
		new DistanceTask().execute(currentLocation);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows come from drivingPlaces, whose entries are built without a city, so the city passed
		// on is the empty default.
		LocationInfo selectedValue = (LocationInfo) getListAdapter().getItem(
				position);

		Toast.makeText(getApplicationContext(), "Map Loading... Please Wait...",
				Toast.LENGTH_LONG).show();

		String custCategory = selectedValue.getCategory();
		String custLatitude = selectedValue.getLatitude();
		String custLongitude = selectedValue.getLongitude();
		String custAddress = selectedValue.getAddress();
		String custAddress2 = selectedValue.getAddress2();
		String custCity = selectedValue.getCity();
		String custDistance = selectedValue.getDistanceText();

		// Values are passed as strings under these keys, so a reader must use the same names,
		// including the space in "Category Name".
		Bundle bundle = new Bundle();
		bundle.putString("Category Name", custCategory);
		bundle.putString("Latitude", custLatitude);
		bundle.putString("Longitude", custLongitude);
		bundle.putString("Address", custAddress);
		bundle.putString("Address2", custAddress2);
		bundle.putString("City", custCity);
		bundle.putString("Distance", custDistance);

		Intent i = new Intent(GoogleMapListActivity.this,
				GoogleMapActivityListRow.class);
		i.putExtras(bundle);
		startActivity(i);

	}

	/**
	 * Picks one of the given places at random and also records its category and address in the
	 * fields. Random.nextInt throws when locations is empty, so at least one place is required.
	 */
	private LatLng getRandomLocation() {
		int randomIndex = random.nextInt(locations.size());

		category = locations.get(randomIndex).getCategory();
		address = locations.get(randomIndex).getAddress();
		String rlatitude = locations.get(randomIndex).getLatitude();
		String rlongitude = locations.get(randomIndex).getLongitude();

		// Double.valueOf throws NumberFormatException if the stored coordinate text is not a
		// number.
		double latitude = Double.valueOf(rlatitude);
		double longitude = Double.valueOf(rlongitude);

		return new LatLng(latitude, longitude);
	}

	/**
	 * Converts degrees to radians; for example, 180 becomes π.
	 */
	private double toRadians(double degree) {
		return (degree * Math.PI) / 180.0;
	}

	private double toDegrees(double radian) {
		return (radian * 180 / Math.PI);
	}

	/**
	 * Great-circle distance by the spherical law of cosines. acos gives the central angle, each
	 * degree of it is 60 nautical miles, and 1.1515 converts that to statute miles. Two points one
	 * degree of latitude apart on one meridian give 60 × 1.1515 ≈ 69.1. The cosine sum is clamped
	 * to [-1, 1] because rounding can push it just outside that range, where acos returns NaN.
	 */
	private double distance(double latA, double lonA, double latB, double lonB) {
		return 60 * toDegrees(Math.acos(Math.min(1.0, Math.max(-1.0, Math.sin(toRadians(latA))
				* Math.sin(toRadians(latB)) + Math.cos(toRadians(latA))
				* Math.cos(toRadians(latB)) * Math.cos(toRadians(lonA - lonB))))))
				* 1.1515;
	}

	/**
	 * Takes the start position as its single parameter. Its returned list is not used directly,
	 * because onPostExecute reads the shared sortedByDistance instead.
	 */
	private class DistanceTask extends
			AsyncTask<LatLng, Integer, ArrayList<LocationInfo>> {

		@Override
		protected ArrayList<LocationInfo> doInBackground(LatLng... params) {

			// Each place is copied with its computed distance; the city is not carried into the
			// copy.
			for (int i = 0; i < locations.size(); i++) {
				String category = locations.get(i).getCategory();
				String address = locations.get(i).getAddress();
				String address2 = locations.get(i).getAddress2();
				String latitude = locations.get(i).getLatitude();
				String longitude = locations.get(i).getLongitude();
				double locationLat = Double.valueOf(latitude);
				double locationLong = Double.valueOf(longitude);
				double distance = distance(params[0].latitude,
						params[0].longitude, locationLat, locationLong);
				LocationInfo placeInfo = new LocationInfo(category, address,
						address2, latitude, longitude, distance);
				sortedByDistance.add(placeInfo);
			}

			// Ascending by straight-line distance, so index 0 is the nearest place.
			Collections.sort(sortedByDistance, new Comparator<LocationInfo>() {
				@Override
				public int compare(LocationInfo place1, LocationInfo place2) {
					return Double.compare(place1.getDistance(),
							place2.getDistance());
				}
			});

			// Publishes 10, 20 … 100 with a pause before each value, and onProgressUpdate moves
			// the progress bar to match.
			for (int i = 1; i < 11; i++) {
				pauseBriefly();
				publishProgress(i * 10);
			}

			return sortedByDistance;
		}

		@Override
		protected void onPostExecute(ArrayList<LocationInfo> places) {

			// Runs on the UI thread after sorting has finished, so the URL sees the complete
			// ranked list.
			String url = buildMatrixUrl(currentLocation);
			// The regex masks the key value up to the next '&' before logging.
			Log.e("URL built: ", url.replaceAll("key=[^&]*", "key=***"));
			new DownloadTask().execute(url);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}
	}

	/**
	 * Reads the whole response body into one string and joins its lines with no separator. Any
	 * exception while connecting or reading is swallowed, and the method then returns its empty
	 * initial text. Only closing the stream can throw IOException out of it.
	 */
	private String downloadContent(String urlString) throws IOException {
		String data = "";

		InputStream input = null;
		HttpsURLConnection connection = null;

		try {
			URL url = new URL(urlString);
			connection = (HttpsURLConnection) url.openConnection();
			connection.connect();

			input = connection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(input));
			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {

		} finally {
			// Cleanup runs whether or not reading succeeded.
			if (input != null)
				input.close();
			if (connection != null)
				connection.disconnect();
		}

		return data;
	}

	/**
	 * Forms a Distance Matrix request with one origin and up to 24 destinations separated by '|'.
	 * With places at (23.8, 90.4) and (23.7, 90.3), the query becomes
	 * origins=lat,lng&destinations=23.8,90.4|23.7,90.3&sensor=false, followed by the json output
	 * path and the key.
	 */
	private String buildMatrixUrl(LatLng currentLat) {

		String mapurl = "";
		String destination = "";
		String origins = "origins=" + currentLat.latitude + ","+ currentLat.longitude;

		StringBuilder str = new StringBuilder();

		// The request carries at most the 24 nearest places
		int count = Math.min(24, sortedByDistance.size());
		for (int i = 0; i < count; i++) {
			final double latitude = (Double) Double.valueOf(sortedByDistance
					.get(i).getLatitude());
			
			final double longitude = (Double) Double.valueOf(sortedByDistance
					.get(i).getLongitude());
			
			str.append(latitude);
			str.append(',');
			str.append(longitude);
			// No separator follows the last destination.
			if (i != (count - 1))
				str.append('|');

		}
		Log.e("destination built:", str.toString());

		destination = "destinations=" + str.toString();

		Log.e("destination built:", destination);

		String parameters = origins + "&" + destination + "&" + "sensor=false";
		// Output format
		String output = "json";

		// Building the url to the web service
		mapurl = "https://maps.googleapis.com/maps/api/distancematrix/" + output
				+ "?" + parameters + "&key=YOUR_API_KEY";

		Log.e("map_url", mapurl.replaceAll("key=[^&]*", "key=***"));
		return mapurl;
	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... url) {
			// A failed download yields empty text. ParseTask's JSONObject constructor rejects it,
			// which leaves an empty list.
			String data = "";
			try {
				data = downloadContent(url[0]);
			} catch (Exception e) {
			}
			return data;
		}

		// Executes in UI thread, after the download finishes
		@Override
		protected void onPostExecute(String result) {
			ParseTask parseTask = new ParseTask();
			// Invokes the thread for parsing the JSON data
			parseTask.execute(result);
		}
	}

	private class ParseTask extends
			AsyncTask<String, Integer, ArrayList<LocationInfo>> {

		@Override
		protected ArrayList<LocationInfo> doInBackground(String... jsonData) {

			JSONObject jObject;

			// Starts empty, so a parse failure still returns a list rather than null.
			ArrayList<LocationInfo> maps = new ArrayList<LocationInfo>();

			try {
				jObject = new JSONObject(jsonData[0]);
				Log.e("Json returned:", jObject.toString());
				LocationJsonParser parser = new LocationJsonParser();
				// Starts parsing data
				maps = parser.parse(jObject);
				Log.e("List of json result ", maps.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return maps;

		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(ArrayList<LocationInfo> result) {

			// Result i is paired with sortedByDistance entry i, which relies on the parser
			// returning elements in destination order.
			for (int i = 0; i < result.size(); i++) {

				String distance = result.get(i).getDistanceText();
				String category = sortedByDistance.get(i).getCategory();
				String address = sortedByDistance.get(i).getAddress();
				String address2 = sortedByDistance.get(i).getAddress2();
				String latitude = sortedByDistance.get(i).getLatitude();
				String longitude = sortedByDistance.get(i).getLongitude();

				LocationInfo placeInfo = new LocationInfo(category, address,
						address2, latitude, longitude, distance, true);

				drivingPlaces.add(placeInfo);
			}

			// Sorts by the number inside the distance text after stripping every character except
			// digits and dots. For example, "12.3 km" becomes 12.3 and "1,204 km" becomes 1204.
			// Texts in metres are divided by 1000 so that all values are in kilometres.
			Collections.sort(drivingPlaces, new Comparator<LocationInfo>() {
				@Override
				public int compare(LocationInfo place1, LocationInfo place2) {

					double value1 = toKilometres(place1.getDistanceText());
					double value2 = toKilometres(place2.getDistanceText());
					return Double.compare(value1, value2);
				}
			});

			// Hides the bar and shows the driving-distance list through a new adapter.
			progressBar.setVisibility(View.INVISIBLE);
			adapter = new PlaceListAdapter(getBaseContext(), drivingPlaces);
			setListAdapter(adapter);
		}
	}

	/**
	 * Converts a distance text to kilometres: "850 m" ends in " m" and gives 0.85, while "12.3 km"
	 * gives 12.3. Double.valueOf throws if no digits remain.
	 */
	private double toKilometres(String distanceText) {
		double value = Double.valueOf(distanceText.replaceAll("[^\\d.]", ""));
		return distanceText.trim().endsWith(" m") ? value / 1000 : value;
	}

	/**
	 * Sleeps the calling thread, which is only DistanceTask's background thread; an interrupt is
	 * printed and otherwise ignored.
	 */
	private void pauseBriefly() {
		try {
			Thread.sleep(sleepMillis);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

}
