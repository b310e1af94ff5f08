/*
 * Stand-in for the AMap search SDK's Inputtips, which asks its maker's server for places matching typed text: only
 * the members the app calls. It looks the text up among the places the stand-in knows (com.amap.api.Places: name or
 * street holding it, in the query's city when the query is city-limited) and tells the listener on the main thread,
 * with AMap's success code 1000.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    private static final int SUCCESS = 1000;

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (Places.Place place : Places.find(query.keyword, query.cityLimit ? query.city : null)) {
            tips.add(new Tip(place.street));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {

        void onGetInputtips(List<Tip> tips, int code);
    }
}
