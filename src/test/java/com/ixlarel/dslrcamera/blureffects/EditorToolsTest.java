package com.ixlarel.dslrcamera.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarel.dslrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import res.IdRes;

/** The editor's six tools, each changing the picture where it is used. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private EffectsActivity a;

    @Before
    public void open() {
        TestSupport.host();
        a = TestSupport.openEditor();
    }

    /** Clicks a tool tab, lets the shown tool view lay out, and closes its first-time tip, if any. */
    private void tab(int id) {
        a.findViewById(id).performClick();
        TestSupport.waitUntil(() -> true);
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing() && tip.findViewById(IdRes.btnTipOk) != null) {
            tip.findViewById(IdRes.btnTipOk).performClick();
        }
    }

    /** Clicks an undo/redo button and waits until its worker closes the progress dialog. */
    private void press(int id) {
        a.findViewById(id).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !progress.isShowing());
    }

    /** Draws the tool view (its onDraw renders the tool) and returns a pixel of the effect view. */
    private int effectPixel(View tool, int x, int y) {
        TestSupport.shot(tool);
        return TestSupport.image(a.effectView).getPixel(x, y);
    }

    private static int alphaAfterDraw(ImageView view, int x, int y) {
        TestSupport.shot(view);
        return Color.alpha(TestSupport.image(view).getPixel(x, y));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void autoToolKeepsSubjectClearAndEffectsBackground() {
        tab(IdRes.imgAdditionalzer);
        tab(IdRes.imgspan);
        assertEquals("auto", a.currentMode);
        // Subject (red square in the middle): transparent, so the original beneath shows.
        assertEquals(0, Color.alpha(effectPixel(a.autoBlurView, 100, 75)));
        // Background: the effect image itself.
        assertEquals(a.currentBitmap.getPixel(10, 10), effectPixel(a.autoBlurView, 10, 10));
    }

    @Test
    public void circleToolShowsHoleAndDraggingTheCentreMovesIt() {
        tab(IdRes.imgAdditionalzer);
        assertEquals(0, Color.alpha(effectPixel(a.circleView, 100, 75)));
        int cornerBefore = Color.alpha(effectPixel(a.circleView, 190, 140));
        assertTrue(cornerBefore > 150);

        // Grabbed at the centre handle's middle.
        TestSupport.drag(a.circleView, 100, 75, 150, 100, 190, 140);
        assertEquals(0, Color.alpha(effectPixel(a.circleView, 190, 140)));
        assertEquals(a.currentBitmap.getPixel(10, 10), effectPixel(a.circleView, 10, 10));
    }

    @Test
    public void bandToolShowsSharpBandAndDraggingMovesIt() {
        tab(IdRes.imgAmount247);
        assertEquals(0, Color.alpha(effectPixel(a.rectView, 100, 75)));
        int topBefore = effectPixel(a.rectView, 100, 3);
        assertNotEquals(a.currentBitmap.getPixel(100, 3), topBefore);

        // Grabbed at the centre handle's middle.
        TestSupport.drag(a.rectView, 100, 75, 100, 100, 100, 125);
        assertEquals(0, Color.alpha(effectPixel(a.rectView, 100, 125)));
        // The top row is now outside the band: fully effected.
        assertEquals(a.currentBitmap.getPixel(100, 3), effectPixel(a.rectView, 100, 3));
    }

    @Test
    public void bandTurnedThroughTheWindowFollowsTheFinger() {
        tab(IdRes.imgAmount247);
        // The finger's window positions are offset from the view's own: grab the band right of the
        // centre, turn it through 45 degrees to upright.
        TestSupport.dragThroughWindow(a.rectView, 180, 75, 157, 18, 100, 5);
        assertEquals(90, a.rectView.rotationAngle, 1);
    }

    @Test
    public void eraseToolErasesTheEffectWithUndoAndRedo() {
        eraseJob(IdRes.imgAnimFrames, a.eraserView, IdRes.Yes, IdRes.btnGoogledrive,
                a.eraserUndoCount, a.eraserRedoCount);
    }

    @Test
    public void blurEraseToolErasesTheOriginalWithUndoAndRedo() {
        eraseJob(IdRes.imgAmount1, a.blurEraserView, IdRes.imgMaybe, IdRes.btnDropbox,
                a.blurUndoCount, a.blurRedoCount);
        // What the erased pixels reveal: the effect view beneath.
        assertEquals(View.VISIBLE, a.effectView.getVisibility());
    }

    private void eraseJob(int tabId, ImageView view, int undoId, int redoId, TextView undoCount, TextView redoCount) {
        tab(tabId);
        assertEquals(255, alphaAfterDraw(view, 100, 20));
        TestSupport.drag(view, 20, 20, 100, 20, 180, 20);
        assertEquals(0, alphaAfterDraw(view, 100, 20));
        assertEquals(255, alphaAfterDraw(view, 100, 120));
        assertEquals("1", text(undoCount));

        press(undoId);
        assertEquals(255, alphaAfterDraw(view, 100, 20));
        assertEquals("0", text(undoCount));
        assertEquals("1", text(redoCount));

        press(redoId);
        assertEquals(0, alphaAfterDraw(view, 100, 20));
        assertEquals("1", text(undoCount));
        assertEquals("0", text(redoCount));
    }

    @Test
    public void cutToolPastesSharpPiecesAboveAndBelowWithUndoAndRedo() {
        tab(IdRes.imgAmount21);
        TestSupport.drag(a.cutBlurView, 80, 60, 120, 60, 120, 90, 80, 90);
        a.findViewById(IdRes.imgPassword).performClick();
        Bitmap cut = TestSupport.image(a.cutBlurView);
        assertEquals(a.originalBitmap.getPixel(100, 75), cut.getPixel(100, 75));
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)));
        assertEquals("1", text(a.cutUndoCount));

        press(IdRes.No);
        assertEquals(0, Color.alpha(TestSupport.image(a.cutBlurView).getPixel(100, 75)));
        assertEquals("0", text(a.cutUndoCount));
        assertEquals("1", text(a.cutRedoCount));

        press(IdRes.btnMega);
        assertEquals(a.originalBitmap.getPixel(100, 75), TestSupport.image(a.cutBlurView).getPixel(100, 75));
        assertEquals("1", text(a.cutUndoCount));
        assertEquals("0", text(a.cutRedoCount));

        // Below: the same original pixels, dimmer.
        TestSupport.drag(a.cutBlurView, 10, 10, 40, 10, 40, 40, 10, 40);
        a.findViewById(IdRes.circle_below).performClick();
        int below = TestSupport.image(a.cutBlurView).getPixel(25, 25);
        assertTrue(Color.alpha(below) < 255 && Color.alpha(below) > 0);
        int original = a.originalBitmap.getPixel(25, 25);
        assertEquals(Color.red(original), Color.red(below), 2);
        assertEquals(Color.blue(original), Color.blue(below), 2);
        assertEquals("2", text(a.cutUndoCount));
    }

    @Test
    public void saveWithAnUnpastedCutShowsTheSaveCheckTipInsteadOfSaving() {
        TestSupport.grantStorage();
        tab(IdRes.imgAmount21);
        TestSupport.drag(a.cutBlurView, 80, 60, 120, 60, 120, 90, 80, 90);
        a.findViewById(IdRes.imgDocsPathChecker).performClick();
        // The tip is the latest dialog: saving would have shown its progress dialog after it.
        Dialog tip = ShadowDialog.getLatestDialog();
        TextView message = tip.findViewById(IdRes.txtTipMessage);
        assertTrue(tip.isShowing() && message != null);
        assertEquals(a.getString(R.string.tip_save_check), text(message));
    }

    @Test
    public void eraserUndoRedoAtTheirEnds() {
        eraserEnds(IdRes.imgAnimFrames, a.eraserView, IdRes.Yes, IdRes.btnGoogledrive,
                a.eraserUndoCount, a.eraserRedoCount, a.eraserUndoButton, a.eraserRedoButton);
        eraserEnds(IdRes.imgAmount1, a.blurEraserView, IdRes.imgMaybe, IdRes.btnDropbox,
                a.blurUndoCount, a.blurRedoCount, a.blurUndoButton, a.blurRedoButton);
    }

    private void eraserEnds(int tabId, ImageView view, int undoId, int redoId, TextView undoCount,
                            TextView redoCount, Button undo, Button redo) {
        tab(tabId);
        TestSupport.drag(view, 20, 20, 180, 20);
        press(undoId);
        // Nothing applied: undo shows 0, is disabled, and pressing it again changes nothing.
        press(undoId);
        assertEquals("0", text(undoCount));
        assertFalse(undo.isEnabled());
        assertEquals(255, alphaAfterDraw(view, 100, 20));

        // Redo past the end does nothing.
        press(redoId);
        press(redoId);
        assertEquals("1", text(undoCount));
        assertEquals("0", text(redoCount));
        assertFalse(redo.isEnabled());

        TestSupport.drag(view, 20, 75, 180, 75);
        press(undoId);
        assertEquals("1", text(redoCount));
        assertTrue(redo.isEnabled());
        // A new stroke after undo drops the undone one.
        TestSupport.drag(view, 20, 130, 180, 130);
        assertEquals("2", text(undoCount));
        assertEquals("0", text(redoCount));
        assertFalse(redo.isEnabled());
        press(redoId);
        assertEquals(255, alphaAfterDraw(view, 100, 75));
        assertEquals(0, alphaAfterDraw(view, 100, 130));
        assertEquals("2", text(undoCount));

        // Coming back to the tab starts a new history: nothing to undo.
        tab(IdRes.imgAdditionalzer);
        tab(tabId);
        assertEquals("0", text(undoCount));
    }
}
