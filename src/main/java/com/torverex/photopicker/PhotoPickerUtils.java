/*
 * Turns a content or file uri into a file uri by reading the media data column through the
 * ContentResolver. getFileUri chooses by scheme and hands content lookups to getDataColumn.
 */
package com.torverex.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torverex.base.IFLogger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PhotoPickerUtils {

    public static final String COLUMN_DATA = MediaStore.Files.FileColumns.DATA;
    public static final String SLASH = "/";
    public static final String SCHEME_CONTENT = ContentResolver.SCHEME_CONTENT;
    public static final String SCHEME_FILE = ContentResolver.SCHEME_FILE;
    public static final String SCHEME_FILE_WITH_SLASH = SCHEME_FILE + "://";

    public static @Nullable
    String getDataColumn(@Nonnull Context context, @Nonnull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Cursor cursor = null;
        String column = COLUMN_DATA;
        String[] projection = {column};
        String path = null;
        try {
            // Only the data column is projected; selection and selectionArgs may be null.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // No cursor or no rows gives null, and the finally block still closes the cursor.
                return path;
            }
            int index = cursor.getColumnIndexOrThrow(column);
            path = cursor.getString(index);
        } catch (IllegalArgumentException ignore) {
            IFLogger.e("Error in get column index");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static @Nullable
    Uri getFileUri(@Nonnull Context context, @Nullable Uri uri) {

        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (SCHEME_FILE.equalsIgnoreCase(scheme)) {
            // Scheme matching ignores case, so an upper-case file scheme is returned unchanged
            // too.
            return uri;
        } else if (SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            String path = getDataColumn(context, uri, null, null);
            if (path != null) {
                return Uri.parse(SCHEME_FILE_WITH_SLASH + path);
            }
        }

        // Reached for other schemes, a missing scheme, or a content uri whose path could not be
        // read.
        return null;
    }
}
