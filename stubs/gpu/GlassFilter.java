// Stand-in for the GPU image filter library: frosted-glass look on the CPU; strength is the blur radius.
package gpu;

import android.graphics.Bitmap;

import java.util.Random;

public class GlassFilter extends ImageFilter {
    public GlassFilter() {
        strength = 1;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int radius = Math.round(strength);
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        // Each pixel takes a nearby one (a fixed seed keeps the result repeatable), and a light
        // blur then softens the grain into frosted glass
        int spread = radius + 1;
        Random random = new Random(7);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = Math.min(Math.max(x + random.nextInt(2 * spread + 1) - spread, 0), w - 1);
                int sy = Math.min(Math.max(y + random.nextInt(2 * spread + 1) - spread, 0), h - 1);
                out[y * w + x] = in[sy * w + sx];
            }
        }
        Bitmap scattered = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        Bitmap result = BoxFilter.blur(scattered, radius, 1);
        scattered.recycle();
        return result;
    }
}
