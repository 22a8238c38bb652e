/*
 * Wraps one ImageView that fills this FrameLayout, so a drawable passed to setImageDrawable is
 * shown across the whole frame.
 */
package com.torverex.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Image内容组件
 *
 */
public class FCTImageContentComponent extends FrameLayout {

    private ImageView imageView;

    public FCTImageContentComponent(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs from the constructor, so imageView exists before setImageDrawable can be called;
     * MATCH_PARENT on both axes gives the image the frame's full size.
     */
    protected void initViews(Context context) {
        imageView = new ImageView(context);
        LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, fl);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
