/*
 * Draws an adjustable, rotatable band over an image and writes a feathered cut-out of the source
 * bitmap into a separate ImageView. The band is two nested rectangles around a centre point: an
 * inner one of half-height smallRadius and an outer one of half-height bigRadius, both rotated by
 * rotationAngle. onTouchEvent picks a mode on touch-down (move the centre, rotate, or drag one of
 * the four band edges) and updates the centre, angle or radii on moves. renderMask turns the
 * current geometry into the output bitmap. Handle outlines are drawn at full opacity during a
 * gesture and fade out after the finger lifts.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import common.ErrorReporter;
import utils.DeviceUtils;

public class DrawerRectView extends View {
    Paint fillPaint;
    Paint linePaint;
    /**
     * Upper limit for bigRadius, set to half the larger view dimension minus 10dp.
     */
    int maxRadius;
    /**
     * Length of the view's diagonal in pixels. Band rectangles are stretched well past it so they
     * still cover the view after any rotation.
     */
    double diagonal;
    float blurScale;
    Context context;
    Paint strokePaint;
    Path path;
    /**
     * Half-height of the inner band in pixels. Edge dragging keeps it at least 15 and below
     * bigRadius - 30.
     */
    int smallRadius;
    /**
     * Half-height of the outer band in pixels. Edge dragging keeps it at least smallRadius + 30
     * and at most maxRadius.
     */
    int bigRadius;
    Bitmap sourceBitmap;
    Bitmap bufferBitmap;
    ImageView imageView;
    ValueAnimator fadeAnimator;
    float blurRadius;
    float centerX = 0;
    float touchX = 0;
    float centerY = 0;
    float touchY = 0;
    boolean draggingCenter = false;
    boolean rotating = false;
    boolean scaling = false;
    boolean rotatingHandle = false;
    boolean rotationMode = false;
    boolean firstDraw = true;
    boolean smallUpMode = false;
    boolean smallBottomMode = false;
    boolean bigUpMode = false;
    boolean bigBottomMode = false;
    boolean showHandles = true;
    /**
     * Band angle in degrees, counterclockwise on screen. Drawing and hit tests rotate by its
     * negative, because Canvas rotation is clockwise-positive.
     */
    double rotationAngle = 0;
    double previousAngle = 0;
    double downAngle = 0;
    /**
     * Difference between the band angle and the finger's angle at touch-down, so rotation
     * continues from the current angle instead of jumping to the finger.
     */
    double angleOffset = 0;
    private TouchDownListener touchDownListener;


    public DrawerRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        path = new Path();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.MITER);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.GREEN);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.MITER);


        // 4dp strokes for the inner band and centre dot, and a 1dp line for the outer band.
        int borderdp = DeviceUtils.dpToPx(getContext(), 4);
        int borderHiddendp = DeviceUtils.dpToPx(getContext(), 1);
        strokePaint.setStrokeWidth(borderdp);
        fillPaint.setStrokeWidth(borderdp);
        linePaint.setStrokeWidth(borderHiddendp);
        linePaint.setAlpha(255);

        // The view size reads 0 during construction, so onSizeChanged recomputes the centre and
        // maxRadius from the laid-out size.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        int widthCheck = getWidth() / 2;
        int heightCheck = getHeight() / 2;
        if (widthCheck > heightCheck) {
            maxRadius = widthCheck - DeviceUtils.dpToPx(context, 10);
        } else {
            maxRadius = heightCheck - DeviceUtils.dpToPx(context, 10);
        }




    }

    /**
     * Tests whether a point falls in the rotated outer band ("CheckBigRact") or within 10dp of its
     * top ("CheckBigUpRact") or bottom edge (any other tag).
     */
    private boolean hitTestBigRect(float x, float y, String tag) {

        Path bandPath = new Path();
        if (tag.equals("CheckBigRact")) {
            // The horizontal span runs from -(diagonal - width) to diagonal + (diagonal - width).
            // For a 1080x1920 view, diagonal is 2202, giving -1122 to 3324.
            bandPath.addRect(-((int) diagonal - getWidth()), centerY - bigRadius , (int) diagonal + ((int) diagonal - getWidth()), centerY + bigRadius , Path.Direction.CW);

        } else if (tag.equals("CheckBigUpRact"))
            bandPath.addRect(-((int) diagonal - getWidth()), centerY - bigRadius - DeviceUtils.dpToPx(context, 10), (int) diagonal + ((int) diagonal - getWidth()), centerY - bigRadius + DeviceUtils.dpToPx(context, 10), Path.Direction.CW);
        else
            bandPath.addRect(-((int) diagonal - getWidth()), centerY + bigRadius - DeviceUtils.dpToPx(context, 10), (int) diagonal + ((int) diagonal - getWidth() ), centerY + bigRadius + DeviceUtils.dpToPx(context, 10), Path.Direction.CW);


        Matrix matrix = new Matrix();
        final RectF rect = new RectF();

        bandPath.computeBounds(rect, true);
        // specify selpected object rotation in matrix
        matrix.postRotate(-(int) rotationAngle, centerX, centerY);
        // The rotation matches the one used for drawing, so the hit area lines up with what is
        // shown on screen.
        bandPath.transform(matrix);
        final RectF rectF = new RectF();
        bandPath.computeBounds(rectF, true);
        // set path in region to do hit test
        Region r = new Region();
        // Region.setPath needs a clip region, so the path's own rotated bounds are used. The point
        // is truncated to whole pixels for contains.
        r.setPath(bandPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        if (r.contains((int) x, (int) y))
            return true;
        else
            return false;

    }

    /**
     * Same test as hitTestBigRect for the inner band's edges: "CheckSmallUpRact" selects the top
     * edge, and any other tag the bottom edge.
     */
    private boolean hitTestSmallRect(float x, float y, String tag) {

        Path bandPath = new Path();
        if (tag.equals("CheckSmallUpRact")) {
            bandPath.addRect(-((int) diagonal - getWidth() ), centerY - smallRadius - DeviceUtils.dpToPx(context, 10), (int) diagonal + ((int) diagonal - getWidth()), centerY - smallRadius + DeviceUtils.dpToPx(context, 10), Path.Direction.CW);

        } else
            bandPath.addRect(-((int) diagonal - getWidth() ), centerY + smallRadius - DeviceUtils.dpToPx(context, 10), (int) diagonal + ((int) diagonal - getWidth()), centerY + smallRadius + DeviceUtils.dpToPx(context, 10), Path.Direction.CW);


        Matrix matrix = new Matrix();
        final RectF rect = new RectF();


        bandPath.computeBounds(rect, true);
        // specify selpected object rotation in matrix
        matrix.postRotate(-(int) rotationAngle, centerX, centerY);
        bandPath.transform(matrix);
        final RectF rectF = new RectF();
        bandPath.computeBounds(rectF, true);
        // set path in region to do hit test
        Region r = new Region();
        r.setPath(bandPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        if (r.contains((int) x, (int) y))
            return true;
        else
            return false;

    }

    /**
     * Builds the output as the source bitmap with the outer band cut out. A blurred, filled band
     * is drawn first, then the source is drawn with SRC_OUT, so source pixels survive only where
     * the band is absent and fade across its blurred edge. View coordinates are used directly as
     * bitmap pixels.
     */
    private Bitmap renderMask(int degree) {
        // The blur spreads over the gap between the two bands. For example, radii 100 and 160 give
        // a blur of 60. When the radii are equal, a tenth of blurScale is used, because a
        // zero-radius BlurMaskFilter is not usable.
        int difference = bigRadius - smallRadius;
        if(difference!=0)
        blurRadius = difference ;
        else
            blurRadius = blurScale / 10;

        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        rectPaint.setMaskFilter(null);

        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        pathPaint.setAntiAlias(true);


        try {
            Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Path bandPath = new Path();
            canvas.save();
            if (degree != 0) {

                // The band is rotated about the centre point, the same way the handles are drawn.
                canvas.rotate(-degree, centerX, centerY);
                bandPath.addRect(-((int) diagonal - getWidth()), centerY - bigRadius, (int) diagonal + ((int) diagonal - getWidth()), centerY + bigRadius, Path.Direction.CW);
                canvas.drawPath(bandPath, pathPaint);
            } else {

                bandPath.addRect(-((int) diagonal - getWidth()), centerY - bigRadius , (int) diagonal + ((int) diagonal - getWidth()), centerY + bigRadius , Path.Direction.CW);
                canvas.drawPath(bandPath, pathPaint);
            }
            canvas.restore();

            // The same paint is reused with the blur removed, so the source is drawn sharp and
            // only the band's edge is soft.
            pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            pathPaint.setMaskFilter(null);


            // The result is delivered through imageView. sourceBitmap itself is returned
            // unchanged.
            canvas.drawBitmap(sourceBitmap, 0, 0, pathPaint);
            imageView.setImageBitmap(resultBitmap);


        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
        }
        return sourceBitmap;
    }

    /**
     * Fades the three handle paints from opaque to invisible over two seconds, redrawing on each
     * step. ACTION_DOWN cancels it and restores full opacity.
     */
    private void fadeOutHandles() {
        fadeAnimator = ValueAnimator.ofInt(255, 0);
        fadeAnimator.setDuration(2000);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokePaint.setAlpha((Integer) animation.getAnimatedValue());
                fillPaint.setAlpha((Integer) animation.getAnimatedValue());
                linePaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();

            }
        });
        fadeAnimator.start();

        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


    }

    /**
     * Sets the inner half-height and the source and target of the mask. The outer band starts 20dp
     * wider. The stored blurRadius is replaced on the next renderMask call, which derives it from
     * the radii.
     */
    public void configure(int radiusConstraint, Bitmap sourceBitmap, ImageView imageView, float blurRadius,float blurScale) {
        smallRadius = radiusConstraint;
        bigRadius = smallRadius + DeviceUtils.dpToPx(context, 20);
        this.sourceBitmap = sourceBitmap;
        this.imageView = imageView;
        this.blurRadius = blurRadius;
        this.blurScale = blurScale;
        invalidate();

    }

    /**
     * Every pass rebuilds the mask into imageView and requests another redraw. It then strokes the
     * inner band while rotating or dragging an edge, and draws the handles: the centre dot, the
     * inner band and the thin outer band.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (draggingCenter) {

            renderMask((int) rotationAngle);
            invalidate();
        } else if (firstDraw) {

            renderMask((int) rotationAngle);
            invalidate();
            firstDraw = false;
        } else {

            renderMask((int) rotationAngle);
            invalidate();
        }
        if (rotatingHandle) {
            canvas.save();

            canvas.rotate(-(int) rotationAngle, centerX, centerY);

            canvas.drawRect(new Rect(-((int) diagonal - getWidth() ), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()), (int) (centerY + smallRadius)), strokePaint);

            canvas.restore();

            renderMask((int) rotationAngle);
        }
        if (smallUpMode || smallBottomMode) {
            canvas.save();


            canvas.rotate(-(int) rotationAngle, centerX, centerY);

            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()), (int) (centerY + smallRadius)), strokePaint);

            canvas.restore();

            renderMask((int) rotationAngle);

        }

        if (bigUpMode || bigBottomMode) {
            canvas.save();


            canvas.rotate(-(int) rotationAngle, centerX, centerY);

            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()), (int) (centerY + smallRadius)), strokePaint);

            canvas.restore();
            renderMask((int) rotationAngle);

        }
        if (showHandles) {

            canvas.drawCircle(centerX, centerY, DeviceUtils.dpToPx(context, 10), fillPaint);


            canvas.save();

            canvas.rotate(-(int) rotationAngle, centerX, centerY);

            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - smallRadius), (int) diagonal + ((int) diagonal - getWidth()), (int) (centerY + smallRadius)), strokePaint);
            canvas.drawRect(new Rect(-((int) diagonal - getWidth()), (int) (centerY - bigRadius), (int) diagonal + ((int) diagonal - getWidth()), (int) (centerY + bigRadius)), linePaint);

            canvas.restore();

        }


    }

    /**
     * Centres the band in the view and sets the diagonal and maxRadius from the new size. For
     * example, 1080x1920 at density 3 gives centre (540, 960) and maxRadius 960 - 30 = 930.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        diagonal = Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2));
        int widthCheck = getWidth() / 2;
        int heightCheck = getHeight() / 2;
        if (widthCheck > heightCheck) {
            maxRadius = widthCheck - DeviceUtils.dpToPx(context, 10);
        } else {
            maxRadius = heightCheck - DeviceUtils.dpToPx(context, 10);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                if (touchDownListener != null) {
                    touchDownListener.onTouchStarted();
                }
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();
                }
                strokePaint.setAlpha(255);
                fillPaint.setAlpha(255);
                linePaint.setAlpha(255);
                float dx = touchX - centerX;
                float dy = touchY - centerY;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // The centre dot counts as hit when the distance is under 25px + 10dp. At density
                // 3 that is anything closer than 55px.
                if (distance < DeviceUtils.dpToPx(context, 10) + 25) {
                    // When the band is closer to vertical (angle between 25 and 155 degrees either
                    // way), the centre snaps horizontally to the finger; otherwise it snaps
                    // vertically.
                    if ((rotationAngle > -155 && rotationAngle < -25 || rotationAngle > 25 && rotationAngle < 155)) {
                        centerX = touchX;
                    } else {
                        centerY = touchY;
                    }

                    draggingCenter = true;
                    smallUpMode = false;
                    smallBottomMode = false;
                    bigUpMode = false;
                    bigBottomMode = false;


                } else if (hitTestBigRect(touchX, touchY, "CheckBigRact")) {

                    // Touching anywhere inside the outer band, away from the centre dot, starts
                    // rotation.
                    draggingCenter = false;
                    rotationMode = true;
                    rotatingHandle = true;
                    smallUpMode = false;
                    invalidate();
                }
                // The edge tests run after and independently of the branch above, so a touch
                // inside an edge strip overrides centre dragging or rotation. Among the edges, the
                // last matching test wins.
                if (hitTestSmallRect(touchX, touchY, "CheckSmallUpRact")) {
                    draggingCenter = false;
                    rotationMode = false;
                    rotatingHandle = false;
                    smallUpMode = true;
                    smallBottomMode = false;
                    bigUpMode = false;
                    bigBottomMode = false;
                    invalidate();
                }
                if (hitTestSmallRect(touchX, touchY, "CheckSmallBottomRact")) {
                    draggingCenter = false;
                    rotationMode = false;
                    rotatingHandle = false;
                    smallUpMode = false;
                    smallBottomMode = true;
                    bigUpMode = false;
                    bigBottomMode = false;
                    invalidate();
                }
                if (hitTestBigRect(touchX, touchY, "CheckBigUpRact")) {
                    draggingCenter = false;
                    rotationMode = false;
                    rotatingHandle = false;
                    smallUpMode = false;
                    smallBottomMode = false;
                    bigUpMode = true;
                    bigBottomMode = false;
                    invalidate();
                }
                if (hitTestBigRect(touchX, touchY, "CheckBigBottomRact")) {
                    draggingCenter = false;
                    rotationMode = false;
                    rotatingHandle = false;
                    smallUpMode = false;
                    smallBottomMode = false;
                    bigUpMode = false;
                    bigBottomMode = true;
                    invalidate();
                }
                previousAngle = rotationAngle;
                // Finger angle in degrees, with y flipped so counterclockwise is positive. For
                // example, a touch straight above the centre gives 90.
                downAngle = Math.atan2(centerY - event.getY(), event.getX() - centerX) * 180 / Math.PI;
                // For example, with the band at 10 degrees and a touch at 45, the offset is -35.
                // Moving the finger to 60 degrees then gives a band angle of 25.
                angleOffset = previousAngle - downAngle;

            }
            break;

            case MotionEvent.ACTION_UP:

                if (draggingCenter) {
                    draggingCenter = false;
                    // The centre is committed only inside these margins: more than 25px from the
                    // top, 20px from the bottom and right, and 5px from the left.
                    if ((touchY > 25 && touchY < getHeight() - 20 && touchX > 5 && touchX < getWidth() - 20)) {
                        draggingCenter = false;
                        centerX = touchX;
                        centerY = touchY;

                    }
                }
                if (rotationMode) {
                    rotatingHandle = false;
                    rotationMode = false;
                    scaling = false;
                    rotating = false;

                }
                if (smallUpMode) {
                    smallUpMode = false;

                }
                if (smallBottomMode) {
                    smallBottomMode = false;

                }
                if (bigUpMode) {
                    bigUpMode = false;

                }
                if (bigBottomMode) {
                    bigBottomMode = false;

                }

                // Each lift starts the handle fade, whatever mode was active.
                fadeOutHandles();

                break;


            case MotionEvent.ACTION_MOVE: {

                strokePaint.setAlpha(255);
                fillPaint.setAlpha(255);
                linePaint.setAlpha(255);

                if (draggingCenter) {
                    // Outside the margins the centre keeps its last position.
                    if ((touchY > 25 && touchY < getHeight() - 20 && touchX > 5 && touchX < getWidth() - 20)) {
                        centerX = touchX;
                        centerY = touchY;

                        renderMask((int) rotationAngle);
                        invalidate();
                    }
                }
                if (rotationMode) {
                    rotationAngle = Math.atan2(centerY - event.getY(), event.getX() - centerX) * 180 / Math.PI;

                    Log.e("angle is", rotationAngle + " ," + angleOffset);
                    // The offset from touch-down keeps the band's angle relative to the finger
                    // constant during the drag.
                    rotationAngle += angleOffset;
                    rotatingHandle = true;


                    invalidate();
                }


                if (smallUpMode) {

                    float dx = touchX - centerX;
                    float dy = touchY - centerY;
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    dx = touchX - centerX;
                    dy = touchY - centerY;
                    double angle = Math.atan2(dy, dx);

                    // distance of the touch from the center line, measured perpendicular to the rotated band
                    int newradius = (int) (Math.sin(-(angle + rotationAngle / (180 / Math.PI))) * distance);
                    // The radius is clamped below at 15. A value at or above bigRadius - 30 is
                    // ignored, leaving the radius as it was. For example, with the band at 0
                    // degrees, a touch 100px straight above the centre gives sin(pi/2) * 100 =
                    // 100.
                    if (newradius < 15) {
                        Log.e("radious nowB", smallRadius + "");
                        smallRadius = 15;
                        invalidate();
                    } else if ((newradius >= 15) && (newradius < bigRadius - 30)) {
                        smallRadius = newradius;
                        Log.e("radious nowA", smallRadius + "");

                        invalidate();
                    } else {
                        Log.e("radious nowC", smallRadius + "");

                    }
                }
                if (smallBottomMode) {

                    float dx = touchX - centerX;
                    float dy = touchY - centerY;
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    dx = touchX - centerX;
                    dy = touchY - centerY;
                    double angle = Math.atan2(dy, dx);

                    // Without the negation, this measures the perpendicular distance on the bottom
                    // side. For example, with the band at 0 degrees, a touch 100px below the
                    // centre gives 100.
                    int newradius = (int) (Math.sin((angle + rotationAngle / (180 / Math.PI))) * distance);
                    if (newradius < 15) {
                        Log.e("radious nowB", smallRadius + "");
                        smallRadius = 15;
                        invalidate();
                    } else if ((newradius >= 15) && (newradius < bigRadius - 30)) {
                        smallRadius = newradius;
                        Log.e("radious nowA", smallRadius + "");

                        invalidate();
                    } else {
                        Log.e("radious nowC", smallRadius + "");

                    }
                }

                if (bigUpMode) {

                    float dx = touchX - centerX;
                    float dy = touchY - centerY;
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    dx = touchX - centerX;
                    dy = touchY - centerY;
                    double angle = Math.atan2(dy, dx);

                    // Same perpendicular distance as for the inner top edge, applied to the outer
                    // band.
                    int newradius = (int) (Math.sin(-(angle + rotationAngle / (180 / Math.PI))) * distance);

                    // Below the minimum, the outer band snaps to 30px beyond the inner band. Above
                    // maxRadius the value is ignored.
                    if ((newradius < (smallRadius + 30))) {
                        bigRadius = smallRadius + 30;
                        invalidate();
                    } else if ((newradius >= (smallRadius + 30)) && newradius <= maxRadius) {
                        bigRadius = newradius;
                        invalidate();
                    }

                }
                if (bigBottomMode) {

                    float dx = touchX - centerX;
                    float dy = touchY - centerY;
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    dx = touchX - centerX;
                    dy = touchY - centerY;
                    double angle = Math.atan2(dy, dx);

                    // Perpendicular distance on the bottom side, as for the inner bottom edge.
                    int newradius = (int) (Math.sin((angle + rotationAngle / (180 / Math.PI))) * distance);

                    if ((newradius < (smallRadius + 30))) {
                        bigRadius = smallRadius + 30;
                        invalidate();
                    } else if ((newradius >= (smallRadius + 30)) && newradius <= maxRadius) {
                        bigRadius = newradius;
                        invalidate();
                    }


                }


            }

            break;

        }
        return true;
    }

    public void setTouchListener(TouchDownListener listener) {
        this.touchDownListener = listener;
    }

    /**
     * Swaps the bitmap used for the cut-out. The next draw rebuilds the mask from it.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }

    public interface TouchDownListener {
        public void onTouchStarted();
    }
}
