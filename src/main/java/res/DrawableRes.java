// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

/**
 * Each field forwards the R.drawable id of the same name, so code can use these fields the way
 * MainActivity uses LayoutRes and IdRes. Renaming or deleting a drawable resource breaks
 * compilation here until the field follows.
 */
public final class DrawableRes {
    /**
     * Of the auto, circle and cut icons, only the selected variant is held here; of the eraser,
     * only the normal one.
     */
    public static final int ic_auto_selected = R.drawable.ic_auto_selected;
    public static final int ic_circle_selected = R.drawable.ic_circle_selected;
    public static final int ic_cut_selected = R.drawable.ic_cut_selected;
    public static final int ic_eraser_normal = R.drawable.ic_eraser_normal;
    public static final int image_error = R.drawable.image_error;
    public static final int ops_btn_back_color = R.drawable.ops_btn_back_color;
    public static final int ops_btn_back_main = R.drawable.ops_btn_back_main;
    public static final int ops_punct = R.drawable.ops_punct;
    public static final int ops_punct_color = R.drawable.ops_punct_color;
    public static final int ops_punct_full = R.drawable.ops_punct_full;
    public static final int ops_punct_sub = R.drawable.ops_punct_sub;
    public static final int ops_root_below = R.drawable.ops_root_below;
    public static final int ops_root_color = R.drawable.ops_root_color;
    public static final int ops_root_full = R.drawable.ops_root_full;
    public static final int ops_root_lower = R.drawable.ops_root_lower;
    public static final int ops_root_sub = R.drawable.ops_root_sub;
    public static final int ops_root_ularge = R.drawable.ops_root_ularge;
    public static final int ops_root_upper = R.drawable.ops_root_upper;
    /**
     * Resource ids are assigned per build and can change when resources are added, so these ints
     * must not be stored across app versions.
     */
    public static final int placeholder = R.drawable.placeholder;
    /**
     * Tab backgrounds come in normal and selected pairs for the first, middle and last position.
     */
    public static final int tab_bg_first_normal = R.drawable.tab_bg_first_normal;
    public static final int tab_bg_first_selected = R.drawable.tab_bg_first_selected;
    public static final int tab_bg_last_normal = R.drawable.tab_bg_last_normal;
    public static final int tab_bg_last_selected = R.drawable.tab_bg_last_selected;
    public static final int tab_bg_middle_normal = R.drawable.tab_bg_middle_normal;
    public static final int tab_bg_middle_selected = R.drawable.tab_bg_middle_selected;
}
