/*
 * Builds a text input model from widget JSON: the shared attributes, then input-mode flags,
 * watermark, font size, color, current and cell text, numeric limits and validity.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.TextWidgetModel;

public class TextWidgetModelParser extends BaseWidgetModelParser<TextWidgetModel> {

    @Override
    @NonNull
    public TextWidgetModel createModel(String type) {
        return new TextWidgetModel();
    }

    @Override
    public void parse(@NonNull TextWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            // The three mode flags use getBooleanValue, which gives false for absent keys.
            model.setMultiLine(jsonObject.getBooleanValue("isMultiline"));
            model.setPassword(jsonObject.getBooleanValue("isPassword"));
            model.setNumber(jsonObject.getBooleanValue("isNumber"));
            model.setWatermark(jsonObject.getString("watermark"));
            model.setFontSize(JSONHelper.optInt(jsonObject, "fontSize", 11));
            // Unlike the button and checkbox parsers, no fallback color is passed here, so the
            // result is whatever the one-argument ColorUtils.parse returns.
            model.setTextColor(ColorUtils.parse(jsonObject.getString("color")));
            model.setText(JSONHelper.optString(jsonObject, "text"));
            model.setCellText(JSONHelper.optString(jsonObject, "cellText"));
            model.setAllowDecimal(JSONHelper.optBoolean(jsonObject, "allowDecimal"));
            model.setAllowNegative(JSONHelper.optBoolean(jsonObject, "allowNegative"));
            // valid falls back to true, so the input counts as valid unless the JSON says
            // otherwise.
            model.setValid(JSONHelper.optBoolean(jsonObject, "valid", true));
        }
    }
}
