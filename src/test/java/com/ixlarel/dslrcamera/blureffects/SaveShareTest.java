/*
 * Covers saving from the editor into the media store and the ShareImageActivity that saving opens.
 * A save starts from the editor's save control. With storage granted it stores a new image in the
 * app's folder and starts the share screen for a result on that image's uri, which sharedUri waits
 * for. savedIds and changed compare the store's rows and the saved pixels with what the editor
 * showed. FullStore swaps in a provider whose insert fails, to drive the error path. shareScreen
 * builds a share screen on a stored photo and is also used by the gallery's banner test.
 */
package com.ixlarel.dslrcamera.blureffects;

import static com.ixlarel.dslrcamera.blureffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ixlarel.dslrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mediastore.MediaStoreProvider;
import res.IdRes;

/** Saving from the editor and the share screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /** A media store that has no room: it creates no entry. */
    public static class FullStore extends MediaStoreProvider {
        /**
         * Only insert is overridden; queries and other calls behave as in the normal store.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Before
    public void setUp() {
        host();
    }

    @Test
    public void savingStoresTheWatermarkedPictureAndOpensItsShareScreen() throws Exception {
        grantStorage();
        EffectsActivity editor = openEditor();
        // The reference shot of canvasLayout is taken with the hint hidden, and the saved image is
        // then compared with it band by band.
        editor.hintLayout.setVisibility(View.GONE);
        Bitmap clean = shot(editor.canvasLayout);
        editor.findViewById(IdRes.imgDocsPathChecker).performClick();
        Uri shared = sharedUri(editor);
        long[] ids = savedIds();
        assertEquals(2, ids.length); // the picked photo and the saved picture
        // The ids are sorted by _ID, so ids[1] is the newer row, and the share screen's uri must
        // be that row's content uri.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[1]), shared);
        Bitmap saved = BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(shared));
        assertEquals(clean.getWidth(), saved.getWidth());
        // The name is stamped at the bottom; the top band (plain background) is as shown
        assertTrue(changed(saved, clean, saved.getHeight() * 3 / 4) > 100);
        assertEquals(0, changed(saved, clean, 0));
    }

    @Test
    public void savingWithoutPermissionAsksForItFirst() {
        EffectsActivity editor = openEditor();
        editor.findViewById(IdRes.imgDocsPathChecker).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // Without the grant the click only requests READ_MEDIA_IMAGES and saves nothing, so the
        // folder still holds just the picked photo.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        assertEquals(1, savedIds().length);

        // With the rationale flag set, a second click shows an alert with the explanation string
        // instead of a new request.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        editor.findViewById(IdRes.imgDocsPathChecker).performClick();
        assertEquals(editor.getString(R.string.inappropriate_prompt_a), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        grantStorage();
        // Delivering a granted result with the first request's code resumes the save without
        // another click.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(sharedUri(editor));
        assertEquals(2, savedIds().length);
    }

    @Test
    public void aSaveTheStoreRejectsShowsTheErrorDialog() {
        grantStorage();
        EffectsActivity editor = openEditor();
        // The failing provider is registered after the editor opens, so the picked photo is
        // already stored and only the save's insert fails.
        Robolectric.setupContentProvider(FullStore.class, MediaStore.AUTHORITY);
        editor.findViewById(IdRes.imgDocsPathChecker).performClick();
        // The test waits until the latest dialog has the title view, so any earlier dialog without
        // that view is skipped.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(IdRes.txtDialogTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.error_title), ((TextView) dialog.findViewById(IdRes.txtDialogTitle)).getText().toString());
        // No share screen is started when the insert fails.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    @Test
    public void shareScreenShowsTheImageAndSharesItThroughAChooser() {
        ShareImageActivity screen = shareScreen();
        SubsamplingScaleImageView image = screen.findViewById(IdRes.scale_image_view);
        // Waits until the view reports the source image as 200 by 150.
        waitUntil(() -> image.getSWidth() == 200 && image.getSHeight() == 150);

        screen.findViewById(IdRes.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the screen's own uri and whose text
        // includes the app name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getIntent().getData(), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getString(R.string.app_name)));
    }

    @Test
    public void shareScreenButtonsOpenTheirScreens() {
        ShareImageActivity screen = shareScreen();
        screen.findViewById(IdRes.btn_more_apps).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(IdRes.btn_feedback_mail).performClick();
        // Feedback starts a mailto request for a result and leaves the screen open. Home starts
        // MainActivity with CLEAR_TOP and finishes the screen.
        Intent mail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertFalse(screen.isFinishing());

        screen.findViewById(IdRes.btn_home).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());

        // Back is checked on a second screen, because the first is already finishing after home.
        Activity other = shareScreen();
        other.findViewById(IdRes.btn_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void shareScreenTabsSwitchThePanel() {
        ShareImageActivity screen = shareScreen();
        // Each pair is a tab and the one panel it must show. The order middle, last, first makes
        // each click change the visible panel.
        int[][] tabs = {{IdRes.tab_middle, IdRes.panel_middle}, {IdRes.tab_last, IdRes.panel_last}, {IdRes.tab_first, IdRes.panel_first}};
        for (int[] tab : tabs) {
            screen.findViewById(tab[0]).performClick();
            for (int panel : new int[]{IdRes.panel_first, IdRes.panel_middle, IdRes.panel_last}) {
                // Only the chosen panel may be VISIBLE; the other two must not be.
                assertEquals(panel == tab[1], screen.findViewById(panel).getVisibility() == View.VISIBLE);
            }
        }
    }

    static ShareImageActivity shareScreen() {
        Intent intent = new Intent(host(), ShareImageActivity.class).setData(storedPhoto("shared.png"));
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    /** Waits for the share screen the editor opens after saving, and returns its uri. */
    private static Uri sharedUri(EffectsActivity editor) {
        // peek leaves the request queued, so the get on the next line returns it.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareImageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getData();
    }

    /** Ids of the images in the app's folder, oldest first. */
    private static long[] savedIds() {
        String folder = host().getString(R.string.save_folder);
        // Filters by BUCKET_DISPLAY_NAME equal to the save folder string and orders by _ID
        // ascending, so index 0 is the oldest row.
        try (Cursor c = host().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{folder}, MediaStore.MediaColumns._ID)) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    /** Pixels of the band a quarter high from y0 down that clearly differ between the two pictures. */
    private static int changed(Bitmap a, Bitmap b, int y0) {
        int n = 0;
        // The band is a quarter of a's height starting at y0. Both bitmaps must be at least that
        // tall and as wide as a.
        for (int y = y0; y < y0 + a.getHeight() / 4; y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y), d = 0;
                // d sums the absolute differences of the three low bytes (shifts 0, 8 and 16),
                // leaving alpha out. A pixel counts when d exceeds 60: a gray of 100 against 125
                // in all three channels gives 75 and counts, while against 115 it gives 45 and
                // does not.
                for (int shift = 0; shift < 24; shift += 8) {
                    d += Math.abs((p >> shift & 255) - (q >> shift & 255));
                }
                n += d > 60 ? 1 : 0;
            }
        }
        return n;
    }
}
