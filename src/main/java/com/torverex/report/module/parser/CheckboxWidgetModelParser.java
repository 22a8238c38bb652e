/*
 * Builds a checkbox model from widget JSON: the shared attributes, then label, checked state, font
 * size and text color.
 */
package com.torverex.report.module.parser;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.CheckboxWidgetModel;

public class CheckboxWidgetModelParser extends BaseWidgetModelParser<CheckboxWidgetModel> {

    @Override
    @NonNull
    public CheckboxWidgetModel createModel(String type) {
        return new CheckboxWidgetModel();
    }

    @Override
    public void parse(@NonNull CheckboxWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            model.setText(jsonObject.getString("text"));
            // "value" is read as a boolean. getBooleanValue gives false when the key is absent, so
            // the box starts unchecked.
            model.setChecked(jsonObject.getBooleanValue("value"));
            // 11 is the fallback font size, and black is the fallback color on the next line.
            model.setFontSize(JSONHelper.optInt(jsonObject, "fontSize", 11));
            model.setColor(ColorUtils.parse(jsonObject.getString("color"), Color.BLACK));
        }
    }
}
