/*
 * Builds a button model from widget JSON: the shared attributes first, then text, font size, icon
 * and three colors. Each color string goes to ColorUtils.parse together with a fixed fallback
 * color.
 */
package com.torverex.report.module.parser;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.ButtonWidgetModel;

public class ButtonWidgetModelParser extends BaseWidgetModelParser<ButtonWidgetModel> {

    /**
     * This is the default background. The pressed default below uses the same RGB with alpha 175
     * instead of 255, so it draws partly transparent.
     */
    private static final int DEFAULT_NORMAL_COLOR = Color.argb(255, 31, 173, 229);
    private static final int DEFAULT_PRESS_COLOR = Color.argb(175, 31, 173, 229);

    @Override
    @NonNull
    public ButtonWidgetModel createModel(String type) {
        return new ButtonWidgetModel();
    }

    @Override
    public void parse(@NonNull ButtonWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            model.setText(jsonObject.getString("text"));
            // 11 is the fallback font size, and black is the fallback text color on the next line.
            model.setFontSize(JSONHelper.optInt(jsonObject, "fontSize", 11));
            model.setTextColor(ColorUtils.parse(jsonObject.getString("color"), Color.BLACK));
            model.setNormalBackgroundColor(ColorUtils.parse(jsonObject.getString("normalBackgroundColor"), DEFAULT_NORMAL_COLOR));
            model.setPressBackgroundColor(ColorUtils.parse(jsonObject.getString("pressBackgroundColor"), DEFAULT_PRESS_COLOR));
            model.setIconString(jsonObject.getString("icon"));
        }
    }
}
