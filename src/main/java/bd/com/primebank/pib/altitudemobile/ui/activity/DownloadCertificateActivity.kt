/*
 * Captures the certificate layout as a bitmap, saves it both to the gallery and as a one-page PDF,
 * then opens a share chooser for the image. onCreate posts the capture to the layout's queue so it
 * runs after layout, when the view has a size, and then calls saveAndShareCertificate. That method
 * stretches the bitmap to the display size, draws it on a page of that size, inserts the image
 * into MediaStore, and writes the PDF under "Prime Bank/Certificate" on external storage. Only the
 * gallery image is shared; the PDF stays on the device.
 */
package bd.com.primebank.pib.altitudemobile.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import bd.com.primebank.pib.altitudemobile.R
import bd.com.primebank.pib.altitudemobile.utils.BaseCompactActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DownloadCertificateActivity : BaseCompactActivity() {

    /**
     * Set inside the posted block in onCreate; reading it before that block runs throws, since it
     * is lateinit.
     */
    private lateinit var screenshot: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_certificate)

        // Prepare view
        val capture_content = findViewById<ConstraintLayout>(R.id.download_certificate)
        // Wait until the view is laid out so it has a size to capture
        capture_content.post {
            screenshot = takeScreenshotOfView(capture_content, capture_content.getWidth(), capture_content.getHeight())

            // Call share method
            saveAndShareCertificate(this@DownloadCertificateActivity)
        }
    }

    /**
     * The context must be an Activity, or the cast throws. Page size equals the display in pixels:
     * a 1080x2340 screen gives a 1080 by 2340 point page, and the bitmap is stretched to it
     * whatever its own aspect.
     */
    private fun saveAndShareCertificate(context: Context) {
        // convert bitmap to pdf
        val metrics = DisplayMetrics()
        val display = (context as Activity).windowManager.defaultDisplay
        display.getMetrics(metrics)
        val height: Float = metrics.heightPixels.toFloat()
        val width: Float = metrics.widthPixels.toFloat()
        val pageHeight = height.toInt()
        val pageWidth = width.toInt()

        // create the pdf document
        val pdfDocument = PdfDocument()
        val paint = Paint()
        val myPageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val myPage: PdfDocument.Page = pdfDocument.startPage(myPageInfo)

        // draw something on the page
        val canvas = myPage.canvas
        // Fills the page with the default Paint colour before the bitmap is drawn over it.
        canvas.drawPaint(paint)
        screenshot = Bitmap.createScaledBitmap(screenshot, pageWidth, pageHeight, true)
        val bounds = Rect(0, 0, pageWidth , pageHeight)
        // A null source rect takes the whole bitmap; it already matches the page size, so no
        // further scaling happens here.
        canvas.drawBitmap(screenshot, null, bounds, null)

        // save the shot
        val imageName = "pbl_certificate${SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())}"
        // Returns the new image's content URI as a string, or null when the insert fails; the null
        // check comes only after the PDF is written, so the PDF is saved either way.
        val imagPath: String? = MediaStore.Images.Media.insertImage(context.contentResolver,
            screenshot,
            imageName,
            null)

        // save pdf in mobile
        pdfDocument.finishPage(myPage)
        val file_name = imageName
        val directory_path = Environment.getExternalStorageDirectory().path + "/Prime Bank/Certificate/"
        val file = File(directory_path)
        if (!file.exists()) {
            file.mkdirs()
        }
        val targetPdf = directory_path + file_name + ".pdf"
        val filePath = File(targetPdf)
        try {
            // use closes the stream even when writing fails; an IOException, including a missing
            // directory, is only logged and no toast shows.
            FileOutputStream(filePath).use { pdfDocument.writeTo(it) }
            Toast.makeText(context, "Done", Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            Log.e("main", "error $e")
        }
        pdfDocument.close()

        // Send image
        if (imagPath == null) {
            Log.e("main", "image not saved to gallery")
            return
        }
        // The share carries the gallery URI, not the PDF file.
        val imageUri = Uri.parse(imagPath)
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, imageUri)
        }
        val shareIntent = Intent.createChooser(sendIntent, "Share")
        context.startActivity(shareIntent)
    }

    // create bitmap screenshot
    private fun takeScreenshotOfView(v: ConstraintLayout, width: Int, height: Int): Bitmap {
        // At ARGB_8888 each pixel takes 4 bytes, so a 1080x2000 view needs about 8.6 MB. A zero
        // width or height makes createBitmap throw, hence the post in onCreate.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }
}
