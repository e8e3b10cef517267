/*
 * Stand-in for the AMap SDK (no registry here serves it): the location client, a device
 * stand-in that hands on to Android's LocationManager.
 */
package com.amap.api.location;

/**
 * Receives each fix of an AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation amapLocation);
}
