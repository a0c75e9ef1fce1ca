/*
 * Stand-in for the AMap SDK's AMapLocationListener: where AMapLocationClient reports.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
