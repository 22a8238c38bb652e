package com.torverex.sketchpad;

/**
 * Notifications from the layer stack back to the host view. Their names match the events that
 * FCTSketchpadComponentManager exports.
 */
public interface ISketchpadCallback {
    /**
     * 栈变化时回调监听
     *
     * @param undoStackSize 可undo数
     * @param redoStackSize 可redo数
     */
    void onSketchStackChanged(int undoStackSize, int redoStackSize);

    /**
     * 提交时回调监听
     */
    void onSketchComplete();

    void onSketchMessage(String message);
}
