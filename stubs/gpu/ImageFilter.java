// Stand-in for the GPU image filter library: the base of the CPU filters (no GPU here).
package gpu;

import android.graphics.Bitmap;

public abstract class ImageFilter {
    protected float strength;

    public void setStrength(float strength) {
        this.strength = strength;
    }

    // Returns a new ARGB_8888 bitmap; the source is left as it is.
    public abstract Bitmap apply(Bitmap source);
}
