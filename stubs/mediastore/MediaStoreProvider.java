// Stand-in for Android's media store, which Robolectric lacks: the images table of authority "media", registered by the start and the tests as the host would provide it.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the images collection and single-image uris of authority "media" from a SQLite table in
 * the app's files directory. Each image's bytes go under media/<id>/ followed by its relative path
 * and display name, whereas Android's MediaStore places them in shared storage at that relative
 * path. Insert fills in the relative path, bucket name and date added, then records the file's
 * absolute path in the _data column. The openFile method later reads that path, and delete removes
 * each row's media/<id> folder before dropping the row.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final String TABLE = "images";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;
    private File mediaDir;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "*/images/media", IMAGES);
        matcher.addURI("media", "*/images/media/#", IMAGE_ID);
        mediaDir = new File(getContext().getFilesDir(), "media");
        mediaDir.mkdirs();
        helper = new SQLiteOpenHelper(getContext(), new File(mediaDir, "media.db").getPath(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                        + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                        + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, "
                        + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaStore.MediaColumns.DATA + " TEXT, "
                        + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                        // Read by the image viewer library; images here are stored upright
                        + MediaStore.Images.ImageColumns.ORIENTATION + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        ContentValues row = new ContentValues(values);
        String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath == null) {
            relativePath = "Pictures/";
        } else if (!relativePath.endsWith("/")) {
            relativePath = relativePath + "/";
        }
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        String[] segments = relativePath.split("/");
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, segments[segments.length - 1]);
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        // The bytes live in media/<id>/, under the relative path and display name the caller gave
        File file = new File(mediaDir, id + "/" + relativePath + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        ContentValues data = new ContentValues();
        data.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        db.update(TABLE, data, MediaStore.MediaColumns._ID + " = ?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        if (match == IMAGES) {
            return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } else if (match == IMAGE_ID) {
            return helper.getReadableDatabase().query(TABLE, projection, withId(selection),
                    withId(uri, selectionArgs), null, null, sortOrder);
        }
        // Other media collections (thumbnails, video, ...) are not kept here
        return null;
    }

    @Override
    public String getType(Uri uri) {
        int match = matcher.match(uri);
        if (match == IMAGES) {
            return "vnd.android.cursor.dir/image";
        } else if (match == IMAGE_ID) {
            Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != IMAGE_ID) {
            throw new FileNotFoundException("Not an image uri: " + uri);
        }
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        String path;
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No image for " + uri);
            }
            path = cursor.getString(0);
        } finally {
            cursor.close();
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match == IMAGE_ID) {
            selection = withId(selection);
            selectionArgs = withId(uri, selectionArgs);
        } else if (match != IMAGES) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                deleteFiles(new File(mediaDir, String.valueOf(cursor.getLong(0))));
            }
        } finally {
            cursor.close();
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This reports that no rows changed and ignores the values and selection, whereas
        // Android's MediaStore writes the values to the matching rows and returns how many it
        // changed.
        return 0;
    }

    private static String withId(String selection) {
        return MediaStore.MediaColumns._ID + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
