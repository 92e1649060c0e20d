/*
 * Lets the user erase parts of an image with finger strokes and undo or redo them. setImageBitmap
 * keeps an unedited copy plus a working bitmap, and the view shows the working bitmap. While the
 * finger moves, strokes are stamped onto the working bitmap with a clearing paint. Each finished
 * stroke is saved with its brush width in history lists indexed by currentIndex. Undo and redo
 * rebuild the working bitmap from the unedited copy by replaying the saved strokes, and a listener
 * is told whether undo and redo are available and how many steps each has.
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

public class DrawerBlurEraserView extends ImageView {

    private TouchListener touchListener;
    private UndoRedoListener undoRedoListener;


    private Bitmap originalBitmap;
    private Bitmap drawBitmap;
    private Bitmap backgroundBitmap;

    private Canvas drawCanvas;


    /**
     * Sizes are in dp. brushSize sets the width of the next stroke and of its preview circle.
     */
    int brushSize = 5, maskSize = 5;
    private Paint brushPaint;
    private Paint eraserPaint;
    private ImageView imageView;
    private float blurRadius;
    private Context context;

    /**
     * pathHistory, widthHistory and stepHistory grow and shrink together, so they keep the same
     * length. Entry i of the first two holds stroke i and its width in dp.
     */
    private ArrayList<Path> pathHistory = new ArrayList<Path>();

    private ArrayList<Integer> widthHistory = new ArrayList<Integer>();


    /**
     * Index of the last applied stroke. -1 means no stroke is applied, and entries after the index
     * are redo steps.
     */
    private int currentIndex = -1;

    boolean isDrawing = false, firstTouch = true;

    private Path fullPath = new Path();
    private Path curPath = new Path();

    private int touchX = 0, touchY = 0, lastX = 0;
    private int mX = 0, mY = 0;
    private int spare = 0;


    public DrawerBlurEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        preparingBrush();
    }

    public interface TouchListener {
        void onTouchStarted();
    }

    public interface UndoRedoListener {
        void setUndoState(boolean show, int count);

        void setRedoState(boolean show, int count);
    }

    /**
     * brushPaint outlines the brush preview in green. eraserPaint uses CLEAR, so every pixel its
     * round-capped stroke covers becomes fully transparent in the working bitmap.
     */
    private void preparingBrush() {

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

    private ArrayList<Integer> stepHistory = new ArrayList<>();

    /**
     * Removal keeps taking index currentIndex + 1 until the list ends, so five entries with
     * currentIndex 2 shrink to three. Undo is then reported available when currentIndex is at
     * least 0. Redo is reported off, since nothing lies past the index.
     */
    private void trimHistory() {
        int size = pathHistory.size();
        Log.i("testings", " Curindx " + currentIndex + " Size " + size);
        // drop every entry after the current index
        int first = currentIndex + 1;
        for (; size > first; size = pathHistory.size()) {
            pathHistory.remove(first);
            widthHistory.remove(first);
            stepHistory.remove(first);

        }

        if (undoRedoListener != null) {
            undoRedoListener.setUndoState(currentIndex >= 0, currentIndex + 1);
            undoRedoListener.setRedoState(false, stepHistory.size() - (currentIndex + 1));
        }
    }


    /**
     * Forgets all history and switches undo and redo off. The working bitmap itself is not redrawn
     * here.
     */
    public void reset() {
        currentIndex = -1;
        trimHistory();
    }

    /**
     * Rebuilds from the unedited copy, replays strokes 0 through currentIndex + 1, then advances
     * the index. Example: with three entries and currentIndex 0, strokes 0 and 1 are replayed, the
     * index becomes 1 and redo stays on. Once the index reaches the last entry, redo is switched
     * off.
     */
    public void redo() {
        Log.e("redoChange", pathHistory.size() + "");
        if (currentIndex + 1 >= pathHistory.size()) {
            return;
        }
        Bitmap shown = drawBitmap;
        // setImageBitmap makes a fresh working bitmap and canvas; this is how earlier erasing is
        // wiped before the replay.
        setImageBitmap(originalBitmap);
        // A failed copy keeps the shown bitmap; the history then stays as it is.
        if (drawBitmap == shown) {
            return;
        }
        for (int i = 0; i <= currentIndex + 1; i++) {

            curPath = new Path(pathHistory.get(i));
            eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), widthHistory.get(i)));
            drawCanvas.drawPath(curPath, eraserPaint);

            curPath.reset();

        }
        currentIndex = currentIndex + 1;
        if (undoRedoListener != null) {
            undoRedoListener.setUndoState(true, currentIndex + 1);
            undoRedoListener.setRedoState(true, stepHistory.size() - (currentIndex + 1));
        }

        if (currentIndex + 1 >= pathHistory.size()) {

            if (undoRedoListener != null) {
                undoRedoListener.setRedoState(false, stepHistory.size() - (currentIndex + 1));
            }
        }
    }

    public void setup(Bitmap bitmap, ImageView imageView, float blurRadius, final int brushSize, final int maskSize, final boolean applyFading) {
        this.backgroundBitmap = bitmap;
        this.imageView = imageView;
        this.blurRadius = blurRadius;
        this.brushSize = brushSize;
        this.maskSize = maskSize;

        invalidate(); // force onDraw

    }


    /**
     * Rebuilds from the unedited copy and replays the first currentIndex strokes, which leaves out
     * the latest one, then steps the index back. Example: with currentIndex 2, strokes 0 and 1 are
     * replayed and the index becomes 1. At -1 the bitmap is still rebuilt, but the index and the
     * listener stay as they are.
     */
    public void undo() {
        Bitmap shown = drawBitmap;
        setImageBitmap(originalBitmap);
        // A failed copy keeps the shown bitmap; the history then stays as it is.
        if (drawBitmap == shown) {
            return;
        }
        Log.e("undoChange", currentIndex + "");
        int replayIndex = 0;
        // replay the paths that remain after this undo
        for (int i = currentIndex; i > 0; i--) {

            curPath = new Path(pathHistory.get(replayIndex));
            eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), widthHistory.get(replayIndex)));
            drawCanvas.drawPath(curPath, eraserPaint);

            curPath.reset();
            Log.i("testings", i + "  " + replayIndex + " " + widthHistory.get(replayIndex));
            replayIndex++;
        }
        if (currentIndex < 0) {
            return;
        }

        currentIndex = currentIndex - 1;
        if (undoRedoListener != null) {
            undoRedoListener.setUndoState(true, currentIndex + 1);
            undoRedoListener.setRedoState(true, stepHistory.size() - (currentIndex + 1));
        }

        if (currentIndex < 0) {
            if (undoRedoListener != null) {
                undoRedoListener.setUndoState(false, currentIndex + 1);
            }

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // process every finger movement in real time
        if (isDrawing) {
            // The in-progress path is stamped onto the working bitmap on every frame. The brush
            // outline goes only to the screen canvas, so it never lands in the bitmap.
            drawCanvas.drawPath(curPath, eraserPaint);
            canvas.drawCircle(touchX, touchY, DeviceUtils.dpToPx(context, brushSize / 2f), brushPaint);
        } else if (currentIndex >= 0)
            // replay the latest saved paths according to the current index
            for (int i = 0; i <= currentIndex; i++) {
                // Each replay works on a copy of the saved path and resets only that copy, so the
                // stored entries stay untouched.
                curPath = new Path(pathHistory.get(i));
                eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), widthHistory.get(i)));
                drawCanvas.drawPath(curPath, eraserPaint);
                curPath.reset();

            }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // touch position in view pixels
        final float[] touchPoint = new float[]{event.getX(), event.getY()};

        mX = (int) event.getX();
        mY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:



                if (touchListener != null) {
                    touchListener.onTouchStarted();
                }

                isDrawing = true;

                eraserPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), brushSize));
                firstTouch = true;
                curPath = new Path();
                curPath.moveTo(mX, mY);
                fullPath.moveTo(mX, mY);

                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                //draw line of a brush


                if (firstTouch) {
                    //update for valid circle position
                    touchX = (int) touchPoint[0];
                    touchY = (int) touchPoint[1];

                }
                fullPath.lineTo(mX, mY);
                curPath.lineTo(mX, mY);
                invalidate();

                break;
            case MotionEvent.ACTION_UP:

                // draw line of a brush and save new path to pathlist

                fullPath.lineTo(mX, mY);
                curPath.lineTo(mX, mY);
                if (firstTouch) {

                    //update for valid circle position
                    touchX = (int) touchPoint[0];
                    touchY = (int) touchPoint[1];
                    // firstTouch is set again on the next ACTION_DOWN, so the preview circle
                    // follows every move within a stroke.
                    firstTouch = false;
                }


                invalidate();
                // Store new path and its width on the proper index
                pathHistory.add(currentIndex + 1, new Path(curPath));
                widthHistory.add(currentIndex + 1, brushSize);
                curPath.reset();

                //no touch
                ++currentIndex;
                isDrawing = false;


                stepHistory.add(currentIndex + 1);
                // Inserting at currentIndex + 1 puts a stroke made after undos right after the
                // last applied one; trimHistory then drops the stale redo entries pushed past it.
                // Example: three entries with currentIndex 0 become four, the index becomes 1, and
                // trimming leaves two.
                trimHistory();

                break;
        }

        return true;
    }

    /**
     * Keeps a mutable ARGB_8888 copy as the unedited image and draws it into a new working bitmap
     * of the same size, which the view then shows. Null is ignored. If copying or allocation
     * fails, the error is reported and the previous bitmaps and canvas stay in place, which undo
     * and redo detect.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {

            originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(drawBitmap);

            drawCanvas.drawBitmap(originalBitmap, 0, 0, null);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
            return;
        }
        super.setImageBitmap(drawBitmap);
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }


}
