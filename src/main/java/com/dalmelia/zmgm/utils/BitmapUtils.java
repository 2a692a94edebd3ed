/*
 * Prepares local images for display and upload: sampled decoding, downscaling to a fixed long
 * side, saving as JPEG in the app cache directory, and rounding corners. compressBitmaps chains
 * decodeSampledBitmapFromPath, a further scale and saveBitmap, then returns scheme-prefixed paths.
 * toFilePath lets the decoder take a plain path or one with Constants.SCHEME_SDCARD. The LruCache
 * is static and shared across the whole process.
 */
package com.dalmelia.zmgm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;

import com.dalmelia.zmgm.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 图片处理：解码、压缩、保存、圆角
 */
public class BitmapUtils {

	/**
	 * 上传前压缩：长边不超过此值
	 */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/**
	 * 上传前压缩：JPEG 质量
	 */
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * 已解码图片的内存缓存，按路径（加后缀）存取，最多占用 1/8 的可用内存
	 */
	public static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows, so entries are weighed in bytes, the same unit as the
			// maxMemory/8 limit.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * 把要上传的本地图片压缩到缓存目录（长边不超过 1280，JPEG 80），
	 * 返回压缩后文件的路径（file:// 开头）；某张解码失败时保留原路径。
	 * 耗时，在子线程调用。
	 */
	public static ArrayList<String> compressBitmaps(ArrayList<String> paths) {
		ArrayList<String> result = new ArrayList<String>();
		for (String path : paths) {
			// Sampling divides only by powers of two, so the result can still be larger than 1280;
			// a 4000x3000 image decodes at sample 2 to 2000x1500.
			Bitmap bitmap = decodeSampledBitmapFromPath(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
			if (bitmap == null) {
				result.add(path);
				continue;
			}
			int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longSide > UPLOAD_MAX_SIDE) {
				// Scales so the long side becomes exactly 1280: 2000x1500 gives 0.64 and then
				// 1280x960.
				float scale = (float) UPLOAD_MAX_SIDE / longSide;
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
				// createScaledBitmap may hand back the input itself, and recycling it then would
				// leave the result unusable.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			String saved = saveBitmap(bitmap, "upload_" + UUID.randomUUID() + ".jpg", UPLOAD_QUALITY);
			// The pixels are on disk now, and recycling frees their memory before the next image
			// in the loop.
			bitmap.recycle();
			// saveBitmap returns a plain absolute path, so the scheme prefix is added here to
			// match the form of the input.
			result.add(saved == null ? path : Constants.SCHEME_SDCARD + saved);
		}
		return result;
	}

	/**
	 * 按目标宽高采样解码（采样率取 2 的幂，解出的图不小于目标宽高）
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		String file = toFilePath(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// For 4000x3000 and 1280x1280, 2000/1 and 1500/1 both reach 1280, so the sample becomes 2;
		// then 1000 falls short and the loop stops.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 原样解码本地图片
	 */
	public static Bitmap getBitmapFromPath(String path) throws FileNotFoundException {
		// Takes a plain file path; the scheme prefix is not stripped here.
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以 JPEG 保存到缓存目录，返回文件的绝对路径，失败返回 null
	 */
	public static String saveBitmap2file(Bitmap bitmap, String fileName) {
		return saveBitmap(bitmap, fileName, 100);
	}

	private static String saveBitmap(Bitmap bitmap, String fileName, int quality) {
		// A repeated file name overwrites the earlier file in the cache directory.
		File file = new File(UIUtils.getContext().getCacheDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 圆角图片。返回新图并回收原图（Picasso 的 Transformation 要求返回新图时回收输入）。
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws an opaque rounded rectangle, then SRC_IN keeps source pixels only inside that
		// shape, so the corners stay transparent. Callers must not use the input after this call.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();
		return output;
	}

	private static String toFilePath(String path) {
		return path.startsWith(Constants.SCHEME_SDCARD) ? path.substring(Constants.SCHEME_SDCARD.length()) : path;
	}
}
