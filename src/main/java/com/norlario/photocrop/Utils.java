/*
 * Wraps a filesystem path in a file-scheme Uri using Uri.fromFile.
 */
package com.norlario.photocrop;

import android.net.Uri;

import java.io.File;

public class Utils {
	/** 将图片转换成Uri */
	public static Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}
}
