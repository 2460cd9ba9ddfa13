package app.core;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.network.HttpPoster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * inputStream, jsonResult and rawJson are static and shared by all instances and calls. When a
 * fetch or parse fails, null is returned.
 */
public class JsonFetcher {

	static InputStream inputStream = null;
	static JSONObject jsonResult = null;
	static String rawJson = "";
	HttpPoster connectionHelper;

	public JSONObject fetchJson(Context context, String urlString) {

		connectionHelper = new HttpPoster();

		URL url;
		try {
			url = new URL(urlString);
			// If the URL is malformed or the fetch throws, inputStream is cleared. The null stream
			// then fails in the reader below, which clears rawJson.
			inputStream = connectionHelper.fetch(context, url);
		} catch (IOException e) {
			e.printStackTrace();
			inputStream = null;
		}

		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder stringBuilder = new StringBuilder();

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}

			rawJson = stringBuilder.toString();
			Log.e("JSON successfully parsed from server: ", rawJson);

		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			rawJson = "";
		} finally {
			closeInputStream();
		}

		// try parse the string to a JSON object
		try {
			jsonResult = new JSONObject(rawJson);

		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			jsonResult = null;
		}
		return jsonResult;

	}
	
	public JSONObject fetchJsonFromUrl(Context context, String urlString) {

		connectionHelper = new HttpPoster();

		URL url;
		try {
			url = new URL(urlString);
		} catch (IOException e) {
			e.printStackTrace();
			// A null url makes openConnection throw inside the next try, which logs the
			// exception.
			url = null;
		}
		
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			inputStream = connection.getInputStream();
		} catch (Exception e) {
			Log.e("Connection Error", "Error opening connection " + e.toString());
			inputStream = null;
		}

		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder stringBuilder = new StringBuilder();

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}

			rawJson = stringBuilder.toString();
			Log.e("JSON successfully parsed from server: ", rawJson);

		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			rawJson = "";
		} finally {
			closeInputStream();
			if (connection != null) {
				connection.disconnect();
			}
		}

		// try parse the string to a JSON object
		try {
			jsonResult = new JSONObject(rawJson);

		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			jsonResult = null;
		}
		return jsonResult;

	}

	private static void closeInputStream() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e("Buffer Error", "Error closing stream " + e.toString());
			}
		}
	}

}
