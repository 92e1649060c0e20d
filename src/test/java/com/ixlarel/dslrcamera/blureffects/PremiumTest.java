/*
 * Exercises how the watermark is lifted. Tapping the editor's hint opens PremiumActivity for a
 * result that asks for the reward prompt, and the isGetRewarded flag in the returned intent
 * decides whether the editor hides its hint and clears showWatermark. Other tests build
 * PremiumActivity alone to check its close path, that a premium user gets no prompt, that each of
 * three product ids alone makes isPremium() true, and that under a plain Application an error
 * dialog replaces the offer. tapHint and rewardAnswer assert the request's shape before returning,
 * so a changed request code or extra fails there.
 */
package com.ixlarel.dslrcamera.blureffects;

import static com.ixlarel.dslrcamera.blureffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlarel.dslrcamera.MainApplication;
import com.ixlarel.dslrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import res.IdRes;

/** Removing the watermark through the reward and the premium screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @Test
    public void theRewardRemovesTheWatermarkAndCancelKeepsIt() {
        host();
        EffectsActivity editor = openEditor();
        ShadowActivity.IntentForResult cancel = tapHint(editor);
        // The first answer comes from the Cancel button: isGetRewarded is false, and when it is
        // fed back the editor keeps the hint visible and the watermark on.
        Intent answer = rewardAnswer(cancel.intent, R.string.cancel);
        assertFalse(answer.getBooleanExtra("isGetRewarded", true));
        shadowOf(editor).receiveResult(cancel.intent, Activity.RESULT_OK, answer);
        assertEquals(View.VISIBLE, editor.hintLayout.getVisibility());
        assertTrue(editor.showWatermark);

        // A second tap gives a fresh request. The Watch video answer carries isGetRewarded true
        // and the WATERMARK dialog type, after which the editor hides the hint and clears
        // showWatermark.
        ShadowActivity.IntentForResult watch = tapHint(editor);
        answer = rewardAnswer(watch.intent, R.string.watch_video);
        assertTrue(answer.getBooleanExtra("isGetRewarded", false));
        assertEquals(PremiumActivity.RewardVideoDialogType.WATERMARK, answer.getSerializableExtra("rewardVideoDialogType"));
        shadowOf(editor).receiveResult(watch.intent, Activity.RESULT_OK, answer);
        assertEquals(View.GONE, editor.hintLayout.getVisibility());
        assertFalse(editor.showWatermark);
    }

    @Test
    public void theWatermarkStopsFlippingWhenTheEditorCloses() {
        host();
        ActivityController<EffectsActivity> editor = editor();
        editor.pause().stop().destroy();
        // After teardown the looper runs two more seconds so any step already due can finish. From
        // then on the hint image's alpha is sampled every 100 ms for three seconds and must not
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        float alpha = editor.get().hintImage.getAlpha();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(alpha, editor.get().hintImage.getAlpha(), 0);
        }
    }

    @Test
    public void premiumScreenShowsTheOfferClosesAndStaysUnpaid() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        ViewGroup container = premium.findViewById(IdRes.premium_container);
        assertNotNull(withText(container, premium.getString(R.string.premium_title)));
        // Tapping Buy premium must not mark the user premium: isPremium() is still false
        // afterwards.
        withText(container, "Buy premium").performClick();
        assertFalse(app().isPremium());
        withText(container, "Close").performClick();
        // Not asked for the reward prompt: close returns at once, unrewarded
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(premium.isFinishing());
        // Close must finish with RESULT_OK and isGetRewarded false. The default of true in
        // getBooleanExtra makes a missing extra fail the check.
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        assertFalse(shadowOf(premium).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    @Test
    public void aPremiumUserIsNotOfferedTheReward() {
        // With one product recorded as purchased, pressing back on a screen asked to show the
        // reward prompt finishes it at once with no dialog.
        app().billing.setPurchasedForTest(app().getString(R.string.item_minus_m11), true);
        Intent intent = new Intent(app(), PremiumActivity.class).putExtra("showRewardVideoDialog", true);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        premium.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(premium.isFinishing());
    }

    @Test
    public void anyOfTheThreeProductsMakesTheUserPremium() {
        MainApplication app = app();
        assertFalse(app.isPremium());
        // Each product is switched on and then off again before the next, so each pass tests that
        // id alone. After the loop none is set and the user is free again.
        for (int id : new int[]{R.string.x1_item_minus, R.string.item_minus_m11, R.string.item_minus_y12}) {
            app.billing.setPurchasedForTest(app.getString(id), true);
            assertTrue(app.isPremium());
            app.billing.setPurchasedForTest(app.getString(id), false);
        }
        assertFalse(app.isPremium());
    }

    @Test
    @Config(application = Application.class)
    public void withoutTheAppsApplicationAnErrorDialogReplacesTheOffer() {
        // Under a plain Application the offer container stays empty and an error dialog is shown
        // in its place.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) premium.findViewById(IdRes.premium_container)).getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(premium.getString(R.string.error_title), ((TextView) dialog.findViewById(IdRes.title_text)).getText().toString());
        dialog.findViewById(IdRes.positive_button).performClick();
        // The positive button starts a mail request with request code 4444, the body text contains
        // the same code, and the screen stays open.
        ShadowActivity.IntentForResult mail = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals(4444, mail.requestCode);
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_TEXT).contains("ERROR CODE:4444"));
        assertFalse(premium.isFinishing());

        // A second screen is used to check the negative button, which finishes the screen with
        // RESULT_OK.
        PremiumActivity other = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(IdRes.negative_button).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    private static MainApplication app() {
        // The cast holds only in tests that keep the app's MainApplication; the @Config test above
        // never calls app().
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the started request after checking its target, request code 1018 and the
     * showRewardVideoDialog extra set to true.
     */
    private static ShadowActivity.IntentForResult tapHint(EffectsActivity editor) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the tap debounce
        editor.hintLayout.performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1018, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("showRewardVideoDialog", false));
        return started;
    }

    /** Opens the premium screen as asked, leaves it with back and answers the reward prompt. */
    private static Intent rewardAnswer(Intent request, int button) {
        // The screen is built from the editor's own request, so it sees the same
        // showRewardVideoDialog extra. Back then shows the reward prompt, and the button carrying
        // the given string is clicked.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, request).setup().get();
        premium.onBackPressed();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), premium.getString(button)).performClick();
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        return shadowOf(premium).getResultIntent();
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text exactly. A node
     * is checked before its children, and null is returned when nothing matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition fails at once for a view that is not a group, so leaves need no
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
