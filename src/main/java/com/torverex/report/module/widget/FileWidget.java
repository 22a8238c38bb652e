/*
 * Horizontal row that shows the result of a file choice: an image preview, a count text and a
 * trailing icon. The icon reflects the enabled and valid state. All child views are built in
 * render, which every constructor calls. The public setters then update those children directly.
 */
package com.torverex.report.module.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.report.R;

public class FileWidget extends LinearLayout {

    private ImageView resultImgView;
    private TextView resultTxtView;
    private ImageView editButton;

    public FileWidget(Context context) {
        super(context);
        render(context);
    }

    public FileWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public FileWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);
    }

    private void render(Context context) {

        setOrientation(HORIZONTAL);

        resultImgView = new ImageView(context);
        resultTxtView = new TextView(context);
        editButton = new ImageView(context);

        // Zero width with weight 1 on both views makes them split the space left after the
        // wrap-content button equally.
        addView(resultImgView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        addView(resultTxtView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

        LayoutParams editButtonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        addView(editButton, editButtonParams);

        resultTxtView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        resultTxtView.setSingleLine(true);
        resultTxtView.setEllipsize(TextUtils.TruncateAt.END);
        resultImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // This starting icon is replaced the first time setEnabled or setValid runs.
        editButton.setImageResource(R.drawable.fr_text_edit_normal);
    }

    public void setImageVisible(boolean visible){
        resultImgView.setVisibility(visible? VISIBLE : GONE);
    }

    public void setTextVisible(boolean visible){
        resultTxtView.setVisibility(visible? VISIBLE : GONE);
    }

    public void setImageDrawable(Drawable drawable){
        resultImgView.setImageDrawable(drawable);
    }

    public void setSelectedBitmap(Bitmap bitmap) {
        // A null bitmap, or one with a zero width or height, clears the preview instead of showing
        // it.
        if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            resultImgView.setImageBitmap(bitmap);
        } else {
            resultImgView.setImageBitmap(null);
        }
    }

    public void setSelectedCount(int count) {
        // Text appears only for more than one file. For example, 3 fills the format string with 3,
        // while 0 or 1 gives empty text.
        if(count > 1) {
            resultTxtView.setText(String.format(getResources().getString(R.string.files_has_been_upload), count));
        } else {
            resultTxtView.setText("");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling always shows the normal icon, dropping any error icon set earlier by setValid.
        if(enabled) {
            editButton.setImageResource(R.drawable.fr_text_file_normal);
        } else {
            editButton.setImageResource(R.drawable.fr_text_file_disable);
        }
    }

    public void setValid(boolean isOK) {
        // The disabled icon takes precedence over validity. setValid only chooses between normal
        // and error when the view is enabled.
        if(isEnabled()) {
            if (isOK) {
                editButton.setImageResource(R.drawable.fr_text_file_normal);
            } else {
                editButton.setImageResource(R.drawable.fr_text_file_error);
            }
        } else {
            editButton.setImageResource(R.drawable.fr_text_file_disable);
        }
    }

    public Paint getPaint(){
        return resultTxtView == null? null : resultTxtView.getPaint();
    }

    public void setTextGravity(int gravity) {
        resultTxtView.setGravity(gravity);
    }
}
