/*
 * Shared fixture for the screen tests. Robolectric runs each subclass with shadowed Bluetooth
 * device and adapter classes. Before every test a new ClampHost is built, and its service is bound
 * by calling onBind directly and wrapping the binder with ICommunicationService.Stub.asInterface.
 * The helpers then connect the clamp through that service, open the live values screen, and start
 * activities directly or from the intent another activity launched. They also drain the main
 * looper and read the latest dialog or popup. Tests call connectClamp or liveValues first whenever
 * a screen needs a connected clamp.
 */
package com.selmeTra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.host.ClampHost;
import com.selmeTra.host.ShadowClampAdapter;
import com.selmeTra.host.ShadowClampDevice;

import java.util.ArrayList;
import java.util.List;

import communication.CommunicationService;
import communication.Device;
import communication.ICommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app on the host phone with the simulated clamp in range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowClampDevice.class, ShadowClampAdapter.class})
public abstract class HostTest {

    // Rebuilt before each test and shut down after it; subclasses reach the simulated clamp
    // through host.clamp.
    protected ClampHost host;
    // Client-side handle on the host's service, used by the helpers and by tests to read the
    // service state.
    protected ICommunicationService service;

    @Before
    public void startHost() {
        host = new ClampHost();
        // onBind is called with an empty intent instead of going through bindService, so the
        // binder is available at once.
        service = ICommunicationService.Stub.asInterface(host.service.get().onBind(new Intent()));
    }

    @After
    public void stopHost() {
        // Runs after every test, a failed one included, as JUnit @After does.
        host.shutDown();
    }

    /** A location tag stored as the tag screens store it. */
    protected static Adress place(String name, float latitude, float longitude) {
        Adress adress = new Adress();
        adress.setName(name);
        adress.setLatitude(latitude);
        adress.setLongitude(longitude);
        // The tag is inserted right away, so callers can make it the current address or list it
        // without storing it again.
        BDDManager.BDD_InsertAdress(adress);
        return adress;
    }

    /** Connects the clamp through the service, as the device list does after pairing. */
    protected void connectClamp() throws RemoteException {
        List<Device> devices = new ArrayList<>();
        devices.add(new Device(ClampHost.CLAMP_NAME, ClampHost.CLAMP_ADDRESS, true));
        // The service is given a one-entry device list naming the simulated clamp, then told to
        // connect to the remote device at the same address.
        service.setmdevicesArrayList(devices);
        service.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClampHost.CLAMP_ADDRESS));
        // Connection counts as done only when the service holds a current clamp and its state
        // reads 2. The wait is capped at 5000 ms and fails with a message otherwise.
        assertTrue("clamp not connected", ClampHost.idleUntil(() -> CommunicationService.mCurrentClamp != null
                && stateIs(2), 5000));
    }

    /** The values screen with the clamp connected, once the first measurement shows. */
    protected ValueActivity liveValues() throws RemoteException {
        connectClamp();
        ValueActivity values = start(ValueActivity.class, null);
        TextView current = values.findViewById(R.id.standardA);
        // A reading of 0.250 A shows that the first measurement has reached the screen, so callers
        // get a screen that already displays live data.
        assertTrue(ClampHost.idleUntil(() -> "0.250 A".equals(current.getText().toString()), 3000));
        return values;
    }

    // A RemoteException counts as a non-matching state, so polling in connectClamp keeps waiting
    // instead of throwing.
    private boolean stateIs(int state) {
        try {
            return service.getServiceState() == state;
        } catch (RemoteException e) {
            return false;
        }
    }

    // The intent may be null, in which case Robolectric builds the activity with a default launch
    // intent. The looper is drained before the instance is returned.
    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that from started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> activity) {
        // Takes and removes the next started intent recorded on from, so each call consumes one
        // launch. If none is recorded, the intent is null and the activity starts with a default
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(activity, intent);
    }

    protected static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void dialogButton(int id) {
        // Clicks a view in the most recent dialog, then drains the looper so the click's effects
        // have landed before the caller checks them.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected static String popupText() {
        // Reads the message of the most recent popup window created anywhere in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.txtPopup)).getText().toString();
    }

    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is hidden, so tests can tell a
        // closed dialog from one showing other text.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
