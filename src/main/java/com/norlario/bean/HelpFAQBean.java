/*
 * One page of help questions: the page number, the total page count, and that page's entries, each
 * with an id and a title. page and totalPage let a caller tell whether more pages remain.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 常见问题 (分页)
 */
public class HelpFAQBean {
    private int page ;
    private int totalPage ;
    private List<HelpFAQContent> list ;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<HelpFAQContent> getList() {
        return list;
    }

    public static class HelpFAQContent {
        private int id ;
        private String title ;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
