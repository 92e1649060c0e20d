// Resource holder: names the app's resource ids for the code (ids come from the aapt-made R).
package res;

import com.ixlarel.dslrcamera.R;

public final class AnimatorRes {
    public static final int flip_in = R.animator.flip_in;
    public static final int flip_out = R.animator.flip_out;
}
