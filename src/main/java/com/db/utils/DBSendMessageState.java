package com.db.utils;

/**
 * 发送消息状态
 */
public enum DBSendMessageState {

    /** 正在发送 */
    SEND_STATE_LOADING,

    /** 发送成功 */
    SEND_STATE_SUCCESS,

    /** 发送失败 */
    SEND_STATE_FAIL,

}
