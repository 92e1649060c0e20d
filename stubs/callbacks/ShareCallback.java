// Stand-in for the maker's ad library callback: told when an interstitial has closed.
package callbacks;

public interface ShareCallback {
    void onAdClosed();
}
