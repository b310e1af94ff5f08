/*
 * Stand-in for the AMap location SDK's AMapLocationListener, which is told each fix: only the member the app calls.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
