/*
 * Shows bank locations on a map for one category at a time (branch, ATM or dropbox, chosen by the
 * "Tag" intent extra and then by the two tabs). LoadBranchesTask fetches the category through
 * LocationApi on a worker thread, fills locations and posts back to the UI thread, where
 * addMarkers drops one marker per entry and fitBounds frames them all. Tapping a marker shows its
 * details and starts LoadRouteTask from the last device fix; the path button then parses the saved
 * route JSON in DrawRouteTask and draws it. googleMap is only set once onMapReady runs, and the
 * "buttonAction" preference is "0" while a load or route request is running.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.googlemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import bd.com.primebank.pib.altitudemobile.R;
import app.core.LocationApi;
import app.core.PreferenceStore;
import app.account.DialogHelper;
import directions.DirectionsParser;
import app.net.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces are registered on the map in fitBounds; the info-window click handler
 * is empty, and the my-location handler rechecks the providers before asking for a fix.
 */
public class GoogleMapActivity extends FragmentActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationButtonClickListener {

    /**
     * Request code passed to requestPermissions in checkLocationPermission and matched again in
     * onRequestPermissionsResult, so that result handler ignores any other request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * JSON keys read from every item of every category; only the array name and the name key
     * differ between branch, ATM and dropbox responses.
     */
    private static String longitudeKey = "longitude";
    private static String latitudeKey = "latitude";
    private static String addressLine1Key = "addressLine1";
    private static String addressLine2Key = "addressLine2";
    private static String cityKey = "city";
    /**
     * Static and written from two places: onLocationUpdate sets it to the device fix, and
     * showMarkerDetails sets it to the tapped marker. onListClick only tests whether it is
     * non-null.
     */
    static LatLng currentLatLng;
    /**
     * Both flags are written only by refreshGpsStatus and read right after it; most actions need
     * both providers on before they run.
     */
    public static boolean gpsEnabled;
    public static boolean networkEnabled;
    Marker lastMarker;
    AlertDialog gpsDialog;
    /**
     * Raw directions response kept from the most recent LoadRouteTask; onPathClick parses it into
     * a polyline and does nothing while it is still null.
     */
    JSONObject routeJson;
    /**
     * Category selector compared against "Branch", the ATM value and "Dropbox" in
     * LoadBranchesTask; it comes from the intent extra and is then overwritten by the tab
     * handlers.
     */
    String tag;
    /**
     * Read from the intent; onBackPressed only finishes the activity when it equals "01".
     */
    String module;
    NetworkHelper connectionChecker;
    /**
     * Holds "buttonAction": the tasks set it to "0" when they start and back to "1" on completion,
     * and onBackPressed refuses to leave while it is "0" and the network is up.
     */
    PreferenceStore sessionStore;
    ImageView searchButton;
    ImageView listButton;
    ImageView locationButton;
    String selectedName;
    String selectedLatText;
    String selectedLngText;
    double selectedLat;
    double selectedLng;
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Entries of the current category, replaced by each LoadBranchesTask run. Whether it is empty
     * decides in onResume and the GPS dialog whether a new load is started.
     */
    public ArrayList<LocationInfo> locations = new ArrayList<>();
    JSONObject branchJson = null;
    JSONObject atmJson = null;
    JSONObject dropboxJson = null;
    JSONArray itemsArray = null;
    /**
     * These five lists are rebuilt together by addMarkers and share one index per location, so
     * searchLocation can look up a label's position in searchLabels and read the name and
     * coordinates at that same index.
     */
    ArrayList<LatLng> latLngs = new ArrayList<>();
    ArrayList<String> placeNames = new ArrayList<>();
    ArrayList<String> searchLabels = new ArrayList<>();
    ArrayList<String> latitudeStrings = new ArrayList<>();
    ArrayList<String> lngStrings = new ArrayList<>();
    DialogHelper alertHelper = new DialogHelper();
    /**
     * Shared by both worker tasks: reset at the start of run, set to "JSONException" or
     * "Exception" on failure, and read on the UI thread by the completion callback.
     */
    String errorStatus = "";
    LocationManager locationManager = null;
    /**
     * The single extra marker on the map: either the "My Location" marker or a copy of the last
     * tapped marker. Whichever handler runs next removes the previous one first.
     */
    Marker selectedMarker = null;
    private TextView distanceText;
    private TextView timeText;
    private TextView nameText;
    private TextView detailsText;
    private JSONArray routes;
    private FusedLocationProviderClient mapHelper;
    private Context context;
    private GoogleMap googleMap;
    private ProgressBar progressBar;
    /**
     * Created with the activity, so posted runnables execute on the main thread; the worker tasks
     * use it for every UI change.
     */
    private final Handler handler = new Handler();
    /**
     * Each progress step sleeps this long; ten steps add about five seconds after every load,
     * whether or not it succeeded.
     */
    private int delayMs = 500;
    private Polyline routeOverlay;
    private CardView detailsCard;
    private ImageButton showPathButton;
    /**
     * Start of every route request; both stay 0.0 until onLocationUpdate gets a non-null fix.
     */
    private double currentLatitude, currentLongitude;
    private AlertDialog.Builder dialogBuilder;
    AppCompatAutoCompleteTextView searchField;
    private ProgressDialog loadingDialog;
    private LinearLayout atmLayout;
    private LinearLayout branchLayout;
    private TextView atmText;
    private TextView branchText;
    private View atmIndicator;
    private View branchIndicator;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Builds a dialog that cannot be cancelled and keeps it in gpsDialog so onPause can close it.
     * It offers three ways out: open the system location settings, recheck the providers, or leave
     * the activity.
     */
    public void showGpsDialog() {
        dialogBuilder = new AlertDialog.Builder(GoogleMapActivity.this)
                .setTitle("GPS Settings").setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                        // Sends the user to the system location settings; when they come back,
                        // onResume rechecks the providers and loads or shows this dialog again.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }).setNegativeButton("Refresh", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Refresh rechecks the providers and starts a load only when both are on
                        // and nothing has been loaded yet, so data already on screen is not
                        // fetched twice.
                        refreshGpsStatus();
                        if (gpsEnabled && networkEnabled && locations.isEmpty()) {
                            dialog.cancel();
                            dialog.dismiss();
                            new Thread(new LoadBranchesTask()).start();
                        } else {
                            // Providers on and data present: nothing to do, and the dialog closes
                            // through the button's default dismissal.
                            if (!locations.isEmpty() && gpsEnabled && networkEnabled) {
                                return;
                            }
                            // Still disabled: a fresh dialog is shown, so the user stays in this
                            // loop until the providers are on or they choose Back.
                            Toast.makeText(getApplicationContext(), "Please enable location service", Toast.LENGTH_SHORT).show();
                            showGpsDialog();
                        }
                    }
                }).setNeutralButton("Back", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                        finish();
                    }
                });
        gpsDialog = dialogBuilder.create();
        gpsDialog.show();
    }

    /**
     * Renders every marker's window with one view that is inflated once per adapter and rebound on
     * each call; fitBounds installs a new adapter each time it runs.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoView = getLayoutInflater().inflate(bd.com.primebank.pib.altitudemobile.R.layout.custom_info_window, null);

        @SuppressLint("InflateParams")
        MarkerInfoAdapter() {
        }

        /**
         * Fills the shared view with the logo and the marker's title and snippet. A null field is
         * set to an empty string so text from the previously shown marker is not left in the
         * reused view.
         */
        private void bindInfoWindow(final Marker marker, final View view) {
            final ImageView badge = (ImageView) view.findViewById(bd.com.primebank.pib.altitudemobile.R.id.badge);
            badge.setImageResource(bd.com.primebank.pib.altitudemobile.R.drawable.prime_logo);

            final String title = marker.getTitle();
            final TextView titleUi = (TextView) view.findViewById(bd.com.primebank.pib.altitudemobile.R.id.title);
            if (title != null) {
                titleUi.setText(new SpannableString(title));
            } else {
                titleUi.setText("");
            }

            final String snippet = marker.getSnippet();
            final TextView snippetUi = (TextView) view.findViewById(bd.com.primebank.pib.altitudemobile.R.id.snippet);
            if (snippet != null) {
                snippetUi.setText(new SpannableString(snippet));
            } else {
                snippetUi.setText("");
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            bindInfoWindow(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Clears the five parallel lists and rebuilds them from locations in order, adding one map
     * marker per entry. For example, address parts "Road 1, " and "Area" with category "Main" give
     * the search label "Road 1, Area ( Main )".
     */
    private void addMarkers() {
        latLngs.clear();
        placeNames.clear();
        searchLabels.clear();
        latitudeStrings.clear();
        lngStrings.clear();

        for (int i = 0; i < locations.size(); i++) {
            String placeName = locations.get(i).getCategory();
            Log.e("placeName", placeName);
            String latitude = locations.get(i).getLatitude();
            String longitude = locations.get(i).getLongitude();
            String placeAddress1 = locations.get(i).getAddress();
            String placeAddress2 = locations.get(i).getAddress2();
            // parseDouble throws on a non-numeric coordinate; the call chain runs from
            // onLoadComplete's try block, so a bad entry ends the rebuild and shows the JSON error
            // dialog.
            double placeLatitude = Double.parseDouble(latitude);
            double placeLongitude = Double.parseDouble(longitude);
            LatLng placeLatLng = new LatLng(placeLatitude, placeLongitude);
            Log.e("place LatLng", placeLatLng.toString());
            latLngs.add(placeLatLng);
            placeNames.add(placeName);
            searchLabels.add(placeAddress1 + placeAddress2 + " ( " + placeName + " )");
            // The parsed doubles are stored back as strings; searchLocation parses them again when
            // a label is chosen.
            latitudeStrings.add(String.valueOf(placeLatitude));
            lngStrings.add(String.valueOf(placeLongitude));
            this.addMarker(placeLatLng, placeName, placeAddress1, placeAddress2);
        }
    }

    private void initBackButton() {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
    }

    /**
     * Binds the two category tabs; clicking either one highlights it and reloads the map for that
     * category.
     */
    private void initViews() {
        atmLayout = findViewById(R.id.layout_atm_location);
        branchLayout = findViewById(R.id.layout_branch_location);
        atmText = findViewById(R.id.txt_atm_location);
        branchText = findViewById(R.id.txt_branch_location);
        atmIndicator = findViewById(R.id.view_atm_location);
        branchIndicator = findViewById(R.id.view_branch_location);

        // Mặc định chọn ATM
        highlightAtm();

        atmLayout.setOnClickListener(this::onAtmClick);
        branchLayout.setOnClickListener(this::onBranchClick);
    }

    /**
     * Selected tab gets white text and indicator, the other gets gray_light; highlightBranch is
     * the mirror image.
     */
    private void highlightAtm() {
        atmText.setTextColor(getResources().getColor(R.color.white));
        branchText.setTextColor(getResources().getColor(R.color.gray_light));
        atmIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        branchIndicator.setBackgroundColor(getResources().getColor(R.color.gray_light));
    }

    private void highlightBranch() {
        atmText.setTextColor(getResources().getColor(R.color.gray_light));
        branchText.setTextColor(getResources().getColor(R.color.white));
        atmIndicator.setBackgroundColor(getResources().getColor(R.color.gray_light));
        branchIndicator.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Marker click handler. It copies the tapped marker into selectedMarker, zooms to 14 on it,
     * fills the details card and requests a route from the last device fix to the marker.
     * Returning true consumes the click, so the map does not run its default centring or open an
     * info window.
     */
    private boolean showMarkerDetails(Marker marker) {
        double longitude = marker.getPosition().longitude;
        double latitude = marker.getPosition().latitude;
        currentLatLng = new LatLng(latitude, longitude);
        if (selectedMarker != null) {
            selectedMarker.remove();
        }

        selectedMarker = googleMap.addMarker(new MarkerOptions()
                .position(currentLatLng)
                .title(marker.getTitle())
                .snippet(marker.getSnippet()));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(14).build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        nameText.setText(marker.getTitle());
        detailsText.setText(marker.getSnippet());
        detailsCard.setVisibility(View.VISIBLE);
        // The route starts at currentLatitude/currentLongitude, which only onLocationUpdate sets;
        // both are 0.0 before the first fix, so no route is requested until one arrives.
        // currentLatLng, just set to the marker's position, is not used as the start.
        if (currentLatitude == 0 && currentLongitude == 0) {
            Toast.makeText(getApplicationContext(), "Current location is not available yet", Toast.LENGTH_SHORT).show();
            return true;
        }
        // The route is fetched on a plain thread; its results reach the card only through the
        // handler in LoadRouteTask.
        LoadRouteTask task = new LoadRouteTask(currentLatitude, currentLongitude, latitude, longitude);
        new Thread(task).start();
        return true;
    }

    /**
     * Returns true if either fine or coarse location is granted, and on API levels below 23, where
     * permissions are granted at install time. When both are missing it starts the request and
     * returns false; the answer arrives later in onRequestPermissionsResult. Any exception also
     * gives false.
     */
    private boolean checkLocationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Switches the tag to the ATM category and starts a full reload, which replaces locations and
     * the markers once it completes.
     */
    private void onAtmClick(View v) {
        highlightAtm();
        tag = "EBL365";
        new Thread(new LoadBranchesTask()).start();
    }

    private void onBranchClick(View v) {
        highlightBranch();
        tag = "Branch";
        new Thread(new LoadBranchesTask()).start();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void dismissLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the keyboard with both the item view's window token and its application window token,
     * then runs the same lookup as the search button; the chosen suggestion is already in the
     * field, so it matches a label exactly.
     */
    private void onSearchItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        searchLocation();
    }

    private void onSearchClick(View v) {
        searchLocation();
    }

    /**
     * Checks the providers and asks for a fix, but that request completes later, so the null test
     * below sees the value left by an earlier fix or marker tap. The list screen gets latLngs and
     * locations only when the network is up, both providers are on and currentLatLng is set.
     */
    private void onListClick(View v) {
        refreshGpsStatus();
        if (gpsEnabled && networkEnabled) {
            requestLocation();
        }
        if (!connectionChecker.isNetworkAvailable()) {
            alertHelper.showNoInternetDialog(GoogleMapActivity.this);
            return;
        }
        if ((currentLatLng == null) || !gpsEnabled || !networkEnabled) {
            alertHelper.showAlertDialog(GoogleMapActivity.this, "Enable Location Settings", "Please Enable your GPS Settings", false);
            return;
        }
        Intent listIntent = new Intent(getBaseContext(), GoogleMapListActivity.class);
        listIntent.putParcelableArrayListExtra("AllPlaces", latLngs);
        listIntent.putParcelableArrayListExtra("LocationList", locations);
        startActivity(listIntent);
    }

    private void onClearClick(View v) {
        if (!searchField.getText().equals("")) {
            searchField.setText("");
        }
    }

    /**
     * Parsing happens in an AsyncTask; until a route response has arrived, the button does
     * nothing.
     */
    private void onPathClick(View v) {
        if (routeJson != null) {
            DrawRouteTask task = new DrawRouteTask();
            task.execute(routeJson.toString());
        }
    }

    /**
     * getLastLocation may deliver null when the device has no recent fix, and then nothing
     * changes. Otherwise the fix becomes the route start and replaces selectedMarker with a "My
     * Location" marker whose snippet is, for example, "Lat:1.5Lng:2.5".
     */
    private void onLocationUpdate(Location location) {
        if (location != null) {
            double lng = location.getLongitude();
            double lat = location.getLatitude();
            currentLatitude = lat;
            currentLongitude = lng;

            currentLatLng = new LatLng(lat, lng);
            if (selectedMarker != null) {
                selectedMarker.remove();
            }

            selectedMarker = googleMap.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .title("My Location")
                    .snippet("Lat:" + location.getLatitude() + "Lng:" + location.getLongitude()));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lng)).zoom(14).build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Without a permission, checkLocationPermission starts the request dialog and no fix is asked
     * for; a later action has to call this again.
     */
    private void requestLocation() {
        if (checkLocationPermission()) {
            mapHelper.getLastLocation().addOnSuccessListener(this::onLocationUpdate);
        }
    }

    /**
     * Moves the camera only; it does not select a marker or fetch a route. The text must be longer
     * than three characters and equal a label exactly: "Road" passes the length check but fails
     * the lookup unless a whole label is "Road".
     */
    private void searchLocation() {
        refreshGpsStatus();
        if (!gpsEnabled || !networkEnabled) {
            Toast.makeText(getApplicationContext(), "Please enable location service", Toast.LENGTH_SHORT).show();
            showGpsDialog();
            return;
        }
        if (searchField.getText().toString().length() <= 3) {
            Toast.makeText(getApplicationContext(), "Select a branch/ATM", Toast.LENGTH_SHORT).show();
            return;
        }
        String search = searchField.getText().toString();
        // indexOf compares with equals, so the match is exact and case-sensitive, and the first of
        // any duplicate labels wins.
        int index = searchLabels.indexOf(search);
        if (index < 0) {
            Toast.makeText(getApplicationContext(), "Please type valid branch/ATM name", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("search: " + search, "index: " + index);
        selectedName = placeNames.get(index);
        selectedLatText = latitudeStrings.get(index);
        selectedLngText = lngStrings.get(index);
        selectedLat = Double.parseDouble(selectedLatText);
        selectedLng = Double.parseDouble(selectedLngText);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(selectedLat, selectedLng)).zoom(14).build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Runs on a worker thread and touches the UI only through handler posts. In order it shows the
     * loading dialog and marks the screen busy, fetches the current tag's category, replaces
     * locations, animates the progress bar in ten steps, and then posts onLoadComplete.
     */
    private class LoadBranchesTask implements Runnable {

        /**
         * Shadows the activity's checker; both the network test in run and the test in
         * onLoadComplete use this instance.
         */
        NetworkHelper connectionChecker = new NetworkHelper(GoogleMapActivity.this);

        private void onStartLoading() {
            GoogleMapActivity.this.showLoading();
            sessionStore.putString("buttonAction", "0");
        }

        private void showNoInternet() {
            alertHelper.showNoInternetDialog(GoogleMapActivity.this);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            // Posted before the network call so the dialog and busy flag are set up on the main
            // thread while the fetch is running.
            handler.post(this::onStartLoading);
            errorStatus = "";
            if (connectionChecker.isNetworkAvailable()) {
                try {
                    //If the tapped option is branch
                    if (tag.equals("Branch")) {
                        LocationApi api = new LocationApi();
                        branchJson = api.getBranchLocations(getBaseContext());
                        itemsArray = branchJson.getJSONArray("branch");

                        // Clearing happens only after the fetch and the array lookup succeed, so a
                        // failure before this point keeps the previous entries.
                        if (!locations.isEmpty()) {
                            locations.clear();
                        }

                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject obj = itemsArray.getJSONObject(i);
                            String branchName = obj.getString("branchName");
                            String latitude = obj.getString(latitudeKey);
                            String longitude = obj.getString(longitudeKey);
                            String address1 = obj.getString(addressLine1Key);
                            String address2 = obj.getString(addressLine2Key);
                            String city = obj.getString(cityKey);
                            locations.add(new LocationInfo(branchName, latitude, longitude, address1, address2, city));
                        }
                    }
                    // The ATM block mirrors the branch block with its own array key and name key.
                    if (tag.equals("EBL365")) {
                        LocationApi api = new LocationApi();
                        atmJson = api.getAtmLocations(getBaseContext());
                        itemsArray = atmJson.getJSONArray("ebl365");

                        if (!locations.isEmpty()) {
                            locations.clear();
                        }

                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject obj = itemsArray.getJSONObject(i);
                            String atmName = obj.getString("atmName");
                            String latitude = obj.getString(latitudeKey);
                            String longitude = obj.getString(longitudeKey);
                            String address1 = obj.getString(addressLine1Key);
                            String address2 = obj.getString(addressLine2Key);
                            String city = obj.getString(cityKey);
                            locations.add(new LocationInfo(atmName, latitude, longitude, address1, address2, city));
                        }
                    }

                    // The tabs set only the branch and ATM values, so this block runs only when
                    // the intent's "Tag" extra asks for dropboxes.
                    if (tag.equals("Dropbox")) {
                        LocationApi api = new LocationApi();
                        dropboxJson = api.getDropboxLocation(getBaseContext());
                        itemsArray = dropboxJson.getJSONArray("ebldropbox");

                        if (!locations.isEmpty()) {
                            locations.clear();
                        }

                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject obj = itemsArray.getJSONObject(i);
                            String dropbox = obj.getString("dropboxName");
                            String latitude = obj.getString(latitudeKey);
                            String longitude = obj.getString(longitudeKey);
                            String address1 = obj.getString(addressLine1Key);
                            String address2 = obj.getString(addressLine2Key);
                            String city = obj.getString(cityKey);
                            locations.add(new LocationInfo(dropbox, latitude, longitude, address1, address2, city));
                        }
                    }

                } catch (JSONException e) {
                    errorStatus = "JSONException";
                } catch (Exception e) {
                    errorStatus = "Exception";
                }
            } else {
                handler.post(this::showNoInternet);
            }

            // Steps i = 1..10 set the bar to 10, 20, ... 100 percent with 500 ms between them. The
            // loop also runs after a failure or when offline, so every load holds the dialog for
            // about five seconds.
            for (int i = 1; i < 11; i++) {
                sleepDelay();
                final int progress = i;
                handler.post(new Runnable() {
                    public void run() {
                        progressBar.setProgress(progress * 10);
                    }
                });
            }

            // The handler runs posts in order, so completion always comes after the last progress
            // update.
            handler.post(this::onLoadComplete);
        }

        /**
         * Closes the dialog and clears the busy flag, then reports a stored error. When offline it
         * returns silently, because run already posted the no-internet dialog. Otherwise it wipes
         * the map, asks for a fix and rebuilds markers and bounds; any exception in that rebuild
         * shows the JSON error dialog.
         */
        private void onLoadComplete() {
            dismissLoading();
            sessionStore.putString("buttonAction", "1");
            if (errorStatus.equals("Exception")) {
                alertHelper.showAlertDialog(GoogleMapActivity.this, getString(R.string.errorHeader), getString(R.string.errorMessage), false);
                return;
            }
            if (errorStatus.equals("JSONException")) {
                alertHelper.showAlertDialog(GoogleMapActivity.this, getString(R.string.errorHeaderjson), getString(R.string.errorMessagejson), false);
                return;
            }
            if (!connectionChecker.isNetworkAvailable()) {
                return;
            }
            try {
                googleMap.clear();
                requestLocation();
                refreshMap();

            } catch (Exception e) {
                alertHelper.showAlertDialog(GoogleMapActivity.this, getString(R.string.errorHeaderjson), getString(R.string.errorMessagejson), false);
            }
        }
    }

    /**
     * Does nothing until onMapReady has set googleMap.
     */
    private void refreshMap() {
        if (googleMap != null) {
            fitBounds();
        }
    }

    private void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * An interrupt is only logged; the progress loop carries on with the next step.
     */
    private void sleepDelay() {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches directions from the start to the end coordinates. It stores the full response in
     * routeJson for the path button and the first route's legs for the card; the coordinates go to
     * the request as their String.valueOf text.
     */
    private class LoadRouteTask implements Runnable {

        private JSONArray legs;
        NetworkHelper connectionChecker;
        double startLat, startLng, endLat, endLng;

        public LoadRouteTask(double startLat, double startLng, double endLat, double endLng) {
            this.connectionChecker = new NetworkHelper(GoogleMapActivity.this);
            this.startLat = startLat;
            this.startLng = startLng;
            this.endLat = endLat;
            this.endLng = endLng;
        }

        private void onStartRouting() {
            sessionStore.putString("buttonAction", "0");
        }

        private void showRoutingNoInternet() {
            alertHelper.showNoInternetDialog(GoogleMapActivity.this);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            // Marks the screen busy so onBackPressed holds the user while the route is loading.
            handler.post(this::onStartRouting);
            errorStatus = "";
            if (connectionChecker.isNetworkAvailable()) {
                try {
                    LocationApi api = new LocationApi();
                    routeJson = api.getDirections(getBaseContext(),
                            String.valueOf(startLat), String.valueOf(startLng),
                            String.valueOf(endLat), String.valueOf(endLng));
                    routes = routeJson.getJSONArray("routes");
                    // Only the first route is used; an empty "routes" array throws JSONException
                    // here and leads to the JSON error dialog.
                    legs = GoogleMapActivity.this.routes.getJSONObject(0).getJSONArray("legs");
                } catch (JSONException e) {
                    errorStatus = "JSONException";
                } catch (Exception e) {
                    errorStatus = "Exception";
                }
            } else {
                handler.post(this::showRoutingNoInternet);
            }
            handler.post(this::onRouteComplete);
        }

        /**
         * Runs on the UI thread. It clears the busy flag, reports errors like onLoadComplete, and
         * otherwise fills distance and duration from the first leg's "text" fields.
         */
        private void onRouteComplete() {
            sessionStore.putString("buttonAction", "1");
            if (errorStatus.equals("Exception")) {
                alertHelper.showAlertDialog(GoogleMapActivity.this, getString(R.string.errorHeader), getString(R.string.errorMessage), false);
                return;
            }
            if (errorStatus.equals("JSONException")) {
                alertHelper.showAlertDialog(GoogleMapActivity.this, getString(R.string.errorHeaderjson), getString(R.string.errorMessagejson), false);
                return;
            }
            if (!connectionChecker.isNetworkAvailable()) {
                return;
            }
            try {

                JSONObject currentLeg = legs.getJSONObject(0);
                distanceText.setText(currentLeg.getJSONObject("distance").getString("text"));
                timeText.setText(currentLeg.getJSONObject("duration").getString("text"));
                // Replaces the marker snippet shown by showMarkerDetails with the address that the
                // directions response gives for the leg's end.
                detailsText.setText(currentLeg.getString("end_address"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses the saved route JSON off the main thread and draws the polyline in onPostExecute. The
     * parser returns a list of paths, each a list of maps whose first two entries carry distance
     * and duration and whose later entries carry "lat" and "lng" strings.
     */
    private class DrawRouteTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                Log.e("jobj return from api:", jObject.toString());
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            // The old line is removed before the result is checked, so an empty result leaves no
            // route on the map.
            if (routeOverlay != null) {
                routeOverlay.remove();
            }

            if (result.size() < 1) {
                Toast.makeText(getBaseContext(), "No Points", Toast.LENGTH_SHORT).show();
                return;
            }

            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);

                // Entries 0 and 1 are skipped as metadata, so a path of five maps yields three
                // LatLng points.
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    if (j == 0) {    // Get distance from the list
                        String distance = (String) point.get("distance");
                        continue;
                    } else if (j == 1) { // Get duration from the list
                        String duration = (String) point.get("duration");
                        continue;
                    }

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                lineOptions.addAll(points);
                // Width 8 in screen pixels, in the app's primary colour.
                lineOptions.width(8);
                lineOptions.color(getResources().getColor(R.color.colorPrimary));
            }

            routeOverlay = googleMap.addPolyline(lineOptions);
        }
    }

    /**
     * Turns on the zoom controls, enables the my-location layer when a permission is held, adds
     * all markers, and installs the info-window adapter and listeners. The camera fit waits for
     * the map view's next global layout, because newLatLngBounds with padding needs the view to
     * have its size.
     */
    private void fitBounds() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        if (checkLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setOnMyLocationButtonClickListener(this);
        addMarkers();
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
        googleMap.setOnInfoWindowClickListener(this);
        View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        try {
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        LatLngBounds bounds = null;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        // build() throws when no point was included, that is, when latLngs is
                        // empty; the exception is logged and the camera stays where it was.
                        for (LatLng latLng : latLngs) {
                            builder.include(latLng);
                        }
                        try {
                            bounds = builder.build();
                        } catch (Exception ex) {
                            Log.e("ContentValues", "onGlobalLayout: ", ex.fillInStackTrace());
                        }

                        // The listener removes itself, so each fitBounds call moves the camera at
                        // most once.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The 70-pixel padding keeps edge markers away from the map border.
                        final int padding = 70;
                        if (bounds != null) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.google_map_activity_search);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Map is loading...");
        loadingDialog.setCancelable(false);
        // Shown right away; onLoadComplete closes it, or onResume does when a provider is off.
        showLoading();
        mapHelper = LocationServices.getFusedLocationProviderClient(GoogleMapActivity.this);
        searchField = findViewById(R.id.autoCompleteTextView);
        searchButton = findViewById(R.id.search);
        listButton = findViewById(R.id.action_list);
        locationButton = findViewById(R.id.action_location);
        detailsCard = findViewById(R.id.details_dialog);
        distanceText = findViewById(R.id.location_distance);
        timeText = findViewById(R.id.location_time);
        nameText = findViewById(R.id.location_name);
        detailsText = findViewById(R.id.location_details);
        showPathButton = findViewById(R.id.show_path_button);
        requestLocation();
        // Fixed opening view at zoom 7, applied once the map is ready; after a load, fitBounds
        // replaces it with the bounds of the markers.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(23.7505129, 90.3950225)).zoom(7).build();
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
        connectionChecker = new NetworkHelper(this);
        sessionStore = new PreferenceStore(GoogleMapActivity.this);
        // "1" means idle, so back works until a task marks the screen busy.
        sessionStore.putString("buttonAction", "1");
        Intent intent = getIntent();
        tag = intent.getStringExtra("Tag");
        module = intent.getStringExtra("module");
        Log.e("Tag:", tag);
        context = this;
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        refreshGpsStatus();
        progressBar = findViewById(R.id.progressBar);
        // The adapter is built on the same searchLabels list that addMarkers fills, so suggestions
        // come from the loaded category.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.auto_complete_text_view, searchLabels);
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener(this::onSearchItemSelected);
        searchButton.setOnClickListener(this::onSearchClick);
        listButton.setOnClickListener(this::onListClick);
        // The location icon is wired to clear the search field rather than to locate the user.
        locationButton.setOnClickListener(this::onClearClick);
        showPathButton.setOnClickListener(this::onPathClick);
        initViews();
        initBackButton();
    }

    /**
     * Reads both providers into the static flags; if the query throws, the flags keep their
     * previous values.
     */
    public void refreshGpsStatus() {
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        refreshGpsStatus();
        if (gpsEnabled && networkEnabled) {
            requestLocation();
        } else {
            alertHelper.showAlertDialog(GoogleMapActivity.this, "Enable Location Settings", "Please Enable your GPS Settings", false);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list:
                if (connectionChecker.isNetworkAvailable()) {
                    Intent listIntent = new Intent(this, GoogleMapListActivity.class);
                    listIntent.putParcelableArrayListExtra("AllPlaces", latLngs);
                    listIntent.putParcelableArrayListExtra("LocationList", locations);
                    startActivity(listIntent);
                } else {
                    alertHelper.showNoInternetDialog(this);
                    return false;
                }
                break;
            case R.id.action_location:
                showGpsDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The snippet joins both address parts with no separator, and hue 210 gives every marker the
     * same blue tint. The click listener is set again on each call with the same handler, so the
     * map keeps exactly one.
     */
    private void addMarker(LatLng location, String name, String address1, String address2) {
        String address = new StringBuilder(200).append(address1).append(address2).toString();
        lastMarker = googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(name)
                .snippet(address)
                .icon(BitmapDescriptorFactory.defaultMarker(210.0F)));
        googleMap.setOnMarkerClickListener(marker -> showMarkerDetails(marker));
        markers.add(lastMarker);
    }

    @Override
    public void onBackPressed() {
        // Blocked only while a task is running and the network is up; if the device is offline,
        // back is allowed even during a load.
        if (!(sessionStore.getString("buttonAction").equals("1")) && connectionChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
            return;
        }
        // When module is anything other than "01", the press is ignored and the activity stays
        // open.
        if (module.equals("01")) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // Only the first result is checked, which belongs to ACCESS_FINE_LOCATION, the first
            // permission requested. On a grant, the my-location layer is turned on if the map is
            // ready.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (googleMap != null && checkLocationPermission()) {
                    googleMap.setMyLocationEnabled(true);
                }
            } else {
                // Denied: the dialog's Allow button calls checkLocationPermission again, which
                // asks again if both permissions are still missing; Deny only shows two toasts.
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(GoogleMapActivity.this);
                dialog.setTitle("Location Permission");
                dialog.setMessage("We need this permission to access the device current location .");
                dialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkLocationPermission();
                    }
                });
                dialog.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(GoogleMapActivity.this, "Location permission was not granted.", Toast.LENGTH_LONG).show();
                        Toast.makeText(GoogleMapActivity.this, "To enable Location Permission,please go to " +
                                "Settings->Device->Apps->NBL->Permissions.Then Enable Location permissions.", Toast.LENGTH_LONG).show();
                    }
                });
                dialog.create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshGpsStatus();
        if (gpsEnabled && networkEnabled && locations.isEmpty()) {
            new Thread(new LoadBranchesTask()).start();
        } else if (locations.isEmpty() || !gpsEnabled || !networkEnabled) {
            dismissLoading();
            Toast.makeText(getApplicationContext(), "Please enable location service", Toast.LENGTH_SHORT).show();
            showGpsDialog();
        }
    }

}
