/*
 * Shows the contact screen and a terms dialog whose text comes from the server. onCreate starts a
 * TermsContentLoader thread, which fetches the terms_condition app content through HttpPoster and
 * reads the body into serverResponse. The loader then parses the body's data array and stores
 * helpText in the volatile termsText field. The UI thread reads termsText only when the terms
 * dialog opens, so the dialog shows whatever the loader has stored by then. The static getters and
 * setters let the inner loader reach the stream, array and fetcher fields it shares with the
 * activity.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView;

import app.common.AppConfig;
import app.network.HttpPoster;
import app.res.ResourceIds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactUsActivity extends BaseCompactActivity {
    /**
     * Holds the activity itself as the Context handed to HttpPoster.fetch from the loader thread.
     */
    private final Context hostContext;
    private JSONArray dataArray;
    private InputStream inputStream;
    private String serverResponse;
    /**
     * Marked volatile so that a value written by the loader thread is visible to the UI thread
     * when showTermsDialog reads it.
     */
    private volatile String termsText;
    private Dialog termsDialog;
    private JSONObject contentObject;
    private HttpPoster contentFetcher;

    public final String getServerResponse() {
        return this.serverResponse;
    }

    public final void setServerResponse(String response) {
        this.serverResponse = response;
    }

    public final void setTermsText(String text) {
        this.termsText = text;
    }

    public final JSONObject getContentObject() {
        return this.contentObject;
    }

    public final void setContentObject(JSONObject object) {
        this.contentObject = object;
    }

    private static void onCloseClicked(ContactUsActivity activity, View view) {
        activity.finish();
    }

    /**
     * Opens getUserManualUrl in an external viewer through an ACTION_VIEW intent.
     */
    private static void onTermsLinkClicked(ContactUsActivity activity, View view) {
        Uri uri = Uri.parse(AppConfig.endpoints.getUserManualUrl());
        activity.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    private static void onUserManualClicked(ContactUsActivity activity, View view) {
        Uri uri = Uri.parse(AppConfig.endpoints.getUserManualUrl());
        activity.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    private static void onTermsButtonClicked(ContactUsActivity activity, View view) {
        activity.showTermsDialog();
    }

    private final void showTermsDialog() {
        // The fullscreen device-default theme, together with the MATCH_PARENT window layout below,
        // makes the dialog cover the whole screen.
        this.termsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.termsDialog.setContentView(R.layout.terms_and_condition_dialog);

        Window window = this.termsDialog.getWindow();
        // A dialog without a window would make this throw a NullPointerException at once instead
        // of failing later in setLayout.
        Objects.requireNonNull(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView termsView = (TextView) this.termsDialog.findViewById(R.id.txv_terms);
        // Html.fromHtml renders the markup in helpText. termsText is read when the dialog opens,
        // so text that arrives later appears only if the dialog is opened again.
        termsView.setText(Html.fromHtml(this.termsText));

        ((AppCompatButton) this.termsDialog.findViewById(R.id.agreeBtn)).setVisibility(View.GONE);

        // Only one button remains: the agree button is hidden, and the disagree button is
        // relabelled Ok and just dismisses the dialog.
        AppCompatButton okButton = (AppCompatButton) this.termsDialog.findViewById(R.id.disagreeBtn);
        okButton.setText("Ok");
        ContactUsActivity activity = this;
        okButton.setOnClickListener((view) -> {
            dismissTermsDialog(activity, view);
        });

        this.termsDialog.show();
    }

    /**
     * Dismisses the dialog stored in termsDialog. Each opening builds a new Dialog and overwrites
     * that field.
     */
    private static void dismissTermsDialog(ContactUsActivity activity, View view) {
        activity.termsDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contact_us);
        // The download runs off the main thread, because Android refuses network access on the UI
        // thread. Nothing waits for it to finish.
        Thread loaderThread = new Thread(new TermsContentLoader());
        loaderThread.start();
        ContactUsActivity activity = this;
        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.title_contract_us)).setOnClickListener((view) -> {
            onCloseClicked(activity, view);
        });
        Localizer.Companion localizerCompanion = Localizer.Companion;
        // Builds the label as the localized "Link of", a space, and the localized "Terms and
        // Conditions".
        String termsLabel = localizerCompanion.localize("Terms and Conditions", this);
        SpannableString spannableString = new SpannableString(termsLabel);
        // The underline covers the whole localized label, from 0 to its length, and none of the
        // prefix added below.
        spannableString.setSpan(new UnderlineSpan(), 0, termsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder espannableString = new SpannableStringBuilder();
        espannableString.append(localizerCompanion.localize("Link of", this));
        espannableString.append(" ");

        espannableString.append(spannableString);

        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.termsandcondition)).setText(espannableString);
        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.termsandcondition)).setOnClickListener((v) -> {
            onTermsLinkClicked(activity, v);
        });

        ((TextView) this.findCachedViewById(ResourceIds.usermanual)).setOnClickListener((v) -> {
            onUserManualClicked(activity, v);
        });

        ((NoushadCustomTextView) this.findCachedViewById(ResourceIds.termsandcondition)).setOnClickListener((view) -> {
            onTermsButtonClicked(activity, view);
        });
    }

    // Caches looked-up views by their id.
    public View findCachedViewById(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * serverResponse and termsText start as strings rather than null, so a reader sees a string
     * before the loader has run.
     */
    public ContactUsActivity() {
        this.hostContext = this;
        this.serverResponse = "";
        this.termsText = "";
        this.contentFetcher = new HttpPoster();
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * These static accessors are how TermsContentLoader reads and replaces the fields it shares
     * with the activity.
     */
    public static final JSONArray getDataArray(ContactUsActivity activity) {
        return activity.dataArray;
    }

    public static final HttpPoster getContentFetcher(ContactUsActivity activity) {
        return activity.contentFetcher;
    }

    public static final InputStream getInputStream(ContactUsActivity activity) {
        return activity.inputStream;
    }

    public static final void setDataArray(ContactUsActivity activity, JSONArray array) {
        activity.dataArray = array;
    }

    public static final void setContentFetcher(ContactUsActivity activity, HttpPoster fetcher) {
        activity.contentFetcher = fetcher;
    }

    public static final void setInputStream(ContactUsActivity activity, InputStream stream) {
        activity.inputStream = stream;
    }

    public final Context getHostContext() {
        return this.hostContext;
    }

    public Map<Integer, View> viewCache;

    // Downloads the terms and conditions content and keeps its help text.
    private final class TermsContentLoader implements Runnable {
        @Override
        public void run() {
            try {
                // getBaseUrl is used as a prefix with no separator added before the api path.
                String url = AppConfig.endpoints.getBaseUrl() + "api/get_app_content?machine_name=terms_condition";
                URL endpoint = null;
                try {
                    endpoint = new URL(url);
                } catch (MalformedURLException exception) {
                    // On a malformed URL, endpoint stays null and the requireNonNull below throws.
                    // The outer catch then ends the thread without terms text.
                    exception.printStackTrace();
                }
                Log.e("hitted url", url);
                ContactUsActivity.setContentFetcher(ContactUsActivity.this, new HttpPoster());

                Objects.requireNonNull(endpoint);
                // The stream returned by fetch is stored in the inputStream field and read back
                // from there below.
                ContactUsActivity.setInputStream(ContactUsActivity.this, ContactUsActivity.getContentFetcher(ContactUsActivity.this).fetch(ContactUsActivity.this.getHostContext(), endpoint));

                try {
                    InputStream bis = ContactUsActivity.getInputStream(ContactUsActivity.this);
                    // Reads the body as UTF-8 and appends lines without separators, so line breaks
                    // in the response are dropped.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    ContactUsActivity.getInputStream(ContactUsActivity.this).close();
                    ContactUsActivity.this.setServerResponse(sb.toString());
                    Log.e("serverResponse server: ", ContactUsActivity.this.getServerResponse());
                } catch (Exception e2) {
                    // On a read error the stream is closed and serverResponse keeps its previous
                    // value, which the JSON step below then parses.
                    Log.e("Buffer Error", "Error converting result " + e2);
                    try {
                        ContactUsActivity.getInputStream(ContactUsActivity.this).close();
                    } catch (Exception closeError) {
                        closeError.printStackTrace();
                    }
                }

                try {
                    // If the body is not a JSON object or has no data array, the exception is
                    // printed and dataArray keeps its old value. On a first run that value is
                    // null, so the loop below throws and the outer catch ends the thread.
                    JSONObject jObjt = new JSONObject(ContactUsActivity.this.getServerResponse());
                    ContactUsActivity.setDataArray(ContactUsActivity.this, jObjt.getJSONArray("data"));
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }

                // Each element overwrites contentObject and termsText. With two objects in data,
                // the second one's helpText is what remains. An element without helpText has its
                // exception printed and leaves the earlier value.
                for (int k = 0; k < ContactUsActivity.getDataArray(ContactUsActivity.this).length(); ++k) {
                    try {
                        ContactUsActivity.this.setContentObject(ContactUsActivity.getDataArray(ContactUsActivity.this).getJSONObject(k));
                        ContactUsActivity.this.setTermsText(Objects.requireNonNull(ContactUsActivity.this.getContentObject()).getString("helpText"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as a null endpoint or stream, ends the thread with the
                // stack trace printed and termsText unchanged.
                e.printStackTrace();
            }
        }
    }
}
