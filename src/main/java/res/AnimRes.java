// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

public final class AnimRes {
    public static final int ops_snackbar_timed = R.anim.ops_snackbar_timed;
}
