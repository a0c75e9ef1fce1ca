/*
 * Stand-in for the AMap SDK's Marker: a marker on the map, with its info window shown or not.
 */
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
