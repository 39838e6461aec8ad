package com.db.utils;

import java.io.Serializable;

/**
 * 聊天消息的类型 (消息 , 音频 , 视频)
 */
public enum DBChatMessageType implements Serializable {

    /** 文字消息 */
    TYPE_TEXT,

    /** 音频消息 */
    TYPE_AUDIO,

    /** 图片消息 */
    TYPE_IMAGE,

    /** 视频消息 */
    TYPE_VIDEO,

    /** 视频聊天 */
    TYPE_VIDEO_CHAT,

    /** 公告 */
    TYPE_INFO,

    /** 指令 */
    TYPE_COMMAND,

    /** 名片 */
    TYPE_CARD,

    /** 位置 */
    TYPE_LOCATION,

    /** 文件 */
    TYPE_FILE,

    /** 资讯 */
    TYPE_NEWS,

    /** 策略 */
    TYPE_STRATEGY,

    /** 推荐股票 */
    TYPE_STOCK,

    /** null */
    TYPE_NULL
}
