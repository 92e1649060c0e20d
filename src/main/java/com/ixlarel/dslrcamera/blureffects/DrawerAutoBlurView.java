/*
 * Builds a soft-edged masked image and shows it in a separate ImageView rather than on this view's
 * own canvas. configure sets the mask, target view and radius, and setMaskAndSource sets the
 * source. Each setter invalidates the view, and onDraw then rebuilds the result from the source's
 * blurred silhouette and the mask. Touch input only tells a listener that a gesture began.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DrawerAutoBlurView extends View {


    private Bitmap maskBitmap = null, sourceBitmap = null;
    private ImageView imageView;
    private TouchListener touchListener;
    private Context context;
    private float blurRadius;
    public DrawerAutoBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;

    }

    /**
     * Returns a new bitmap of the same size and config. It holds the input's alpha channel drawn
     * through a blur mask filter, so opaque areas become a silhouette whose edges soften over
     * radius pixels. The temporary alpha bitmap is recycled once it has been drawn.
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius, BlurMaskFilter.Blur blurStyle)    {
        Bitmap bitmapMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap alpha = bitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmapMask);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, blurStyle));
        canvas.drawBitmap(alpha, 0, 0, paint);

        alpha.recycle();

        return bitmapMask;
    }

    /**
     * Draws the blurred silhouette first, then the mask with SRC_OUT, so mask pixels survive only
     * where the silhouette is transparent and fade across its blurred edge. maskBitmap and
     * imageView must be set, as configure does, before a source arrives.
     */
    private void updateBlurredImage(Bitmap image, float radius)  {

        if (image != null) {
            Bitmap hollowedBitmap        = blurBitmap(image, radius, BlurMaskFilter.Blur.NORMAL);
            Bitmap resultBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            Canvas canvas = new Canvas();
            canvas.setBitmap(resultBitmap);


            Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawBitmap(hollowedBitmap, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode((PorterDuff.Mode.SRC_OUT)));
            canvas.drawBitmap(maskBitmap, 0, 0, paint);

            hollowedBitmap.recycle();

            imageView.setImageBitmap(resultBitmap);


        } else if (maskBitmap != null) {
            // no source bitmap yet: show the mask only
            imageView.setImageBitmap(maskBitmap);
        }


    }

    public void setMaskAndSource(Bitmap mask, Bitmap sourceBitmap) {
        this.maskBitmap = mask;
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }

    //set mask bitmap, image view and blur radius
    public void configure(Bitmap bitmap,
                          ImageView imageView,
                          float blurRadius) {
        this.maskBitmap = bitmap;
        this.imageView = imageView;
        this.blurRadius = blurRadius;
        invalidate(); // force onDraw

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn on this view's canvas; each pass only replaces the ImageView's bitmap.
        updateBlurredImage( sourceBitmap, blurRadius);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchStarted();
                }
            // ACTION_DOWN falls through to this break. Returning true for every event keeps the
            // rest of the gesture coming to this view.
            case MotionEvent.ACTION_UP:
                break;
        }


        return true;
    }

    /**
     * Despite its parameter name, this replaces the mask; the source stays as it was set.
     */
    public void setRefreshBlurBitmap(Bitmap sourceBitmap) {
        this.maskBitmap = sourceBitmap;
        invalidate(); // force onDraw
    }
    public void setRefreshBlurMaskRadious(float radious) {
        blurRadius = radious;
        invalidate(); // force onDraw
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public interface TouchListener {
        void onTouchStarted();
    }
}
