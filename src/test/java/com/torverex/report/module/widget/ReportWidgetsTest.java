/*
 * Builds a report from a one-row, six-column JSON spec through the bridge and checks that each
 * widget cell gets its view and sends the expected onSendCellMessage events when tapped or edited.
 * cellAt creates the report on its first call in a test and keeps its RecyclerView in grid, so
 * later calls in the same test read the same cells. tapIn taps the centre of a child view. Two
 * tests build objects directly instead: one binds an image holder to two cells in turn, and one
 * compares bias drawings made at different sizes.
 */
package com.torverex.report.module.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.torverex.BridgeTest;
import com.torverex.image.FCTImageContentComponent;
import com.torverex.report.R;
import com.torverex.report.module.BiasCellDrawable;
import com.torverex.report.module.CellShowHtmlView;
import com.torverex.report.module.ImageDrawable;
import com.torverex.report.module.bean.Grid;
import com.torverex.report.module.holder.CellImageContentHolder;
import com.torverex.report.module.model.ImageWidgetModel;
import com.torverex.report.module.utils.GridJsonReader;
import com.torverex.trigger.ButtonGroupCellView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class ReportWidgetsTest extends BridgeTest {
    /**
     * Base64 image data used by every image cell; the tests only check that some drawable results
     * from it.
     */
    private static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    /**
     * The value is pasted in as raw JSON, so a string value needs its own quotes, as the html
     * cell's value shows; each cell is placed in row 0 with a span of 1 by 1.
     */
    private static String cell(int col, String type, String value) {
        return "{\"position\":{\"row\":0,\"col\":" + col + ",\"rowSpan\":1,\"colSpan\":1},\"style\":{\"font\":{\"size\":12}},\"content\":{\"type\":\"" + type + "\",\"value\":" + value + "}}";
    }

    /**
     * One row of widget cells, each 100 wide: text, button group, image, date, bias (without
     * "backslash"), html.
     */
    private static final String WIDGETS = "{\"sizeInfo\":{\"colWidth\":[100,100,100,100,100,100],\"rowHeight\":[40],\"colCount\":6,\"rowCount\":1},\"cells\":[["
            + cell(0, "widget", "{\"type\":\"text\",\"text\":\"5\",\"cellText\":\"5\",\"isNumber\":true,\"valid\":false}") + ","
            + cell(1, "widget", "{\"type\":\"buttongroup\",\"data\":[{\"text\":\"A\",\"value\":\"a\"},{\"text\":\"B\",\"value\":\"b\"}],\"value\":0,\"valid\":true}") + ","
            + cell(2, "image", "{\"data\":\"" + RED_PNG + "\",\"layout\":\"stretch\"}") + ","
            + cell(3, "widget", "{\"type\":\"datetime\",\"text\":\"2026-12-17\",\"valid\":false}") + ","
            + cell(4, "bias", "{\"texts\":[\"Year\",\"Region\"]}") + ","
            + cell(5, "html", "\"<b>Hi</b>\"") + "]]}";

    /**
     * Stays null until cellAt runs in a test, so a test that reads it directly must call cellAt
     * first.
     */
    private RecyclerView grid;

    /**
     * The child index matches the column because the spec's six 100-wide cells fill the 600-wide
     * view, so all six are laid out at once.
     */
    private View cellAt(int col) throws Exception {
        if (grid == null) {
            View report = bridge.view("FCTReportView", 600, 40, new JSONObject().put("options", WIDGETS));
            bridge.idle(300);
            grid = report.findViewById(R.id.fr_grid_view);
        }
        return grid.getChildAt(col);
    }

    /**
     * The child's window position minus the bridge view's window position gives its offset in that
     * view; half the size is added to reach the centre. For example, a child at (250, 10) with the
     * origin at (50, 10) and a size of 100 by 40 is tapped at (250, 20).
     */
    private void tapIn(View cell, View child) {
        int[] at = new int[2];
        child.getLocationInWindow(at);
        int[] origin = new int[2];
        bridge.getView().getLocationInWindow(origin);
        bridge.tap(at[0] - origin[0] + child.getWidth() / 2f, at[1] - origin[1] + child.getHeight() / 2f);
    }

    @Test
    public void textCellMarksErrorsAndReportsEditing() throws Exception {
        // Column 0's spec marks the text widget valid:false, so the icon carries the error state
        // before any tap.
        FCTTextCellComponent text = (FCTTextCellComponent) cellAt(0);
        ImageView icon = text.findViewById(R.id.fr_text_image_view);
        assertTrue(Arrays.stream(icon.getDrawableState()).anyMatch(state -> state == R.attr.fr_state_error));
        tapIn(text, text);
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onSendCellMessage\",{\"row\":0,\"column\":0,\"data\":{\"event\":\"beforeedit\",\"onTextFocus\":true}}]", last());
        assertTrue(Arrays.stream(icon.getDrawableState()).noneMatch(state -> state == R.attr.fr_state_error));
        // The 7 comes through an InputConnection as a soft keyboard would send it, after the
        // existing 5, so afteredit reports 57 once the 700 idle has passed.
        text.findViewById(com.torverex.text.R.id.fr_text_edit).onCreateInputConnection(new EditorInfo()).commitText("7", 1);
        bridge.idle(700);
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onSendCellMessage\",{\"row\":0,\"column\":0,\"data\":{\"newText\":\"57\",\"event\":\"afteredit\"}}]", last());
    }

    @Test
    public void buttonGroupCellSendsTheCheckedItem() throws Exception {
        ButtonGroupCellView group = (ButtonGroupCellView) cellAt(1);
        assertEquals(2, group.getChildCount());
        // The group has the spec's two items, A and B; tapping the second sends index 1 with
        // isSelected true. Strings are compared whole, so key order (column before row here) is
        // part of the check.
        tapIn(group, group.getChildAt(1));
        assertEquals("event RCTEventEmitter.receiveEvent [3,\"onSendCellMessage\",{\"column\":1,\"row\":0,\"data\":{\"index\":1,\"isSelected\":true}}]", last());
    }

    @Test
    public void imageCellShowsItsPicture() throws Exception {
        FCTImageContentComponent image = (FCTImageContentComponent) cellAt(2);
        // The extra idle gives the picture decoded from the data time to reach the ImageView.
        bridge.idle(300);
        assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());
    }

    @Test
    public void anImageHolderShowsTheCellItIsBoundToAndImagesDrawWithoutABitmap() throws Exception {
        Grid grid = new GridJsonReader("{\"sizeInfo\":{\"colWidth\":[100,100],\"rowHeight\":[40],\"colCount\":2,\"rowCount\":1},\"cells\":[["
                + cell(0, "image", "{\"data\":\"" + RED_PNG + "\",\"layout\":\"stretch\"}") + ","
                + cell(1, "image", "{\"data\":\"" + RED_PNG + "\",\"layout\":\"stretch\"}") + "]]}").readGrid();
        // A preset drawable on the second cell's model lets the holder show it without loading,
        // which assertSame later checks by identity.
        ColorDrawable cached = new ColorDrawable(Color.BLUE);
        ((ImageWidgetModel) grid.get(0, 1).getViewModel()).setImageDrawable(cached);
        FCTImageContentComponent widget = new FCTImageContentComponent(new ThemedReactContext(bridge.context, bridge.activity));
        CellImageContentHolder holder = new CellImageContentHolder(widget);
        // Rebound while the first cell's image still loads: the late image only fills its cache.
        holder.bindCellData(grid.get(0, 0));
        // After the idle, the view must still hold the second cell's cached drawable and not the
        // first cell's late image.
        holder.bindCellData(grid.get(0, 1));
        bridge.idle(300);
        assertSame(cached, ((ImageView) widget.getChildAt(0)).getDrawable());
        assertNotNull(((ImageWidgetModel) grid.get(0, 0).getViewModel()).getImageDrawable());

        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // A recycled bitmap and a null bitmap are each drawn into a 20 by 20 canvas; no assertion
        // follows, so the check is that neither draw throws.
        for (ImageDrawable image : new ImageDrawable[]{new ImageDrawable(recycled, "center"), new ImageDrawable(null, "default")}) {
            image.setBounds(0, 0, 20, 20);
            image.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * A bias drawable's labels, drawn over bounds of the given size.
     */
    private static Bitmap bias(BiasCellDrawable drawable, int width, int height) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the background drawn by draw
        // and the labels from drawContent mark it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setTextSize(30);
        drawable.drawContent(canvas, paint);
        return bitmap;
    }

    @Test
    public void aBiasDrawableLabelsItsWedgesAlikeOnEachDraw() throws Exception {
        BiasCellDrawable fresh = new BiasCellDrawable();
        fresh.setTexts(new org.json.JSONArray("[\"Year\",\"Region\",\"Sales\"]"));
        Bitmap once = bias(fresh, 200, 120);
        // Some pixel must be more than half opaque (alpha above 128), which shows that the labels
        // or background were drawn at all.
        assertTrue(Arrays.stream(pixels(once)).anyMatch(pixel -> Color.alpha(pixel) > 128));
        BiasCellDrawable redrawn = new BiasCellDrawable();
        redrawn.setTexts(new org.json.JSONArray("[\"Year\",\"Region\",\"Sales\"]"));
        // The first draw at 120 by 60 must leave nothing behind, since the next draw at 200 by 120
        // has to match the fresh drawable's bitmap pixel for pixel.
        bias(redrawn, 120, 60);
        assertTrue(once.sameAs(bias(redrawn, 200, 120)));
    }

    private static int[] pixels(Bitmap bitmap) {
        // The stride equals the width, so pixel (x, y) sits at index y * width + x; a 200 by 120
        // bitmap gives 24000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void dateCellShowsItsTextAndSendsTaps() throws Exception {
        CellNoViewComponent date = (CellNoViewComponent) cellAt(3);
        assertEquals("2026-12-17", ((android.widget.TextView) date.findViewById(R.id.fr_cell_noview_icon_text)).getText().toString());
        tapIn(date, date);
        // Only the start of the message, up to row 0, is checked; last() is also the failure
        // message, so a mismatch shows the actual line.
        assertTrue(last(), last().startsWith("event RCTEventEmitter.receiveEvent [3,\"onSendCellMessage\",{\"column\":3,\"row\":0"));
    }

    @Test
    public void biasAndHtmlCellsGetTheirViews() throws Exception {
        assertTrue(cellAt(4) instanceof FCTCellBiasView);
        // Reads the grid field directly, which holds a value only because cellAt(4) ran on the
        // line before.
        assertTrue(((ViewGroup) grid).getChildAt(5) instanceof CellShowHtmlView);
    }
}
