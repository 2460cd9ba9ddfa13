/*
 * Builds the app's modal dialogs for transaction flows: a full-screen processing loader, a
 * transaction receipt, confirmation and success screens filled from a list of label/value pairs, a
 * year picker and several result messages. Each public method inflates a layout into a new Dialog,
 * sizes its window as a fraction of the screen's pixel size, fills the views and shows it. Results
 * go back through the OtpCallback and ProcessCallback interfaces or a lambda. The receipt and
 * success screens capture a layout into the shared screenshot bitmap and then call
 * saveAsPdfAndShare, so the capture must come first. The loader toggles and the congratulations
 * dialog share one dialog slot, AppState.progressDialog, so any of them can dismiss or replace
 * what another showed.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.SpannableString
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account.AppHelper
import app.core.AccountTypes as AppState
import app.ui.adapter.DialogInfoAdapter

import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.model.LabelValuePair
import bd.com.primebank.pib.altitudemobile.ui.activity.login_registration.MainActivity
import bd.com.primebank.pib.altitudemobile.utils.Localizer
import bd.com.primebank.pib.altitudemobile.utils.NoushadCustomTextView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds no instance state; all behaviour lives in the companion object and is reached through
 * static-style calls.
 */
class ReceiptDialogs {

    /**
     * Companion members act as process-wide statics, so the screenshot field below is shared by
     * both dialogs that offer a receipt download.
     */
    companion object {
        /**
         * Both fields point at the companion object itself, which gives Java callers a static
         * handle to it under either name.
         */
        @JvmField val INSTANCE = this
        @JvmField val companion = this

        /**
         * Shorthand that passes the receiver string to Localizer.localize; it is used for the
         * literal labels and messages below.
         */
        private fun String.localize(): String = Localizer.localize(this)

        /**
         * Shows a screen-sized, non-cancelable loader and hands the shown dialog to the callback.
         * It is not stored in AppState.progressDialog, so toggleProcessingDialog cannot dismiss it
         * and the caller must.
         */
        fun showProcessingDialog(context: Context, process: ProcessCallback)
        {
            val progressDialog = Dialog(context)
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog.setContentView(bd.com.primebank.pib.altitudemobile.R.layout.dialog_processing)

            progressDialog.setCancelable(false)
            // Multiplying by 1 keeps the full pixel size, so a 1080 by 2400 screen gives a 1080 by
            // 2400 window.
            val width = context.resources.displayMetrics.widthPixels * 1
            val height = context.resources.displayMetrics.heightPixels * 1
            progressDialog.window!!.setLayout(width,height)
            progressDialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            progressDialog.show()

            // The callback runs after show(), so the receiver always gets a dialog that is already
            // on screen.
            process.onDialogReady(progressDialog)
        }

        /**
         * Fills the receipt layout for one finished transaction. type picks the heading, the
         * destination caption and which rows are visible, and status picks the result icon. The
         * download icon captures the receipt body, saves it as a PDF and shares it as an image.
         */
        fun showTransactionReceipt(
            context: Context, status: String, accountNumber: String?
            , amount: String?, transactionDateTime: String?, narration: String?,
            beneficiaryLabel: String?, beneName: String, destinationBankLabel: String?, destBank: String,
            destinationNumber: String?, referenceNumber: String?, total: String,
            type: String
        ) {
            val progressDialog = Dialog(context)

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog.setContentView(R.layout.transaction_receipt)

            // The window takes 98% of each screen dimension, so 1080 by 2400 pixels gives 1058 by
            // 2352.
            val width = (context.resources.displayMetrics.widthPixels * 0.98).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.98).toInt()

            progressDialog.window!!.setLayout(width, height)
            progressDialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            // The dialog is shown before its views are filled; the texts and visibilities set
            // below still apply because they change views that are already inflated.
            progressDialog.show()

            // set transfer type layout labels....
            var merchantLogo = progressDialog.findViewById(R.id.merchantLogo) as ImageView

            val layoutConstraint = progressDialog.findViewById(R.id.acNameLay) as ConstraintLayout
            val memberIdLay = progressDialog.findViewById(R.id.memberIdLay) as ConstraintLayout
            val destinationLay = progressDialog.findViewById(R.id.destination_account_layout) as ConstraintLayout
            val bpVasRemarksLay = progressDialog.findViewById(R.id.bp_vas_remarks_layout) as ConstraintLayout

            // merchantAddress becomes the heading text and destinationNumberLabel the caption of
            // the destination number. Every branch of the when assigns both, which lets the val
            // compile without an initializer.
            val merchantAddress: String?
            var destinationNumberLabel: String?
            var narrationText = Localizer.getLocaleText("Narration", context)
            // Matches type exactly and case-sensitively. An unlisted type leaves both texts null,
            // so the heading and the destination caption come out empty.
            when (type) {
                "Utility Bills Payment" -> {
                    merchantAddress = Localizer.getLocaleText("Utility Bill Payment", context)
                    destinationNumberLabel = Localizer.getLocaleText("Bill Number", context)
                }
                "Card Bill Payment" -> {
                    merchantAddress = Localizer.getLocaleText("Credit Card Bill Payment", context)

                    destinationNumberLabel = Localizer.getLocaleText("Card Number", context)
                }
                "Own Credit Card Bill Payment" -> {
                    merchantAddress = Localizer.getLocaleText("Own Credit Card Bill Payment", context)

                    destinationNumberLabel = Localizer.getLocaleText("Card Number", context)
                }
                "Insurance Payment" -> {
                    merchantAddress = Localizer.getLocaleText("Insurance Payment", context)
                    destinationNumberLabel = Localizer.getLocaleText("Destination A/C Number", context)
                }
                "Scheme Opening" -> {
                    merchantAddress = Localizer.getLocaleText("Scheme Instrument", context)
                    destinationNumberLabel = Localizer.getLocaleText("Scheme A/C Number", context)
                }
                "FDR Opening" -> {
                    merchantAddress = Localizer.getLocaleText("FDR Instrument", context)
                    destinationNumberLabel = Localizer.getLocaleText("FDR A/C Number", context)
                }
                "Mobile Recharge" -> {
                    merchantAddress = Localizer.getLocaleText("Mobile Recharge", context)
                    destinationNumberLabel = Localizer.getLocaleText("Mobile Number", context)
                }
                "QR Payment" -> {
                    merchantAddress = Localizer.getLocaleText("QR Payment", context)
                    destinationNumberLabel = Localizer.getLocaleText("Merchant A/C Number", context)
                }
                "School Payment" -> {
                    merchantAddress = Localizer.getLocaleText("Tuition Fee Payment", context)
                    destinationNumberLabel = Localizer.getLocaleText("A/C Number", context)
                }
                "VA/CE Duty Payment" -> {
                    merchantAddress = Localizer.getLocaleText("VA/CE Duty Payment", context)
                    destinationNumberLabel = Localizer.getLocaleText("VAT BIN No.", context)
                }
                "Tuition Fees Payment" -> {
                    merchantAddress = Localizer.getLocaleText("Tuition Fee Payment", context)
                    destinationNumberLabel = Localizer.getLocaleText("Bill Number", context)
                }
                "Own" -> {
                    merchantAddress = Localizer.getLocaleText("Own Account & Card Fund Transfer", context)
                    destinationNumberLabel = Localizer.getLocaleText("Destination Account/Card", context)
                }
                "PBL" -> {
                    merchantAddress = Localizer.getLocaleText("PBL Account Fund Transfer", context)
                    destinationNumberLabel = Localizer.getLocaleText("Destination A/C Number", context)
                }
                "bKash" -> {
                    merchantAddress = Localizer.getLocaleText("bKash Fund Transfer",context)
                    destinationNumberLabel = Localizer.getLocaleText("bKash Number",context)
                    merchantLogo.setImageResource(R.drawable.bkash_money_send_icon)

                }
                "Rocket" -> {
                    merchantAddress = Localizer.getLocaleText("Transfer to Rocket",context)
                    destinationNumberLabel = Localizer.getLocaleText("Rocket Number",context)
                    merchantLogo.setImageResource(R.drawable.rocket_money_send_icon)
                }
                "Nagad" -> {
                    merchantAddress = Localizer.getLocaleText("Nagad Fund Transfer",context)
                    destinationNumberLabel = Localizer.getLocaleText("Nagad Number",context)
                    merchantLogo.setImageResource(R.drawable.nagad_money_send_icon)
                }
                "bp" -> {
                    merchantAddress = Localizer.getLocaleText("BP Payment",context)
                    destinationNumberLabel = null
                    narrationText = Localizer.getLocaleText("Destination A/C Number",context)

                    layoutConstraint.visibility = View.VISIBLE
                    memberIdLay.visibility = View.VISIBLE
                    bpVasRemarksLay.visibility = View.VISIBLE
                    destinationLay.visibility = View.GONE
                }
                "Other" -> {
                    merchantAddress = Localizer.getLocaleText("Other Bank Fund Transfer",context)
                    destinationNumberLabel = Localizer.getLocaleText("Destination A/C Number",context)
                }
                "vas" -> {
                    merchantAddress = Localizer.getLocaleText("Value Added Service",context)
                    destinationNumberLabel = null
                    narrationText = Localizer.getLocaleText("Destination A/C Number",context)
                    layoutConstraint.visibility = View.VISIBLE
                    memberIdLay.visibility = View.VISIBLE
                    bpVasRemarksLay.visibility = View.VISIBLE
                    destinationLay.visibility = View.GONE
                }
                else -> {
                    merchantAddress = null

                    destinationNumberLabel = null
                }
            }

            val merchantAddressTextView = progressDialog.findViewById<View>(R.id.merchantAddress) as TextView
            merchantAddressTextView.text = merchantAddress

            val downloadReceipt = progressDialog.findViewById<View>(R.id.downloadReceipt) as ImageView
            val linearLayout = progressDialog.findViewById<View>(R.id.linearLayout) as LinearLayout
          val accountNumberTextView = progressDialog.findViewById(R.id.accountNumberReceipt) as TextView
            accountNumberTextView.text = accountNumber

            val amountTextView = progressDialog.findViewById(R.id.amountReceipt) as TextView
            // amount.toString() turns a null amount into the text "null" before formatting, so
            // formatAmount receives that string rather than null.
            amountTextView.text = "BDT ${AppHelper.common.formatAmount(amount.toString())}"

            val dateTextView = progressDialog.findViewById(R.id.transactionDateTimeReceipt) as TextView
            dateTextView.text = transactionDateTime

            val narrationTextView = progressDialog.findViewById(R.id.narrationReceipt) as TextView

            val productNameLay = progressDialog.findViewById(R.id.product_name_layout) as LinearLayout
            val narrationLay = progressDialog.findViewById(R.id.narrationLay) as LinearLayout
            val productName = progressDialog.findViewById(R.id.productName) as TextView

            val totalAmountDes = progressDialog.findViewById(R.id.totalAmount) as TextView


            // For bp and vas the narration row carries destinationNumber, and the caller's
            // narration moves to the remarks row under a "Remarks" caption.
            if(type == "bp" || type == "vas") {
                narrationTextView.text = destinationNumber

                val bpVasRemarks = progressDialog.findViewById(R.id.bp_vas_remarks_txt) as TextView

                val bpVasRemarksNote = progressDialog.findViewById(R.id.bp_vas_remarks_receipt) as TextView

                bpVasRemarks.text  = Localizer.getLocaleText("Remarks",context)
                bpVasRemarksNote.text = narration
            }
            else {
                narrationTextView.text = narration
            }

            val narrationLabel = progressDialog.findViewById(R.id.narrationtxt) as TextView
            narrationLabel.text = narrationText
            // Deposit openings hide the narration row and show the narration as the product name
            // instead. The two ifs below then relabel the total; for example, FDR Opening gets the
            // "FDR Amount" caption.
            if (type == "FDR Opening" || type == "Scheme Opening") {
                narrationLay.visibility = View.GONE
                productNameLay.visibility = View.VISIBLE
                productName.text = narration
            }
            if (type == "FDR Opening") {
                totalAmountDes.text = Localizer.getLocaleText("FDR Amount", context)
            }
            if (type == "Scheme Opening") {
                totalAmountDes.text = Localizer.getLocaleText("Scheme Amount", context)
            }

            val merchantDetailsLeyout = progressDialog.findViewById<View>(R.id.destination) as ConstraintLayout

            val beneficiaryLayout = progressDialog.findViewById<View>(R.id.beneficiary) as ConstraintLayout

            val beneficiaryNameDes = progressDialog.findViewById(R.id.beneficiaryNameLebel) as TextView
            beneficiaryNameDes.text = beneficiaryLabel
            val beneficiaryNameTextView = progressDialog.findViewById(R.id.beneficiaryName) as TextView
            beneficiaryNameTextView.text = beneName

            val destinationBankDes = progressDialog.findViewById(R.id.destinationBankLebel) as TextView
            destinationBankDes.text = destinationBankLabel
            val destinationBankTextView = progressDialog.findViewById(R.id.destinationBank) as TextView
            destinationBankTextView.text = destBank

            val destinationDes = progressDialog.findViewById(R.id.destinationLabel) as TextView
            destinationDes.text = destinationNumberLabel
            val destinationNumberTextView = progressDialog.findViewById(R.id.destinationNumberReceipt) as TextView
            destinationNumberTextView.text = destinationNumber

            val referenceNumberTextView = progressDialog.findViewById(R.id.referenceNoReceipt) as TextView
            referenceNumberTextView.text = referenceNumber

            val totalAmountTextView = progressDialog.findViewById(R.id.totalAmountReceipt) as TextView
            totalAmountTextView.text = "BDT ${AppHelper.common.formatAmount(total)}"

            // The capture happens on click rather than while the dialog is being built, because
            // linearLayout only has a width and height once it is laid out. A zero size would make
            // Bitmap.createBitmap throw.
            downloadReceipt.setOnClickListener {
                screenshot = takeScreenshotOfView(linearLayout, linearLayout.width, linearLayout.height)
                saveAsPdfAndShare(context)
            }


            // A status of "Y" or "y" counts as success. Any other status shows the failure icon,
            // even for the three wallet types, whose logo is then lost. On success the wallet
            // types keep their logo and every other type gets the success icon.
            val statusImageView = progressDialog.findViewById<View>(R.id.merchantLogo) as ImageView
            if (status.lowercase() != "y") statusImageView.setImageResource(R.drawable.fail)
            else if (type != "bKash" && type != "Rocket" && type != "Nagad") statusImageView.setImageResource(R.drawable.ic_success)
        }

        /**
         * Hand-off between the capture step and saveAsPdfAndShare, which reads it with !!. It must
         * be set just before that call or the save throws. The save then replaces it with a scaled
         * copy the size of the screen.
         */
        private var screenshot: Bitmap? = null

        /**
         * Draws the view into a new ARGB_8888 bitmap of the given size. Callers pass the view's
         * current width and height, so the whole view fits.
         */
        private fun takeScreenshotOfView(linearLayout: LinearLayout, width: Int, height: Int): Bitmap? {
            //Define a bitmap with the same size as the view
            val returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            linearLayout.draw(Canvas(returnedBitmap)) //Bind a canvas to it
            return returnedBitmap
        }

        /**
         * Same capture as above, used for the ConstraintLayout of the success dialog.
         */
        private fun takeScreenshotOfView(constraintLayout: ConstraintLayout, width: Int, height: Int): Bitmap? {
            //Define a bitmap with the same size as the view
            val returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            constraintLayout.draw(Canvas(returnedBitmap)) //Bind a canvas to it
            return returnedBitmap
        }

        /**
         * Turns the shared screenshot into a one-page PDF the size of the screen and writes it to
         * a folder in external storage. It also inserts the same bitmap into the media store and
         * opens a share chooser for that media-store image. The cast below needs an Activity; any
         * other Context throws ClassCastException.
         */
        private fun saveAsPdfAndShare(context: Context) {
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels.toFloat()
            val width = displayMetrics.widthPixels.toFloat()
            // The page uses the screen's pixel size, whatever the size of the captured view; a
            // 1080 by 2400 screen gives a 1080 by 2400 page.
            val convertHeight = height.toInt()
            val convertWidth = width.toInt()

            val document = PdfDocument()
            val pageInfo = PdfDocument.PageInfo.Builder(convertWidth, convertHeight, 1).create()
            val page = document.startPage(pageInfo)
            val canvas = page.canvas
            val paint = Paint()
            canvas.drawPaint(paint)


            // Stretches the capture to the full page, so a view with a different aspect ratio from
            // the screen is distorted. The scaled copy also becomes the image that is shared.
            screenshot = Bitmap.createScaledBitmap(screenshot!!, convertWidth, convertHeight, true)


            // A null source rect draws the whole bitmap into a destination rect that covers the
            // page.
            canvas.drawBitmap(screenshot!!, null, Rect(0, 0, convertWidth, convertHeight), null)
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )
            // The name is a fixed prefix plus a timestamp accurate to the second. It serves as the
            // media-store title and, with .pdf added, as the PDF file name, so two saves within
            // the same second share a name.
            val imageFileName = "pbl_transaction$timeStamp"
            // insertImage returns the new item's content URI as a string, or null if the insert
            // fails; that string is what gets shared below.
            val imagePath = MediaStore.Images.Media.insertImage(
                context.contentResolver,
                screenshot,
                imageFileName,
                null
            )
            // The page must be finished before writeTo, because PdfDocument will not write while a
            // page is still open.
            document.finishPage(page)
            val file: File
            var path = Environment.getExternalStorageDirectory()
                .absolutePath + "/Prime Bank/Transaction/"
            // mkdirs also creates any parent folders that don't exist. Its result is not checked,
            // so a failed create only shows up as an IOException from the stream below.
            val mPath = File(path)
            if (!mPath.exists()) {
                mPath.mkdirs()
            }
            path = "$path$imageFileName.pdf"
            file = File(path)
            try {
                // use closes the stream even if writing throws. An IOException is only logged, and
                // the share below still runs.
                FileOutputStream(file).use { document.writeTo(it) }
                Toast.makeText(context, "Done", Toast.LENGTH_LONG).show()
            } catch (e: IOException) {
                Log.e("main", "error $e")
            }

            //Close the document
            document.close()
            // The shared stream is the media-store image, not the PDF written above. A null
            // imagePath makes Uri.parse throw.
            val uriImage = Uri.parse(imagePath)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/png"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriImage)

            // Wrapping the intent in a chooser makes the system ask which app should receive the
            // image.
            context.startActivity(Intent.createChooser(shareIntent, "Share"))


        }

        /**
         * Shows the result screen for a completed operation, built from the confirmation list. The
         * back arrow reports "success" through the callback. When mode is "transfer", a download
         * icon captures the screen body for sharing.
         */
        fun showSuccessDialog(
            context: Context,
            confirmList: ArrayList<LabelValuePair>,
            typeOfTransaction: String?,
            callBackForOtp: OtpCallback,
            mode: String?
        ) {
            val successMessageShow = Dialog(context)
            // Non-cancelable, so back presses and outside taps don't close it; the back arrow
            // closes it after reporting.
            successMessageShow.setCancelable(false)
            successMessageShow.requestWindowFeature(Window.FEATURE_NO_TITLE)
            successMessageShow.setContentView(R.layout.success_message_show)

            val mHandler = Handler(Looper.myLooper()!!)

            val txv_success_type = successMessageShow.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
            txv_success_type.text = typeOfTransaction

            // Removes the sixth entry from the end of the caller's own list, and the adapter then
            // shows the shortened list. The list needs at least six entries or removeAt throws.
            // For example, with 8 entries index 2 is removed, 7 remain, and the amount below is
            // read from index 5.
            confirmList.removeAt(confirmList.size - 6)

            val txv_success_amount = successMessageShow.findViewById<View>(R.id.txv_success_amount) as NoushadCustomTextView

            // The second-to-last value must hold a word and the amount separated by whitespace;
            // for example, "BDT 1,500.00" splits into ["BDT", "1,500.00"], and the second piece is
            // shown after a BDT prefix. A value with no whitespace makes arr[1] throw, and nothing
            // here catches it.
            val amountWhole: String = confirmList[confirmList.size - 2].value!!
            val arr = amountWhole.split("\\s".toRegex())
            val amount = arr[1]

            val spnFirstSaveValue = SpannableString(amount)
            txv_success_amount.text =
                HtmlCompat.fromHtml(" <font color=#000000>BDT </font> <font color=#000000>$spnFirstSaveValue</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)


            // The window is 90% wide and 93% tall, so 1080 by 2400 pixels gives 972 by 2232.
            val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.93).toInt()
            successMessageShow.window!!.setLayout(width, height)
            successMessageShow.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            val rvShowValue = successMessageShow.findViewById(R.id.rv_show_value) as RecyclerView
            val dialogInfoAdapter = DialogInfoAdapter(confirmList)

            rvShowValue.layoutManager = LinearLayoutManager(context)
            rvShowValue.adapter = dialogInfoAdapter

            // This region is what the download icon captures.
            val successLayout2nd = successMessageShow.findViewById(R.id.success_layout_2nd) as ConstraintLayout

            val txtView = successMessageShow.findViewById<View>(R.id.back_title) as TextView
            val imgBack = successMessageShow.findViewById(R.id.img_back) as ImageView
            val downloadReceipt = successMessageShow.findViewById<View>(R.id.tv_download_receipt) as TextView
            val downloadReceiptIv = successMessageShow.findViewById(R.id.iv_download_receipt) as ImageView
            val headerWatermark = successMessageShow.findViewById(R.id.confirm_page_header_watermark) as ImageView
            // Only a stored string equal to "true" under this preference key swaps in the
            // alternate header watermark; any other value keeps the layout's default.
            if (PreferenceStore(context).getString("isIslamic").equals("true"))
                headerWatermark.setImageResource(R.drawable.ic_hasana_watermark)
            imgBack.setOnClickListener {
                callBackForOtp.onResult("success")
                successMessageShow.dismiss()
            }
            successMessageShow.show()

            // A null mode, or any value other than "transfer", hides both download controls. Only
            // the icon has a click listener.
            if (!mode.equals("transfer")) {
                downloadReceipt.visibility = View.GONE
                downloadReceiptIv.visibility = View.GONE
            }
            // The title, back arrow and download controls are hidden for the capture so the saved
            // image leaves them out. They are shown again once the save and the chooser call
            // return.
            downloadReceiptIv.setOnClickListener {
                txtView.visibility = View.GONE
                imgBack.visibility = View.GONE
                downloadReceipt.visibility = View.GONE
                downloadReceiptIv.visibility = View.GONE

                screenshot = takeScreenshotOfView(
                    successLayout2nd,
                    successLayout2nd.width,
                    successLayout2nd.height
                )
                saveAsPdfAndShare(context)


                txtView.visibility = View.VISIBLE
                imgBack.visibility = View.VISIBLE
                downloadReceipt.visibility = View.VISIBLE
                downloadReceiptIv.visibility = View.VISIBLE

            }
            successMessageShow.show()
        }

        /**
         * Shows a year wheel from 1900 to 2100 that starts at the current year. OK passes the
         * chosen year to selectedYear as a decimal string. Cancel, or closing the dialog any other
         * way, calls nothing.
         */
        fun showYearPicker(context: Context, selectedYear: (String) -> Unit) {
            // Create a new Dialog
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.year_picker_layout)

            // Calculate width and height
            val width = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
            // On a 1080 by 2400 pixel screen this gives a 972 by 1200 window.
            val height = (context.resources.displayMetrics.heightPixels * 0.50).toInt()
            dialog.window!!.setLayout(width, height)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Access dialog components
            val cancelBtn = dialog.findViewById<TextView>(R.id.cancelBtn)
            val okBtn = dialog.findViewById<TextView>(R.id.okBtn)
            val yearPicker = dialog.findViewById<NumberPicker>(R.id.yearPicker)

            // Set the range of years
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            yearPicker.minValue = 1900
            yearPicker.maxValue = 2100
            // NumberPicker clamps a value outside the min–max range to the nearest bound.
            yearPicker.value = currentYear
            yearPicker.wrapSelectorWheel

            // Set OnClickListener for the OK button
            okBtn.setOnClickListener {
                selectedYear(yearPicker.value.toString())
                dialog.dismiss()
            }

            // Set OnClickListener for the 'Cancel' button
            cancelBtn.setOnClickListener {
                dialog.dismiss()
            }

            // Show the dialog
            dialog.show()
        }

        /**
         * Shows the confirmation screen before a transaction. The first four entries fill the
         * from/to name and account fields, the second-to-last gives the headline amount, and the
         * whole list goes to the recycler. Tapping confirm reports "confirm" and closes; the back
         * arrow closes without any callback.
         */
        fun showConfirmationDialog(
            context: Context,
            confirmList: ArrayList<LabelValuePair>,
            typeOfTransaction: String?,
            callBackForOtp: OtpCallback,
            type: String = ""
        ) {

            val confirmationMessage = Dialog(context)
            confirmationMessage.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmationMessage.setContentView(R.layout.confirmation_message_show)

            val tv_from_user_name =
                confirmationMessage.findViewById(R.id.tv_from_user_name) as NoushadCustomTextView
            // confirmList needs at least four entries, or these indexed reads throw.
            tv_from_user_name.text = confirmList[0].value

            val tv_from_user_account_number =
                confirmationMessage.findViewById(R.id.tv_from_user_account_number) as NoushadCustomTextView
            tv_from_user_account_number.text = confirmList[1].value

            val tv_to_user_name =
                confirmationMessage.findViewById(R.id.tv_to_user_name) as NoushadCustomTextView
            tv_to_user_name.text = confirmList[2].value

            val tv_to_user_account_number =
                confirmationMessage.findViewById(R.id.tv_to_user_account_number) as NoushadCustomTextView
            tv_to_user_account_number.text = confirmList[3].value

            val txv_confirmation_amount =
                confirmationMessage.findViewById(R.id.txv_confirmation_amount) as NoushadCustomTextView

            // An absent or unsplittable amount is swallowed here. The amount view keeps its layout
            // text and the dialog still opens.
            try {

                val amountWhole: String =
                    confirmList[confirmList.size - 2].value!!
                val arr =
                    amountWhole.split("\\s".toRegex())
                val amount = arr[1]

                val spnFirstSaveValue = SpannableString(amount)
                txv_confirmation_amount.text =
                    HtmlCompat.fromHtml(" <font color=#000000>BDT </font> <font color=#000000>${spnFirstSaveValue}</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)

            } catch (e: Exception) {
            }

            // The three investment types hide the from/to block, and the two account types also
            // replace the sub-heading. The default empty type hides nothing.
            if(type == "investment"){
                confirmationMessage.findViewById<LinearLayout>(R.id.fromAndToLay).visibility = View.GONE
                confirmationMessage.findViewById<LinearLayout>(R.id.from_info).visibility = View.GONE
                confirmationMessage.findViewById<LinearLayout>(R.id.to_layout).visibility = View.GONE
            }
            if(type == "investment_add_acc"){
                confirmationMessage.findViewById<LinearLayout>(R.id.fromAndToLay).visibility = View.GONE
                confirmationMessage.findViewById<LinearLayout>(R.id.from_info).visibility = View.GONE
                confirmationMessage.findViewById<LinearLayout>(R.id.to_layout).visibility = View.GONE
                confirmationMessage.findViewById<NoushadCustomTextView>(R.id.txv_confirmation_sub_heading).text = "Add Trading Account".localize()
            }
            if(type == "investment_open_acc"){
                confirmationMessage.findViewById<LinearLayout>(R.id.fromAndToLay).visibility = View.GONE
                confirmationMessage.findViewById<LinearLayout>(R.id.from_info).visibility = View.GONE
                confirmationMessage.findViewById<LinearLayout>(R.id.to_layout).visibility = View.GONE
                confirmationMessage.findViewById<NoushadCustomTextView>(R.id.txv_confirmation_sub_heading).text = "Open Trading Account".localize()
            }
            confirmationMessage.findViewById<NoushadCustomTextView>(
                R.id.txv_transfer_type
            ).text = typeOfTransaction
            val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.93).toInt()
            confirmationMessage.window!!.setLayout(width, height)
            confirmationMessage.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            val rvShowValueConfirmation =
                confirmationMessage.findViewById(R.id.rv_show_value_confirmation) as RecyclerView
            // The list is passed unchanged, including the entries already used for the from/to
            // fields and the amount.
            val dialogInfoAdapter = DialogInfoAdapter(confirmList)

            rvShowValueConfirmation.layoutManager = LinearLayoutManager(context)
            rvShowValueConfirmation.adapter = dialogInfoAdapter


            val tv_tap_confirm = confirmationMessage.findViewById(R.id.tv_tap_confirm) as TextView
            val headerWatermark = confirmationMessage.findViewById(R.id.confirm_page_header_watermark) as ImageView
            if (PreferenceStore(context).getString("isIslamic").equals("true"))
                headerWatermark.setImageResource(R.drawable.ic_hasana_watermark)
            tv_tap_confirm.setOnClickListener {
                callBackForOtp.onResult("confirm")
                confirmationMessage.dismiss()
            }

            confirmationMessage.findViewById<ImageView>(R.id.img_back)
                .setOnClickListener { confirmationMessage.dismiss() }

            confirmationMessage.show()
        }
        /**
         * Works like showConfirmationDialog, with a deposit-opening layout for Scheme Opening and
         * FDR Opening. It reads the amount from the last entry rather than the second-to-last.
         * Confirm reports "confirm"; the back arrow closes without a callback.
         */
        fun showTransferConfirmation(
            context: Context,
            confirmList: ArrayList<LabelValuePair>,
            typeOfTransaction: String?,
            callBackForOtp: OtpCallback
        ) {

            val confirmationMessage = Dialog(context)
            confirmationMessage.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmationMessage.setContentView(R.layout.confirmation_message_show)

            // A null typeOfTransaction compares unequal here and takes the transfer branch.
            if (typeOfTransaction.equals("Scheme Opening") || typeOfTransaction.equals("FDR Opening") ) {
                confirmationMessage.findViewById<NoushadCustomTextView>(R.id.txv_confirmation_sub_heading).visibility = View.GONE
                confirmationMessage.findViewById<ImageView>(R.id.imv_confirmation_from_icon).visibility = View.GONE
                confirmationMessage.findViewById<ImageView>(R.id.imv_confirmation_arrow_icon).visibility = View.GONE
                // INVISIBLE hides the block but keeps its space in the layout, unlike the GONE
                // used for the icons.
                confirmationMessage.findViewById<LinearLayout>(R.id.from_info).visibility = View.INVISIBLE
                confirmationMessage.findViewById<ImageView>(R.id.imv_confirmation_to_icon).visibility = View.GONE


                val txv_confirmation_amount = confirmationMessage.findViewById(R.id.txv_confirmation_amount) as NoushadCustomTextView
                // For openings, the amount slot shows the transaction type and the type slot shows
                // the first entry's value.
                txv_confirmation_amount.text = HtmlCompat.fromHtml(" <font color=#0D47A1>$typeOfTransaction</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)

                val txv_transfer_type = confirmationMessage.findViewById(R.id.txv_transfer_type) as NoushadCustomTextView
                txv_transfer_type.text = HtmlCompat.fromHtml(" <font color=#000000>${confirmList[0].value}</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                confirmationMessage.findViewById<LinearLayout>(R.id.to_layout).visibility = View.INVISIBLE

                // Removes that first entry from the caller's list so the recycler doesn't repeat
                // it. An empty list has already thrown at confirmList[0] above.
                confirmList.removeAt(0)

            }
            else {

                val tv_from_user_name = confirmationMessage.findViewById(R.id.tv_from_user_name) as NoushadCustomTextView
                tv_from_user_name.text = confirmList[0].value

                val tv_from_user_account_number = confirmationMessage.findViewById(R.id.tv_from_user_account_number) as NoushadCustomTextView
                tv_from_user_account_number.text = confirmList[1].value

                val tv_to_user_name = confirmationMessage.findViewById(R.id.tv_to_user_name) as NoushadCustomTextView
                tv_to_user_name.text = confirmList[2].value

                val tv_to_user_account_number = confirmationMessage.findViewById(R.id.tv_to_user_account_number) as NoushadCustomTextView
                tv_to_user_account_number.text = confirmList[3].value

                val txv_confirmation_amount = confirmationMessage.findViewById(R.id.txv_confirmation_amount) as NoushadCustomTextView

                // Unlike the other dialogs, the amount comes from the last entry. It must contain
                // whitespace, because nothing catches a failing arr[1] here.
                val amountWhole: String = confirmList[confirmList.size - 1].value!!
                val arr = amountWhole.split("\\s".toRegex())
                val amount = arr[1]

                val spnFirstSaveValue = SpannableString(amount)
                txv_confirmation_amount.text = HtmlCompat.fromHtml(" <font color=#000000>BDT </font> <font color=#000000>$spnFirstSaveValue</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)

                val txv_transfer_type = confirmationMessage.findViewById(R.id.txv_transfer_type) as NoushadCustomTextView
                txv_transfer_type.text = typeOfTransaction
            }

            val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.93).toInt()
            confirmationMessage.window!!.setLayout(width, height)
            confirmationMessage.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            val rvShowValueConfirmation = confirmationMessage.findViewById(R.id.rv_show_value_confirmation) as RecyclerView
            val dialogInfoAdapter = DialogInfoAdapter(confirmList)

            rvShowValueConfirmation.layoutManager = LinearLayoutManager(context)
            rvShowValueConfirmation.adapter = dialogInfoAdapter


            val tv_tap_confirm = confirmationMessage.findViewById(R.id.tv_tap_confirm) as TextView
            val headerWatermark = confirmationMessage.findViewById(R.id.confirm_page_header_watermark) as ImageView
            if (PreferenceStore(context).getString("isIslamic").equals("true")) {
                headerWatermark.setImageResource(R.drawable.ic_hasana_watermark)
            }
            tv_tap_confirm.setOnClickListener {
                callBackForOtp.onResult("confirm")
                confirmationMessage.dismiss()
            }

            confirmationMessage.findViewById<ImageView>(R.id.img_back).setOnClickListener { confirmationMessage.dismiss() }

            confirmationMessage.show()
        }

        /**
         * Shows a non-cancelable welcome dialog with the caller's text and the user ID, whose
         * button restarts MainActivity in a new task. The dialog is stored in
         * AppState.progressDialog, so a later loader toggle dismisses or replaces it.
         */
        fun showCongratulationsDialog(
            context: Context,
            password: String?,
            from: String?,
            userId: String,
            congraText: String?
        ) {

            // Overwrites the shared slot; a dialog held there before is not dismissed by this
            // line.
            AppState.progressDialog = Dialog(context)
            AppState.progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            AppState.progressDialog!!.setContentView(R.layout.congratulatons_layout)

            AppState.progressDialog!!.setCancelable(false)
            val width = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.93).toInt()
            AppState.progressDialog!!.window!!.setLayout(width, height)
            AppState.progressDialog!!.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            val userIdMessage = "Your User Id : $userId"

            val welcome_details =
                AppState.progressDialog!!.findViewById(R.id.welcome_details) as TextView
            welcome_details.setText(congraText)

            val user_id_details =
                AppState.progressDialog!!.findViewById(R.id.user_id) as TextView
            user_id_details.setText(userIdMessage)

            val loginToworkspace =
                AppState.progressDialog!!.findViewById(R.id.RL_login_now) as RelativeLayout
            loginToworkspace.setOnClickListener {
                val i = Intent(context, MainActivity::class.java)
                // NEW_TASK with CLEAR_TASK clears the current task's activities, so back cannot
                // return here. NEW_TASK also lets a non-Activity context start the activity.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(i)
            }

            AppState.progressDialog!!.show()
        }

        /**
         * Shows a result message chosen by from. The heading, sub-heading and HTML body differ per
         * case, and an unmatched from leaves the layout's own texts. The back arrow and OK both
         * report "success" and close.
         */
        fun showSuccessMessage(
            context: Context,
            accountNumber: String?,
            titleText: String?,
            callBackForOtp: OtpCallback,
            from: String?,
            productTitleTxt: String?
        ) {
            val successMessage = Dialog(context)
            successMessage.setCancelable(false)
            successMessage.requestWindowFeature(Window.FEATURE_NO_TITLE)
            successMessage.setContentView(R.layout.success_message_show_normal)
            run {

                // The first three cases compare from case-sensitively and the rest ignore case.
                // Every case force-unwraps titleText, so a null there throws.
                if (from.equals("product")) {
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = titleText!!.localize() // heading

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    txv_success_sub_heading.text =
                        "Created Successfully".localize() // sub title

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
                    // accountNumber is placed in the HTML as it is, so a null shows as the text
                    // "null".
                    txv_success_type.text = HtmlCompat.fromHtml("$productTitleTxt Created Successfully.<br/>" +
                            "Please note down this reference number:<br><br><font color=#0D47A1><big> <b>$accountNumber</b></big></font><br/><br/>" +
                            "You can view the product details from Deposit Tab in Home Section", HtmlCompat.FROM_HTML_MODE_LEGACY)

                }
                else if (from.equals("service")) {
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = titleText!!.localize() // heading

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    txv_success_sub_heading.text =
                        "Service request created successfully".localize() // sub title

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
                    txv_success_type.text = HtmlCompat.fromHtml(
                        "cheque_success_text1".localize()
                                + "<br><br><font color=#0D47A1><big><b>$accountNumber</b></big></font>" +
                                "<br/><br/>" +
                                "cheque_success_text2".localize(),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
                else if (from.equals("card_services")) {
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = titleText!!.localize() // heading

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    txv_success_sub_heading.text =
                        "Service Executed Successfully".localize() // sub title

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView

                    var htmlStr = HtmlCompat.fromHtml("<b>" + productTitleTxt!!.localize() + " </b>" +
                            " executed successfully".localize() + "<br/><br/><br/>" +
                            "Reference Number".localize() + ":<br><br><font color=#0D47A1><b>$accountNumber</b></font>",
                        HtmlCompat.FROM_HTML_MODE_LEGACY)


                    // The later match wins: if ownAccountLabel equals the localized virtual-card
                    // label, the next body replaces this one. When neither label matches, the
                    // reference-number text stays.
                    if (AppState.ownAccountLabel.equals(AppState.foreignTxnsLabel.localize())) {
                        htmlStr = HtmlCompat.fromHtml("<b>" + productTitleTxt.localize() + " </b>" +
                                " executed successfully".localize(), HtmlCompat.FROM_HTML_MODE_LEGACY)

                    }
                    if (AppState.ownAccountLabel.equals(AppState.virtualCardLabel.localize())) {
                        htmlStr = HtmlCompat.fromHtml("<b>" + productTitleTxt.localize() + " </b>" +
                                "created successfully".localize()
                                + "<br/><br/><br/>" +
                                "Please note down your card number".localize() +
                                ":<br><br><font color=#0D47A1><b>$accountNumber</b></font>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }

                    txv_success_type.text = htmlStr
                }
                else if (from.equals("certificate", ignoreCase = true)) {
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = "Account Certificates".localize()

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    txv_success_sub_heading.text = titleText!!.localize() // sub title

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
                    txv_success_type.text = HtmlCompat.fromHtml("certificate_success_text".localize(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
                else if (from.equals("investment_message", ignoreCase = true)){

                    // This case hides the success icon and uses accountNumber as the sub-heading
                    // and titleText as the HTML body.
                    successMessage.findViewById<ImageView>(R.id.imv_success_icon).visibility = View.GONE
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = "Notification".localize()

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    // accountNumber is force-unwrapped here and in the next two cases, so a null
                    // throws.
                    txv_success_sub_heading.text = accountNumber!!.localize()

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
                    txv_success_type.text = HtmlCompat.fromHtml(titleText!!.localize(), HtmlCompat.FROM_HTML_MODE_LEGACY)

                }else if (from.equals("investment_account_add", ignoreCase = true)){
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = "Investment Account".localize()

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    txv_success_sub_heading.text = accountNumber!!.localize()

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
                    txv_success_type.text = HtmlCompat.fromHtml(titleText!!.localize(), HtmlCompat.FROM_HTML_MODE_LEGACY)

                }else if (from.equals("portfolio", ignoreCase = true)){
                    val txv_success_heading =
                        successMessage.findViewById<View>(R.id.txv_success_heading) as NoushadCustomTextView
                    txv_success_heading.text = "Investment portfolio".localize()

                    val txv_success_sub_heading =
                        successMessage.findViewById<View>(R.id.txv_success_sub_heading) as NoushadCustomTextView
                    txv_success_sub_heading.text = accountNumber!!.localize()

                    val txv_success_type =
                        successMessage.findViewById<View>(R.id.txv_success_type) as NoushadCustomTextView
                    txv_success_type.text = HtmlCompat.fromHtml(titleText!!.localize(), HtmlCompat.FROM_HTML_MODE_LEGACY)

                }
            }


            val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            val height = (context.resources.displayMetrics.heightPixels * 0.93).toInt()

            successMessage.window!!.setLayout(width, height)
            successMessage.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            val imgBack = successMessage.findViewById(R.id.img_back) as ImageView
            val tv_ok = successMessage.findViewById(R.id.tv_ok) as TextView
            val headerWatermark = successMessage.findViewById(R.id.confirm_page_header_watermark) as ImageView
            if (PreferenceStore(context).getString("isIslamic").equals("true")) headerWatermark.setImageResource(R.drawable.ic_hasana_watermark)

            // Because the dialog is non-cancelable, these two controls close it, and both report
            // the same result first.
            imgBack.setOnClickListener {
                callBackForOtp.onResult("success")
                successMessage.dismiss()
            }
            tv_ok.setOnClickListener {
                callBackForOtp.onResult("success")
                successMessage.dismiss()
            }
            successMessage.show()
        }

        /**
         * hide = true stores "1" under buttonAction and dismisses the shared loader. hide = false
         * stores "0", dismisses any dialog already in the slot so loaders don't pile up, and shows
         * a new full-screen non-cancelable one. Hiding before anything was stored in the slot
         * throws, because it is force-unwrapped.
         */
        fun toggleProcessingDialog(context: Context, hide: Boolean){
            val preferenceStore = PreferenceStore(context)
            if(hide){
                preferenceStore.putString("buttonAction","1")

                AppState.progressDialog!!.dismiss()

            }else{
                preferenceStore.putString("buttonAction","0")

                AppState.progressDialog?.dismiss()
                AppState.progressDialog = Dialog(context)

                AppState.progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                AppState.progressDialog!!.setContentView(R.layout.dialog_processing)

                AppState.progressDialog!!.setCancelable(false)
                val width = context.resources.displayMetrics.widthPixels * 1
                val height = context.resources.displayMetrics.heightPixels * 1
                AppState.progressDialog!!.window!!.setLayout(width,height)
                AppState.progressDialog!!.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )

                AppState.progressDialog!!.show()
            }
        }

        // Other names the screens call the processing loader by; as there, false shows it and true
        // hides it.
        fun setProgress(context: Context, hide: Boolean) = toggleProcessingDialog(context, hide)
        fun setLoaderHidden(context: Context, hide: Boolean) = toggleProcessingDialog(context, hide)
        fun toggleLoader(context: Context, hide: Boolean) = toggleProcessingDialog(context, hide)
        fun toggleLoadingDialog(context: Context, hide: Boolean) = toggleProcessingDialog(context, hide)

        /**
         * Follows the same protocol as toggleProcessingDialog with a different layout. Both use
         * AppState.progressDialog, so either one can hide a loader the other showed.
         */
        fun togglePageLoader(context: Context, hide: Boolean){
            val preferenceStore = PreferenceStore(context)
            if(hide){
                preferenceStore.putString("buttonAction","1")

                AppState.progressDialog!!.dismiss()
            }else{
                preferenceStore.putString("buttonAction","0")

                AppState.progressDialog?.dismiss()
                AppState.progressDialog = Dialog(context)

                AppState.progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                AppState.progressDialog!!.setContentView(R.layout.dialog_page_loader)

                AppState.progressDialog!!.setCancelable(false)
                val width = context.resources.displayMetrics.widthPixels * 1
                val height = context.resources.displayMetrics.heightPixels * 1
                AppState.progressDialog!!.window!!.setLayout(width,height)
                AppState.progressDialog!!.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )

                AppState.progressDialog!!.show()
            }
        }
    }

    /**
     * Receives "confirm" from the confirmation dialogs and "success" from the success dialogs.
     */
    interface OtpCallback {
        fun onResult(result: String)
    }

    /**
     * Receives the processing dialog after it is shown; dismissing it is up to the implementer.
     */
    interface ProcessCallback {
        fun onDialogReady(dialog: Dialog)
    }
}
