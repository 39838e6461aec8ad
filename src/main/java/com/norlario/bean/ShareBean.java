/*
 * Read-only content for one share action: a title, a target link, body text and a logo image
 * address, exposed through getters without setters.
 */
package com.norlario.bean;

/**
 * 分享内容
 */
public class ShareBean {
    private String title ;
    private String url ;
    private String content ;
    private String logoUrl ;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
