/*
 * Describes one chart request: the server path, the chart attribute, the sub-chart attribute and
 * index, and the action kind. Only getters and setters are provided.
 */
package com.torverex.report.module.model;

public class ChartComponentModel extends ViewModel {

    /**
     * The intended values for the action field; setAction does not check that its argument is one
     * of them.
     */
    public static final String ACTION_LOAD = "load";
    public static final String ACTION_REFRESH = "refresh";

    /**
     * 当前请求的服务器根路径
     */
    private String serverUrl;

    /**
     * 当前请求的图表属性
     */
    private String chartAttr;

    /**
     * 当前请求的子图表属性
     */
    private String subChartAttr;

    /**
     * 当前请求的子图表索引
     */
    private int subChartIndex;

    /**
     * 请求类型
     */
    private String action;

    /**
     * Returns null until setAction is called.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getChartAttr() {
        return chartAttr;
    }

    public void setChartAttr(String chartAttr) {
        this.chartAttr = chartAttr;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getSubChartAttr() {
        return subChartAttr;
    }

    public void setSubChartAttr(String subChartAttr) {
        this.subChartAttr = subChartAttr;
    }

    /**
     * Defaults to 0 when never set, which cannot be told apart from an explicit index of 0.
     */
    public int getSubChartIndex() {
        return subChartIndex;
    }

    public void setSubChartIndex(int subChartIndex) {
        this.subChartIndex = subChartIndex;
    }
}
