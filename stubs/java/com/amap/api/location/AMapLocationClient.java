/*
 * Stand-in for the AMap (Gaode) SDK, a map renderer and a location device that no registry
 * serves: only the members that LocationOverlay calls. The location device: once started it reports a fix on the main thread. Its latitude,
 * longitude and address come from the system properties amap.latitude, amap.longitude and
 * amap.address, with a default place.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(new AMapLocation(
                            Double.parseDouble(System.getProperty("amap.latitude", "39.908692")),
                            Double.parseDouble(System.getProperty("amap.longitude", "116.397477")),
                            System.getProperty("amap.address", "北京市东城区东长安街")));
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
