package com.torverex.report.module.model;

/**
 * What every widget cell has: whether it shows, whether it takes input, and its widget type.
 */
public class BaseWidgetModel extends ViewModel {
    private boolean visible = true;
    private boolean enabled = true;
    private String type;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
