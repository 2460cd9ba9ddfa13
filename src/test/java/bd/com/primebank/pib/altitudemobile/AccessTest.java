/*
 * Robolectric tests drive the sign-up, password, device, sync, fingerprint and profile screens by
 * clicking views and typing text. They then check the screen that opens next, dialogs, field
 * errors and toasts. Each test starts from a login screen or a logged-in dashboard made with the
 * statically imported BankTest helpers, and reads codes and passwords back through outbox. Screens
 * are chained: a click starts an intent, awaitStarted takes it and open brings up the next
 * activity, while await waits for text that arrives after a reply. The Gallery provider and
 * assertPicture serve and check the picture in the profile-picture test.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static bd.com.primebank.pib.altitudemobile.InvestmentTest.ACCOUNT;
import static bd.com.primebank.pib.altitudemobile.InvestmentTest.inDialog;
import static bd.com.primebank.pib.altitudemobile.InvestmentTest.withdrawalTarget;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.AddDeviceOtpActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.ChangePassWordActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.NewDeviceActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.OtpActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.RegisterActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.RegistrationCardPinVerifyActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.lock.fingerprint.FingerprintPreferences;
import bd.com.primebank.pib.altitudemobile.ui.activity.profile.ProfileActivity;

/** Sign-up, forgotten password, new device, password change, sync, fingerprint login and profile. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {
    /**
     * Account sign-up: the OTP gives the user id in a dialog, and a PASSWORD message goes out for
     * the same user.
     */
    @Test
    public void signUpWithTheOtpGivesTheUserIdAndATemporaryPassword() throws Exception {
        // Sign-up opens RegisterActivity through the txt_sign_up link. Forgotten password uses the
        // same screen through txt_forgot_password.
        Activity register = openRegister(loginScreen(), R.id.txt_sign_up);
        fillRegister(register, "2101110000707", "01711000004");
        // Submitting the register form starts the OTP screen, opened here as the next activity.
        Activity otp = open(awaitStarted(register));
        assertTrue(otp instanceof OtpActivity);
        // outbox("OTP ", "user=dave", "code") calls sent(" OTP ", "user=dave ", "code=") and then
        // field(..., "code"), so the code typed is the one just sent for this user.
        typeOtp(otp, R.id.btn_otp_submit, outbox("OTP ", "user=dave", "code"));
        await("the congratulations", () -> dialogText().contains("Your User Id : dave"));
        // The congratulations dialog's login-now row must lead back to the login screen.
        shownDialog().findViewById(R.id.RL_login_now).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(otp).getComponent().getClassName());
        // A non-empty PASSWORD field proves sign-up also sent the temporary password.
        assertFalse(outbox("PASSWORD ", "user=dave", "password").isEmpty());
    }

    /**
     * Card sign-up takes one more step than account sign-up: a date of birth before submitting,
     * and the PIN screen after the OTP.
     */
    @Test
    public void signUpWithACardPassesItsPinStepAndGivesTheUserId() throws Exception {
        Activity register = openRegister(loginScreen(), R.id.txt_sign_up);
        // In card mode the form requires a date of birth, as the validation test shows, so it is
        // set through the picker before the card number is submitted.
        register.findViewById(R.id.toggle_card).performClick();
        register.findViewById(R.id.edt_date_of_birth).performClick();
        DatePickerDialog birth = (DatePickerDialog) shownDialog();
        birth.updateDate(1992, 6, 15);
        birth.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The positive button writes the picked date into the field. The await holds until the
        // field has some text.
        await("the date", () -> ((TextView) register.findViewById(R.id.edt_date_of_birth)).getText().length() > 0);
        fillRegister(register, "4216890055556666", "01711000005");
        Activity otp = open(awaitStarted(register));
        typeOtp(otp, R.id.btn_otp_submit, outbox("OTP ", "user=erin", "code"));
        // After the OTP, a card sign-up opens RegistrationCardPinVerifyActivity, and the user id
        // appears there.
        Activity pin = open(awaitStarted(otp));
        assertTrue(pin instanceof RegistrationCardPinVerifyActivity);
        await("the congratulations", () -> dialogText().contains("Your User Id : erin"));
        assertFalse(outbox("PASSWORD ", "user=erin", "password").isEmpty());
    }

    /**
     * A forgotten password gives a temporary password that only opens the reset screen. A new
     * password is set there, and it then logs in.
     */
    @Test
    public void forgotPasswordLeadsToChangingTheTemporaryPasswordAtLogin() throws Exception {
        Activity register = openRegister(loginScreen(), R.id.txt_forgot_password);
        fillRegister(register, "2101110000606", "01711000003");
        Activity otp = open(awaitStarted(register));
        typeOtp(otp, R.id.btn_otp_submit, outbox("OTP ", "user=carol", "code"));
        await("the congratulations", () -> dialogText().contains("Your User Id : carol"));
        // Kept for two uses: the first login, and the current-password field on the reset screen.
        String temporary = outbox("PASSWORD ", "user=carol", "password");

        MainActivity login = loginScreen();
        typeAndLogin(login, "carol", temporary);
        // Logging in with the temporary password opens ChangePassWordActivity titled Reset
        // Password, not the dashboard.
        Activity change = open(awaitStarted(login));
        assertTrue(change instanceof ChangePassWordActivity);
        assertTrue(text(change.findViewById(R.id.title_change)).contains("Reset Password"));
        // The user name chosen here is the one checked at the end of the test.
        type(change, R.id.edt_user_name2, "carol.d");
        fillPasswords(change, temporary, "Carol#2025", "Carol#2025");
        await("the server's answer", () -> dialogText().contains("changed successfully"));
        confirmDialog();
        // Confirming the success dialog goes on to the dashboard. A fresh login with the new
        // password must then reach it too.
        assertEquals(DashboardActivity.class.getName(), awaitStarted(change).getComponent().getClassName());
        typeAndLogin(login = loginScreen(), "carol", "Carol#2025");
        // Only the new password is tried, so the test shows the new one works, not that the
        // temporary one stops working.
        Intent next = awaitStarted(login);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // the chosen user name is kept, locked, and stays after a refused change
        Activity again = openMenuRow(openMenu(open(next)), "Change Password");
        fillPasswords(again, "Wrong@1234", "Carol#2026", "Carol#2026");
        await("the current-password check", () -> dialogText().contains("current password is not correct"));
        assertEquals("carol.d", ((TextView) again.findViewById(R.id.edt_user_name2)).getText().toString());
    }

    /**
     * A login from an unknown device identifier first needs an OTP activation. After that the same
     * identifier reaches the dashboard, the transfer form and the mode switch.
     */
    @Test
    public void newDeviceIsActivatedWithTheOtp() throws Exception {
        // From this identifier the correct password opens NewDeviceActivity instead of the
        // dashboard.
        MainActivity login = loginScreenOn("device-bob-01");
        typeAndLogin(login, "bob", "Bob@1234");
        Activity device = open(awaitStarted(login));
        assertTrue(device instanceof NewDeviceActivity);
        device.findViewById(R.id.btnRegistrationSubmit).performClick();
        Activity otp = open(awaitStarted(device));
        assertTrue(otp instanceof AddDeviceOtpActivity);
        typeOtp(otp, R.id.btn_otp_submit, "12345");
        // A five-digit code is refused by the screen itself, as an error on the field.
        assertEquals("Not Valid !", String.valueOf(((TextView) otp.findViewById(R.id.otp)).getError()));
        String code = outbox("OTP ", "user=bob", "code");
        // Types a six-digit code sure to differ from the sent one: "000001" if the real code is
        // "000000", else "000000".
        typeOtp(otp, R.id.btn_otp_submit, code.equals("000000") ? "000001" : "000000");
        await("the wrong code's message", () -> dialogText().contains("Invalid OTP"));
        confirmDialog();
        // After the refusal, the sent code is still accepted on the same screen.
        typeOtp(otp, R.id.btn_otp_submit, code);
        await("the device's activation", () -> dialogText().contains("Your device has been added successfully"));
        confirmDialog();
        assertEquals(MainActivity.class.getName(), awaitStarted(otp).getComponent().getClassName());
        // A new login screen on the same identifier reaches the dashboard, so the activation was
        // recorded for it.
        typeAndLogin(login = loginScreenOn("device-bob-01"), "bob", "Bob@1234");
        Intent next = awaitStarted(login);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        Activity dashboard = open(next);
        // The first feature tile opens the transfer screen, and tile 0 of its methods brings up
        // the form with the OTP choice.
        dashboard.findViewById(R.id.features_1).findViewById(R.id.feature1_layout).performClick();
        Activity transfer = open(awaitStarted(dashboard));
        TransferTest.tapTile(transfer, R.id.transfer_methods, 0);
        await("the transfer form", () -> transfer.findViewById(R.id.btn_otp_email) != null);
        transfer.findViewById(R.id.btn_otp_email).performClick();
        // Choosing e-mail fills otp_selection_message with the masked address the OTP will go to.
        assertEquals("OTP will be sent to bob******b@example.com", text(transfer.findViewById(R.id.otp_selection_message)).trim());
        // bob has Islamic accounts: the mode switch opens a dashboard in the other mode in place of this one
        ((CompoundButton) dashboard.findViewById(R.id.islamicSwitch)).toggle();
        assertEquals(DashboardActivity.class.getName(), awaitStarted(dashboard).getComponent().getClassName());
        // isFinishing shows the old dashboard is closed, not kept beneath the new one.
        assertTrue(dashboard.isFinishing());
    }

    /**
     * One submit per case, each with one fault. The register screen must never move on.
     */
    @Test
    public void registrationChecksItsFieldsAndTheBanksRecords() throws Exception {
        Activity register = openRegister(loginScreen(), R.id.txt_sign_up);
        // fillRegister submits at once, so each call below is a separate attempt.
        fillRegister(register, "", "01711000001");
        assertEquals("Enter the account or card", String.valueOf(((TextView) register.findViewById(R.id.edt_acc_card_no_register)).getError()));
        fillRegister(register, "2101110000101", "");
        assertNotNull(((TextView) register.findViewById(R.id.edt_mobile_number_register)).getError());
        // Card mode with every other field filled is still refused on the date field.
        register.findViewById(R.id.toggle_card).performClick();
        fillRegister(register, "4216890012345678", "01711000001");
        assertEquals("Enter the date of birth", String.valueOf(((TextView) register.findViewById(R.id.edt_date_of_birth)).getError()));
        // Back to account mode, where no date is needed, the next two attempts reach the bank's
        // checks.
        register.findViewById(R.id.toggle_account).performClick();
        // A known account with another mobile number gets the mismatch dialog. With its own mobile
        // the account then gets the already-registered dialog.
        fillRegister(register, "2101110000101", "01711009999");
        await("the mobile check", () -> dialogText().contains("mobile number does not match"));
        confirmDialog();
        fillRegister(register, "2101110000101", "01711000001");
        await("the registered check", () -> dialogText().contains("already registered"));
        // None of the refusals started the OTP screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * A wrong OTP on the forgotten-password path is refused with a dialog.
     */
    @Test
    public void aWrongOtpIsRefused() throws Exception {
        Activity register = openRegister(loginScreen(), R.id.txt_forgot_password);
        fillRegister(register, "2101110000101", "01711000001");
        Activity otp = open(awaitStarted(register));
        String code = outbox("OTP ", "user=alice", "code");
        // Any code but the sent one, chosen as in the device test.
        typeOtp(otp, R.id.btn_otp_submit, code.equals("000000") ? "000001" : "000000");
        await("the server's message", () -> dialogText().contains("Invalid OTP"));
        // After the refusal the OTP screen starts nothing.
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    /**
     * From a logged-in menu, the change screen checks its fields locally, then the current
     * password and then the password policy.
     */
    @Test
    public void changePasswordFromTheMenuChecksItsFieldsAndThePolicy() throws Exception {
        // Opened from the menu, the screen is titled Change Password, unlike the Reset Password
        // title after a temporary login.
        Activity change = openMenuRow(openMenu(loginToDashboard("alice", "Alice@1234")), "Change Password");
        assertTrue(text(change.findViewById(R.id.title_change)).contains("Change Password"));
        // Each submit has one fault, reported on its own field: a missing current password, a
        // mismatched confirmation, then a missing user name.
        fillPasswords(change, "", "Alice#5678", "Alice#5678");
        assertEquals("This filed is required!!", String.valueOf(((TextView) change.findViewById(R.id.currentPassword)).getError()));
        fillPasswords(change, "Alice@1234", "Alice#5678", "Alice#5679");
        assertEquals("Password not Match", String.valueOf(((TextView) change.findViewById(R.id.confirmPassword)).getError()));
        fillPasswords(change, "Alice@1234", "Alice#5678", "Alice#5678");
        assertEquals("Select Your User Name!!", String.valueOf(((TextView) change.findViewById(R.id.edt_user_name2)).getError()));
        // No dialog is up, because these three refusals come only as field errors.
        assertEquals("", dialogText());
        type(change, R.id.edt_user_name2, "alice.r");
        fillPasswords(change, "Wrong@1234", "Alice#5678", "Alice#5678");
        await("the current-password check", () -> dialogText().contains("current password is not correct"));
        confirmDialog();
        type(change, R.id.edt_user_name2, "alice.r");
        // "alice5678" has no capital letter or symbol, unlike the passwords accepted elsewhere,
        // and is refused with the policy message.
        fillPasswords(change, "Alice@1234", "alice5678", "alice5678");
        await("the policy check", () -> dialogText().contains("8 to 20 characters"));
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    /**
     * Sync Account reloads the dashboard, and the synced accounts keep their links.
     */
    @Test
    public void syncAccountsFromTheMenu() throws Exception {
        Activity menu = openMenu(loginToDashboard("alice", "Alice@1234"));
        // Menu rows are found by their label in rv_menu_options.
        row(menu.findViewById(R.id.rv_menu_options), "Sync Account").performClick();
        await("the sync's message", () -> dialogText().contains("Your accounts have been synchronized"));
        confirmDialog();
        Intent next = awaitStarted(menu);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // the synced accounts keep their links: the trading account still withdraws to its account
        assertEquals(ACCOUNT, withdrawalTarget(open(next)));
    }

    /**
     * The profile screen shows the user's data and the account list, and has its own Change
     * Password and Sync Account rows.
     */
    @Test
    @Config(qualifiers = "h640dp") // a phone's height: the account list gets the room below the details
    public void profileShowsTheUsersData() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        dashboard.findViewById(R.id.profile_image).performClick();
        Activity profile = open(awaitStarted(dashboard));
        assertTrue(profile instanceof ProfileActivity);
        // Waits until the account list holds the account number, then reads all text in the
        // window.
        await("the account list", () -> text(profile.findViewById(R.id.accountInfoListRecycler)).contains("2101110000101"));
        String shown = text(profile.getWindow().getDecorView());
        // Name, user id, mobile and e-mail must each appear somewhere on the profile screen.
        for (String s : new String[]{"Alice Rahman", "alice", "01711000001", "alice@example.com"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // The profile's Change Password row opens the same screen as the dashboard menu's.
        assertTrue(openMenuRow(profile, "Change Password") instanceof ChangePassWordActivity);
        // its Sync Account keeps the accounts' links
        row(profile.findViewById(R.id.rv_menu_options), "Sync Account").performClick();
        await("the sync's message", () -> dialogText().contains("Your accounts have been synchronized"));
        confirmDialog();
        assertEquals(ACCOUNT, withdrawalTarget(open(awaitStarted(profile))));
    }

    /**
     * With no fingerprintPhone call, the phone has no sensor.
     */
    @Test
    public void fingerprintNeedsTheHardware() throws Exception {
        Activity menu = openMenu(loginToDashboard("alice", "Alice@1234"));
        // The Biometric row answers with a toast and opens no screen.
        row(menu.findViewById(R.id.rv_menu_options), "Biometric").performClick();
        assertEquals("Fingerprint is not supported", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Enabling fingerprint stores a key. While the key is there, a user id and one touch log in,
     * and disabling removes it.
     */
    @Test
    public void fingerprintOnceEnabledLogsInWithOneTouchUntilDisabled() throws Exception {
        // The sensor, lock screen and permissions are set before the menu is reached.
        fingerprintPhone();
        Activity enable = fingerprintStep(openMenu(loginToDashboard("alice", "Alice@1234")), "Enable Biometric", "Alice@1234");
        Activity menu = openMenu(open(awaitStarted(enable)));
        // Enabling leaves a biometric key, read back through FingerprintPreferences.
        assertNotNull(FingerprintPreferences.getBiometricKey(menu));
        menu.findViewById(R.id.btn_log_out_menu).performClick();
        Activity login = open(awaitStarted(menu));
        type(login, R.id.edt_user_id, "alice");
        // With only the user id typed, the fingerprint button and one successful touch open the
        // dashboard, with no password.
        login.findViewById(R.id.btn_fingerprint_login).performClick();
        sensor().authenticationSucceeds();
        Activity dashboard = open(awaitStarted(login));
        assertTrue(dashboard instanceof DashboardActivity);
        Activity disable = fingerprintStep(openMenu(dashboard), "Disable Biometric", "Alice@1234");
        Activity after = openMenu(open(awaitStarted(disable)));
        // Once disabled, the menu row reads Enable Biometric again and no key is stored.
        await("the menu entry to enable it", () -> text(after.findViewById(R.id.rv_menu_options)).contains("Enable Biometric"));
        assertNull(FingerprintPreferences.getBiometricKey(after));
    }

    /**
     * The same enabling steps with a wrong password end in a refusal dialog, with no key stored
     * and no screen opened.
     */
    @Test
    public void aWrongPasswordDoesNotEnableFingerprint() throws Exception {
        fingerprintPhone();
        Activity enable = fingerprintStep(openMenu(loginToDashboard("alice", "Alice@1234")), "Enable Biometric", "Wrong@1234");
        await("the refusal", () -> dialogText().contains("Authentication failed"));
        assertNull(FingerprintPreferences.getBiometricKey(enable));
        assertNull(shadowOf(enable).getNextStartedActivity());
    }

    /**
     * A picture returned by the chooser is read both from a provider that gives a file path and
     * from one that does not. The picture shows again when the profile is reopened.
     */
    @Test
    public void pictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        dashboard.findViewById(R.id.profile_image).performClick();
        Activity profile = open(awaitStarted(dashboard));
        // Granted before the picture is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        profile.findViewById(R.id.profile_image).performClick();
        // The gallery option in the picture dialog starts a chooser for a result.
        inDialog(R.id.layout_gallery_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // the gallery's answer: a picture it keeps as a file, read through its content address
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 x 20 PNG, the size assertPicture checks. PNG is lossless, so the quality argument
        // has no effect.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://gallery/images/7");
        // The content resolver hands back these bytes for the address, while Gallery answers the
        // path query on it.
        shadowOf(profile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertPicture(profile);
        // a picture whose provider gives no file path (as the system's photo picker) is read all the same
        ((ImageView) profile.findViewById(R.id.profile_image)).setImageDrawable(null);
        Uri picked = Uri.parse("content://media.picker/images/8");
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertPicture(profile);
        // shown again when the profile is next opened
        dashboard.findViewById(R.id.profile_image).performClick();
        assertPicture(open(awaitStarted(dashboard)));
    }

    /** The phone's gallery as the picker reaches it: each picture's file path under "_data". */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{"_data"});
            row.addRow(new Object[]{"/sdcard/Pictures/" + uri.getLastPathSegment() + ".png"});
            return row;
        }
        /**
         * Writes play no part here: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static void assertPicture(Activity screen) {
        // Reads the bitmap behind the profile image. The cast fails if the drawable is no
        // BitmapDrawable, and getBitmap throws if there is none.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        // Matching 30 x 20 ties the shown picture to the one the test handed over.
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    /** A phone with the fingerprint hardware, one finger enrolled, a secure lock screen and the permissions. */
    private static void fingerprintPhone() {
        Application phone = RuntimeEnvironment.getApplication();
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(phone.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(phone).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
    }

    /** The phone's fingerprint sensor; authenticationSucceeds() is a finger on it. */
    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** From the menu entry: two touches, then the password, Confirm and Yes. */
    private static Activity fingerprintStep(Activity menu, String entry, String password) throws Exception {
        Activity screen = openMenuRow(menu, entry);
        // Two successful touches come first. The assert makes sure the credential area is visible
        // before the password is typed into it.
        sensor().authenticationSucceeds();
        sensor().authenticationSucceeds();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.credential).getVisibility());
        type(screen, R.id.password, password);
        screen.findViewById(R.id.ebl_button).performClick();
        confirmDialog();
        return screen;
    }

    /**
     * Stores the device identifier in the default preferences. commit writes it synchronously, so
     * it is in place before MainActivity is built and set up.
     */
    private static MainActivity loginScreenOn(String device) throws Exception {
        server();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("identifier", device).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails the test unless the link opens RegisterActivity.
     */
    private static Activity openRegister(MainActivity login, int link) throws Exception {
        Activity register = openFrom(login, link);
        assertTrue(register instanceof RegisterActivity);
        return register;
    }

    /**
     * Sets both fields and submits at once. An empty string leaves a field blank for the
     * validation cases.
     */
    private static void fillRegister(Activity register, String accountNumber, String mobile) {
        ((TextView) register.findViewById(R.id.edt_acc_card_no_register)).setText(accountNumber);
        ((TextView) register.findViewById(R.id.edt_mobile_number_register)).setText(mobile);
        register.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Fills the three password fields and submits, leaving the user name field as it is.
     */
    private static void fillPasswords(Activity change, String current, String next, String confirm) {
        ((TextView) change.findViewById(R.id.currentPassword)).setText(current);
        ((TextView) change.findViewById(R.id.newPassword)).setText(next);
        ((TextView) change.findViewById(R.id.confirmPassword)).setText(confirm);
        change.findViewById(R.id.btnSubmitChangePass).performClick();
    }

    /**
     * submit is the button's id, so one helper serves every OTP screen.
     */
    private static void typeOtp(Activity screen, int submit, String code) {
        ((TextView) screen.findViewById(R.id.otp)).setText(code);
        screen.findViewById(submit).performClick();
    }

    /** A field of the newest outbox message of a kind for a user, as the SMS carries it. */
    private static String outbox(String kind, String who, String field) throws Exception {
        // For outbox("PASSWORD ", "user=carol", "password"), this calls sent(" PASSWORD ",
        // "user=carol ", "password="): the kind gains a leading space, the user a trailing one,
        // and the field an "=".
        return field(sent(" " + kind, who + " ", field + "="), field);
    }
}
