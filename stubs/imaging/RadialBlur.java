// Stand-in for the maker's imaging library: a radial (zoom) blur around a centre point.
package imaging;

import android.graphics.Bitmap;

public class RadialBlur {
    private static final int SAMPLES = 12;

    // Each pixel averages SAMPLES points on the line toward (cx, cy), step = distance * amount,
    // so the smear grows with the distance from the centre.
    public static Bitmap apply(Bitmap source, float cx, float cy, float amount) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float stepX = (cx - x) * amount;
                float stepY = (cy - y) * amount;
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int i = 0; i < SAMPLES; i++) {
                    int sx = Math.min(Math.max(Math.round(x + stepX * i), 0), w - 1);
                    int sy = Math.min(Math.max(Math.round(y + stepY * i), 0), h - 1);
                    int p = in[sy * w + sx];
                    sa += p >>> 24;
                    sr += (p >> 16) & 0xff;
                    sg += (p >> 8) & 0xff;
                    sb += p & 0xff;
                }
                out[y * w + x] = (sa / SAMPLES) << 24 | (sr / SAMPLES) << 16 | (sg / SAMPLES) << 8 | (sb / SAMPLES);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
