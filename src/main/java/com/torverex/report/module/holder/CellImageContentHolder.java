package com.torverex.report.module.holder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.torverex.base.wrapper.ImageLoadCallback;
import com.torverex.image.FCTImageContentComponent;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.model.ImageWidgetModel;
import com.torverex.report.module.utils.DrawableFactory;
import com.torverex.report.module.utils.FocusUtil;

public class CellImageContentHolder extends CellHolder {

    private FCTImageContentComponent imageWidget;
    /**
     * The model of the cell bound last; a load for another cell only fills that cell's cache.
     */
    private ImageWidgetModel boundModel;

    public CellImageContentHolder(@NonNull FCTImageContentComponent itemView) {
        super(itemView);
        this.imageWidget = itemView;
    }

    @Override
    public void bindCellData(Cell cell) {
        final ImageWidgetModel model = (ImageWidgetModel) cell.getViewModel();
        boundModel = model;
        // A cached drawable is reused; otherwise one is built from the base64 string and cached on
        // the model once loaded. The previous cell's image is cleared while it loads.
        if(null != model.getImageDrawable()) {
            imageWidget.setImageDrawable(model.getImageDrawable());
        }else {
            imageWidget.setImageDrawable(null);
            DrawableFactory.createImageCellDrawable(model.getBase64String(),model.getLayout(), new ImageLoadCallback<Drawable>() {
                @Override
                public void loadSuccess(Drawable resource) {
                    if (boundModel == model) {
                        imageWidget.setImageDrawable(resource);
                    }
                    model.setImageDrawable(resource);
                }

                // On failure nothing is set or cached, so the next bind tries again.
                @Override
                public void loadFail() {

                }
            });

        }
        // Replaced on each bind so clicks report this cell; focus is cleared from parents after
        // sending.
        this.setCellClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireTargetOnClick((ReactContext) v.getContext(), createClickParas(cell));
                FocusUtil.clearParentFocus(v);
            }
        });
    }
}
