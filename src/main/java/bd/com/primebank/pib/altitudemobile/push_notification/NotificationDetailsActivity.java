/*
 * Shows one notification as a heading plus an HTML body, which is rendered in a WebView added to
 * layout_holder. When the intent has no message_id, the heading and body come from its header and
 * Description extras. Otherwise MessageLoadTask runs on a new thread, requests readMessage with
 * the stored sky_id and the message_id, and parses myMessage into newsEvents. It then posts to
 * handler so that the views change on the main thread, or it shows a dialog when nothing was
 * parsed, but only while isVisible is true.
 */
package bd.com.primebank.pib.altitudemobile.push_notification;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.NewsEventsInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;

import app.account.DialogHelper;
import app.common.AppConfig;
import app.core.PreferenceStore;
import app.net.NetworkHelper;
import app.network.HttpPoster;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailsActivity extends BaseCompactActivity {

    private TextView headingView;
    String header;
    /**
     * Only ever holds the key DESCRIPTION, so each loop over it adds one WebView. A later put
     * replaces the value instead of adding an entry.
     */
    HashMap<String, String> descriptions = new HashMap<String, String>();
    private WebView webView;
    /**
     * responseStream, serverResponse and responseJson carry the result from one stage of
     * MessageLoadTask to the next. Each stage runs even if the one before it failed.
     */
    InputStream responseStream;
    String serverResponse;
    JSONObject responseJson = null;
    private JSONArray messages = null;
    private String messageId;
    private String skyId;
    Button closeButton;
    private LinearLayout layoutHolder;
    String readMessageUrl;
    HttpPoster httpPoster;
    NetworkHelper networkHelper;
    PreferenceStore preferences;
    boolean isVisible = true;
    /**
     * The worker thread fills this list, and the main thread reads it only in the runnable posted
     * after the loop, so the list is complete when it is read.
     */
    private ArrayList<NewsEventsInfo> newsEvents = new ArrayList<NewsEventsInfo>();

    /**
     * Both the system back action and img_back close the screen through this method, while the
     * close button calls finish directly.
     */
    private void closeScreen()
    {
        finish();
    }
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * This handler is created while the activity is constructed on the main thread, so it posts to
     * the main looper. That is what lets MessageLoadTask change views from its background thread.
     */
    private Handler handler = new Handler();
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_notification_details);
        readMessageUrl=AppConfig.endpoints.getBaseUrl()+"api_my_message/readMessage?";
        httpPoster = new HttpPoster();
        networkHelper=new NetworkHelper(this);
        preferences = new PreferenceStore(this);
        layoutHolder = (LinearLayout) findViewById(R.id.layout_holder);
        preferences.putInt("push",0);

        headingView = (TextView) findViewById(R.id.txv_fund_transfer_heading);

        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // A null message_id selects the intent-extras path. Any non-null value, even an empty one,
        // starts the network load.
        messageId = getIntent().getStringExtra("message_id");

        if (messageId==null) {
            header = getIntent().getStringExtra("header");
            headingView.setText(header);
            descriptions.put("DESCRIPTION",
                    getIntent().getStringExtra("Description"));
            for (Map.Entry<String, String> entry : descriptions.entrySet()) {

                webView = new WebView(this);

                final WebSettings webSetting = webView.getSettings();
                webSetting.setJavaScriptEnabled(true);
                webSetting.setBuiltInZoomControls(true);
                webSetting.setDisplayZoomControls(false);

                webView.setBackgroundColor(Color.TRANSPARENT);
                // The base URL and history URL are empty, so the HTML from the Description extra
                // is loaded as inline UTF-8 data.
                webView.loadDataWithBaseURL("", entry.getValue(), "text/html", "UTF-8", "");
                layoutHolder.addView(webView);

            }
        } else {
            Thread messageLoadThread =   new Thread(new MessageLoadTask());
            messageLoadThread.start();
        }
        ImageView backButton=findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

    }

    /**
     * The posted runnable uses this to show the no-notice dialog and passes it
     * DashboardActivity.class.
     */
    DialogHelper dialogHelper = new DialogHelper();
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    private  class MessageLoadTask implements Runnable {
        NetworkHelper networkHelper = new NetworkHelper(NotificationDetailsActivity.this);
        @SuppressLint("NewApi")
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            // When this check fails, no request is made and the final runnable still runs. On a
            // first load newsEvents is then empty, which leads to the no-notice dialog.
            if(networkHelper.isNetworkAvailable())
            {
                String requestUrl;

                skyId=preferences.getString("sky_id");

                // For sky_id 42 and message_id 7, the URL ends in
                // readMessage?sky_id=42&message_id=7. Neither value is encoded, so both must
                // already be valid in a URL.
                StringBuilder urlBuilder = new StringBuilder(50);
                urlBuilder.append(readMessageUrl)
                        .append("sky_id=")
                        .append(skyId);
                requestUrl = urlBuilder.toString();
                requestUrl = requestUrl
                        + "&message_id=" + messageId;
                try {
                    URL url = new URL(requestUrl);
                    responseStream = httpPoster.fetch(NotificationDetailsActivity.this, url);

                } catch (Exception e1) {
                    Log.e("Buffer Error",
                            "Error converting result " + e1.toString());
                }
                try {
                    // Lines are joined without their line breaks, which leaves JSON intact. If
                    // fetch threw, responseStream is null on a first load, so this constructor
                    // throws and serverResponse stays unset.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(responseStream,
                                    "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    serverResponse = sb.toString();
                } catch (Exception e1) {


                    Log.e("Buffer Error", "Error converting result " + e1.toString());

                } finally {
                    try {
                        if (responseStream != null) responseStream.close();
                    } catch (Exception e2) {
                        Log.e("Buffer Error", "Error closing stream " + e2.toString());
                    }
                }

                // try parse the string to a JSON object
                try {
                    responseJson = new JSONObject(serverResponse);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {

                    // If responseJson is null or has no myMessage array, this throws and
                    // newsEvents keeps its earlier contents.
                    messages = responseJson.getJSONArray("myMessage");
                    // Old entries are cleared only after the array is found, so a failed parse
                    // does not wipe a previous result.
                    if (!newsEvents.isEmpty())
                        newsEvents.clear();

                    for (int i = 0; i < messages
                            .length(); i++) {
                        JSONObject c = messages
                                .getJSONObject(i);

                        // getString throws when headLine, creationDtTm or body is missing. That
                        // ends the loop but keeps the messages already added.
                        String headline = c
                                .getString("headLine");
                        String date = c
                                .getString("creationDtTm");
                        String details = c
                                .getString("body");

                        newsEvents.add(new NewsEventsInfo(headline, date, details));

                    }
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }
            else {
                showInternetError();

            }

            handler.post(new Runnable() {
                @Override
                public void run() {


                    // An empty list, whatever the cause, returns here without adding a WebView.
                    if(newsEvents.isEmpty())
                    {
                        if (isVisible) {
                            dialogHelper.showDialogThenOpen(NotificationDetailsActivity.this, getString(R.string.errorHeader),
                                    "Sorry, currently there is no notice for you", "Back", false,
                                    DashboardActivity.class);
                        }
                        return;
                    }
                    // Only the first parsed message is shown, even if myMessage holds several.
                    header = newsEvents.get(0).getHeadline();
                    headingView.setText(header);
                    descriptions.put("DESCRIPTION",
                            newsEvents.get(0).getDetails());
                    for (Map.Entry<String, String> entry : descriptions.entrySet()) {

                        webView = new WebView(NotificationDetailsActivity.this);

                        final WebSettings webSetting = webView.getSettings();
                        webSetting.setJavaScriptEnabled(true);
                        // With a wide viewport and an initial scale of 1, the page starts at the
                        // smallest scale the WebView allows.
                        webSetting.setUseWideViewPort(true);
                        webView.setInitialScale(1);
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webView.loadDataWithBaseURL("", entry.getValue(), "text/html", "UTF-8", "");
                        layoutHolder.addView(webView);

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





}
