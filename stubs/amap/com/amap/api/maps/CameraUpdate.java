/*
 * Stand-in for the AMap SDK's CameraUpdate: a change of the camera's zoom.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    private final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition position) {
        return new CameraPosition(position.target, zoom);
    }
}
