/*
 * Stand-in for the AMap SDK (no registry here serves it): the location client, a device
 * stand-in that hands on to Android's LocationManager.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

/**
 * Delivers fixes on the main thread: the first soon after startLocation(), then one every
 * interval of the option, each taken from the platform's last known location (GPS, else
 * network). The city of a fix is that of the nearest place of the place table.
 */
public class AMapLocationClient {

    /** Error code of a fix when the platform knows no location. */
    private static final int ERROR_NO_LOCATION = 12;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final Runnable mFixTask = new Runnable() {
        @Override
        public void run() {
            mListener.onLocationChanged(takeFix());
            mHandler.postDelayed(this, mOption.mInterval);
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mHandler.removeCallbacks(mFixTask);
        mHandler.post(mFixTask);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mFixTask);
    }

    public void onDestroy() {
        stopLocation();
    }

    private AMapLocation takeFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // This stub only reads the platform's cached fix, in the platform's coordinates; the AMap
        // SDK locates the device itself and gives its own coordinates.
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (last == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "no location known by GPS or network provider");
        }
        PlaceTable.Place nearest = PlaceTable.nearest(last.getLatitude(), last.getLongitude());
        return new AMapLocation(last, nearest.city, nearest.cityCode);
    }
}
