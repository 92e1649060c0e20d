// Stand-in for the maker's ad library banner: controls a plain placeholder view, no ad network.
package ads;

import android.view.View;
import android.view.ViewGroup;

public class BannerController {
    private View view;
    // A real banner stops refreshing while paused; the placeholder only records the state.
    private boolean paused = false;

    public BannerController(View view) {
        this.view = view;
    }

    public void stop() {
        paused = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        release();
    }

    // Takes the placeholder off the screen.
    public void release() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
