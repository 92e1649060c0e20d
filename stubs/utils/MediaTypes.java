// Stand-in for the maker's media library: saving to and deleting from the media store.
package utils;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

import common.ErrorReporter;
import listeners.DeleteCallback;

public class MediaTypes {
    public enum SortOrder { DATE_DESC, NAME_ASC }

    public enum MediaType { IMAGE }

    public static class SaveResult {
        public Uri uri;
        public String error;
    }

    private static final int DELETE_REQUEST_CODE = 4301;

    // The delete waiting for the user's consent (API 29+), finished in handleActivityResult.
    private static Context pendingContext;
    private static Uri pendingUri;
    private static DeleteCallback pendingCallback;

    public static SaveResult saveImage(Context context, Bitmap bitmap, String fileName, String folder, ErrorReporter reporter) {
        SaveResult result = new SaveResult();
        boolean png = fileName.toLowerCase().endsWith(".png");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IllegalStateException("The media store did not create an entry for " + fileName);
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IllegalStateException("Could not encode " + fileName);
                }
            } finally {
                out.close();
            }
            result.uri = uri;
        } catch (Exception e) {
            reporter.report(e, "saveImage");
            if (uri != null) {
                // Drop the half-written entry
                resolver.delete(uri, null, null);
            }
            result.error = e.toString();
        }
        return result;
    }

    public static void deleteImage(Activity activity, Uri uri, DeleteCallback callback, ErrorReporter reporter) {
        try {
            delete(activity, uri, callback);
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                // The system asks the user; the answer comes back through handleActivityResult
                IntentSender sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                pendingContext = activity.getApplicationContext();
                pendingUri = uri;
                pendingCallback = callback;
                try {
                    activity.startIntentSenderForResult(sender, DELETE_REQUEST_CODE, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e2) {
                    reporter.report(e2, "deleteImage");
                    clearPending();
                    callback.onDeleteFailed(e2.toString());
                }
            } else {
                reporter.report(e, "deleteImage");
                callback.onDeleteFailed(e.toString());
            }
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, ErrorReporter reporter) {
        if (requestCode != DELETE_REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Context context = pendingContext;
        Uri uri = pendingUri;
        DeleteCallback callback = pendingCallback;
        clearPending();
        if (resultCode != Activity.RESULT_OK) {
            callback.onDeleteFailed("The user did not allow the delete");
            return;
        }
        try {
            delete(context, uri, callback);
        } catch (Exception e) {
            reporter.report(e, "handleActivityResult");
            callback.onDeleteFailed(e.toString());
        }
    }

    // Deletes the row and tells the callback whether anything went.
    private static void delete(Context context, Uri uri, DeleteCallback callback) {
        if (context.getContentResolver().delete(uri, null, null) > 0) {
            callback.onImageDeleted();
        } else {
            callback.onDeleteFailed("Nothing deleted for " + uri);
        }
    }

    private static void clearPending() {
        pendingContext = null;
        pendingUri = null;
        pendingCallback = null;
    }
}
