// Stand-in for the maker's share library: sends an image through the system chooser.
package helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import common.ErrorReporter;
import utils.MediaTypes;

public class ShareHelper {
    // The text is sent as given; for non-premium users it already names the app, so `premium`
    // changes nothing here.
    public static void shareMedia(Activity activity, Uri uri, String appName, String text, boolean premium,
                                  MediaTypes.MediaType type, ErrorReporter reporter) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, appName));
        } catch (ActivityNotFoundException e) {
            reporter.report(e, "shareMedia");
        }
    }
}
