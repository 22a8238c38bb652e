package com.torverex.base.react;

import android.view.View;

public class NativeRootViewHelper {

    /**
     * Set on schedule so repeated calls post the runnable only once; the pass clears it when it
     * runs, so a later schedule posts a new one.
     */
    private boolean mTraversalScheduled;
    private View rootView;

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            mTraversalScheduled = false;
            // Measures at the view's current size with EXACTLY and lays it out at its current
            // bounds. The view keeps its size while its children are re-measured and re-laid out.
            rootView.measure(
                View.MeasureSpec.makeMeasureSpec(rootView.getWidth(),
                    View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rootView.getHeight(),
                    View.MeasureSpec.EXACTLY));
            rootView.layout(rootView.getLeft(), rootView.getTop(),
                rootView.getRight(), rootView.getBottom());
        }
    };

    public NativeRootViewHelper(View rootView) {
        this.rootView = rootView;
    }


    public void scheduleTraversals() {
        if (!mTraversalScheduled) {
            mTraversalScheduled = true;
            rootView.post(measureAndLayout);
        }
    }

    public void unscheduleTraversals() {
        if (mTraversalScheduled) {
            mTraversalScheduled = false;
            // Removes a pending pass. A pass that has already run is unaffected.
            rootView.removeCallbacks(measureAndLayout);
        }
    }
}
