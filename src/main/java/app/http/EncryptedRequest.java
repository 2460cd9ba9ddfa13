/*
 * Sends one authenticated, encrypted POST on a background thread and reports the decrypted result
 * to a ServiceCallback on the thread that built the object. The constructor checks connectivity
 * and starts EncryptedTask. Its run method encrypts an identity block with the client key and a
 * parameter block with a Diffie-Hellman shared key, posts both, decrypts the reply and picks the
 * response record by the last URL segment. run leaves its outcome in the status, successFlag,
 * reason, warning and responseData fields. notifyFinish, posted through the same Handler, reads
 * those fields to choose onResponse, onError, an error alert or a forced-logout dialog.
 */
package app.http;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import bd.com.primebank.pib.altitudemobile.R;
import bd.com.primebank.pib.altitudemobile.model.UserGeneralInfo;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;
import bd.com.primebank.pib.altitudemobile.utils.Localizer;

import app.core.PreferenceStore;
import app.core.UserSession;

import app.account.AppHelper;
import app.account.DialogHelper;

import app.crypto.BlowfishCipher;
import app.crypto.DiffieHellmanKeyExchange;

import app.network.HttpPoster;
import app.net.NetworkHelper;

import app.common.AppConfig;

import dialog.MessageDialog;

import kotlin.text.Regex;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one request: the constructor fires it at once, and EncryptedTask is private
 * and built only there, so the object cannot resend.
 */
public final class EncryptedRequest {
    private String responseData;
    private DiffieHellmanKeyExchange keyAgreement;
    private BlowfishCipher cryptoHelper;
    private final Context context;
    private UserGeneralInfo userInfo;
    private InputStream stream;
    private final Handler handler;
    private HttpPoster httpClient;
    /**
     * Caller parameters are appended after the fixed identity fields and travel inside the
     * shared-key block.
     */
    private final List<Pair<String, String>> postParameters;
    private String command;
    /**
     * Used as the endpoint and also as the source of the command name that selects the response
     * array.
     */
    private final String url;
    private String reason;
    private final ServiceCallback listener;
    private String sharedSecret;
    private String status;
    private long startTime;
    private PreferenceStore sessionStore;
    private String decryptedResponse;
    private String successFlag;
    private String errorMessage;
    private DialogHelper dialogHelper;
    private String warning;
    private NetworkHelper networkChecker;
    /**
     * When true and returnUrlBase is non-empty, returnUrlBase names the response array, and
     * responseData becomes the whole first record instead of its INFO part.
     */
    private final boolean useReturnUrl;
    private final String returnUrlBase;

    /**
     * Convenience form with return-url mode off.
     */
    public EncryptedRequest(Context context, String url, List<Pair<String, String>> postParameters, ServiceCallback response) {
        this(context, url, postParameters, response, false, null);
    }

    public EncryptedRequest(
            Context context,
            String url,
            List<Pair<String, String>> postParameters,
            ServiceCallback response,
            boolean useReturnUrl,
            String returnUrlBase
    ) {

        this.context = context;
        this.url = url;
        this.postParameters = postParameters;
        this.listener = response;
        this.useReturnUrl = useReturnUrl;
        this.returnUrlBase = returnUrlBase;
        this.command = "";
        // A no-argument Handler binds to the constructing thread's Looper, so build this object on
        // the main thread; callbacks and dialogs then run there.
        this.handler = new Handler();
        this.dialogHelper = new DialogHelper();

        // Uses the first session UserGeneralInfo; an empty list makes the constructor throw before
        // any request is made.
        this.userInfo = UserSession.Companion.getGeneralInfoList().get(0);

        this.sessionStore = new PreferenceStore(context);
        this.cryptoHelper = new BlowfishCipher();
        this.keyAgreement = new DiffieHellmanKeyExchange();

        this.httpClient = new HttpPoster();
        this.networkChecker = new NetworkHelper(context);

        Objects.requireNonNull(networkChecker);

        // Without a network only the dialog appears: no thread starts and none of the listener
        // callbacks fire.
        if (!networkChecker.isNetworkAvailable()) {
            dialogHelper.showNoInternetDialog(context);
            return;
        }

        new Thread(new EncryptedTask()).start();
    }

    private final class EncryptedTask implements Runnable {

        @Override
        public void run() {

            EncryptedRequest.this.handler.post(() -> notifyStart(EncryptedRequest.this));
            EncryptedRequest.this.startTime = System.currentTimeMillis();

            // The buttonAction preference reads "0" while the request runs and is set back to "1"
            // in notifyFinish, after onComplete.
            EncryptedRequest.this.sessionStore.putString("buttonAction", "0");

            try {
                // Identity for the client-key block: ebl_sky_id_out plus imei_no_out, taken from
                // the "identifier" preference.
                List<Pair<String, String>> headerList = new ArrayList<>(20);
                headerList.add(new Pair<>("ebl_sky_id_out", EncryptedRequest.this.userInfo.getEblSkyId()));

                String imei = EncryptedRequest.this.sessionStore.getString("identifier");
                Objects.requireNonNull(imei);
                headerList.add(new Pair<>("imei_no_out", imei));

                // Shared-key block: cf_id, sky_id, ebl_sky_id, the current token and imei_no,
                // followed by the caller's pairs, so a caller key with the same name is sent after
                // the fixed one and does not replace it.
                List<Pair<String, String>> payloadList = new ArrayList<>(20);

                payloadList.add(new Pair<>("cf_id", EncryptedRequest.this.userInfo.getCfId()));
                payloadList.add(new Pair<>("sky_id", EncryptedRequest.this.userInfo.getSkyId()));
                payloadList.add(new Pair<>("ebl_sky_id", EncryptedRequest.this.userInfo.getEblSkyId()));

                String tokenValue = EncryptedRequest.this.sessionStore.getString("token");
                Objects.requireNonNull(tokenValue);
                payloadList.add(new Pair<>("token", tokenValue));

                String imeiValue = EncryptedRequest.this.sessionStore.getString("identifier");
                Objects.requireNonNull(imeiValue);
                payloadList.add(new Pair<>("imei_no", imeiValue));

                // add original parameters
                payloadList.addAll(EncryptedRequest.this.postParameters);

                // log request
                AppHelper.CommonUtil.logRequest(
                        EncryptedRequest.this.sessionStore.getString("sky_id"),
                        EncryptedRequest.this.url.toString(),
                        "request",
                        payloadList.toString()
                );

                // Logs only whether a token exists, never its value.
                Log.e("TOKEN-Test-Send", String.valueOf(EncryptedRequest.this.sessionStore.getString("token") != null));

                // Prepare encrypted containers
                List<Pair<String, String>> encryptedPayload = new ArrayList<>(20);

                // Each block gets its own IV. The Base64 text is read right after its generateIv
                // call and before the next one, and is sent beside that block as iv_out or iv_in.
                IvParameterSpec ivOutSpec = EncryptedRequest.this.cryptoHelper.generateIv();
                String ivTextOut = EncryptedRequest.this.cryptoHelper.getIvBase64();
                Objects.requireNonNull(ivTextOut);

                // The out block uses the AppConfig client key, so it does not depend on the stored
                // Diffie-Hellman values.
                String encryptedOut = EncryptedRequest.this.cryptoHelper.encryptPairList(
                        headerList,
                        AppConfig.Companion.getClientKey(),
                        ivOutSpec
                );
                Objects.requireNonNull(encryptedOut);

                encryptedPayload.add(new Pair<>("post_data_out", encryptedOut));
                encryptedPayload.add(new Pair<>("iv_out", ivTextOut));

                IvParameterSpec ivInSpec = EncryptedRequest.this.cryptoHelper.generateIv();
                String ivTextIn = EncryptedRequest.this.cryptoHelper.getIvBase64();
                Objects.requireNonNull(ivTextIn);

                String dhA = EncryptedRequest.this.sessionStore.getString("dh_a_value");
                String dhB = EncryptedRequest.this.sessionStore.getString("dh_b_value");
                Objects.requireNonNull(dhB);
                Objects.requireNonNull(dhA);

                // The shared key is derived from the AppConfig public key and the stored
                // dh_b_value and dh_a_value. It is kept in a field because the same key later
                // decrypts the reply.
                EncryptedRequest.this.sharedSecret =
                        EncryptedRequest.this.keyAgreement.computeSharedKey(
                                AppConfig.Companion.getPublicKey(),
                                dhB,
                                dhA
                        );
                Objects.requireNonNull(EncryptedRequest.this.sharedSecret);

                String encryptedIn = EncryptedRequest.this.cryptoHelper.encryptPairList(
                        payloadList,
                        EncryptedRequest.this.sharedSecret,
                        ivInSpec
                );
                Objects.requireNonNull(encryptedIn);

                encryptedPayload.add(new Pair<>("post_data_in", encryptedIn));
                encryptedPayload.add(new Pair<>("iv_in", ivTextIn));

                // The posted body holds four fields: post_data_out, iv_out, post_data_in and
                // iv_in.
                URL endpoint = new URL(EncryptedRequest.this.url);
                Log.e("hitted url", EncryptedRequest.this.url);

                EncryptedRequest.this.stream =
                        EncryptedRequest.this.httpClient.post(EncryptedRequest.this.context, endpoint, encryptedPayload);

                // Read as ISO-8859-1, with lines joined without separators, so any line breaks in
                // the reply are dropped before JSON parsing.
                InputStreamReader isr = new InputStreamReader(EncryptedRequest.this.stream, "iso-8859-1");
                BufferedReader reader = new BufferedReader(isr, 8);
                StringBuilder sb = new StringBuilder();

                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    Objects.requireNonNull(EncryptedRequest.this.stream);
                    EncryptedRequest.this.stream.close();
                }

                String rawResponse = sb.toString();

                long elapsed = System.currentTimeMillis() - EncryptedRequest.this.startTime;
                Log.e("total time : ", String.valueOf(elapsed));

                // The outer reply must be a JSON object with "response" ciphertext and an "iv"
                // string; a missing field throws JSONException and ends in the catch block.
                JSONObject jsonWrapper = new JSONObject(rawResponse);
                String responseField = jsonWrapper.getString("response");
                String ivField = jsonWrapper.getString("iv");

                IvParameterSpec ivParams = EncryptedRequest.this.cryptoHelper.decodeIv(ivField);
                Objects.requireNonNull(EncryptedRequest.this.sharedSecret);
                Objects.requireNonNull(ivParams);

                EncryptedRequest.this.decryptedResponse =
                        EncryptedRequest.this.cryptoHelper.decrypt(
                                responseField,
                                EncryptedRequest.this.sharedSecret,
                                ivParams
                        );

                AppHelper.CommonUtil.logRequest(
                        EncryptedRequest.this.sessionStore.getString("sky_id"),
                        EncryptedRequest.this.url.toString(),
                        "response",
                        String.valueOf(EncryptedRequest.this.decryptedResponse)
                );

                Objects.requireNonNull(EncryptedRequest.this.decryptedResponse);

                JSONObject jObj = new JSONObject(EncryptedRequest.this.decryptedResponse);

                List<String> urlCom = (new Regex("/")).split(EncryptedRequest.this.url, 0);

                // drop trailing empty segments
                List<String> urlPartsTemp;
                if (!urlCom.isEmpty()) {
                    ListIterator<String> it = urlCom.listIterator(urlCom.size());
                    while (true) {
                        if (it.hasPrevious()) {
                            if (!(it.previous().length() == 0)) {
                                urlPartsTemp = CollectionsKt.take(urlCom, it.nextIndex() + 1);
                                break;
                            }
                        } else {
                            urlPartsTemp = CollectionsKt.emptyList();
                            break;
                        }
                    }
                } else {
                    urlPartsTemp = CollectionsKt.emptyList();
                }

                String[] parts = urlPartsTemp.toArray(new String[0]);

                EncryptedRequest.this.command = parts[parts.length - 1];

                JSONArray dataArray;

                // Picks the response array: returnUrlBase in return-url mode;
                // "registeredBillerInfo" for getRegisteredBillerInfo; otherwise the lower-cased
                // last segment, so "Login" reads "login". Only the array's first record is used.
                if (EncryptedRequest.this.useReturnUrl && EncryptedRequest.this.returnUrlBase.length() > 0) {
                    dataArray = jObj.getJSONArray(EncryptedRequest.this.returnUrlBase);
                } else if (parts[parts.length - 1].equals("getRegisteredBillerInfo")) {
                    dataArray = jObj.getJSONArray("registeredBillerInfo");
                } else {
                    String key = parts[parts.length - 1].toLowerCase();
                    dataArray = jObj.getJSONArray(key);
                }

                JSONObject responseJson = dataArray.getJSONObject(0);

                EncryptedRequest.this.successFlag = responseJson.getString("ISSUCCESS");

                Objects.requireNonNull(EncryptedRequest.this.successFlag);
                Log.e("Status:", EncryptedRequest.this.successFlag);

                // On "Y" the token is replaced from TOKEN unless the lower-cased command is
                // "logout". getString throws when TOKEN is absent, which turns the run into an
                // Exception outcome.
                if (Objects.equals(EncryptedRequest.this.successFlag, "Y")) {

                    String cmd = parts[parts.length - 1].toLowerCase();

                    if (!Objects.equals(cmd, "logout")) {
                        String newToken = responseJson.getString("TOKEN");
                        EncryptedRequest.this.sessionStore.putString("token", newToken);

                        Log.e("TOKEN-Test-Get", "token updated");
                    }

                    // Outside return-url mode, an INFO field is passed on as object or array text;
                    // otherwise the whole record's text is passed on.
                    if (!EncryptedRequest.this.useReturnUrl && responseJson.has("INFO")) {
                        JSONObject infoObj = responseJson.optJSONObject("INFO");
                        EncryptedRequest.this.responseData =
                                (infoObj != null) ? infoObj.toString() : responseJson.optJSONArray("INFO").toString();
                    } else {
                        EncryptedRequest.this.responseData = responseJson.toString();
                    }

                } else {

                    // On failure TOKEN is stored if present, and WARNING and REASON are required.
                    // For reasons other than C0001, C0006 and C0007, TOKEN is read again with
                    // getString, so such replies must carry it; for those three codes notifyFinish
                    // shows the logout dialog.
                    if (responseJson.has("TOKEN")) {
                        String newToken = responseJson.getString("TOKEN");
                        EncryptedRequest.this.sessionStore.putString("token", newToken);

                        Log.e("TOKEN-Test-Get-Logout", "token updated");
                    }

                    EncryptedRequest.this.warning = responseJson.getString("WARNING");
                    EncryptedRequest.this.reason = responseJson.getString("REASON");

                    if (!Objects.equals(EncryptedRequest.this.reason, "C0001") &&
                            !Objects.equals(EncryptedRequest.this.reason, "C0006") &&
                            !Objects.equals(EncryptedRequest.this.reason, "C0007")) {

                        String tDebug = responseJson.getString("TOKEN");
                        EncryptedRequest.this.sessionStore.putString("token", tDebug);
                    }
                }

                // An empty string marks normal completion; notifyFinish compares status only
                // against "Exception".
                EncryptedRequest.this.status = "";

            } catch (Exception ex) {
                // Any failure in the try (network, JSON, decryption, a missing field or a null
                // check) lands here, and ex.toString() is later shown as the alert text.
                EncryptedRequest.this.status = "Exception";
                EncryptedRequest.this.errorMessage = ex.toString();

                AppHelper.CommonUtil.logRequest(
                        EncryptedRequest.this.sessionStore.getString("sky_id"),
                        EncryptedRequest.this.url.toString(),
                        "Error",
                        ex.toString()
                );
            }

            // Posted after the catch, so every run that starts the try ends with notifyFinish on
            // the handler thread, which reads the fields written above.
            EncryptedRequest.this.handler.post(() -> notifyFinish(EncryptedRequest.this));
        }

        /**
         * Static helpers take the request explicitly because they run later, from Handler posts.
         */
        private static void notifyStart(EncryptedRequest host) {
            host.listener.onStart();
        }

        /**
         * onComplete always comes first, then the buttonAction reset, then exactly one outcome: on
         * an exception, an alert with the raw text plus onError with the localized "error_sms"
         * text; on "Y", onResponse; on the three reason codes, a logout dialog; otherwise
         * onError(warning, reason).
         */
        private static void notifyFinish(EncryptedRequest host) {
            host.listener.onComplete();
            host.sessionStore.putString("buttonAction", "1");

            if (Objects.equals(host.status, "Exception")) {
                Objects.requireNonNull(host.errorMessage);
                host.dialogHelper.showAlertDialog(
                        host.context,
                        host.context.getString(R.string.errorHeader),
                        host.errorMessage,
                        false
                );
                host.listener.onError(
                        Localizer.Companion.localize("error_sms", host.context),
                        host.context.getString(R.string.errorHeader)
                );
                return;
            }

            if (Objects.equals(host.successFlag, "Y")) {
                host.listener.onResponse(host.responseData);
                return;
            }

            if (Objects.equals(host.reason, "C0001") ||
                    Objects.equals(host.reason, "C0006") ||
                    Objects.equals(host.reason, "C0007")) {

                Context c = host.context;
                MessageDialog dialog = new MessageDialog(c, MessageDialog.ERROR_TYPE);

                dialog.setTitleText(Localizer.Companion.localize("Attention!", host.context));
                // String.valueOf turns a null warning into the text "null" before localization.
                dialog.setContentText(Localizer.Companion.localize(String.valueOf(host.warning), host.context));
                dialog.setConfirmText(Localizer.Companion.localize("Logout", host.context));
                dialog.setConfirmClickListener(it -> logout(host, it));
                dialog.show();

                // After show(), the confirm button is resized to wrap its content in both
                // directions.
                Button b = (Button) dialog.findViewById(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getId());
                ViewGroup.LayoutParams lp = b.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                b.setLayoutParams(lp);

                return;
            }

            // The reason code arrives in the listener's header parameter here, while the exception
            // path passes the errorHeader string.
            host.listener.onError(host.warning, host.reason);
        }

        /**
         * Clears account info, blanks the ebl sky id of the first session record, opens
         * MainActivity with loginModule "00" and then closes the dialog.
         */
        private static void logout(EncryptedRequest host, MessageDialog dialog) {
            UserSession.Companion.clearAccountInfo();
            UserSession.Companion.getGeneralInfoList().get(0).setEblSkyId("");

            Bundle bundle = new Bundle();
            bundle.putString("loginModule", "00");

            Intent i = new Intent(host.context, MainActivity.class);
            i.putExtras(bundle);
            host.context.startActivity(i);

            dialog.closeDialog();
            dialog.dismiss();
        }
    }

    /**
     * Every callback runs on the Handler's thread, and onStart comes first. onComplete always
     * comes before onResponse or onError, and onError's header parameter may hold a reason code.
     */
    public interface ServiceCallback {
        void onStart();
        void onResponse(String responseData);
        void onError(String message, String header);
        void onComplete();
    }

    // accessors
    public final DiffieHellmanKeyExchange getKeyAgreement() { return keyAgreement; }
    /**
     * Accessors return the fields themselves; getPostParameters hands back the caller's own list.
     */
    public final HttpPoster getHttpClient() { return httpClient; }
    public final List<Pair<String, String>> getPostParameters() { return postParameters; }
    public final ServiceCallback getResponseListener() { return listener; }
    public final boolean isUseReturnUrl() { return useReturnUrl; }
    public final String getReturnUrlBase() { return returnUrlBase; }
    public final PreferenceStore getSessionStore() { return sessionStore; }
    public final String getUrl() { return url; }
    public final DialogHelper getDialogHelper() { return dialogHelper; }
    public final BlowfishCipher getCryptoHelper() { return cryptoHelper; }
    public final Context getContext() { return context; }
}
