// Stand-in for the maker's premium-screen library: a plain column with the given texts, a close
// button, and purchase/restore buttons that go to the billing stand-in (which stays unpaid).
package premium;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inhouse.android_module_billing.BillingDataSource;

import java.util.List;

public class PremiumView {
    public interface Listener {
        void onCloseClicked();
    }

    private final Activity activity;
    private final LinearLayout root;
    private final LinearLayout featureList;
    private final int featureTextColor;
    private final int featureTextSize;
    private Listener listener;
    private BillingDataSource billing;

    PremiumView(PremiumViewBuilder b) {
        activity = b.activity;
        listener = b.listener;
        billing = b.billing;
        featureTextColor = b.featureTextColor;
        featureTextSize = b.featureTextSize;
        Typeface buttonFont = font(b.buttonFont);

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.backgroundColor);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        addButton("Close", b.closeColor, Color.LTGRAY, 0, buttonFont, new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) { listener.onCloseClicked(); }
            }
        });

        addText(b.title, b.titleColor, b.titleSize, font(b.titleFont));
        addText(b.subtitle, b.subtitleColor, 16, font(b.subtitleFont));
        addText(b.featuresTitle, b.featuresTitleColor, b.featuresTitleSize, null);
        featureList = new LinearLayout(activity);
        featureList.setOrientation(LinearLayout.VERTICAL);
        root.addView(featureList);

        addButton("Buy premium", b.purchaseButtonTextColor, b.purchaseButtonStrokeColor, b.purchaseButtonTextSize, buttonFont, new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (billing != null) { billing.purchase(activity, billing.getProductIds().get(0)); }
            }
        });
        addButton("Restore purchases", b.restoreButtonTextColor, b.restoreButtonStrokeColor, b.restoreButtonTextSize, buttonFont, new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (billing != null) { billing.restore(); }
            }
        });

        addText(b.supportEmail, b.descriptionColor, 12, null);
    }

    // Shows each feature as a bulleted line.
    public void setFeatures(List<String> features) {
        featureList.removeAllViews();
        for (String feature : features) {
            TextView line = new TextView(activity);
            line.setText("• " + feature);
            line.setTextColor(featureTextColor);
            line.setTextSize(featureTextSize);
            featureList.addView(line);
        }
    }

    public View getView() {
        return root;
    }

    // Takes the view off the screen and drops the listener and billing; safe to call twice.
    public void release() {
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        listener = null;
        billing = null;
    }

    public void onDestroy() {
        release();
    }

    private void addText(String text, int color, int sizeSp, Typeface typeface) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        if (typeface != null) { view.setTypeface(typeface); }
        root.addView(view);
    }

    // A wrap-content button; a size of 0 keeps the default text size. Light text gets a plain dark
    // background, dark text the given fill.
    private void addButton(String text, int color, int fill, int sizeSp, Typeface typeface, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(color);
        boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 382;
        button.setBackgroundColor(light ? Color.DKGRAY : fill);
        if (sizeSp > 0) { button.setTextSize(sizeSp); }
        button.setTypeface(typeface);
        button.setOnClickListener(onClick);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Typeface font(String assetName) {
        return assetName == null ? null : Typeface.createFromAsset(activity.getAssets(), assetName);
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
