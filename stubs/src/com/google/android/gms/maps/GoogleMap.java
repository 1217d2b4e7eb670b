/*
 * Stand-in for Google Maps: Google Play services cannot run here. The "map" is a list in the
 * fragment's view with one row per marker it keeps; a tap on a row opens that marker's info window
 * from the info-window adapter, and a tap on the info window calls the info-window listener.
 * Only the members that MapActivity calls.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final LinearLayout mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private View mInfoWindow;
    private CameraUpdate mCamera;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    GoogleMap(LinearLayout view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(String.valueOf(mMarkers.size()), options.getPosition(), new TextView(mView.getContext()));
        marker.getRow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        mMarkers.add(marker);
        mView.addView(marker.getRow(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    private void showInfoWindow(final Marker marker) {
        if (mInfoWindow != null)
            mView.removeView(mInfoWindow);
        mInfoWindow = null;
        // With no adapter, or when both its methods return null, this stub shows nothing, unlike
        // Google Maps, which then draws a default window with title and snippet.
        if (mInfoWindowAdapter != null) {
            mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindow == null)
                mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (mInfoWindow == null)
            return;
        mInfoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null)
                    mInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mView.addView(mInfoWindow, mView.indexOfChild(marker.getRow()) + 1);
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindow = null;
        mView.removeAllViews();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /**
     * Only stored here; Google Maps moves the visible camera.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Ignored here, as are the two setters around it; Google Maps applies each to the map.
     */
    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }
}
