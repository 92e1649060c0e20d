// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

/**
 * Each field forwards R.string's id of the same name. The text itself is read at run time through
 * getString, so it follows the device's locale and configuration, not this class.
 */
public final class StringRes {
    public static final int app_name = R.string.app_name;
    public static final int blur_failed_hint = R.string.blur_failed_hint;
    public static final int blur_failed_message = R.string.blur_failed_message;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_close = R.string.btn_close;
    public static final int btn_generate = R.string.btn_generate;
    public static final int btn_report = R.string.btn_report;
    public static final int btn_reset = R.string.btn_reset;
    public static final int btn_undo = R.string.btn_undo;
    public static final int cancel = R.string.cancel;
    public static final int contact_us = R.string.contact_us;
    public static final int developer_id = R.string.developer_id;
    public static final int device_info = R.string.device_info;
    public static final int device_info_label = R.string.device_info_label;
    /**
     * error_message and its report, save and start variants are four separate strings, each
     * resolved on its own.
     */
    public static final int error_message = R.string.error_message;
    public static final int error_message_report = R.string.error_message_report;
    public static final int error_message_save = R.string.error_message_save;
    public static final int error_message_start = R.string.error_message_start;
    public static final int error_title = R.string.error_title;
    /**
     * EditorTest reads exit_title through getString and compares it with the title of the dialog
     * that the second back press shows, so this id must stay the one that dialog uses.
     */
    public static final int exit_message = R.string.exit_message;
    public static final int exit_title = R.string.exit_title;
    public static final int failing_capture = R.string.failing_capture;
    public static final int feedback_body = R.string.feedback_body;
    /**
     * These are ids only: the address or folder name lives in the string resource and is read with
     * getString, never from the int.
     */
    public static final int feedback_email = R.string.feedback_email;
    public static final int gallery_folder = R.string.gallery_folder;
    public static final int hint_label = R.string.hint_label;
    public static final int image_load_error = R.string.image_load_error;
    public static final int inappropriate_prompt_a = R.string.inappropriate_prompt_a;
    public static final int no_email_app = R.string.no_email_app;
    public static final int premium_feature_1 = R.string.premium_feature_1;
    public static final int premium_feature_2 = R.string.premium_feature_2;
    public static final int premium_features_title = R.string.premium_features_title;
    public static final int premium_subtitle = R.string.premium_subtitle;
    public static final int premium_title = R.string.premium_title;
    public static final int save_folder = R.string.save_folder;
    /**
     * shape_circle and shape_rect are display labels; the editor mode checked in EditorTest is the
     * literal circle, not text read from shape_circle.
     */
    public static final int shape_circle = R.string.shape_circle;
    public static final int shape_rect = R.string.shape_rect;
    /**
     * Prefix and suffix are separate resources, so any text placed between them belongs to neither
     * string.
     */
    public static final int share_message_prefix = R.string.share_message_prefix;
    public static final int share_message_suffix = R.string.share_message_suffix;
    public static final int support_email = R.string.support_email;
    /**
     * EditorTest checks the tip dialog's checkbox and buttons but never its text, so changing
     * these texts leaves the tests passing.
     */
    public static final int tip_blur = R.string.tip_blur;
    public static final int tip_blur_type = R.string.tip_blur_type;
    public static final int tip_cut = R.string.tip_cut;
    public static final int tip_focus = R.string.tip_focus;
    public static final int tip_save_check = R.string.tip_save_check;
    public static final int tip_shape = R.string.tip_shape;
    public static final int watch_video = R.string.watch_video;
    public static final int watermark_dialog_message = R.string.watermark_dialog_message;
    public static final int watermark_dialog_title = R.string.watermark_dialog_title;
}
