/*
 * Stand-in for the AMap search SDK's GeocodeResult (com.amap.api.services.geocoder): the served
 * search jar (6.9.2) asks AMap's servers for every answer, and there are none here. The answer to
 * an address look-up, which the app never asks for; it only appears in OnGeocodeSearchListener.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
