// Stand-in for the maker's premium-screen library: collects the texts, colours, fonts and sizes
// of the premium view. Purely cosmetic settings (icons, margins, paddings, heights, drawable
// backgrounds, offer and plan styling) are accepted and ignored.
package premium;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import com.inhouse.android_module_billing.BillingDataSource;

public class PremiumViewBuilder {
    final Activity activity;
    final PremiumView.Listener listener;
    final BillingDataSource billing;
    String title = "";
    String subtitle = "";
    String supportEmail = "";
    String featuresTitle = "";
    String titleFont;
    String subtitleFont;
    String buttonFont;
    int backgroundColor = Color.WHITE;
    int titleColor = Color.BLACK;
    int subtitleColor = Color.DKGRAY;
    int descriptionColor = Color.GRAY;
    int closeColor = Color.BLACK;
    int featuresTitleColor = Color.BLACK;
    int featureTextColor = Color.DKGRAY;
    int purchaseButtonTextColor = Color.BLACK;
    int restoreButtonTextColor = Color.BLACK;
    int purchaseButtonStrokeColor = Color.LTGRAY;
    int restoreButtonStrokeColor = Color.LTGRAY;
    int titleSize = 20;
    int featuresTitleSize = 18;
    int featureTextSize = 16;
    int purchaseButtonTextSize = 18;
    int restoreButtonTextSize = 15;

    private PremiumViewBuilder(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static PremiumViewBuilder with(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        return new PremiumViewBuilder(activity, listener, billing);
    }

    public PremiumViewBuilder setTitle(String title) { this.title = title; return this; }

    public PremiumViewBuilder setSubtitle(String subtitle) { this.subtitle = subtitle; return this; }

    public PremiumViewBuilder setSupportEmail(String supportEmail) { this.supportEmail = supportEmail; return this; }

    public PremiumViewBuilder setFeaturesTitle(String featuresTitle) { this.featuresTitle = featuresTitle; return this; }

    public PremiumViewBuilder setTitleFont(String font) { this.titleFont = font; return this; }

    public PremiumViewBuilder setSubtitleFont(String font) { this.subtitleFont = font; return this; }

    public PremiumViewBuilder setButtonFont(String font) { this.buttonFont = font; return this; }

    public PremiumViewBuilder setBackgroundColor(int color) { this.backgroundColor = color; return this; }

    public PremiumViewBuilder setTitleColor(int color) { this.titleColor = color; return this; }

    public PremiumViewBuilder setSubtitleColor(int color) { this.subtitleColor = color; return this; }

    // The support email line.
    public PremiumViewBuilder setDescriptionColor(int color) { this.descriptionColor = color; return this; }

    // The close button's text colour.
    public PremiumViewBuilder setCloseIconTint(int color) { this.closeColor = color; return this; }

    public PremiumViewBuilder setFeaturesTitleColor(int color) { this.featuresTitleColor = color; return this; }

    public PremiumViewBuilder setFeatureTextColor(int color) { this.featureTextColor = color; return this; }

    public PremiumViewBuilder setPurchaseButtonTextColor(int color) { this.purchaseButtonTextColor = color; return this; }

    public PremiumViewBuilder setRestoreButtonTextColor(int color) { this.restoreButtonTextColor = color; return this; }

    // Text sizes are in sp.
    public PremiumViewBuilder setTitleSize(int size) { this.titleSize = size; return this; }

    public PremiumViewBuilder setFeaturesTitleSize(int size) { this.featuresTitleSize = size; return this; }

    public PremiumViewBuilder setFeatureTextSize(int size) { this.featureTextSize = size; return this; }

    public PremiumViewBuilder setPurchaseButtonTextSize(int size) { this.purchaseButtonTextSize = size; return this; }

    public PremiumViewBuilder setRestoreButtonTextSize(int size) { this.restoreButtonTextSize = size; return this; }

    // Cosmetic settings, ignored.
    public PremiumViewBuilder setHeaderScaleType(ImageView.ScaleType scaleType) { return this; }

    public PremiumViewBuilder setCloseIcon(String drawableName) { return this; }

    public PremiumViewBuilder setCloseIconSize(int width, int height) { return this; }

    public PremiumViewBuilder setCloseIconMargins(int start, int top, int end, int bottom) { return this; }

    public PremiumViewBuilder setCloseIconPadding(int padding) { return this; }

    public PremiumViewBuilder setBulletIcon(String drawableName) { return this; }

    public PremiumViewBuilder setBulletSize(int size) { return this; }

    public PremiumViewBuilder setBulletMarginStart(int margin) { return this; }

    public PremiumViewBuilder setBulletMarginTop(int margin) { return this; }

    public PremiumViewBuilder setBulletMarginEnd(int margin) { return this; }

    public PremiumViewBuilder setBulletMarginBottom(int margin) { return this; }

    public PremiumViewBuilder setOfferBanner(String drawableName) { return this; }

    public PremiumViewBuilder setOfferTextColor(int color) { return this; }

    public PremiumViewBuilder setOfferTitleColor(int color) { return this; }

    public PremiumViewBuilder setOfferSubtitleColor(int color) { return this; }

    public PremiumViewBuilder setPriceColor(int color) { return this; }

    public PremiumViewBuilder setPeriodColor(int color) { return this; }

    public PremiumViewBuilder setShowDiscount(boolean show) { return this; }

    public PremiumViewBuilder setSelectedPlanColor(int color) { return this; }

    public PremiumViewBuilder setUnselectedPlanColor(int color) { return this; }

    public PremiumViewBuilder setPlanBorderColor(int color) { return this; }

    public PremiumViewBuilder setTermsColor(int color) { return this; }

    public PremiumViewBuilder setPurchaseButtonBackground(String drawableName) { return this; }

    public PremiumViewBuilder setPurchaseButtonHeight(int height) { return this; }

    public PremiumViewBuilder setPurchaseButtonPadding(int start, int top, int end, int bottom) { return this; }

    // The stroke colours fill their buttons where the text reads on them; see PremiumView.
    public PremiumViewBuilder setPurchaseButtonStrokeColor(int color) { this.purchaseButtonStrokeColor = color; return this; }

    public PremiumViewBuilder setRestoreButtonBackground(String drawableName) { return this; }

    public PremiumViewBuilder setRestoreButtonHeight(int height) { return this; }

    public PremiumViewBuilder setRestoreButtonStrokeColor(int color) { this.restoreButtonStrokeColor = color; return this; }

    public PremiumView build() {
        return new PremiumView(this);
    }
}
