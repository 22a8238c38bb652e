/*
 * Stores any content as text through toString, so "text" and "html" components both become a plain
 * string; null content gives an empty string.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.torverex.report.module.model.TextComponentModel;

public class TextComponentModelParser implements ViewModelParser<TextComponentModel> {

    @Override
    @NonNull
    public TextComponentModel createModel(String type) {
        return new TextComponentModel();
    }

    @Override
    public void parse(@NonNull TextComponentModel model, Object content) {
        model.setText(content == null ? "" : content.toString());
    }
}
