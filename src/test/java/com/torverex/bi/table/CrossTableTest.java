/*
 * Covers the cross table, which reads a JSON options string into a grid of cells asynchronously
 * and then shows it in child table views. In those views the frozen head row and head column sit
 * apart from the scrolling body. The checks build the options from cell JSON, idle until the grid
 * is shown, and then inspect the children. Taps are checked to become onCellClicked events with
 * the row, the column and a type that tells the icon from the text. Separate checks show how
 * styles are merged, how covered cells point at their merged cell, and how a group row stays
 * pinned while rows scroll under it.
 */
package com.torverex.bi.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverex.BridgeTest;
import com.torverex.bi.table.bean.Grid;
import com.torverex.bi.table.util.InitTableOptionsTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CrossTableTest extends BridgeTest {

    /**
     * Builds one cell's JSON. A non-null style is spliced in as raw JSON, and the closing brace
     * stays last so callers can add fields just before it with replaceFirst.
     */
    private static String cell(String text, int row, int col, int rowSpan, int colSpan, String style) {
        return "{\"text\":\"" + text + "\",\"row\":" + row + ",\"col\":" + col + ",\"rowSpan\":" + rowSpan + ",\"colSpan\":" + colSpan
                + (style == null ? "" : ",\"style\":" + style) + "}";
    }

    /**
     * Three rows of three columns: a frozen head row and column, a two-row merged cell, a star icon.
     */
    private static final String TABLE = "{\"defaultStyle\":{\"textColor\":\"#1a1a1a\",\"textAlign\":\"left\",\"textSize\":12,\"paddingLeft\":4},"
            + "\"frozenRow\":1,\"frozenCol\":1,\"rowSize\":3,\"colSize\":3,\"widthList\":[70,80,60],\"heightList\":[30,30,30],"
            + "\"page\":{\"showLeftTip\":false,\"leftTip\":\"\",\"showRightTip\":false,\"rightTip\":\"\"},\"data\":["
            + "[" + cell("Region", 0, 0, 1, 1, null) + "," + cell("Tea", 0, 1, 1, 1, null) + "," + cell("Coffee", 0, 2, 1, 1, null) + "],"
            + "[" + cell("North", 1, 0, 2, 1, null) + "," + cell("120", 1, 1, 1, 1, "{\"icon\":\"star\",\"iconPosition\":\"right\",\"textSize\":0}") + "," + cell("80", 1, 2, 1, 1, null) + "],"
            + "[" + cell("", 2, 0, 0, 0, null) + "," + cell("60", 2, 1, 1, 1, null) + "," + cell("75", 2, 2, 1, 1, null) + "]]}";

    @Test
    public void crossTableShowsItsQuadrantsAndSendsTappedCells() throws Exception {
        bridge.call("FCTIconRegistry", "registerGlyph", new JSONArray("[{\"star\":[\"2605\",14,\"#ffaa00\"]}]"));
        FCTCrossTableView table = (FCTCrossTableView) bridge.view("FCTBICrossTableView", 300, 150, new JSONObject().put("options", TABLE));
        bridge.idle(300);
        // Child 3 is the scrolling body. With one frozen row and one frozen column it holds the
        // remaining 2 columns by 2 rows, which is 4 items.
        FCTTableView body = (FCTTableView) table.getChildAt(3);
        assertEquals(2, body.getColCount());
        assertEquals(4, body.getAdapter().getItemCount());
        // The first body item is the starred 120 cell, and its second child holds the icon's
        // character from the registered glyph.
        ViewGroup starred = (ViewGroup) body.getChildAt(0);
        assertEquals("★", ((TextView) starred.getChildAt(1)).getText().toString());
        FCTTableView left = (FCTTableView) table.getChildAt(1);
        // Child 1 is the frozen left column, and its first item is 60 high because North spans two
        // 30-high rows.
        assertEquals(60, left.getChildAt(0).getHeight());

        // x 190 lies past the 70 and 80 column widths and y 45 falls in the second 30-high row, so
        // the tap lands on column 2, row 1 with type 0.
        bridge.tap(190, 45);
        assertEquals("event RCTEventEmitter.receiveEvent [" + table.getId() + ",\"onCellClicked\",{\"col\":2,\"row\":1,\"type\":0}]", last());
        // The 70 px frozen column plus the icon's left edge and 4 px puts the tap on the star of
        // cell (1,1), which reports type 1 instead of 0.
        bridge.tap(70 + starred.getChildAt(1).getLeft() + 4, 45);
        assertEquals("event RCTEventEmitter.receiveEvent [" + table.getId() + ",\"onCellClicked\",{\"col\":1,\"row\":1,\"type\":1}]", last());
    }

    @Test
    public void optionsReaderMergesStylesAndRelatesMergedCells() throws Exception {
        final Grid[] loaded = new Grid[2];
        final boolean[] badJsonAnswered = {false};
        // Three readers run together: the full table, the JSON text null, and a cut-off document.
        // The null input and the broken JSON both reach their callback with a null grid instead of
        // throwing.
        new InitTableOptionsTask(grid -> loaded[0] = grid).execute(TABLE);
        new InitTableOptionsTask(grid -> loaded[1] = grid).execute("null");
        new InitTableOptionsTask(grid -> badJsonAnswered[0] = grid == null).execute("{\"data\":[[");
        bridge.idle(300);
        Grid grid = loaded[0];
        // A cell with no style shares the defaultStyle instance itself. A cell with its own style
        // gets the default's values for the fields it leaves unset, so the star cell's 0 size
        // becomes 12 and it takes the default text color.
        assertSame(grid.getDefaultStyle(), grid.getData().get(0).get(0).getStyle());
        assertEquals("star", grid.getData().get(1).get(1).getStyle().getIcon());
        assertEquals(12f, grid.getData().get(1).get(1).getStyle().getTextSize(), 0f);
        assertEquals("#1a1a1a", grid.getData().get(1).get(1).getStyle().getTextColor());
        // The covered cell's target is the same object as the North cell that spans it.
        assertSame(grid.getData().get(1).get(0), grid.getData().get(2).get(0).getTarget());
        assertNull(loaded[1]);
        assertTrue(badJsonAnswered[0]);
    }

    @Test
    public void optionsWithoutPageOrDefaultStyleStillShow() throws Exception {
        // Without page or defaultStyle keys and with nothing frozen, the body still holds both
        // cells of the single row.
        FCTCrossTableView table = (FCTCrossTableView) bridge.view("FCTBICrossTableView", 300, 150, new JSONObject().put("options",
                "{\"rowSize\":1,\"colSize\":2,\"widthList\":[70,80],\"heightList\":[30],\"data\":[[" + cell("A", 0, 0, 1, 1, null) + "," + cell("B", 0, 1, 1, 1, null) + "]]}"));
        bridge.idle(300);
        FCTTableView body = (FCTTableView) table.getChildAt(3);
        assertEquals(2, body.getAdapter().getItemCount());
        // Each body item nests its text one group deeper than the starred item did, and the second
        // item's text is B.
        assertEquals("B", ((TextView) ((ViewGroup) ((ViewGroup) body.getChildAt(1)).getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void aGroupRowStaysPinnedOverTheRowsScrolledUnderItAndTakesTheirTaps() throws Exception {
        // Row 1 is a layer-0 group row with a red background, and rows 2 to 11 are layer-1 rows
        // under it. The layer field is inserted just before each cell's closing brace.
        StringBuilder rows = new StringBuilder("[" + cell("Region", 0, 0, 1, 1, null) + "],["
                + cell("North", 1, 0, 1, 1, "{\"background\":\"#ff0000\"}").replaceFirst("}$", ",\"layer\":0}") + "]");
        for (int row = 2; row < 12; row++) {
            rows.append(",[").append(cell("City " + row, row, 0, 1, 1, null).replaceFirst("}$", ",\"layer\":1}")).append("]");
        }
        FCTCrossTableView table = (FCTCrossTableView) bridge.view("FCTBICrossTableView", 100, 150, new JSONObject().put("options",
                "{\"defaultStyle\":{\"background\":\"#ffffff\"},\"frozenRow\":1,\"rowSize\":12,\"colSize\":1,\"widthList\":[100],"
                        + "\"heightList\":[30,30,30,30,30,30,30,30,30,30,30,30],\"data\":[" + rows + "]}"));
        bridge.idle(300);
        // Scrolling the body by 120 px, four rows, moves the group row out of its place. Drawing
        // still shows red at y 35, just below the 30 px head, so the group row is pinned there.
        table.getChildAt(3).scrollBy(0, 120);
        bridge.idle(0);
        Bitmap bitmap = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(90, 35));
        // A tap on the pinned strip reports group row 1, not the row scrolled beneath it.
        bridge.tap(50, 40);
        assertEquals("event RCTEventEmitter.receiveEvent [" + table.getId() + ",\"onCellClicked\",{\"col\":0,\"row\":1,\"type\":0}]", last());
    }
}
