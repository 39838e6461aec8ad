/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location): under
 * Robolectric the served location jar (4.1.0) fails in parts (Android 15 has no GpsStatus, its
 * remote service can't be bound) and its fixes carry no country, which comes from AMap's servers.
 * How a client locates; the defaults: keep locating, every 2 s.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000;
}
