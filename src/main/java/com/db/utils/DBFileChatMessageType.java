package com.db.utils;

/**
 * 文件聊天消息类型
 */
public class DBFileChatMessageType {

    /** 0-通用文件 */
    public static final int FILE_TYPE_NORMAL = 0;

    /** 1-Txt */
    public static final int FILE_TYPE_TXT = 1;

    /** 2-zip */
    public static final int FILE_TYPE_ZIP = 2;

    /** 3-pdf */
    public static final int FILE_TYPE_PDF = 3;

    /** 4-word */
    public static final int FILE_TYPE_WORD = 4;

    /** 5-excel */
    public static final int FILE_TYPE_EXCEL = 5;

    /** 6-visio */
    public static final int FILE_TYPE_VISIO = 6;

    /** 7-ppt */
    public static final int FILE_TYPE_PPT = 7;

    /** 8-OneNote */
    public static final int FILE_TYPE_ONENOTE = 8;

    /** 9-PSD */
    public static final int FILE_TYPE_PSD = 9;

    /** 10-音频 */
    public static final int FILE_TYPE_AUDIO = 10;

    /** 11-视频 */
    public static final int FILE_TYPE_VIDEO = 11;

    /** 12-图片 */
    public static final int FILE_TYPE_IMAGE = 12;

}
