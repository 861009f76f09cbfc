/*
 * Stand-in for the AMap (Gaode) SDK, a map renderer and a location device that no registry
 * serves: only the members that LocationOverlay calls. The map behind a MapView: keeps its camera and markers, and while its location layer is
 * on and the view is resumed, it takes positions from the LocationSource (activate/deactivate).
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(10).build();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean resumed;
    /** The position the location layer shows. */
    public Location myLocation;

    public void setMapType(int type) {
    }

    public void setMyTrafficStyle(MyTrafficStyle style) {
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = new CameraPosition.Builder().target(camera.target).zoom(update.zoom).bearing(camera.bearing)
                    .tilt(camera.tilt).build();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationRotateAngle(float angle) {
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        activate();
    }

    public void setMyLocationType(int type) {
    }

    void onResume() {
        resumed = true;
        activate();
    }

    void onPause() {
        resumed = false;
    }

    private void activate() {
        if (resumed && myLocationEnabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        }
    }
}
