// Stand-in for the GPU image renderer: runs the chosen filter on the CPU (no GPU here).
package gpu;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageRenderer {
    private ImageFilter filter;

    public ImageRenderer(Context context) {
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    // Nothing to schedule: getFilteredBitmap does the work when asked.
    public void requestRender() {
    }

    public Bitmap getFilteredBitmap(Bitmap source) {
        if (filter == null) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.apply(source);
    }
}
