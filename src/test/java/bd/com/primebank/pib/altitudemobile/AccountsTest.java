/*
 * Robolectric tests that log in to the dashboard against the stub bank server and walk a user's
 * taps through account and card details, adding an account, FDR, DPS and virtual-card opening,
 * product pages and My QR. Every test starts with a fresh login. It then moves from screen to
 * screen the same way each time: a click makes the current activity start another, `awaitStarted`
 * polls for that intent and `open` builds and resumes the activity it names. Server replies arrive
 * on other threads, so every check that depends on them goes through `await`, which idles the main
 * looper until the condition holds. Money tests read a balance, act, reopen the same form and
 * compare the balance it shows.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static bd.com.primebank.pib.altitudemobile.InvestmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigDecimal;

import bd.com.primebank.pib.altitudemobile.ui.activity.acc_card_info.AccountCardDetailsActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.OtpActivity;

/** Account and card details, adding them to the profile, the virtual card, FDR and DPS opening, product pages, My QR and the history list. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /** Opens the screen a text on the dashboard's slider leads to, on the tab the toggle shows. */
    private static Activity card(Activity dashboard, int toggle, String shown) throws Exception {
        // The toggle picks which tab the slider shows, so the text passed in must be on that tab;
        // `tap` then looks for it inside the view pager.
        dashboard.findViewById(toggle).performClick();
        tap(dashboard.findViewById(R.id.viewPager), shown);
        // Robolectric only records a started activity, so the test waits for the intent and builds
        // the next screen itself with that intent's extras.
        return open(awaitStarted(dashboard));
    }

    /** The products menu's screen for a row, from the dashboard's products tile. */
    private static Activity product(Activity dashboard, String row) throws Exception {
        // The products tile is the third tile of the dashboard's second feature row.
        dashboard.findViewById(R.id.features_2).findViewById(R.id.feature3_layout).performClick();
        Activity products = open(awaitStarted(dashboard));
        tap(products.getWindow().getDecorView(), row);
        // The row's screen is started by the products screen, not by the dashboard, so the wait is
        // on `products`.
        return open(awaitStarted(products));
    }

    @Test
    public void accountDetailsShowTheServersSummaryAndStatement() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // a posting for the statement: BDT 1 from the trading account into the account
        dashboard.findViewById(R.id.features_3).findViewById(R.id.feature1_layout).performClick();
        // The investment screen is started from the first tile of the dashboard's third feature
        // row.
        Activity investment = open(awaitStarted(dashboard));
        investment.findViewById(R.id.features_2).findViewById(R.id.feature1_layout).performClick();
        Activity withdraw = open(awaitStarted(investment));
        pick(withdraw, R.id.spinner_invest_code, TRADING);
        // Waits for the trading account's balance before withdrawing, so the form holds the
        // server's figure when it is submitted.
        awaitMoney(withdraw, R.id.txtAvailableBalance);
        withdraw(withdraw, "1", null);
        // Waits for the success dialog, so the statement fetched below already includes this
        // withdrawal.
        inDialog(R.id.txv_success_type);
        Activity details = card(dashboard, R.id.toggle_account, ACCOUNT);
        assertTrue(details instanceof AccountCardDetailsActivity);
        View summary = details.findViewById(R.id.card_statement);
        // The branch field shows "101" only once the server's account info has been bound to the
        // summary card.
        await("the server's account info", () -> "101".equals(((TextView) summary.findViewById(R.id.tv_account_branch_name)).getText().toString()));
        details.findViewById(R.id.btn_view_history).performClick();
        // The statement is fetched only after the history button is pressed, and it must list the
        // withdrawal narration posted at the start of this test.
        await("the statement", () -> text(details.findViewById(R.id.rv_acc_transaction_history)).contains("Trading account withdraw"));
    }

    @Test
    public void debitCardsOfTheAccountShowTheirCvvOnTapAndCloseOnRotation() throws Exception {
        Activity details = card(loginToDashboard("alice", "Alice@1234"), R.id.toggle_account, ACCOUNT);
        details.findViewById(R.id.btn_get_debit_card).performClick();
        // The debit cards load into a dialog's list, so the list is found through the showing
        // dialog and not through the activity.
        RecyclerView cards = (RecyclerView) inDialog(R.id.cardRecycler);
        await("the account's debit card", () -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.eye_btn).performClick();
        // The eye button reveals the card number and CVV in the same row; both are read from all
        // the text the list shows.
        await("the card's CVV", () -> text(cards).contains("4599010011112222") && text(cards).contains("789"));
        // the system recreates the screen (rotation): the sheet, whose cards aren't kept, closes
        details.recreate();
        // Runs the recreation's queued lifecycle work before the dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Closed dialogs stay in `getShownDialogs`, so only a dialog that still shows the card
        // list fails the test.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.cardRecycler) != null));
    }

    @Test
    public void creditCardDetailsShowTheServersLimitsInBothCurrencies() throws Exception {
        Activity details = card(loginToDashboard("alice", "Alice@1234"), R.id.toggle_card, "Credit Card");
        TextView limit = details.findViewById(R.id.txtv_card_total_limit_amount);
        // The BDT limit uses lakh grouping, e.g. 200000 shows as "2,00,000.00", and the test
        // matches that exact text.
        await("the card's BDT side", () -> limit.getText().toString().equals("BDT 2,00,000.00"));
        details.findViewById(R.id.btn_currency_usd).performClick();
        // Checked without waiting: the USD figures must already be on hand from the reply that
        // filled the BDT side.
        assertEquals("USD 1,500.00", ((TextView) details.findViewById(R.id.txtv_card_available_limit_amount)).getText().toString());
    }

    @Test
    public void addingAnAccountOfTheCustomerPutsItOnTheProfileOnce() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        Activity add = openMenuRow(openMenu(dashboard), "Add PBL Account");
        View submit = add.findViewById(R.id.add_item).findViewById(R.id.btn_submit);
        submit.performClick();
        // An empty submit only sets an error on the field; no screen starts and no request goes
        // out.
        assertEquals("Enter the account or card", String.valueOf(((TextView) add.findViewById(R.id.edt_acc_card_no_register)).getError()));
        type(add, R.id.edt_acc_card_no_register, "2101110000808");
        type(add, R.id.edt_mobile_number_register, "1711000001");
        submit.performClick();
        Intent otpIntent = awaitStarted(add);
        assertEquals(OtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        // The trailing space after the id stops a match on a longer id that begins with the same
        // digits, e.g. "12" inside "123".
        assertEquals("account_add", field(sent("OTP otp_id=" + otpIntent.getStringExtra("otp_id") + " "), "purpose"));
        Activity otp = open(otpIntent);
        type(otp, R.id.otp, sms(otpIntent.getStringExtra("otp_id")));
        otp.findViewById(R.id.btn_otp_submit).performClick();
        // Robolectric doesn't hand a finished activity's result back, so the OTP screen's result
        // code and intent are fed to the add screen by hand.
        shadowOf(add).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        await("the server's answer", () -> dialogText().contains("Account Added Successfully"));
        confirmDialog();
        // Confirming the success dialog starts a screen whose withdrawal target must be the newly
        // added account.
        assertEquals(ACCOUNT, withdrawalTarget(open(awaitStarted(add))));

        // Same fields, submitted a second time: the server must refuse, so the account lands on
        // the profile only once.
        submit.performClick();
        await("the server's refusal", () -> dialogText().contains("already on your profile"));
    }

    @Test
    public void openingAnFdrDebitsTheAccountAndShowsInTheHistory() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        Activity fdr = product(dashboard, "FDR");
        pick(fdr, R.id.spinner_from_acc, ACCOUNT);
        // The balance before opening; the check below needs it.
        BigDecimal balance = awaitMoney(fdr, R.id.txv_balance_usd_bdt);
        pick(fdr, R.id.spinner_branch_name, "Motijheel Branch");
        pick(fdr, R.id.spinner_fdr_scheme_product_name, "Fixed Deposit");
        pick(fdr, R.id.spinner_fdr_scheme_tenure_month, "3 Months");
        type(fdr, R.id.edt_fdr_scheme_amount, "5000");
        fdr.findViewById(R.id.btn_submit).performClick();
        confirmAndPay(fdr, null);
        inDialog(R.id.txv_success_type);

        Activity again = product(dashboard, "FDR");
        pick(again, R.id.spinner_from_acc, ACCOUNT);
        // A freshly opened form must show the balance minus the deposit, e.g. 50000 before becomes
        // 45000 after.
        assertEquals(balance.subtract(new BigDecimal("5000")), awaitMoney(again, R.id.txv_balance_usd_bdt));
        Activity lists = openMenuRow(openMenu(dashboard), "Transactions History");
        RecyclerView rows = lists.findViewById(R.id.recycler_view);
        // `text` sees only laid-out rows, so the list scrolls one position at a time until a row
        // shows "FDR Instrument" or every position has been tried.
        for (int i = 0; !text(rows).contains("FDR Instrument") && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            // Waits for the layout that each scroll requests before the loop reads the rows again.
            await("the row on screen", () -> !rows.isLayoutRequested());
        }
        tap(rows, "FDR Instrument");
        Activity history = open(awaitStarted(lists));
        // The list screen for the tapped row must include the deposit opened above.
        await("the new FDR in the history", () -> text(history.getWindow().getDecorView()).contains("Fixed Deposit"));
    }

    @Test
    public void fdrFormChecksItsChoicesAndTheMinimumAmount() throws Exception {
        Activity fdr = product(loginToDashboard("alice", "Alice@1234"), "FDR");
        fdr.findViewById(R.id.btn_submit).performClick();
        // The checks run in a fixed order: debit account, branch, amount, minimum. Each failure
        // shows one toast and stops the submit.
        assertEquals("Select Debit Account", ShadowToast.getTextOfLatestToast());
        pick(fdr, R.id.spinner_from_acc, ACCOUNT);
        // Branches load from the server after the account is picked; a count of one means only the
        // first entry is there, so the test waits for more.
        await("the server's branches", () -> ((Spinner) fdr.findViewById(R.id.spinner_branch_name)).getCount() > 1);
        fdr.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select Branch", ShadowToast.getTextOfLatestToast());
        pick(fdr, R.id.spinner_branch_name, "Motijheel Branch");
        pick(fdr, R.id.spinner_fdr_scheme_product_name, "Fixed Deposit");
        pick(fdr, R.id.spinner_fdr_scheme_tenure_month, "3 Months");
        fdr.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the Amount", ShadowToast.getTextOfLatestToast());
        type(fdr, R.id.edt_fdr_scheme_amount, "999");
        fdr.findViewById(R.id.btn_submit).performClick();
        // 999 is one below the BDT 1000 minimum, so this is the tightest amount that is still
        // refused.
        assertEquals("Minimum Amount for FDR is BDT 1000", ShadowToast.getTextOfLatestToast());
        // No dialog may appear: every refusal above is a local toast, sent before any request.
        assertEquals("", dialogText());
    }

    @Test
    public void applyingForAVirtualCardAddsTheCard() throws Exception {
        Activity card = product(loginToDashboard("alice", "Alice@1234"), "Apply For Virtual Card");
        // The submit button is the one inside the `otp_part` section, not the one inside
        // `add_item`.
        View submit = card.findViewById(R.id.otp_part).findViewById(R.id.btn_submit);
        pick(card, R.id.spinner_from_acc, ACCOUNT);
        submit.performClick();
        // The emboss name is checked before the terms box, so the first refusal shows as a field
        // error and the second as a toast.
        assertEquals("Please enter an emboss name", String.valueOf(((TextView) card.findViewById(R.id.edt_card_name)).getError()));
        type(card, R.id.edt_card_name, "ALICE R");
        submit.performClick();
        assertEquals("Please accept the terms and conditions to continue", ShadowToast.getTextOfLatestToast());
        ((CheckBox) card.findViewById(R.id.terms_checkBtn)).setChecked(true);
        submit.performClick();
        Intent intent = awaitStarted(card);
        Activity otp = open(intent);
        type(otp, R.id.otp, sms(intent.getStringExtra("otp_id")));
        otp.findViewById(R.id.btn_otp_submit).performClick();
        // The "Processing" loader can show first, so the test waits for a dialog with other text
        // before reading the server's answer.
        await("the server's answer", () -> !dialogText().isEmpty() && !dialogText().contains("Processing"));
        assertTrue(dialogText(), dialogText().contains("Virtual Prepaid Card"));
    }

    @Test
    public void openingADpsDebitsTheChosenInstallment() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        Activity dps = product(dashboard, "DPS");
        pick(dps, R.id.spinner_from_acc, ACCOUNT);
        BigDecimal balance = awaitMoney(dps, R.id.txv_balance_usd_bdt);
        pick(dps, R.id.spinner_branch_name, "Motijheel Branch");
        pick(dps, R.id.spinner_fdr_scheme_product_name, "Monthly Savings Scheme");
        pick(dps, R.id.spinner_fdr_scheme_tenure_month, "3 Years");
        dps.findViewById(R.id.btn_submit).performClick();
        // The installment is checked after branch, product and tenure, so submitting with those
        // set but no installment gives this toast.
        assertEquals("Select Installment", ShadowToast.getTextOfLatestToast());
        pick(dps, R.id.spinner_installment_amount, "2000");
        dps.findViewById(R.id.btn_submit).performClick();
        confirmAndPay(dps, null);
        inDialog(R.id.txv_success_type);

        Activity again = product(dashboard, "DPS");
        pick(again, R.id.spinner_from_acc, ACCOUNT);
        // The account must drop by exactly the installment picked, 2000, and not by the scheme's
        // total.
        assertEquals(balance.subtract(new BigDecimal("2000")), awaitMoney(again, R.id.txv_balance_usd_bdt));
    }

    @Test
    public void productPageOpensUnderItsTitle() throws Exception {
        Activity page = product(loginToDashboard("alice", "Alice@1234"), "Apply for Personal Loan");
        assertEquals("Personal loan", ((TextView) page.findViewById(R.id.txv_general_heading)).getText().toString());
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.general_web_view));
        // The web view must load a URL that ends in the product's path; the host part is not
        // checked.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/personal-loan"));
        page.findViewById(R.id.img_back).performClick();
        // The back image finishes the page rather than starting another screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void myQrShowsTheTappedAccountsNumberAsACode() throws Exception {
        Activity qr = openMenuRow(openMenu(loginToDashboard("alice", "Alice@1234")), "My QR");
        tap(qr.findViewById(R.id.myQrRecyclerView), ACCOUNT);
        ImageView preview = qr.findViewById(R.id.qrPreview);
        // The preview stays hidden until an account row is tapped.
        assertEquals(View.VISIBLE, preview.getVisibility());
        Bitmap code = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // `getPixels` fills one ARGB int per pixel row by row, which is the layout
        // `RGBLuminanceSource` reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing must decode the bitmap back to exactly the account number; `decode` throws when it
        // finds no code, and that fails the test.
        assertEquals(ACCOUNT, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }
}
