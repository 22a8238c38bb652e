/*
 * Holds the settings for an image widget: a base64 string, a layout string, a type and a drawable.
 * It keeps its own type field in place of the base class's.
 */
package com.torverex.report.module.model;

import android.graphics.drawable.Drawable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageWidgetModel extends BaseWidgetModel {

    private String base64String;
    private String layout;
    private String type;
    private Drawable imageDrawable;

    /**
     * Null until a drawable has been set.
     */
    @Nullable
    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(@Nonnull Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    /**
     * This override, together with getType, keeps the type in this class's field, so any storage
     * for type in the base class is bypassed.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }
}
