/*
 * One cell of the photo grid: a Fresco drawee showing a downsized still of the item's image, and a
 * checkbox mark shown when the item is selected. The owner must call setPreBindData before
 * bindData, since the image request reads its target size from it. bindData can then be called
 * again when the cell is reused. Taps on the image go, with the item and its position, to the
 * listener set through setOnItemClickListener.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torverex.photopicker.data.PhotoItem;

public class PhotoItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Shared by all cells: animated images are decoded as a single still frame, with the
     * preview-frame option on.
     */
    private static final ImageDecodeOptions DECODE_OPTIONS =
            ImageDecodeOptions.newBuilder().setForceStaticImage(true).setDecodePreviewFrame(true).build();

    private PhotoItem mData;
    /**
     * Position at bind time, passed back on click so the listener gets it together with the item.
     */
    private int mPosition;
    private SimpleDraweeView mImageView;
    private OnPhotoItemClickListener mItemClickListener;
    private ImageView mCheckboxImage;
    private PreBindData mPreBindData;

    public PhotoItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PhotoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this frame and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_photo_item, this, true);
        mImageView = (SimpleDraweeView) findViewById(R.id.imageView);
        mCheckboxImage = (ImageView) findViewById(R.id.checkbox);
        // Only the image takes clicks, and onClick checks the source view for that reason.
        mImageView.setOnClickListener(this);
    }


    public void bindData(@NonNull PhotoItem data, int position) {
        mData = data;
        mPosition = position;
        setImage();
        setCheckboxSelected();
    }

    private void setCheckboxSelected() {
        // INVISIBLE rather than GONE keeps the checkbox's space, so the cell does not shift when
        // the selection changes.
        mCheckboxImage.setVisibility(mData.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }


    public void setPreBindData(@NonNull PreBindData preBindData) {
        this.mPreBindData = preBindData;
    }

    public void setOnItemClickListener(OnPhotoItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private void setImage() {
        Uri uri = mData.getUri();
        // Decodes at viewSize by viewSize pixels; for example, a 4000×3000 photo in a 270-pixel
        // cell is downsampled close to cell size rather than decoded at full resolution.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setImageDecodeOptions(DECODE_OPTIONS)
                .setResizeOptions(new ResizeOptions(mPreBindData.viewSize, mPreBindData.viewSize))
                .build();
        // Passing the drawee's current controller lets Fresco reuse it when the cell is rebound
        // instead of always building a fresh one.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mImageView.getController())
                .build();
        mImageView.setController(controller);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageView) {
            if (mItemClickListener != null) {
                mItemClickListener.onClick(mData, mPosition);
            }
        }
    }

    /**
     * Values known before binding; viewSize is the square target size in pixels for decoding and
     * is read directly by setImage.
     */
    public static class PreBindData {
        int viewSize;

        public PreBindData(int viewSize) {
            this.viewSize = viewSize;
        }
    }

    public interface OnPhotoItemClickListener {
        void onClick(@NonNull PhotoItem photoItem, int position);
    }
}
