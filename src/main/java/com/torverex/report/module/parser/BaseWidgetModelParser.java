/*
 * Fills the attributes that every widget parser shares. Each subclass calls super.parse first and
 * then reads its own keys, so content must be a fastjson JSONObject or null.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.BaseWidgetModel;

public abstract class BaseWidgetModelParser<T extends BaseWidgetModel> implements ViewModelParser<T> {

    /**
     * 设置通用属性
     */
    @Override
    public void parse(@NonNull T model, Object content) {
        JSONObject jsonObject = (JSONObject) content;
        if (jsonObject != null) {
            // Both flags are stored negated: "invisible": true gives setVisible(false), and
            // "disabled": true gives setEnabled(false).
            boolean invisible = JSONHelper.optBoolean(jsonObject, "invisible");
            model.setVisible(!invisible);
            boolean disabled = JSONHelper.optBoolean(jsonObject, "disabled");
            model.setEnabled(!disabled);
            model.setType(jsonObject.getString("type"));
        }
    }
}
