/*
 * Stand-in for Google Maps (Google Play services cannot run here); see GoogleMap. Only the members
 * that MapActivity calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
