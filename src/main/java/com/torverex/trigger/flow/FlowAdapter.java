/*
 * Lets a FlowLayout be filled the way a list adapter fills a list: a subclass creates and binds
 * item views, and this class rebuilds or rebinds the layout's children. bindFlowLayout must run
 * first, because both notify methods do nothing while no layout is bound.
 */
package com.torverex.trigger.flow;

import android.view.View;
import android.view.ViewGroup;

public abstract class FlowAdapter {
    private FlowLayout flowLayout;

    /**
     * 绑定 FlowLayout, 一个FlowAdapter只能绑定一个FlowLayout
     */
    public void bindFlowLayout(FlowLayout flowLayout) {
        // Only the first layout bound is kept; any later call is ignored.
        if (this.flowLayout == null) {
            this.flowLayout = flowLayout;
        }
    }

    /**
     * 创建Item的布局，类似ListView中的convertView
     */
    public abstract View createView(int position);

    /**
     * 绑定Item数据和控件
     */
    public abstract void bindView(View convertView, int position);

    /**
     * 总共有多少Item
     */
    public int getCount() {
        // The default of zero makes notifyDataSetChanged clear the layout and add nothing unless a
        // subclass overrides it.
        return 0;
    }

    /**
     * 数据发生变化时调用该方法更新视图布局
     */
    public void notifyDataSetChanged() {
        if (flowLayout != null) {
            // Every child is discarded and recreated, so views are not reused across refreshes.
            flowLayout.removeAllViews();
            int count= getCount();
            for (int i = 0; i < count; i++) {
                View view = createView(i);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                bindView(view, i);
                flowLayout.addView(view);
            }
        }
    }

    /**
     * 更新指定位置的Item数据和控件
     */
    public void notifyItemChanged(int position) {
        if (flowLayout != null) {
            // Child index equals item position because items are added in order; a position with
            // no child is skipped.
            View convertView = flowLayout.getChildAt(position);
            if (convertView != null) {
                bindView(convertView, position);
            }
        }
    }
}
