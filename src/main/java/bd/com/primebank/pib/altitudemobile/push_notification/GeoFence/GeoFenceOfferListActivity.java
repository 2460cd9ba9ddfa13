/*
 * Shows a screen that lists geo-located entries, split into offer, branch and ATM lists and
 * switched with radio buttons, together with a message rendered as HTML in a WebView. onCreate
 * reads a parcelable list from the intent, sorts it into the three lists and shows whichever
 * list's button is checked. Without a "message_id" extra, the HTML comes from the "Description"
 * extra. With one, OfferLoader runs on a background thread: it checks connectivity, fetches the
 * message JSON, and posts the result back through handler to the UI thread. The visible flag, kept
 * by onPause and onResume, decides whether the empty-result dialog may be shown.
 */
package bd.com.primebank.pib.altitudemobile.push_notification.GeoFence;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OfferAdapter;
import app.common.AppConfig;
import app.account.DialogHelper;
import helpers.ContextHelper;
import app.network.HttpPoster;
import app.net.NetworkHelper;
import app.core.PreferenceStore;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.GeoLocationOfferModel;
import bd.com.primebank.pib.altitudemobile.model.NewsEventsInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class GeoFenceOfferListActivity extends BaseCompactActivity {

    String requestUrlBase;
    String serverResponse;
    InputStream inputStream;
    HttpPoster connector;
    NetworkHelper networkHelper;
    PreferenceStore prefs;
    private String skyId;
    private String messageId;
    private TextView headingText;
    private WebView webView;
    String headline;
    private LinearLayout holderLayout;
    private TextView backText;
    ImageView backImage;
    RadioGroup toggleGroup;
    RadioButton offerButton;
    RadioButton branchButton;
    RadioButton atmButton;
    RecyclerView recyclerView;
    Button closeButton;
    /**
     * Replaced by the bundle's list when one is passed. Otherwise it stays empty, and so do all
     * three category lists.
     */
    ArrayList<GeoLocationOfferModel> allOffers = new ArrayList<>();
    /**
     * offerList, branchList and atmList are filled once by categorizeOffers with new model objects
     * copied field by field from allOffers.
     */
    ArrayList<GeoLocationOfferModel> offerList = new ArrayList<>();
    ArrayList<GeoLocationOfferModel> branchList = new ArrayList<>();
    ArrayList<GeoLocationOfferModel> atmList = new ArrayList<>();
    /**
     * Only the key "DESCRIPTION" is ever stored, so put replaces the old value and each loop over
     * the map adds exactly one WebView.
     */
    HashMap<String, String> descriptionMap = new HashMap<>();
    JSONObject responseJson = null;
    private JSONArray myMessages = null;
    /**
     * Written on the UI thread in onPause and onResume and read inside a runnable posted to the UI
     * thread, so the dialog is skipped while the screen is paused.
     */
    boolean visible = true;
    DialogHelper dialogHelper = new DialogHelper();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; OfferLoader posts every view change through it.
     */
    private Handler handler = new Handler();
    /**
     * Filled on the loader thread and read only in a runnable posted afterwards. The post happens
     * after parsing ends, so the UI thread sees the finished list.
     */
    private ArrayList<NewsEventsInfo> newsEvents = new ArrayList<NewsEventsInfo>();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_geo_fence_offer_list);

        // The base already ends with "?", so OfferLoader appends "sky_id=" directly without
        // another separator.
        requestUrlBase = AppConfig.endpoints.getBaseUrl() + "api_my_message/readMessage?";

        connector = new HttpPoster();
        networkHelper = new NetworkHelper(this);
        prefs = new PreferenceStore(this);

        holderLayout = (LinearLayout) findViewById(R.id.layout_holder);
        ContextHelper.init(getApplicationContext());
        // Resets the stored "push" value to 0 each time this screen is created.
        prefs.putInt("push", 0);


        headingText = (TextView) findViewById(R.id.txv_fund_transfer_heading);
        backText  = (TextView) findViewById(R.id.txv_back);
        recyclerView = findViewById(R.id.offerRecycler);
        backImage = (ImageView) findViewById(R.id.img_back);
        recyclerView = findViewById(R.id.offerRecycler);
        closeButton = (Button) findViewById(R.id.close);

        toggleGroup = findViewById(R.id.toggle_offers_atm_branch);
        offerButton = findViewById(R.id.btn_offer);
        branchButton = findViewById(R.id.btn_branch);
        atmButton = findViewById(R.id.btn_atm);

        // Runs before the radio listeners are attached. Its call to showSelectedList shows
        // whichever button the layout marks as checked, or nothing if none is checked.
        loadIntentData();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupRadioListeners();


        // The presence of this extra chooses between rendering the passed description locally and
        // fetching the message from the server.
        messageId = getIntent().getStringExtra("message_id");
        if (messageId == null) {
            headline = getIntent().getStringExtra("Headline");

            // For "Merchant Offers" the back image and text are hidden. The close button and the
            // system back key still finish the activity.
            if (headline.equals("Merchant Offers")) {
                backImage.setVisibility(View.INVISIBLE);
                backText.setVisibility(View.INVISIBLE);

            }
            headingText.setText(headline.trim());
            headingText.setTextSize(16);

            // The map holds one entry, so the loop builds one WebView. The HTML is loaded with an
            // empty base URL as UTF-8 text/html.
            descriptionMap.put("DESCRIPTION", getIntent().getStringExtra("Description"));
            for (Map.Entry<String, String> entry : descriptionMap.entrySet()) {
                String description = entry.getValue();
                webView = new WebView(this);
                WebSettings settings = webView.getSettings();
                settings.setDefaultFontSize(14);
                settings.setJavaScriptEnabled(true);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                holderLayout.addView(webView);
            }
        } else {
            // The fetch blocks on network I/O, so it runs on its own thread rather than the main
            // thread.
            Thread myThread = new Thread(new OfferLoader());
            myThread.start();
        }
    }

    /**
     * Each click marks its own button as checked before rebuilding. Inside a RadioGroup this
     * unchecks the other two, so showSelectedList finds exactly one checked button.
     */
    private void setupRadioListeners() {
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerButton.setChecked(true);
                showSelectedList();
            }
        });

        branchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                branchButton.setChecked(true);
                showSelectedList();
            }
        });

        atmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atmButton.setChecked(true);
                showSelectedList();
            }
        });
    }

    /**
     * Buttons are tested in the order offer, branch, ATM. A new adapter and layout manager are
     * built on every call. If no button is checked it returns without touching the RecyclerView,
     * so the previous content stays.
     */
    private void showSelectedList() {
        OfferAdapter adapter;
        LinearLayoutManager layoutManager;

        if (offerButton.isChecked()) {
            adapter = new OfferAdapter(this, offerList);
            layoutManager = new LinearLayoutManager(this);
        } else if (branchButton.isChecked()) {
            adapter = new OfferAdapter(this, branchList);
            layoutManager = new LinearLayoutManager(this);
        } else if (atmButton.isChecked()) {
            adapter = new OfferAdapter(this, atmList);
            layoutManager = new LinearLayoutManager(this);
        } else {
            return;
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Expects a Bundle under the key "bundle" that holds the list under "arrayList". Without it,
     * the lists stay empty, but the display is still refreshed.
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            allOffers = bundle.getParcelableArrayList("arrayList");
        }

        categorizeOffers();
    }

    /**
     * Type matching is case-sensitive and exact: only "ATM" and "offer" are recognised, and every
     * other type goes to branchList. Example: types ATM, offer, Branch, atm give atmList 1,
     * offerList 1 and branchList 2.
     */
    private void categorizeOffers() {
        for (int i = 0; i < allOffers.size(); i++) {
            GeoLocationOfferModel model = allOffers.get(i);
            if (allOffers.get(i).getType().equals("ATM")) {
                atmList.add(new GeoLocationOfferModel(model.getAddress(), model.getDescription(), model.getName(), model.getBriefDescription(), model.getType()));
            } else if (allOffers.get(i).getType().equals("offer")) {
                offerList.add(new GeoLocationOfferModel(model.getAddress(), model.getDescription(), model.getName(), model.getBriefDescription(), model.getType()));
            } else {
                branchList.add(new GeoLocationOfferModel(model.getAddress(), model.getDescription(), model.getName(), model.getBriefDescription(), model.getType()));
            }
        }

        showSelectedList();
    }

    /**
     * Back goes through closeScreen, which only finishes the activity.
     */
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    private void closeScreen(){
        finish();
    }


    /**
     * Runs on a plain thread started from onCreate. Work on views happens only inside runnables
     * posted to handler.
     */
    private class OfferLoader implements Runnable {
        /**
         * Starts false. If the online check throws, it stays false, the fetch is skipped, and the
         * UI step finds newsEvents empty.
         */
        boolean online;

        @Override
        @SuppressLint("NewApi")

        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Checks for real internet access by reaching a well-known host
            FutureTask<Boolean> isOnlineTask = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    try {
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            HttpsURLConnection urlConnection = (HttpsURLConnection) (new URL("https://www.google.com").openConnection());
                            try {
                                // Only a connect timeout of 3000 ms is set here; no read timeout
                                // is set.
                                urlConnection.setConnectTimeout(3000);
                                urlConnection.connect();

                                // Only 200 and 302 count as online. Any other status, for example
                                // 204 or 301, makes the check return false.
                                if (urlConnection.getResponseCode() == 200 || urlConnection.getResponseCode() == 302) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } finally {
                                urlConnection.disconnect();
                            }
                        } else {
                            // No active or connected network returns false without opening a
                            // connection.
                            return false;
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });

            // The check runs on a second thread while this loader thread blocks at get() until it
            // returns.
            Thread onlineCheckThread = new Thread(isOnlineTask);
            onlineCheckThread.start();

            try {
                online = isOnlineTask.get();
                // Posted whenever get() returns normally, whether the result is true or false.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (online) {
                skyId = prefs.getString("sky_id");

                // 50 is only the initial capacity; the builder grows as needed.
                StringBuilder urlBuilder = new StringBuilder(50);
                urlBuilder.append(requestUrlBase);
                urlBuilder.append("sky_id=");
                urlBuilder.append(skyId);
                String requestUrl = urlBuilder.toString();

                // Example: base ".../readMessage?", sky_id "A1" and message_id "7" give
                // ".../readMessage?sky_id=A1&message_id=7". Both values are appended as they are.
                requestUrl += "&message_id=" + messageId;

                try {
                    URL url = new URL(requestUrl);
                    // A failure here is only logged. inputStream then remains null, and the reader
                    // below fails as well, so serverResponse stays null.
                    inputStream = connector.fetch(GeoFenceOfferListActivity.this, url);
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }

                try {
                    // readLine drops line breaks, so the body is joined into one string with no
                    // separators, which JSONObject still parses.
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder serverResponseBuilder = new StringBuilder();

                    String line;
                    while ((line = bReader.readLine()) != null) {
                        serverResponseBuilder.append(line);
                    }

                    serverResponse = serverResponseBuilder.toString();

                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                } finally {
                    // The stream is closed whether or not reading succeeded.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // A null response leaves responseJson null instead of throwing.
                    responseJson = serverResponse != null ? new JSONObject(serverResponse) : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // With no JSON object, the array is empty and no entries are added. If the
                    // "myMessage" key is missing, the lookup throws and the exception is caught.
                    // An entry without headLine, creationDtTm or body stops the loop there, so the
                    // entries already added are kept.
                    myMessages = responseJson != null ? responseJson.getJSONArray("myMessage") : new JSONArray();
                    if (!newsEvents.isEmpty()) {
                        newsEvents.clear();
                    }

                    for (int i = 0; i < myMessages.length(); i++) {
                        JSONObject c = myMessages.getJSONObject(i);
                        String headline = c.getString("headLine");
                        String date = c.getString("creationDtTm");
                        String messageBody = c.getString("body");

                        newsEvents.add(new NewsEventsInfo(
                                headline, date, messageBody));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs on the UI thread after parsing. Only the first message is used: its headline
            // becomes the heading, and its details are rendered in a new WebView.
            handler.post(new Runnable() {
                public void run() {
                    if (newsEvents.isEmpty()) {
                        if (visible) {
                            // Shown only while the screen is visible. DashboardActivity.class is
                            // passed to the helper, and the return skips the rendering below.
                            dialogHelper.showDialogThenOpen(GeoFenceOfferListActivity.this, getString(R.string.errorHeader), "Sorry, currently there is no notice for you", "Back",
                                    false, DashboardActivity.class);
                        }
                        return;
                    }
                    headline = newsEvents.get(0).getHeadline();
                    headingText.setText(headline.trim());

                    descriptionMap.put("DESCRIPTION", newsEvents.get(0).getDetails());
                    for (Map.Entry<String, String> entry : descriptionMap.entrySet()) {
                        String description = entry.getValue();
                        webView = new WebView(GeoFenceOfferListActivity.this);
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDefaultFontSize(14);
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
                        holderLayout.addView(webView);
                    }
                }
            });

            handler.post(new Runnable() {
                public void run() {
                }
            });
        }
    }
    /**
     * Clearing visible here stops a late loader result from showing its dialog over another
     * screen.
     */
    @Override
    protected void onPause(){
        super.onPause();
        visible = false;

    }

    /**
     * Set again on return, so a result posted after that can show the dialog.
     */
    @Override
    protected void onResume(){
        super.onResume();
        visible = true;
    }
}
