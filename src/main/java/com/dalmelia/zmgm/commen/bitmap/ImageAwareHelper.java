/*
 * An ImageViewAware whose reported width and height can be overridden, so the image loader sizes
 * its decode to chosen dimensions instead of the view's.
 */
package com.dalmelia.zmgm.commen.bitmap;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * ImageView 的 ImageAware，可指定解码用的宽高（未指定时按 ImageView 自身）
 */
public class ImageAwareHelper extends ImageViewAware {
	private int specialWidth;
	private int specialHeight;

	public ImageAwareHelper(ImageView imageView) {
		super(imageView);
	}

	public void setSpecialWidth(int specialWidth) {
		this.specialWidth = specialWidth;
	}

	public void setSpecialHeight(int specialHeight) {
		this.specialHeight = specialHeight;
	}

	@Override
	public int getWidth() {
		// Zero or less, the default, falls back to the view's own size; the same holds for the
		// height.
		return specialWidth > 0 ? specialWidth : super.getWidth();
	}

	@Override
	public int getHeight() {
		return specialHeight > 0 ? specialHeight : super.getHeight();
	}
}
