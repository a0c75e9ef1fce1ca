/*
 * Stand-in for the AMap SDK's AMapLocationClient (a location device, not rebuilt here): it hands on
 * to Android's LocationManager for the fixes and to Geocoder for their addresses, and reports each
 * fix as an AMapLocation. Error codes: 4 no address for the fix, 12 no location permission.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class AMapLocationClient implements LocationListener {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * High accuracy asks the GPS provider for a fix every interval.
     */
    public void startLocation() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            AMapLocation failed = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
            failed.setError(12, "缺少定位权限: " + e.getMessage());
            listener.onLocationChanged(failed);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener == null) {
            return;
        }
        AMapLocation aMapLocation = new AMapLocation(location);
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                aMapLocation.setError(4, "没有该位置的地址");
            } else {
                Address address = addresses.get(0);
                aMapLocation.setAddress(Objects.toString(address.getLocality(), ""), Objects.toString(address.getSubLocality(), ""),
                        Objects.toString(address.getThoroughfare(), ""), Objects.toString(address.getSubThoroughfare(), ""));
            }
        } catch (IOException e) {
            aMapLocation.setError(4, "地址查询失败: " + e.getMessage());
        }
        listener.onLocationChanged(aMapLocation);
    }
}
