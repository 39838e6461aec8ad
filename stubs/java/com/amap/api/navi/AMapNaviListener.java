/*
 * Stand-in for the AMap navigation SDK's AMapNaviListener (com.amap.api.navi): route planning's
 * answers, the members the app implements.
 */
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorInfo);
}
