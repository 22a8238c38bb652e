package com.torverex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import com.torverex.BridgeTest;
import com.torverex.picker.FCTPickerComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Calendar;

public class PlatformViewsTest extends BridgeTest {

    @Test
    public void sketchpadDrawsUndoesAndCompletesToAFile() throws Exception {
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.view("FCTSketchpadView", 300, 300, new JSONObject());
        bridge.command("setDrawModePath", new JSONArray("[{\"strokeWidth\":4,\"strokeColor\":\"#FF0000\"}]"));
        bridge.drag(20, 20, 250, 200);
        bridge.drag(20, 250, 250, 40);
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onSketchStackChanged\",{\"sketchUndoStackCount\":2,\"sketchRedoStackCount\":0}]", last());
        bridge.command("undo", new JSONArray());
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onSketchStackChanged\",{\"sketchUndoStackCount\":1,\"sketchRedoStackCount\":1}]", last());
        bridge.command("complete", new JSONArray());
        String uri = last().replaceAll(".*\"onSketchComplete\",\\{\"uri\":\"file://([^\"]*)\"}]", "$1");
        assertTrue(last(), new File(uri).length() > 0);
    }

    @Test
    public void sketchpadCompleteAsksForStorageFirst() throws Exception {
        bridge.view("FCTSketchpadView", 300, 300, new JSONObject());
        bridge.command("setDrawModePath", new JSONArray("[{}]"));
        bridge.command("complete", new JSONArray());
        bridge.permissionResult(0, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertTrue(last(), last().endsWith("\"onSketchComplete\",{\"uri\":\"\"}]"));
    }

    @Test
    public void datePickerShowsItsOptionsDateAndSendsChanges() throws Exception {
        Calendar date = Calendar.getInstance();
        date.set(2023, Calendar.NOVEMBER, 14);
        DatePicker picker = (DatePicker) bridge.view("FCTDatePicker", 320, 400, new JSONObject()
                .put("options", new JSONObject().put("date", date.getTimeInMillis())
                        .put("minDate", date.getTimeInMillis() - 86400000L * 400).put("maxDate", date.getTimeInMillis() + 86400000L * 400)));
        assertEquals(2023, picker.getYear());
        assertEquals(Calendar.NOVEMBER, picker.getMonth());
        assertEquals(14, picker.getDayOfMonth());
        picker.updateDate(2024, Calendar.JANUARY, 2);
        assertEquals("event RCTEventEmitter.receiveEvent [" + picker.getId() + ",\"topChange\",{\"year\":2024,\"month\":0,\"day\":2}]", last());
        bridge.props(new JSONObject().put("options", JSONObject.NULL));
        assertEquals(1970, picker.getYear());
    }

    @Test
    public void pickerTakesItemsAndSendsTheSelection() throws Exception {
        FCTPickerComponent picker = (FCTPickerComponent) bridge.view("FCTPicker", 300, 200, new JSONObject(
                "{\"items\":[{\"label\":\"Daily\"},{\"label\":\"Weekly\",\"color\":-65536},{\"label\":\"Monthly\"}],\"selectedIndex\":1}"));
        assertEquals(1, picker.getValue());
        assertEquals(2, picker.getMaxValue());
        bridge.drag(150, 100, 150, 40);
        assertEquals("event RCTEventEmitter.receiveEvent [" + picker.getId() + ",\"topChange\",{\"position\":2}]", last());
        bridge.props(new JSONObject("{\"selectedIndex\":7}"));
        assertEquals(2, picker.getValue());
    }

    @Test
    public void photoPickerListsTheMediaStoreImagesAndSendsTheSelection() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        View view = bridge.view("FCTPhotoPickerView", 320, 320, new JSONObject(
                "{\"allowsMultipleSelection\":true,\"selectedImages\":[{\"id\":2,\"uri\":\"file:///sdcard/DCIM/p2.jpg\"}]}"));
        bridge.idle(500);
        RecyclerView list = view.findViewById(com.torverex.photopicker.R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        bridge.tap(40, 40);
        assertEquals("event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onImageSelectionChange\",{\"images\":["
                + "{\"id\":2,\"uri\":\"file:///sdcard/DCIM/p2.jpg\"},{\"id\":1,\"uri\":\"file:///sdcard/DCIM/p1.jpg\"}]}]", last());
    }

    /**
     * The device's media store: three JPEG images, one of them selected by JS, and a text file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().contains("thumbnails")) {
                for (int id = 1; id <= 4; id++) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        switch (projection[i]) {
                            case MediaStore.Files.FileColumns._ID:
                                row[i] = id;
                                break;
                            case MediaStore.Files.FileColumns.DATA:
                                row[i] = "/sdcard/DCIM/p" + id + (id == 4 ? ".txt" : ".jpg");
                                break;
                            case MediaStore.Files.FileColumns.MIME_TYPE:
                                row[i] = id == 4 ? "text/plain" : "image/jpeg";
                                break;
                            default:
                                row[i] = 100;
                        }
                    }
                    cursor.addRow(row);
                }
            }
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
}
