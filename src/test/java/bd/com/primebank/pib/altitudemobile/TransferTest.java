/*
 * Drives the fund-transfer screens in Robolectric as user alice. It opens the Fund Transfer grid
 * from the dashboard, taps a method's tile, fills the form, confirms the summary dialog and types
 * the OTP that the server sent, and then reads the savings balance again on a fresh own-account
 * form to check the debit including any charge. Spinners, grids and dialogs are driven by
 * hand-made layout passes and looper idling, and every step waits for the view it needs through
 * await. Other tests add and delete beneficiaries, and check the form's validation, a low balance
 * and a wrong OTP.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The fund transfers (own account, this bank, other bank by BEFTN/RTGS/NPSB, bKash, Nagad, donation, cash by code) and beneficiaries. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /** Taps "Fund Transfer" on the dashboard. */
    private static Activity transferMenu() throws Exception {
        // Every call logs in again, so each form starts with balances as the server holds them
        // now.
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        dashboard.findViewById(R.id.features_1).findViewById(R.id.feature1_layout).performClick();
        // The dashboard tile starts a new activity, and open turns that started intent into the
        // Fund Transfer activity.
        return open(awaitStarted(dashboard));
    }

    /** Taps the tile at that position of the grid the screen shows. */
    static void tapTile(Activity screen, int gridId, int tile) throws InterruptedException {
        // The grid may not be inflated yet, and findViewHolderForAdapterPosition has no holder
        // until a layout pass creates the rows, hence the await and then laidOut.
        await("the grid", () -> screen.findViewById(gridId) != null);
        RecyclerView grid = screen.findViewById(gridId);
        laidOut(grid);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
    }

    /** Opens the transfer form of that tile of the Fund Transfer grid. */
    private static Activity transferScreen(int tile) throws Exception {
        Activity menu = transferMenu();
        tapTile(menu, R.id.transfer_methods, tile);
        // The form replaces the grid inside the same activity, so the grid's absence marks the
        // switch and the menu activity is what gets returned.
        await("the transfer form", () -> menu.findViewById(R.id.transfer_methods) == null);
        return menu;
    }

    /** Picks the spinner's first row that shows the text. */
    static void pick(Activity screen, int spinnerId, String shown) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        // The lambda cannot assign a local variable, so the matching index goes into a one-element
        // array.
        int[] row = {-1};
        await("a row with " + shown, () -> {
            // The adapter is checked on every pass because it may still be null or empty while the
            // rows are being fetched.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
                if (String.valueOf(spinner.getAdapter().getItem(i)).contains(shown)) return (row[0] = i) >= 0;
            return false;
        });
        select(spinner, row[0]);
    }

    /**
     * Selects the row as a tap in the drop-down does, with the layout passes a phone makes (the
     * paused looper makes none; Robolectric's one-argument setSelection would report the pick twice).
     */
    static void select(Spinner spinner, int row) {
        spinner.setSelection(row, false);
        // Each pass runs the work that the previous layout posted to the main looper and then lays
        // the spinner out again, so the selection reaches the form's listener.
        for (int pass = 0; pass < 3; pass++) {
            shadowOf(Looper.getMainLooper()).idle();
            spinner.forceLayout();
            laidOut(spinner);
        }
    }

    /** The balance shown once the source account is picked (with the fetch for it finished). */
    static BigDecimal shownBalance(Activity screen) throws InterruptedException {
        TextView balance = screen.findViewById(R.id.txv_balance_usd_bdt);
        // Waits until the label holds at least one digit, which is when the balance fetch for the
        // picked account has filled it in.
        await("the balance", () -> balance.getText().toString().matches(".*\\d.*"));
        // Keeps only digits and dots, so "BDT 12,345.67" parses as 12345.67.
        return new BigDecimal(balance.getText().toString().replaceAll("[^0-9.]", ""));
    }

    /** Lays the view tree out on a phone-sized screen (lists make their rows) and gives its text. */
    static String laidOut(View view) {
        // An exact 1080 by 1920 size makes RecyclerViews and dialogs create their rows the way a
        // phone screen would.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return text(view);
    }

    /** The text of the newest dialog, laid out, or "" when none is showing. */
    static String receipt() {
        Dialog d = shownDialog();
        return d != null ? laidOut(d.getWindow().getDecorView()) : "";
    }

    /** The code in the newest message of that kind (OTP, CASHCODE) the server sent to a phone. */
    static String lastSent(String kind) throws Exception {
        // The kind is padded with a space on each side before sent searches for the message, and
        // the value of its "code" field is returned.
        return field(sent(" " + kind + " "), "code");
    }

    static String lastOtp() throws Exception {
        return lastSent("OTP");
    }

    /** Taps "confirm" on the summary the screen shows. */
    static void confirmSummary() throws InterruptedException {
        // The dialog must have been laid out with text and contain the confirm view, since a
        // loader dialog can be the newest one before the summary appears.
        await("the summary", () -> receipt().length() > 0 && shownDialog().findViewById(R.id.tv_tap_confirm) != null);
        shownDialog().findViewById(R.id.tv_tap_confirm).performClick();
    }

    /** Confirms the summary, enters the sent code on the OTP screen and submits it. */
    private static void confirmAndPay(Activity screen) throws Exception {
        confirmSummary();
        Activity otp = open(awaitStarted(screen));
        // The OTP is read from the newest OTP message after the summary was confirmed, so it
        // belongs to this transfer.
        type(otp, R.id.otp, lastOtp());
        otp.findViewById(R.id.btn_otp_submit).performClick();
    }

    /** Picks the row at that position once the spinner has it. */
    private static void pickAt(Activity screen, int spinnerId, int row) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        // Waits until the adapter has more rows than the index, so selecting it cannot go out of
        // range.
        await("row " + row, () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > row);
        select(spinner, row);
    }

    static BigDecimal savingsPicked(Activity screen) throws InterruptedException {
        // The savings account is found by the number its row shows, not by position, so a change
        // in row order does not break the pick.
        pick(screen, R.id.spinner_from_acc, "2101110000101");
        return shownBalance(screen);
    }

    /** Fills a transfer form from the savings account and submits it; gives the balance before. */
    private static BigDecimal fillAndSubmit(Activity screen, int toSpinner, String to, String amount) throws InterruptedException {
        BigDecimal before = savingsPicked(screen);
        // A null target skips the beneficiary pick, which is used for the donation, where the
        // organisation spinner already set the recipient.
        if (to != null) pick(screen, toSpinner, to);
        type(screen, R.id.edt_transfer_amount, amount);
        type(screen, R.id.edt_transfer_info, "Test payment");
        screen.findViewById(R.id.btn_submit).performClick();
        return before;
    }

    /** The balance of the savings account as the transfer form shows it when it is picked again. */
    private static BigDecimal savingsBalanceNow() throws Exception {
        // Uses a brand-new login and own-account form (tile 0), because the screen that made the
        // transfer may still show the old balance.
        return savingsPicked(transferScreen(0));
    }

    private static void payAndExpectDebit(Activity screen, BigDecimal before, String debit) throws Exception {
        confirmAndPay(screen);
        await("the receipt", () -> receipt().contains("Transfer Reference"));
        // BigDecimal.equals also compares scale: 50000.00 minus 1011.50 gives 48988.50, which
        // matches a shown balance with two decimals, but an expected debit written with a
        // different scale can fail even though the value is equal.
        assertEquals(before.subtract(new BigDecimal(debit)), savingsBalanceNow());
    }

    @Test
    public void ownAccountTransferMovesTheMoneyWithTheSentCode() throws Exception {
        Activity screen = transferScreen(0);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_own_to_acc, "2101120000202", "1000");
        payAndExpectDebit(screen, before, "1000");
    }

    @Test
    public void sameBankTransferToABeneficiary() throws Exception {
        Activity screen = transferScreen(1);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Bob Hasan", "500");
        payAndExpectDebit(screen, before, "500");
    }

    @Test
    public void otherBankTransferByBeftnAddsItsCharge() throws Exception {
        Activity screen = transferScreen(2);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Rina Akter", "1000");
        // The 1011.50 debit is the 1000 sent plus 11.50 charged for BEFTN.
        payAndExpectDebit(screen, before, "1011.50");
    }

    @Test
    public void bkashTransferAddsItsCharge() throws Exception {
        Activity screen = transferScreen(3);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Rina bKash", "1000");
        // Picking the bKash beneficiary fills the wallet number into the form's account field.
        assertEquals("01811000077", ((TextView) screen.findViewById(R.id.edt_acc_card_no)).getText().toString());
        payAndExpectDebit(screen, before, "1015");
    }

    @Test
    public void donationToAnOrganisation() throws Exception {
        Activity screen = transferScreen(6);
        pick(screen, R.id.spinner_orginization, "Children");
        // The organisation's account number is filled in after the pick, so the test waits for it
        // before submitting.
        await("the organisation's account", () -> text(screen.findViewById(R.id.txt_transfer_acc_no)).contains("9901000000011"));
        BigDecimal before = fillAndSubmit(screen, 0, null, "300");
        payAndExpectDebit(screen, before, "300");
    }

    @Test
    public void cashByCodeSendsTheSecretCode() throws Exception {
        Activity screen = transferScreen(5);
        // The cash-by-code form is driven by row position instead, taking the second account row
        // once the list has loaded.
        pickAt(screen, R.id.spinner_from_acc, 1);
        // The return value is not needed, but waiting for it makes sure the balance fetch has
        // finished before typing.
        shownBalance(screen);
        type(screen, R.id.edt_beneficiary_mbl, "01711000055");
        type(screen, R.id.edt_transfer_amount, "2000");
        type(screen, R.id.edt_transfer_info, "For Rafi");
        screen.findViewById(R.id.btn_submit).performClick();
        confirmAndPay(screen);
        String[] shown = {""};
        // The receipt text is kept from the same check that ended the wait, so the assertion tests
        // exactly the text that was seen.
        await("the receipt", () -> (shown[0] = receipt()).contains("Secret Cash Code"));
        // The receipt must show the code from the newest CASHCODE message, and the receipt text is
        // given as the failure message.
        assertTrue(shown[0], shown[0].contains(lastSent("CASHCODE")));
    }

    @Test
    public void beneficiaryIsAddedThenDeleted() throws Exception {
        Activity menu = transferMenu();
        menu.findViewById(R.id.add_bene_layout).performClick();
        Activity home = open(awaitStarted(menu));
        tapTile(home, R.id.beneficiary_recycler, 3);
        home.findViewById(R.id.toggle_add_beneficiary).performClick();
        // 10000000 plus nextInt(89999999) always gives eight digits, so the number has eleven
        // digits and is fresh on each run, which keeps the add from being a duplicate.
        String number = "017" + (10000000 + new java.util.Random().nextInt(89999999));
        await("the add form", () -> home.findViewById(R.id.edt_acc_number) != null);
        type(home, R.id.edt_acc_number, number);
        type(home, R.id.edt_beneficiary_name, "Test Wallet");
        home.findViewById(R.id.btn_submit).performClick();
        await("the server's answer", () -> dialogText().contains("Added Successfully"));
        confirmDialog();
        // Confirming the dialog leaves the add form, so the wallet tile is tapped again to reach
        // the view toggle.
        tapTile(home, R.id.beneficiary_recycler, 3);
        home.findViewById(R.id.toggle_view_beneficiary).performClick();
        await("the list", () -> home.findViewById(R.id.rv_beneficiary_show) != null);
        RecyclerView list = home.findViewById(R.id.rv_beneficiary_show);
        // Lays the list out on each check so rows for newly loaded items exist before their text
        // is searched.
        await("the list with the new one", () -> list.getAdapter() != null && laidOut(list).contains(number));
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).contains(number)) list.getChildAt(i).findViewById(R.id.image_delete).performClick();
        await("the question", () -> dialogText().contains("Delete"));
        confirmDialog();
        // Passes once a fresh layout of the list no longer shows the number after the delete.
        await("the list without it", () -> !laidOut(list).contains(number));
    }

    @Test
    public void mobileTransferFormChecksEachFieldBeforeTheSummary() throws Exception {
        Activity screen = transferScreen(3);
        View submit = screen.findViewById(R.id.btn_submit);
        submit.performClick();
        // Nothing has been chosen yet, so the first check to fail is the missing source account,
        // and it is reported by a toast rather than a field error.
        assertEquals("Mandatory fields are required", ShadowToast.getTextOfLatestToast());
        savingsPicked(screen);
        submit.performClick();
        assertEquals("Beneficiary fields are required", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.spinner_beneficiary, "Rina bKash");
        submit.performClick();
        // Once both spinners are set, the amount and narration checks report errors on their
        // fields, one at a time, in the order shown here.
        assertEquals("Field cannot be left blank.", ((TextView) screen.findViewById(R.id.edt_transfer_amount)).getError().toString());
        type(screen, R.id.edt_transfer_amount, "0");
        submit.performClick();
        assertEquals("Amount should be greater than zero.", ((TextView) screen.findViewById(R.id.edt_transfer_amount)).getError().toString());
        type(screen, R.id.edt_transfer_amount, "100");
        submit.performClick();
        assertEquals("Narration is required!", ((TextView) screen.findViewById(R.id.edt_transfer_info)).getError().toString());
        // No summary dialog may appear while any field is invalid.
        assertEquals("", receipt());
    }

    @Test
    public void amountOverTheBalanceStopsBeforeTheCode() throws Exception {
        Activity screen = transferScreen(3);
        fillAndSubmit(screen, R.id.spinner_beneficiary, "Rina bKash", "99999999");
        confirmSummary();
        // The balance check happens when the summary is confirmed, and it must start no OTP
        // screen.
        assertEquals("Your Current Balance is Low", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsTheServersAnswerAndMovesNothing() throws Exception {
        Activity screen = transferScreen(3);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Rina bKash", "100");
        confirmSummary();
        Activity otp = open(awaitStarted(screen));
        String code = lastOtp();
        // Adds one to the sixth digit modulo 10, for example "123459" becomes "123450", so the
        // code stays six digits but is wrong; the code must be at least six characters long with a
        // digit in sixth place.
        type(otp, R.id.otp, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        otp.findViewById(R.id.btn_otp_submit).performClick();
        await("the server's answer", () -> dialogText().contains("Invalid OTP"));
        confirmDialog();
        // After the server's refusal is confirmed, the OTP screen closes itself and the balance
        // must stay as it was before.
        assertTrue(otp.isFinishing());
        assertEquals(before, savingsBalanceNow());
    }

    /** Picks another bank's channel (R.id.btn_rtgs, btn_npsb) on the Other Bank form and waits for its beneficiaries. */
    private static Activity otherBankBy(int channel) throws Exception {
        Activity screen = transferScreen(2);
        // Picking a BEFTN beneficiary first makes sure the BEFTN adapter is loaded before the
        // channel is switched.
        pick(screen, R.id.spinner_beneficiary, "Rina Akter");
        Spinner beneficiaries = screen.findViewById(R.id.spinner_beneficiary);
        Object beftnList = beneficiaries.getAdapter();
        screen.findViewById(channel).performClick();
        // Compares by identity: the channel tap is done once the spinner holds a new adapter
        // instance, not once its rows change.
        await("the channel's beneficiaries", () -> beneficiaries.getAdapter() != beftnList);
        return screen;
    }

    @Test
    public void otherBankTransferByRtgsAddsItsCharge() throws Exception {
        Activity screen = otherBankBy(R.id.btn_rtgs);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Rina Akter", "1000");
        // 1057.50 is the 1000 sent plus 57.50 charged for RTGS.
        payAndExpectDebit(screen, before, "1057.50");
    }

    @Test
    public void npsbTransferToABeneficiaryAddsItsCharge() throws Exception {
        Activity screen = otherBankBy(R.id.btn_npsb);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Rina NPSB", "1000");
        // The summary already shows the 5.75 NPSB charge in its grand total, with a thousands
        // separator, before payment.
        await("the summary with the charge", () -> receipt().contains("Grand Total\nBDT 1,005.75"));
        payAndExpectDebit(screen, before, "1005.75");
    }

    @Test
    public void nagadTransferAddsItsCharge() throws Exception {
        Activity screen = transferScreen(4);
        BigDecimal before = fillAndSubmit(screen, R.id.spinner_beneficiary, "Sumon Nagad", "1000");
        payAndExpectDebit(screen, before, "1010");
    }

    /** Opens the beneficiaries' screen from the Fund Transfer menu. */
    private static Activity beneficiaries() throws Exception {
        Activity menu = transferMenu();
        menu.findViewById(R.id.add_bene_layout).performClick();
        return open(awaitStarted(menu));
    }

    /** Whether a loader or dialog still covers the screen. */
    private static boolean covered(Activity screen) {
        // Only dialogs whose wrapped context is this activity count, so dialogs still recorded
        // from earlier screens are ignored.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen);
    }

    @Test
    public void npsbBeneficiaryIsAddedAndListed() throws Exception {
        Activity home = beneficiaries();
        tapTile(home, R.id.beneficiary_recycler, 2);
        home.findViewById(R.id.toggle_add_beneficiary).performClick();
        await("the add form", () -> home.findViewById(R.id.spinner_bank_name) != null);
        pick(home, R.id.spinner_bank_name, "Eastern Commerce Bank");
        // nextDouble is below 1, so the added part stays under 89999999999 and the suffix always
        // has eleven digits, giving a thirteen-digit number starting with 15.
        String number = "15" + (10000000000L + (long) (new java.util.Random().nextDouble() * 89999999999L));
        type(home, R.id.edt_account_or_card_number, number);
        type(home, R.id.edt_beneficiary_name, "Test NPSB");
        home.findViewById(R.id.btn_submit).performClick();
        await("the server's answer", () -> dialogText().contains("Added Successfully"));
        confirmDialog();
        tapTile(home, R.id.beneficiary_recycler, 2);
        home.findViewById(R.id.toggle_view_beneficiary).performClick();
        await("the list", () -> home.findViewById(R.id.rv_beneficiary_show) != null);
        RecyclerView list = home.findViewById(R.id.rv_beneficiary_show);
        await("the list with the new one", () -> list.getAdapter() != null && laidOut(list).contains(number));
    }

    /** Adds the number as a DESCO bill beneficiary from the beneficiaries' screen. */
    private static void addDescoBeneficiary(Activity home, String number) throws InterruptedException {
        tapTile(home, R.id.beneficiary_recycler, 9);
        // The DESCO tile offers no list view, only the add form.
        assertEquals(View.GONE, home.findViewById(R.id.toggle_view_beneficiary).getVisibility());
        home.findViewById(R.id.toggle_add_beneficiary).performClick();
        await("the add form", () -> home.findViewById(R.id.edt_biller_acc_number) != null);
        assertEquals("DESCO A/C Number", text(home.findViewById(R.id.txtv_biller_acc_number_lbl)).trim());
        type(home, R.id.edt_biller_acc_number, number);
        type(home, R.id.edt_beneficiary_name, "Home meter");
        home.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void billBeneficiaryIsAddedOnceOnly() throws Exception {
        Activity home = beneficiaries();
        // The same eight-digit number is added twice, so the second attempt must meet the
        // duplicate check.
        String number = String.valueOf(10000000 + new java.util.Random().nextInt(89999999));
        addDescoBeneficiary(home, number);
        await("the server's answer", () -> dialogText().contains("Added Successfully"));
        confirmDialog();
        // Waits until every dialog is gone and the add form has closed, so the second add starts
        // again from the tile grid.
        await("the kinds again", () -> !covered(home) && home.findViewById(R.id.edt_biller_acc_number) == null);
        addDescoBeneficiary(home, number);
        await("the server's answer", () -> dialogText().contains("already added"));
    }
}
