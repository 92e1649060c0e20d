package com.ixlarel.dslrcamera.blureffects;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;
import utils.MediaTypes;

/** What the tests share: the host's media store, input pictures, and waiting for the app's work. */
final class TestSupport {
    static final String FOLDER = "BlurEditor";

    private TestSupport() {
    }

    /** Plays the host: registers the media store and lets the app's AsyncTasks run in order. */
    static Application host() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A blue background with a red square subject in the middle. */
    static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 60, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 40, 30));
        canvas.drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, paint);
        return bitmap;
    }

    /** Stores a picture in the media store, as the device's picker would hand it over. */
    static Uri storedPhoto(String name) {
        return MediaTypes.saveImage(RuntimeEnvironment.getApplication(), photo(200, 150), name, FOLDER, null).uri;
    }

    /** Opens the editor on a picked photo, as MainActivity does, and waits for load, previews and mask. */
    static EffectsActivity openEditor() {
        return editor().get();
    }

    static ActivityController<EffectsActivity> editor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class);
        intent.setData(storedPhoto("pick.png"));
        intent.putExtra("imageCropPoints", (String) null);
        ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class, intent).setup();
        EffectsActivity activity = controller.get();
        waitUntil(() -> activity.currentBitmap != null && activity.currentMode.equals("auto")
                && !activity.loadingDialog.isShowing());
        return controller;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            SystemClock.sleep(20);
        }
        fail("condition not reached");
    }

    /** A finger drag through the given points, in the view's coordinates. */
    static void drag(View view, float... xy) {
        dragOffset(view, 0, 0, xy);
    }

    /** The same drag sent through the window, as a finger's touches come, at the view's place in it. */
    static void dragThroughWindow(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        dragOffset(view.getRootView(), at[0], at[1], xy);
    }

    private static void dragOffset(View target, float dx, float dy, float... xy) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + dx, xy[1] + dy, 0));
        for (int i = 2; i < xy.length; i += 2) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i] + dx, xy[i + 1] + dy, 0));
        }
        int last = xy.length - 2;
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[last] + dx, xy[last + 1] + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bitmap an image view holds. */
    static Bitmap image(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** What a view shows, drawn into a bitmap of its size. */
    static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
