/*
 * Fills one place_list_item row per LocationInfo in the list, reusing the recycled row the list
 * passes in when it has one.
 */
package maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.ui.activity.googlemap.LocationInfo;

import java.util.ArrayList;

/**
 * Rows of the nearest-places list: name, both address lines and the driving distance.
 */
public class PlaceListAdapter extends ArrayAdapter<LocationInfo> {

    public PlaceListAdapter(Context context, ArrayList<LocationInfo> places) {
        super(context, R.layout.place_list_item, places);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list add the row itself. A recycled row keeps
        // its views and only has its texts replaced.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.place_list_item, parent, false);
        // The address view shows both address lines joined by a space. A null line shows as "null"
        // through string concatenation.
        LocationInfo place = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(place.getCategory());
        ((TextView) row.findViewById(R.id.address)).setText(place.getAddress() + " " + place.getAddress2());
        ((TextView) row.findViewById(R.id.distance)).setText(place.getDistanceText());
        return row;
    }
}
