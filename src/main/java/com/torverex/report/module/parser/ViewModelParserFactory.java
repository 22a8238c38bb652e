/*
 * Chooses a parser by type and returns a filled model. Non-widget content is looked up by
 * component type. For "widget", the widget type is read from the content's "type" key and looked
 * up in a separate map, so "text" means a text component in one map and a text input in the other.
 * An unknown type falls back to a parser that returns an empty ViewModel.
 */
package com.torverex.report.module.parser;

import com.alibaba.fastjson.JSONObject;
import com.torverex.report.module.model.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class ViewModelParserFactory {
    /**
     * Both maps are filled once in the static block and are only read afterwards.
     */
    private static final Map<String, ViewModelParser> componentParserMap = new HashMap<>();
    private static final Map<String, ViewModelParser> widgetParseMap = new HashMap<>();
    private static final ViewModelParser defaultParser = new UnsupportedViewModelParser();

    static {
        componentParserMap.put("text", new TextComponentModelParser());
        componentParserMap.put("html", new TextComponentModelParser());
        componentParserMap.put("chart", new ChartComponentModelParser());
        componentParserMap.put("image", new ImageWidgetModelParser());
        componentParserMap.put("bias", new BiasComponetModelParser());
        widgetParseMap.put("text", new TextWidgetModelParser());
        widgetParseMap.put("buttongroup", new ButtonGroupWidgetModelParser());
        widgetParseMap.put("file", new FileWidgetModelParser());
        widgetParseMap.put("checkbox", new CheckboxWidgetModelParser());
        widgetParseMap.put("button", new ButtonWidgetModelParser());

        widgetParseMap.put("datetime", new NoneViewModelParser());
        widgetParseMap.put("scan", new NoneViewModelParser());
        widgetParseMap.put("combo", new NoneViewModelParser());
    }

    private ViewModelParserFactory() {

    }

    public static ViewModel parse(String componentType, Object content) {
        ViewModelParser parser;
        if ("widget".equals(componentType)) {
            String widgetType = ((JSONObject) content).getString("type");
            parser = widgetParseMap.get(widgetType);
        } else {
            parser = componentParserMap.get(componentType);
        }

        if (parser == null) {
            parser = defaultParser;
        }

        // createModel receives the component type, which is "widget" for every widget; the parsers
        // shown here ignore that argument.
        ViewModel model = parser.createModel(componentType);
        parser.parse(model, content);
        return model;
    }

}
