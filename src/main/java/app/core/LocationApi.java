/*
 * Fetches branch, ATM and dropbox location data from the app's backend, and driving directions
 * from the Google Maps Directions API, each returned as a JSONObject. Every call goes through the
 * one JsonFetcher that each LocationApi instance creates, passing the caller's Context along.
 */
package app.core;

import android.content.Context;

import app.common.AppConfig;

import org.json.JSONObject;

public class LocationApi {

    /**
     * Read once when the class loads, so the three URLs below keep that base even if the
     * configured endpoint changes later; the paths are appended with no separator, so the base
     * must end with a slash.
     */
    private static String baseUrl = AppConfig.endpoints.getBaseUrl();
    private static String branchLocationsUrl = baseUrl + "api/getBranchLocations";
    private static String atmLocationsUrl = baseUrl + "api/getAtmLocations";
    private static String dropboxLocationUrl = baseUrl + "api/getDropboxLocation";
    private JsonFetcher httpService;

    public LocationApi() {
        httpService = new JsonFetcher();
    }

    public JSONObject getBranchLocations(Context context) {
        return httpService.fetchJson(context,branchLocationsUrl);
    }

    public JSONObject getAtmLocations(Context context) {
        return httpService.fetchJson(context,atmLocationsUrl);
    }

    public JSONObject getDropboxLocation(Context context) {
        return httpService.fetchJson(context,dropboxLocationUrl);
    }

    public JSONObject getDirections(Context context,String startLat, String startLong, String destLat, String destLong) {
        // Coordinates are joined into the query unencoded, as "lat,long" pairs for origin and
        // destination.
        String directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?" +
                "origin=" + startLat + "," + startLong +
                "&destination=" + destLat + "," + destLong +
                "&sensor=true&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY";
        return httpService.fetchJsonFromUrl(context,directionsUrl);
    }
}
