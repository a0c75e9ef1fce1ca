/*
 * Stand-in for the AMap SDK's AMap (a map renderer, not rebuilt here): it keeps the markers and the
 * camera, and runs the location layer through the given LocationSource; nothing is drawn.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10);

    /** The location layer's listener: the fix it gets becomes the camera's target. */
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            moveTo(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
        }
    };

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /**
     * true shows the location layer and activates the LocationSource; false deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    void activateLocation() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    void loaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The style is ignored in this stub, whereas the AMap SDK applies it to the location marker.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns every marker added since the last clear(), because nothing is drawn here. The SDK
     * returns only the markers within the visible screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.apply(cameraPosition));
    }

    private void moveTo(CameraPosition position) {
        cameraPosition = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
