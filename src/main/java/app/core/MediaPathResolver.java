/*
 * Turns content, document and file Uris into file system paths, and builds timestamped image file
 * locations under the public Pictures directory. getPath first rewrites a document Uri into a
 * content Uri, adding an _id selection for media documents, and then queries the _data column.
 * getOutputMediaFile checks the storage state before createMediaFile builds the name. INSTANCE is
 * the only instance, and no method keeps state between calls.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MediaPathResolver {

    public static final MediaPathResolver INSTANCE = new MediaPathResolver();
    private static final String TAG = MediaPathResolver.class.getSimpleName();

    private MediaPathResolver() {
    }

    // Resolves a document, content or file Uri to a file system path, or null if it cannot be resolved.
    @SuppressLint({"NewApi"})
    public final String getPath(Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        // For document Uris, this branch either returns at once for external storage or rewrites
        // uri and the selection, which the content query below then uses.
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids take the form "volume:relative/path", and parts[1] is the segment
                // after the first colon, so "primary:DCIM/a.jpg" becomes the storage root +
                // "/DCIM/a.jpg"; an id with no colon throws ArrayIndexOutOfBoundsException outside
                // the try below.
                String[] parts = docId.split(":", -1);
                return Environment.getExternalStorageDirectory().toString() + "/" + parts[1];
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                Uri downloadsUri = Uri.parse("content://downloads/public_downloads");
                // The id must be numeric, or Long.valueOf throws NumberFormatException, which
                // reaches the caller; the id is appended to the public downloads Uri, and no
                // selection is set.
                Long downloadId = Long.valueOf(id);
                uri = ContentUris.withAppendedId(downloadsUri, downloadId.longValue());
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] parts = docId.split(":", -1);
                String mediaType = parts[0];
                // An unknown media type leaves uri as the document Uri, yet the _id selection is
                // still applied to it.
                if ("image".equals(mediaType)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(mediaType)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(mediaType)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{parts[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Returns the Uri's last path segment rather than a file system path.
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                // A null cursor or a missing _data column throws inside the try; the exception is
                // printed, the method falls through to null, and finally closes any cursor that
                // was opened.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow(projection[0]);
                // Only the first row is read; an empty result falls through to null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndexOrThrow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public final File getOutputMediaFile(int mediaType) {
        // Passes only when the storage state is "mounted" or "mounted_ro".
        if (isExternalStorageMounted() || isExternalStorageReadable()) {
            return createMediaFile(mediaType);
        }
        return null;
    }

    public final Uri getOutputMediaFileUri(int mediaType) {
        File outputMediaFile = getOutputMediaFile(mediaType);
        if (outputMediaFile != null) {
            return Uri.fromFile(getOutputMediaFile(mediaType));
        }
        return null;
    }

    public final boolean hasCamera(Context context) {
        return context.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    public final boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public final boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public final boolean isExternalStorageReadable() {
        String externalStorageState = Environment.getExternalStorageState();
        return "mounted".equals(externalStorageState) || "mounted_ro".equals(externalStorageState);
    }

    public final boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public final boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public final boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    // Only media type 1 (image) produces a file.
    public final File createMediaFile(int mediaType) {
        // The FileUploader folder under public Pictures is created if it is missing, before the
        // media type is checked, so a call with any type may create it.
        File file = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "FileUploader");
        if (!file.exists() && !file.mkdirs()) {
            Log.d(TAG, "Oops! Failed create FileUploader directory");
            return null;
        }
        // The timestamp has second resolution, so two calls within the same second build the same
        // name; only the File object is made here, not the file on disk.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (mediaType != 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(file.getPath());
        sb.append(File.separator);
        sb.append("IMG_");
        sb.append(timestamp);
        sb.append(".jpg");
        return new File(sb.toString());
    }
}
