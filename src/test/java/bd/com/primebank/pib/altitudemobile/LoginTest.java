/*
 * Robolectric tests of logging in against the test server. A correct login must land on
 * DashboardActivity showing the user's name, a last-login line, the first account with a balance,
 * and loaded banners. A wrong password must leave the user on the login screen with the server's
 * message. An empty user id must be stopped by a field error before any dialog text appears.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginShowsDashboardWithTheServersAccounts() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        assertTrue(dashboard instanceof DashboardActivity);
        assertEquals("Alice Rahman", ((TextView) dashboard.findViewById(R.id.userNameDashboard)).getText().toString());
        assertTrue(((TextView) dashboard.findViewById(R.id.loginDTime)).getText().toString().startsWith("Last login on"));
        // before the account summary the card has no balance; the server's one shows as "BDT 2,50,000.00"
        assertTrue(text(dashboard.findViewById(R.id.viewPager)).matches("(?s).*2101110000101.*BDT [0-9,]+\\.[0-9]{2}.*"));
        ViewPager2 banners = dashboard.findViewById(R.id.view_pager_id);
        // The banner list fills in after the dashboard opens, so the test waits for a non-empty
        // adapter rather than checking once.
        await("the server's banners", () -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        MainActivity login = loginScreen();
        typeAndLogin(login, "alice", "wrong");
        await("the server's answer", () -> dialogText().contains("password"));
        assertTrue(dialogText(), dialogText().contains("password"));
        // No next started activity means the refused login never moved past MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyUserIdIsCheckedBeforeAnyRequest() throws Exception {
        MainActivity login = loginScreen();
        typeAndLogin(login, "", "Alice@1234");
        assertNotNull(((TextView) login.findViewById(R.id.edt_user_id)).getError());
        assertEquals("", dialogText());
    }
}
