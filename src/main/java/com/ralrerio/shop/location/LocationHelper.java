/*
 * Wraps one AMapLocationClient, built from the application context in the private constructor.
 * setLocationListener, startLocation and stopLocation pass straight through to that client.
 */
package com.ralrerio.shop.location;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.android.library.base.BaseApplication;

/**
 * 高德定位：每个页面 init() 取一个自己的定位客户端，定位结果交给 setLocationListener 设置的监听
 */
public class LocationHelper {

    private final AMapLocationClient mClient;

    private LocationHelper() {
        mClient = new AMapLocationClient(BaseApplication.getInstance());
    }

    public static LocationHelper init() {
        // Each call builds a new client, so two pages never share one.
        return new LocationHelper();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mClient.setLocationListener(listener);
    }

    /**
     * 开始定位，直到 stopLocation
     */
    public void startLocation() {
        mClient.startLocation();
    }

    public void stopLocation() {
        mClient.stopLocation();
    }
}
