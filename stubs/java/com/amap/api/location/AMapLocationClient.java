/*
 * Stand-in for the AMap location SDK's AMapLocationClient, which needs a device and its maker's server: only the
 * members the app calls. Its position is the device's last known one (Android's LocationManager, GPS first, then the
 * network), named by the nearest place the stand-in knows (com.amap.api.Places). While started it tells its
 * listener a fix at once and then every two seconds, on the main thread, as the SDK does.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;

public class AMapLocationClient {

    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                listener.onLocationChanged(fix());
            }
            if (started) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private AMapLocation fix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location position;
        try {
            position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (position == null) {
                position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return new AMapLocation(12);
        }
        Places.Place place = position == null ? null : Places.nearest(position.getLatitude(), position.getLongitude());
        if (place == null) {
            return new AMapLocation(13);
        }
        return new AMapLocation(place.province, place.city, place.district, place.street, place.name);
    }
}
