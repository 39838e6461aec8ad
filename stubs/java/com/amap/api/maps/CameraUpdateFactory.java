/*
 * Stand-in for the AMap 3D map SDK's CameraUpdateFactory (com.amap.api.maps): the served 3dmap jar
 * draws with native GL, which a JVM lacks. Makes camera moves.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition(target, zoom));
    }
}
