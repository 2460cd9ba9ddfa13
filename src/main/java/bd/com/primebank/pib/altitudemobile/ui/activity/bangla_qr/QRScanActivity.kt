/*
 * One scan drives the screen. The decoder passes the scanned text to openPayment, which converts
 * it with toQrResponse, reads the merchant category from the result and starts the matching
 * payment screen. toQrResponse splits the code into tag-length-value fields with readFields and
 * checks the tag-63 checksum with crc16. It then copies the known tags into JSON and returns an
 * error object at the first check that fails. The session is checked on resume and on every user
 * touch.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.bangla_qr

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.account.DialogHelper
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.ui.activity.DashboardActivity
import bd.com.primebank.pib.altitudemobile.ui.activity.qr_cash_withdrawal.QRCashWithdrawalPaymentActivity
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Scans a merchant QR (EMV merchant-presented format), turns it into the "qrResponse" JSON the
 * payment screens read ({"qrCodeData": {...}} or {"qrErrors": [...]}) and opens
 * QRCashWithdrawalPaymentActivity for cash-withdrawal merchants (category 6010/6011), otherwise
 * QRPaymentActivity.
 */
class QRScanActivity : BaseCompactActivity() {

    private lateinit var scanner: DecoratedBarcodeView
    private val alert = DialogHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrscan)
        findViewById<NoushadCustomTextView>(R.id.ic_back_title).setOnClickListener { onBackPressed() }
        scanner = findViewById(R.id.scannerView)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
        // decodeSingle stops after the first decoded code, so openPayment runs at most once for
        // this screen.
        scanner.decodeSingle { result -> openPayment(result.text) }
    }

    override fun onResume() {
        super.onResume()
        alert.checkSession(this)
        scanner.resume()
    }

    override fun onPause() {
        super.onPause()
        scanner.pause()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        alert.checkSession(this)
    }

    override fun onBackPressed() {
        // Starts the dashboard in a fresh task instead of returning to the previous screen;
        // FLAG_ACTIVITY_CLEAR_TASK removes the old task's activities, including this one.
        startActivity(Intent(this, DashboardActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    private fun openPayment(raw: String) {
        val qrResponse = toQrResponse(raw)
        // An error response has no qrCodeData, so category is null and the error JSON goes to
        // QRPaymentActivity.
        val category = JSONObject(qrResponse).optJSONObject("qrCodeData")?.optString("merchantCategoryCode")
        val target = if (category == "6010" || category == "6011") QRCashWithdrawalPaymentActivity::class.java else QRPaymentActivity::class.java
        startActivity(Intent(this, target).putExtra("qrResponse", qrResponse))
        finish()
    }

    companion object {
        const val CAMERA_REQUEST_CODE = 1011

        /** Reads the tag-length-value fields of an EMV QR: two-digit tag, two-digit length, value. */
        private fun readFields(data: String): Map<String, String> {
            val fields = LinkedHashMap<String, String>()
            var i = 0
            while (i < data.length) {
                // Example: "000201" gives tag "00", length 2 and value "01", and i moves to 6. A
                // non-numeric length, or a length that runs past the end, throws; callers catch
                // this. A repeated tag keeps its last value, and the LinkedHashMap keeps the order
                // of the QR.
                val length = data.substring(i + 2, i + 4).toInt()
                fields[data.substring(i, i + 2)] = data.substring(i + 4, i + 4 + length)
                i += 4 + length
            }
            return fields
        }

        /** CRC-16/CCITT-FALSE, as EMV QR codes carry it in tag 63. */
        private fun crc16(text: String): String {
            var crc = 0xFFFF
            for (b in text.toByteArray(Charsets.UTF_8)) {
                // Each byte enters the top of the register. Then eight shifts feed back 0x1021
                // whenever bit 15 is set. Bits shifted above bit 16 never come back to bit 15, and
                // the final mask drops them.
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                for (k in 0 until 8) crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
            return String.format("%04X", crc and 0xFFFF)
        }

        private fun error(description: String, code: String): String = JSONObject().put(
            "qrErrors", JSONArray().put(JSONObject().put("errorDescription", description).put("errorCode", code))
        ).toString()

        /** The payment screens' qrResponse for a scanned text. */
        fun toQrResponse(raw: String): String {
            val fields = try {
                readFields(raw)
            } catch (e: RuntimeException) {
                return error("Malformed QR data", "01")
            }
            val crc = fields["63"]
            // The checksum must be the last field, written as "6304" plus four hex digits. It is
            // computed over everything before those four digits, including "6304". Case is ignored
            // because crc16 writes uppercase.
            if (crc == null || !raw.endsWith("6304$crc") || !crc.equals(crc16(raw.dropLast(4)), true)) {
                return error("QR checksum does not match", "02")
            }
            // Checks run in order, so a code that fails several of them reports only the first:
            // 01, then 02, then 03.
            if (listOf("52", "53", "58", "59", "60").any { fields[it] == null }) {
                return error("Mandatory QR data missing", "03")
            }
            val data = JSONObject()
            data.put("merchantName", fields["59"])
            data.put("merchantCategoryCode", fields["52"])
            data.put("cityName", fields["60"])
            data.put("currencyCode", fields["53"])
            data.put("countryCode", fields["58"])
            fields["01"]?.let { data.put("pointOfInitiation", it) }
            fields["02"]?.let { data.put("mVisaMerchantID", it) }
            fields["54"]?.let { data.put("transactionAmount", it) }
            fields["55"]?.let { data.put("tipAndFeeIndicator", it) }
            fields["56"]?.let { data.put("convenienceFeeAmount", it) }
            fields["57"]?.let { data.put("convenienceFeePercentage", it) }
            // Merchant account templates (26-51): sub-tag 00 names the network, 01 the merchant PAN;
            // the NPSB one is preferred.
            val templates = fields.filterKeys { (it.toIntOrNull() ?: 0) in 26..51 }.values.mapNotNull {
                // A tag that is not a number counts as 0 and is left out. A template whose content
                // does not parse is dropped instead of failing the whole code.
                try { readFields(it) } catch (e: RuntimeException) { null }
            }
            // Example: template 26 {00:"visa", 01:"A"} and template 29 {00:"npsb", 01:"B"} give
            // merchantPAN "B". Without an npsb match, the first template in QR order that has
            // sub-tag 01 wins.
            val account = templates.firstOrNull { it["00"]?.contains("npsb", true) == true && it["01"] != null }
                ?: templates.firstOrNull { it["01"] != null }
            account?.let { data.put("npsb", JSONObject().put("merchantPAN", it["01"])) }
            fields["62"]?.let { additional ->
                val sub = try { readFields(additional) } catch (e: RuntimeException) { emptyMap() }
                // If tag 62 does not parse, an empty additionalDataFieldTemplate object is still
                // added.
                val template = JSONObject()
                sub["01"]?.let { template.put("billID", it) }
                sub["05"]?.let { template.put("referenceID", it) }
                sub["06"]?.let { template.put("consumerID", it) }
                data.put("additionalDataFieldTemplate", template)
            }
            return JSONObject().put("qrCodeData", data).toString()
        }
    }
}
