package com.norlario.utils;

import com.db.utils.FileUtils2;
import com.db.utils.GetFilePathUtil;

/**
 * 文件工具: com.db 的 FileUtils2 (copyFile, deleteFile) 与 GetFilePathUtil 的路径
 */
public class FileUtils extends FileUtils2 {

    public static boolean fileIsExists(String path) {
        return fileExists(path);
    }

    // 广告图片路径 (文件名 + ".png")
    public static String getAppAdvertisingFilePath(String appLogoName) {
        return GetFilePathUtil.getAppAdvertisingFilePath(appLogoName);
    }

    // 安装包路径
    public static String getAppAPKFilePath(String appAPKName) {
        return GetFilePathUtil.getAppAPKFilePath(appAPKName);
    }

    /**
     * 下载回调, 即 com.db 的 HttpDownloaBack
     */
    public interface HttpDownloaBack extends com.db.listener.HttpDownloaBack {
    }
}
