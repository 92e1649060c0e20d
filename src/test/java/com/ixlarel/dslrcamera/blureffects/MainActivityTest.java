/*
 * Checks the start screen's two buttons: the pick button starts a GET_CONTENT request for any
 * image type, and the gallery button starts GalleryActivity. The request's result is fed back with
 * receiveResult, once cancelled and once with a stored photo's uri. Only the successful pick must
 * start EffectsActivity, with the uri as data and an imageCropPoints extra.
 */
package com.ixlarel.dslrcamera.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedImageOpensEditorAndGalleryButtonOpensGallery() {
        TestSupport.host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(IdRes.btn_pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The pick is also queued as a plain started activity. Taking it off the queue here lets
        // the next getNextStartedActivity return null after the cancelled result, instead of
        // returning this same intent.
        assertSame(pick.intent, shadow.getNextStartedActivity());

        // A cancelled pick opens nothing; a picked uri opens the editor on it.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        Uri uri = TestSupport.storedPhoto("main.png");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(uri, editor.getData());
        assertTrue(editor.hasExtra("imageCropPoints"));

        activity.findViewById(IdRes.btn_open_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
