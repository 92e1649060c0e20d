// Stand-in for the maker's ad and consent library: no ad network; banners are plain placeholders,
// interstitials, consent forms and rewarded ads finish at once.
package consent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ads.BannerController;
import callbacks.RewardCallback;
import common.ErrorReporter;

public class ConsentManager {
    private boolean premium;

    private ConsentManager(Builder builder) {
        premium = builder.premium;
    }

    public static Builder with(Context context, boolean premium, String packageName) {
        return new Builder(context, premium, packageName);
    }

    public void updatePremiumStatus(boolean premium) {
        this.premium = premium;
    }

    // Adds a labelled placeholder to the container; premium users get none (null).
    public BannerController loadBanner(ViewGroup container) {
        if (premium) {
            return null;
        }
        Context c = container.getContext();
        TextView placeholder = new TextView(c);
        placeholder.setText("Advertisement");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(50 * c.getResources().getDisplayMetrics().density);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new BannerController(placeholder);
    }

    public BannerController createBanner(ViewGroup container) {
        return loadBanner(container);
    }

    // No interstitial: the ad counts as closed at once.
    public void showInterstitial(Activity activity, callbacks.ShareCallback callback) {
        callback.onAdClosed();
    }

    // No consent form: sharing goes ahead at once.
    public void showConsentForm(Activity activity, ShareCallback callback) {
        callback.shareImage();
    }

    // No video: reports shown, reward earned and closed, in that order.
    public void showRewardedAd(Activity activity, boolean showLoading, RewardCallback callback) {
        callback.onAdShown();
        callback.onRewardEarned();
        callback.onRewardedAdClosed();
    }

    // Colours the card: a light tint of the primary colour behind it, the first text as title,
    // the other texts as body, buttons in the button colour.
    public void applyThemeOptions(Activity activity, ViewGroup card, ThemeOptions.Config config) {
        // Solid, so the given text colours read on it whatever lies beneath.
        card.setBackgroundColor(config.primaryColor | 0xFF000000);
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), config.titleFont);
        Typeface bodyFont = Typeface.createFromAsset(activity.getAssets(), config.bodyFont);
        applyTheme(card, config, titleFont, bodyFont, new boolean[]{false});
    }

    private void applyTheme(ViewGroup group, ThemeOptions.Config config, Typeface titleFont,
                            Typeface bodyFont, boolean[] titleDone) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                Button button = (Button) child;
                button.setBackgroundColor(config.buttonColor);
                button.setTypeface(bodyFont);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                if (!titleDone[0]) {
                    text.setTextColor(config.titleColor);
                    text.setTypeface(titleFont);
                    titleDone[0] = true;
                } else {
                    text.setTextColor(config.bodyColor);
                    text.setTypeface(bodyFont);
                }
            } else if (child instanceof ViewGroup) {
                applyTheme((ViewGroup) child, config, titleFont, bodyFont, titleDone);
            }
        }
    }

    // With no ad network nothing reads the ids, urls or reporter, so the builder only passes on
    // the premium status.
    public static class Builder {
        private final boolean premium;

        Builder(Context context, boolean premium, String packageName) {
            this.premium = premium;
        }

        public Builder setPrivacyUrl(String privacyUrl) {
            return this;
        }

        public Builder setAdmobDeviceId(String admobDeviceId) {
            return this;
        }

        public Builder setTestDeviceId(String testDeviceId) {
            return this;
        }

        public Builder setPromoUrl(String promoUrl) {
            return this;
        }

        public Builder setErrorReporter(ErrorReporter errorReporter) {
            return this;
        }

        public ConsentManager build() {
            return new ConsentManager(this);
        }
    }
}
