/*
 * Erases pixels from a copy of a bitmap along the user's touch strokes and keeps a stroke history
 * for undo and redo. setImageBitmap keeps an unerased source copy and a displayed result bitmap
 * with a canvas on it. onTouchEvent records each finished stroke with its width, and onDraw
 * replays the applied strokes onto that canvas with a clearing paint. undo and redo rebuild the
 * result from the source and replay a shorter or longer prefix of the history. Listeners report
 * whether undo and redo are available and how many strokes each side holds.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import common.ErrorReporter;
import utils.DeviceUtils;

public class DrawerEraserView extends ImageView {
    /**
     * Outline paint for the round cursor drawn under the finger while a stroke is in progress.
     */
    private final Paint brushPaint;
    /**
     * Stroke paint whose CLEAR transfer mode turns every pixel it covers fully transparent in the
     * result bitmap.
     */
    private final Paint eraserPaint;
    /**
     * Brush diameter in dp. Each use converts it with dpToPx, and it is stored per stroke in the
     * same unit.
     */
    int brushSize = 5;
    int defaultBrushSize = 5;
    Canvas drawCanvas;
    private Context context;
    private int touchX = 0;
    private int touchY = 0;
    private float brushScale;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap = null;
    private Path currentPath = new Path();
    private Path fullPath = new Path();
    /**
     * Only this list's size is read in this file. It always holds one entry per stroke in
     * strokePaths once trimRedoStrokes has run.
     */
    private ArrayList<Integer> strokeCounts = new ArrayList<>();

    /**
     * strokePaths, strokeWidths and strokeCounts are parallel: entry i of each describes the same
     * stroke.
     */
    private ArrayList<Path> strokePaths = new ArrayList<>();
    private ArrayList<Integer> strokeWidths = new ArrayList<>();
    /**
     * Index of the last applied stroke; -1 means none is applied. Entries above it are redo
     * history.
     */
    private int currentIndex = -1;
    private UndoRedoListener undoRedoListener;
    boolean isDrawing = false;
    /**
     * Stays true from ACTION_DOWN until ACTION_UP, so the cursor position is refreshed on every
     * move of the gesture.
     */
    boolean firstMove = true;
    private TouchDownListener touchDownListener;

    public DrawerEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setColor(Color.GREEN);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 1));

        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setAntiAlias(true);

        eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), brushSize));
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Drops every stroke after currentIndex from all three lists, then reports undo and redo
     * state. For example, with 4 strokes and currentIndex 1, entries 2 and 3 go, undo reports
     * (true, 2) and redo reports (false, 0).
     */
    private void trimRedoStrokes() {
        int size = strokePaths.size();
        Log.i("testings", " Curindx " + currentIndex + " Size " + size);
        int i = currentIndex + 1;
        // The size is re-read after each removal, and the same index is removed each time, so
        // later entries shift down into it.
        for (; size > i; size = strokePaths.size()) {
            strokePaths.remove(i);
            strokeCounts.remove(i);
            strokeWidths.remove(i);
        }
        if (undoRedoListener != null) {

              undoRedoListener.onUndoChanged(currentIndex >= 0, currentIndex + 1);
              undoRedoListener.onRedoChanged(false, strokeCounts.size() - (currentIndex + 1));
        }
    }

    /**
     * Clears the whole history, because with currentIndex at -1 the trim removes every entry. The
     * listeners then see undo disabled and a redo count of 0.
     */
    public void reset() {
        currentIndex = -1;
        trimRedoStrokes();
    }

    /**
     * Re-applies the next undone stroke by rebuilding the result from the source and replaying
     * strokes 0..currentIndex+1. It does nothing when no redo history exists.
     */
    public void redo() {
        if (currentIndex + 1 >= strokePaths.size()) return;
        Bitmap shown = resultBitmap;
        setImageBitmap(sourceBitmap);
        // A failed copy keeps the shown bitmap; the history then stays as it is.
        if (resultBitmap == shown) return;

        // Each stroke is drawn with its own recorded width. For example, with currentIndex 0 and
        // three strokes, strokes 0 and 1 are drawn and currentIndex becomes 1.
        for (int i = 0; i <= currentIndex + 1; i++) {
            currentPath = new Path(strokePaths.get(i));
            eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), strokeWidths.get(i)));
            drawCanvas.drawPath(currentPath, eraserPaint);
            currentPath.reset();
        }
        currentIndex++;
        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(true, currentIndex + 1);
            undoRedoListener.onRedoChanged(true, strokeCounts.size() - (currentIndex + 1));
        }
        // After this step, if no strokes remain beyond currentIndex, redo is reported disabled
        // again, overriding the enable sent just above.
        if (currentIndex + 1 >= strokePaths.size()) {
            if (undoRedoListener != null) {
                undoRedoListener.onRedoChanged(false, strokeCounts.size() - (currentIndex + 1));
            }
        }
    }

    /**
     * Stores the brush size in dp and the default size. The bitmap is loaded only when newImage is
     * true, so a brush change keeps the current erasing.
     */
    public void configure(Bitmap bitmap, ImageView imageView, float scale, int value, int defaultbrush, boolean newImage) {
        this.brushScale = scale;
        this.brushSize = value;
        defaultBrushSize = defaultbrush;
        if (newImage) {
            setImageBitmap(bitmap);
        }
        invalidate();
    }

    /**
     * Removes the last applied stroke by rebuilding the result from the untouched source and
     * replaying every earlier stroke.
     */
    public void undo() {
        Bitmap shown = resultBitmap;
        setImageBitmap(sourceBitmap);
        // A failed copy keeps the shown bitmap; the history then stays as it is.
        if (resultBitmap == shown) return;
        Log.e("undoChange", "" + currentIndex);
        int i = 0;
        // Replays strokes 0..currentIndex-1, leaving out the last one. For example, with
        // currentIndex 2, strokes 0 and 1 are drawn and currentIndex becomes 1.
        for (int remaining = currentIndex; remaining > 0; remaining--) {
            currentPath = new Path(strokePaths.get(i));
            eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), strokeWidths.get(i)));
            drawCanvas.drawPath(currentPath, eraserPaint);
            currentPath.reset();
            Log.i("testings", remaining + "  " + i + " " + strokeWidths.get(i));
            i++;
        }
        // With no applied stroke the bitmap has still been rebuilt, but the index and the
        // listeners are left unchanged.
        if (currentIndex < 0) return;
        currentIndex--;

        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(true, currentIndex + 1);
            undoRedoListener.onRedoChanged(true, strokeCounts.size() - (currentIndex + 1));
        }
        // Dropping to -1 means nothing is left to undo, so the enable sent just above is
        // overridden.
        if (currentIndex < 0) {

            if (undoRedoListener != null) {
                undoRedoListener.onUndoChanged(false, currentIndex + 1);
            }
        }
    }

    /**
     * While a finger is down, the live path is erased into the result bitmap and the cursor is
     * drawn. Otherwise every applied stroke is replayed onto the result, so the erased state
     * follows the history on each redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDrawing) {
            drawCanvas.drawPath(currentPath, eraserPaint);
            // The circle radius is half the brush diameter, so the outline matches the width of
            // the eraser stroke.
            canvas.drawCircle(touchX, touchY, DeviceUtils.dpToPx(context, brushSize / 2.0F), brushPaint);
        } else {
            // With no applied stroke there is nothing to replay.
            if (currentIndex < 0) return;
            for (int i = 0; i <= currentIndex; i++) {
                currentPath = new Path(strokePaths.get(i));
                eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), strokeWidths.get(i)));
                drawCanvas.drawPath(currentPath, eraserPaint);
                currentPath.reset();
            }
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] touchPoint = {event.getX(), event.getY()};
        // Casting to int snaps path points to whole pixels.
        float positionx = (int) event.getX();
        float positiony = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (touchDownListener != null) {
                    touchDownListener.onTouchStarted();
                }

                // The width is set from the current brush size at each new stroke, because replays
                // in undo, redo and onDraw leave the last replayed stroke's width on the paint.
                eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), brushSize));
                touchX = (int) touchPoint[0];
                touchY = (int) touchPoint[1];

                currentPath = new Path();
                currentPath.moveTo(positionx, positiony);
                // The one-pixel diagonal gives the path a length, so a tap without movement still
                // erases a round dot.
                currentPath.lineTo(positionx + 1, positiony + 1);
                fullPath.moveTo(positionx, positiony);

                isDrawing = true;
                firstMove = true;
                invalidate();

                break;
            case MotionEvent.ACTION_UP:
                fullPath.lineTo(positionx, positiony);
                currentPath.lineTo(positionx, positiony);

                if (firstMove) {
                    touchX = (int) touchPoint[0];
                    touchY = (int) touchPoint[1];
                    firstMove = false;
                }
                invalidate();
                // A copy is stored because currentPath is reset just below. The new stroke is
                // inserted right after the last applied one, ahead of any redo history.
                strokePaths.add(currentIndex + 1, new Path(currentPath));
                strokeWidths.add(currentIndex + 1, brushSize);

                currentPath.reset();

                currentIndex++;
                isDrawing = false;

                // Appended at the end while the other lists insert at currentIndex. The trim right
                // after brings all three lists back to the same size.
                strokeCounts.add(currentIndex + 1);

                // A new stroke discards whatever could have been redone.
                trimRedoStrokes();
                break;
            case MotionEvent.ACTION_MOVE:
                fullPath.lineTo(positionx, positiony);
                currentPath.lineTo(positionx, positiony);

                if (firstMove) {
                    touchX = (int) touchPoint[0];
                    touchY = (int) touchPoint[1];


                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Keeps a mutable ARGB_8888 copy of the bitmap as the unerased source and builds a same-size
     * result with the source drawn on it. The result becomes the view's image and the target of
     * all erasing. A null bitmap is ignored.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        try {
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(resultBitmap);
            drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);

        } catch (Exception | Error e) {
            // When a copy or allocation throws, or fails with an Error such as running out of
            // memory, the failure is reported and the view keeps its previous image. If
            // resultBitmap was not yet replaced, undo and redo see that and stop.
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
            return;
        }
        super.setImageBitmap(resultBitmap);
    }

    public void setTouchListener(TouchDownListener listener) {
        this.touchDownListener = listener;
    }

    public interface TouchDownListener {
        public void onTouchStarted();
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    /**
     * For onUndoChanged the count is the number of applied strokes. For onRedoChanged it is the
     * number of strokes that can be redone.
     */
    public interface UndoRedoListener {
        void onUndoChanged(boolean isEnabled, int currentStrokeCount);
        void onRedoChanged(boolean isEnabled, int currentStrokeCount);


    }



}
