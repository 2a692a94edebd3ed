/*
 * Finds the app's media directory, and measures or empties the internal cache directory and the
 * external one when it exists. Both getSize and delete walk each tree recursively.
 */
package com.dalmelia.zmgm.utils;

import android.content.Context;
import android.os.Environment;

import com.dalmelia.zmgm.Constants;

import java.io.File;

/**
 * 文件工具：拍照目录、缓存大小和清除缓存
 */
public class FileUtils {

	/**
	 * 某类媒体文件的保存目录（结尾带 /，调用方直接拼文件名），目录不存在时创建
	 */
	public static String getDir(int mediaType) {
		// A null type makes getExternalFilesDir return the root of the app's external files
		// directory.
		String type = mediaType == Constants.MEDIA_TYPE_IMAGE ? Environment.DIRECTORY_PICTURES : null;
		File dir = UIUtils.getContext().getExternalFilesDir(type);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 缓存大小（应用的缓存目录，含图片缓存和压缩、裁剪出的图片），如 "1.25M"
	 */
	public static String getCacheSize() {
		long size = 0;
		for (File dir : getCacheDirs()) {
			size += getSize(dir);
		}
		return formatSize(size);
	}

	/**
	 * 清除缓存目录下的所有文件
	 */
	public static void deleteCach() {
		for (File dir : getCacheDirs()) {
			// Only the contents are removed; the cache directories themselves stay.
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					delete(file);
				}
			}
		}
	}

	private static File[] getCacheDirs() {
		Context context = UIUtils.getContext();
		// This is null when external storage is unavailable, and then only the internal directory
		// is returned.
		File external = context.getExternalCacheDir();
		return external == null ? new File[] { context.getCacheDir() }
				: new File[] { context.getCacheDir(), external };
	}

	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					size += getSize(f);
				}
			}
			return size;
		}
		return file.length();
	}

	private static void delete(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
		// Children go first because File.delete fails on a directory that is not empty.
		file.delete();
	}

	private static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// For example, 1310720 bytes is 1280K, so it falls to the next branch and gives 1.25M.
			return String.format("%.2fK", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.2fM", size / (1024f * 1024));
		}
		return String.format("%.2fG", size / (1024f * 1024 * 1024));
	}
}
