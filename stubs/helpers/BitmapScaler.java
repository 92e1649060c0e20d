// Stand-in for the maker's imaging library: scales a bitmap down to fit a box.
package helpers;

import android.graphics.Bitmap;

import common.ErrorReporter;

public class BitmapScaler {
    // Scales down, keeping the aspect ratio, to fit inside width x height. A bitmap that already
    // fits is returned as it is; on error the input is returned.
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height, ErrorReporter reporter) {
        try {
            if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
                return bitmap;
            }
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * scale);
            int h = Math.round(bitmap.getHeight() * scale);
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Exception e) {
            reporter.report(e, "scaleToFit");
            return bitmap;
        }
    }
}
