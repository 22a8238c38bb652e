/*
 * Builds an image model from JSON: the shared attributes, then the image data string and its
 * layout. The factory registers this parser for the "image" component type, not as a widget.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.torverex.report.module.model.ImageWidgetModel;

public class ImageWidgetModelParser extends BaseWidgetModelParser<ImageWidgetModel> {

    @Override
    @NonNull
    public ImageWidgetModel createModel(String type) {
        return new ImageWidgetModel();
    }

    @Override
    public void parse(@NonNull ImageWidgetModel model, Object content) {
        super.parse(model, content);
        JSONObject jsonObject = (JSONObject) content;
        if (null != jsonObject) {
            model.setType(jsonObject.getString("type"));
            // The "data" string is stored as given; no decoding happens here.
            model.setBase64String(jsonObject.getString("data"));
            model.setLayout(jsonObject.getString("layout"));
        }
    }
}
