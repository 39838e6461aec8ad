package com.db.utils;

/**
 * 单异常错误类
 */
public enum DBError {

    /** 异地登陆 */
    SER_LOGIN_ANOTHER_DEVICE,

    /** 超时 */
    TIMED_OUT
}
