package com.torverex.photopicker.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * One image of the device's media store, as PhotoCursorLoader's columns give it.
 */
public class PhotoItem {
    private long id;
    private Uri uri;
    private Uri thumbUri;
    private String mimeType;
    private boolean selected;

    /**
     * The cursor stands on a row of PhotoCursorLoader's projection; the uri is the file's, as
     * PhotoPickerUtils.getFileUri makes it from what JS hands back.
     */
    public static PhotoItem valueOf(Cursor cursor) {
        PhotoItem item = new PhotoItem();
        item.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        item.uri = path == null ? null : Uri.fromFile(new File(path));
        item.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        return item;
    }

    /**
     * Images that the picker can show: JPEG, PNG, GIF, BMP and WebP, with a file behind them.
     */
    public boolean isSupportedType() {
        return uri != null && mimeType != null
                && mimeType.matches("image/(jpeg|jpg|png|gif|bmp|x-ms-bmp|webp)");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
