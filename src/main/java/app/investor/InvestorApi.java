/*
 * Sends three investor requests through EncryptedRequest from a single shared instance: a
 * keep-alive ping, an account-charge lookup and an investor-information lookup. Each method builds
 * the endpoint from the configured base URL and a fixed path, collects name-value pairs and hands
 * them with a callback object to the request. The callbacks toggle the processing dialog around
 * the call. The two lookups toast errors and pass the raw response text to the caller's onSuccess,
 * while the keep-alive ignores its response and only logs errors.
 */
package app.investor;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.common.AppConfig;
import app.core.ReceiptDialogs;
import app.http.EncryptedRequest;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class InvestorApi {
    public static final InvestorApi INSTANCE = new InvestorApi();

    private InvestorApi() {}

    /**
     * Failures are logged without a toast, and the response body is ignored.
     */
    public static final class KeepAliveCallback implements EncryptedRequest.ServiceCallback {
        final Context context;

        KeepAliveCallback(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onError(String error, String code) {
            Log.e("response", "response: " + error);
        }

        @Override
        public void onComplete() {
            // toggleProcessingDialog receives true when the request completes and false when it starts. Keep
            // this pairing in step with the other callbacks that use the same pattern.
            ReceiptDialogs.companion.toggleProcessingDialog(this.context, true);
        }

        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onStart() {
            ReceiptDialogs.companion.toggleProcessingDialog(this.context, false);
        }
    }

    /**
     * Sends no parameters, so only the path identifies the request.
     */
    public final void keepAlive(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
        String url = AppConfig.endpoints.getBaseUrl() + "investor/keep_alive";
        new EncryptedRequest(context, url, nameValuePairs, new KeepAliveCallback(context));
    }

    /**
     * Hands the raw response text to onSuccess unparsed, so the caller does any JSON handling.
     */
    public static final class AccChargeCallback implements EncryptedRequest.ServiceCallback {
        final Function1<String, Unit> onSuccess;
        final Context context;

        AccChargeCallback(Function1<? super String, Unit> onSuccess, Context context) {
            super();
            this.onSuccess = (Function1<String, Unit>) onSuccess;
            this.context = context;
        }

        @Override
        public void onError(String error, String code) {
            Log.e("response", "response: " + error);
            Toast.makeText(this.context, error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {
            ReceiptDialogs.companion.toggleProcessingDialog(this.context, true);
        }

        @Override
        public void onResponse(String response) {
            try {
                // A null response throws here and is caught below, so onSuccess is never called
                // with null.
                Intrinsics.checkNotNull(response);
                // onSuccess runs before the success log. If it throws, the catch logs the error,
                // the success line is skipped and the exception does not reach the request.
                this.onSuccess.invoke(response);
                Log.e(("response"), ("success : " + response));
            } catch (Exception e) {
                Log.e("response", "response error : " + e.getMessage());
            }
        }

        @Override
        public void onStart() {
            ReceiptDialogs.companion.toggleProcessingDialog(this.context, false);
        }
    }

    /**
     * Sends no parameters and reports the raw response through onSuccess. On error, the message is
     * toasted with the given context and onSuccess is not called.
     */
    public final void fetchAccountCharge(Context context, Function1<? super String, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
        String url = AppConfig.endpoints.getBaseUrl() + "investor/get_acc_charge";
        new EncryptedRequest(context, url, nameValuePairs, new AccChargeCallback(onSuccess, context));
    }

    public static final class InvestorInfoCallback implements EncryptedRequest.ServiceCallback {
        final Function1<String, Unit> onSuccess;
        final Context context;

        InvestorInfoCallback(Function1<? super String, Unit> onSuccess, Context context) {
            super();
            this.onSuccess = (Function1<String, Unit>) onSuccess;
            this.context = context;
        }

        @Override
        public void onError(String error, String code) {
            Log.e(("response"), ("response: " + error));
            Toast.makeText(this.context, error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {
            ReceiptDialogs.companion.toggleProcessingDialog(this.context, true);
        }

        @Override
        public void onResponse(String response) {
            try {
                Intrinsics.checkNotNull(response);
                this.onSuccess.invoke(response);
            } catch (Exception e) {
                Log.e("response", "response error : " + e.getMessage());
            }
        }

        @Override
        public void onStart() {
            ReceiptDialogs.companion.toggleProcessingDialog(this.context, false);
        }
    }

    /**
     * investor_code is added before acc_no, the reverse of the parameter order, and both go as
     * plain pairs into the request.
     */
    public final void fetchInvestorInfo(Context context, String accNo, String edtInvestorCode, Function1<? super String, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(accNo, "accNo");
        Intrinsics.checkNotNullParameter(edtInvestorCode, "edtInvestorCode");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
        String url = AppConfig.endpoints.getBaseUrl() + "investor/get_investor_info";
        nameValuePairs.add(new Pair<>("investor_code", edtInvestorCode));
        nameValuePairs.add(new Pair<>("acc_no", accNo));
        new EncryptedRequest(context, url, nameValuePairs, new InvestorInfoCallback(onSuccess, context));
    }
}
