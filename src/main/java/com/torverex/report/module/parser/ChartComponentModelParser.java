/*
 * Fills a chart component from JSON, where "action" decides which attributes are read from the
 * nested "chartOptions" object. It does not extend the widget base, and content is cast to a
 * JSONObject and used directly.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.ChartComponentModel;

import org.json.JSONException;

public class ChartComponentModelParser implements ViewModelParser<ChartComponentModel> {

    @Override
    @NonNull
    public ChartComponentModel createModel(String type) {
        return new ChartComponentModel();
    }

    @Override
    public void parse(@NonNull ChartComponentModel model, Object content) {
        JSONObject jsonObject = (JSONObject) content;
        String action = jsonObject.getString("action");
        model.setAction(action);
        JSONObject json = jsonObject.getJSONObject("chartOptions");
        // Without "chartOptions" only the action is stored. The server URL is read for every
        // action; ACTION_LOAD adds chartAttr, ACTION_REFRESH adds subChartAttr and subChartIndex
        // (fallback -1), and any other action reads nothing more.
        if (json != null) {
            model.setServerUrl(json.getString("serverUrl"));
            if (ChartComponentModel.ACTION_LOAD.equals(action)) {
                model.setChartAttr(json.getString("chartAttr"));
            } else if (ChartComponentModel.ACTION_REFRESH.equals(action)) {
                model.setSubChartAttr(json.getString("subChartAttr"));
                model.setSubChartIndex(JSONHelper.optInt(json, "subChartIndex", -1));
            }
        }
    }

    /**
     * Parses a string with org.json. It returns null for null input, and also when parsing throws,
     * after printing the stack trace.
     */
    private org.json.JSONObject createJSON(String string) {
        org.json.JSONObject json = null;
        if (null != string) {
            try {
                json = new org.json.JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
