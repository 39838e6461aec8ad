/*
 * Stand-in for the AMap search SDK's PoiItem (com.amap.api.services.core): the served search jar
 * (6.9.2) asks AMap's servers for every answer, and there are none here. A named place.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String title;

    public PoiItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
