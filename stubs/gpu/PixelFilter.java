// Stand-in for the GPU image filter library: pixelation on the CPU; strength is the block size in px.
package gpu;

import android.graphics.Bitmap;

public class PixelFilter extends ImageFilter {
    public PixelFilter() {
        strength = 1;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int block = Math.max(1, Math.round(strength));
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        // Every block is filled with its average colour
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int ex = Math.min(bx + block, w);
                int ey = Math.min(by + block, h);
                long sa = 0, sr = 0, sg = 0, sb = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int p = px[y * w + x];
                        sa += p >>> 24;
                        sr += (p >> 16) & 0xff;
                        sg += (p >> 8) & 0xff;
                        sb += p & 0xff;
                    }
                }
                int n = (ex - bx) * (ey - by);
                int c = (int) (sa / n) << 24 | (int) (sr / n) << 16 | (int) (sg / n) << 8 | (int) (sb / n);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        px[y * w + x] = c;
                    }
                }
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
