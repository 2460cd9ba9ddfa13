/*
 * Robolectric tests of the trading-account jobs reached from the investment tile on the main
 * dashboard: deposit, withdrawal, linking and opening an account, the notification sheet and the
 * portfolio download. Each test logs in, moves between screens by opening the intent each tap
 * starts, and fills forms with the shared helpers. It then confirms the summary dialog and submits
 * the code the server sent on the OTP screen. Balances are read from the views as BigDecimal
 * before and after a job and compared exactly, so a job passes only if the shown balance moves by
 * exactly the amount. Several helpers are static and not private, so other tests in the package
 * can reuse them. The nested content provider serves the files the upload buttons pick.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.investment.InvestmentDashboardActivity;

/** The trading-account jobs, from the investment dashboard as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class InvestmentTest {
    /**
     * Spinner entries are matched by containing these numbers, so an entry only has to show them
     * somewhere in its text.
     */
    static final String ACCOUNT = "2101110000101", TRADING = "1201950000123456";

    /** The investment dashboard, opened from its tile on the main dashboard. */
    private static Activity investmentDashboard() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // The tile's label is checked before the tap, so a change in tile order fails here instead
        // of opening another screen.
        assertEquals("Investment", ((TextView) dashboard.findViewById(R.id.features_3).findViewById(R.id.featureTitle1)).getText().toString());
        dashboard.findViewById(R.id.features_3).findViewById(R.id.feature1_layout).performClick();
        return open(awaitStarted(dashboard));
    }

    /** Opens the screen of a tile on the investment dashboard. */
    private static Activity tile(Activity investment, int row, int tile) throws Exception {
        // The same tile ids repeat in every feature row, so each lookup is scoped to the row's
        // view first.
        investment.findViewById(row).findViewById(tile).performClick();
        return open(awaitStarted(investment));
    }

    /** Picks the spinner entry that shows the text. */
    static void pick(Activity screen, int spinnerId, String entry) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        // The spinner gets its adapter once its list has loaded, so the loop below runs only after
        // that.
        await("the entry " + entry, () -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (String.valueOf(spinner.getAdapter().getItem(i)).contains(entry)) {
                // setSelection without animation. The selection listener is reported only when the
                // spinner lays out, which the next wait covers.
                spinner.setSelection(i, false);
                await("the spinner's layout, which reports the choice", () -> !spinner.isLayoutRequested());
                await("the choice", () -> true);
                return;
            }
        fail("no entry " + entry);
    }

    static BigDecimal money(String shown) {
        // Keeps only digits and dots, so "Balance: 1,250.75" gives 1250.75. Text with no digit
        // gives an empty string, which BigDecimal rejects with a NumberFormatException, so
        // awaitMoney waits for a digit first.
        return new BigDecimal(shown.replaceAll("[^0-9.]", ""));
    }

    /** The amount a view shows, once it shows one. */
    static BigDecimal awaitMoney(Activity screen, int id) throws InterruptedException {
        TextView view = screen.findViewById(id);
        // The pattern holds once the text has any digit in it.
        await("an amount", () -> view.getText().toString().matches(".*\\d.*"));
        return money(view.getText().toString());
    }

    /** Taps what shows the text (the nearest view that takes taps). */
    static void tap(View root, String shown) throws InterruptedException {
        await("something showing " + shown, () -> text(root).contains(shown));
        // find returns the first matching TextView in depth-first order. The loop then climbs
        // parents to the nearest one with a click listener, since a label inside a card is often
        // not itself clickable.
        View view = find(root, shown);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String shown) {
        // A matching TextView returns before its children are searched; null means no match
        // anywhere below.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), shown);
            if (found != null) return found;
        }
        return null;
    }

    /** The newest showing dialog that holds the view. */
    static View inDialog(int id) throws InterruptedException {
        View[] view = new View[1];
        await("a dialog with " + id, () -> {
            Dialog d = shownDialog();
            // shownDialog can give null before any dialog shows. The found view is kept in the
            // array because the lambda can't assign a local.
            return d != null && (view[0] = d.findViewById(id)) != null;
        });
        return view[0];
    }

    /** Confirms the summary, then types the code the server sent (or the given one) on the OTP screen and submits it. */
    static Activity confirmAndPay(Activity form, String wrongCode) throws Exception {
        // Tapping confirm on the summary dialog starts the OTP screen. Its intent is taken to get
        // the otp_id.
        inDialog(R.id.tv_tap_confirm).performClick();
        Intent intent = awaitStarted(form);
        Activity otp = open(intent);
        // The code is looked up by the otp_id the intent carries. An empty string given as
        // wrongCode is typed as it is, to test a missing code.
        type(otp, R.id.otp, wrongCode != null ? wrongCode : sms(intent.getStringExtra("otp_id")));
        otp.findViewById(R.id.btn_otp_submit).performClick();
        return otp;
    }

    /** Taps the trading account's card on the investment dashboard and reads the balance it loads. */
    private static BigDecimal tradingBalance(Activity investment) throws InterruptedException {
        View slider = investment.findViewById(R.id.viewPager);
        await("the trading account card", () -> text(slider).contains(TRADING));
        ((TextView) slider.findViewById(R.id.txtAccountBalance)).setText("");
        tap(slider, TRADING);
        return awaitMoney(investment, R.id.txtAccountBalance);
    }

    /** Withdraws the amount from the chosen trading account up to the OTP screen, and submits the code there. */
    static Activity withdraw(Activity screen, String amount, String code) throws Exception {
        type(screen, R.id.extAmount, amount);
        type(screen, R.id.extRemarks, "cash out");
        screen.findViewById(R.id.btn_submit).performClick();
        return confirmAndPay(screen, code);
    }

    /** The account that the trading account withdraws to, as the withdrawal screen opened from the dashboard shows it. */
    static String withdrawalTarget(Activity dashboard) throws Exception {
        // Goes from the main dashboard to the investment dashboard, then to its withdrawal tile.
        // The text is read after the trading account is picked, because the target follows from
        // that choice.
        Activity withdraw = tile(tile(dashboard, R.id.features_3, R.id.feature1_layout), R.id.features_2, R.id.feature1_layout);
        pick(withdraw, R.id.spinner_invest_code, TRADING);
        return ((TextView) withdraw.findViewById(R.id.txvToAccount)).getText().toString();
    }

    @Test
    public void dashboardShowsTheTradingAccountAndItsBalanceOnTap() throws Exception {
        Activity investment = investmentDashboard();
        assertTrue(investment instanceof InvestmentDashboardActivity);
        assertEquals("Alice Rahman", ((TextView) investment.findViewById(R.id.userNameDashboard)).getText().toString());
        assertTrue(text(investment.findViewById(R.id.viewPager)).contains("Tap for Details"));
        // Any balance above zero passes, since the test only checks that tapping the card loads
        // one.
        assertTrue(tradingBalance(investment).signum() > 0);
    }

    @Test
    public void depositMovesMoneyFromTheAccountToTheTradingAccount() throws Exception {
        Activity investment = investmentDashboard();
        // The trading balance is read before the deposit so the new balance can be compared
        // against it.
        BigDecimal trading = tradingBalance(investment);
        Activity deposit = tile(investment, R.id.features_1, R.id.feature3_layout);
        pick(deposit, R.id.spinner_from_acc, ACCOUNT);
        BigDecimal account = awaitMoney(deposit, R.id.txtAvailableBalance);
        pick(deposit, R.id.spinner_invest_code, TRADING);
        type(deposit, R.id.extAmount, "1000");
        type(deposit, R.id.extRemarks, "top up");
        deposit.findViewById(R.id.btn_submit).performClick();
        Activity otp = confirmAndPay(deposit, null);
        // The success dialog is only awaited here; its back button then returns to the main
        // dashboard.
        inDialog(R.id.txv_success_type);
        inDialog(R.id.img_back).performClick();
        assertEquals(DashboardActivity.class.getName(), awaitStarted(otp).getComponent().getClassName());

        // BigDecimal equals also compares scale. A balance of 5000.50 plus 1000 must show as
        // 6000.50, and 6000.5 would fail.
        assertEquals(trading.add(new BigDecimal("1000")), tradingBalance(investment));
        // The deposit screen is opened again so the account's balance is read fresh after the
        // transfer.
        Activity again = tile(investment, R.id.features_1, R.id.feature3_layout);
        pick(again, R.id.spinner_from_acc, ACCOUNT);
        assertEquals(account.subtract(new BigDecimal("1000")), awaitMoney(again, R.id.txtAvailableBalance));
    }

    @Test
    public void depositChecksItsInputBeforeAnyRequest() throws Exception {
        Activity deposit = tile(investmentDashboard(), R.id.features_1, R.id.feature3_layout);
        // The checks fail one at a time in this order: account, invest code, amount above zero,
        // enough balance, remarks. Each submit fixes the previous fault and reveals the next.
        deposit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select a Account", ShadowToast.getTextOfLatestToast());
        pick(deposit, R.id.spinner_from_acc, ACCOUNT);
        BigDecimal account = awaitMoney(deposit, R.id.txtAvailableBalance);
        deposit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select a Invest Code", ShadowToast.getTextOfLatestToast());
        pick(deposit, R.id.spinner_invest_code, TRADING);
        type(deposit, R.id.extAmount, "0");
        deposit.findViewById(R.id.btn_submit).performClick();
        // getError gives null when no error is set, which String.valueOf turns into "null" and
        // fails the comparison.
        assertEquals("Amount should be greater than zero.", String.valueOf(((TextView) deposit.findViewById(R.id.extAmount)).getError()));
        // One more than the available balance, so 2500.00 becomes 2501.00 and the check for enough
        // balance refuses it.
        type(deposit, R.id.extAmount, account.add(BigDecimal.ONE).toPlainString());
        deposit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        type(deposit, R.id.extAmount, "10");
        deposit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Field cannot be left blank.", String.valueOf(((TextView) deposit.findViewById(R.id.extRemarks)).getError()));
        // No submit started a screen, so none of the failed checks got as far as the confirm
        // dialog and OTP screen.
        assertNull(shadowOf(deposit).getNextStartedActivity());
    }

    @Test
    public void withdrawMovesMoneyFromTheTradingAccountToItsLinkedAccount() throws Exception {
        Activity investment = investmentDashboard();
        Activity screen = tile(investment, R.id.features_2, R.id.feature1_layout);
        pick(screen, R.id.spinner_invest_code, TRADING);
        BigDecimal trading = awaitMoney(screen, R.id.txtAvailableBalance);
        // The target account is filled in for the picked trading account without the user choosing
        // it.
        assertEquals(ACCOUNT, ((TextView) screen.findViewById(R.id.txvToAccount)).getText().toString());
        // withdraw hands back the OTP screen, whose opening intent carries account_type.
        assertEquals("account_number", withdraw(screen, "500", null).getIntent().getStringExtra("account_type"));
        inDialog(R.id.txv_success_type);
        assertEquals(trading.subtract(new BigDecimal("500")), tradingBalance(investment));
    }

    @Test
    public void missingOrWrongCodeAndAnOverdrawnWithdrawalAreRefused() throws Exception {
        Activity investment = investmentDashboard();
        Activity screen = tile(investment, R.id.features_2, R.id.feature1_layout);
        pick(screen, R.id.spinner_invest_code, TRADING);
        BigDecimal trading = awaitMoney(screen, R.id.txtAvailableBalance);
        Activity otp = withdraw(screen, "500", "");
        // Submitting an empty code is stopped by the OTP screen with this toast.
        assertEquals("Fil up the OTP!!", ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock 181 seconds on, after which the resend link is checked as
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.txv_resend_otp).getVisibility());
        String right = sms(otp.getIntent().getStringExtra("otp_id"));
        // Types a code that can't be the right one: 000000 unless that is the sent code, otherwise
        // 111111.
        type(otp, R.id.otp, right.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_otp_submit).performClick();
        await("the server's refusal", () -> dialogText().contains("Invalid OTP"));
        // Confirming the refusal finishes the OTP screen.
        confirmDialog();
        assertTrue(otp.isFinishing());

        // One more than the trading balance. The server refuses it, and the final check shows the
        // refused attempts left the balance as it was.
        withdraw(screen, trading.add(BigDecimal.ONE).toPlainString(), null);
        await("the server's refusal", () -> dialogText().contains("Insufficient balance"));
        assertEquals(trading, tradingBalance(investment));
    }

    @Test
    public void addingALinkedTradingAccountPutsItOnTheProfile() throws Exception {
        Activity investment = investmentDashboard();
        Activity add = tile(investment, R.id.features_1, R.id.feature2_layout);
        pick(add, R.id.spinner_from_acc, "2101120000202");
        add.findViewById(R.id.btn_submit).performClick();
        // The investor code is required before anything is sent.
        assertEquals("Field cannot be left blank.", String.valueOf(((TextView) add.findViewById(R.id.edtInvestorCode)).getError()));
        type(add, R.id.edtInvestorCode, "1201950000654321");
        add.findViewById(R.id.btn_submit).performClick();
        Activity otp = confirmAndPay(add, null);
        inDialog(R.id.tv_ok).performClick();
        // After OK the app refreshes the customer's accounts and reports that in a dialog.
        await("the refreshed accounts", () -> dialogText().contains("synchronized"));
        confirmDialog();
        assertEquals(DashboardActivity.class.getName(), awaitStarted(otp).getComponent().getClassName());

        // pick fails if no entry matches, so finding the new trading account among the deposit's
        // invest codes is itself the check that it was added.
        Activity deposit = tile(investment, R.id.features_1, R.id.feature3_layout);
        pick(deposit, R.id.spinner_from_acc, "2101120000202");
        pick(deposit, R.id.spinner_invest_code, "1201950000654321");
    }

    @Test
    public void notificationIconShowsTheTradingAccountsNewestMessage() throws Exception {
        Activity investment = investmentDashboard();
        investment.findViewById(R.id.imv_notification).performClick();
        // The icon opens a sheet listing the trading accounts; tapping one loads its newest
        // message.
        await("the account sheet", () -> dialogText().contains(TRADING));
        tap(shownDialog().getWindow().getDecorView(), TRADING);
        await("the message", () -> dialogText().contains("Dividend credited"));
    }

    /** The phone's document picker as the upload buttons reach it (a PNG of 4 bytes per name). */
    public static class Picker extends ContentProvider {
        /**
         * Returning true marks the provider as ready to answer queries.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        /**
         * Every query returns one row: the URI's last segment as the display name and 4 as the
         * size, matching the four bytes upload registers for the same URI.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            row.addRow(new Object[]{uri.getLastPathSegment(), 4});
            return row;
        }
        /**
         * Inserts, deletes and updates change nothing; the screens only read from this provider.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static void upload(Activity screen, int button, String name) {
        screen.findViewById(button).performClick();
        // The upload button starts an ACTION_GET_CONTENT picker, taken here as its intent.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://picker/" + name);
        // Opening the URI through the content resolver reads these four bytes, the start of a PNG
        // signature.
        shadowOf(screen.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // receiveResult delivers the chosen URI to the screen's result handling, as if the user
        // had picked the file.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Presses a button whose request runs unseen (keep-alive), and waits for its reply: the token rolls. */
    private static void pressAndAwaitReply(Activity screen, int button) throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // The token is read before the press; a change in it marks the reply, since the request
        // gives no visible sign.
        String token = prefs.getString("token", "");
        screen.findViewById(button).performClick();
        await("the reply", () -> !token.equals(prefs.getString("token", "")));
    }

    @Test
    public void openingATradingAccountChargesTheAccountAndCreatesIt() throws Exception {
        Robolectric.setupContentProvider(Picker.class, "picker");
        Activity investment = investmentDashboard();
        // The account's balance is taken from a deposit screen before the new account is opened.
        Activity before = tile(investment, R.id.features_1, R.id.feature3_layout);
        pick(before, R.id.spinner_from_acc, "2101120000202");
        BigDecimal balance = awaitMoney(before, R.id.txtAvailableBalance);
        Activity open = tile(investment, R.id.features_1, R.id.feature1_layout);
        pick(open, R.id.spinner_from_acc, "2101120000202");
        // The holder's details are filled from the server after the account is picked, so step one
        // waits for them.
        await("the holder's details", () -> ((TextView) open.findViewById(R.id.extFatherName)).getText().length() > 0);
        pressAndAwaitReply(open, R.id.btnNextStepOne);
        for (int field : new int[]{R.id.extState, R.id.extZip, R.id.extCity, R.id.extPermanentAddress, R.id.extOccupation})
            type(open, field, "Dhaka 1205");
        upload(open, R.id.pictureUploadBtn, "me.png");
        upload(open, R.id.signatureUploadBtn, "sign.png");
        // The file name shown comes from the display-name column the Picker returns.
        assertEquals("sign.png", ((TextView) open.findViewById(R.id.txt_signatureName)).getText().toString());
        pressAndAwaitReply(open, R.id.btnNextStepTwo);
        type(open, R.id.extNomineeMailingAddress, "Dhaka");
        type(open, R.id.extNomineePercentage, "100");
        open.findViewById(R.id.btn_submit).performClick();
        Activity otp = confirmAndPay(open, null);
        inDialog(R.id.tv_ok).performClick();
        assertEquals(InvestmentDashboardActivity.class.getName(), awaitStarted(otp).getComponent().getClassName());

        Activity after = tile(investment, R.id.features_1, R.id.feature3_layout);
        pick(after, R.id.spinner_from_acc, "2101120000202");
        // Opening the account lowers the paying account's available balance by 500.
        assertEquals(balance.subtract(new BigDecimal("500")), awaitMoney(after, R.id.txtAvailableBalance));
    }

    @Test
    public void viewPortfolioSavesTheServersPortfolioUnlessCancelled() throws Exception {
        Activity investment = investmentDashboard();
        // The public Downloads folder in Robolectric's file system, where the portfolio PDF is
        // written.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The first round cancels and the second keeps, so the single-file check below also shows
        // the cancel deleted its file.
        for (boolean keep : new boolean[]{false, true}) {
            investment.findViewById(R.id.features_2).findViewById(R.id.feature2_layout).performClick();
            await("the account sheet", () -> dialogText().contains(TRADING));
            tap(shownDialog().getWindow().getDecorView(), TRADING);
            inDialog(R.id.pdfViewer);
            // Exactly one file after each viewing: the cancelled round's file must have been
            // removed before the second round saves.
            File[] saved = downloads.listFiles();
            assertEquals(1, saved.length);
            // ISO-8859-1 maps every byte to one character, so the binary PDF reads without
            // decoding errors while its text markers stay searchable.
            String pdf = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Portfolio of") && pdf.contains(TRADING));
            inDialog(keep ? R.id.btn_download : R.id.btn_cancel).performClick();
            // Cancel deletes the saved file and download keeps it.
            assertEquals(keep, saved[0].exists());
        }
        assertTrue(dialogText(), dialogText().contains("Your portfolio has been downloaded"));
        // a portfolio that can't be saved (a folder holds its file's name, this minute's and the next) shows the error
        File kept = downloads.listFiles()[0];
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        // Removing every non-digit from the name leaves its twelve-digit minute stamp, which is
        // parsed back to a time.
        long at = minute.parse(kept.getName().replaceAll("\\D", "")).getTime();
        kept.delete();
        // Folders are made under this minute's and the next minute's file names, so writing the
        // PDF fails even if the minute turns during the request.
        for (long t : new long[]{at, at + 60_000}) new File(downloads, "get_portfolio" + minute.format(new Date(t)) + ".pdf").mkdir();
        investment.findViewById(R.id.features_2).findViewById(R.id.feature2_layout).performClick();
        await("the account sheet", () -> dialogText().contains(TRADING));
        tap(shownDialog().getWindow().getDecorView(), TRADING);
        // The failed save shows up only as this toast.
        await("the error", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
