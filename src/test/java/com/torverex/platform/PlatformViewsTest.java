/*
 * Drives the platform view managers through the shared bridge harness, with the emitted events
 * read back as text lines. Each test creates a native view by its registered name and size, then
 * feeds it props, commands, drags and taps. The sketchpad is checked for its undo and redo counts,
 * and for writing a non-empty image file or sending an empty uri when the storage request is
 * refused. The date picker, item picker and photo picker are checked for clamping or keeping their
 * selected value and for reporting what the user picks, so most expected strings splice in the
 * view's getId().
 */
package com.torverex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.torverex.BridgeTest;
import com.torverex.picker.FCTPickerComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

public class PlatformViewsTest extends BridgeTest {

    @Test
    public void sketchpadDrawsUndoesAndCompletesToAFile() throws Exception {
        // The write permission is granted up front so complete can save without a permission
        // request; the next test grants only read and goes through the request instead.
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.view("FCTSketchpadView", 300, 300, new JSONObject());
        bridge.command("setDrawModePath", new JSONArray("[{\"strokeWidth\":4,\"strokeColor\":\"#FF0000\"}]"));
        // Each drag is one stroke, so two drags leave 2 on the undo stack and 0 to redo; undo then
        // moves one across, giving 1 and 1.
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
        // Reading storage is not enough: the image is written there.
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.view("FCTSketchpadView", 300, 300, new JSONObject());
        bridge.command("setDrawModePath", new JSONArray("[{}]"));
        bridge.command("complete", new JSONArray());
        // Refusing the request still answers JS: complete sends an empty uri instead of leaving
        // the command without an event.
        bridge.permissionResult(false);
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onSketchComplete\",{\"uri\":\"\"}]", last());
    }

    @Test
    public void datePickerShowsItsOptionsDateWithinTheLimitsAndSendsTheDateShown() throws Exception {
        // Only the calendar fields are set; the time of day stays at the current clock, which the
        // day-level assertions below don't depend on.
        Calendar date = Calendar.getInstance();
        date.set(2023, Calendar.NOVEMBER, 14);
        // 86400000 ms is one day, so the limits sit 400 days either side of the date and the date
        // shows unchanged.
        DatePicker picker = (DatePicker) bridge.view("FCTDatePicker", 320, 400, new JSONObject()
                .put("options", new JSONObject().put("date", date.getTimeInMillis())
                        .put("minDate", date.getTimeInMillis() - 86400000L * 400).put("maxDate", date.getTimeInMillis() + 86400000L * 400)));
        assertEquals(2023, picker.getYear());
        assertEquals(Calendar.NOVEMBER, picker.getMonth());
        assertEquals(14, picker.getDayOfMonth());
        // since(count) skips everything output before this point, so the check below sees only
        // what the props update sent.
        int count = bridge.output.size();
        // A date after maxDate shows and sends maxDate.
        bridge.props(new JSONObject().put("options", new JSONObject().put("date", date.getTimeInMillis() + 86400000L * 900)
                .put("minDate", date.getTimeInMillis() - 86400000L * 400).put("maxDate", date.getTimeInMillis())));
        // The date here is 900 days past a maxDate equal to the original date, so the picker is
        // clamped back to it and exactly one topChange goes out; the event's month is zero-based
        // like Calendar's constants.
        assertEquals(List.of("event RCTEventEmitter.receiveEvent [" + picker.getId() + ",\"topChange\",{\"year\":2023,\"month\":10,\"day\":14}]"),
                since(count));
        // The spinner picker that the component sets up: a finger on the day column.
        View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        Rect bounds = new Rect();
        day.getDrawingRect(bounds);
        picker.offsetDescendantRectToMyCoords(day, bounds);
        // The rect is moved into the picker's coordinates so the drag, from just below the
        // column's top to just above its bottom, lands on it; dragging down brings earlier days
        // into view.
        bridge.drag(bounds.centerX(), bounds.top + 5, bounds.centerX(), bounds.bottom - 5);
        // The idle lets the spinner settle before the value and the last event are read; the event
        // must carry the same day the picker now shows.
        bridge.idle(500);
        assertTrue(picker.getDayOfMonth() < 14);
        assertEquals("event RCTEventEmitter.receiveEvent [" + picker.getId() + ",\"topChange\",{\"year\":2023,\"month\":10,\"day\":"
                + picker.getDayOfMonth() + "}]", last());
        // A null options object resets the picker to time zero, so the year read back is the
        // epoch's.
        bridge.props(new JSONObject().put("options", JSONObject.NULL));
        assertEquals(1970, picker.getYear());

        // Without maxDate the options' date shows as it is.
        DatePicker unlimited = (DatePicker) bridge.view("FCTDatePicker", 320, 400, new JSONObject()
                .put("options", new JSONObject().put("date", date.getTimeInMillis())));
        assertEquals(2023, unlimited.getYear());
        assertEquals(14, unlimited.getDayOfMonth());
    }

    @Test
    public void pickerTakesItemsAndSendsTheSelection() throws Exception {
        // Three items give a max value of 2, and selectedIndex 1 is applied once the items are in.
        FCTPickerComponent picker = (FCTPickerComponent) bridge.view("FCTPicker", 300, 200, new JSONObject(
                "{\"items\":[{\"label\":\"Daily\"},{\"label\":\"Weekly\",\"color\":-65536},{\"label\":\"Monthly\"}],\"selectedIndex\":1}"));
        assertEquals(1, picker.getValue());
        assertEquals(2, picker.getMaxValue());
        // A 60-pixel upward drag through the wheel's centre moves the selection to the last item,
        // sent to JS as topChange with its position.
        bridge.drag(150, 100, 150, 40);
        assertEquals("event RCTEventEmitter.receiveEvent [" + picker.getId() + ",\"topChange\",{\"position\":2}]", last());
        // An index past the end is clamped: 7 with three items lands on index 2.
        bridge.props(new JSONObject("{\"selectedIndex\":7}"));
        assertEquals(2, picker.getValue());

        // An index set before the items arrive is kept for them, also across an empty list.
        FCTPickerComponent staged = (FCTPickerComponent) bridge.view("FCTPicker", 300, 200, new JSONObject("{\"selectedIndex\":1,\"items\":[]}"));
        // This update carries only items, so the value read back can only come from the index kept
        // from the first props.
        bridge.props(new JSONObject("{\"items\":[{\"label\":\"Daily\"},{\"label\":\"Weekly\"}]}"));
        assertEquals(1, staged.getValue());
    }

    @Test
    public void photoPickersListTheFolderImagesAndSendTheSelection() throws Exception {
        // The folder is handed to bridge.photos below, and both pickers are expected to list its
        // images.
        File folder = new File(bridge.activity.getCacheDir(), "DCIM");
        folder.mkdirs();
        Bitmap pixels = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= 2; i++) {
            File photo = new File(folder, "p" + i + ".png");
            try (OutputStream out = new FileOutputStream(photo)) {
                pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Modification times of 1000 and 2000 ms give the two photos a fixed order, with p2
            // the newer.
            photo.setLastModified(1000L * i);
        }
        // A non-image file in the same folder must not be listed: the adapter counts exactly 2
        // items.
        Files.writeString(new File(folder, "z.txt").toPath(), "no photo");
        bridge.photos(folder);
        View view = null;
        // The second picker in the same Activity lists them too; it preselects p2 by its media-store
        // uri, and an id that the store doesn't hold is dropped.
        JSONArray[] selections = {new JSONArray().put(new JSONObject().put("id", 2).put("uri", "file://" + folder + "/p2.png")),
                new JSONArray().put(new JSONObject().put("id", 9).put("uri", "content://media/external/images/media/9"))
                        .put(new JSONObject().put("id", 2).put("uri", "content://media/external/images/media/2"))};
        // Both selections mark id 2 and must give the same state: child 0, which is therefore p2,
        // shows its checkbox and child 1 does not.
        for (JSONArray selection : selections) {
            view = bridge.view("FCTPhotoPickerView", 320, 320, new JSONObject().put("allowsMultipleSelection", true)
                    .put("selectedImages", selection));
            // The idle gives the list time to load and lay out its children before getChildAt is
            // used.
            bridge.idle(500);
            RecyclerView list = view.findViewById(com.torverex.photopicker.R.id.recyclerView);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(com.torverex.photopicker.R.id.checkbox).getVisibility());
            assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(com.torverex.photopicker.R.id.checkbox).getVisibility());
        }
        // The tap adds p1; the event lists the earlier selection p2 first, with file uris even
        // though this last picker was preselected by content uris.
        bridge.tap(120, 40);
        assertEquals("event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onImageSelectionChange\",{\"images\":["
                + "{\"id\":2,\"uri\":\"file://" + folder + "/p2.png\"},{\"id\":1,\"uri\":\"file://" + folder + "/p1.png\"}]}]", last());

        // A picker dropped while a fling had paused image loading leaves it running.
        Fresco.getImagePipeline().pause();
        // Dropping the last picker must resume the pipeline that was paused just above.
        bridge.viewManagers.get("FCTPhotoPickerView").onDropViewInstance(view);
        assertFalse(Fresco.getImagePipeline().isPaused());
    }
}
