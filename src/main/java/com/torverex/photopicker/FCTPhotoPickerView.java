/*
 * Shows the device's images in a four-column grid inside a React Native view and reports the
 * user's selection back to JS. init sets up the grid, its adapter and a scroll listener, then
 * starts PhotoMediaCollection. When the media cursor is ready, it is merged with a thumbnail
 * cursor into a PhotoDataModel, which takes the selection mode and preselected items from props
 * and goes to the adapter. Each selection change from the adapter is sent as an
 * onImageSelectionChange event. The layout overrides route layout requests through
 * NativeRootViewHelper, and onDestroy is called when the view is dropped.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.react.NativeRootView;
import com.torverex.base.react.NativeRootViewHelper;
import com.torverex.base.utils.ReactUtils;
import com.torverex.photopicker.data.ImageInfo;
import com.torverex.photopicker.data.PhotoDataModel;
import com.torverex.photopicker.data.PhotoItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FCTPhotoPickerView extends FrameLayout implements NativeRootView {

    /**
     * Number of columns, also used for the item decoration and for the size of the item view
     * cache.
     */
    public static final int SPAN_COUNT = 4;
    public static final String TAG = "FCTPhotoPickerView";

    /**
     * Read only when the media load finishes, so it must be set before then to affect the data
     * model; the default false makes the model single-select.
     */
    private boolean isAllowMultiSelection;
    private RecyclerView mRecyclerView;
    private PhotoPickerRecyclerViewAdapter mAdapter;

    private TextView mEmptyView;
    private RecyclerView.OnScrollListener mScrollListener;

    private NativeRootViewHelper mRootViewHelper;
    /**
     * Preselected items from the selectedImages prop; may be null, and is passed on as it is to
     * the data model.
     */
    private List<PhotoItem> mSelectedPhotoItems;
    private PhotoMediaCollection mCollection = new PhotoMediaCollection();
    private ReactContext mReactContext;

    /**
     * Last scroll state seen by the listener, starting at 0, the idle state; it tells a drag that
     * interrupts a fling from a drag that starts at rest.
     */
    private int mPreScrollState;

    public FCTPhotoPickerView(Context context) {
        super(context);
        init(context);
    }

    public FCTPhotoPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FCTPhotoPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Without a ReactContext nothing is inflated, and mReactContext, the adapter and
        // mRecyclerView stay null, so the view stays empty.
        if (!(context instanceof ReactContext)) {
            IFLogger.e(TAG, "The instance of Context must be ReactContext");
            return;
        }

        mReactContext = (ReactContext) context;
        mRootViewHelper = new NativeRootViewHelper(this);
        initView(context);
        initData();
    }

    private void initView(@NonNull Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_photo_picker_view, this, true);


        // Static and overwritten by each new view: one dp converted to whole pixels, for example 3
        // at a density of 3.0.
        sPaddingItem = (int) PixelUtil.toPixelFromDIP(1f);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyView = (TextView) view.findViewById(R.id.emptyView);

        // The adapter starts with no data; setDataModel fills it once the media load finishes.
        mAdapter = new PhotoPickerRecyclerViewAdapter(context, null);
        mAdapter.setOnSelectedDataChangedListener(
                new PhotoPickerRecyclerViewAdapter.OnSelectedDataChangedListener() {
                    @Override
                    public void onChange(List<PhotoItem> selectedItemList) {
                        sendSelectedEvent(selectedItemList);
                    }
                });
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        mRecyclerView.addItemDecoration(new PhotoItemDecoration(SPAN_COUNT, sPaddingItem));
        mRecyclerView.setHasFixedSize(true);
        // Keeps roughly a screen's worth of cells cached off screen; see getScreenItemViewSize for
        // how the count is derived.
        mRecyclerView.setItemViewCacheSize(getScreenItemViewSize());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);
        mScrollListener = new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The Fresco pipeline is app-wide, so pausing it here also holds back image loads
                // in other views. A fling (settling) pauses it and rest resumes it. A drag pauses
                // it only when it interrupts a fling and otherwise resumes it. Example: settling
                // then dragging stays paused, while idle then dragging resumes.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (mPreScrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            Fresco.getImagePipeline().pause();
                        }else {
                            if (Fresco.getImagePipeline().isPaused()) {
                                Fresco.getImagePipeline().resume();
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }

                // Saved after handling, so the next state change is compared with this one.
                mPreScrollState = newState;
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    private void initData() {
        mCollection.onCreate(mReactContext, new PhotoMediaCollection.Callback() {
            @Override
            public void onPhotoMediaLoadFinished(@NonNull Context context, Cursor data) {
                // The thumbnail cursor is created here and closed once parsed, while the media
                // cursor is only read; a null thumbnail cursor is passed to PhotoDataModel.parse
                // as it is.
                Cursor thumbnailCursor = getThumbnailCursor(context);
                PhotoDataModel photoDataModel = PhotoDataModel.parse(data, thumbnailCursor);
                if (thumbnailCursor != null) {
                    thumbnailCursor.close();
                }

                // Selection mode and preselected items are read now, so props set before the load
                // result arrives take effect, and props set later wait for the next load.
                photoDataModel.setSingleSelected(!isAllowMultiSelection);
                photoDataModel.setSelectedItemList(mSelectedPhotoItems);
                photoDataModel.updateSelected();
                mAdapter.setDataModel(photoDataModel);
            }

            @Override
            public void onPhotoMediaReset() {
                // On reset the adapter is given a null model in place of the one built from the
                // released data.
                mAdapter.setDataModel(null);
            }
        });
        // Loading starts only after the callback is registered; the result arrives through
        // onPhotoMediaLoadFinished.
        mCollection.load(null);
    }

    /**
     * Example: two selected items give a map with images holding two entries. An item that fails
     * JSON conversion is left out, and if the final conversion fails the event goes without an
     * images key. The event is sent to this view's id.
     */
    private void sendSelectedEvent(@NonNull List<PhotoItem> selectedItemList) {
        if (mReactContext != null) {
            JSONArray jsonArray = new JSONArray();
            for (PhotoItem photoItem : selectedItemList) {
                if (photoItem != null) {
                    try {
                        jsonArray.put(ImageInfo.convert(photoItem).toJSONObject());
                    } catch (JSONException e) {
                        IFLogger.e(TAG, "Error in convert to JSONObject");
                    }
                }
            }

            WritableMap event = Arguments.createMap();
            try {
                event.putArray("images", ReactUtils.convertJsonToArray(jsonArray));
            } catch (JSONException e) {
                IFLogger.e(TAG, "Error in convert json to array");
            }
            mReactContext
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onImageSelectionChange", event);
        }
    }

    private Cursor getThumbnailCursor(@NonNull Context context) {
        // Returns all thumbnail rows, unfiltered and unsorted, with image id and file path so
        // PhotoDataModel can match thumbnails to images; the query can return null, which the
        // caller checks.
        return context.getContentResolver()
                .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Images.Thumbnails.IMAGE_ID,
                                MediaStore.Images.Thumbnails.DATA
                        }, null, null, null);
    }

    /**
     * Safe to call on a view whose init bailed out. The collection is destroyed either way. A
     * pipeline that the scroll listener paused is resumed, since no idle state will come now.
     */
    public void onDestroy() {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = null;
            if (Fresco.getImagePipeline().isPaused()) {
                Fresco.getImagePipeline().resume();
            }
        }
        mCollection.onDestroy();
    }

    public void setAllowMultiSelection(boolean allowMultiSelection) {
        isAllowMultiSelection = allowMultiSelection;
    }


    public void setSelectedPhotoItems(List<PhotoItem> photoItemList) {
        mSelectedPhotoItems = photoItemList;
    }


    /**
     * Integer division: 1920 by 1080 gives 1, so 1 × 4 × 4 = 16 cached cells; 2560 by 1080 gives 2
     * and 32; a screen wider than it is tall gives 0.
     */
    private int getScreenItemViewSize() {
        int widthPixels = mReactContext.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = mReactContext.getResources().getDisplayMetrics().heightPixels;
        return (heightPixels / widthPixels) * SPAN_COUNT * SPAN_COUNT;
    }


    /**
     * True only while super.onLayout runs; requestLayout calls made during that pass are dropped
     * instead of going up and scheduling traversals.
     */
    private boolean mEatRequestLayout;

    private void eatRequestLayout() {
        if (!mEatRequestLayout) {
            mEatRequestLayout = true;
        }
    }

    private void resumeRequestLayout() {
        if (mEatRequestLayout) {
            mEatRequestLayout = false;
        }
    }

    /**
     * Item spacing in pixels, set in initView; static, so all pickers share the last value
     * written.
     */
    public static int sPaddingItem;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the pass, the helper is told to unschedule traversals, pairing with the
        // scheduleTraversals calls in requestLayout and forceLayout.
        eatRequestLayout();
        super.onLayout(changed, left, top, right, bottom);
        resumeRequestLayout();
        if (mRootViewHelper != null) {
            mRootViewHelper.unscheduleTraversals();
        }
    }

    @Override
    public void requestLayout() {
        // Outside onLayout, each request also schedules traversals through the helper; the null
        // check covers a view whose init returned early.
        if (!mEatRequestLayout) {
            super.requestLayout();
            if (mRootViewHelper != null) {
                mRootViewHelper.scheduleTraversals();
            }
        }
    }

    @Override
    public void forceLayout() {
        // Unlike requestLayout, this is not suppressed while onLayout runs.
        super.forceLayout();
        if (mRootViewHelper != null) {
            mRootViewHelper.scheduleTraversals();
        }
    }
}
