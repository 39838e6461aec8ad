/*
 * Read-only status of a network response, a numeric code and a message, with no setters.
 */
package com.db.bean;

/**
 * 网络请求返回的 status 对象：{"code":0,"msg":"ok"}
 */
public class RequestResultStatusBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
