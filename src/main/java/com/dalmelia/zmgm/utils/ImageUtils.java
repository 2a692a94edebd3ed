/*
 * Wraps Picasso behind a lazily created singleton and a small builder. load returns an
 * ImageRequestCreator that holds either a resource id or a URL. Its chained setters record size,
 * placeholder, error image, corner radius and a finish callback, and several of them also rewrite
 * the URL through ImageUrlsUtil. into turns the collected options into one Picasso request, so
 * nothing is loaded until into is called and every setter must come before it.
 */
package com.dalmelia.zmgm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class ImageUtils {
	private Picasso picasso;
	
	private ImageUtils(Context context){
		picasso = Picasso.with(context);
	}
	
	private static ImageUtils instance;
	
	/**
	 * The instance is built on the first call from UIUtils.getContext(), and later calls reuse it.
	 */
	public static ImageUtils getInstance(){
		if(instance==null){
			instance = new ImageUtils(UIUtils.getContext());
		}
		return instance;
	}
 
	public ImageRequestCreator load(String url){
		return new ImageRequestCreator(picasso, url);
	}

    public ImageRequestCreator load(int resId){
        return new ImageRequestCreator(picasso, resId);
    }
	
	/**
	 * Int fields left at 0 mean "not set", and into skips each option whose value is not positive.
	 */
	public class ImageRequestCreator{
	    private String url;
		private Picasso picasso;
		private int placeholderResId;
		private int errorDefaultResId;
		private int pixels=0;
		private int targetWidth,targetHeight;
		private int toLoadResId=0;
		private boolean isSetSize;
		private Runnable runnable;
		
		public ImageRequestCreator(Picasso picasso,int resid){
			this.picasso = picasso;
			toLoadResId = resid;
		}
		
		public ImageRequestCreator(Picasso picasso,String url){
			this.picasso = picasso;
			this.url = url;
		}

		public ImageRequestCreator onFinish(Runnable runnable){
			this.runnable = runnable;
			return this;
		}

		public void into(ImageView target){
			RequestCreator creator;
            // A positive resource id wins over the URL, so the URL setters have no effect on what
            // a resource request loads.
            if(toLoadResId>0){
                creator = picasso.load(toLoadResId);
            }else{
                creator = picasso.load(url);
            }
            // isSetSize is set by setSize and by setShortSizeByNumerator. The latter sets only
            // targetWidth, so targetHeight keeps whatever an earlier setSize stored, or 0.
            if(isSetSize) creator.resize(targetWidth, targetHeight);
            if(placeholderResId>0) creator.placeholder(placeholderResId);
            if(errorDefaultResId>0) creator.error(errorDefaultResId);
            // Corners are rounded by a transformation that calls BitmapUtils.toRoundCorner with
            // the stored radius in pixels.
            if(pixels>0){
            	creator.transform(new Transformation() {
				
				@Override
				public Bitmap transform(Bitmap source) {
					return BitmapUtils.toRoundCorner(source, pixels);
				}
				
				@Override
				public String key() {
					// Picasso caches transformed bitmaps by this key, so it names the corner
					// radius: each radius gets its own cache entry.
					return "large" + pixels;
				}
			});
            }
            // The finish callback runs only after a successful load. onError is empty, so a failed
            // load calls nothing.
            if(runnable!=null){
            	creator.into(target, new Callback() {
					
					@Override
					public void onSuccess() {
						runnable.run();
					}
					
					@Override
					public void onError() {
						
					}
				});
            }else{
            	creator.into(target);
            }
		}
		
		public ImageRequestCreator placeholder(int resId){
			placeholderResId = resId;
			return this;
		}
		
		public ImageRequestCreator roundCorner(int pixels){
			this.pixels = pixels;
			return this;
		}

        public ImageRequestCreator setSquareSize(int width){//等比例
            url = ImageUrlsUtil.getUrlForGridViewItem(width, url);
            return this;
        }
		
		public ImageRequestCreator setSize(int w,int h){
			targetWidth = w;
			targetHeight = h;
			isSetSize = true;
			url = ImageUrlsUtil.getUrlForGridViewItem(w,url);
			return this;
		}
		
		/**
		 * The width comes from the "screenWidth" int saved in shared preferences, which is 0 if it
		 * was never saved, and a value of 0 throws ArithmeticException. With a stored width of
		 * 1080 and a value of 3, the URL is rewritten for 360.
		 */
		public ImageRequestCreator setLongSizeByNumerator(int value){
			int width = SpUtils.getIntValueFromSP("screenWidth");
			url = ImageUrlsUtil.getLongSize(width/value, url);
			return this;
		}
		
		public ImageRequestCreator setShortSizeByNumerator(int value){
			int width = SpUtils.getIntValueFromSP("screenWidth");
			targetWidth = width/value;
			isSetSize = true;
			// The local target width is width/value, but the URL rewrite is given the divisor
			// itself.
			url = ImageUrlsUtil.getShortSizeByRawQuality(value,url);
			return this;
		}
		
		public ImageRequestCreator screenWidth(){
			int width = SpUtils.getIntValueFromSP("screenWidth");
			url = ImageUrlsUtil.getLongSize(width/1, url);
			return this;
		}
		
		public ImageRequestCreator error(int resId){
			errorDefaultResId = resId;
			return this;
		}
		
		public String getUrl(){
			return url;
		}
	}
}
