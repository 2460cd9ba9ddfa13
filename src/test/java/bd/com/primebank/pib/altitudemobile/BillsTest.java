/*
 * Robolectric tests of bill payment. Each test logs in, opens the bill-pay home from the
 * dashboard, taps a tile and fills the form that the tile shows on the same activity. The test
 * then submits and taps confirm in the confirmation dialog. `enterCode` opens the code screen the
 * form started and types the code the stub server sent. `payAndGetDebit` reads the receipt and
 * then asks the server for the savings balance with a request of its own. The amount debited is
 * the balance read before submitting minus the one read after, so `balance` must be read after the
 * account is picked and before submit.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import java.time.Duration;
import java.util.Collections;

import app.common.AppConfig;
import app.http.EncryptedRequest;
import bd.com.primebank.pib.altitudemobile.ui.activity.FundTransferOtpActivity;
import kotlin.Pair;

/** Bill payments, from the dashboard's "Bills Pay" row through the server's code to the balance it moved. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * The account every payment here is made from: `pickAccount` matches spinner rows that contain
     * it, and `balance` queries the server with it.
     */
    static final String SAVINGS = "2101110000101";

    /** The bill-pay home the dashboard's "Bills Pay" row opens. */
    static Activity billsHome() throws Exception {
        // Each call logs in anew, so every test, and every pass of the card-bill loop, starts from
        // a new dashboard.
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // The "Bills Pay" entry is the second tile of the dashboard's first feature row.
        dashboard.findViewById(R.id.features_1).findViewById(R.id.feature2_layout).performClick();
        return open(awaitStarted(dashboard));
    }

    /** Taps the tile at that place of a grid of the bill-pay home. */
    static void tile(Activity menu, int grid, int place) throws InterruptedException {
        RecyclerView rv = menu.findViewById(grid);
        // A view holder exists only once the grid has laid out that position, so the test waits
        // instead of clicking on null.
        await("the tiles", () -> rv.findViewHolderForAdapterPosition(place) != null);
        rv.findViewHolderForAdapterPosition(place).itemView.performClick();
        // The tile swaps in its form on the same screen; the frame lays it out before callers look
        // up its views.
        frame();
    }

    /** Lets the main thread draw a frame (lays out the screen just opened). */
    static void frame() {
        // Unlike `idle`, `idleFor` moves the paused looper's clock forward 100 ms, so tasks posted
        // with a short delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the source account in the screen's spinner and waits for the balance the server gives. */
    static void pickAccount(Activity screen, int spinnerId, String number, int balanceId) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        // Starts at row 1 and skips row 0; every matching row is selected in turn, so the last
        // match is the one kept.
        for (int i = 1; i < spinner.getCount(); i++)
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(number)) select(spinner, i);
        // The spinner starts on row 0, so still being there means no row held the number.
        assertNotEquals(0, spinner.getSelectedItemPosition());
        TextView balance = screen.findViewById(balanceId);
        // The balance counts as arrived once the field shows any digit; forms without that field
        // skip the wait.
        if (balance != null) await("the balance", () -> balance.getText().toString().matches(".*\\d.*"));
    }

    /** Picks a spinner row as a tap does: the listener gets the row's view once the spinner is laid out. */
    static void select(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
        // The property is set only for this one `setSelection` and cleared straight after, so
        // other selections keep Robolectric's default.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The frame runs the layout through which the selection listener receives the row's view.
        frame();
    }

    /** The showing dialog that holds that view, or null. */
    static Dialog dialogWith(int id) {
        // Dialogs that have closed stay in the shown list, so only those still showing are
        // matched, taking the first one in list order.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /** Taps "confirm" in the confirmation dialog the screen shows. */
    static void confirmPayment() throws InterruptedException {
        await("the confirmation", () -> dialogWith(R.id.tv_tap_confirm) != null);
        // The confirm view is clicked inside the dialog that holds it, not inside the activity.
        dialogWith(R.id.tv_tap_confirm).findViewById(R.id.tv_tap_confirm).performClick();
    }

    /** Opens the code screen the payment started and types a code (the right one when code is null). */
    static Activity enterCode(Activity from, String code) throws Exception {
        Intent next = awaitStarted(from);
        // Fails at once if the payment started a different screen and not the code screen.
        assertEquals(FundTransferOtpActivity.class.getName(), next.getComponent().getClassName());
        Activity otp = open(next);
        // With null, the code is read from the stub's outbox for the screen's `otp_id`; a fixed
        // string such as "000000" tests a wrong code.
        type(otp, R.id.otp, code != null ? code : sms(next.getStringExtra("otp_id")));
        otp.findViewById(R.id.btn_otp_submit).performClick();
        return otp;
    }

    /** The available balance the server now gives for the account (a follow-up request). */
    static BigDecimal balance(Activity screen, String account) throws InterruptedException {
        // Slot 0 takes the response body and slot 1 the error message; an array lets the callbacks
        // and the wait lambda share them.
        String[] got = new String[2];
        new EncryptedRequest(screen, AppConfig.getBaseUrl() + "info_pull/get_account_info",
                Collections.singletonList(new Pair<>("acc_number", account)), new EncryptedRequest.ServiceCallback() {
            public void onStart() {}
            public void onResponse(String responseData) { got[0] = responseData; }
            public void onError(String message, String header) { got[1] = message; }
            public void onComplete() {}
        });
        // Waits for either callback, then fails with the server's message when the error one
        // fired.
        await("the balance", () -> got[0] != null || got[1] != null);
        assertNull(got[1], got[1]);
        // `(?s)` lets `.*` span line breaks. The value is taken with or without quotes, e.g.
        // "availableBalance":"48687.50" gives 48687.50; if the key appears more than once, the
        // greedy start keeps the last.
        return new BigDecimal(got[0].replaceAll("(?s).*\"availableBalance\":\"?([-\\d.]+).*", "$1"));
    }

    /** The receipt dialog the code screen shows, once its rows are laid out. */
    static String receipt() throws InterruptedException {
        await("the receipt", () -> dialogWith(R.id.rv_show_value) != null);
        // The frame lays out the receipt's rows; the text before it would miss them.
        frame();
        View window = dialogWith(R.id.rv_show_value).getWindow().getDecorView();
        String top = text(window);
        RecyclerView rows = window.findViewById(R.id.rv_show_value);
        // Only laid-out rows have text, so the list is read at the top and again after scrolling
        // to the last row; rows may repeat, but callers only use `contains`.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        frame();
        return top + text(window);
    }

    /** Pays with the right code and gives how much the server took from the savings account. */
    static BigDecimal payAndGetDebit(Activity menu, BigDecimal before) throws Exception {
        Activity otp = enterCode(menu, null);
        String r = receipt();
        // A receipt with "TRN" in it marks a completed payment, before the balance is checked.
        assertTrue(r, r.contains("TRN"));
        // E.g. 50000.00 before and 48687.50 after gives 1312.50. `BigDecimal.equals` compares
        // scale, so the expected amounts are written with two decimals to match the server's
        // figures.
        return before.subtract(balance(otp, SAVINGS));
    }

    /** Opens a tile's screen with the savings account picked. */
    static Activity payScreen(int grid, int place) throws Exception {
        Activity menu = billsHome();
        // The tile is tapped before the account is picked, because the spinner belongs to the form
        // the tile shows.
        tile(menu, grid, place);
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        return menu;
    }

    @Test
    public void descoBillIsPaidWithTheSmsCode() throws Exception {
        Activity menu = payScreen(R.id.rv_utility_bills, 0);
        // Read after the account is picked and before submit, so the only change that follows is
        // this payment.
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_biller_acc_number, "12345678");
        type(menu, R.id.edt_remarks, "April bill");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        // The debit is the bill amount the server holds for the number, not a figure the test
        // typed.
        assertEquals(new BigDecimal("1312.50"), payAndGetDebit(menu, before));
    }

    @Test
    public void dpdcBillIsPaidWithTheSmsCode() throws Exception {
        Activity menu = payScreen(R.id.rv_utility_bills, 1);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_biller_acc_number, "87654321");
        type(menu, R.id.edt_remarks, "DPDC bill");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        assertEquals(new BigDecimal("2205.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void btclBillIsPaidForTheMonthPicked() throws Exception {
        Activity menu = payScreen(R.id.rv_utility_bills, 2);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_btcl_acc_number, "029876543");
        // Tapping the date field opens a month picker; OK keeps whatever month it starts on.
        menu.findViewById(R.id.edt_last_pay_date).performClick();
        dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
        // The field must show a three-letter word, a space and four digits.
        assertTrue(((TextView) menu.findViewById(R.id.edt_last_pay_date)).getText().toString().matches("\\w{3} \\d{4}"));
        type(menu, R.id.edt_remarks, "Phone bill");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        assertEquals(new BigDecimal("920.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void bracuTuitionIsPaidBySlip() throws Exception {
        Activity menu = payScreen(R.id.rv_tution_fee, 0);
        BigDecimal before = balance(menu, SAVINGS);
        // This tile needs only a slip number; the amount comes from the server.
        type(menu, R.id.edt_slip_number, "SLIP1001");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        assertEquals(new BigDecimal("45000.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void metlifePremiumIsPaid() throws Exception {
        Activity menu = billsHome();
        tile(menu, R.id.rv_insure, 0);
        Spinner premium = menu.findViewById(R.id.spinner_premium);
        // The premium list comes from the server, so the test waits for more than the first row
        // before picking row 1.
        await("the premiums", () -> premium.getCount() > 1);
        select(premium, 1);
        // Here the account is picked after the premium, so `balance` is read only once both are
        // set.
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_customer_id, "ML-778899");
        type(menu, R.id.edt_transfer_amount, "1500");
        type(menu, R.id.edt_remarks, "May premium");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        assertEquals(new BigDecimal("1500.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void vatIsPaidByBin() throws Exception {
        Activity menu = payScreen(R.id.rv_vat_tax, 0);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_vat_bin_number, "000123456789");
        // A typed amount is debited exactly: 500 becomes 500.00.
        type(menu, R.id.edt_payment_amount, "500");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        assertEquals(new BigDecimal("500.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void cardBillIsPaidToTheSavedCard() throws Exception {
        // in taka, and in dollars at the server's rate (110.50)
        for (String[] paid : new String[][]{{"700", "700.00"}, {"10", "1105.00"}}) {
            // Each pass logs in again and reads its own starting balance, so the two payments
            // don't affect each other's debit.
            Activity menu = billsHome();
            tile(menu, R.id.rv_card_bill, 0);
            Spinner card = menu.findViewById(R.id.spinner_beneficiary);
            await("the saved cards", () -> card.getCount() > 1);
            select(card, 1);
            // Picking the saved card fills the name field from that card.
            assertEquals("BOB HASAN", ((TextView) menu.findViewById(R.id.edt_beneficiary_name)).getText().toString());
            pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
            BigDecimal before = balance(menu, SAVINGS);
            type(menu, R.id.edt_amount, paid[0]);
            if (paid[0].equals("10")) {
                // This switch puts the amount in dollars; the shown total must then reach 10 ×
                // 110.50 = 1105.00 before submit.
                menu.findViewById(R.id.language_switch_en).performClick();
                await("the dollar rate", () -> text(menu.findViewById(R.id.txtv_amount_show)).contains("1105"));
            }
            type(menu, R.id.edt_remarks, "Card bill");
            menu.findViewById(R.id.btn_submit).performClick();
            confirmPayment();
            // The first pass expects 700 BDT debited as 700.00, the second 10 USD debited as
            // 1105.00 BDT.
            assertEquals(new BigDecimal(paid[1]), payAndGetDebit(menu, before));
        }
    }

    @Test
    public void wrongCodeIsRefusedAndNothingIsPaid() throws Exception {
        Activity menu = payScreen(R.id.rv_utility_bills, 0);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_biller_acc_number, "22334455");
        type(menu, R.id.edt_remarks, "May bill");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        // "000000" stands for a wrong code and must not be the one the server sent for this
        // `otp_id`.
        Activity otp = enterCode(menu, "000000");
        await("the refusal", () -> dialogText().contains("Invalid OTP"));
        // Read through the code screen after the refusal, and the balance must equal the starting
        // one exactly.
        assertEquals(before, balance(otp, SAVINGS));
    }

    @Test
    public void amountOverTheBalanceAsksForNoCode() throws Exception {
        Activity menu = payScreen(R.id.rv_vat_tax, 0);
        type(menu, R.id.edt_vat_bin_number, "000123456789");
        // An amount far above the savings balance.
        type(menu, R.id.edt_payment_amount, "99999999");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        // The form refuses the amount only after the confirm tap, with a toast and no request.
        await("the warning", () -> "Your Current Balance is Low".equals(ShadowToast.getTextOfLatestToast()));
        // A null next intent means the code screen was never started.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void btclChecksEachFieldAndTheServerKnowsTheBill() throws Exception {
        Activity menu = billsHome();
        tile(menu, R.id.rv_utility_bills, 2);
        menu.findViewById(R.id.btn_submit).performClick();
        // The checks run in order: account (toast), number, date, remark (field errors), then the
        // server's lookup; each submit fails at the first gap.
        assertEquals("Kindly Select your transfer Account !!", ShadowToast.getTextOfLatestToast());
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        TextView number = menu.findViewById(R.id.edt_btcl_acc_number), date = menu.findViewById(R.id.edt_last_pay_date);
        menu.findViewById(R.id.btn_submit).performClick();
        assertEquals("Fil-Up the BTCL A/C Number.", String.valueOf(number.getError()));
        number.setText("011111111");
        menu.findViewById(R.id.btn_submit).performClick();
        assertEquals("Fil-Up the Last Pay Date.", String.valueOf(date.getError()));
        date.performClick();
        // Picking a month clears the date gap, so the next submit reaches the remark check.
        dialogWith(R.id.btnOk).findViewById(R.id.btnOk).performClick();
        menu.findViewById(R.id.btn_submit).performClick();
        assertEquals("Fil-Up the Remark.", String.valueOf(((TextView) menu.findViewById(R.id.edt_remarks)).getError()));
        type(menu, R.id.edt_remarks, "Phone bill");
        menu.findViewById(R.id.btn_submit).performClick();
        // Every local check passes, so the refusal for an unknown number comes from the server's
        // answer.
        await("the server's answer", () -> dialogText().contains("No unpaid bill found for 011111111"));
    }

    /** All the rows the confirmation dialog shows. */
    private static String confirmation() throws InterruptedException {
        await("the confirmation", () -> dialogWith(R.id.tv_tap_confirm) != null);
        // The frame lays out the confirmation rows before their text is read.
        frame();
        return text(dialogWith(R.id.tv_tap_confirm).getWindow().getDecorView());
    }

    @Test
    public void primeAsiaTuitionIsPaidForTheYearPicked() throws Exception {
        Activity menu = payScreen(R.id.rv_tution_fee, 1);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_slip_number, "Spring");
        type(menu, R.id.edt_student_id, "PAU-2201");
        type(menu, R.id.edt_student_name, "Rafi Karim");
        type(menu, R.id.edt_transfer_amount, "30000");
        menu.findViewById(R.id.btn_submit).performClick();
        // Every field is typed but the year, and the form still refuses with a toast.
        assertEquals("Mandatory fields are required", ShadowToast.getTextOfLatestToast());
        // Row 1 is the first real year entry after row 0.
        select(menu.findViewById(R.id.spinner_year), 1);
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        assertEquals(new BigDecimal("30000.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void buetFeeIsPaidByStudentId() throws Exception {
        Activity menu = payScreen(R.id.rv_tution_fee, 2);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_student_id, "1705002");
        menu.findViewById(R.id.btn_submit).performClick();
        // `confirmation()` is called twice, once for the message and once for the check; the name
        // shown comes from the server's lookup of the student id.
        assertTrue(confirmation(), confirmation().contains("Nusrat Jahan"));
        confirmPayment();
        assertEquals(new BigDecimal("12500.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void buetFeeOfTheTypedKindPaysTheAmountTyped() throws Exception {
        Activity menu = payScreen(R.id.rv_tution_fee, 2);
        BigDecimal before = balance(menu, SAVINGS);
        TextView amount = menu.findViewById(R.id.edt_transfer_amount);
        // The amount field stays hidden until a payment type that needs it is picked.
        assertEquals(View.GONE, amount.getVisibility());
        Spinner types = menu.findViewById(R.id.spinner_payment_type);
        assertEquals("Due Fee", types.getItemAtPosition(1));
        select(types, 1);
        assertEquals(View.VISIBLE, amount.getVisibility());
        type(menu, R.id.edt_student_id, "1705001");
        menu.findViewById(R.id.btn_submit).performClick();
        // With the amount field shown but empty, submit sets an error on it instead of opening the
        // confirmation.
        assertNotNull(amount.getError());
        type(menu, R.id.edt_transfer_amount, "3000");
        menu.findViewById(R.id.btn_submit).performClick();
        assertTrue(confirmation(), confirmation().contains("Tanvir Ahmed"));
        confirmPayment();
        assertEquals(new BigDecimal("3000.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void otherBankCardBillIsPaidToTheSavedCard() throws Exception {
        Activity menu = billsHome();
        tile(menu, R.id.rv_card_bill, 1);
        Spinner card = menu.findViewById(R.id.spinner_beneficiary);
        await("the saved cards", () -> card.getCount() > 1);
        // Exactly two entries: row 0 and the one saved card, which row 1 selects.
        assertEquals(2, card.getCount());
        select(card, 1);
        // Picking the saved card fills the to-account field with its card number.
        assertEquals("4387200011112222", ((TextView) menu.findViewById(R.id.edt_to_acc)).getText().toString());
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.edt_transfer_amount, "1000");
        type(menu, R.id.edt_transfer_info, "ECB card bill");
        menu.findViewById(R.id.btn_submit).performClick();
        // The confirmation total is 1,011.50 for 1000 typed, so 11.50 is added on top; the debit
        // below must equal this total, not the typed amount.
        assertTrue(confirmation(), confirmation().contains("1,011.50"));
        confirmPayment();
        assertEquals(new BigDecimal("1011.50"), payAndGetDebit(menu, before));
    }

    /** The EkPay form of the biller tapped in the list the EkPay tile opens, with the savings account picked. */
    private static Activity ekpayForm(String biller) throws Exception {
        Activity menu = billsHome();
        // The EkPay tile is the fourth utility tile; it opens a biller list before any form
        // appears.
        tile(menu, R.id.rv_utility_bills, 3);
        InvestmentTest.tap(menu.findViewById(R.id.categoryRecyclerView), biller);
        // The input field is built after the biller is tapped, so the test waits for it before
        // picking the account.
        await("the biller's fields", () -> menu.findViewById(R.id.dynamic_edt) != null);
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        return menu;
    }

    @Test
    public void ekpayBillIsPaidForTheCustomerNumber() throws Exception {
        Activity menu = ekpayForm("Northern Electricity Supply");
        BigDecimal before = balance(menu, SAVINGS);
        type(menu, R.id.dynamic_edt, "600011112222");
        menu.findViewById(R.id.btn_submit).performClick();
        assertTrue(confirmation(), confirmation().contains("Alice Rahman"));
        // Before confirming, `TransferTest.receipt` must show a "Customer Name" row that holds the
        // name the server returned for the number.
        assertTrue(TransferTest.receipt(), TransferTest.receipt().contains("Customer Name\nAlice Rahman"));
        confirmPayment();
        // 950.00 is the bill amount the server holds for this customer number.
        assertEquals(new BigDecimal("950.00"), payAndGetDebit(menu, before));
    }

    @Test
    public void ekpayUnknownCustomerNumberShowsTheServersMessage() throws Exception {
        Activity menu = ekpayForm("City Water Supply");
        type(menu, R.id.dynamic_edt, "WASA-0000");
        menu.findViewById(R.id.btn_submit).performClick();
        // Unlike the paid case, an unknown number makes the server answer with a message dialog,
        // and no confirmation appears.
        await("the server's answer", () -> dialogText().contains("No unpaid bill found for WASA-0000"));
    }
}
