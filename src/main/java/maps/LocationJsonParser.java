package maps;

import bd.com.primebank.pib.altitudemobile.ui.activity.googlemap.LocationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a Distance Matrix reply with one origin: one LocationInfo per destination, in destination
 * order, holding the driving distance text (for example "12.3 km"). A destination without a route
 * ends the list there.
 */
public class LocationJsonParser {

    public ArrayList<LocationInfo> parse(JSONObject json) throws JSONException {
        ArrayList<LocationInfo> places = new ArrayList<>();
        JSONArray elements = json.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            if (!element.has("distance")) {
                break;
            }
            places.add(new LocationInfo(element.getJSONObject("distance").getString("text")));
        }
        return places;
    }
}
