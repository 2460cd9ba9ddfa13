/*
 * Pays from the logged-in user's savings account in two ways and checks that the balance drops by
 * the amount paid. One is a mobile top-up opened from the dashboard. The other is a Bangla QR
 * payment whose EMV text is built here and handed to the scanner's decode callback. Both flows end
 * in confirmWithCode, which confirms the summary, fills the OTP screen with the last sent code and
 * hands its result back to the paying screen. A QR with category 6011 is expected to open the
 * cash-withdrawal screen and one with 5812 QRPaymentActivity.
 */
package bd.com.primebank.pib.altitudemobile;

import static bd.com.primebank.pib.altitudemobile.BankTest.*;
import static bd.com.primebank.pib.altitudemobile.TransferTest.confirmSummary;
import static bd.com.primebank.pib.altitudemobile.TransferTest.lastOtp;
import static bd.com.primebank.pib.altitudemobile.TransferTest.receipt;
import static bd.com.primebank.pib.altitudemobile.TransferTest.savingsPicked;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import bd.com.primebank.pib.altitudemobile.ui.activity.bangla_qr.QRPaymentActivity;
import bd.com.primebank.pib.altitudemobile.ui.activity.qr_cash_withdrawal.QRCashWithdrawalPaymentActivity;

/** Mobile top-up and the Bangla QR merchant payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Each call logs in afresh and returns the screen started by the third tile of the first
     * feature row; the success test calls it a second time only to read the balance after paying.
     */
    private static Activity topUpScreen() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        dashboard.findViewById(R.id.features_1).findViewById(R.id.feature3_layout).performClick();
        return open(awaitStarted(dashboard));
    }

    /** Confirms the summary, enters the sent code on the OTP screen and hands it back to the screen that asked. */
    private static void confirmWithCode(Activity screen) throws Exception {
        confirmSummary();
        // receiveResult finds the request by the intent that started the OTP screen, so that
        // intent is kept here.
        Intent asked = awaitStarted(screen);
        Activity otp = open(asked);
        type(otp, R.id.otp, lastOtp());
        otp.findViewById(R.id.btn_otp_submit).performClick();
        assertTrue(otp.isFinishing());
        // Robolectric does not pass a finished activity's result to its caller on its own, so the
        // OTP screen's result code and intent are delivered by hand.
        shadowOf(screen).receiveResult(asked, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
    }

    @Test
    public void topUpRechargesTheNumberWithTheSentCode() throws Exception {
        Activity topUp = topUpScreen();
        BigDecimal before = savingsPicked(topUp);
        type(topUp, R.id.recipent_no_et, "01711000055");
        topUp.findViewById(R.id.btn_tk_100).performClick();
        topUp.findViewById(R.id.otp_part).findViewById(R.id.btn_submit).performClick();
        confirmWithCode(topUp);
        await("the success message", () -> dialogText().contains("reference number"));
        assertTrue(dialogText(), dialogText().contains("Airtime Success"));
        // A new login and top-up screen read the balance the server now reports; choosing
        // btn_tk_100 must have taken exactly 100 off it.
        assertEquals(before.subtract(new BigDecimal("100")), savingsPicked(topUpScreen()));
    }

    @Test
    public void topUpChecksTheAccountNumberAndAmount() throws Exception {
        Activity topUp = topUpScreen();
        TextView number = topUp.findViewById(R.id.recipent_no_et);
        android.view.View submit = topUp.findViewById(R.id.otp_part).findViewById(R.id.btn_submit);
        submit.performClick();
        // Submitting with no account picked is refused by a toast before the number is looked at.
        assertEquals("Select transfer account", ShadowToast.getTextOfLatestToast());
        savingsPicked(topUp);
        type(topUp, R.id.recipent_no_et, "01211");
        // The five-digit "01211" is rejected while it is typed: the field is cleared and carries
        // the error.
        assertEquals("", number.getText().toString());
        assertEquals("Invalid Mobile Number Provided !", number.getError().toString());
        type(topUp, R.id.recipent_no_et, "0171100");
        submit.performClick();
        // A seven-digit number stays in the field and is refused only on submit, with a different
        // message.
        assertEquals("Select Right Number", number.getError().toString());
        type(topUp, R.id.recipent_no_et, "01711000055");
        submit.performClick();
        assertEquals("Select Amount", ((TextView) topUp.findViewById(R.id.amount_no_et)).getError().toString());
        assertNull(shadowOf(topUp).getNextStartedActivity());
    }

    /** An EMV merchant QR as a shop prints it: the fields, then the CRC-16 of everything before it. */
    private static String merchantQr(String pan, String category, String name) {
        // With a 16-digit pan the account template is 12 + 16 = 28 characters, so it is written
        // after the 26 tag as "28".
        String account = "0004npsb0116" + pan;
        // The name's length is padded to two digits, for example 10 for "Dhaka Cafe"; the body
        // already ends with the CRC's own tag and length, 6304, so the checksum covers them too.
        String body = "000201" + "010211" + "26" + account.length() + account + "5204" + category + "530305058" + "02BD"
                + "59" + String.format("%02d", name.length()) + name + "6005Dhaka" + "6304";
        // Bitwise CRC with polynomial 0x1021 and start value 0xFFFF: each byte is XORed into the
        // high eight bits, then eight shifts follow, XORing in the polynomial whenever bit 15 was
        // set.
        int crc = 0xFFFF;
        for (byte b : body.getBytes()) {
            crc ^= (b & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        // Bits shifted above bit 15 never feed back into the low 16, so one mask at the end is
        // enough; %04X gives four upper-case hex digits.
        return body + String.format("%04X", crc & 0xFFFF);
    }

    /** Opens the scanner from the dashboard, hands the text the camera would decode to its decode callback, and opens the screen it starts. */
    private static Activity scan(Activity dashboard, String text) throws Exception {
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.CAMERA); // else its permission request is the next started activity
        Activity scanner = openFrom(dashboard, R.id.qr);
        // The decode callback is kept in BarcodeView's private field callback, so it is read by
        // reflection and called directly, as if the camera had decoded the text.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(((DecoratedBarcodeView) scanner.findViewById(R.id.scannerView)).getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // The result carries only the text and the QR_CODE format, with no raw bytes or points;
        // the screen the scanner then starts is opened and returned.
        return open(awaitStarted(scanner));
    }

    @Test
    public void qrPaymentPaysTheScannedMerchant() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        String scanned = merchantQr("9104567812345678", "5812", "Dhaka Cafe");
        Activity qr = scan(dashboard, scanned);
        assertEquals(QRPaymentActivity.class, qr.getClass());
        assertEquals("Dhaka Cafe", ((TextView) qr.findViewById(R.id.edt_merchant_name)).getText().toString());
        BigDecimal before = savingsPicked(qr);
        type(qr, R.id.amountET, "250");
        type(qr, R.id.edt_transfer_info, "Lunch");
        qr.findViewById(R.id.btn_submit).performClick();
        confirmWithCode(qr);
        await("the receipt", () -> receipt().contains("Transfer Reference"));
        Activity again = scan(dashboard, scanned);
        assertEquals(before.subtract(new BigDecimal("250")), savingsPicked(again));
    }

    @Test
    public void qrCashWithdrawalAtAnAgent() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        String scanned = merchantQr("9104567800001111", "6011", "Corner Agent");
        Activity qr = scan(dashboard, scanned);
        assertEquals(QRCashWithdrawalPaymentActivity.class, qr.getClass());
        assertEquals("Corner Agent", ((TextView) qr.findViewById(R.id.edt_merchant_name)).getText().toString());
        BigDecimal before = savingsPicked(qr);
        type(qr, R.id.amountET, "1500");
        type(qr, R.id.edt_transfer_info, "Cash");
        qr.findViewById(R.id.btn_submit).performClick();
        confirmWithCode(qr);
        await("the receipt", () -> receipt().contains("Transfer Reference"));
        Activity again = scan(dashboard, scanned);
        assertEquals(before.subtract(new BigDecimal("1500")), savingsPicked(again));
    }

    @Test
    public void damagedQrSendsTheUserBackToTheScanner() throws Exception {
        Activity dashboard = loginToDashboard("alice", "Alice@1234");
        // The name is changed after the checksum was computed and keeps its length, so only the
        // trailing CRC no longer matches the text.
        String damaged = merchantQr("9104567812345678", "5812", "Dhaka Cafe").replace("Dhaka Cafe", "Dhaka Caff");
        Activity qr = scan(dashboard, damaged);
        await("the error", () -> dialogText().contains("Invalid QR"));
        // The merchant name stays empty, so the screen took no fields from the rejected QR.
        assertEquals("", ((TextView) qr.findViewById(R.id.edt_merchant_name)).getText().toString());
    }
}
