// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

public final class ColorRes {
    public static final int accent = R.color.accent;
    public static final int background = R.color.background;
    public static final int dark = R.color.dark;
    public static final int light = R.color.light;
    public static final int primary = R.color.primary;
    public static final int tab_text_normal = R.color.tab_text_normal;
    public static final int tab_text_selected = R.color.tab_text_selected;
    public static final int theme_primary = R.color.theme_primary;
    public static final int theme_text = R.color.theme_text;
}
