/*
 * Base sketchpad view that fills its parent and links layout requests to NativeRootViewHelper.
 * Every requestLayout that gets through, and every forceLayout, also schedules a traversal through
 * the helper. Requests made while the view's own onLayout runs are dropped. The helper's pending
 * traversal is cancelled once layout ends.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torverex.base.react.NativeRootView;
import com.torverex.base.react.NativeRootViewHelper;

public abstract class AbstractSketchpad extends FrameLayout implements ISketchpad, ISketchpadCallback, NativeRootView {
    private NativeRootViewHelper nativeRootViewHelper;
    /**
     * True only while super.onLayout runs. It is a plain flag rather than a counter, so nested eat
     * and resume calls do not stack.
     */
    private boolean mEatRequestLayout;
    public AbstractSketchpad(Context context) {
        super(context);
        init();
    }

    private void init(){
        nativeRootViewHelper = new NativeRootViewHelper(this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void eatRequestLayout() {
        if(mEatRequestLayout) {
            return;
        }

        mEatRequestLayout = true;
    }

    void resumeRequestLayout() {
        if(mEatRequestLayout) {
            mEatRequestLayout = false;
        }
    }

    @Override
    protected void onLayout ( boolean changed, int l, int t, int r, int b){
        this.eatRequestLayout();

        super.onLayout(changed, l, t, r, b);
        this.resumeRequestLayout();
        nativeRootViewHelper.unscheduleTraversals();
    }

    @Override
    public void requestLayout(){
        if(!mEatRequestLayout) {
            super.requestLayout();
            // The helper is null for any call that arrives before init assigns it.
            if(nativeRootViewHelper != null) {
                nativeRootViewHelper.scheduleTraversals();
            }
        }
    }

    @Override
    public void forceLayout() {
        super.forceLayout();
        if(nativeRootViewHelper != null){
            nativeRootViewHelper.scheduleTraversals();
        }
    }
}
