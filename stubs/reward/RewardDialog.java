// Stand-in for the maker's reward-dialog library: a plain dialog with a title, a message, and
// cancel/confirm buttons that call the listener.
package reward;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardDialog extends Dialog {
    public interface Listener {
        void onCancel();

        void onWatchVideo();
    }

    private final TextView title;
    private final TextView message;
    private final Button cancel;
    private final Button confirm;

    RewardDialog(RewardDialogBuilder b) {
        super(b.activity);
        final Listener listener = b.listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Typeface titleFont = font(b.titleFont);
        Typeface buttonFont = font(b.buttonFont);
        int pad = Math.round(16 * b.activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(b.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.backgroundColor);
        root.setPadding(pad, pad, pad, pad);

        title = new TextView(b.activity);
        title.setTextColor(b.titleColor);
        title.setTextSize(b.titleSize);
        title.setTypeface(titleFont, b.titleStyle);
        root.addView(title);

        message = new TextView(b.activity);
        message.setTextColor(b.messageColor);
        message.setTextSize(b.messageSize);
        message.setTypeface(null, b.messageStyle);
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(b.activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        cancel = button(b, b.cancelTextColor, buttonFont);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { listener.onCancel(); }
        });
        confirm = button(b, b.buttonTextColor, buttonFont);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { listener.onWatchVideo(); }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);

        // Leaving the dialog with back counts as cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) { listener.onCancel(); }
        });
    }

    public void setContent(RewardDialogContent content) {
        title.setText(content.getTitle());
        message.setText(content.getMessage());
        cancel.setText(content.getCancelText());
        confirm.setText(content.getConfirmText());
    }

    private Button button(RewardDialogBuilder b, int textColor, Typeface font) {
        Button button = new Button(b.activity);
        button.setTextColor(textColor);
        // A plain dark button, on which the light button texts read.
        button.setBackgroundColor(Color.DKGRAY);
        button.setTextSize(b.buttonTextSize);
        button.setTypeface(font);
        if (b.buttonPadding != null) {
            button.setPaddingRelative(b.buttonPadding[0], b.buttonPadding[1], b.buttonPadding[2], b.buttonPadding[3]);
        }
        return button;
    }

    private Typeface font(String assetName) {
        return assetName == null ? null : Typeface.createFromAsset(getContext().getAssets(), assetName);
    }
}
