/*
 * Read-only pair of a name and a link for one car purchase contract; it has no setters.
 */
package com.norlario.bean;

/**
 * 购车合同
 */
public class CarBuyingContractDetailsBelowBean {
    private String name ;
    private String url ;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
