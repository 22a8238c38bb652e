/*
 * Fallback parser for unknown types. It creates a bare ViewModel, and its parse ignores the
 * content, so the model keeps its defaults.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.torverex.report.module.model.ViewModel;

public class UnsupportedViewModelParser implements ViewModelParser<ViewModel> {

    @Override
    @NonNull
    public ViewModel createModel(String type) {
        return new ViewModel();
    }

    @Override
    public void parse(@NonNull ViewModel model, Object content) {
    }
}
