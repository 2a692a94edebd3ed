/*
 * Shows a preview image with a spinner until a second, full image finishes loading, then swaps to
 * the full image. Both images are PhotoViews stacked in the center of this layout, and a tap on
 * either is passed to the optional click listener.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalmelia.viewlib.photoview.PhotoView;
import com.dalmelia.viewlib.photoview.PhotoViewAttacher;
import com.dalmelia.zmgm.utils.ImageUtils;

public class LoadingImageGroup extends RelativeLayout implements PhotoViewAttacher.OnPhotoTapListener {
    private PhotoView loadImage;
    private PhotoView picImage;
    private ProgressBar loadBar;


    private ImageUtils imageUtils;

    public LoadingImageGroup(Context context) {
        super(context);
        init();
    }

    public LoadingImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingImageGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private OnPhotoClickListener onPhotoClickListener;

    public OnPhotoClickListener getOnPhotoClickListener() {
        return onPhotoClickListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Each view needs its own params object because the centering rules added below change it
        // in place.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadImage = new PhotoView(getContext());
        picImage = new PhotoView(getContext());

        loadImage.setOnPhotoTapListener(this);
        picImage.setOnPhotoTapListener(this);

        loadImage.setLayoutParams(params);
        picImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        picImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Order matters: RelativeLayout draws later children on top, so the spinner covers the
        // preview, which covers the full image.
        addView(picImage);
        addView(loadImage);

        loadBar = new ProgressBar(getContext());

        loadBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) loadBar.getLayoutParams()).addRule(CENTER_IN_PARENT);
        ((LayoutParams) picImage.getLayoutParams()).addRule(CENTER_IN_PARENT);
        ((LayoutParams) loadImage.getLayoutParams()).addRule(CENTER_IN_PARENT);
        addView(loadBar);

        imageUtils = ImageUtils.getInstance();

        // The full image stays hidden but keeps its place in layout until its load finishes.
        picImage.setVisibility(INVISIBLE);
    }

    class LoadListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }

    /**
     * Loads into the preview view while the spinner keeps showing over it.
     */
    public void setLoadImageUri(String loadUri){
        imageUtils.load(loadUri).into(loadImage);
    }

    /**
     * When the load finishes, the preview and spinner leave layout and the full image is shown;
     * nothing changes before then.
     */
    public void setPicImageUri(String picUrl){
        imageUtils.load(picUrl).onFinish(new Runnable() {
            @Override
            public void run() {
                loadImage.setVisibility(GONE);
                loadBar.setVisibility(GONE);
                picImage.setVisibility(VISIBLE);
            }
        }).screenWidth().into(picImage);

    }

    /**
     * A callback to be invoked when the ImageView is tapped with a single
     * tap.
     */
    public interface OnPhotoClickListener {

        void onClick();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (onPhotoClickListener != null){
            onPhotoClickListener.onClick();
        }
    }
}
