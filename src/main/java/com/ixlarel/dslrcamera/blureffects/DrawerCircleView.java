/*
 * Draws an adjustable pair of rings over an image and pushes a matching masked copy of the image
 * to a separate ImageView. ACTION_DOWN picks a zone: the centre handle, the inner ring or the
 * outer ring. Moves then shift the centre or resize one radius. Every draw rebuilds the masked
 * image from sourceBitmap and the current centre and radii. setCircle supplies the bitmap, the
 * target view and the starting inner radius. After the finger lifts, the handles fade out over two
 * seconds, and the next touch brings them back.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import common.ErrorReporter;
import utils.DeviceUtils;

public class DrawerCircleView extends View {

    private Bitmap sourceBitmap = null;
    private ImageView imageView;
    private Context context;
    /**
     * These three paints draw the centre disc and the two rings; startFade animates their alpha.
     */
    Paint fillPaint,  innerStrokePaint, outerStrokePaint;
    ValueAnimator fadeAnimator;
    /**
     * centerX and centerY are the ring centre in view pixels; lastTouchX and lastTouchY hold the
     * latest touch.
     */
    float centerX = 0, lastTouchX = 0, centerY = 0, lastTouchY = 0;
    /**
     * At most one of these is set at a time. ACTION_DOWN chooses it by the zone it hits, and
     * ACTION_UP clears it.
     */
    boolean draggingCenter = false, draggingInner = false, draggingOuter = false;
    /**
     * Largest outer radius allowed: half the view's longer side minus 10 dp.
     */
    private int maxRadius;


    private int innerRadius, outerRadius;
    private Path circlePath;
    private float offset;
    private float blurRadius;

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;




        circlePath = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);

        innerStrokePaint = new Paint();
        innerStrokePaint.setAntiAlias(true);
        innerStrokePaint.setDither(true);
        innerStrokePaint.setColor(Color.GREEN);
        innerStrokePaint.setStyle(Paint.Style.STROKE);

        outerStrokePaint = new Paint();
        outerStrokePaint.setAntiAlias(true);
        outerStrokePaint.setDither(true);
        outerStrokePaint.setColor(Color.GREEN);
        outerStrokePaint.setStyle(Paint.Style.STROKE);

        int innerStroke = DeviceUtils.dpToPx(context, 4);
        int outerStroke = DeviceUtils.dpToPx(context, 1);
        innerStrokePaint.setStrokeWidth(innerStroke);
        outerStrokePaint.setStrokeWidth(outerStroke);


        // Before layout the view's size is zero, so the centre starts at 0 and maxRadius comes out
        // negative. onSizeChanged sets the real values.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;

        int w = getWidth() / 2;
        int h = getHeight() / 2;
        if (w > h) {
            maxRadius = w - DeviceUtils.dpToPx(context, 10);
        } else {
            maxRadius = h - DeviceUtils.dpToPx(context, 10);
        }
    }

    /**
     * Builds a mask bitmap the size of sourceBitmap: a filled circle of outerRadius, drawn through
     * a blur whose radius is the ring gap, so inner 100 and outer 130 blur by 30. The source is
     * then drawn over it with SRC_OUT, which keeps source pixels only where the circle is
     * transparent. The image therefore stays outside the circle and fades out inside it. The
     * result goes to the ImageView and sourceBitmap is returned unchanged. Any failure is reported
     * and skipped.
     */
    private Bitmap createBlurredCircle(float centerX, float centerY) {


        try {
            blurRadius = outerRadius - innerRadius;
            Paint blurPaint = new Paint();
            blurPaint.setStyle(Paint.Style.FILL);
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            blurPaint.setAntiAlias(true);

            Bitmap maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas blurCanvas = new Canvas(maskBitmap);

            Path circlePath = new Path();
            circlePath.addCircle(centerX, centerY, outerRadius, Path.Direction.CW);
            blurCanvas.drawPath(circlePath, blurPaint);

            // Erase the circle so the original image shows through it
            blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            blurPaint.setMaskFilter(null);
            blurCanvas.drawBitmap(sourceBitmap, 0, 0, blurPaint);


            imageView.setImageBitmap(maskBitmap);

        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
        }

        return sourceBitmap;
    }

    /**
     * Fades all three paints from alpha 255 to 0 over 2000 ms, invalidating on each frame.
     * ACTION_DOWN cancels the fade and restores full alpha.
     */
    private void startFade() {
        fadeAnimator = ValueAnimator.ofInt(255, 0);
        fadeAnimator.setDuration(2000);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                innerStrokePaint.setAlpha((Integer) animation.getAnimatedValue());
                outerStrokePaint.setAlpha((Integer) animation.getAnimatedValue());
                fillPaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });
        fadeAnimator.start();

        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {


            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Sets the inner radius and puts the outer ring 30 px beyond it, which is the minimum gap the
     * drag rules keep. It then stores the bitmap and target view and redraws.
     */
    public void setCircle(int innerRadius,
                          Bitmap bitmap,
                          ImageView imageView,
                          float blurRadius,
                          float offset
    ) {
        this.innerRadius = innerRadius;
        this.outerRadius = innerRadius + 30;


        this.sourceBitmap = bitmap;
        this.imageView = imageView;
        this.offset = offset;

        invalidate(); // force onDraw

    }

    @Override
    protected void onDraw(Canvas canvas) {


        // While the centre is dragged, the rings follow the latest touch, which centerX and
        // centerY already hold.
        if (draggingCenter && !draggingInner && !draggingOuter) {

            if (lastTouchX != 0 && lastTouchY != 0) {
                canvas.drawCircle(lastTouchX, lastTouchY, DeviceUtils.dpToPx(context, 10), fillPaint);
                canvas.drawCircle(lastTouchX, lastTouchY, innerRadius, innerStrokePaint);
                canvas.drawCircle(lastTouchX, lastTouchY, outerRadius, outerStrokePaint);
                createBlurredCircle(centerX, centerY);
                return;
            }
            canvas.drawCircle(centerX, centerY, DeviceUtils.dpToPx(context, 10), fillPaint);

            canvas.drawCircle(centerX, centerY, innerRadius, innerStrokePaint);
            canvas.drawCircle(centerX, centerY, outerRadius, outerStrokePaint);
            createBlurredCircle(centerX, centerY);

        } else {

            // Each branch draws a 10 dp centre disc, the 4 dp inner ring and the 1 dp outer ring,
            // then rebuilds the masked image for the current centre.
            canvas.drawCircle(centerX, centerY, DeviceUtils.dpToPx(context, 10), fillPaint);

            canvas.drawCircle(centerX, centerY, innerRadius, innerStrokePaint);
            canvas.drawCircle(centerX, centerY, outerRadius, outerStrokePaint);
            createBlurredCircle(centerX, centerY);
        }

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Recentres the rings for the new size and recomputes maxRadius. For a 1080 by 1920 view
        // with 10 dp at 30 px, that gives 960 - 30 = 930.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        int w = getWidth() / 2;
        int h = getHeight() / 2;
        if (w > h) {
            maxRadius = w - DeviceUtils.dpToPx(context, 10);
        } else {
            maxRadius = h - DeviceUtils.dpToPx(context, 10);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        lastTouchX = event.getX();
        lastTouchY = event.getY();
        // While the centre is dragged, it moves to the new touch point.
        if (lastTouchX != 0 && lastTouchY != 0) {
            // A touch exactly on x 0 or y 0 leaves the centre where it was.
            if (draggingCenter) {
                centerX = lastTouchX;
                centerY = lastTouchY;
            }
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:



                if (touchListener != null) {
                    touchListener.onTouchStarted();
                }
                if (fadeAnimator != null)
                    fadeAnimator.cancel();

                innerStrokePaint.setAlpha(255);
                outerStrokePaint.setAlpha(255);
                fillPaint.setAlpha(255);

                // Distance from the ring centre decides the zone. Example: with innerRadius 100,
                // outerRadius 130 and 10 dp at 30 px, the centre zone is below 55, the inner band
                // is 70 to 130 and the outer band is 100 to 160. A touch at 110 therefore picks
                // the inner ring.
                double distance = Math.sqrt((lastTouchX - centerX) * (lastTouchX - centerX) + (lastTouchY - centerY) * (lastTouchY - centerY));

                // The centre zone is the disc within 25 px + 10 dp; the ring zones are bands of
                // ±10 dp around innerRadius, then outerRadius. The first match wins, and a touch
                // in no zone starts no drag.
                if (distance < 25 + DeviceUtils.dpToPx(context, 10)) {
                    centerX = lastTouchX;
                    centerY = lastTouchY;
                    draggingCenter = true;
                    draggingInner = false;
                    draggingOuter = false;
                } else if (distance > innerRadius - DeviceUtils.dpToPx(context, 10) && distance < innerRadius + DeviceUtils.dpToPx(context, 10)) {
                    draggingCenter = false;
                    draggingInner = true;
                    draggingOuter = false;
                } else if (distance > outerRadius - DeviceUtils.dpToPx(context, 10) && distance < outerRadius + DeviceUtils.dpToPx(context, 10)) {
                    draggingCenter = false;
                    draggingOuter = true;
                    draggingInner = false;
                }


                break;
            case MotionEvent.ACTION_MOVE:

                innerStrokePaint.setAlpha(255);
                outerStrokePaint.setAlpha(255);
                fillPaint.setAlpha(255);


                // While the centre is dragged, centerX already follows the finger, so this
                // distance only matters for the ring drags.
                float x = lastTouchX - centerX;
                float y = lastTouchY - centerY;
                distance = Math.sqrt((x * x + y * y));

                if (draggingInner) {
                    // The inner radius follows the finger only while it stays more than 30 px
                    // inside the outer ring; with outerRadius 130 it can reach 99 at most.
                    if (outerRadius - 30 > distance) {
                        innerRadius = (int) distance;
                        createBlurredCircle(centerX, centerY);
                        invalidate();
                    }
                } else if (draggingOuter) {

                    int radius = (int) distance;
                    // The outer radius must stay below maxRadius and more than 30 px beyond the
                    // inner ring; moves outside that range are ignored.
                    if (maxRadius > radius && radius > innerRadius + 30) {
                        outerRadius = radius;
                        createBlurredCircle(centerX, centerY);
                        invalidate();
                    }
                } else if (draggingCenter) {
                    createBlurredCircle(centerX, centerY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (draggingCenter)
                    draggingCenter = false;
                if (draggingInner)
                    draggingInner = false;
                if (draggingOuter)
                    draggingOuter = false;

                // Every lift starts the fade, whether or not a drag was active.
                startFade();
                break;
        }


        return true;
    }


    private TouchListener touchListener;

    public interface TouchListener {
        void onTouchStarted();
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * Swaps the image the mask is built from and redraws; the target view stays as setCircle set
     * it.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }


}
