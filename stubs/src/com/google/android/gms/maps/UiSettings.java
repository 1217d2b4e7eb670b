/*
 * Stand-in for Google Maps (Google Play services cannot run here); see GoogleMap. Only the members
 * that MapActivity calls.
 */
package com.google.android.gms.maps;

/**
 * Every setting is ignored in this stub, unlike Google Maps.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
