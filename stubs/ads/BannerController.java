// Stand-in for the maker's ad library banner: controls a plain placeholder view, no ad network.
package ads;

import android.view.View;
import android.view.ViewGroup;

public class BannerController {
    private View view;

    public BannerController(View view) {
        this.view = view;
    }

    // A real banner stops and resumes refreshing; the placeholder has nothing to refresh.
    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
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
