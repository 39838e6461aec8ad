/*
 * Holds one group of vehicle configuration entries: a group name plus its items. Each item is a
 * name/value pair, or a title row when its isTitle flag is set.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 车辆配置: 分组名称 + 配置项
 */
public class CarBuyingDetailsBelowBean {
    private String name ;
    private List<CarBuyingDetailsBelowContent> items ;

    public String getName() {
        return name;
    }

    public List<CarBuyingDetailsBelowContent> getItems() {
        return items;
    }

    /**
     * 配置项 (name / value); isTitle 为 true 时是分组标题行, 显示 title
     */
    public static class CarBuyingDetailsBelowContent {
        private String name ;
        private String value ;
        private String title ;
        /**
         * Defaults to false, so an item whose flag is never set is an ordinary name/value row.
         */
        private boolean isTitle ;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isTitle() {
            return isTitle;
        }

        /**
         * Overloads setTitle(String): passing a boolean sets the isTitle flag rather than the
         * title text, so the argument type picks which field changes.
         */
        public void setTitle(boolean isTitle) {
            this.isTitle = isTitle;
        }
    }
}
