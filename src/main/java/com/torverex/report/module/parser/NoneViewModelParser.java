/*
 * Fills the model shared by widget types that get no dedicated parser; the factory maps
 * "datetime", "scan" and "combo" here. Besides the shared attributes it keeps text, a watermark,
 * and validity, which falls back to true.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.NoneViewWidgetModel;

public class NoneViewModelParser extends BaseWidgetModelParser<NoneViewWidgetModel> {

    @Override
    @NonNull
    public NoneViewWidgetModel createModel(String type) {
        return new NoneViewWidgetModel();
    }

    @Override
    public void parse(@NonNull NoneViewWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            model.setText(jsonObject.getString("text"));
            model.setValid(JSONHelper.optBoolean(jsonObject, "valid", true));
            model.setWatermark(jsonObject.getString("watermark"));
        }
    }
}
