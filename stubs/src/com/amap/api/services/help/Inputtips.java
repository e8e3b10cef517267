/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (input tips), answering from the place table in services.core.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the places whose name or address holds the query's keyword. The answer comes later
 * on the main thread with code 1000.
 */
public class Inputtips {

    /** Receives the tips of one request. */
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery mQuery;
    private InputtipsListener mListener;

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        mListener = listener;
    }

    /**
     * Answers from the local place table, always with code 1000; AMap's SDK asks its search
     * server.
     */
    public void requestInputtipsAsyn() {
        final InputtipsListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<>();
                for (PlaceTable.Place place : PlaceTable.search(mQuery.mKeyword, mQuery.mCity)) {
                    tips.add(new Tip(place.name, place.getAddress(),
                            new LatLonPoint(place.latitude, place.longitude)));
                }
                listener.onGetInputtips(tips, 1000);
            }
        });
    }
}
