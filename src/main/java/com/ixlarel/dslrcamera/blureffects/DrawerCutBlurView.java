package com.ixlarel.dslrcamera.blureffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import common.ErrorReporter;

/**
 * Cut and paste tool. While editing, a finger draws a free closed path over the image. The path
 * stays pending until it is pasted; pasting cuts the piece of the original inside the path and
 * makes it one step of undo and redo. The view shows only the pasted pieces, over the effect view
 * beneath it.
 */
public class DrawerCutBlurView extends ImageView {

    // Alpha of a piece pasted "below": this view lies above the effect view, so the piece is
    // drawn faint and the effect dominates it, as if the piece were under the effect.
    private static final int BELOW_ALPHA = 102;

    private TouchListener touchListener;
    private UndoRedoListener undoRedoListener;

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private Canvas drawCanvas;

    private final Paint outlinePaint;
    private final Paint handlePaint;
    private final Paint piecePaint;

    // pathHistory and onTopHistory are parallel: index i describes the same pasted piece.
    private ArrayList<Path> pathHistory = new ArrayList<>();
    private ArrayList<Boolean> onTopHistory = new ArrayList<>();
    // Index of the last applied step, or -1 for none. Entries after it can be redone.
    private int currentIndex = -1;

    private Path currentPath = new Path();
    private int pointCount = 0;
    private boolean pathIs = false;
    boolean isDrawing = false;
    private boolean editing = false;

    // 3 shows the path outline, 0 hides it so a capture holds no guide lines.
    private int MODE = 3;
    private int offset = 0;
    private int radius = 20;
    private float touchX = 0, touchY = 0;

    public DrawerCutBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.GREEN);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 4 * density}, 0));

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.GREEN);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(density);

        piecePaint = new Paint();
        piecePaint.setAntiAlias(true);
        piecePaint.setFilterBitmap(true);
    }

    public interface TouchListener {
        void onTouchStarted();
    }

    /**
     * onUndoChanged receives the number of applied steps, onRedoChanged the number that can still
     * be redone.
     */
    public interface UndoRedoListener {
        void onUndoChanged(boolean isEnabled, int count);

        void onRedoChanged(boolean isEnabled, int count);
    }

    /**
     * Clears the shown bitmap and draws the pieces of steps 0..currentIndex from the original.
     */
    private void rebuild() {
        if (drawCanvas == null) {
            return;
        }
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i <= currentIndex; i++) {
            piecePaint.setAlpha(onTopHistory.get(i) ? 255 : BELOW_ALPHA);
            drawCanvas.save();
            drawCanvas.clipPath(pathHistory.get(i));
            drawCanvas.drawBitmap(sourceBitmap, 0, 0, piecePaint);
            drawCanvas.restore();
        }
        invalidate();
    }

    private void reportState() {
        if (undoRedoListener != null) {
            int applied = currentIndex + 1;
            int redoable = pathHistory.size() - applied;
            undoRedoListener.onUndoChanged(applied > 0, applied);
            undoRedoListener.onRedoChanged(redoable > 0, redoable);
        }
    }

    /**
     * Pastes the pending path as a new step: true shows the piece above the effect, false below.
     * Any redoable steps are dropped. Without a pending path nothing happens.
     */
    public void setCutOnTop(boolean onTop) {
        if (!pathIs || sourceBitmap == null) {
            return;
        }
        while (pathHistory.size() > currentIndex + 1) {
            pathHistory.remove(currentIndex + 1);
            onTopHistory.remove(currentIndex + 1);
        }
        pathHistory.add(new Path(currentPath));
        onTopHistory.add(onTop);
        currentIndex++;

        currentPath.reset();
        pathIs = false;
        rebuild();
        reportState();
    }

    public void undo() {
        if (currentIndex < 0) {
            return;
        }
        currentIndex--;
        rebuild();
        reportState();
    }

    public void redo() {
        if (currentIndex + 1 >= pathHistory.size()) {
            return;
        }
        currentIndex++;
        rebuild();
        reportState();
    }

    /**
     * Drops every step and the pending path.
     */
    public void reset() {
        pathHistory.clear();
        onTopHistory.clear();
        currentIndex = -1;
        currentPath.reset();
        pathIs = false;
        isDrawing = false;
        rebuild();
        reportState();
    }

    public boolean getPathIs() {
        return pathIs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline and handle go on the view canvas only, never into the bitmap.
        if (MODE == 3 && (isDrawing || pathIs)) {
            canvas.drawPath(currentPath, outlinePaint);
        }
        if (MODE == 3 && isDrawing) {
            canvas.drawCircle(touchX, touchY, radius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing) {
            return false;
        }
        // The drawn point sits offset px above the finger, so the finger does not hide it.
        touchX = event.getX();
        touchY = event.getY() - offset;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchStarted();
                }
                // A new path replaces a pending one that was not pasted.
                currentPath = new Path();
                currentPath.moveTo(touchX, touchY);
                pointCount = 1;
                pathIs = false;
                isDrawing = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(touchX, touchY);
                pointCount++;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(touchX, touchY);
                pointCount++;
                currentPath.close();
                isDrawing = false;
                // A tap or a single stroke encloses nothing, so it leaves no pending path.
                pathIs = pointCount >= 3;
                if (!pathIs) {
                    currentPath.reset();
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Null is ignored. sourceBitmap keeps a mutable ARGB_8888 copy that pieces are cut from. The
     * view shows resultBitmap, which holds only the pasted pieces.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(resultBitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
            return;
        }
        rebuild();
        super.setImageBitmap(resultBitmap);
    }

    public void setMODE(int mode) {
        MODE = mode;
    }

    public int getMODE() {
        return MODE;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }
}
