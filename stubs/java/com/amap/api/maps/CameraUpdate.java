/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate (com.amap.api.maps): the served 3dmap jar draws
 * with native GL, which a JVM lacks. A move of the camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
