package app.core

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri

/** Makes an image file known to the media store, so galleries list it. */
class ImageScanner {

    fun scanFile(context: Context, uri: Uri) {
        MediaScannerConnection.scanFile(context, arrayOf(uri.path), null, null)
    }
}
