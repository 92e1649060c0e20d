/*
 * Shows the premium purchase screen and, when launched with showRewardVideoDialog, offers a
 * rewarded video if the user leaves without premium. onCreate reads the launch extras, builds the
 * PremiumView on app.billing with fixed styling and two feature lines, and prebuilds a
 * RewardDialog whose text depends on dialogType. Back and close first refresh the premium status,
 * then either hide the premium screen and show the reward dialog, or finish. Each exit goes
 * through finishWithResult, which returns RESULT_OK carrying isGetRewarded, set by onRewardEarned,
 * and the dialog type. Without the MainApplication instance, an error dialog that offers to email
 * support is shown instead of the premium screen.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlarel.dslrcamera.MainApplication;

import res.ColorRes;
import common.ErrorReporter;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import reward.RewardDialogContent;

import premium.PremiumViewBuilder;

import callbacks.RewardCallback;

import utils.DeviceUtils;

public class PremiumActivity extends Activity implements premium.PremiumView.Listener, RewardCallback {
    /**
     * The enum has a single value, which is also the default dialogType.
     */
    private premium.PremiumView premiumView; private MainApplication app; public enum RewardVideoDialogType { WATERMARK}
    /**
     * Used as the request code for the support email intent and recognized in onActivityResult; it
     * is also shown as the error code in the error dialog.
     */
    private final int requestCode = 4444;
    /**
     * showRewardVideo stays false unless the launch intent sets it. rewarded changes only in
     * onRewardEarned. dialogType keeps WATERMARK when the extra is absent.
     */
    private reward.RewardDialog.Listener rewardDialogListener; private boolean showRewardVideo = false; private boolean rewarded = false; private RewardVideoDialogType dialogType = RewardVideoDialogType.WATERMARK;
    private reward.RewardDialog rewardDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature is requested before setContentView, as the window requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); setContentView(LayoutRes.activity_premium);
        // The orientation is locked to portrait only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        if (getIntent() != null && getIntent().getExtras() != null)
        {
             showRewardVideo = getIntent().getBooleanExtra("showRewardVideoDialog",false);
            Serializable tempRewardVideoDialogType = getIntent().getSerializableExtra("rewardVideoDialogType");
            // The instanceof check ignores a null or foreign Serializable, so dialogType keeps its
            // default.
            if (tempRewardVideoDialogType instanceof RewardVideoDialogType)
            {
                dialogType = (RewardVideoDialogType) tempRewardVideoDialogType;
            }
        }
        if (getApplication() instanceof MainApplication) { app = (MainApplication) getApplication(); }
        List<String> points = new ArrayList<>();Resources res = getResources();
        points.add(getResources().getString(StringRes.premium_feature_1));
        points.add(getResources().getString(StringRes.premium_feature_2));
        // The premium view is built only with the application object, because it needs
        // app.billing; the builder's result is kept in premiumView and given the two feature
        // strings.
        if (app != null) {
            (premiumView = PremiumViewBuilder.with(this, this, app.billing).setTitle(res.getString(StringRes.premium_title)).
                setSubtitle(res.getString(StringRes.premium_subtitle)).setSupportEmail(res.getString(StringRes.support_email)).setTitleColor(res.getColor(ColorRes.primary)).
                    setTitleFont("ARLRDBD.ttf").setSubtitleFont("ARLRDBD.ttf").setBackgroundColor(res.getColor(ColorRes.background)).
                    setHeaderScaleType(ImageView.ScaleType.CENTER_CROP).setSubtitleColor(res.getColor(ColorRes.dark)).
                    setDescriptionColor(res.getColor(ColorRes.light)).setTitleSize(20).setCloseIcon("ic_close1").setCloseIconSize(30,30).setCloseIconMargins(10,0,0,0).
                    setCloseIconPadding(0).setCloseIconTint(res.getColor(ColorRes.light)).setFeaturesTitle(res.getString(StringRes.premium_features_title)).
                    setFeaturesTitleColor(res.getColor(ColorRes.accent)).
                    setFeaturesTitleSize(18).setBulletIcon("dot").setFeatureTextColor(res.getColor(ColorRes.accent)).setFeatureTextSize(16).setBulletSize(3).setBulletMarginStart(0).setBulletMarginTop(2).setBulletMarginEnd(0).
                    setBulletMarginBottom(0).setOfferTextColor(res.getColor(ColorRes.accent)).setOfferBanner("offer_banner").setOfferTitleColor(res.getColor(ColorRes.accent)).
                    setPriceColor(res.getColor(ColorRes.light)).setPeriodColor(res.getColor(ColorRes.light)).
                    setOfferSubtitleColor(res.getColor(ColorRes.light)).setShowDiscount(true).setSelectedPlanColor(res.getColor(ColorRes.accent)).
                    setUnselectedPlanColor(res.getColor(ColorRes.light)).setPlanBorderColor(res.getColor(ColorRes.primary)).setTermsColor(res.getColor(ColorRes.accent)).setButtonFont("ARLRDBD.ttf").
                    setPurchaseButtonTextColor(res.getColor(ColorRes.light)).setPurchaseButtonBackground("round_solid_bg_yellow_border").setPurchaseButtonHeight(35).setPurchaseButtonPadding(5, 5, 5, 5).setPurchaseButtonStrokeColor(res.getColor(ColorRes.accent)).
                    setPurchaseButtonTextSize(18).setRestoreButtonBackground("round_solid_bg_yellow_border").setRestoreButtonTextColor(res.getColor(ColorRes.dark)).setRestoreButtonHeight(20).setRestoreButtonStrokeColor(res.getColor(ColorRes.accent)).
                    setRestoreButtonTextSize(15).build()).setFeatures(points);
            // showRewardDialog later hides this container, so the reward dialog appears over an
            // empty screen.
            RelativeLayout premiumContainer = findViewById(IdRes.premium_container); premiumContainer.addView(premiumView.getView());}
        else
        {
            // The message ends with "ERROR CODE:" followed by requestCode, and the same code
            // reaches the support email.
            showErrorDialog(getResources().getString(StringRes.error_title), getResources().getString(StringRes.error_message), "ERROR CODE:"+requestCode);
        }

        // Cancel finishes with rewarded unchanged, normally false. Watch dismisses the dialog and
        // hands off to the rewarded ad, whose callbacks finish the activity.
        rewardDialogListener = new reward.RewardDialog.Listener() {
            @Override
            public void onCancel() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                finishWithResult();
            }
            @Override
            public void onWatchVideo() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                // The reward dialog is reachable only from onBackPressed when app is non-null, so
                // this check always passes there.
                if (app != null) {
                    // This activity is the callback, so the ad reports back through onRewardEarned
                    // and onRewardedAdClosed.
                    app.consentManager.showRewardedAd(PremiumActivity.this, true, PremiumActivity.this);
                }
            }
        };
        // The reward dialog is built on every launch but is shown only through showRewardDialog.
        rewardDialog = reward.RewardDialogBuilder.with(this, rewardDialogListener).
                setTitleFont("ARLRDBD.ttf").setButtonFont("ARLRDBD.ttf").setTitleColor(res.getColor(ColorRes.accent)).
                setTitleStyle(0).setTitleSize(20).setBackgroundColor(res.getColor(ColorRes.dark)).setMessageStyle(0).setMessageColor(res.getColor(ColorRes.accent)).
                setMessageSize(18).setButtonTextColor(res.getColor(ColorRes.light)).setCancelTextColor(res.getColor(ColorRes.accent)).setButtonTextSize(16).
                setConfirmBackground("round_solid_bg_yellow_border").setCancelBackground("round_solid_bg_yellow_border").setButtonPadding(DeviceUtils.
                        dpToPx(this, 10.0f), DeviceUtils.dpToPx(this, 5.0f), DeviceUtils.dpToPx(this, 10.0f),
                        DeviceUtils.dpToPx(this, 5.0f))
                .setButtonHeight(DeviceUtils.dpToPx(this, 30.0f)).build();
        // Text is set only for WATERMARK, the enum's only value, so every launch gets the
        // watermark wording.
        RewardDialogContent rewardContent = new RewardDialogContent();
        if (dialogType == RewardVideoDialogType.WATERMARK)
        {
            rewardContent.setTitle(getResources().getString(StringRes.watermark_dialog_title));
            rewardContent.setMessage(getResources().getString(StringRes.watermark_dialog_message));
            rewardContent.setCancelText(getResources().getString(StringRes.cancel));
            rewardContent.setConfirmText(getResources().getString(StringRes.watch_video));
        }
        rewardDialog.setContent(rewardContent);
    }
    @Override
    public void onCloseClicked() {
        // The close icon behaves exactly like the back button, including the reward-dialog
        // decision.
        onBackPressed();
    }

    @Override
    public void onRewardEarned() {
        // Only the flag is set here; finishing waits for onRewardedAdClosed, so the result then
        // carries isGetRewarded true.
        rewarded = true;
    }
    @Override
    public void onRewardedAdClosed() {
        finishWithResult();
    }
    @Override
    public void onAdShown() { }
    private void showRewardDialog()
    {
        // The premium view is hidden before the dialog shows, so backing out cannot return to it.
        findViewById(IdRes.premium_container).setVisibility(View.GONE);
        if (rewardDialog != null) {
            rewardDialog.show();
        }
    }
    /**
     * A failed ad does nothing here, so the activity stays open.
     */
    @Override public void onAdFailed(String position) {
    }
    private void finishWithResult()
    {
        // The premium view is released before finishing; onDestroy also calls its onDestroy.
        if (premiumView != null) { premiumView.release(); }
        // The result carries the reward flag and dialog type even when the user simply closed the
        // screen.
        final Intent data = new Intent(); data.putExtra("isGetRewarded", rewarded); data.putExtra("rewardVideoDialogType", dialogType); setResult(RESULT_OK, data); finish();
    }
    @Override protected void onDestroy() {
        if (premiumView != null) { premiumView.onDestroy(); } super.onDestroy();
    }
    @Override public void onBackPressed() {
        // The current premium state is pushed to the consent manager before the decision below.
        if (app != null) { app.consentManager.updatePremiumStatus(app.isPremium());}
        // A premium user, or a launch without the reward flag, finishes at once; a non-premium
        // user with the flag gets the reward dialog.
        if (app != null && !app.isPremium() && showRewardVideo)
        {
            showRewardDialog();
        }
        else
        {
            finishWithResult();
        }
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the support email ends the activity.
        if (requestCode == this.requestCode) { finishWithResult();}
    }
    private void showErrorDialog(String title, String message, String errorCode) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user must choose Cancel, which finishes, or Contact us.
        dialog.setCancelable(false);
        dialog.setContentView(LayoutRes.dialog_error);
        ((TextView) dialog.findViewById(IdRes.title_text)).setText(title);
        ((TextView) dialog.findViewById(IdRes.message_text)).setText(message);
        Button cancelButton = dialog.findViewById(IdRes.negative_button);
        cancelButton.setText(getResources().getString(StringRes.cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss(); finishWithResult();
            }
        });
        Button emailButton = dialog.findViewById(IdRes.positive_button);
        emailButton.setText(getResources().getString(StringRes.contact_us));
        emailButton.setVisibility(View.VISIBLE);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(StringRes.support_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringRes.app_name) + " V2.2 17");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringRes.error_message) + "\n\n" + errorCode + "\n\n" + getResources().getString(StringRes.device_info) + "\n" + DeviceUtils.getDeviceInfo(PremiumActivity.this));
                // If no email app exists the failure is reported, and the activity stays open with
                // the dialog already closed.
                try { startActivityForResult(emailIntent, PremiumActivity.this.requestCode);} catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    new ErrorReporter().report(ex,"Exception");
                }

            }
        });
        // The window is null-checked before a transparent background and the enter/exit animation
        // are applied.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
        }
        dialog.show();
    }
}
