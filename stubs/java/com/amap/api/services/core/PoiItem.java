/*
 * Stand-in for the AMap search SDK's PoiItem (com.amap.api.services.core): the served search jar
 * (6.9.2) asks AMap's servers for every answer, and there are none here. A named place: where it
 * is and its address.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint point;
    private final String title;
    private final String snippet;

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
