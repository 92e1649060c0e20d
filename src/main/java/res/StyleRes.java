// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

public final class StyleRes {
    public static final int dialog_animation = R.style.dialog_animation;
}
