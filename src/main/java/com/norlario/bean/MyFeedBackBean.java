/*
 * One page of the user's feedback: the page number, the page count and the entries, each with its
 * text, attached image links and replies.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 我的反馈 (分页)
 */
public class MyFeedBackBean {
    private int page ;
    private int totalPage ;
    private List<MyFeedBackContent> list ;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MyFeedBackContent> getList() {
        return list;
    }

    public static class MyFeedBackContent {
        private String content ;
        /**
         * Both arrays stay null when they are not filled in, so check for null before reading
         * their length.
         */
        private String[] images ;
        private String[] reply ;

        public String getContent() {
            return content;
        }

        public String[] getImages() {
            return images;
        }

        public String[] getReply() {
            return reply;
        }
    }
}
