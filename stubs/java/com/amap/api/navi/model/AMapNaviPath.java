/*
 * Stand-in for the AMap navigation SDK's AMapNaviPath (com.amap.api.navi.model): the only served
 * navi jar (10.0.800) bundles its own map and location SDKs with another API and native code. A
 * planned route: its length in metres and its time in seconds.
 */
package com.amap.api.navi.model;

public class AMapNaviPath {
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(int allLength, int allTime) {
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }
}
