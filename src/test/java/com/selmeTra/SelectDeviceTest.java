/*
 * Drives the device list against the SimulatedClamp that ClampHost puts in range. The list finds
 * the clamp, a tap connects it and reads its serial number, and a long press with Yes disconnects
 * it. An older firmware register makes the app refuse the clamp, and Bluetooth being off, switched
 * on or failing changes what the list and service report. Waits go through ClampHost.idleUntil,
 * which idles the main looper and polls, because the clamp answers on its own thread after the
 * app's calls return.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.selmeTra.host.ClampHost;
import com.selmeTra.widgets.DeviceRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelectDeviceTest extends HostTest {

    /**
     * Opens the list from the home screen and waits up to 3 s for exactly one row; ClampHost puts
     * one device in range, so another count means none was found or it was listed twice.
     */
    private ListView deviceList() {
        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_select_device).performClick();
        SelectDeviceActivity devices = next(home, SelectDeviceActivity.class);
        ListView list = devices.findViewById(R.id.listView1);
        assertTrue("clamp not found", ClampHost.idleUntil(() -> list.getAdapter().getCount() == 1, 3000));
        return list;
    }

    @Test
    public void findsPairsConnectsAndDisconnectsTheClamp() throws Exception {
        ListView list = deviceList();
        // getView with a null convertView builds a fresh row to pass as the clicked view; position
        // 0 is the only row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue("not connected", ClampHost.idleUntil(() -> CommunicationService.mCurrentClamp != null, 5000));
        // The SimulatedClamp constructor stores 0x1234 and 0x5678 in registers 3 and 4, which the
        // app must read back as this BCD string.
        assertEquals("12345678", CommunicationService.mCurrentClamp.getSerialBCD());
        assertEquals(2, service.getServiceState());
        // The row is built again after connecting so its background shows the new state; a
        // background that is not a ColorDrawable makes the cast throw.
        DeviceRow row = (DeviceRow) list.getAdapter().getView(0, null, list);
        assertEquals(list.getResources().getColor(R.color.connected_row), ((ColorDrawable) row.getBackground()).getColor());

        // idle() lets the confirmation dialog appear before Yes is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        idle();
        HostTest.dialogButton(R.id.dialogYes);
        assertTrue("not disconnected", ClampHost.idleUntil(() -> {
            // A failure of getServiceState counts as not yet disconnected, so polling goes on
            // until the timeout.
            try {
                return service.getServiceState() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void rejectsAnOldFirmware() {
        // Lower than the 0x0100 the SimulatedClamp constructor puts in register 10, and set before
        // deviceList() so the clamp reports it when the app connects.
        host.clamp.registers[10] = 0x0050;
        ListView list = deviceList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(ClampHost.idleUntil(() -> list.getContext().getString(R.string.firmware_not_compatible).equals(dialogText(R.id.dialogMessage)), 5000));
    }

    @Test
    public void aScanOfAnotherAppFindsTheConnectedClampAgain() throws Exception {
        connectClamp();
        SelectDeviceActivity devices = start(SelectDeviceActivity.class, null);
        ListView list = devices.findViewById(R.id.listView1);
        // Reports the already connected clamp as found, as a scan started elsewhere would; the
        // list must still hold one row, not a second for the same address.
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClampHost.CLAMP_ADDRESS)));
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void scansOnceBluetoothIsSwitchedOnFromThePopup() {
        // Bluetooth is off before the activity starts, so it opens with the turned-off message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SelectDeviceActivity devices = start(SelectDeviceActivity.class, null);
        assertEquals(devices.getString(R.string.msg_bluetooth_turned_off), dialogText(R.id.dialogMessage));
        // Switched on before OK is pressed, so whatever OK starts finds the adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        dialogButton(R.id.dialogOk);
        ListView list = devices.findViewById(R.id.listView1);
        // The adapter is checked for null because the list may have none before the scan.
        assertTrue("clamp not found", ClampHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000));
    }

    @Test
    public void aSocketThatCannotBeMadeEndsInAFailedConnection() throws Exception {
        AtomicReference<String> failed = new AtomicReference<>();
        service.registerCallBack(new InstanceCommunicationCallBack() {
            @Override
            public void notificationConnectionFailed(String address) {
                failed.set(address);
            }
        });
        // Seeds the service's device list with the clamp before connect is called.
        service.setmdevicesArrayList(new ArrayList<>(List.of(new Device(ClampHost.CLAMP_NAME, ClampHost.CLAMP_ADDRESS, true))));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);   // the RFCOMM socket cannot be made
        service.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClampHost.CLAMP_ADDRESS));
        // The callback may run off the test thread; the AtomicReference makes its write visible to
        // this poll.
        assertTrue("no failure reported", ClampHost.idleUntil(() -> ClampHost.CLAMP_ADDRESS.equals(failed.get()), 3000));
        assertEquals(0, service.getServiceState());
    }

    @Test
    public void bluetoothTurnedOffLeavesNoClampConnected() throws Exception {
        connectClamp();
        BluetoothDevice clamp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClampHost.CLAMP_ADDRESS);
        assertTrue(service.isDeviceConnected(clamp));
        // The broadcast goes to the whole application; idle() delivers it before the service is
        // asked again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle();
        assertFalse(service.isDeviceConnected(clamp));
    }
}
