/*
 * Lists the accounts in UserSession.accountInfoList in a vertical RecyclerView, reading that list
 * once when the screen is created. Each bound row gets a click handler that passes its account to
 * showQr. showQr encodes the account number into the one shared qrPreview image and reveals it, so
 * the last tapped account stays shown until another row is tapped.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity.my_qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.UserSession
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.UserAccountInfo
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

/**
 * "My QR": the user's accounts as a list; tapping one shows a QR code of its account number, for
 * others to scan.
 */
class MyQRActivity : BaseCompactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qr)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.myQrRecyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = AccountAdapter(UserSession.accountInfoList)
    }

    private fun showQr(account: UserAccountInfo) {
        // 240 dp in pixels, truncated: at density 2.75 this is 660 px, the side of the square QR
        // bitmap.
        val size = (240 * resources.displayMetrics.density).toInt()
        val preview = findViewById<ImageView>(R.id.qrPreview)
        preview.setImageBitmap(BarcodeEncoder().encodeBitmap(account.accountNo, BarcodeFormat.QR_CODE, size, size))
        preview.visibility = View.VISIBLE
    }

    /**
     * Inner, not nested, so each row's click handler can call the activity's showQr.
     */
    private inner class AccountAdapter(private val accounts: List<UserAccountInfo>) :
        RecyclerView.Adapter<AccountAdapter.Row>() {

        inner class Row(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.my_qr_accountTitle)
            val number: TextView = view.findViewById(R.id.my_qr_accountNumber)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(LayoutInflater.from(parent.context).inflate(R.layout.item_my_qr, parent, false))

        override fun onBindViewHolder(holder: Row, position: Int) {
            val account = accounts[position]
            holder.title.text = account.accName
            holder.number.text = account.accountNo
            // The listener captures this position's account, and rebinding a recycled row replaces
            // it, so a tap shows the account the row currently displays.
            holder.itemView.setOnClickListener { showQr(account) }
        }

        override fun getItemCount() = accounts.size
    }
}
