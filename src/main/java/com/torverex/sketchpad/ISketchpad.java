package com.torverex.sketchpad;

import com.facebook.react.bridge.ReadableMap;

/**
 * Operations behind the sketchpad commands, one method for each command id in
 * FCTSketchpadComponentManager.
 */
public interface ISketchpad {
    /**
     * 设置颜色背景
     *
     * @param color
     */
    void setColorBackground(String color);

    /**
     * 设置图片背景
     *
     * @param uri
     */
    void setImageBackground(String uri);

    /**
     * 移除一次
     */
    void undo();

    /**
     * 重做
     */
    void redo();

    /**
     * 清除
     */
    void clear();

    /**
     * 提交
     */
    void complete();

    /**
     * 设置绘制模式
     * @param type
     * @param option
     */
    void setDrawMode(String type, ReadableMap option);
}
