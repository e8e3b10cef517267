/*
 * Stand-in for the AMap SDK (no registry here serves it): the location client, a device
 * stand-in that hands on to Android's LocationManager.
 */
package com.amap.api.location;

/**
 * How an AMapLocationClient locates: the mode and the time between fixes.
 */
public class AMapLocationClientOption {

    /** Location modes; the platform's last known location serves every mode here. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /** Milliseconds between fixes. */
    long mInterval = 2000;

    /**
     * The mode is ignored in this stub; the AMap SDK uses it to choose how it locates.
     */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }
}
