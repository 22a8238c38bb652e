/*
 * Contract for turning report JSON into view models in two steps: createModel builds an empty
 * model, and parse then fills it from the content.
 */
package com.torverex.report.module.parser;

import android.support.annotation.NonNull;

import com.torverex.report.module.model.ViewModel;

public interface ViewModelParser<T extends ViewModel> {

    @NonNull
    T createModel(String type);

    /**
     * 将后台传过来的数据解析成Model
     *
     * @param model   要填充属性的Model
     * @param content 后台下发的数据
     */
    void parse(@NonNull T model, Object content);

}
