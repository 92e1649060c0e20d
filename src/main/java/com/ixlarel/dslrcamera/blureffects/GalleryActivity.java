/*
 * Shows the app's saved images in a two-column grid, lets the user open or share one through
 * ShareImageActivity, and lets the user delete one from a long-press menu. onCreate queries
 * MediaStore once for the gallery folder and stores content Uris in images, which the inner
 * adapter reads by position and Glide loads without caching. A tap, or the menu's share option,
 * records selectedPosition and shows an interstitial with this activity as callback, so onAdClosed
 * opens the image at that position. Deleting goes through MediaTypes.deleteImage, whose
 * onImageDeleted callback removes that position and refreshes the grid.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlarel.dslrcamera.MainApplication;

import res.DimenRes;
import res.DrawableRes;
import common.ErrorReporter;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import imaging.FontHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ads.BannerController;

import utils.MediaTypes;

public class GalleryActivity extends Activity implements callbacks.ShareCallback, listeners.DeleteCallback {
    /**
     * images is a raw List of content Uri values filled by queryImages; every reader casts the
     * element back to Uri.
     */
    private GridView gridView; private List images; private TextView emptyView; private MainApplication app; private ProgressBar progressBar = null;
    /**
     * queryImages compares these entries with the end of each row's MIME type, for example
     * image/jpeg ends with jpeg and image/png with png. lastClickTime starts at 0, and
     * selectedPosition stays -1 until a tap or long press.
     */
    String[] imageExtensions = new String[]{"jpg","png", "jpeg","JPG","PNG","JPEG"}; private long lastClickTime = 0; private int selectedPosition = -1; private ImageAdapter adapter = null; private BannerController adBanner = null;
    float itemWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView on the next line, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutRes.activity_gallery); if (getApplication() instanceof MainApplication) { app = (MainApplication) getApplication();}
        // The banner is loaded only when the application object is MainApplication; otherwise
        // adBanner stays null and the lifecycle methods skip it.
        if (app != null) { adBanner = app.consentManager.loadBanner(findViewById(IdRes.banner_container));}
        DisplayMetrics displayMetrics = new DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen width after one grid spacing is removed, e.g. a 1080 px screen with 16
        // px spacing gives (1080 - 16) / 2 = 532 px.
        itemWidth = (displayMetrics.widthPixels - getResources().getDimension(DimenRes.grid_spacing))/ 2.0f;
        gridView = findViewById(IdRes.image_grid); progressBar = findViewById(IdRes.progress_bar); emptyView =  findViewById(IdRes.empty_text); progressBar.setVisibility(View.GONE);
        ImageButton backImageButton = findViewById(IdRes.back_button); backImageButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {onBackPressed();}});
        // The list is filled only here; after that it changes only through onImageDeleted.
        images = queryImages(this,getResources().getString(StringRes.gallery_folder),imageExtensions, MediaTypes.SortOrder.DATE_DESC);
        // With no results the grid gets no adapter and the empty text is shown instead.
        if (images.size() > 0) { adapter = new ImageAdapter(this); gridView.setAdapter(adapter);} else { emptyView.setVisibility(View.VISIBLE);}
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // selectedPosition is set before the ad is shown because onAdClosed reads it when the ad
          // finishes; without the application object the share screen opens at once.
          if (isClickAllowed()) { selectedPosition = position; if (app != null) { app.consentManager.showInterstitial(GalleryActivity.this, GalleryActivity.this); } else { onAdClosed();} }
        }});
        // Returning true consumes the long press, so no item click follows it.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { showItemMenu(position, view); return true; }});
    }
    private void showItemMenu(final int position, View anchor) {
        // Share and delete both read selectedPosition, so it is updated here before the menu
        // appears.
        selectedPosition = position; final Dialog dialog = new Dialog(this); dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_item_menu); TextView share = dialog.findViewById(IdRes.share_option); TextView delete = dialog.findViewById(IdRes.delete_option); TextView cancel = dialog.findViewById(IdRes.cancel_option);
        // Share follows the same debounced ad-then-onAdClosed path as a plain tap, and the menu
        // closes either way.
        share.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (isClickAllowed()) { if (app != null) { app.consentManager.showInterstitial(GalleryActivity.this, GalleryActivity.this);} else
        {
            onAdClosed(); }} dialog.dismiss(); }});
        delete.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {showDeleteDialog(position);dialog.dismiss();}});
        cancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) { dialog.dismiss();}});
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation; dialog.show();
    }
    private void showDeleteDialog(int position) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar); dialog.setContentView(LayoutRes.dialog_delete);
        dialog.setCancelable(true); View deleteButton = dialog.findViewById(IdRes.positive_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deleted Uri is the one at selectedPosition; success comes back through
                // onImageDeleted and failure through onDeleteFailed.
                MediaTypes.deleteImage(GalleryActivity.this, (Uri) images.get(selectedPosition),GalleryActivity.this,new ErrorReporter());
                dialog.dismiss();
            }
        });
        dialog.findViewById(IdRes.negative_button).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation; dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking requestCode, so MediaTypes decides which
        // results it handles.
        MediaTypes.handleActivityResult(requestCode,resultCode,data,new ErrorReporter());
    }
    private boolean isClickAllowed() {
        // Debounces clicks within a 1500 ms window measured from the last accepted click, because
        // rejected clicks do not update lastClickTime. Example: accepted at 10,000 ms, rejected at
        // 11,200 (1,200 < 1500), accepted at 11,600.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1500) {return false;}
        lastClickTime = SystemClock.elapsedRealtime(); return true;
    }
    /**
     * The adapter reads the outer images list directly, so a removal shows once
     * notifyDataSetChanged is called.
     */
    class ImageAdapter extends BaseAdapter {
        Context context;LayoutInflater inflater;
        public ImageAdapter(Context context) { this.context = context; inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);}
        @Override public int getCount() {return images.size();}
        /**
         * getItem returns the position itself, not the Uri.
         */
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) {return position;}
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) { final ViewHolder holder;
        // A view is inflated only when there is nothing to recycle; the holder is kept in the
        // view's tag so findViewById runs once per cell.
        if (convertView == null) {holder = new ViewHolder(); convertView = inflater.inflate(LayoutRes.item_gallery_image, null);
        holder.thumbnail = convertView.findViewById(IdRes.thumbnail);convertView.setTag(holder);}
        else {holder = (ViewHolder) convertView.getTag();}
        // The id follows the current position and changes whenever the cell is recycled.
        holder.thumbnail.setId(position);
        // Disk and memory caching are both off, so each bind decodes the image from its content
        // Uri again; centerCrop fills the square cell.
        Glide.with(context).load((Uri) images.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().placeholder(DrawableRes.placeholder).error(DrawableRes.image_error).into(holder.thumbnail);
        return convertView;
    }
        class ViewHolder { ImageView thumbnail;}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The disk cache has to be cleared off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                try {
                    // clearDiskCache runs on the background thread started just above, while
                    // clearMemory below stays on the main thread.
                    Glide.get(GalleryActivity.this).clearDiskCache();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    new ErrorReporter().report(e,"Exception");
                }
                }
            }).start();
            Glide.get(GalleryActivity.this).clearMemory();
        }
        catch (Error | Exception exe)
        {
            // Anything thrown by Glide.get or by starting the thread is logged and reported
            // instead of breaking destruction.
            exe.printStackTrace();
            new ErrorReporter().report(exe,"Exception");
        }
        // The font cache is released whether or not cache clearing failed.
        FontHelper.release();
    }

    /**
     * Returns content Uris for rows in the named bucket whose data path contains the folder.
     * Example: subDir "A/B" gives bucket "B" and the patterns "%Pictures/A/B%" and "%A/B%".
     */
    private List queryImages(Context context, String subDir, String[] extensions, MediaTypes.SortOrder sortOrder) {
        // The bucket is matched by its last path segment, the data path by the full sub directory
        List images = new ArrayList(); String[] projection = {MediaStore.Files.FileColumns._ID,MediaStore.Files.FileColumns.MIME_TYPE}; String bucketName = subDir; if (subDir.contains(File.separator)) { String[] parts = subDir.split(File.separator); bucketName = parts[parts.length - 1];}
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ? " + " AND (" + MediaStore.Images.ImageColumns.DATA + " LIKE ? " + " OR " + MediaStore.Images.ImageColumns.DATA + " LIKE ? ) ";
        // NAME_ASC sorts by display name without regard to case; any other value sorts by date
        // added, newest first.
        String[] selectionArgs = {bucketName, "%" + Environment.DIRECTORY_PICTURES + File.separator + subDir + "%", "%" + subDir + "%"}; String sortOrderString = (sortOrder == MediaTypes.SortOrder.NAME_ASC) ? MediaStore.Images.Media.DISPLAY_NAME + " COLLATE NOCASE ASC" : MediaStore.Images.Media.DATE_ADDED + " DESC";
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; Cursor cursor = context.getApplicationContext().getContentResolver().query(queryUri, projection, selection, selectionArgs, sortOrderString);
        // A missing _ID column throws, while a missing MIME column makes getColumnIndex return -1.
        if (cursor != null) { int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID); int typeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        while (cursor.moveToNext()) { long id = cursor.getLong(idColumnIndex); String type = cursor.getString(typeColumnIndex); Uri contentUri = ContentUris.withAppendedId(queryUri, id);
        // Rows with a null or empty MIME type are skipped. A null or empty extensions array keeps
        // every other row.
        if (type != null && !type.equals("")) {
            // The loop does not break, so a row is added once for each entry its MIME type ends
            // with.
            if (extensions != null && extensions.length > 0) {for (String extension : extensions) { if (type.endsWith(extension)) { images.add(contentUri);}}}
            else { images.add(contentUri);}    }
        }
            cursor.close();
        }
        return images;
    }
    /**
     * selectedPosition still names the deleted row, and adapter is non-null because a delete
     * starts from a grid item.
     */
    @Override public void onImageDeleted() { images.remove(selectedPosition); adapter.notifyDataSetChanged();}
    /**
     * On a failed delete the list and grid are left unchanged.
     */
    @Override public void onDeleteFailed(String position) {}
    /**
     * The "activity" extra tells ShareImageActivity that it was opened from the gallery.
     */
    @Override public void onAdClosed() { Intent intent = new Intent(GalleryActivity.this, ShareImageActivity.class); intent.setData((Uri) images.get(selectedPosition)); intent.putExtra("activity", "Gallery"); startActivity(intent);}
    @Override protected void onStop() {
        super.onStop(); if (adBanner != null) {
            adBanner.stop();
        }
    }
    @Override protected void onResume() { super.onResume();
        if (app != null && app.isPremium())
        {
            if (adBanner != null) {
                // For a premium user the banner is destroyed and nulled, so pause and stop skip it
                // from then on.
                adBanner.destroy();
                adBanner = null;
            }
        }
        else
        {
            if (adBanner != null)
                adBanner.resume();
        }
    }
    @Override protected void onPause() { super.onPause();
        if (adBanner != null) {
            adBanner.pause();
        }
    }

}
