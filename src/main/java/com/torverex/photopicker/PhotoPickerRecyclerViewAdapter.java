/*
 * Shows a PhotoDataModel's items as a grid of square PhotoItemView cells and toggles selection
 * when a cell is clicked. A click is checked against the data model's add and remove rules first.
 * Only when the model accepts the change is the item's flag flipped and the cell redrawn, and in
 * single-selection mode the previously selected cell is cleared too. After every click, whether it
 * succeeded or not, the listener receives the model's current selected list.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.internal.Objects;
import com.torverex.photopicker.data.PhotoDataModel;
import com.torverex.photopicker.data.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerRecyclerViewAdapter extends RecyclerView.Adapter<PhotoPickerRecyclerViewAdapter.ViewHolder> implements PhotoItemView.OnPhotoItemClickListener {

    private static final int ITEM_VIEW_TYPE_PHOTO = 1;

    private final Context mContext;
    /**
     * Side length of each cell in pixels. For example, a 1080 px wide screen with 3 columns and 8
     * px padding gives (1080 - 2*8) / 3 = 354, and integer division drops any remainder.
     */
    private int mPhotoImageSize;
    private PhotoDataModel mDataModel;
    private OnSelectedDataChangedListener mSelectedDataChangedListener;

    public PhotoPickerRecyclerViewAdapter(@NonNull Context context, @Nullable PhotoDataModel dataModel) {
        mContext = context;
        mDataModel = dataModel;
        // SPAN_COUNT columns separated by one padding fewer
        mPhotoImageSize = (mContext.getResources().getDisplayMetrics().widthPixels
                - FCTPhotoPickerView.sPaddingItem * (FCTPhotoPickerView.SPAN_COUNT - 1)) / FCTPhotoPickerView.SPAN_COUNT;
    }

    public void setDataModel(@Nullable PhotoDataModel dataModel) {
        if (dataModel == null) {
            // Notified before the model is cleared, so getItemCount still reports the old number
            // of rows being removed.
            notifyItemRangeRemoved(0, getItemCount());
            mDataModel = null;
            return;
        }
        mDataModel = dataModel;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the photo type, though getItemViewType only
        // returns that one.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_PHOTO: {
                PhotoItemView photoItemView = new PhotoItemView(mContext);
                // Every cell gets the same size, precomputed in the constructor.
                photoItemView.setPreBindData(new PhotoItemView.PreBindData(mPhotoImageSize));
                photoItemView.setOnItemClickListener(this);
                viewHolder = new ViewHolder(photoItemView);
                break;
            }
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        PhotoItem photoItem = getItem(i);
        if (photoItem != null) {
            // The position is passed along so the click callback can report which row to redraw.
            viewHolder.photoItemView.bindData(photoItem, i);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_VIEW_TYPE_PHOTO;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        if (mDataModel == null) {
            return 0;
        }

        return mDataModel.getItemList().size();
    }

    @Nullable
    private PhotoItem getItem(int position) {
        if (mDataModel == null) {
            return null;
        }

        List<PhotoItem> photoItems = mDataModel.getItemList();
        return photoItems.get(position);
    }

    @Override
    public void onClick(@NonNull PhotoItem data, int position) {
        // Snapshot of the selection before the change; in single mode addSelected clears the
        // model's list, and the previous item would otherwise be lost.
        final List<PhotoItem> selectedItemList = new ArrayList<PhotoItem>();
        selectedItemList.addAll(mDataModel.getSelectedItemList());
        boolean success;
        if (data.isSelected()) {
            success = mDataModel.removeSelected(data);
        } else {
            success = mDataModel.addSelected(data);
        }
        if (success) {
            // The flag is flipped only after the model accepted the change, which keeps the item's
            // flag and the model's list in step.
            data.setSelected(!data.isSelected());
            notifyItemChanged(position);
            // in single selection mode, deselect the previously selected item
            if(mDataModel.isSingleSelected() && !selectedItemList.isEmpty()) {
                // Single mode holds at most one item, so index 0 is the previous selection.
                PhotoItem item = selectedItemList.get(0);
                item.setSelected(false);
                // The row is found by uri because its position is not otherwise known; -1 means
                // the item is no longer in the list.
                int index = getSelectedItemIndex(item);
                if(index != -1){
                    notifyItemChanged(index);
                }
            }
        }
        if (mSelectedDataChangedListener != null) {
            mSelectedDataChangedListener.onChange(mDataModel.getSelectedItemList());
        }
    }

    private int getSelectedItemIndex(PhotoItem selectedItem){
        List<PhotoItem> photoItemList = mDataModel.getItemList();
        for(int i = 0,length = photoItemList.size();i < length;i++){
            // Objects.equal treats two null uris as equal.
            if(Objects.equal(photoItemList.get(i).getUri(),selectedItem.getUri())){
                return i;
            }
        }
        return -1;
    }

    public void setOnSelectedDataChangedListener(OnSelectedDataChangedListener listener) {
        mSelectedDataChangedListener = listener;
    }

    public interface OnSelectedDataChangedListener {
        void onChange(List<PhotoItem> items);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        PhotoItemView photoItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder building holders only around PhotoItemView.
            photoItemView = (PhotoItemView) itemView;
        }
    }
}
