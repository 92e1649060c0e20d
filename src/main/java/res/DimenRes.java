// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

public final class DimenRes {
    public static final int grid_spacing = R.dimen.grid_spacing;
    public static final int hint_margin = R.dimen.hint_margin;
}
