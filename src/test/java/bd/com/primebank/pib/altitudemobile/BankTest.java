package bd.com.primebank.pib.altitudemobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;
import host.AndroidKeyStore;
import stubs.bank.BankServer;

/** What the tests share: the stub bank server, waiting for the app's replies, and a user's steps. */
final class BankTest {
    static final String DEVICE = "device-alice-01";
    private static BankServer server;

    private BankTest() {
    }

    /** Starts the stub bank server once and points the app's settings at it. */
    static synchronized BankServer server() throws Exception {
        if (server == null) {
            AndroidKeyStore.install(); // the phone's key store, as host.Start installs it
            server = BankServer.start(0);
            System.setProperty("bank.base_url", server.baseUrl());
            System.setProperty("bank.prefix", server.baseUrl());
        }
        return server;
    }

    /** Runs the main thread's tasks until the condition holds (the server answers on other threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogText());
            Thread.sleep(20);
        }
    }

    /** The login screen of a phone registered to the user, as the launcher opens it. */
    static MainActivity loginScreen() throws Exception {
        server();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("identifier", DEVICE).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void typeAndLogin(Activity login, String userId, String password) {
        ((TextView) login.findViewById(R.id.edt_user_id)).setText(userId);
        ((TextView) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in and opens the dashboard the login starts, once its account summary has arrived. */
    static Activity loginToDashboard(String userId, String password) throws Exception {
        MainActivity login = loginScreen();
        typeAndLogin(login, userId, password);
        Activity dashboard = open(awaitStarted(login));
        await("the account summary", () -> text(dashboard.findViewById(R.id.viewPager)).contains("BDT "));
        return dashboard;
    }

    /** Creates, starts and resumes the activity an intent names. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Taps a view of the screen and opens the screen that the tap starts. */
    static Activity openFrom(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return open(awaitStarted(screen));
    }

    /** The menu, opened from the dashboard's drawer button. */
    static Activity openMenu(Activity dashboard) throws Exception {
        return openFrom(dashboard, R.id.drawer_menu);
    }

    /** The laid-out row of a recycler view that shows the text. */
    static View row(RecyclerView recycler, String label) throws InterruptedException {
        View[] found = new View[1];
        await("a row " + label, () -> {
            for (int i = 0; i < recycler.getChildCount(); i++)
                if (text(recycler.getChildAt(i)).contains(label)) return (found[0] = recycler.getChildAt(i)) != null;
            recycler.scrollBy(0, 100);
            return false;
        });
        return found[0];
    }

    /** Opens the screen that the menu row showing the label starts. */
    static Activity openMenuRow(Activity menu, String label) throws Exception {
        row(menu.findViewById(R.id.rv_menu_options), label).performClick();
        return open(awaitStarted(menu));
    }

    /** All the text a view tree shows. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Presses the confirm button of the newest dialog. */
    static void confirmDialog() {
        ((dialog.MessageDialog) shownDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the activity to start another one, and gives that one's intent. */
    static Intent awaitStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the newest dialog that is showing, or "" when none is. */
    static String dialogText() {
        Dialog dialog = shownDialog();
        return dialog != null ? text(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * The newest dialog still showing, loaders aside, or null. Overlapping requests share one loader
     * reference, so a loader can stay up under what the screen shows next.
     */
    static Dialog shownDialog() {
        List<String> loaders = List.of(RuntimeEnvironment.getApplication().getString(R.string.core_ui_processing),
                RuntimeEnvironment.getApplication().getString(R.string.core_ui_loading));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && !loaders.contains(text(shown.get(i).getWindow().getDecorView()).trim())) return shown.get(i);
        return null;
    }

    /** The newest line of the stub server's outbox (the texts and e-mails it sent) that holds every part. */
    static String sent(String... parts) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("bank.outbox")));
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            if (Arrays.stream(parts).allMatch(line::contains)) return line;
        }
        throw new AssertionError("nothing sent with " + Arrays.toString(parts));
    }

    /** The value of a name=value field of an outbox line. */
    static String field(String line, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=(\\S+)").matcher(line);
        if (!m.find()) throw new AssertionError("no " + name + " in " + line);
        return m.group(1);
    }

    /** The code the server sent for that otp id, as the user reads it in the SMS. */
    static String sms(String otpId) throws IOException {
        return field(sent("OTP otp_id=" + otpId + " "), "code");
    }
}
