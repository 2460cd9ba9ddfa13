/*
 * Robolectric tests that drive the app's information screens through their real views and check
 * what they show. Each test starts from the login screen or logs in through the statically
 * imported helpers, taps views, and waits with await until a condition holds. It follows each tap
 * by taking the intent the tap started and opening that screen, so every step needs the one before
 * it to have started an activity. Steps share state through the default shared preferences, which
 * hold the session token, the customer id and the geo-fence setting. The private helpers at the
 * end read list rows, tap a row by its text, collect the HTML given to the details screen's web
 * views, and check the intents sent to the location service.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.common.AppConfig;
import app.core.JsonFetcher;
import bd.com.primebank.pib.altitudemobile.push_notification.FirebasePushNotification.MyFirebaseMessagingService;
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.ContactUsActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.googlemap.GoogleMapActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.history.HistoryListActivity;
import bd.com.primebank.pib.altitudemobile.ui.offline.ProductActivity;
import location.LocationService;

/**
 * Notifications, news, offers, live chat, the PrimeServe page, push messages, transaction-history kinds, contact us, products, the geo-fence
 * switch, the month picker and the map screen. Not run here: the map's branch/ATM list (shown only as map markers
 * and search labels, which need a GoogleMap from Play services), its nearest-places list (a fix from the fused
 * location provider, then Google's Distance Matrix) and the geo-fence offer list (nothing starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Test
    public void notificationIconShowsTheOffersThenTheServersMessagesAndOneInFull() throws Exception {
        // The helper waits for the dashboard's banners before it taps the notification icon, then
        // opens the screen that tap starts.
        Activity list = notifications();
        assertEquals("Notifications", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.dashboard_hint).getVisibility());
        ListView rows = list.findViewById(R.id.list);
        // The list opens on the offers before any tab is tapped, so these rows are read at once.
        // The list's whole text is the failure message.
        assertTrue(rows(rows), rows(rows).contains("Home loan at 9%"));
        // The notifications tab fetches from the server, so its rows are awaited rather than read
        // straight after the click.
        list.findViewById(R.id.notifications_tab).performClick();
        await("the server's messages", () -> rows(rows).contains("Welcome to mobile banking"));
        // tap finds the row by its text, clicks it and hands back the intent it started; open then
        // starts that details screen.
        Activity details = open(tap(list, rows, "Welcome to mobile banking"));
        assertEquals("Welcome to mobile banking", ((TextView) details.findViewById(R.id.txv_fund_transfer_heading)).getText().toString());
        // The message body is checked in the HTML passed to the details screen's web views, not in
        // a TextView.
        assertTrue(shown(details).contains("Thank you for using our app."));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheMessage() throws Exception {
        loginToDashboard("alice", "Alice@1234");
        // The service is built through Robolectric so it has a context and system services.
        // onMessageReceived is then called directly, the way a delivered push would reach it.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Only a data payload is sent: the message id, title and body the service turns into a
        // notification.
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("messageId", "M1")
                .addData("title", "New message").addData("body", "Open to read it").build());
        // Reads the notification posted under id 90 from the shadow NotificationManager.
        Notification shown = shadowOf((NotificationManager) fcm.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(90);
        assertEquals("New message", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Open to read it", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification's content intent is a PendingIntent. Its saved intent is the screen a
        // tap on the notification would start, and it is opened here as that tap.
        Activity message = open(shadowOf(shown.contentIntent).getSavedIntent());
        // The message is fetched after the screen opens, so its body is awaited.
        await("the message", () -> shown(message).contains("Thank you for using our app."));
        assertEquals("Welcome to mobile banking", ((TextView) message.findViewById(R.id.txv_fund_transfer_heading)).getText().toString());
    }

    @Test
    public void inboxTabShowsTheServersNewsAndOneInFull() throws Exception {
        Activity list = notifications();
        ListView rows = list.findViewById(R.id.list);
        // The inbox tab fills the same ListView, so the rows reference taken before the click
        // still reads the news.
        list.findViewById(R.id.inbox_tab).performClick();
        await("the server's news", () -> rows(rows).contains("New branch in Sylhet"));
        // A different item from the awaited one is opened, so a second row of the news is checked
        // too.
        Activity details = open(tap(list, rows, "Bank holiday"));
        assertEquals("Bank holiday", ((TextView) details.findViewById(R.id.txv_fund_transfer_heading)).getText().toString());
        assertTrue(shown(details).contains("All branches stay closed on 1 May."));
    }

    @Test
    public void languageFromTheMenuShowsTheMenuInBanglaAndBackInEnglish() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        Activity menu = openMenu(dashboard);
        RecyclerView rows = menu.findViewById(R.id.rv_menu_options);
        TextView title = menu.findViewById(R.id.ic_back_title);
        // row looks a menu entry up by its label. The tap switches the language, and the header
        // title changes with it.
        row(rows, "Language").performClick();
        assertEquals("মেনু", title.getText().toString());
        // switching back in the same test: the language is process-wide
        row(rows, "ভাষা").performClick();
        assertEquals("Menu", title.getText().toString());
        row(rows, "Language");
    }

    @Test
    public void transactionsHistoryFromTheMenuOpensTheHistoryOfTheTappedKind() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        Activity menu = openMenu(dashboard);
        Activity list = openMenuRow(menu, "Transactions History");
        assertEquals("Transactions History", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.history_hint).getVisibility());
        RecyclerView kinds = list.findViewById(R.id.recycler_view);
        row(kinds, "Own A/C & Card Fund Transfer").performClick();
        // Each kind starts a history screen from the same list. Its intent is read before the next
        // tap, and transfer_type carries the kind.
        assertEquals("Own", awaitStarted(list).getStringExtra("transfer_type"));
        row(kinds, "bKash Transfer").performClick();
        Intent history = awaitStarted(list);
        // The second kind is also checked for the screen class it starts, not only for its extra.
        assertEquals(HistoryListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("bKash", history.getStringExtra("transfer_type"));
    }

    @Test
    public void contactUsShowsTheServersTermsAndOpensTheUserManual() throws Exception {
        // The cast gives access to getContentObject, which the wait below uses to tell when the
        // server's content has arrived.
        ContactUsActivity contact = (ContactUsActivity) openFrom(loginScreen(), R.id.txt_contact_us);
        // Each poll taps the terms link only once the content has loaded, and taps again on each
        // later poll until a dialog holds the terms text.
        await("the terms", () -> {
            if (contact.getContentObject() == null) return false;
            contact.findViewById(R.id.termsandcondition).performClick();
            return dialogText().contains("Keep your user ID, password and one-time codes secret.");
        });
        Dialog terms = shownDialog();
        // Disagreeing closes the terms dialog but leaves the contact screen open, as the tap on
        // the title further down still finds it running.
        terms.findViewById(R.id.disagreeBtn).performClick();
        assertFalse(terms.isShowing());
        contact.findViewById(R.id.usermanual).performClick();
        // The user manual opens as ACTION_VIEW on the configured URL, so another app on the phone
        // shows it rather than this screen.
        Intent manual = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals(AppConfig.endpoints.getUserManualUrl(), manual.getDataString());
        // The title view works as back and finishes the screen.
        contact.findViewById(R.id.title_contract_us).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void productsScreenShowsTheCategoriesAndFetchesTheServersCatalogue() throws Exception {
        // The products screen is reached from the login screen, without signing in.
        Activity products = openFrom(loginScreen(), R.id.txt_products);
        assertTrue(products instanceof ProductActivity);
        // The categories are present as soon as the screen opens, so they are checked without
        // waiting.
        String shown = text(products.findViewById(R.id.rv_product_home));
        for (String category : new String[]{"Student Account", "Deposit", "Loans & Advances", "Cards"})
            assertTrue(shown, shown.contains(category));
        // The fetched catalogue is checked through what the screen writes to the log under the tag
        // product_data. The test waits until that entry appears.
        await("the catalogue", () -> !ShadowLog.getLogsForTag("product_data").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("product_data").get(0).msg.contains("Savings and current accounts"));
        // An empty dialog text means no error dialog came up while the catalogue loaded.
        assertEquals("", dialogText());
    }

    @Test
    public void geoFenceSwitchStartsAndStopsTheLocationService() throws Exception {
        Activity setting = openMenuRow(openMenu(loginToDashboard("alice", "Alice@1234")), "Geo-fence Setting");
        assertEquals("User Settings", ((TextView) setting.findViewById(R.id.ic_back_title)).getText().toString());
        // The setting starts in its off layout.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.offLay).getVisibility());
        // The first tap switches to the on layout, toasts, and sends startLocationService to
        // LocationService.
        setting.findViewById(R.id.geoFenceSwitch).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.onLay).getVisibility());
        assertEquals("Location service started", ShadowToast.getTextOfLatestToast());
        assertService("startLocationService");
        // the system now lists the service as running in the foreground
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(setting, LocationService.class);
        running.foreground = true;
        // setServices replaces the list the shadow ActivityManager reports with this single entry,
        // before the second tap.
        shadowOf((ActivityManager) setting.getSystemService(Activity.ACTIVITY_SERVICE)).setServices(List.of(running));
        setting.findViewById(R.id.geoFenceSwitch).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.offLay).getVisibility());
        assertEquals("Location service stopped", ShadowToast.getTextOfLatestToast());
        // assertService reads started-service intents in the order they were recorded, so this
        // call gets the intent sent after the start.
        assertService("stopLocationService");
        // The switch state is stored in the default shared preferences under geoFenceSwitch, as
        // off after the second tap.
        assertEquals("off", PreferenceManager.getDefaultSharedPreferences(setting).getString("geoFenceSwitch", ""));
    }

    @Test
    public void monthPickerGivesThePickedMonthAndYear() throws Exception {
        TextView lastPay = btclLastPayDate();
        lastPay.performClick();
        await("the picker", () -> dialogText().contains("Please Select Month and Year"));
        View picker = shownDialog().getWindow().getDecorView();
        // The year list is checked as visible right after a month is tapped.
        row(picker.findViewById(R.id.monthRecyclerview), "Mar").performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.yearRecyclerview).getVisibility());
        // One less than the current calendar year, so the row exists whatever year the test runs
        // in.
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        row(picker.findViewById(R.id.yearRecyclerview), lastYear).performClick();
        picker.findViewById(R.id.btnOk).performClick();
        // The field shows the short month name, a space and the four-digit year.
        assertEquals("Mar " + lastYear, lastPay.getText().toString());
    }

    @Test
    public void bannerWithALinkOpensItsPageAndKeepsTheSessionAlive() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        ViewPager2 banners = dashboard.findViewById(R.id.view_pager_id);
        // The banners come from the server, so the pager is polled until its adapter holds at
        // least one item.
        await("the server's banners", () -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
        // A ViewPager2 holds its pages in an internal RecyclerView, its first child. That
        // RecyclerView's children are the pages laid out now.
        RecyclerView pages = (RecyclerView) banners.getChildAt(0);
        View[] page = new View[1];
        // Each poll scans the laid-out pages for one whose tag ends in cashback.png. If none
        // matches, it moves to the next page without a smooth scroll, wrapping with the modulo:
        // with 3 items, index 2 goes to (2 + 1) % 3 = 0.
        await("the cashback banner", () -> {
            for (int i = 0; i < pages.getChildCount(); i++)
                if (String.valueOf(pages.getChildAt(i).getTag()).endsWith("cashback.png")) return (page[0] = pages.getChildAt(i)) != null;
            banners.setCurrentItem((banners.getCurrentItem() + 1) % banners.getAdapter().getItemCount(), false);
            return false;
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
        // The token is read before the tap, so any later change in it shows that the keep-alive's
        // reply came back.
        String token = prefs.getString("token", "");
        page[0].performClick();
        Activity web = open(awaitStarted(dashboard));
        // The banner's link is loaded in the web screen as the server base URL plus
        // static/offers.html.
        assertEquals(server().baseUrl() + "static/offers.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // the keep-alive's reply rolls the session's token
        await("the keep-alive", () -> !token.equals(prefs.getString("token", "")));
        // the page's close call reaches the screen's bridge, which goes back to the dashboard
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("Android");
        bridge.getClass().getMethod("CloseWindow").invoke(bridge);
        assertEquals(DashboardActivity.class.getName(), awaitStarted(web).getComponent().getClassName());
    }

    @Test
    public void primeServeRowOpensThePortalPageOfTheSignedInUser() throws Exception {
        Activity web = openMenuRow(openMenu(loginToDashboard("alice", "Alice@1234")), "PrimeServe");
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // For this login, both myPrimeId and sessionId carry the user name.
        assertEquals(server().baseUrl() + "access-CI?myPrimeId=alice&sessionId=alice", url);
        // The page is fetched with plain java.net from the test server, outside the app, to check
        // that it is about the signed-in customer.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Alice Rahman"));
        }
        // another customer's id with this login's session id is refused
        assertThrows(IOException.class, () -> new URL(url.replace("myPrimeId=alice", "myPrimeId=bob")).openStream());
    }

    @Test
    public void liveChatLoadsThePageTheServerGives() throws Exception {
        // Live chat is reached from an icon on the dashboard.
        Activity chat = openFrom(loginToDashboard("alice", "Alice@1234"), R.id.liveChat);
        WebView page = chat.findViewById(R.id.liveChatWebView);
        // The chat URL comes from the server, so the test waits until the web view has loaded
        // something.
        await("the live chat page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server().baseUrl() + "static/live_chat.html", shadowOf(page).getLastLoadedUrl());
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void noMessagesForTheCustomerClosesTheListWithANotice() throws Exception {
        Activity list = notifications();
        // a customer whose inbox is empty
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("sky_id", "100099").commit();
        list.findViewById(R.id.notifications_tab).performClick();
        await("the notice", () -> dialogText().contains("Sorry, currently there is no notice for you."));
        // Confirming the notice finishes the notification list.
        confirmDialog();
        assertTrue(list.isFinishing());
    }

    @Test
    public void monthPickerCancelKeepsTheFieldAndOkUntouchedGivesTheCurrentMonth() throws Exception {
        TextView lastPay = btclLastPayDate();
        lastPay.performClick();
        await("the picker", () -> dialogText().contains("Please Select Month and Year"));
        // Cancel closes the picker and leaves the field empty.
        shownDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("", lastPay.getText().toString());
        lastPay.performClick();
        await("the picker", () -> dialogText().contains("Please Select Month and Year"));
        // OK with nothing picked fills in the current month, in the same short-month-and-year form
        // as a picked one.
        shownDialog().findViewById(R.id.btnOk).performClick();
        // The expected text is formatted from the clock in the default locale at the moment of the
        // check.
        assertEquals(new SimpleDateFormat("MMM yyyy").format(new Date()), lastPay.getText().toString());
    }

    @Test
    public void mapWithLocationOffAsksToTurnItOnInTheSettings() throws Exception {
        // With fine location granted, the locator skips asking for the permission. It goes on to
        // check the location providers, which this test leaves as they are.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity map = openFrom(loginScreen(), R.id.txt_locator);
        await("the location dialog", () -> dialogText().contains("GPS is not enabled. Do you want to go to settings menu?"));
        assertEquals("Please enable location service", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, awaitStarted(map).getAction());
    }

    @Test
    public void locatorWithLocationOnShowsTheServersBranchesAndBackReturnsToTheLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Unlike the previous test, GPS and network providers are both turned on, so the locator
        // loads its branches instead of asking for settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GoogleMapActivity map = (GoogleMapActivity) openFrom(loginScreen(), R.id.txt_locator);
        // The locations list fills from the server's reply, and the first entry carries the
        // branch's name as its category.
        await("the branches", () -> !map.locations.isEmpty());
        assertEquals("Motijheel Branch", map.locations.get(0).getCategory());
        // back is held while the load runs, then closes the locator
        await("back to close the locator", () -> {
            map.onBackPressed();
            return map.isFinishing();
        });
        // a list that doesn't load gives no JSON, not the branches fetched before
        assertNull(new JsonFetcher().fetchJson(map, server().baseUrl() + "api/getNoSuchLocations"));
    }

    @Test
    public void helpAndQiblaLinksOpenTheirScreens() throws Exception {
        // Each link is tapped on a login screen of its own, and the whole window's text is
        // searched for the screen's title.
        assertTrue(text(openFrom(loginScreen(), R.id.txt_help_faq).getWindow().getDecorView()).contains("Help & FAQ"));
        assertTrue(text(openFrom(loginScreen(), R.id.txt_qibla).getWindow().getDecorView()).contains("Qibla Locator"));
    }

    /** Logs in, opens the utility bills from the dashboard and the BTCL form there: its last-pay-date field. */
    private static TextView btclLastPayDate() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // The second tile of the first feature row opens the utility bills.
        dashboard.findViewById(R.id.features_1).findViewById(R.id.feature2_layout).performClick();
        Activity bills = open(awaitStarted(dashboard));
        // The bill list is awaited because it may not be in the screen yet when the activity
        // opens.
        await("the bill kinds", () -> bills.findViewById(R.id.rv_utility_bills) != null);
        row(bills.findViewById(R.id.rv_utility_bills), "BTCL").performClick();
        // The form's fields appear only after a bill kind is chosen, so the date field is awaited
        // before it is returned.
        await("the BTCL form", () -> bills.findViewById(R.id.edt_last_pay_date) != null);
        return bills.findViewById(R.id.edt_last_pay_date);
    }

    /** Logs in and taps the dashboard's notification icon. */
    private static Activity notifications() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        ViewPager2 banners = dashboard.findViewById(R.id.view_pager_id);
        // The banners arriving shows the dashboard's server load has come back before the
        // notification icon is tapped.
        await("the server's banners", () -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
        dashboard.findViewById(R.id.imv_notification).performClick();
        return open(awaitStarted(dashboard));
    }

    /** The text of every row of a list, scrolled or not. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh with getView and no recycled view, so rows scrolled off screen
        // are read too. A list with no adapter yet gives an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.append(text(adapter.getView(i, null, list)));
        return out.toString();
    }

    /** Taps the list row that shows the text and gives the intent of the screen it starts. */
    private static Intent tap(Activity from, ListView list, String label) throws InterruptedException {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text(row).contains(label)) {
                // performItemClick passes the freshly built row, its position and its id to the
                // list's item-click listener, as a user tap would.
                list.performItemClick(row, i, adapter.getItemId(i));
                return awaitStarted(from);
            }
        }
        // The failure names the missing label and lists every row.
        throw new AssertionError("no row " + label + " in " + rows(list));
    }

    /** The HTML the details screen's web views were given. */
    private static String shown(Activity details) {
        ViewGroup holder = details.findViewById(R.id.layout_holder);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < holder.getChildCount(); i++)
            if (holder.getChildAt(i) instanceof WebView) out.append(shadowOf((WebView) holder.getChildAt(i)).getLastLoadDataWithBaseURL().data);
        return out.toString();
    }

    private static void assertService(String action) {
        // getNextStartedService takes the oldest recorded service intent off the shadow
        // application's queue, so successive calls see the start and then the stop.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(action, service.getAction());
    }
}
