/*
 * Downloads a URL's body on a background thread with HttpPoster.fetch and reports it to a
 * ResponseListener through a Handler created on the constructing thread. The constructor checks
 * connectivity and starts FetchTask. Its run method posts onStart, reads the stream into
 * responseBody, and records any failure in status and errorMessage. notifyFinish, posted through
 * the same Handler, reads those fields to pick the callback.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import bd.com.primebank.pib.altitudemobile.R;

import app.account.DialogHelper;
import app.network.HttpPoster;
import app.net.NetworkHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;

/**
 * Downloads the content of a URL on a background thread and reports the result
 * to a listener through a handler.
 */
public final class ServerRequest {

    public interface ResponseListener {
        void onStart();
        void onResponse(String responseBody);
        void onError(String errorMessage, String errorHeader);
        void onComplete();
    }

    private String responseBody;
    private final Context context;
    private final Handler handler;
    private final String url;
    private final ResponseListener listener;
    private String errorMessage;
    private InputStream stream;
    private DialogHelper dialogHelper;
    private HttpPoster httpClient;
    private NetworkHelper networkChecker;
    private String status;
    private long startTime;

    /**
     * With no network only the dialog is shown: no thread starts, and the listener gets no
     * callbacks.
     */
    public ServerRequest(Context context, String url, ResponseListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.handler = new Handler();
        this.dialogHelper = new DialogHelper();
        this.httpClient = new HttpPoster();
        this.networkChecker = new NetworkHelper(context);

        Objects.requireNonNull(networkChecker);
        if (!networkChecker.isNetworkAvailable()) {
            dialogHelper.showNoInternetDialog(context);
            return;
        }

        // start background fetch thread
        new Thread(new FetchTask()).start();
    }

    public final Context getContext() {
        return context;
    }

    public final HttpPoster getHttpClient() {
        return httpClient;
    }

    public final ResponseListener getResponseListener() {
        return listener;
    }

    public final String getUrl() {
        return url;
    }

    // Background task that downloads the response
    private final class FetchTask implements Runnable {

        private static void notifyStart(ServerRequest host) {
            host.listener.onStart();
        }

        /**
         * onComplete comes first, then either onError or onResponse. On failure onError receives
         * the fixed errorMessage and errorHeader resource strings, not the stored exception text.
         * status is assigned only on failure, so it stays null after a successful read.
         */
        private static void notifyFinish(ServerRequest host) {
            host.listener.onComplete();

            if (Objects.equals(host.status, "Exception")) {
                host.listener.onError(
                        host.context.getString(R.string.errorMessage),
                        host.context.getString(R.string.errorHeader)
                );
            } else {
                String body = host.responseBody;
                host.listener.onResponse(body);
            }
        }

        @Override
        public void run() {
            // notify start
            ServerRequest.this.handler.post(() -> notifyStart(ServerRequest.this));
            ServerRequest.this.startTime = System.currentTimeMillis();

            try {
                URL target = new URL(ServerRequest.this.url);
                Log.e("hitted url", ServerRequest.this.url);

                ServerRequest.this.stream = ServerRequest.this.httpClient.fetch(ServerRequest.this.context, target);

                // The inner try covers reading and the outer one covers a bad URL or a failed
                // fetch; both set the same status, so the listener cannot tell them apart.
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(ServerRequest.this.stream, "iso-8859-1"),
                            8
                    );
                    StringBuilder sb = new StringBuilder();

                    String line;
                    // Lines are joined without separators in ISO-8859-1, so a body "a\nb" arrives
                    // as "ab".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    ServerRequest.this.responseBody = sb.toString();
                    String responseLog = ServerRequest.this.responseBody;
                    Objects.requireNonNull(responseLog);

                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e);
                    ServerRequest.this.status = "Exception";
                    ServerRequest.this.errorMessage = e.toString();
                } finally {
                    // Close is tried after every read, and a failure while closing is ignored so
                    // it cannot change the recorded outcome.
                    try {
                        if (ServerRequest.this.stream != null) {
                            ServerRequest.this.stream.close();
                        }
                    } catch (Exception ignored) {
                    }
                }

            } catch (Exception ex) {
                ServerRequest.this.status = "Exception";
                ServerRequest.this.errorMessage = ex.toString();
            }

            // notify finish
            ServerRequest.this.handler.post(() -> notifyFinish(ServerRequest.this));
        }
    }
}
