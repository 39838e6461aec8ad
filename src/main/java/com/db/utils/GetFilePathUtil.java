/*
 * Builds and creates folders for app files in two places. The static helpers work under a fixed
 * folder on external storage, create it with mkdirs, and return null, or an empty string from the
 * path helpers, when storage is not mounted or creation fails. The instance helpers work under the
 * app's private files directory, create folders without checking the result, and the NamePath
 * methods join a file name onto those folders with '/'.
 */
package com.db.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class GetFilePathUtil {
	/**
	 * Created on the first getInstance call; only the instance helpers need it.
	 */
	private static GetFilePathUtil getFilePathUtil = null;
	public static final String CONVENIENT = "convenient";
	public static final String MESSAGE_FILE = "messageFile";
	public static final String APP_ADVERTISING = "appAdvertising";
	public static final String APP_APK = "appAPK";

	public static final String MESSAGE_FILE_VOICE = "messageFileVoice";// 语音
	public static final String MESSAGE_FILE_VIDEO = "messageFileVideo";// 视频
	public static final String MESSAGE_FILE_VIDEO_THUMBNAIL = "messageFileVideoThumbnail"; // 视频缩略图
	public static final String MESSAGE_FILE_IMAGE_ORIGINAL= "messageFileImageOriginal";// 图片原图
	public static final String MESSAGE_FILE_IMAGE_THUMBNAIL = "messageFileImageThumbnail";// 图片缩略图
	public static final String MESSAGE_FILE_LOCATION_THUMBNAIL = "messageFileLocationThumbnail";// 位置缩略图

	public static GetFilePathUtil getInstance() {
		if (getFilePathUtil == null) {
			getFilePathUtil = new GetFilePathUtil();
		}
		return getFilePathUtil;
	}

	// 判断sd卡是否创建
	public static boolean sdCardExist() {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as no card.
		boolean flag = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		return flag;
	}

	// 创建文件夹
	public static File cretaeFile(String name) {
		File file = null;
		if(sdCardExist()){

			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CONVENIENT
					+ File.separator +name);

			// Whatever already exists at the path is returned, even a regular file rather than a
			// folder.
			if (file.exists()) {
				return file;
			}
			else {
				// mkdirs also creates missing parent folders; a false result means the folder
				// could not be made, so null is returned.
				if (file.mkdirs()) {
					return file;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	// 创建文件夹
	public static File cretaeFile(String name,String partName) {
		File file = null;
		if(sdCardExist()){
			// Nests partName one level under name within the fixed root.
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CONVENIENT
					+ File.separator + name + File.separator + partName);

			if (file.exists()) {
				return file;
			}
			else {
				if (file.mkdirs()) {
					return file;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	// 创建收藏文件夹
	public static File cretaeCollectionFile(String name, String userId) {
		File file = null;
		if (sdCardExist()) {
			// Same scheme as the two-argument overload, with the user id as the innermost folder.
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CONVENIENT
					+ File.separator + name + File.separator + userId);
			if (file.exists()) {
				return file;
			} else {
				if (file.mkdirs()) {
					return file;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	
	// 获取app更新安装包路径
		public static String getAppAPKFilePath(String appAPKName) {
			File file = cretaeFile(APP_APK);
			if (file != null) {
				return file.getPath() + File.separator + appAPKName;
			} else {
				// An empty string, not null, signals that the folder could not be made, so callers
				// test for it before writing.
				return "";
			}

		}
		
	// 获取app广告图标路径
	public static String getAppAdvertisingFilePath(String appLogoName) {
		File file = cretaeFile(APP_ADVERTISING);
		if (file != null) {
			// The .png extension is always added, so appLogoName is passed without one.
			return file.getPath() + File.separator + appLogoName + ".png";
		} else {
			return "";
		}

	}
	
	
		// 获取 聊天 文件路径
		public static String getMessageFilePath(String fileName,String folderName) {
			// Files end up in messageFile/folderName under the fixed external root.
			File file = cretaeFile(MESSAGE_FILE,folderName);
			if (file != null) {
				return file.getPath() + File.separator + fileName;
			} else {
				return "";
			}

		}

	/**
	 * 获取系统缓存路径(有大小限制 ， 容易被系统清理)
	 * @param context
	 * @param folderName  文件夹名称
	 * @return
	 */
	public static String getCacheDirPath(Context context, String folderName){

		// Only builds the string; the folder inside the cache directory is not created here.
		String oldPath = context.getCacheDir().getAbsolutePath() + File.separator + folderName;

		return oldPath;
	}



	/** files 文件 的路径 */

	public File cretaeFile(Context context, String pathName) {

		String messageFilePath = getFilesDirMessageFilePath(context);

		// No separator is inserted, so with a files directory of /data/app/files and pathName
		// messageFileVoice the folder is /data/app/filesmessageFileVoice, beside the files
		// directory rather than inside it.
		File file = new File(messageFilePath + pathName);

		if (!file.exists()) {
			// The mkdirs result is ignored, so the returned File may not exist when creation
			// fails.
			file.mkdirs();
		}

		return file;
	}


	public String getFilesDirMessageFilePath(Context context){
		return context.getFilesDir().getAbsolutePath();
	}

	// 图片原图
	public String getFilesDirMessageImageOriginalPath(Context context){
		// Gives the same folder path that cretaeFile(context, ...) builds, without creating it.
		return getFilesDirMessageFilePath(context) + MESSAGE_FILE_IMAGE_ORIGINAL;
	}

	// 图片原图
	public String getFilesDirMessageImageOriginalNamePath(Context context, String imageName){

		File file = cretaeFile(context ,MESSAGE_FILE_IMAGE_ORIGINAL);

		// The result is the folder plus '/' plus imageName, with no check that the name or the
		// file exists.
		File realFile = new File(file.getAbsoluteFile() + "/" + imageName);

		return realFile.getAbsolutePath();
	}

	// 图片缩略图
	public String getFilesDirMessageImageThumbnailPath(Context context){
		return getFilesDirMessageFilePath(context) + MESSAGE_FILE_IMAGE_THUMBNAIL;
	}

	// 图片缩略图
	public String getFilesDirMessageImageThumbnailNamePath(Context context, String imageName){

		File file = cretaeFile(context ,MESSAGE_FILE_IMAGE_THUMBNAIL);

		File realFile = new File(file.getAbsoluteFile() + "/" + imageName);

		return realFile.getAbsolutePath();
	}

	// 音频
	public String getFilesDirMessageVoicePath(Context context){
		return getFilesDirMessageFilePath(context) + MESSAGE_FILE_VOICE;
	}

	// 音频
	public String getFilesDirMessageVoiceNamePath(Context context, String voiceName){

		// Builds the voice folder inline with the same concatenation and mkdirs as
		// cretaeFile(context, ...), so both give identical paths.
		String messageFilePath = getFilesDirMessageFilePath(context);

		String voicePath = messageFilePath + MESSAGE_FILE_VOICE;

		File file = new File(voicePath);

		if (!file.exists()){
			file.mkdirs();
		}

		File realFile = new File(file.getAbsoluteFile() + "/" + voiceName);

		return realFile.getAbsolutePath();
	}


	// 位置缩略图
	public String getFilesDirMessageLocationThumbnailPath(Context context){
		return getFilesDirMessageFilePath(context) + MESSAGE_FILE_LOCATION_THUMBNAIL;
	}

	// 位置缩略图
	public String getFilesDirMessageLocationThumbnailNamePath(Context context, String thumbnailName){

		File file = cretaeFile(context ,MESSAGE_FILE_LOCATION_THUMBNAIL);

		File realFile = new File(file.getAbsoluteFile() + "/" + thumbnailName);

		return realFile.getAbsolutePath();
	}

	// 视频
	public String getFilesDirMessageVideoPath(Context context){
		return getFilesDirMessageFilePath(context) + MESSAGE_FILE_VIDEO;
	}

	// 视频
	public String getFilesDirMessageVideoNamePath(Context context, String videoName){

		File file = cretaeFile(context ,MESSAGE_FILE_VIDEO);

		File realFile = new File(file.getAbsoluteFile() + "/" + videoName);

		return realFile.getAbsolutePath();
	}

	// 视频缩略图路径
	public String getFilesDirMessageVideoThumbnailPath(Context context){
		return getFilesDirMessageFilePath(context) + MESSAGE_FILE_VIDEO_THUMBNAIL;
	}

	// 视频缩略图
	public String getFilesDirMessageVideoThumbnailNamePath(Context context, String thumbnailName){

		File file = cretaeFile(context ,MESSAGE_FILE_VIDEO_THUMBNAIL);

		File realFile = new File(file.getAbsoluteFile() + "/" + thumbnailName);

		return realFile.getAbsolutePath();
	}




}
