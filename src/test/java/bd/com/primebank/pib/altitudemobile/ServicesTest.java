/*
 * Drives service requests and statements as the logged-in test user against the test server.
 * service opens the service-request grid from the dashboard's second feature row and taps a tile
 * by position; the tile's form then shows in that same activity. Tiles 0 to 5 are card services,
 * the account certificate, the cheque book, stop cheque, positive pay and the PSR page. Card
 * services run through cardService and submitCardService, which end in a code entry and a REQ
 * reference; the other requests end in confirmRequest's question and an SR reference. Some tests
 * rely on server state left by their own earlier steps, such as a card blocked before it is
 * offered for activation.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static bd.com.primebank.pib.altitudemobile.BillsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Service requests (cheques, cards) and statements, from the dashboard's "Service Request" and "Statements" rows. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The card as the spinners list it, with its middle digits masked; tests find it by substring
     * match.
     */
    private static final String CREDIT_CARD = "421689******5678";

    /** The screen behind a tile of the service-request grid the dashboard opens. */
    private static Activity service(int place) throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // Every call logs in again, so each request starts from a fresh dashboard.
        dashboard.findViewById(R.id.features_2).findViewById(R.id.feature2_layout).performClick();
        Activity menu = open(awaitStarted(dashboard));
        tile(menu, R.id.rv_service_request, place);
        // The menu activity itself is returned, because the tapped tile's form shows in it and the
        // tests look up its fields there.
        return menu;
    }

    /** Confirms the request and gives the reference the server's success message shows. */
    private static String confirmRequest() throws InterruptedException {
        // The question dialog must appear and be accepted before the reply with its SR reference
        // shows.
        await("the question", () -> dialogText().contains("Do you want"));
        confirmDialog();
        await("the reference", () -> dialogText().contains("SR"));
        // The callers here ignore the returned text; the two waits are what they rely on.
        return dialogText();
    }

    @Test
    public void newChequeBookIsRequested() throws Exception {
        Activity menu = service(2);
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        Spinner books = menu.findViewById(R.id.spinner_number_of_cheque);
        Spinner branches = menu.findViewById(R.id.spinner_branch_name);
        // The tests select position 1 in each spinner, so both must hold more than one entry
        // first.
        await("the cheque books and branches", () -> books.getCount() > 1 && branches.getCount() > 1);
        menu.findViewById(R.id.btn_submit).performClick();
        // With no cheque book count chosen, submitting stops at this first check.
        assertEquals("Select number of cheque book!!", ShadowToast.getTextOfLatestToast());
        select(books, 1);
        select(menu.findViewById(R.id.spinner_cheque_page), 1);
        select(branches, 1);
        menu.findViewById(R.id.btn_submit).performClick();
        confirmRequest();
    }

    @Test
    public void stopChequeIsRequestedAndChecksItsFields() throws Exception {
        Activity menu = service(3);
        menu.findViewById(R.id.btn_submit).performClick();
        // Each missing field is reported by its own toast in a fixed order: from account, cheque
        // number, reason. The test therefore fills them one at a time.
        assertEquals("Select the From Account !!", ShadowToast.getTextOfLatestToast());
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        menu.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the check number !!", ShadowToast.getTextOfLatestToast());
        type(menu, R.id.edt_cheque_number, "1234567");
        menu.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter the Reason !!", ShadowToast.getTextOfLatestToast());
        type(menu, R.id.edt_transfer_info, "Cheque lost");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmRequest();
    }

    /** Opens card services on the credit card with a service picked. */
    private static Activity cardService(int serviceRadio) throws Exception {
        Activity menu = service(0);
        Spinner cards = menu.findViewById(R.id.spinner_eligible_card);
        // The eligible-card list is filled later, so the service radio is clicked only once the
        // spinner has an adapter.
        await("the card list", () -> cards.getAdapter() != null);
        menu.findViewById(serviceRadio).performClick();
        frame();
        return menu;
    }

    private static boolean lists(Spinner cards, String card) {
        // Starts at 1, skipping the first entry, and matches by substring because an entry's text
        // may hold more than the masked number.
        for (int i = 1; i < cards.getCount(); i++) if (String.valueOf(cards.getItemAtPosition(i)).contains(card)) return true;
        return false;
    }

    /** Submits the card service and pays the code; gives the success text. */
    private static String submitCardService(Activity menu) throws Exception {
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        enterCode(menu, null);
        await("the success message", () -> dialogText().contains("REQ"));
        return dialogText();
    }

    @Test
    public void blockedCardIsOfferedForActivationAndActivates() throws Exception {
        // The card is first blocked temporarily so that it is offered for activation afterwards.
        Activity menu = cardService(R.id.r_btn_tempBlock);
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        submitCardService(menu);

        menu = cardService(R.id.r_btn_activation);
        Spinner cards = menu.findViewById(R.id.spinner_eligible_card);
        assertTrue(lists(cards, CREDIT_CARD));
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        // Activation refuses to go on without the card's last four digits, set as an error on that
        // field.
        assertNotNull(((TextView) menu.findViewById(R.id.fourDigitCardNumber)).getError());
        type(menu, R.id.fourDigitCardNumber, "0012");
        type(menu, R.id.edt_card_expiry, "1228");
        type(menu, R.id.edt_cvv, "123");
        submitCardService(menu);

        // Once activated, the card must drop out of the activation list on a fresh login.
        assertFalse(lists(cardService(R.id.r_btn_activation).findViewById(R.id.spinner_eligible_card), CREDIT_CARD));
    }

    @Test
    public void pinChangeNeedsTheCurrentPin() throws Exception {
        Activity menu = cardService(R.id.r_btn_changePin);
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        type(menu, R.id.fourDigitCardNumber, "0012");
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        // The current PIN is checked for presence before the new PINs are compared.
        assertNotNull(((TextView) menu.findViewById(R.id.edt_old_pin)).getError());
        type(menu, R.id.edt_old_pin, "9999");
        type(menu, R.id.edt_new_pin, "2468");
        type(menu, R.id.edt_confirm_pin, "2486");
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        // String.valueOf turns the CharSequence error into a String so it compares equal with the
        // message.
        assertEquals("New PIN and Confirm PIN do not match", String.valueOf(((TextView) menu.findViewById(R.id.edt_confirm_pin)).getError()));
        type(menu, R.id.edt_confirm_pin, "2468");
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        enterCode(menu, null);
        // 9999 passes every field check, so only the server can refuse it as not the current PIN,
        // after the code is entered.
        await("the refusal", () -> dialogText().contains("The current PIN is not correct"));
    }

    @Test
    public void statementShowsAPaymentJustMade() throws Exception {
        // Pays VAT through the shared pay-screen helpers with a recognisable BIN first, so the
        // statement has a fresh posting to look for.
        Activity menu = payScreen(R.id.rv_vat_tax, 0);
        type(menu, R.id.edt_vat_bin_number, "000555000555");
        type(menu, R.id.edt_payment_amount, "150");
        menu.findViewById(R.id.btn_submit).performClick();
        confirmPayment();
        enterCode(menu, null);
        receipt();

        // A new login opens the statement from the first tile of the second feature row.
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        dashboard.findViewById(R.id.features_2).findViewById(R.id.feature1_layout).performClick();
        Activity statement = open(awaitStarted(dashboard));
        frame();
        statement.findViewById(R.id.btn_view_statement).performClick();
        assertEquals("Please select Account or Card", ShadowToast.getTextOfLatestToast());
        Spinner accounts = statement.findViewById(R.id.spinner_account_card);
        // Every entry containing the savings number is selected in turn, so the last match is the
        // one left picked.
        for (int i = 1; i < accounts.getCount(); i++)
            if (String.valueOf(accounts.getItemAtPosition(i)).contains(SAVINGS)) select(accounts, i);
        statement.findViewById(R.id.btn_view_statement).performClick();
        RecyclerView rows = statement.findViewById(R.id.rv_statement);
        await("the statement", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        frame();
        // The BIN typed into the VAT payment must appear in the statement rows' text.
        assertTrue(text(rows), text(rows).contains("000555000555"));
    }

    @Test
    public void accountCertificateIsSavedAsThePdfTheServerMade() throws Exception {
        Activity menu = service(1);
        menu.findViewById(R.id.btn_download).performClick();
        assertEquals("Mandatory fields are required", ShadowToast.getTextOfLatestToast());
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, 0);
        select(menu.findViewById(R.id.spinner_certificate_type), 1);
        menu.findViewById(R.id.btn_download).performClick();
        await("the certificate", () -> dialogWith(R.id.pdfViewer) != null);
        // Exactly one file must be in the public Downloads folder once the viewer dialog shows.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        // ISO-8859-1 maps every byte to one character, so the PDF's raw bytes become searchable
        // text without decoding errors.
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1).contains("Account: " + SAVINGS));
        dialogWith(R.id.pdfViewer).findViewById(R.id.btn_download).performClick();
        assertTrue(dialogText(), dialogText().contains("Account Certificates"));
        // Pressing the dialog's own download button shows a message naming Account Certificates,
        // and the file written earlier must still exist.
        assertTrue(saved[0].exists());
    }

    /** Takes today's date in the date picker the view opens. */
    private static void pickToday(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
    }

    @Test
    public void positivePayIsInstructedAndChecksItsFields() throws Exception {
        Activity menu = service(4);
        pickAccount(menu, R.id.spinner_from_acc, SAVINGS, R.id.txv_balance_usd_bdt);
        type(menu, R.id.edt_cheque_number, "7654321");
        menu.findViewById(R.id.btn_submit).performClick();
        // A cheque number alone is not enough; the amount and then the cheque date are each
        // refused by a toast.
        assertEquals("Enter your amount!!", ShadowToast.getTextOfLatestToast());
        type(menu, R.id.edt_amount, "25000");
        menu.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter your cheque date!!", ShadowToast.getTextOfLatestToast());
        pickToday(menu, R.id.edt_cheque_date);
        menu.findViewById(R.id.btn_submit).performClick();
        // Before confirmRequest, the question is checked to be about positive pay.
        await("the question", () -> dialogText().contains("positive pay"));
        confirmRequest();
    }

    @Test
    public void psrOpensItsPageInTheBrowser() throws Exception {
        Activity menu = service(5);
        // The tile's click starts a browser view intent at once, so it is read without waiting.
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://services.example/psr/"), view.getData());
    }

    @Test
    public void pinIsSetWithTheCardDetailsAndThenOpensTheCard() throws Exception {
        Activity menu = cardService(R.id.r_btn_setPin);
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        type(menu, R.id.fourDigitCardNumber, "0012");
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        // Set PIN refuses in order: the expiry is flagged first, then the CVV once the expiry is
        // filled.
        assertNotNull(((TextView) menu.findViewById(R.id.edt_card_expiry)).getError());
        type(menu, R.id.edt_card_expiry, "1228");
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        assertNotNull(((TextView) menu.findViewById(R.id.edt_cvv)).getError());
        type(menu, R.id.edt_cvv, "123");
        type(menu, R.id.edt_new_pin, "8642");
        type(menu, R.id.edt_confirm_pin, "8642");
        submitCardService(menu);

        // Changing the PIN with 8642 as the old one succeeds only if the set step took effect.
        menu = cardService(R.id.r_btn_changePin);
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        type(menu, R.id.fourDigitCardNumber, "0012");
        type(menu, R.id.edt_old_pin, "8642");
        type(menu, R.id.edt_new_pin, "1234");
        type(menu, R.id.edt_confirm_pin, "1234");
        submitCardService(menu);
    }

    @Test
    public void cardReplacementIsRequestedWithThePickedReasonsCode() throws Exception {
        Activity menu = cardService(R.id.r_btn_replaceCard);
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        assertNotNull(((TextView) menu.findViewById(R.id.fourDigitCardNumber)).getError());
        type(menu, R.id.fourDigitCardNumber, "0012");
        Spinner reasons = menu.findViewById(R.id.spinner_replacement_reason);
        assertEquals("Stolen", reasons.getItemAtPosition(1));
        select(reasons, 1);
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        // the code screen posts this as the request's reason; the server refuses a reason it does not know
        await("the code screen", () -> shadowOf(menu).peekNextStartedActivity() != null);
        // peek leaves the started intent queued rather than taking it before enterCode runs; the
        // spinner shows "Stolen" but the reason passed on is lower case.
        assertEquals("stolen", shadowOf(menu).peekNextStartedActivity().getStringExtra("replace_reason"));
        enterCode(menu, null);
        await("the success message", () -> dialogText().contains("REQ"));
    }

    @Test
    public void foreignTransactionsAreEnabledForTheDatesPicked() throws Exception {
        Activity menu = cardService(R.id.r_btn_foreignTxn);
        pickAccount(menu, R.id.spinner_eligible_card, CREDIT_CARD, R.id.cardNumberLast);
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        // The dates are checked in order, the from date and then the to date, each as an error on
        // its own field.
        assertEquals("Enter From Date", String.valueOf(((TextView) menu.findViewById(R.id.txv_fromDate)).getError()));
        pickToday(menu, R.id.txv_fromDate);
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter To Date", String.valueOf(((TextView) menu.findViewById(R.id.txv_toDate)).getError()));
        pickToday(menu, R.id.txv_toDate);
        ((android.widget.CheckBox) menu.findViewById(R.id.checkBox_ecommerce)).setChecked(true);
        menu.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        enterCode(menu, null);
        // LocalDate.toString gives the ISO year-month-day form, which the server's answer must use
        // for both dates.
        String today = java.time.LocalDate.now().toString();
        await("the server's answer", () -> dialogText().contains("enabled from " + today + " to " + today));
    }

    @Test
    public void creditCardStatementListsTheCardsPostings() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        dashboard.findViewById(R.id.features_2).findViewById(R.id.feature1_layout).performClick();
        Activity statement = open(awaitStarted(dashboard));
        frame();
        statement.findViewById(R.id.btn_card).performClick();
        frame();
        // After btn_card the spinner must offer an entry containing "Credit Card".
        pickAccount(statement, R.id.spinner_account_card, "Credit Card", 0);
        statement.findViewById(R.id.btn_view_statement).performClick();
        RecyclerView rows = statement.findViewById(R.id.rv_statement);
        await("the statement", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        frame();
        assertTrue(text(rows), text(rows).contains("Balance brought forward"));
    }
}
