/*
 * The host's Bluetooth for the stand-in clamp (part of the Robolectric host, not of the app): the
 * clamp's name, pairing that completes at once with the bond broadcasts a phone sends, and the
 * RFCOMM socket that the app opens by reflection, wired to the SimulatedClamp in range.
 */
package com.selmeTra.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BluetoothDevice.class)
public class ShadowClampDevice extends ShadowBluetoothDevice {

    @RealObject
    BluetoothDevice realDevice;

    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            throw new IOException("Bluetooth is not enabled");
        BluetoothSocket socket = ReflectionHelpers.callConstructor(BluetoothSocket.class,
                ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, true), ClassParameter.from(BluetoothDevice.class, realDevice),
                ClassParameter.from(int.class, channel), ClassParameter.from(ParcelUuid.class, null));
        SimulatedClamp clamp = SimulatedClamp.inRange;
        if (clamp != null && clamp.address.equals(realDevice.getAddress()))
            clamp.attach(socket);
        return socket;
    }

    /** The name the clamp advertises. */
    @Implementation
    @Override
    protected String getName() {
        SimulatedClamp clamp = SimulatedClamp.inRange;
        return clamp != null && clamp.address.equals(realDevice.getAddress()) ? clamp.name : null;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        // In this stub pairing completes before createBond returns, with both bond broadcasts
        // already sent; on Android createBond only starts pairing and the broadcasts follow later.
        changeBond(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        changeBond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        return true;
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        changeBond(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        return true;
    }

    private void changeBond(int previous, int state) {
        setBondState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, realDevice)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }
}
