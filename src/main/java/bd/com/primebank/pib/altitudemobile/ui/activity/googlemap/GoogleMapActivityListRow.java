/*
 * Builds the screen once from the launching intent's extras. It joins the address parts and fills
 * the three text views. It places a marker and centres the camera when the map fragment reports
 * the map is ready.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.googlemap;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import bd.com.primebank.pib.altitudemobile.R;

/**
 * One place picked from the nearest-places list: its name, address and driving distance, and a
 * marker on the map. The extras are the ones GoogleMapListActivity sends.
 */
public class GoogleMapActivityListRow extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.google_map_activity_list_row);
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("Category Name");
        String address = extras.getString("Address") + " " + extras.getString("Address2");
        String city = extras.getString("City");
        // The city is added after a comma only when it is present, e.g. "House 5", "Road 2" and
        // "Dhaka" give "House 5 Road 2, Dhaka".
        if (city != null && !city.isEmpty()) {
            address = address + ", " + city;
        }
        ((TextView) findViewById(R.id.location_name)).setText(name);
        ((TextView) findViewById(R.id.location_details)).setText(address);
        ((TextView) findViewById(R.id.location_distance)).setText(extras.getString("Distance"));
        findViewById(R.id.back).setOnClickListener(v -> finish());

        // The coordinates arrive as strings; a value that does not parse as a number throws here.
        LatLng place = new LatLng(Double.parseDouble(extras.getString("Latitude")),
                Double.parseDouble(extras.getString("Longitude")));
        // A final copy is needed because the lambda cannot capture address, which is reassigned
        // above.
        final String snippet = address;
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> {
            map.addMarker(new MarkerOptions().position(place).title(name).snippet(snippet));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14));
        });
    }
}
