/*
 * Stand-in for the AMap SDK's MyLocationStyle: how the location layer would draw the fix; the map
 * draws nothing, so the style changes nothing.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }
}
