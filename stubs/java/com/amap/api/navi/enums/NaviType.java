/*
 * Stand-in for the AMap navigation SDK's NaviType (com.amap.api.navi.enums): guidance by GPS.
 */
package com.amap.api.navi.enums;

public class NaviType {
    public static final int GPS = 1;
}
