package com.torverex.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's media store, as the photo picker queries it: the files of one folder in a table
 * with MediaStore's file columns, queried with the caller's projection, selection and order (a uri
 * that ends in an id, that row alone); its thumbnails table is empty.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " _size INTEGER, width INTEGER, height INTEGER, media_type INTEGER, datetaken INTEGER)");
        // No thumbnail is made here: the pickers show the images themselves.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
        return true;
    }

    /**
     * Lists the files of folder, as the device's media scanner does; an image's type and size come
     * from its content.
     */
    public void scan(File folder) {
        db.delete("files", null, null);
        File[] files = folder.listFiles();
        files = files != null ? files : new File[0];
        // Ids in the order of the files' names.
        java.util.Arrays.sort(files);
        for (File file : files) {
            BitmapFactory.Options image = new BitmapFactory.Options();
            image.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), image);
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", file.getName());
            row.put("mime_type", image.outMimeType);
            row.put("_size", file.length());
            row.put("width", image.outWidth);
            row.put("height", image.outHeight);
            row.put("media_type", image.outMimeType != null
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            row.put("datetaken", file.lastModified());
            db.insert("files", null, row);
        }
        getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "files";
        // A uri that ends in an id stands for that one row.
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
