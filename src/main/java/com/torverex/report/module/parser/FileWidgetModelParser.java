/*
 * Builds a file widget model: the shared attributes, an optional preview image decoded from the
 * nested "value" object, and then validity plus the selected image's URI and number.
 */
package com.torverex.report.module.parser;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.base.utils.JSONHelper;
import com.torverex.report.module.model.FileWidgetModel;
import com.torverex.report.module.utils.DrawableFactory;

public class FileWidgetModelParser extends BaseWidgetModelParser<FileWidgetModel> {

    @Override
    @NonNull
    public FileWidgetModel createModel(String type) {
        return new FileWidgetModel();
    }

    @Override
    public void parse(@NonNull FileWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            // "value.data" and "value.imageLayout" go to DrawableFactory. Any exception thrown
            // while reading them or building the drawable leaves the model without an image, and
            // the fields after the try block are still parsed.
            if (jsonObject.containsKey("value")) {
                try {
                    JSONObject value = jsonObject.getJSONObject("value");
                    if (value != null && value.containsKey("data")) {
                        Drawable drawable = DrawableFactory.createImageDrawable(value.getString("data"), value.getString("imageLayout"));
                        if (drawable != null) {

                            model.setImageDrawable(drawable);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // valid falls back to true when the key is absent.
            model.setValid(JSONHelper.optBoolean(jsonObject, "valid", true));
            model.setSelectedImageURI(jsonObject.getString("selectedImageURI"));
            model.setSelectedImageNumber(jsonObject.getIntValue("selectedImageNumber"));
        }
    }
}
