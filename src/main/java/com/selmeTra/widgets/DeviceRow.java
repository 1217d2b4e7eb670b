package com.selmeTra.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmeTra.R;

/** A row of the device list: state icon, device name and the rename button. */
public class DeviceRow extends LinearLayout {

    public DeviceRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Values are in pixels, not dp.
        setPadding(16, 16, 16, 16);
        // attachToRoot is true, so the inflated views become children of this row.
        LayoutInflater.from(context).inflate(R.layout.device_row, this, true);
    }

    /** The connected clamp's row is highlighted; rows are recycled, so false restores the plain look. */
    public void setDeviceConnected(boolean connected) {
        // 0 is a transparent colour, which removes the highlight.
        setBackgroundColor(connected ? getResources().getColor(R.color.connected_row) : 0);
    }
}
