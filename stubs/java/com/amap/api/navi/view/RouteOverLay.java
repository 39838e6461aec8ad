/*
 * Stand-in for the AMap navigation SDK's RouteOverLay (com.amap.api.navi.view): the only served
 * navi jar (10.0.800) bundles its own map and location SDKs with another API and native code, and
 * its RouteOverLay has no getAMapNaviPath. A route shown on a map, more or less see-through.
 */
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap aMap;
    private final AMapNaviPath path;
    private float transparency = 1f;
    private boolean onMap;

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    public AMapNaviPath getAMapNaviPath() {
        return path;
    }

    /** 1 is opaque, 0 invisible. */
    public void setTransparency(float transparency) {
        this.transparency = Math.max(0f, Math.min(1f, transparency));
    }

    public void addToMap() {
        onMap = true;
    }

    public void removeFromMap() {
        onMap = false;
    }
}
