/*
 * CursorLoader over the external MediaStore Files table that by default returns image rows with a
 * non-zero size, newest taken first. The three constructors chain: the shortest supplies the
 * image-only selection, and the middle one the fixed URI, columns and sort order.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoCursorLoader extends CursorLoader {

    /**
     * The Files table rather than the Images one, so MEDIA_TYPE in the selection does the
     * filtering.
     */
    private static final Uri URI = MediaStore.Files.getContentUri("external");
    /**
     * Id, path, display name, MIME type, byte size, and pixel width and height for each row.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
    };
    /**
     * One placeholder for the media type, with rows of size 0 left out.
     */
    private static final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            + " AND " + MediaStore.MediaColumns.SIZE + ">0";

    /**
     * Wraps one media-type number as the single selection argument, for example MEDIA_TYPE_IMAGE
     * gives a one-element array holding its value as text.
     */
    public static String[] getSelectionArgsByMimeType(int mediaType) {
        return new String[]{
                String.valueOf(mediaType)
        };
    }

    /**
     * Static initializers run in order; this one needs only the method, not any earlier field.
     */
    private static final String[] SELECTION_ARGS = {
            getSelectionArgsByMimeType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)[0]
    };
    /**
     * DESC puts the most recent DATE_TAKEN first.
     */
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

    public PhotoCursorLoader(Context context) {
        this(context, SELECTION, SELECTION_ARGS);
    }

    public PhotoCursorLoader(Context context, String selection,
                             String[] selectionArgs) {
        this(context, URI, PROJECTION, selection, selectionArgs, SORT_ORDER);
    }

    public PhotoCursorLoader(Context context, Uri uri, String[] projection,
                             String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
