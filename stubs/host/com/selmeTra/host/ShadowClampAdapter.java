/*
 * The host's Bluetooth adapter (part of the Robolectric host, not of the app): a discovery finds
 * the SimulatedClamp in range, as a phone reports it with ACTION_FOUND, then finishes.
 */
package com.selmeTra.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowClampAdapter extends ShadowBluetoothAdapter {

    @RealObject
    BluetoothAdapter realAdapter;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        super.startDiscovery();
        SimulatedClamp clamp = SimulatedClamp.inRange;
        if (clamp != null) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, realAdapter.getRemoteDevice(clamp.address)));
        }
        // Discovery ends on the next main-looper turn; on a phone it runs for seconds.
        new Handler(Looper.getMainLooper()).post(() -> {
            realAdapter.cancelDiscovery();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        });
        return true;
    }
}
