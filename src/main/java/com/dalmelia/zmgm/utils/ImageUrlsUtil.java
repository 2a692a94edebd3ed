/*
 * Builds resized image URLs by appending an imageView2 query to remote addresses, with each method
 * picking a mode and a size.
 */
package com.dalmelia.zmgm.utils;

/**
 * 按显示尺寸生成图片地址。图片服务按七牛的 imageView2 参数缩放（?imageView2/...）；
 * 本地路径、空地址和非正的尺寸原样返回。
 */
public class ImageUrlsUtil {

	/**
	 * 宽度限定为 width，高度按比例
	 */
	public static String getLongSize(int width, String url) {
		if (!isRemote(url) || width <= 0) {
			return url;
		}
		return url + "?imageView2/2/w/" + width;
	}

	/**
	 * 宽度至少为屏幕宽的 1/value，不降低质量
	 */
	public static String getShortSizeByRawQuality(int value, String url) {
		if (!isRemote(url) || value <= 0) {
			return url;
		}
		// Screen width from stored preferences: 1080 with value 3 gives 360, and a stored width
		// below value gives 0 and leaves the URL unchanged.
		int width = SpUtils.getIntValueFromSP("screenWidth") / value;
		if (width <= 0) {
			return url;
		}
		return url + "?imageView2/3/w/" + width;
	}

	/**
	 * 大图：原图（上传前已压缩，见 BitmapUtils.compressBitmaps）
	 */
	public static String getUrlForBigPic(String url) {
		return url;
	}

	/**
	 * 边长为 sideLength 的正方形缩略图（居中裁剪）
	 */
	public static String getUrlForGridViewItem(int sideLength, String url) {
		if (!isRemote(url) || sideLength <= 0) {
			return url;
		}
		return url + "?imageView2/1/w/" + sideLength + "/h/" + sideLength;
	}

	private static boolean isRemote(String url) {
		// Matches both http and https.
		return url != null && url.startsWith("http");
	}
}
