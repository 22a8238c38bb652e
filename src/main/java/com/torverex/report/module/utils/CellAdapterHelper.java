/*
 * Classifies report cells into integer adapter view types and creates the matching view holder for
 * each type. makeSureCellAdapterType reads a cell's spans, its content type and, for widgets, the
 * widget model type, then stores the result on the cell. createViewHolder later turns that same
 * integer into a holder wrapping a freshly built view. Both methods rely on the same constants, so
 * a new type needs a case in each.
 */
package com.torverex.report.module.utils;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Space;

import com.torverex.button.FCTButtonComponent;
import com.torverex.chart.FCTChartCellComponent;
import com.torverex.checkbox.FCTCheckboxComponent;
import com.torverex.image.FCTImageContentComponent;
import com.torverex.report.module.CellShowHtmlView;
import com.torverex.report.module.SimpleAdapter;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.holder.CellBiasWidgetHolder;
import com.torverex.report.module.holder.CellButtonGroupWidgetHolder;
import com.torverex.report.module.holder.CellButtonWidgetHolder;
import com.torverex.report.module.holder.CellChartWidgetHolder;
import com.torverex.report.module.holder.CellCheckboxHolder;
import com.torverex.report.module.holder.CellFileWidgetHolder;
import com.torverex.report.module.holder.CellHolder;
import com.torverex.report.module.holder.CellImageContentHolder;
import com.torverex.report.module.holder.CellNoViewHolder;
import com.torverex.report.module.holder.CellNormalViewHolder;
import com.torverex.report.module.holder.CellShowHtmlHolder;
import com.torverex.report.module.holder.CellTextWidgetHolder;
import com.torverex.report.module.holder.UnsupportedViewHolder;
import com.torverex.report.module.model.BaseWidgetModel;
import com.torverex.report.module.model.ViewModel;
import com.torverex.report.module.widget.CellCustomNormalView;
import com.torverex.report.module.widget.CellNoViewComponent;
import com.torverex.report.module.widget.FCTCellBiasView;
import com.torverex.report.module.widget.FCTTextCellComponent;
import com.torverex.report.module.widget.FileWidget;
import com.torverex.trigger.ButtonGroupCellView;

public class CellAdapterHelper {

    /**
     * Adapter view-type values run from 0 to 14 without gaps. Every value that
     * makeSureCellAdapterType can choose has a holder in createViewHolder, with 14 handled by the
     * default branch.
     */
    public static final int CELL_NORMAL = 0;

    public static final int CELL_SPACE = 1;

    public static final int CELL_CHART_WIDGET = 2;

    public static final int CELL_TEXT_WIDGET = 3;

    public static final int CELL_BUTTONGROUP_WIDGET = 4;

    public static final int CELL_BUTTON_WIDGET = 5;

    public static final int CELL_FILE_WIDGET = 6;

    public static final int CELL_CHECKBOX = 7;

    public static final int CELL_SHOW_HTML = 8;

    public static final int CELL_IMAGE = 9;

    public static final int CELL_BIAS = 10;

    public static final int CELL_DATE = 11;

    public static final int CELL_SCAN = 12;

    public static final int CELL_COMBO = 13;

    public static final int CELL_UNSUPPORTED = 14;

    /**
     * These are the bounds for the IntRange check on createViewHolder. A value of 15 has no case
     * of its own and falls to the default branch.
     */
    public static final int MIN_CELL_TYPE = CELL_NORMAL;

    public static final int MAX_CELL_TYPE = 15;

    public static void makeSureCellAdapterType(@NonNull Cell cell) {
        // The type starts as unsupported. Any type string not matched below, or a widget whose
        // model type has no case, keeps this value.
        cell.setAdapterType(CELL_UNSUPPORTED);

        // A cell with both spans zero becomes a Space placeholder whatever its content type,
        // because this check comes first.
        if (cell.getColSpan() == 0 && cell.getRowSpan() == 0) {
            cell.setAdapterType(CELL_SPACE);
        } else if ("text".equals(cell.getType())) {
            cell.setAdapterType(CELL_NORMAL);
        } else if ("chart".equals(cell.getType())) {
            cell.setAdapterType(CELL_CHART_WIDGET);
        } else if ("bias".equals(cell.getType())) {
            cell.setAdapterType(CELL_BIAS);
        } else if ("widget".equals(cell.getType())) {
            // Widget cells are split further by the model's own type. A model that is not a
            // BaseWidgetModel leaves the type empty, so no case matches and the cell stays
            // unsupported.
            String type = "";
            ViewModel model = cell.getViewModel();
            if (model instanceof BaseWidgetModel) {
                type = ((BaseWidgetModel) model).getType();
            }
            switch (type) {
                case "text":
                    cell.setAdapterType(CELL_TEXT_WIDGET);
                    break;
                case "buttongroup":
                    cell.setAdapterType(CELL_BUTTONGROUP_WIDGET);
                    break;
                case "button":
                    cell.setAdapterType(CELL_BUTTON_WIDGET);
                    break;
                case "file":
                    cell.setAdapterType(CELL_FILE_WIDGET);
                    break;
                case "combo":
                    cell.setAdapterType(CELL_COMBO);
                    break;
                case "scan":
                    cell.setAdapterType(CELL_SCAN);
                    break;
                case "checkbox":
                    cell.setAdapterType(CELL_CHECKBOX);
                    break;
                // Date, scan and combo widgets get distinct types even though they share one
                // holder class below.
                case "datetime":
                    cell.setAdapterType(CELL_DATE);
                    break;
            }
        } else if ("html".equals(cell.getType())) {
            cell.setAdapterType(CELL_SHOW_HTML);
        } else if ("image".equals(cell.getType())) {
            cell.setAdapterType(CELL_IMAGE);
        }
    }

    /**
     * Each call builds a new view for the given context. The holder class is chosen from viewType
     * alone, not from any cell data.
     */
    public static CellHolder createViewHolder(Context context, @IntRange(from = MIN_CELL_TYPE, to = MAX_CELL_TYPE) int viewType) {
        switch (viewType) {
            case CELL_NORMAL:
                return new CellNormalViewHolder(new CellCustomNormalView(context));
            case CELL_SPACE:
                // Space views render nothing, which suits cells with zero spans.
                return new SimpleAdapter.SpaceViewHolder(new Space(context));
            case CELL_CHART_WIDGET:
                return new CellChartWidgetHolder(new FCTChartCellComponent(context));
            case CELL_TEXT_WIDGET:
                return new CellTextWidgetHolder(new FCTTextCellComponent(context));
            case CELL_BUTTONGROUP_WIDGET:
                return new CellButtonGroupWidgetHolder(new ButtonGroupCellView(context));
            case CELL_BUTTON_WIDGET:
                return new CellButtonWidgetHolder(new FCTButtonComponent(context));
            case CELL_FILE_WIDGET:
                return new CellFileWidgetHolder(new FileWidget(context));
            case CELL_CHECKBOX:
                return new CellCheckboxHolder(new FCTCheckboxComponent(context));
            case CELL_SHOW_HTML:
                return new CellShowHtmlHolder(new CellShowHtmlView(context));
            case CELL_IMAGE:
                return new CellImageContentHolder(new FCTImageContentComponent(context));
            case CELL_BIAS:
                return new CellBiasWidgetHolder(new FCTCellBiasView(context));
            case CELL_DATE:
                // These three types share CellNoViewHolder and differ only in the constant handed
                // to the component.
                return new CellNoViewHolder(new CellNoViewComponent(context, CELL_DATE));
            case CELL_SCAN:
                return new CellNoViewHolder(new CellNoViewComponent(context, CELL_SCAN));
            case CELL_COMBO:
                return new CellNoViewHolder(new CellNoViewComponent(context, CELL_COMBO));
            // Unsupported and any out-of-range value get a plain empty View, so an unknown type
            // does not fail here.
            default:
                return new UnsupportedViewHolder(new View(context));
        }
    }
}
