/*
 * Turns a bias component's JSON into a model that holds an optional backslash flag and an ordered
 * list of texts. It does not extend the widget base, so visibility, enabled state and type are
 * never read here, and content is cast to a JSONObject without a null check.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torverex.report.module.model.BiasComponentModel;

import java.util.ArrayList;
import java.util.List;

public class BiasComponetModelParser implements ViewModelParser<BiasComponentModel> {

    @Override
    @NonNull
    public BiasComponentModel createModel(String type) {
        return new BiasComponentModel();
    }

    @Override
    public void parse(@NonNull BiasComponentModel model, Object content) {
        JSONObject jsonObject = (JSONObject) content;
        // When the key is absent, the setter is not called, so the model keeps the backslash value
        // it was created with.
        if (jsonObject.containsKey("backslash")) {
            model.setBackSlash(jsonObject.getBoolean("backslash"));
        }
        model.setTexts(json2List(jsonObject));
    }

    /**
     * Copies the "texts" array in order, one string per element. Without the array the list is
     * empty.
     */
    private List<String> json2List(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.getJSONArray("texts");
        List<String> data = new ArrayList<String>();
        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
            data.add(jsonArray.getString(i));
        }
        return data;
    }
}
