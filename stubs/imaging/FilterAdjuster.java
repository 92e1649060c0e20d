// Stand-in for the GPU image filter library's adjuster: maps a percentage onto a filter's strength.
package imaging;

import gpu.BoxFilter;
import gpu.GlassFilter;
import gpu.ImageFilter;
import gpu.PixelFilter;

public class FilterAdjuster {
    private final ImageFilter filter;

    public FilterAdjuster(ImageFilter filter) {
        this.filter = filter;
    }

    public void adjust(int percent) {
        int p = Math.max(percent, 0);
        if (filter instanceof BoxFilter) {
            filter.setStrength(1 + p / 20);     // blur radius: 200 -> 11 px
        } else if (filter instanceof GlassFilter) {
            filter.setStrength(1 + p / 40);     // blur radius: 100 -> 3 px
        } else if (filter instanceof PixelFilter) {
            filter.setStrength(2 + p / 2);      // block size: 10 -> 7 px
        }
    }
}
