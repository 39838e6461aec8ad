/*
 * One page of message-center entries, each holding a creation time and its text.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 消息中心 (分页)
 */
public class MyMessageCenterBean {
    private int page ;
    private int totalPage ;
    private List<MyMessageCenterContent> list ;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MyMessageCenterContent> getList() {
        return list;
    }

    public static class MyMessageCenterContent {
        /**
         * A long timestamp, not a preformatted string, so formatting is left to the code that
         * displays it.
         */
        private long createTimeLong ;
        private String content ;

        public long getCreateTimeLong() {
            return createTimeLong;
        }

        public String getContent() {
            return content;
        }
    }
}
