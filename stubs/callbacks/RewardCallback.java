// Stand-in for the maker's ad library callback: the steps of a rewarded ad.
package callbacks;

public interface RewardCallback {
    void onRewardEarned();

    void onRewardedAdClosed();

    void onAdShown();

    void onAdFailed(String error);
}
