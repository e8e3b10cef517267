/*
 * Android Handler that passes each message to a Callback held only through a weak reference, so
 * the handler does not keep that callback reachable; once the callback has been collected,
 * messages are dropped silently.
 */
package com.telrilor.webike;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {
    private WeakReference<Callback> mWeakReferCallBack;

    public WeakReferenceHandler(Callback cb) {
        mWeakReferCallBack = new WeakReference<Callback>(cb);
    }

    public WeakReferenceHandler(Looper looper, Callback cb) {
        super(looper);
        mWeakReferCallBack = new WeakReference<Callback>(cb);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback cb = mWeakReferCallBack.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }

    @Override
    public String toString() {
        Callback cb = mWeakReferCallBack.get();
        // Shows null for the callback once it has been collected.
        return super.toString() + " " + cb;
    }
}
