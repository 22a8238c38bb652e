/*
 * Builds a button group model from widget JSON. After the shared attributes it reads the layout
 * and selection options, turns each "data" entry into a DataItem, and then marks the items that
 * start out selected. How "value" is read depends on the multi-select flag, so that flag is set
 * before the selection step.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.ButtonGroupWidgetModel;
import com.torverex.trigger.data.DataItem;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroupWidgetModelParser extends BaseWidgetModelParser<ButtonGroupWidgetModel> {

    @Override
    @NonNull
    public ButtonGroupWidgetModel createModel(String type) {
        return new ButtonGroupWidgetModel();
    }

    @Override
    public void parse(@NonNull ButtonGroupWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            model.setAdaptive(jsonObject.getBooleanValue("adaptive"));
            model.setColumnsInRow(jsonObject.getIntValue("columnsInRow"));
            model.setMultiSelect(jsonObject.getBooleanValue("isMultiselect"));
            model.setHasChooseAll(jsonObject.getBooleanValue("hasChosenAll"));
            // -1 is passed as the fallback for when "chosenAllKey" is absent.
            model.setChosenAllKey(JSONHelper.optInt(jsonObject, "chosenAllKey", -1));
            model.setValid(JSONHelper.optBoolean(jsonObject, "valid"));
            JSONArray array = jsonObject.getJSONArray("data");
            List<DataItem> items = new ArrayList<>();
            model.setItems(items);
            // A missing "data" array gives size 0 and an empty item list.
            int size = array == null ? 0 : array.size();

            for (int i = 0; i < size; i++) {
                JSONObject item = array.getJSONObject(i);
                DataItem dataItem = new DataItem();
                dataItem.setText(item.getString("text"));
                dataItem.setValue(item.getString("value"));
                items.add(dataItem);
            }

            // In multi-select mode "value" is an array of item indexes. For example, [0, 2, 5]
            // with three items selects items 0 and 2 and skips 5, and null entries are skipped
            // too.
            if (model.isMultiSelect()) {
                JSONArray valueArray = jsonObject.getJSONArray("value");
                size = valueArray == null ? 0 : valueArray.size();
                for (int i = 0; i < size; i++) {
                    Integer index = valueArray.getInteger(i);
                    if (index != null && index >= 0 && index < items.size()) {
                        items.get(index).setSelected(true);
                    }
                }
            } else {
                // In single mode "value" is one index with -1 as the fallback, so an absent value,
                // or one outside 0..size-1 (such as 3 with three items), selects nothing.
                int init = JSONHelper.optInt(jsonObject, "value", -1);
                if (init >= 0 && init < items.size()) {
                    items.get(init).setSelected(true);
                }
            }
        }
    }
}
