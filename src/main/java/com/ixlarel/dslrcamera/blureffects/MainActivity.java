/*
 * Shows the launcher screen with two buttons. One asks the system for any image through
 * ACTION_GET_CONTENT and, when a result with a content URI comes back, opens EffectsActivity on
 * that URI. The other opens GalleryActivity directly. The request code ties the picker's result
 * back to this activity.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import res.IdRes;
import res.LayoutRes;

/**
 * Launcher: picks an image for the editor, or opens the gallery of saved images.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Matched in onActivityResult, so results that carry any other request code are ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activity_main);
        findViewById(IdRes.btn_pick_image).setOnClickListener(this);
        findViewById(IdRes.btn_open_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_pick_image) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } else if (id == IdRes.btn_open_gallery) {
            startActivity(new Intent(this, GalleryActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, opens nothing and leaves this screen as it
        // is.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // EffectsActivity loads only when the intent has extras; null crop points mean the
            // whole image.
            Intent intent = new Intent(this, EffectsActivity.class);
            intent.setData(data.getData());
            intent.putExtra("imageCropPoints", (String) null);
            startActivity(intent);
        }
    }
}
