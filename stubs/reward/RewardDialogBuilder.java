// Stand-in for the maker's reward-dialog library: collects the colours, fonts, styles and sizes
// of the reward prompt. Drawable-name backgrounds and the button height are accepted and ignored.
package reward;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;

public class RewardDialogBuilder {
    final Activity activity;
    final RewardDialog.Listener listener;
    String titleFont;
    String buttonFont;
    int titleColor = Color.BLACK;
    int titleStyle = Typeface.BOLD;
    int titleSize = 20;
    int backgroundColor = Color.WHITE;
    int messageColor = Color.DKGRAY;
    int messageStyle = Typeface.NORMAL;
    int messageSize = 16;
    // The buttons are plain dark (see RewardDialog), so their text defaults to white.
    int buttonTextColor = Color.WHITE;
    int cancelTextColor = Color.WHITE;
    int buttonTextSize = 16;
    // Button padding in px: start, top, end, bottom.
    int[] buttonPadding;

    private RewardDialogBuilder(Activity activity, RewardDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static RewardDialogBuilder with(Activity activity, RewardDialog.Listener listener) {
        return new RewardDialogBuilder(activity, listener);
    }

    public RewardDialogBuilder setTitleFont(String font) { this.titleFont = font; return this; }

    public RewardDialogBuilder setButtonFont(String font) { this.buttonFont = font; return this; }

    public RewardDialogBuilder setTitleColor(int color) { this.titleColor = color; return this; }

    // A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC.
    public RewardDialogBuilder setTitleStyle(int style) { this.titleStyle = style; return this; }

    // Text sizes are in sp.
    public RewardDialogBuilder setTitleSize(int size) { this.titleSize = size; return this; }

    public RewardDialogBuilder setBackgroundColor(int color) { this.backgroundColor = color; return this; }

    public RewardDialogBuilder setMessageStyle(int style) { this.messageStyle = style; return this; }

    public RewardDialogBuilder setMessageColor(int color) { this.messageColor = color; return this; }

    public RewardDialogBuilder setMessageSize(int size) { this.messageSize = size; return this; }

    // The confirm button's text colour.
    public RewardDialogBuilder setButtonTextColor(int color) { this.buttonTextColor = color; return this; }

    public RewardDialogBuilder setCancelTextColor(int color) { this.cancelTextColor = color; return this; }

    public RewardDialogBuilder setButtonTextSize(int size) { this.buttonTextSize = size; return this; }

    public RewardDialogBuilder setButtonPadding(int start, int top, int end, int bottom) {
        this.buttonPadding = new int[]{start, top, end, bottom};
        return this;
    }

    // Cosmetic settings, ignored.
    public RewardDialogBuilder setConfirmBackground(String drawableName) { return this; }

    public RewardDialogBuilder setCancelBackground(String drawableName) { return this; }

    public RewardDialogBuilder setButtonHeight(int height) { return this; }

    public RewardDialog build() {
        return new RewardDialog(this);
    }
}
