/*
 * Stand-in for the AMap SDK's CameraUpdateFactory: only zoomTo, the one this app calls.
 */
package com.amap.api.maps;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
