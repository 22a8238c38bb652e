/*
 * Shows a cell value in a text view beside a state icon, both taken from a layout inflated into
 * this container. The constructor loads a normal, error and disabled bitmap chosen by the type
 * argument. setEnabled and setValid then swap among those bitmaps, and the disabled state takes
 * precedence because setValid does nothing while the view is disabled. The remaining setters pass
 * straight through to the inner text view.
 */
package com.torverex.report.module.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.report.R;

public class CellNoViewComponent extends LinearLayout {

    private TextView editText;
    /**
     * Filled by setDrawableIcon during construction, so the state setters swap bitmaps without
     * reloading resources.
     */
    private Bitmap normalBitMap;
    private Bitmap errorBitMap;
    private Bitmap unableBitMap;
    private ImageView editIconView;

    /**
     * Type codes matched by setDrawableIcon; only the first two are compared, so TYPE_COMBO and
     * any other value select the combo icons.
     */
    private final int TYPE_DATETIME = 11;
    private final int TYPE_SCAN = 12;
    private final int TYPE_COMBO = 13;

    public CellNoViewComponent(Context context, int type) {
        this(context, null, type);
    }

    public CellNoViewComponent(Context context, @Nullable AttributeSet attrs, int type) {
        this(context, attrs, 0, type);
    }

    public CellNoViewComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int type) {
        super(context, attrs, defStyleAttr);
        // initViews must run first, because it inflates the layout that holds both the text view
        // and the icon looked up next.
        initViews();
        editIconView = (ImageView) findViewById(R.id.fr_cell_noview_icon);
        editIconView.setVisibility(View.VISIBLE);
        BitmapDrawable editDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.fr_text_edit_normal);
        normalBitMap = editDrawable.getBitmap();
        // setDrawableIcon replaces normalBitMap with this type's normal icon, so the right padding
        // below reserves that icon's width rather than the edit icon's width.
        setDrawableIcon(type);
        editText.setPadding(0, 0, normalBitMap.getWidth(), 0);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.fr_cell_no_view, this);
        editText = (TextView) findViewById(R.id.fr_cell_noview_icon_text);
    }

    public void setWatermark(String watermark) {
        editText.setHint(watermark);
    }

    public void setTextGravity(int gravity) {
        editText.setGravity(gravity);
    }

    public void setViewInvisible(boolean invisible) {
        // INVISIBLE, not GONE, so the cell keeps its space while hidden.
        editText.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        editIconView.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public Paint getPaint() {
        return editText == null ? null : editText.getPaint();
    }

    public void setViewText(String text) {
        editText.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        editText.setTextColor(color);
    }

    public void setTextSize(float size) {
        // The size is read in dp, so it scales with screen density but ignores the user's font
        // scale setting.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The constructor sets no state bitmap; the icon gets one only from this method or from
        // setValid.
        super.setEnabled(enabled);
        if (enabled) {
            editIconView.setImageBitmap(normalBitMap);
        } else {
            editIconView.setImageBitmap(unableBitMap);
        }
    }

    public void setValid(boolean valid) {
        // While disabled, the disabled icon stays and the validity is not remembered, so enabling
        // again shows the normal icon even after setValid(false).
        if (isEnabled()) {
            editIconView.setImageBitmap(valid ? normalBitMap : errorBitMap);
        }
    }

    private void setDrawableIcon(int widgetType) {
        int iconNormal = 0;
        int iconError = 0;
        int iconDisable = 0;
        if (widgetType == TYPE_DATETIME) {
            iconNormal = R.drawable.fr_text_date_normal;
            iconError = R.drawable.fr_text_date_error;
            iconDisable = R.drawable.fr_text_date_disable;
        } else if (widgetType == TYPE_SCAN) {
            iconNormal = R.drawable.fr_text_scan_normal;
            iconError = R.drawable.fr_text_scan_error;
            iconDisable = R.drawable.fr_text_scan_disable;
        } else {
            iconNormal = R.drawable.fr_text_combo_normal;
            iconError = R.drawable.fr_text_combo_error;
            iconDisable = R.drawable.fr_text_combo_disable;
        }
        // Each lookup is cast to BitmapDrawable, so every resource must be a bitmap; any other
        // drawable kind throws ClassCastException during construction.
        BitmapDrawable normalDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), iconNormal);
        normalBitMap = normalDrawable.getBitmap();

        BitmapDrawable errorDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), iconError);
        errorBitMap = errorDrawable.getBitmap();

        BitmapDrawable disableDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), iconDisable);
        unableBitMap = disableDrawable.getBitmap();
    }

}
