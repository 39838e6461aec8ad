/*
 * Recursive region tree in which every node has a name and a list of child regions, so a
 * depth-first walk reaches every level.
 */
package com.norlario.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地区 (assets/regions); 最后一级 children 为 null
 */
public class RegionsBean implements Serializable {
    private String name ;
    private ArrayList<RegionsBean> children ;

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<RegionsBean> getChildren() {
        return children;
    }
}
