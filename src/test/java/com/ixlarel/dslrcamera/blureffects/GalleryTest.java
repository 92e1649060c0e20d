/*
 * Drives the gallery screen against the Robolectric media store. Rows are added with insert(), a
 * GalleryActivity is built on them, and the test checks its grid, empty text, long-press menu and
 * banner container. setUp calls host() before each test, and insert and exists go through host()'s
 * content resolver, so rows added by a helper are seen by the screen built after it. Rows differ
 * only by folder and DATE_ADDED. The grid is expected to hold only the FOLDER rows, newest at
 * position 0. Banner counts are compared between a new share screen and a new gallery, before and
 * after a purchase is recorded.
 */
package com.ixlarel.dslrcamera.blureffects;

import static com.ixlarel.dslrcamera.blureffects.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixlarel.dslrcamera.MainApplication;
import com.ixlarel.dslrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import res.IdRes;

/** The gallery of saved images and the banners. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Before
    public void setUp() {
        host();
    }

    @Test
    public void galleryListsTheFoldersImagesNewestFirstAndOpensTheTappedOne() {
        Uri older = insert(FOLDER, 1000);
        Uri newer = insert(FOLDER, 2000);
        // The third row is in another folder and has the newest date, 3000, so it would sort first
        // if the folder filter were missing.
        insert("Elsewhere", 3000);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(IdRes.image_grid);
        // A count of 2 shows that only the two FOLDER rows are listed.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, gallery.findViewById(IdRes.empty_text).getVisibility());
        // Position 0 is the row dated 2000 and position 1 the row dated 1000, so the grid is
        // ordered newest first.
        assertEquals(newer, tap(gallery, grid, 0));
        assertEquals(older, tap(gallery, grid, 1));
    }

    @Test
    public void anEmptyGalleryShowsTheEmptyText() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(IdRes.empty_text).getVisibility());
        // With no rows the test expects no adapter at all, not an empty one.
        assertNull(((GridView) gallery.findViewById(IdRes.image_grid)).getAdapter());
    }

    @Test
    public void longPressOffersShareDeleteCancelAndDeleteRemovesTheImage() {
        Uri kept = insert(FOLDER, 1000);
        Uri deleted = insert(FOLDER, 2000);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(IdRes.image_grid);
        // Child 0 is the newer row, which is the one long-pressed and deleted.
        View item = grid.getChildAt(0);
        // The long press is built by hand. ACTION_DOWN goes at the item's centre, the main looper
        // idles for twice the platform long-press timeout so the pending long click fires, then
        // ACTION_UP is sent with the same down time.
        long t = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // The long-press menu is the latest dialog, and its options are found through the window's
        // decor view.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int option : new int[]{IdRes.share_option, IdRes.delete_option, IdRes.cancel_option}) {
            assertEquals(View.VISIBLE, menu.findViewById(option).getVisibility());
        }
        menu.findViewById(IdRes.delete_option).performClick();
        // Delete opens a second confirmation dialog, now the latest, and its positive button
        // performs the delete.
        ShadowDialog.getLatestDialog().findViewById(IdRes.positive_button).performClick();
        // The adapter drops to one item, and a query on the deleted uri finds no row while the
        // kept uri still finds one.
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(exists(deleted));
        assertTrue(exists(kept));
    }

    @Test
    public void bannersShowForFreeUsersOnly() {
        insert(FOLDER, 1000);
        // With one image stored, a free user is expected to see exactly one banner view in each
        // container.
        assertEquals(1, bannerViews());
        MainApplication app = (MainApplication) host();
        // Recording one product as purchased makes the user premium, so screens built after this
        // show no banner views.
        app.billing.setPurchasedForTest(app.getString(R.string.x1_item_minus), true);
        assertEquals(0, bannerViews());
    }

    /** Placeholders on a new share screen and a new gallery. */
    private static int bannerViews() {
        // Each call builds fresh screens, so the count reflects the purchase state at that moment.
        // Both containers must agree before the shared count is returned.
        ViewGroup share = SaveShareTest.shareScreen().findViewById(IdRes.ad_container);
        ViewGroup gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(IdRes.banner_container);
        assertEquals(share.getChildCount(), gallery.getChildCount());
        return share.getChildCount();
    }

    /** Taps a grid item and returns the uri the share screen is opened on. */
    private static Uri tap(GalleryActivity gallery, GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the tap debounce
        // The id argument is set equal to the position. The next started activity must be the
        // share screen, and its data uri is what the caller compares with an inserted row.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getData();
    }

    /**
     * Inserts a JPEG row with no pixel data. The display name comes from the date, so dateAdded
     * 2000 gives Photo_2000.jpg, and RELATIVE_PATH Pictures/<folder> puts the row in that folder.
     * Returns the new row's uri.
     */
    private static Uri insert(String folder, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Photo_" + dateAdded + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + folder);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        return host().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * True when a query on the row's own uri returns exactly one row; after a delete it returns
     * zero rows.
     */
    private static boolean exists(Uri uri) {
        try (Cursor c = host().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount() == 1;
        }
    }
}
