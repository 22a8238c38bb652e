/*
 * View model for a cell with a list of texts and a back-slash flag. The flag is a boxed Boolean
 * that starts false, so setBackSlash(null) makes isBackSlash return null.
 */
package com.torverex.report.module.model;

import java.util.List;

public class BiasComponentModel extends ViewModel {
    private List<String> texts;
    private Boolean backSlash = false;

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public Boolean isBackSlash() {
        return backSlash;
    }

    public void setBackSlash(Boolean backSlash) {
        this.backSlash = backSlash;
    }
}
