/*
 * Shows a saved image in a zoomable view and offers sharing, a return to the main screen, a store
 * link and a feedback section with three tabbed panels. onCreate inflates the layout and creates
 * an ad banner through the application's consent manager when the application is a
 * MainApplication. It then calls setupViews, which loads the image from the launching intent's
 * data Uri and loads the typeface that the rest of onCreate applies to many labels. Every button
 * and tab goes through the single onClick, and sharing passes through the consent form with this
 * activity as its callback. A stored "feedBack" flag decides whether the feedback section or the
 * consent card is shown, and a return with request code 2299 switches the same two views.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixlarel.dslrcamera.MainApplication;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import res.ColorRes;
import res.DrawableRes;
import common.ErrorReporter;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import imaging.FontHelper;

import consent.ShareCallback;

import ads.BannerController;
import consent.ThemeOptions;

import utils.MediaTypes;
import helpers.ShareHelper;

public class ShareImageActivity extends Activity implements View.OnClickListener, ShareCallback {
    /**
     * Default shared preferences, assigned in onCreate before any click can read or write the
     * "feedBack" flag.
     */
    SharedPreferences preferences;
    /**
     * Null when the running application is not a MainApplication; every use below checks for null
     * and then skips ads, theming and the consent form.
     */
    private MainApplication application;
    private SubsamplingScaleImageView imageView;
    /**
     * Taken from the launching intent in setupViews; shareImage passes this same Uri on, so a
     * share uses the content that was displayed.
     */
    private Uri imageUri = null;

    /**
     * Indexed 0 first, 1 middle, 2 last; onClick sets all three backgrounds on each tab click, so
     * exactly one shows a selected drawable.
     */
    View tabBackgrounds[] = new View[3];
    /**
     * Same index order as the tab arrays; showPanel matches them by view id, not by index.
     */
    RelativeLayout panels[] = new RelativeLayout[3];
    TextView tabLabels[] = new TextView[3];
    LinearLayout feedbackLayout, optionsLayout;
    /**
     * Loaded in setupViews and read later in onCreate, so setupViews must run first.
     */
    private Typeface typeface;


    /**
     * Null when there is no MainApplication or after onResume has released it for a premium user;
     * each lifecycle method checks for null.
     */
    private BannerController bannerController = null;

    /**
     * Builds a mailto Uri whose subject and body are Uri-encoded so spaces and symbols survive
     * parsing. It is started for a result with request code 2299, so onActivityResult hides the
     * feedback prompt when the mail app returns.
     */
    private void sendFeedbackEmail() {
        String uriText =
                "mailto:" + getResources().getString(StringRes.feedback_email)
                        + "?cc="
                        + "&subject=" + Uri.encode(getResources().getString(StringRes.app_name) + " V2.2 17")
                        + "&body=" + Uri.encode(getResources().getString(StringRes.feedback_body));

        // ACTION_SENDTO with a mailto data Uri limits the choice to apps that handle mail
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));

        try {
            // If no app handles the intent, a toast is shown and the exception is reported, and
            // the activity stays open.
            startActivityForResult(intent, 2299);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareImageActivity.this, getResources().getString(StringRes.no_email_app), Toast.LENGTH_SHORT).show();
            new ErrorReporter().report(e, "Exception");
        }
    }

    /**
     * If loading the image throws, the failure is printed, reported and shown as a toast, and the
     * activity is finished. The return skips the listener and typeface setup below.
     */
    public void setupViews() {
        imageView = findViewById(IdRes.scale_image_view);
        imageUri = getIntent().getData();

        try {
            imageView.setImage(ImageSource.uri(imageUri));
        } catch (Error | Exception error) {
            error.printStackTrace();
            new ErrorReporter().report(error, "Exception");
            Toast.makeText(getApplicationContext(), getResources().getString(StringRes.image_load_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        findViewById(IdRes.btn_back).setOnClickListener(this);
        findViewById(IdRes.btn_home).setOnClickListener(this);
        findViewById(IdRes.btn_share).setOnClickListener(this);
        findViewById(IdRes.btn_more_apps).setOnClickListener(this);
        // onCreate later applies this same instance to the feedback, tab, hint and message labels.
        typeface = FontHelper.getTypeface(ShareImageActivity.this);
        ((TextView) findViewById(IdRes.header_title)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_share)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_more_apps)).setTypeface(typeface);

    }

    /**
     * Runs directly from onClick when there is no MainApplication; otherwise this activity is
     * handed to showConsentForm as the ShareCallback. The text joins prefix, app name, a period
     * and suffix, then adds two newlines. The premium flag passed on is false whenever application
     * is null.
     */
    @Override
    public void shareImage() {
        String shareText = getResources().getString(StringRes.share_message_prefix) + " " + getResources().getString(StringRes.app_name) + "." + " " + getResources().getString(StringRes.share_message_suffix) + "\n\n";
        ShareHelper.shareMedia(this, imageUri, getResources().getString(StringRes.app_name), shareText, application != null && application.isPremium(), MediaTypes.MediaType.IMAGE, new ErrorReporter());
    }

    /**
     * Takes a view id, not an index. The panel whose id matches becomes VISIBLE and the others
     * GONE, so they take no space. An id that matches no panel hides all three.
     */
    public void showPanel(int i) {
        for (int j = 0; j < panels.length; j++) {
            if (panels[j].getId() == i) {
                panels[j].setVisibility(View.VISIBLE);
            } else {
                panels[j].setVisibility(View.GONE);

            }
        }
    }

    /**
     * Matches by view id like showPanel. The matching label gets the selected color and every
     * other label gets the normal color, so each call clears the previous highlight.
     */
    public void highlightTab(int i) {
        for (int j = 0; j < tabLabels.length; j++) {
            if (tabLabels[j].getId() == i) {
                tabLabels[j].setTextColor(ContextCompat.getColor(this, ColorRes.tab_text_selected));
            } else {
                tabLabels[j].setTextColor(ContextCompat.getColor(this, ColorRes.tab_text_normal));

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the feedback mail or store page hides the feedback prompt
        if (requestCode == 2299) {
            // resultCode is not checked, so backing out of the mail app or store page without
            // acting also hides the prompt.
            feedbackLayout.setVisibility(View.GONE);
            // The consent card takes the feedback section's place, the same state onCreate shows
            // once the "feedBack" flag is set.
            findViewById(IdRes.consent_manager_card_main).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not matched by any branch fall through and do nothing.
        int id = v.getId();
        if (id == IdRes.btn_home) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP returns to an existing MainActivity and removes the
            // activities above it instead of stacking a new one; finish then closes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == IdRes.btn_back) {
            finish();
        } else if (id == IdRes.btn_share) {
            // With a MainApplication the consent form comes first, with this activity passed as
            // both host and callback; without one, sharing starts at once.
            if (application != null) {
                application.consentManager.showConsentForm(this, this);
            } else {
                shareImage();
            }
        } else if (id == IdRes.btn_more_apps) {
            // Built from a string resource and started without a result, so returning from it
            // leaves the feedback prompt as it is.
            String link = "https://play.google.com/store/apps/developer?id=" + getResources().getString(StringRes.developer_id);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            startActivity(i);
        } else if (id == IdRes.btn_feedback_mail) {
            // commit writes synchronously, so the flag is stored before the mail intent starts;
            // the suggestion button below does the same.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("feedBack", true);
            editor.commit();
            sendFeedbackEmail();
        } else if (id == IdRes.btn_suggest_mail) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("feedBack", true);
            editor.commit();
            sendFeedbackEmail();
        } else if (id == IdRes.btn_rate_app) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("feedBack", true);
            editor.commit();
            String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            // Started with request code 2299, so returning from the rating page hides the prompt
            // the same way the mail path does.
            startActivityForResult(i, 2299);
        } else if (id == IdRes.tab_middle_inner || id == IdRes.tab_middle) {
            optionsLayout.setVisibility(View.GONE);
            tabBackgrounds[0].setBackgroundResource(DrawableRes.tab_bg_first_normal);
            tabBackgrounds[1].setBackgroundResource(DrawableRes.tab_bg_middle_selected);
            tabBackgrounds[2].setBackgroundResource(DrawableRes.tab_bg_last_normal);
            highlightTab(IdRes.txt_tab_middle);
            showPanel(IdRes.panel_middle);
        } else if (id == IdRes.tab_first_inner || id == IdRes.tab_first) {
            optionsLayout.setVisibility(View.GONE);
            tabBackgrounds[0].setBackgroundResource(DrawableRes.tab_bg_first_selected);
            tabBackgrounds[1].setBackgroundResource(DrawableRes.tab_bg_middle_normal);
            tabBackgrounds[2].setBackgroundResource(DrawableRes.tab_bg_last_normal);
            highlightTab(IdRes.txt_tab_first);
            showPanel(IdRes.panel_first);
        } else if (id == IdRes.tab_last_inner || id == IdRes.tab_last) {
            optionsLayout.setVisibility(View.GONE);
            tabBackgrounds[0].setBackgroundResource(DrawableRes.tab_bg_first_normal);
            tabBackgrounds[1].setBackgroundResource(DrawableRes.tab_bg_middle_normal);
            tabBackgrounds[2].setBackgroundResource(DrawableRes.tab_bg_last_selected);
            highlightTab(IdRes.txt_tab_last);
            showPanel(IdRes.panel_last);
        }
    }

    /**
     * Order matters: the banner needs the inflated layout, and setupViews must set typeface before
     * the labels below use it. The tab arrays are also filled here, before any tab click can reach
     * onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_share_image);

        // The cast is guarded, so under another Application class the activity still runs with
        // ads, theming and the consent form skipped.
        if (getApplication() instanceof MainApplication)
            application = (MainApplication) getApplication();

        if (application != null) {
            bannerController = application.consentManager.createBanner(findViewById(IdRes.ad_container));
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setupViews();

        if (application != null) {
            // Theme colors and a font file name are passed to the consent manager together with
            // the consent card view.
            ThemeOptions.Config config = new ThemeOptions.Config();
            config.primaryColor = getResources().getColor(ColorRes.theme_primary);
            config.titleFont = "ARLRDBD.ttf";
            config.titleColor = getResources().getColor(ColorRes.theme_text);
            config.bodyFont = "ARLRDBD.ttf";
            config.bodyColor = getResources().getColor(ColorRes.theme_text);
            config.buttonColor = getResources().getColor(ColorRes.theme_primary);
            application.consentManager
                    .applyThemeOptions(this, findViewById(IdRes.consent_manager_card_main), config);
        }

        findViewById(IdRes.tab_middle).setOnClickListener(this);
        findViewById(IdRes.tab_first).setOnClickListener(this);
        findViewById(IdRes.tab_last).setOnClickListener(this);
        findViewById(IdRes.tab_middle_inner).setOnClickListener(this);
        findViewById(IdRes.tab_first_inner).setOnClickListener(this);
        findViewById(IdRes.tab_last_inner).setOnClickListener(this);
        tabBackgrounds[0] = findViewById(IdRes.tab_bg_first);
        tabBackgrounds[1] = findViewById(IdRes.tab_bg_middle);
        tabBackgrounds[2] = findViewById(IdRes.tab_bg_last);
        tabLabels[0] = findViewById(IdRes.txt_tab_first);
        tabLabels[1] = findViewById(IdRes.txt_tab_middle);
        tabLabels[2] = findViewById(IdRes.txt_tab_last);
        panels[0] = findViewById(IdRes.panel_first);
        panels[1] = findViewById(IdRes.panel_middle);
        panels[2] = findViewById(IdRes.panel_last);
        findViewById(IdRes.btn_feedback_mail).setOnClickListener(this);
        findViewById(IdRes.btn_suggest_mail).setOnClickListener(this);
        findViewById(IdRes.btn_rate_app).setOnClickListener(this);
        feedbackLayout = findViewById(IdRes.layout_feedback);
        optionsLayout = findViewById(IdRes.layout_options);
        // Defaults to false, so at first the feedback section shows and the consent card is
        // hidden. Once a feedback, suggestion or rating button sets the flag, the card shows
        // instead.
        if (preferences.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(IdRes.consent_manager_card_main).setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(IdRes.consent_manager_card_main).setVisibility(View.GONE);
        }


        ((TextView) findViewById(IdRes.txt_feedback_title)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_tab_middle)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_tab_first)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_tab_last)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_tab_middle_hint)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_tab_first_hint)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_tab_last_hint)).setTypeface(typeface);

        ((TextView) findViewById(IdRes.txt_message_1)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_3)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_4)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_5)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_6)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_7)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_8)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_9)).setTypeface(typeface);
        ((TextView) findViewById(IdRes.txt_message_10)).setTypeface(typeface);

        ((TextView) findViewById(IdRes.txt_message_2)).setTypeface(typeface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a premium release in onResume the field is null, so this is skipped.
        if (bannerController != null) bannerController.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (bannerController != null) bannerController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Premium status is checked again on each resume. For a premium user the banner is
        // released and the field cleared, so later pause, resume and destroy calls skip it;
        // otherwise an existing banner is resumed.
        if (application != null && application.isPremium()) {
            if (bannerController != null) {
                bannerController.release();
                bannerController = null;
            }
        } else {
            if (bannerController != null) bannerController.resume();
        }
    }
}
