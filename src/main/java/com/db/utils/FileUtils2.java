/*
 * Moves file bytes between network, storage and paths. The two download methods copy a Retrofit
 * ResponseBody into a file in 1024-byte chunks, call HttpDownloaBack.onLoading after every chunk
 * with the bytes so far and the expected total, and end with onDownloadSuccesson or
 * onDownloadfail; resumeDownload writes from a byte offset so a partial file can be continued,
 * while downloadToFile rewrites the file from the start. The other helpers check storage state and
 * existence, copy and delete files, and map extensions to chat file type codes.
 */
package com.db.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.db.listener.HttpDownloaBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FileUtils2 {

  /**
   * 获取文件大小
   */
  public static long getFileSize(File file) throws IOException {
    // A missing file gives 0; an existing one gives File.length.
    long size = 0;
    if (file.exists()) {
      FileInputStream fis = null;
      fis = new FileInputStream(file);
      size = file.length();
      fis.close();
    }
    return size;
  }

  /**
   * 下载文件(用于断点续传)，从lenght处开始写入
   */
  public static void resumeDownload(long lenght, Response<ResponseBody> body, File file,
      HttpDownloaBack callback) {
    //如果要从头开始存数据
    if (lenght == 0 && fileExists(file.getAbsolutePath())) {
      //删除文件夹内的文件
      clearDirectoryFiles(file);
    }
    InputStream is = null;
    RandomAccessFile randomAccessFile = null;
    is = body.body().byteStream();
    // total is the full file length: this body's length as OkHttp reports it plus the offset, or
    // -1 when the server sends none.
    long total = body.body().contentLength();
    if (total != -1) {
      total += lenght;
    }
    try {
      // "rwd" mode makes every write reach the storage device before write returns.
      randomAccessFile = new RandomAccessFile(file, "rwd");
      long currentLenght = lenght;
      // Offset 0 empties the file here; the clearDirectoryFiles call above only deletes anything
      // when the path is a directory.
      if (currentLenght == 0) {
        randomAccessFile.setLength(0);
      }
      // Writing starts at the offset, so with 5000 bytes already on disk and a body of 3000, bytes
      // land at 5000 to 7999 and total is 8000.
      randomAccessFile.seek(currentLenght);
      byte[] buff = new byte[1024];
      int len = 0;
      while ((len = is.read(buff)) != -1) {
        randomAccessFile.write(buff, 0, len);
        currentLenght += len;
        callback.onLoading(currentLenght, total);
      }
      // An unknown total always counts as success; otherwise the written end must equal total
      // exactly, so a stream that stops at 7500 of 8000 fails.
      if (total == -1 || currentLenght == total) {
        callback.onDownloadSuccesson(file);
      } else {
        callback.onDownloadfail(len + "");
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      callback.onDownloadfail(e.toString());
    } catch (IOException e) {
      e.printStackTrace();
      callback.onDownloadfail(e.toString());
    } finally {
      // Both streams are closed whatever happened above; errors while closing are only printed.
      if (randomAccessFile != null) {
        try {
          randomAccessFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 下载到文件
   */
  public static void downloadToFile(Response<ResponseBody> response, File file,
      HttpDownloaBack back) {
    InputStream is = null;
    byte[] buf = new byte[1024];
    int len = 0;
    FileOutputStream fos = null;
    is = response.body().byteStream();
    long total = response.body().contentLength();
    try {
      // Opening without append cuts any earlier content to zero length.
      fos = new FileOutputStream(file);
      long sum = 0;
      while ((len = is.read(buf)) != -1) {
        fos.write(buf, 0, len);
        sum += len;
        back.onLoading(sum, total);
      }
      // Same rule as for resumed downloads: unknown length passes, otherwise the count must match.
      if (total == -1 || sum == total) {
        back.onDownloadSuccesson(file);
      } else {
        back.onDownloadfail(len + "");
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      back.onDownloadfail(e.toString());
    } catch (IOException e) {
      e.printStackTrace();
      back.onDownloadfail(e.toString());
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 检查是否安装SD卡
   */
  public static boolean isSdCardMounted() {
    // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Y 存在 N 不存在
   */
  public static boolean fileExists(String path) {
    // Any exception, such as a null path in the File constructor, is reported as false.
    try {
      File file = new File(path);
      if (file.exists()) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 将文件复制到新的路径下
   */
  public static boolean copyFile(String oldPath, String newPath) {
    // True only once every byte is copied; a missing source or any exception gives false. An
    // existing file at newPath is overwritten.
    try {
      int bytesum = 0;
      int byteread;
      File oldfile = new File(oldPath);
      if (oldfile.exists()) {
        InputStream inStream = new FileInputStream(oldPath);
        FileOutputStream fs = null;
        try {
          fs = new FileOutputStream(newPath);
          byte[] buffer = new byte[1444];
          while ((byteread = inStream.read(buffer)) != -1) {
            bytesum += byteread;
            System.out.println(bytesum);
            fs.write(buffer, 0, byteread);
          }
        } finally {
          // The input is closed first, and the inner finally still closes the output if that
          // fails.
          try {
            inStream.close();
          } finally {
            if (fs != null) {
              fs.close();
            }
          }
        }
        LogUtil.logDebug("FileUtils", "copyFile成功");
        return true;
      } else {
        LogUtil.logDebug("FileUtils", "copyFile失败");
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.logDebug("FileUtils", "copyFile失败");
    }
    return false;
  }

  /**
   * A new map is built on every call. Keys are lower-case extensions without the dot, so a lookup
   * for "JPG" or ".jpg" returns null; several extensions share one code, such as doc and docx.
   */
  public static Map<String, Integer> getFileTypeCodes() {
    Map<String, Integer> map = new HashMap<String, Integer>();
    map.put("txt", DBFileChatMessageType.FILE_TYPE_TXT);
    map.put("doc", DBFileChatMessageType.FILE_TYPE_WORD);
    map.put("docx", DBFileChatMessageType.FILE_TYPE_WORD);
    map.put("dot", DBFileChatMessageType.FILE_TYPE_WORD);
    map.put("dotx", DBFileChatMessageType.FILE_TYPE_WORD);
    map.put("zip", DBFileChatMessageType.FILE_TYPE_ZIP);
    map.put("rar", DBFileChatMessageType.FILE_TYPE_ZIP);
    map.put("gzip", DBFileChatMessageType.FILE_TYPE_ZIP);
    map.put("7z", DBFileChatMessageType.FILE_TYPE_ZIP);
    map.put("tar", DBFileChatMessageType.FILE_TYPE_ZIP);
    map.put("gz", DBFileChatMessageType.FILE_TYPE_ZIP);
    map.put("xls", DBFileChatMessageType.FILE_TYPE_EXCEL);
    map.put("xlsx", DBFileChatMessageType.FILE_TYPE_EXCEL);
    map.put("xlsm", DBFileChatMessageType.FILE_TYPE_EXCEL);
    map.put("vsd", DBFileChatMessageType.FILE_TYPE_VISIO);
    map.put("vss", DBFileChatMessageType.FILE_TYPE_VISIO);
    map.put("vst", DBFileChatMessageType.FILE_TYPE_VISIO);
    map.put("vdx", DBFileChatMessageType.FILE_TYPE_VISIO);
    map.put("vsx", DBFileChatMessageType.FILE_TYPE_VISIO);
    map.put("vtx", DBFileChatMessageType.FILE_TYPE_VISIO);
    map.put("ppt", DBFileChatMessageType.FILE_TYPE_PPT);
    map.put("pptx", DBFileChatMessageType.FILE_TYPE_PPT);
    map.put("ppsx", DBFileChatMessageType.FILE_TYPE_PPT);
    map.put("pdf", DBFileChatMessageType.FILE_TYPE_PDF);
    map.put("one", DBFileChatMessageType.FILE_TYPE_ONENOTE);
    map.put("mp3", DBFileChatMessageType.FILE_TYPE_AUDIO);
    map.put("mp4", DBFileChatMessageType.FILE_TYPE_VIDEO);
    map.put("psd", DBFileChatMessageType.FILE_TYPE_PSD);
    map.put("bmp", DBFileChatMessageType.FILE_TYPE_IMAGE);
    map.put("jpg", DBFileChatMessageType.FILE_TYPE_IMAGE);
    map.put("jpeg", DBFileChatMessageType.FILE_TYPE_IMAGE);
    map.put("png", DBFileChatMessageType.FILE_TYPE_IMAGE);
    map.put("gif", DBFileChatMessageType.FILE_TYPE_IMAGE);
    return map;
  }

  /**
   * 删除文件夹内容
   * 注意：只删除文件夹内的文件，不删除子文件夹内的文件
   */
  public static boolean clearDirectoryFiles(File dir) {
    // Reports true whenever dir is an existing directory, without checking each delete's result;
    // files inside subdirectories are kept.
    boolean isDeleteSucceed = false;
    if (dir.exists() && dir.isDirectory()) {
      File[] files = dir.listFiles();
      for (File file : files) {
        if (file.isFile()) {
          // 是文件
          file.delete();
        }
      }
      isDeleteSucceed = true;
    }
    return isDeleteSucceed;
  }

  /**
   * 删除文件
   */
  public static boolean deleteFile(String filePath) {
    // Deletes only when the path is non-empty, external storage is mounted and the path is a
    // regular file, returning File.delete's result; every other case gives false.
    if (!TextUtils.isEmpty(filePath)) {
      File file = new File(filePath);
      if (isSdCardMounted()) {
        if (file.isFile() && file.exists()) {
          return file.delete();
        }
      }
    }
    return false;
  }
}
