/*
 * Binds a cell holding a FileWidgetModel to a FileWidget. It sets the font paint and alignment,
 * then visibility, enabled state, selected count and validity, and shows either a thumbnail image
 * or a count text depending on how many files are selected. A thumbnail decoded from the selected
 * URI is cached on the model so later binds skip decoding. A cell click listener sends the cell's
 * row and column to React Native, but only while the widget is enabled.
 */
package com.torverex.report.module.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ImageTools;
import com.torverex.base.utils.StringUtils;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.model.FileWidgetModel;
import com.torverex.report.module.utils.FocusUtil;
import com.torverex.report.module.widget.FileWidget;

public class CellFileWidgetHolder extends CellHolder {

    private static final String TAG = "FileWidgetHolder";
    private FileWidget widget;

    public CellFileWidgetHolder(FileWidget widget) {
        super(widget);
        this.widget = widget;
    }

    @Override
    public void bindCellData(final Cell cell){
        // Font styling goes through initFontStyleToPaint, which, unlike initWidgetPaint, converts
        // the size from dp to pixels and handles strike-through and shadow.
        initFontStyleToPaint(widget.getPaint(), cell.getFCTFont());
        initViewStyleFromCell(cell);
        initViewValueFromCell(cell);
        this.setCellClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widget.isEnabled()) {
                    fireTargetOnClick((ReactContext) v.getContext(), createClickParas(cell));
                    FocusUtil.clearParentFocus(v);
                }
            }
        });
    }

    private void initViewStyleFromCell(Cell cell) {
        // Unlike initWidgetGravity, the vertical default here is centered and "middle" is not
        // matched, while "top" and "bottom" are. Unknown horizontal values fall back to left.
        int gravity = Gravity.LEFT;
        String textAlign = cell.getHorizontalAlign();
        String verticalAlign = cell.getVerticalAlign();

        if(TextUtils.equals("center",textAlign)){
            gravity = Gravity.CENTER_HORIZONTAL;
        }else if(TextUtils.equals("right",textAlign)){
            gravity = Gravity.RIGHT;
        }else{
            gravity = Gravity.LEFT;
        }

        int gravityVertical = Gravity.CENTER_VERTICAL ;
        if(TextUtils.equals(verticalAlign,"bottom")){
            gravityVertical = Gravity.BOTTOM;
        }else if(TextUtils.equals(verticalAlign,"top")){
            gravityVertical = Gravity.TOP;
        }
        widget.setTextGravity(gravity|gravityVertical);
    }

    private void initViewValueFromCell(Cell cell) {
        FileWidgetModel imageWidgetModel = (FileWidgetModel)cell.getViewModel();
        widget.setVisibility(imageWidgetModel.isVisible() ? View.VISIBLE : View.GONE);
        widget.setEnabled(imageWidgetModel.isEnabled());
        widget.setSelectedCount(imageWidgetModel.getSelectedImageNumber());

        // Zero or one selection shows an image. Two or more hide the image and show the text
        // instead, without changing the image itself.
        if (imageWidgetModel.getSelectedImageNumber() <= 1) {
            widget.setImageVisible(true);
            widget.setTextVisible(false);
            this.setWidgetImageFromModel(imageWidgetModel);
        } else {
            widget.setImageVisible(false);
            widget.setTextVisible(true);
        }
        widget.setValid(imageWidgetModel.isValid());
    }

    private void setWidgetImageFromModel(FileWidgetModel imageWidgetModel) {
        Bitmap thumb = imageWidgetModel.getThumb();
        String selectedImageURI = imageWidgetModel.getSelectedImageURI();
        Drawable imageDrawable = imageWidgetModel.getImageDrawable();

        if (thumb == null && StringUtils.isNotEmpty(selectedImageURI)) {
            // A failed decode is logged and not cached, so the next bind decodes again.
            thumb = ImageTools.createBitmapWithUri(widget.getContext(), Uri.parse(selectedImageURI), 100, 100);
            if (thumb != null) {
                imageWidgetModel.setThumb(thumb);
            } else {
                IFLogger.e(TAG, "缩略图获取失败, URI = " + selectedImageURI);
            }
        }
        // 有数据才显示数据, 否则仍显示缺省小图标
        if (StringUtils.isNotEmpty(selectedImageURI) && thumb != null) {
            widget.setSelectedBitmap(thumb);
        } else if (imageDrawable != null) {
            widget.setImageDrawable(imageDrawable);
        } else {
            widget.setImageDrawable(null);
        }
    }
}
