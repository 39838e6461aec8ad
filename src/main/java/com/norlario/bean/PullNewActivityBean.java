/*
 * Settings for a referral campaign popup: whether to show it, how often, its active time window,
 * images, a file path and a link. Being Serializable, it can be passed between screens.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 拉新活动; isHeadShow "1" 显示弹框; frequencySet "2" 每天一次; 时间为毫秒
 */
public class PullNewActivityBean implements Serializable {
    /**
     * Both flags are strings, so compare them with equals("1") and equals("2").
     */
    private String isHeadShow ;
    private String frequencySet ;
    private long fromTimeLong ;
    private long endTimeLong ;
    private String headImg ;
    private String filePath ;
    private String url ;

    public String getIsHeadShow() {
        return isHeadShow;
    }

    public String getFrequencySet() {
        return frequencySet;
    }

    public long getFromTimeLong() {
        return fromTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
