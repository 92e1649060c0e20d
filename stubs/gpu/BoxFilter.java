// Stand-in for the GPU image filter library: box blur on the CPU; strength is the blur radius.
package gpu;

import android.graphics.Bitmap;

public class BoxFilter extends ImageFilter {
    public BoxFilter() {
        strength = 1;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return blur(source, Math.round(strength), 2);
    }

    // The one box-blur routine: `passes` rounds of a separable box of the given radius.
    public static Bitmap blur(Bitmap source, int radius, int passes) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        source.getPixels(a, 0, w, 0, 0, w, h);
        int r = Math.min(Math.max(radius, 0), Math.max(w, h));
        if (r > 0) {
            for (int i = 0; i < passes; i++) {
                // Each pass blurs the rows and writes them transposed, so twice covers both axes
                blurRows(a, b, w, h, r);
                blurRows(b, a, h, w, r);
            }
        }
        return Bitmap.createBitmap(a, w, h, Bitmap.Config.ARGB_8888);
    }

    // Sliding-window average over each row of `in` (w x h), written transposed to `out` (h x w).
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa + r) / div) << 24 | ((sr + r) / div) << 16 | ((sg + r) / div) << 8 | ((sb + r) / div);
                int pOut = in[row + Math.max(x - r, 0)];
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
