/*
 * Version check result: a status code, the version string and a download link.
 */
package com.norlario.bean;

/**
 * 版本检查; subCode 0 已是最新
 */
public class CheckNewsVersionBean {
    private int subCode ;
    private String version ;
    private String url ;

    public int getSubCode() {
        return subCode;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
