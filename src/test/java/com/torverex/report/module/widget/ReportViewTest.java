/*
 * Checks the report grid view and its helpers: JSON options are read into a Grid of cells, split
 * over four RecyclerView panes by the frozen rows and columns, and drawn by custom cell views.
 * View tests go through the bridge harness, creating FCTReportView with options and idling so the
 * panes lay out. They then send commands, touches and taps, and read events, child views or drawn
 * pixels. The other tests use the reader, the table layout manager, the root view helper, colour
 * parsing and the text cell view directly, without the bridge.
 */
package com.torverex.report.module.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.BridgeTest;
import com.torverex.base.react.NativeRootViewHelper;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.Grid;
import com.torverex.report.module.model.BaseWidgetModel;
import com.torverex.report.module.model.ButtonGroupWidgetModel;
import com.torverex.report.module.model.TextWidgetModel;
import com.torverex.report.module.model.ViewModel;
import com.torverex.report.module.utils.CellAdapterHelper;
import com.torverex.report.module.utils.GridJsonReader;
import com.torverex.report.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ReportViewTest extends BridgeTest {

    /**
     * Builds one cell with its spans, a size-12 font, a solid blue bottom border and content whose
     * value is pasted in raw, so text values must come quoted and widget values as JSON objects.
     */
    private static String cell(int row, int col, int rowSpan, int colSpan, String type, String value) {
        return "{\"position\":{\"row\":" + row + ",\"col\":" + col + ",\"rowSpan\":" + rowSpan + ",\"colSpan\":" + colSpan
                + "},\"style\":{\"font\":{\"size\":12},\"border\":{\"bottom\":[{\"width\":1,\"color\":\"#0000ff\",\"type\":\"solid\"}]}},"
                + "\"content\":{\"type\":\"" + type + "\",\"value\":" + value + "}}";
    }

    /**
     * Three rows of three columns; row 0 and column 0 frozen; the header spans two columns.
     */
    private static final String REPORT = "{\"sizeInfo\":{\"colWidth\":[80,100,100],\"rowHeight\":[30,40,40],\"colCount\":3,\"rowCount\":3},"
            + "\"frozenInfo\":{\"row\":1,\"column\":1},\"cells\":["
            + "[" + cell(0, 0, 1, 1, "text", "\"Region\"") + "," + cell(0, 1, 1, 2, "text", "\"Sales\"") + "," + cell(0, 2, 0, 0, "text", "\"\"") + "],"
            + "[" + cell(1, 0, 1, 1, "text", "\"North\"") + "," + cell(1, 1, 1, 1, "text", "\"1200\"") + ","
            + cell(1, 2, 1, 1, "widget", "{\"type\":\"checkbox\",\"text\":\"OK\",\"value\":true}") + "],"
            + "[" + cell(2, 0, 1, 1, "widget", "{\"type\":\"button\",\"text\":\"Go\"}") + ","
            + cell(2, 1, 1, 1, "widget", "{\"type\":\"buttongroup\",\"data\":[{\"text\":\"A\",\"value\":\"a\"},{\"text\":\"B\",\"value\":\"b\"}],\"value\":0,\"valid\":true}") + ","
            + cell(2, 2, 1, 1, "widget", "{\"type\":\"datetime\",\"text\":\"2026-12-17\"}") + "]]}";

    /**
     * Looks up one of the four panes by id; the generic findViewById infers the RecyclerView type.
     */
    private RecyclerView pane(View report, int id) {
        return report.findViewById(id);
    }

    @Test
    public void gridShowsMergedCellsFrozenPanesAndZooms() throws Exception {
        View report = bridge.view("FCTReportView", 320, 200, new JSONObject().put("options", REPORT));
        bridge.idle(300);
        // With one frozen row and column in a 3x3 grid, the corner holds 1 cell, the frozen row
        // and column 2 each, and the scrolling grid the remaining 2x2 = 4.
        assertEquals(1, pane(report, R.id.fr_frozen_view).getAdapter().getItemCount());
        assertEquals(2, pane(report, R.id.fr_frozen_row_view).getAdapter().getItemCount());
        assertEquals(2, pane(report, R.id.fr_frozen_col_view).getAdapter().getItemCount());
        assertEquals(4, pane(report, R.id.fr_grid_view).getAdapter().getItemCount());
        // The header spans columns 1 and 2, so its view is 100 + 100 = 200 wide, while the cell it
        // covers still counts as an item.
        assertEquals(200, pane(report, R.id.fr_frozen_row_view).getChildAt(0).getWidth());

        // The first value becomes the grid's scale at once.
        bridge.command("setGridZoomScale", new JSONArray("[1.5,2,1,false]"));
        assertEquals(1.5f, pane(report, R.id.fr_grid_view).getScaleX(), 0.001f);
        long time = SystemClock.uptimeMillis();
        // Down, up, down, up 40 ms apart at one point make a double tap, which moves the scale to
        // 2, the command's second value here.
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 40, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 200, 100, 0);
            report.dispatchTouchEvent(event);
            event.recycle();
        }
        bridge.idle(0);
        assertEquals(2f, pane(report, R.id.fr_grid_view).getScaleX(), 0.001f);

        // The update is matched by its position, row 1 column 1, which is the first child of the
        // scrolling pane.
        bridge.command("updateCell", new JSONArray("[" + cell(1, 1, 1, 1, "text", "\"900\"") + "]"));
        bridge.idle(300);
        assertEquals("900", ((CellCustomNormalView) pane(report, R.id.fr_grid_view).getChildAt(0)).text);
    }

    @Test
    public void aTappedWidgetSendsItsMessage() throws Exception {
        View report = bridge.view("FCTReportView", 320, 200, new JSONObject().put("options", REPORT));
        bridge.idle(300);
        // Coordinates follow the sizes in REPORT: x 185 is past 80 + 100, so column 2, and y 38 is
        // past the 30-high header, so row 1, the checkbox, whose value true flips to isSelected
        // false.
        bridge.tap(185, 38);
        assertEquals("event RCTEventEmitter.receiveEvent [" + report.getId() + ",\"onSendCellMessage\",{\"column\":2,\"row\":1,\"data\":{\"isSelected\":false}}]", last());
        // x 40 is in column 0 and y 90 is past 30 + 40, so row 2, the button; only the start of
        // its event is checked.
        bridge.tap(40, 90);
        assertTrue(last(), last().startsWith("event RCTEventEmitter.receiveEvent [" + report.getId() + ",\"onSendCellMessage\",{\"column\":0,\"row\":2"));
    }

    @Test
    public void optionsThatAreNotJsonLeaveTheReportEmpty() throws Exception {
        // Options that fail to parse leave the grid pane without an adapter instead of failing the
        // view.
        View report = bridge.view("FCTReportView", 320, 200, new JSONObject().put("options", "not json"));
        bridge.idle(300);
        assertNull(pane(report, R.id.fr_grid_view).getAdapter());
    }

    @Test
    public void readerPlacesCellsAndTheParsersPickTheirModels() {
        Grid grid = new GridJsonReader(REPORT).readGrid();
        assertEquals(3, grid.getRowCount());
        Cell header = grid.get(0, 1);
        // The header at (0,1) spans two columns, so (0,2) is a virtual cell pointing back at it
        // and gets the spacer type.
        assertEquals(header, grid.get(0, 2).getTarget());
        assertTrue(grid.get(0, 2).isVirtual());
        assertEquals(CellAdapterHelper.CELL_SPACE, grid.get(0, 2).getAdapterType());
        assertEquals(CellAdapterHelper.CELL_NORMAL, header.getAdapterType());
        assertEquals(CellAdapterHelper.CELL_CHECKBOX, grid.get(1, 2).getAdapterType());
        assertEquals(CellAdapterHelper.CELL_DATE, grid.get(2, 2).getAdapterType());
        // The group's value 0 selects its first item.
        ButtonGroupWidgetModel group = (ButtonGroupWidgetModel) grid.get(2, 1).getViewModel();
        assertTrue(group.getItems().get(0).isSelected());
        // The font size is taken from the cell's style.
        assertEquals(12, grid.get(1, 1).getFCTFont().getSize());

        // Keys in any order, an unknown widget, and a cell with no content type.
        Grid odd = new GridJsonReader("{\"cells\":[[{\"content\":{\"value\":{\"type\":\"text\",\"isNumber\":true},\"type\":\"widget\"},"
                + "\"extra\":[1,2],\"position\":{\"row\":0,\"col\":0,\"rowSpan\":1,\"colSpan\":1}},"
                + "{\"content\":{\"type\":\"widget\",\"value\":{\"type\":\"slider\"}}},{\"content\":{}}]],\"sizeInfo\":{\"rowCount\":1,\"colCount\":3}}").readGrid();
        // Here value comes before type, and an unknown extra key sits in the cell; the text widget
        // is still read with its isNumber flag.
        Cell text = odd.get(0, 0);
        assertEquals(CellAdapterHelper.CELL_TEXT_WIDGET, text.getAdapterType());
        assertTrue(((TextWidgetModel) text.getViewModel()).isNumber());
        // An unknown widget type is unsupported and its model is not a widget model; a cell with
        // empty content is unsupported too.
        assertEquals(CellAdapterHelper.CELL_UNSUPPORTED, odd.get(0, 1).getAdapterType());
        ViewModel unknown = odd.get(0, 1).getViewModel();
        assertTrue(!(unknown instanceof BaseWidgetModel));
        assertEquals(CellAdapterHelper.CELL_UNSUPPORTED, odd.get(0, 2).getAdapterType());

        // Truncated JSON makes readGrid return null rather than throw.
        assertNull(new GridJsonReader("{\"cells\":[[{\"position\":").readGrid());
    }

    @Test
    public void gridLayoutEndsAPartlyFilledLastRowAndTellsItsListeners() {
        RecyclerView table = new RecyclerView(bridge.activity);
        // All five items laid out at 1000 by 400 get a child, and the completion listener is told
        // once for that single layout pass.
        TableLayoutManager manager = new TableLayoutManager(2, TableLayoutManager.BOTH);
        final int[] completed = {0};
        // The count lives in an array so the lambda can change it.
        manager.addOnLayoutCompletedListener(layoutManager -> completed[0]++);
        table.setLayoutManager(manager);
        table.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        table.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 1000, 400);
        assertEquals(5, table.getChildCount());
        assertEquals(1, completed[0]);
    }

    @Test
    public void theRootViewHelperLaysOutAgainOnEachSchedule() {
        final int[] measured = {0};
        View view = new View(bridge.activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                measured[0]++;
            }
        };
        // The view is attached and idled once, so its first measure is done before the counting
        // passes.
        bridge.activity.addContentView(view, new ViewGroup.LayoutParams(100, 100));
        bridge.idle(0);
        NativeRootViewHelper helper = new NativeRootViewHelper(view);
        for (int pass = 1; pass <= 2; pass++) {
            int before = measured[0];
            // forceLayout marks the view so the next traversal measures it again; otherwise the
            // traversal could skip onMeasure.
            view.forceLayout();
            // Two schedules per pass, repeated in a second pass, show that a schedule made after
            // an earlier traversal has run still measures again.
            helper.scheduleTraversals();
            helper.scheduleTraversals();
            bridge.idle(0);
            assertTrue("pass " + pass, measured[0] > before);
        }
    }

    @Test
    public void coloursTakeAnRgbaAlphaInAnyForm() {
        // Alpha 1 gives 0xff and .5 gives 0x7f, as 0.5 * 255 = 127.5 is cut down; spaces after the
        // commas are accepted.
        assertEquals(Color.BLUE, ColorUtils.parse("rgba(0,0,255,1)"));
        assertEquals(0x7f0000ff, ColorUtils.parse("rgba(0, 0, 255, .5)"));
        // Alpha 0 still parses as a colour, so the red fallback is not used and the result is
        // fully transparent blue.
        assertEquals(0x000000ff, ColorUtils.parse("rgba(0,0,255,0)", Color.RED));
    }

    @Test
    public void textCellsDrawNarrowWrapsAndComeBackFromAScaledSize() {
        // A segment whose last character alone overflows leaves an empty line below it.
        CellCustomNormalView narrow = new CellCustomNormalView(bridge.activity);
        narrow.setText("a\nb");
        narrow.setFontSize(12);
        narrow.setFontColor(Color.BLACK);
        narrow.setVerticalAlign(1);
        narrow.layout(0, 0, 6, 30);
        // Only completion is checked: a 6-pixel width forces the wraps, and the draw must finish
        // without throwing.
        narrow.draw(new Canvas(Bitmap.createBitmap(6, 30, Bitmap.Config.ARGB_8888)));

        // Scaled down to fit a narrow cell, the text is back at its size once the cell is wide.
        CellCustomNormalView scaled = new CellCustomNormalView(bridge.activity);
        scaled.setText("Quarterly");
        scaled.setFontSize(24);
        scaled.setTextStyle(2);
        scaled.layout(0, 0, 40, 30);
        // Drawn in a 40-pixel-wide cell, the size-24 text shrinks to fit.
        scaled.draw(new Canvas(Bitmap.createBitmap(400, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(scaled.getPaint().getTextSize() < 24);
        scaled.layout(0, 0, 400, 30);
        // Laid out again at 400 pixels, the next draw restores the set size of 24 instead of
        // keeping the shrunk one.
        scaled.draw(new Canvas(Bitmap.createBitmap(400, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(24, scaled.getPaint().getTextSize(), 0.001f);
    }

    @Test
    public void verticalCentredTextShowsInEveryColumn() throws Exception {
        StringBuilder cells = new StringBuilder();
        for (int col = 0; col < 3; col++) {
            // Each of the three cells holds the same vertical, centred text.
            cells.append(col > 0 ? "," : "").append("{\"position\":{\"row\":0,\"col\":").append(col)
                    .append(",\"rowSpan\":1,\"colSpan\":1},\"style\":{\"font\":{\"size\":12},\"isVerticalText\":true,")
                    .append("\"horizontalAlign\":\"center\"},\"content\":{\"type\":\"text\",\"value\":\"ABC\"}}");
        }
        View report = bridge.view("FCTReportView", 260, 100, new JSONObject().put("options",
                "{\"sizeInfo\":{\"colWidth\":[80,80,80],\"rowHeight\":[80],\"colCount\":3,\"rowCount\":1},\"cells\":[[" + cells + "]]}"));
        bridge.idle(300);
        // A pixel counts when its alpha is above 128 and its red below 128; each column's cell
        // must have at least one.
        for (int col = 0; col < 3; col++) {
            View cell = pane(report, R.id.fr_grid_view).getChildAt(col);
            Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(bitmap));
            int dark = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    dark += Color.alpha(bitmap.getPixel(x, y)) > 128 && Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
                }
            }
            assertTrue("text in column " + col, dark > 0);
        }

        // Bottom-aligned, wrapped vertical text sits in the lower part of a tall cell.
        View bottom = bridge.view("FCTReportView", 100, 120, new JSONObject().put("options",
                "{\"sizeInfo\":{\"colWidth\":[80],\"rowHeight\":[120],\"colCount\":1,\"rowCount\":1},\"cells\":[[{\"position\":"
                        + "{\"row\":0,\"col\":0,\"rowSpan\":1,\"colSpan\":1},\"style\":{\"font\":{\"size\":12},\"isVerticalText\":true,"
                        + "\"verticalAlign\":\"bottom\"},\"content\":{\"type\":\"text\",\"value\":\"AB\"}}]]}"));
        bridge.idle(300);
        View cell = pane(bottom, R.id.fr_grid_view).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        // top starts at the bitmap height and drops to the row of the highest counted pixel.
        int top = bitmap.getHeight();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128 && Color.red(bitmap.getPixel(x, y)) < 128) {
                    top = Math.min(top, y);
                }
            }
        }
        // In a 120-high cell, a first counted pixel below row 60 puts the content in the lower
        // half.
        assertTrue("text starts at " + top, top > 60 && top < bitmap.getHeight());
    }
}
