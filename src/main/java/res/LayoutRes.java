// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

/**
 * These are layout ids for setContentView or inflation; MainActivity passes activity_main to
 * setContentView.
 */
public final class LayoutRes {
    public static final int activity_gallery = R.layout.activity_gallery;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_premium = R.layout.activity_premium;
    public static final int activity_share_image = R.layout.activity_share_image;
    public static final int dialog_delete = R.layout.dialog_delete;
    public static final int dialog_error = R.layout.dialog_error;
    public static final int dialog_item_menu = R.layout.dialog_item_menu;
    public static final int dialog_message = R.layout.dialog_message;
    public static final int dialog_tip = R.layout.dialog_tip;
    public static final int item_gallery_image = R.layout.item_gallery_image;
    /**
     * Shares its name with AnimRes.ops_snackbar_timed, but the two are ids of different resource
     * types, a layout here and an animation there, so they are not interchangeable.
     */
    public static final int ops_snackbar_timed = R.layout.ops_snackbar_timed;
}
