/*
 * Stand-in for Google Maps (Google Play services cannot run here); see GoogleMap. Only the members
 * that MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
