/*
 * Stand-in for Google Maps (Google Play services cannot run here); see GoogleMap. A marker is a
 * row of the map's list, showing its icon and title.
 */
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final TextView row;
    private String snippet;

    public Marker(String id, LatLng position, TextView row) {
        this.id = id;
        this.position = position;
        this.row = row;
        row.setPadding(16, 16, 16, 16);
    }

    public String getId() {
        return id;
    }

    public TextView getRow() {
        return row;
    }

    /**
     * A null icon throws here; Google Maps shows the default marker.
     */
    public void setIcon(BitmapDescriptor icon) {
        row.setCompoundDrawablesWithIntrinsicBounds(icon.resourceId, 0, 0, 0);
    }

    public void setTitle(String title) {
        row.setText(title + " (" + position.latitude + ", " + position.longitude + ")");
        row.setTag(title);
    }

    public String getTitle() {
        return (String) row.getTag();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }
}
