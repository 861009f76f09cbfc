/*
 * Stand-in for the AMap (Gaode) SDK, a map renderer and a location device that no registry
 * serves: only the members that LocationOverlay calls. Makes map icons.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
