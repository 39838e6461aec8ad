/*
 * Stand-in for the AMap search SDK's RegeocodeAddress (com.amap.api.services.geocoder): the served
 * search jar (6.9.2) asks AMap's servers for every answer, and there are none here. The address of
 * a point and the places near it.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final List<PoiItem> pois;

    RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
        this.formatAddress = formatAddress;
        this.pois = pois;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
