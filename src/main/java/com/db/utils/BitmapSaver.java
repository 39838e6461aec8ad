/*
 * Writes bitmaps to files as full-quality JPEG and makes scaled copies. It returns false or null
 * for a missing bitmap, an impossible size or a failed write, instead of throwing. Callers share
 * one lazily created instance.
 */
package com.db.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放及保存
 */
public class BitmapSaver {

	private static BitmapSaver instance;

	public static BitmapSaver getInstance() {
		if (instance == null) {
			instance = new BitmapSaver();
		}
		return instance;
	}

	/**
	 * Writes the bitmap as JPEG; false when there is no bitmap or the file cannot be written.
	 */
	public boolean saveBitmap(String path, Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The result of compress is returned, so a failed encode also gives false.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
		return resizeBitmap(bmp, width, height);
	}

	public static Bitmap resizeBitmap(Bitmap bmp, int width, int height) {
		// For example, a width of 0 gives null before createScaledBitmap is reached.
		if (bmp == null || width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
