/*
 * Stand-in for the AMap 3D map SDK's UiSettings (com.amap.api.maps): the served 3dmap jar draws
 * with native GL, which a JVM lacks. Which of the map's own controls show.
 */
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
