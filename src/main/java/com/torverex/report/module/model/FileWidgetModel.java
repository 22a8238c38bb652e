/*
 * Holds the state of a file widget: the chosen image URI and count, a drawable, a cached thumbnail
 * and a validity flag.
 */
package com.torverex.report.module.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FileWidgetModel extends BaseWidgetModel {

    private String selectedImageURI;
    private int selectedImageNumber;
    private Drawable imageDrawable;
	/**
	 * A soft reference lets the garbage collector drop the thumbnail under memory pressure, so a
	 * cached bitmap may disappear at any time.
	 */
	private SoftReference<Bitmap> thumb;
	
	private boolean valid;

    public String getSelectedImageURI() {
        return selectedImageURI;
    }

    public void setSelectedImageURI(String selectedImageURI) {
        this.selectedImageURI = selectedImageURI;
    }

    public int getSelectedImageNumber() {
        return selectedImageNumber;
    }

    public void setSelectedImageNumber(int selectedImageNumber) {
        this.selectedImageNumber = selectedImageNumber;
    }

    /**
     * Null until setImageDrawable is called.
     */
    @Nullable
    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(@Nonnull Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

	/**
	 * Returns null when no thumbnail was ever set, or when the collector has cleared the
	 * reference.
	 */
	public Bitmap getThumb() {
		return thumb == null ? null : thumb.get();
	}

	/**
	 * Wraps even a null bitmap, after which getThumb returns null through thumb.get().
	 */
	public void setThumb(Bitmap thumb) {
		this.thumb = new SoftReference<>(thumb);
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
