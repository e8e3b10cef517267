package com.telrilor.webike.MapUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the current location marker to the direction the device faces, from the orientation
 * sensor, while registered.
 */
public class SensorEventHelper implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Context mContext;
    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The same sensor is passed to register and unregister, so both act on one listener
        // registration.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Pair with unRegisterSensorListener. While registered, events arrive at UI rate and turn
     * whatever marker is set.
     */
    public void registerSensorListener() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getCurrentMarker() {
        return mMarker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive before a marker is set are dropped.
        if (mMarker == null) {
            return;
        }
        // values[0] is the azimuth of the device's natural top edge; the screen may be turned
        // from it by 0, 90, 180 or 270 degrees.
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // getRotation gives 0 to 3 quarter turns. Example: azimuth 350 with rotation 1 gives (350
        // + 90) % 360 = 80.
        float azimuth = (event.values[0] + rotation * 90) % 360;
        mMarker.setRotateAngle(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
