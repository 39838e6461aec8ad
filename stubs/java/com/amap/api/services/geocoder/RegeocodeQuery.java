/*
 * Stand-in for the AMap search SDK's RegeocodeQuery (com.amap.api.services.geocoder): the served
 * search jar (6.9.2) asks AMap's servers for every answer, and there are none here. What to look
 * up: the places within a radius (metres) of a point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** The point is taken as given, whatever its latLonType. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
