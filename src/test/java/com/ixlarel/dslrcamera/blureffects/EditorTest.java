/*
 * Runs Robolectric tests of the editor screen, EffectsActivity. Each test gets the host set up by
 * TestSupport, opens an editor, drives its views, dialogs and back presses, then checks bitmaps,
 * visibility and the main looper's delayed work. State stored by one editor is read by the next
 * within the same test: the chosen effect and the checked tip. The last test writes the
 * preferences directly and checks which effect a fresh editor selects.
 */
package com.ixlarel.dslrcamera.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import res.IdRes;
import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() {
        TestSupport.host();
    }

    /**
     * Advances the fake main-looper clock by 200 ms and runs what is due, so the panel's posted
     * hide or show has finished before visibility is checked.
     */
    private static void waitPanel() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void opensPhotoWithPreviewsAndAutoMask() {
        EffectsActivity a = TestSupport.openEditor();
        assertEquals(200, a.originalBitmap.getWidth());
        assertEquals(150, a.originalBitmap.getHeight());
        Bitmap[] previews = {a.simpleBitmap, a.lineBitmap, a.glassBitmap, a.boxBitmap, a.pixelBitmap};
        for (Bitmap preview : previews) {
            assertFalse(preview.sameAs(a.originalBitmap));
        }
        // The pixel preview view must show the pixel bitmap instance itself, not a copy of it.
        assertSame(a.pixelBitmap, TestSupport.image(a.pixelEffectView));

        // The auto view cuts the subject out of the effect image when it draws: the subject stays
        // original, the background next to it shows the blur.
        TestSupport.shot(a.autoBlurView);
        // Point (100, 75) is the centre of the 200 by 150 image and must match the original; (64,
        // 75), left of it on the same row, must not.
        Bitmap shown = TestSupport.shot(a.canvasLayout);
        assertEquals(a.originalBitmap.getPixel(100, 75), shown.getPixel(100, 75));
        assertNotEquals(a.originalBitmap.getPixel(64, 75), shown.getPixel(64, 75));
    }

    @Test
    public void chosenEffectIsShownAndRememberedForNextStart() {
        EffectsActivity a = TestSupport.openEditor();
        // The buttons and effects arrays are parallel, with pixel before box in both, so index i
        // pairs the right ones. Box is clicked last, which is what the next editor must restore.
        int[] buttons = {IdRes.imgLogSimple, IdRes.imgLogLine, IdRes.imgLogGlass, IdRes.imgLogPixel, IdRes.imgLogBox};
        Bitmap[] effects = {a.simpleBitmap, a.lineBitmap, a.glassBitmap, a.pixelBitmap, a.boxBitmap};
        Bitmap before = a.currentBitmap;
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertTrue(a.currentBitmap.sameAs(effects[i]));
            assertFalse(a.currentBitmap.sameAs(before));
            assertSame(a.currentBitmap, TestSupport.image(a.effectView));
            before = a.currentBitmap;
        }
        assertEquals(View.VISIBLE, a.boxSeek.getVisibility());

        // A second editor in the same test reads the choice stored by the first, so it shows box's
        // seek bar and bitmap.
        EffectsActivity next = TestSupport.openEditor();
        assertEquals(View.VISIBLE, next.boxSeek.getVisibility());
        assertEquals(View.GONE, next.glassSeek.getVisibility());
        assertSame(next.boxBitmap, next.currentBitmap);
    }

    @Test
    public void opacitySeekBarSetsEffectAlpha() {
        EffectsActivity a = TestSupport.openEditor();
        assertEquals(View.VISIBLE, a.glassSeek.getVisibility());
        assertEquals(255, a.effectView.getImageAlpha());
        a.glassSeek.setProgress(99);
        // Progress 99 must give image alpha 100, while the default alpha is the full 255.
        assertEquals(100, a.effectView.getImageAlpha());
    }

    @Test
    public void toolPanelHidesByButtonOrTouchAndShowsAgain() {
        EffectsActivity a = TestSupport.openEditor();
        a.hidePanelButton.performClick();
        waitPanel();
        assertEquals(View.GONE, a.toolPanel.getVisibility());
        assertEquals(View.VISIBLE, a.showPanelButton.getVisibility());

        a.showPanelButton.performClick();
        waitPanel();
        assertEquals(View.VISIBLE, a.toolPanel.getVisibility());
        assertEquals(View.GONE, a.showPanelButton.getVisibility());

        // A drag across the auto view hides the panel too, not only the button.
        TestSupport.drag(a.autoBlurView, 100, 75, 110, 80);
        waitPanel();
        assertEquals(View.GONE, a.toolPanel.getVisibility());
    }

    @Test
    public void checkedTipIsNotShownAgain() {
        EffectsActivity a = TestSupport.openEditor();
        a.findViewById(IdRes.imgAdditionalzer).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        CheckBox box = tip.findViewById(IdRes.chkCircle);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        tip.findViewById(IdRes.btnTipOk).performClick();
        assertFalse(tip.isShowing());

        // last is taken after the new editor opens, so a dialog shown at start does not count.
        // Getting the same latest dialog after the click proves no tip opened, while the mode
        // still changed to circle.
        EffectsActivity next = TestSupport.openEditor();
        Dialog last = ShadowDialog.getLatestDialog();
        next.findViewById(IdRes.imgAdditionalzer).performClick();
        assertEquals("circle", next.currentMode);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backHidesPanelFirstThenAsksToExit() {
        EffectsActivity a = TestSupport.openEditor();
        Dialog last = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        waitPanel();
        assertEquals(View.GONE, a.toolPanel.getVisibility());
        // The first back press hides the panel and opens no dialog.
        assertSame(last, ShadowDialog.getLatestDialog());

        a.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(StringRes.exit_title), ((TextView) ask.findViewById(IdRes.txtDialogTitle)).getText().toString());
        ask.findViewById(IdRes.btnDialogNegative).performClick();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        // A third press asks again, and only the positive button finishes the activity.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(IdRes.btnDialogPositive).performClick();
        assertTrue(a.isFinishing());
    }

    /** Which effect a new editor selects from the stored keys: line, simple, glass, box, pixl; none → glass, stored. */
    @Test
    public void rememberedEffectFollowsKeyOrder() {
        String[][] cases = {
                {"line,simple,glass,box", "line"},
                {"simple,glass,box", "simple"},
                {"glass,box", "glass"},
                {"box,pixl", "box"},
                {"pixl", "pixel"},
                {"", "glass"},
        };
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        for (String[] c : cases) {
            SharedPreferences.Editor edit = prefs.edit().clear();
            // In the empty case, split gives one empty key, which the isEmpty check skips, so the
            // preferences stay empty.
            for (String key : c[0].split(",")) {
                if (!key.isEmpty()) {
                    edit.putString(key, "yes");
                }
            }
            edit.commit();
            EffectsActivity e = Robolectric.buildActivity(EffectsActivity.class).setup().get();
            View[] seeks = {e.lineSeek, e.simpleSeek, e.glassSeek, e.boxSeek, e.pixelSeek};
            String[] names = {"line", "simple", "glass", "box", "pixel"};
            for (int i = 0; i < seeks.length; i++) {
                // Exactly one seek bar may be visible per case. For box,pixl, box wins because it
                // comes first in the order; the stored key pixl selects the pixel seek bar.
                assertEquals(c[0] + " → " + names[i], names[i].equals(c[1]), seeks[i].getVisibility() == View.VISIBLE);
            }
        }
        // Runs after the loop, so it checks the last, empty case: with no key set, the editor
        // chooses glass and stores it as yes.
        assertEquals("yes", prefs.getString("glass", ""));
    }
}
