/*
 * Fits image and video sizes into a 400-pixel square keeping aspect ratio, and builds thumbnail
 * URLs that carry the fitted size. The ratio is the larger of width/400 and height/400, and values
 * are divided by it only when it exceeds 1, so small media keep their size.
 */
package com.db.utils;

import com.db.bean.im.MessageExtensionImageBean;
import com.db.bean.im.MessageExtensionVideoBean;

public class MediaSizeUtils {

	/**
	 * Computed once when the class loads, so the DBOptions context must be ready by then; at 1080
	 * px width and density 3, (1080 - 210) * 0.66 is 574.2.
	 */
	public static final double maxMediaWidth = (double) (AppUtils.getInstance().getScreenWidth() - AppUtils.getInstance().dpToPx(70)) * 0.66d;

	public static int scaleValue(int width, double scaleRatio) {
		return scaleRatio <= 1 ? width : (int) (width / scaleRatio);
	}

	public static int scaleWidth(int width, int height) {
		double scaleRatio = getScaleRatio(width, height);
		return scaleValue(width, scaleRatio);
	}

	public static int scaleHeight(int width, int height) {
		double scaleRatio = getScaleRatio(width, height);
		return scaleValue(height, scaleRatio);
	}

	public static double getScaleRatio(int width, int height) {
		//计算放大倍数/缩小倍数
		double widthRatio = width / 400.0;
		double heightRatio = height / 400.0;
		// 800x600 gives ratios 2.0 and 1.5, so 2.0 wins and the fitted size is 400x300; 300x200
		// gives 0.75 and stays as is.
		return (widthRatio >= heightRatio ? widthRatio : heightRatio);
	}

	public static int scaleValue2(int width, double scaleRatio) {
		return scaleRatio <= 1 ? width : (int) (width / scaleRatio);
	}

	/**
	 * 根据图片宽高，等比（即按最长边等比）地缩小，计算新宽高
	 */
	public static String getImageThumbnailUrl(MessageExtensionImageBean.Image bean) {
		int width = bean.getWidth();
		int height = bean.getHeight();
		//计算放大倍数/缩小倍数
		double widthRatio = width / 400.0;
		double heightRatio = height / 400.0;
		double scaleRatio = widthRatio >= heightRatio ? widthRatio : heightRatio;
		int mWidth = scaleValue(width, scaleRatio);
		int mHeight = scaleValue2(height, scaleRatio);
		return "http://203.0.113.1" + bean.getUrl() + "&width=" + mWidth + "&height=" + mHeight + "&token=";
	}

	public static String getVideoThumbnailUrl(MessageExtensionVideoBean.Video bean) {
		int width = bean.getWidth();
		int height = bean.getHeight();
		//计算放大倍数/缩小倍数
		double widthRatio = width / 400.0;
		double heightRatio = height / 400.0;
		double scaleRatio = widthRatio >= heightRatio ? widthRatio : heightRatio;
		int mWidth = scaleValue(width, scaleRatio);
		int mHeight = scaleValue2(height, scaleRatio);
		return "http://203.0.113.1" + bean.getCoverurl() + "&width=" + mWidth + "&height=" + mHeight + "&token=";
	}
}
