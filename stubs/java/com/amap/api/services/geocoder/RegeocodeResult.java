/*
 * Stand-in for the AMap search SDK's RegeocodeResult (com.amap.api.services.geocoder): the served
 * search jar (6.9.2) asks AMap's servers for every answer, and there are none here. The answer to
 * a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
