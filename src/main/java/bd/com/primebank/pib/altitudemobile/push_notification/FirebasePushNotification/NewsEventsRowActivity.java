/*
 * Shows one notice's heading and HTML body, taken either from intent extras or, when a message_id
 * extra is present, from the readMessage API. onCreate clears the launcher badge and the "push"
 * counter, sets up the offer list and the close button, then branches: the extras path renders at
 * once, and the message path starts NewsLoaderTask on a background thread. That task checks that
 * the server is reachable, fetches and parses the JSON, and posts the UI update through handler,
 * which the constructor creates on the main thread. The visible flag kept by onPause and onResume
 * decides whether the empty-result dialog may open.
 */
package bd.com.primebank.pib.altitudemobile.push_notification.FirebasePushNotification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.GeoLocationOfferModel;
import bd.com.primebank.pib.altitudemobile.model.NewsEventsInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.PreferenceStore;
import app.net.NetworkHelper;
import app.network.HttpPoster;
import app.ui.adapter.OfferAdapter;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsEventsRowActivity extends BaseCompactActivity {
    RecyclerView recyclerView;
    private String skyId;
    private String messageId;
    InputStream responseStream;
    HttpPoster httpPoster;
    String serverResponse;
    String headline;
    private LinearLayout layoutHolder;
    private WebView webView;
    private TextView headingView;
    ArrayList<GeoLocationOfferModel> offers = new ArrayList<>();
    /**
     * Holds only the key "DESCRIPTION", so each loop over it in this class adds exactly one
     * WebView.
     */
    HashMap<String, String> descriptionMap;
    Button closeButton;
    private Handler handler;
    String text ="";

    JSONObject responseJson = null;
    private JSONArray messageArray = null;
    private ArrayList<NewsEventsInfo> newsList;

    /**
     * Starts true and follows onResume and onPause; checked on the main thread before the
     * no-notice dialog is opened.
     */
    boolean visible = true;

    DialogHelper alertHelper;
    NetworkHelper connectionHelper;
    private TextView backView;
    ImageView backButton;
    PreferenceStore preferences;
    /**
     * Ends with "readMessage?", so NewsLoaderTask appends its query parameters directly. It must
     * be set before that task starts.
     */
    String baseUrl;

    public NewsEventsRowActivity() {
        alertHelper = new DialogHelper();
        this.newsList = new ArrayList<NewsEventsInfo>();
        descriptionMap = new HashMap<String, String>();
        handler = new Handler();
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Offers arrive as a parcelable list named "arrayList" inside a "bundle" extra; without that
     * bundle the empty list from the field initializer stays in place.
     */
    private void loadOffersFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            offers = bundle.getParcelableArrayList("arrayList");
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_details);
        baseUrl = AppConfig.ApiBaseUrl.getUrl() + "api_my_message/readMessage?";
        httpPoster = new HttpPoster();
        connectionHelper = new NetworkHelper(this);
        preferences = new PreferenceStore(this);
        layoutHolder = (LinearLayout) this.findViewById(R.id.layout_holder);

        // Opening any notice resets the badge and the counter that MyFirebaseMessagingService
        // increments, so the next push shows a count of 1.
        ShortcutBadger.removeCount(getApplicationContext());
        preferences.putInt("push", 0);

        headingView = (TextView) findViewById(R.id.txv_fund_transfer_heading);
        backView = (TextView) findViewById(R.id.txv_back);
        recyclerView = (RecyclerView)findViewById(R.id.offerRecycler);
        backButton=this.findViewById(R.id.img_back);
        recyclerView = (RecyclerView)findViewById(R.id.offerRecycler);

        //getting data
        loadOffersFromIntent();
        OfferAdapter offerAdapter = new OfferAdapter(this, offers);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(offerAdapter);
        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               NewsEventsRowActivity.this.finish();
                                           }
                                       }
        );

        Intent intent = getIntent();
        messageId = intent.getStringExtra("message_id");
        // Without message_id the content comes from the Headline and Description extras, and
        // Headline must then be present because it is dereferenced at once.
        if (messageId == null) {
            headline = intent.getStringExtra("Headline");
            // Under the "Merchant Offers" heading the back arrow and its label are hidden, which
            // leaves the close button as the way out.
            if (headline.equals("Merchant Offers")){
                backButton.setVisibility(View.INVISIBLE);
                backView.setVisibility(View.INVISIBLE);
            }
            headingView.setText(headline.trim());
            headingView.setTextSize(16);
            descriptionMap.put("DESCRIPTION", intent.getStringExtra("Description"));

            for (Map.Entry<String, String> entry : descriptionMap.entrySet()) {
                webView = new WebView(this);
                final WebSettings webSettings1 = webView.getSettings();
                webSettings1.setDefaultFontSize(14);
                webSettings1.setJavaScriptEnabled(true);
                webView.setBackgroundColor(Color.TRANSPARENT);
                // Empty base and history URLs; the HTML is rendered as given, in UTF-8.
                webView.loadDataWithBaseURL("", entry.getValue(), "text/html", "UTF-8", "");
// Add the WebView into the view hierarchy.
                layoutHolder.addView(webView);
            }
        } else { // Push message
            // Network work runs off the main thread, and views are touched only inside runnables
            // posted to handler.
            new Thread(new NewsLoaderTask()).start();
        }
    }

    /**
     * Runs on a worker thread: it checks that the server is reachable, fetches the message, fills
     * newsList and then posts a single UI update. The field online carries the reachability result
     * into that posted runnable.
     */
    private class NewsLoaderTask implements Runnable {
        boolean online;

        @SuppressLint("NewApi")
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            // The probe requires an active connected network and then a response code of 200 or
            // 302 from the base URL over HTTPS, with a 3 second connect timeout; any IOException
            // leaves the result false.
            FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean online = false;
                    String url = AppConfig.ApiBaseUrl.getUrl();
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if ( activeNetworkInfo != null && activeNetworkInfo.isConnected() ) {
                        try {
                            URL connectionCheckUrl = new URL(url);
                            HttpsURLConnection urlConnection = (HttpsURLConnection) connectionCheckUrl.openConnection();
                            try {
                                urlConnection.setConnectTimeout(3000);
                                urlConnection.connect();
                                if (urlConnection.getResponseCode() == 302 || urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    online = true;
                                }
                            } finally {
                                urlConnection.disconnect();
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return online;
                }
            });

            // The probe runs on a second thread while this thread waits in task.get() until it
            // finishes.
            new Thread(task).start();

            try {
                // The loading toast is posted after the probe returns even when it reports
                // offline; if get throws, online keeps its default false and the toast is skipped.
                online = task.get();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
                    }
                });

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

            if (online) {

                skyId = preferences.getString("sky_id");
                // Example: with sky_id "S1" and message_id "M9" the request is baseUrl +
                // "sky_id=S1&message_id=M9", with the values appended as they are.
                String connectionUrl = NewsEventsRowActivity.this.baseUrl +  "sky_id=" + skyId;
                connectionUrl += "&message_id=" + messageId;
                try {
                    URL url = new URL(connectionUrl);
                    // If fetch throws, responseStream keeps its previous value (null on the first
                    // load), the read below then fails into its catch, and serverResponse is left
                    // unchanged.
                    responseStream = httpPoster.fetch(NewsEventsRowActivity.this, url);
                } catch (Exception e1) {
                    Log.e("Buffer Error", "Error converting result " + e1.toString());
                }

                try {
                    // readLine strips line terminators, so the joined response contains no line
                    // breaks.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    serverResponse = sb.toString();
                } catch (Exception e1) {
                    Log.e("Buffer Error", "Error converting result " + e1.toString());
                } finally {
                    if (responseStream != null) {
                        try {
                            responseStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // A missing response becomes "", which JSONObject rejects, so the catch
                    // substitutes an empty object; getJSONArray on that throws and newsList is
                    // left as it was (empty on the first load), which leads to the no-notice
                    // dialog.
                    responseJson = new JSONObject(serverResponse != null ? serverResponse : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = new JSONObject();
                }

                try {
                    messageArray = responseJson.getJSONArray("myMessage");

                    // Clearing only after "myMessage" is found means a failed parse keeps any
                    // earlier entries.
                    if (!newsList.isEmpty()) {
                        newsList.clear();
                    }

                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject resultChild = messageArray.getJSONObject(i);

                        // Each item needs headLine, creationDtTm and body; a missing key throws
                        // and ends the loop, and the items added before it are kept.
                        String headline = resultChild.getString("headLine");
                        String creationDateTime = resultChild.getString("creationDtTm");
                        String details = resultChild.getString("body");

                        newsList.add(new NewsEventsInfo(headline, creationDateTime, details));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs on the main thread through handler and reads online and newsList, which are
            // fully written because the post comes after those writes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (online) {
                        if (newsList.isEmpty()) {

                            // visible is false while the activity is paused, and then the dialog
                            // is skipped.
                            if (visible) {
                                alertHelper.showDialogThenOpen(
                                        NewsEventsRowActivity.this,
                                        getString(R.string.errorHeader),
                                        "Sorry, currently there is no notice for you",
                                        "Back",
                                        false,
                                        DashboardActivity.class
                                );
                            }
                        } else {
                            // Only the first message is shown, even when the array holds several.
                            headline = newsList.get(0).getHeadline();

                            headingView.setText(headline.trim());

                            descriptionMap.put("DESCRIPTION", newsList.get(0).getDetails());

                            for (Map.Entry<String, String> entry : descriptionMap.entrySet()) {

                                // Create a new WebView.

                                webView = new WebView(NewsEventsRowActivity.this);
                                final WebSettings webSettings = webView.getSettings();

// Allow JavaScript to run.
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setDefaultFontSize(14);
                                webView.setBackgroundColor(Color.TRANSPARENT);

// Load the HTML data into our WebView.
                                webView.loadDataWithBaseURL("", entry.getValue(), "text/html", "UTF-8", "");
// Add the WebView into the view hierarchy.
                                layoutHolder.addView(webView);
                            }

                        }
                    } else {
                        // Shown both when the probe reports no connection and when it could not
                        // complete.
                        Toast.makeText(NewsEventsRowActivity.this, "No internet connectivity found", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }
}
