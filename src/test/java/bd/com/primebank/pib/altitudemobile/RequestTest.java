/*
 * Sends EncryptedRequest calls straight from a logged-in dashboard and checks three outcomes. A
 * good account reaches onResponse, and the token in the default SharedPreferences changes. An
 * unknown account reaches onError with a message and a header. Writing back an older token ends in
 * neither callback but in a logout dialog that restarts MainActivity.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.common.AppConfig;
import app.http.EncryptedRequest;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;
import kotlin.Pair;

/** The encrypted request path every screen's server call takes. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /** What a request's callback received: [0] the response, [1] the error message, [2] its header. */
    private static String[] send(Activity screen, String path, String account) throws InterruptedException {
        // An array, because the anonymous callback cannot assign to local variables; it writes its
        // results into the slots instead.
        String[] got = new String[3];
        // Constructing the request is the only call the test makes before waiting for its reply.
        new EncryptedRequest(screen, AppConfig.getBaseUrl() + path,
                Collections.singletonList(new Pair<>("acc_number", account)), new EncryptedRequest.ServiceCallback() {
            public void onStart() {}
            public void onResponse(String responseData) { got[0] = responseData; }
            public void onError(String message, String header) { got[1] = message; got[2] = header; }
            public void onComplete() {}
        });
        // A logout dialog also ends the wait, because in that case neither callback fires, as the
        // spent-token test asserts.
        await("the reply to " + path, () -> got[0] != null || got[1] != null || dialogText().contains("Logout"));
        return got;
    }

    @Test
    public void replyUnderThePathsLastSegmentReachesOnResponseAndRollsTheToken() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
        String before = prefs.getString("token", "");
        String[] got = send(dashboard, "info_pull/get_account_info", "2101110000101");
        assertNull(got[1], got[1]);
        assertTrue(got[0], got[0].contains("2101110000101"));
        // The stored token must differ after a successful call, so each reply replaces it.
        assertNotEquals(before, prefs.getString("token", ""));
    }

    @Test
    public void failureReachesOnErrorWithWarningAndReason() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        String[] got = send(dashboard, "info_pull/get_account_info", "9999");
        assertEquals("Account not found", got[1]);
        assertEquals("A0001", got[2]);
    }

    @Test
    public void spentTokenGetsC0001AndTheForcedLogout() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
        String spent = prefs.getString("token", "");
        // Two successful calls move the stored token on twice before the saved one is written
        // back.
        send(dashboard, "info_pull/get_account_info", "2101110000101");
        send(dashboard, "info_pull/get_account_info", "2101110000101");
        // commit writes synchronously, so the old token is in place before the next send.
        prefs.edit().putString("token", spent).commit();
        String[] got = send(dashboard, "info_pull/get_account_info", "2101110000101");
        assertNull(got[0]);
        assertNull(got[1]);
        confirmDialog();
        Intent login = awaitStarted(dashboard);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("00", login.getStringExtra("loginModule"));
    }
}
