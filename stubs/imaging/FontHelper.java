// Stand-in for the maker's imaging library: app font, watermark, image loading with crop, and blur.
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gpu.BoxFilter;

public class FontHelper {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "ARLRDBD.ttf");
        }
        return typeface;
    }

    public static void release() {
        typeface = null;
    }

    // The app's name in semi-opaque white with a dark shadow, about a third of `width` wide.
    public static Bitmap createWatermark(Context context, int width, float scale) {
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        int w = Math.max(8, Math.round(width / 3f * scale));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface(context));
        paint.setColor(Color.argb(200, 255, 255, 255));
        paint.setTextSize(100);
        // Size the text to fill 90% of the width
        paint.setTextSize(100 * w * 0.9f / Math.max(1f, paint.measureText(label)));
        paint.setShadowLayer(Math.max(1f, paint.getTextSize() / 10), 1, 1, Color.argb(160, 0, 0, 0));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = Math.max(4, (int) Math.ceil((fm.descent - fm.ascent) * 1.2f));
        Bitmap watermark = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermark);
        float x = (w - paint.measureText(label)) / 2;
        float y = (h - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        canvas.drawText(label, x, y, paint);
        return watermark;
    }

    // A mutable copy of `image` with the watermark at its bottom-right corner.
    public static Bitmap addWatermark(Context context, Bitmap image, Bitmap watermark) {
        if (watermark == null) {
            watermark = createWatermark(context, image.getWidth(), 1.0F);
        }
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        int margin = image.getWidth() / 50;
        new Canvas(result).drawBitmap(watermark, image.getWidth() - watermark.getWidth() - margin,
                image.getHeight() - watermark.getHeight() - margin, null);
        return result;
    }

    // Decodes the image at `uri`. `points` (null: whole image) is a crop polygon "x1,y1,x2,y2,...";
    // the image is cut to its bounding box.
    public static Bitmap loadCroppedBitmap(Uri uri, String points, Context context) throws IOException {
        Bitmap bitmap;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null || points == null) {
            return bitmap;
        }
        List<Float> values = new ArrayList<>();
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(points);
        while (m.find()) {
            values.add(Float.parseFloat(m.group()));
        }
        if (values.size() < 4) {
            return bitmap;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < values.size(); i += 2) {
            left = Math.min(left, values.get(i));
            right = Math.max(right, values.get(i));
            top = Math.min(top, values.get(i + 1));
            bottom = Math.max(bottom, values.get(i + 1));
        }
        int l = Math.max(0, (int) left);
        int t = Math.max(0, (int) top);
        int r = Math.min(bitmap.getWidth(), (int) Math.ceil(right));
        int b = Math.min(bitmap.getHeight(), (int) Math.ceil(bottom));
        if (r <= l || b <= t) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, l, t, r - l, b - t);
    }

    // Blurs at `scale` times the size (1: full size) with three box passes of `radius`, and
    // returns an ARGB_8888 bitmap the size of the input.
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = (sw == w && sh == h) ? bitmap : Bitmap.createScaledBitmap(bitmap, sw, sh, true);
        Bitmap blurred = BoxFilter.blur(small, radius, 3);
        if (small != bitmap) {
            small.recycle();
        }
        if (sw == w && sh == h) {
            return blurred;
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, w, h, true);
        blurred.recycle();
        return result;
    }
}
