/*
 * Drives the logged-in session of user alice in Robolectric through the three ways back to the
 * login screen: the menu's log-out button, a server call made with a token overwritten in the
 * default shared preferences, and a session start time moved back past the stored session
 * duration. Each test then checks the class of the activity started afterwards, using the login,
 * wait and dialog helpers imported from BankTest.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.MenuActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void logoutFromTheMenuReturnsToLogin() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        Activity menu = openMenu(dashboard);
        assertTrue(menu instanceof MenuActivity);
        menu.findViewById(R.id.btn_log_out_menu).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(menu).getComponent().getClassName());
    }

    @Test
    public void staleTokenLeadsToTheForcedLogout() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // commit() writes synchronously, so the fetch on the next line already sends the
        // overwritten token.
        PreferenceManager.getDefaultSharedPreferences(dashboard).edit().putString("token", "stale").commit();
        ((DashboardActivity) dashboard).fetchAccountSummary();
        // The server's rejection of the token shows up as a dialog, and only confirming it starts
        // the login screen.
        await("the forced-logout dialog", () -> dialogText().contains("Logout"));
        confirmDialog();
        assertEquals(MainActivity.class.getName(), awaitStarted(dashboard).getComponent().getClassName());
    }

    @Test
    public void expiredSessionReturnsToLoginWithModule01() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // Parsing throws if no duration was stored at login, which fails the test instead of
        // letting it pass silently.
        long duration = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(dashboard).getString("sessionDuration", ""));
        // The duration is in milliseconds and the start time in seconds: now 10,000 s and a
        // duration of 300,000 ms give 10,000 - 300 - 1 = 9,699, one second outside the window.
        long expired = System.currentTimeMillis() / 1000 - duration / 1000 - 1;
        PreferenceManager.getDefaultSharedPreferences(dashboard).edit().putString("sessionStartTime", String.valueOf(expired)).commit();
        dashboard.onUserInteraction();
        Intent login = awaitStarted(dashboard);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("01", login.getStringExtra("loginModule"));
    }
}
