/*
 * Stand-in for Google Maps (Google Play services cannot run here); see GoogleMap. Only the members
 * that MapActivity calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
