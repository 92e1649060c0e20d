package com.ixlarel.dslrcamera.blureffects;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds the editor's automatic subject mask. This stands in for the segmentation model, which
 * can't be had here: the mask is computed from the image itself. The average colour of the
 * image's outer ring of pixels (BORDER px wide) is taken as the background, and every pixel whose
 * colour is farther than THRESHOLD from it counts as subject. Subject pixels are opaque white,
 * the rest transparent. DrawerAutoBlurView only uses the mask's alpha.
 */
public class EffectProcessor {

    private static final int BORDER = 4;
    // Euclidean RGB distance (0..441) above which a pixel is subject.
    private static final int THRESHOLD = 60;

    private boolean lowMemory;
    private int[] pixels;

    // The context was the model's loader; the colour mask needs none.
    public EffectProcessor(Context context, boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    /**
     * Returns an ARGB_8888 mask of the same size as the bitmap. With lowMemory the mask is
     * computed on a half size copy and scaled back up.
     */
    public Bitmap createMask(Bitmap bitmap) {
        Bitmap work = bitmap;
        if (lowMemory && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            work = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        Bitmap mask = computeMask(work);
        if (work != bitmap) {
            work.recycle();
            Bitmap full = Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), true);
            if (full != mask) {
                mask.recycle();
            }
            mask = full;
        }
        return mask;
    }

    private Bitmap computeMask(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
        }
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // The ring can't be wider than half the shorter side.
        int border = Math.max(1, Math.min(BORDER, Math.min(width, height) / 2));
        long sumR = 0, sumG = 0, sumB = 0, count = 0;
        for (int y = 0; y < height; y++) {
            boolean edgeRow = y < border || y >= height - border;
            for (int x = 0; x < width; x++) {
                if (edgeRow || x < border || x >= width - border) {
                    int c = pixels[y * width + x];
                    sumR += (c >> 16) & 0xFF;
                    sumG += (c >> 8) & 0xFF;
                    sumB += c & 0xFF;
                    count++;
                }
            }
        }
        int bgR = (int) (sumR / count);
        int bgG = (int) (sumG / count);
        int bgB = (int) (sumB / count);

        int limit = THRESHOLD * THRESHOLD;
        for (int i = 0; i < width * height; i++) {
            int c = pixels[i];
            int dr = ((c >> 16) & 0xFF) - bgR;
            int dg = ((c >> 8) & 0xFF) - bgG;
            int db = (c & 0xFF) - bgB;
            pixels[i] = dr * dr + dg * dg + db * db > limit ? 0xFFFFFFFF : 0;
        }

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, width, 0, 0, width, height);
        return mask;
    }

    public void release() {
        pixels = null;
    }
}
