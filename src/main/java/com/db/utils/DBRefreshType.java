package com.db.utils;

public enum DBRefreshType {

    /** 刷新聊天列表 */
    NEWS,

    /** 加载更多消息 */
    MORE,

    /** 加载更多消息 (更旧的) */
    BEFORE

}
