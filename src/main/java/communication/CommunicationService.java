/*
 * Runs a bound Android service that links a measuring clamp over a Bluetooth RFCOMM socket, drives
 * it through a static Modbus ASCII session, and reports results to registered clients through
 * remote callbacks. A client usually calls prepareConnection, which pairs or unpairs the device by
 * reflection; the bond-state broadcast then calls connect, a ConnectThread opens the socket, and
 * connected() starts Modbus, checks the firmware, reads the clamp identity and notifies clients.
 * After that, each command method only posts a Message to CommunicationServiceHandler. The
 * ACL-disconnect broadcast, Bluetooth turning off, a failed real-time read and disconnect() all
 * stop Modbus, close the socket, free the device's slot and notify clients. The state these paths
 * share is mostly static: mState, the slot lists, the client-supplied device rows, m_socket and
 * mCallbacks.
 */
package communication;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.Clamp;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The connection state is held in static fields so that the static helpers connectionLost and
 * Modbus_RealTimeMeasurementDone can reach it without a service reference. destroyStaticState
 * resets it when the service is destroyed.
 */
public class CommunicationService extends Service {

	// Debugging
	private static final String TAG = CommunicationService.class.getSimpleName();
	/**
	 * This flag gates the debug Log.d calls. Because it is a compile-time constant set to true,
	 * every guarded log line runs.
	 */
	private static final boolean D = true;

	/**
	 * These are message codes for mhandler. PAIR_DEVICE schedules a delayed re-pair after an
	 * unpair, and CANCEL_BOND aborts a bonding in progress.
	 */
	final static int PAIR_DEVICE = 55;
	final static int CANCEL_BOND = 56;

	/**
	 * This is the well-known Serial Port Profile UUID. It is handed to each new ConnectThread and
	 * can be replaced through setMY_UUID.
	 */
	private static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Member fields
	private BluetoothAdapter mAdapter;
	/**
	 * This holds the single outgoing attempt in flight, or null when there is none. It is cleared
	 * by the thread itself on success, or by the cancel helpers.
	 */
	private ConnectThread mConnectThread;

	/**
	 * These are model numbers as returned by Modbus_GetModelNumber and converted to text.
	 * connected() compares them to choose prefixName.
	 */
	public static final String REF_CLAMP_GT_6417_ = "26417";
	public static final String REF_CLAMP_GT_CA6417_ = "6417";
	/**
	 * prefixName is set only when the model matches one of the two references; any other model
	 * keeps the previous value, which is null before the first match. clamp_Bluetooth_Name is
	 * taken from device.getName() on each connection.
	 */
	public String prefixName;
	public String clamp_Bluetooth_Name;
	

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	/**
	 * mState holds one of these three values. bond_state uses the separate STATE_BOND_* set, which
	 * reuses the numbers 0 to 2, so values from the two sets must not be mixed.
	 */
	public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 2; // now connected to a remote device

	// Constants that indicate the current bond state
	public static final int STATE_BOND_NONE = 0; // we're doing nothing
	/**
	 * bond_state is BONDING while a createBond for boundDevice awaits its broadcast, and UNBONDING
	 * while a removeBond for unboundDevice awaits its broadcast before the re-pair.
	 */
	public static final int STATE_BONDING = 1; // now we are  pairing
	public static final int STATE_UNBONDING = 2; // now we  are  unpaire

	/**
	 * This is the connection state clients read through getServiceState. Being static, it outlives
	 * a single service instance.
	 */
	private static int mState;

	/**
	 * This is the last connected device, stored by setmDevice as a fresh object from the adapter.
	 * It is reset to null when that connection is lost, and both the ACL receiver and
	 * checkDeviceConnected compare against it.
	 */
	private static BluetoothDevice mDevice = null;

	/**
	 * These two lists run in parallel and are indexed by connection slot. A null entry marks a
	 * freed slot that getAvailablePositionIndexForNewConnection hands out again.
	 * isServiceStillConnected is true while any entry is non-null.
	 */
	private static ArrayList<String> mDeviceAddresses;
	private static ArrayList<String> mDeviceNames;

	/**
	 * This is the socket of the most recent connection. Every teardown path closes it.
	 */
	private static BluetoothSocket m_socket;

	/**
	 * This list is created in onCreate. Each broadcast must pair beginBroadcast with
	 * finishBroadcast before another broadcast may begin.
	 */
	static RemoteCallbackList<ICommunicationServiceCallBack> mCallbacks;

	/**
	 * These are device rows supplied by a client through setmdevicesArrayList. Their index, found
	 * by mgetDeviceposition, is separate from the slot index in mDeviceAddresses. Status and
	 * enable flags written here are what clients later read back.
	 */
	protected static List<Device> mdevicesArrayList = null;

	// For Minimum firmware version
	public final static int MINIMUM_FIRMWARE_VERSION = 88;

	/**
	 * These are database entities for the current session. mCurrentClamp is rebuilt by connected()
	 * from the values read over Modbus.
	 */
	public static Adress mCurrentAdress = null;
	public static Clamp mCurrentClamp = null;

	/**
	 * The binder's Modbus command methods do no I/O themselves. They post a Message carrying a
	 * command code and its argument to this handler, which is created in onCreate.
	 */
	public CommunicationServiceHandler communication_handler;

	// ///////////////////////////////////////////////////////////////////////////////////////
	// /////////// Begin the AIDL methode //////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////
	public final ICommunicationService.Stub mBinder = new ICommunicationService.Stub() {

		// The body is empty, so the call returns without sending anything to the clamp.
		@Override
		public void getFabricationDate() throws RemoteException {
		}

		// /////////////////////////////////////////////////////////
		// @CALL_BACK management methodes
		// /////////////////////////////////////////////////////////
		@Override
		public void registerCallBack(ICommunicationServiceCallBack cb) throws RemoteException {
			// RemoteCallbackList tracks each callback by its binder and drops it when the client
			// process dies. A null callback is simply ignored.
			if (cb != null) {
				Log.i(TAG, "registerCallBack");
				mCallbacks.register(cb);
			}
		}

		@Override
		public void unregisterCallBack(ICommunicationServiceCallBack cb) throws RemoteException {
			if (cb != null) {
				Log.i(TAG, "unregisterCallBack");
				mCallbacks.unregister(cb);
			}
		}

		// /////////////////////////////////////////////////////////
		// @Connection managment methodes
		// /////////////////////////////////////////////////////////
		@Override
		public synchronized void connect(final BluetoothDevice device) throws RemoteException {

			// An attempt starts only for a device that holds no slot. A device that already has a
			// slot is only logged.
			if (CommunicationService.getPositionIndexOfDevice(device) == -1) {
				if (D)
					Log.d(TAG, "connect to: " + device);
				// A null device is reported to clients as a failed connection, and no thread is
				// started.
				if (device == null) {
					connectionFailed(mCurrentAdress.toString());
				} else {
					// get Available position from the List
					int Position = getAvailablePositionIndexForNewConnection(device);
					// The new connection takes the first freed slot, or the end of the list. For
					// example, [A, null, C] gives 1, and [A, C] gives 2.
					if (D)
						Log.d(TAG, "Position= " + Position);

					// Kill any thread currently working on connecting; the helper cancels that thread,
					// not the one started below
					if (mState == STATE_CONNECTING) {
						if (mConnectThread != null) {
							// The old thread is captured in a final local because mConnectThread
							// is reassigned a few lines below. Its cancel() closes the socket,
							// which makes its blocked connect() throw; the isCanceled flag then
							// makes that thread return without reporting a failure.
							final ConnectThread previous = mConnectThread;
							Thread t = new Thread(new Runnable() {
								public void run() {
									previous.cancel();
								}
							});
							t.start();
						}
					}
					// Stop any running Modbus session
					if (ModbusInterface.isInitialized()) {
						// ModbusInterface is a single static session. Stopping it here means
						// connected() starts it again on the new socket's streams.
						try {
							ModbusInterface.StopModbus();
						} catch (Exception e) {
							Log.e(TAG, "ModbusInterface.StopModbus failed", e);
						}
					}

					// Start the thread to connect with the given device
					try {
						// mState moves to STATE_CONNECTING once the attempt thread is running.
						// connected(), connectionFailed() or clampFirmwareVersionNotcompatible
						// later move it on.
						mConnectThread = new ConnectThread(device, MY_UUID, Position);
						mConnectThread.start();

						setState(STATE_CONNECTING);
					} catch (Exception e) {

					}
				}
			} else {
				// Repeated connect calls for a device that already has a slot change nothing.
				if (D)
					Log.d(TAG, "device Already Connected !!!");
			}
		}

		@Override
		public synchronized void disconnect(BluetoothDevice device) throws RemoteException {
			if (D)
				Log.d(TAG, "disconnect from: " + device);
			// Get device Position
			int devicePosition = getPositionIndexOfDevice(device);
			// Only a device that has a slot is torn down. Modbus is stopped and the socket closed
			// here, and connectionLost then frees the slot, removes the bond, resets the row and
			// notifies clients when the state was CONNECTED.
			if (devicePosition != -1) {
				// Stop Modbus Interface
				if (ModbusInterface.isInitialized()) {
					try {
						ModbusInterface.StopModbus();
					} catch (Exception e) {
						Log.e(TAG, "ModbusInterface.StopModbus failed", e);
					}
				}

				// //call the close socket method
				try {
					m_socket.close();
				} catch (IOException e) {
					Log.e(TAG, "disconnect(), m_socket.close() failed", e);
				}

				if (device != null) {
					connectionLost(device);
				}
			} else {
				if (D)
					Log.d(TAG, "this device is not connected !!!");
			}
		}

		@Override
		public List<Device> getmdevicesArrayList() throws RemoteException {
			if (D)
				Log.d(TAG, "Enter  getmdevicesArrayList");
			// For a caller in another process the list is parceled, so that caller receives a
			// copy. For an in-process caller the same list object is returned.
			return mdevicesArrayList;
		}

		@Override
		public void setmdevicesArrayList(List<Device> mdevicesArrayList) throws RemoteException {
			if (D)
				Log.d(TAG, "Enter  setmdevicesArrayList");
			for (int i = 0; i < mdevicesArrayList.size(); i++) {
				Log.d(TAG, "setmdevicesArrayList: device:" + mdevicesArrayList.get(i).name);
			}

			// The shared list is replaced wholesale. From here on, every row lookup, status change
			// and enable change goes to this list; the service does not build the list itself.
			CommunicationService.mdevicesArrayList = mdevicesArrayList;
		}

		@Override
		public int getServiceState() throws RemoteException {
			return mState;
		}

		@Override
		public boolean isDeviceConnected(BluetoothDevice device) throws RemoteException 
		{
			return checkDeviceConnected(device);
		}

		@Override
		public boolean isDeviceConnecting(BluetoothDevice device) throws RemoteException {
			// This is also true while the device is the target of a pending pair or unpair, as
			// decided by checkDeviceConnecting.
			return checkDeviceConnecting(device);
		}

		@Override
		public void cancelConnectingThread(boolean callActivityCallBack) throws RemoteException {

			// The flag decides whether clients receive notifyCancelConnectionAttempt for the
			// aborted device.
			cancelConnectingOperation(callActivityCallBack);
		}

		@Override
		public int getDeviceposition(String deviceAddress) throws RemoteException {
			// This returns the index in the client's device rows, matched on exact address text,
			// and not the connection slot index.
			return mgetDeviceposition(deviceAddress);
		}

		// ///////////////////////////////////////////////
		// @ Commande MODBUS from Activity Clamp
		// ///////////////////////////////////////////////
		@Override
		public void setBluetoothName(String newBluetoothName) throws RemoteException {
			// This and the command methods below return nothing. They only enqueue a message, and
			// any result reaches clients later through their callbacks.
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_BLUETOOTH_NAME, newBluetoothName));
		}

		@Override
		public void getFirmwareVersion() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_FIRMWARE_VERSION));
		}

		@Override
		public void startRealTimeMeasurement(int rate) throws RemoteException {
			// The rate is boxed into msg.obj, as are the long and boolean arguments of the similar
			// methods below.
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_START_REAL_TIME_MEASUREMENT, rate));
		}

		@Override
		public void stopRealTimeMeasurement() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_STOP_REAL_TIME_MEASUREMENT));
		}

		@Override
		public void getBluetoothName() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_BLUETOOTH_NAME));
		}

		@Override
		public void getModelNumber() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_MODEL_NUMBER));
		}

		@Override
		public void getConfiguration() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_CONFIGURATION));
		}

		@Override
		public void getSerialNumber() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_SERIAL_NUMBER));
		}

		@Override
		public void getCalibrationDate() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_CALIBRATION_DATE));
		}

		@Override
		public void getCurrentDate() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_CURRENT_DATE));
		}

		@Override
		public void synchronizeTimeAndDate(long unixTime) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SYNCHRONIZE_TIME_AND_DATE, unixTime));
		}

		@Override
		public void getRecordsNumber() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_RECORDS_NUMBER));
		}

		@Override
		public void getPresentRecord() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_PRESENT_RECORD));
		}

		@Override
		public void setBuzzer(boolean state) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_BUZZER, state));
		}

		@Override
		public void setAutoStop(boolean state) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_AUTO_STOP, state));
		}

		@Override
		public void setPrehold(boolean state) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_PREHOLD, state));
		}

		@Override
		public void setTimeFormat(boolean timeFormat) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_TIME_FORMAT, timeFormat));
		}

		@Override
		public void changeDisplayMode(boolean displayMode) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_CHANGE_DISPLAY_MODE, displayMode));
		}

		@Override
		public void setAlarmI(int threshold, boolean SoundALarmOn, boolean LightAlarmOn) throws RemoteException {
			// A Message built by Message.obtain carries a single obj, so the three alarm arguments
			// travel in a Bundle. The receiving side must read the same keys: "intvalue", "bool1"
			// and "bool2".
			Message theMsg = Message.obtain(null, CommunicationServiceHandler.MSG_SET_ALARMI);
			Bundle data = new Bundle();
			data.putInt("intvalue", threshold);
			data.putBoolean("bool1", SoundALarmOn);
			data.putBoolean("bool2", LightAlarmOn);
			theMsg.setData(data);
			communication_handler.sendMessage(theMsg);
		}

		@Override
		public void setAlarmZ(int threshold, boolean SoundALarmOn, boolean LightAlarmOn) throws RemoteException {
			Message theMsg = Message.obtain(null, CommunicationServiceHandler.MSG_SET_ALARMZ);
			Bundle data = new Bundle();
			data.putInt("intvalue", threshold);
			data.putBoolean("bool1", SoundALarmOn);
			data.putBoolean("bool2", LightAlarmOn);
			theMsg.setData(data);
			communication_handler.sendMessage(theMsg);
		}

		@Override
		public void setAlarmU(int threshold, boolean SoundALarmOn, boolean LightAlarmOn) throws RemoteException {
			Message theMsg = Message.obtain(null, CommunicationServiceHandler.MSG_SET_ALARMU);
			Bundle data = new Bundle();
			data.putInt("intvalue", threshold);
			data.putBoolean("bool1", SoundALarmOn);
			data.putBoolean("bool2", LightAlarmOn);
			theMsg.setData(data);
			communication_handler.sendMessage(theMsg);
		}

		@Override
		public void getAlarmI() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_ALARM_I));
		}

		@Override
		public void getAlarmZ() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_ALARM_Z));
		}

		@Override
		public void getAlarmU() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_ALARM_U));
		}

		@Override
		public void getAlarmLOOP() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_ALARM_LOOP));
		}

		@Override
		public void setZ_Frequency(int freq) throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_Z_FREQUENCY, freq));
		}

		@Override
		public void getZ_Frequency() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_Z_FREQUENCY));
		}

		// This returns the name recorded by the last connected() call, or null before any
		// connection.
		public String getClamp_Bluetooth_Name() throws RemoteException {
			return clamp_Bluetooth_Name;
		}

		// The value stays null until a clamp whose model matches one of the two references has
		// connected.
		public String getPrefixName() throws RemoteException {
			return prefixName;
		}

		@Override
		public void getAllConfiguration() throws RemoteException {
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_GET_ALL_CONFIG));
		}

		@Override
		public void setAllConfiguration(ClampConfiguration clampConfiguration) throws RemoteException {
			// The whole configuration object is passed as msg.obj for the handler to write to the
			// clamp.
			communication_handler.sendMessage(Message.obtain(null, CommunicationServiceHandler.MSG_SET_ALL_CONFIG, clampConfiguration));
		}

		@Override
		public void launchPairDevice(BluetoothDevice device) throws RemoteException {
			// This only starts createBond. The actual connect is triggered by the BONDING to
			// BONDED broadcast in mReceiver.
			pairDevice(device);
		}

		@Override
		public void launchUnPairDevice(BluetoothDevice device) throws RemoteException {
			// After the bond is removed, mReceiver posts PAIR_DEVICE, which pairs the device
			// again.
			unpairDevice(device);
		}

		@Override
		public void prepareConnection(BluetoothDevice device) throws RemoteException {
			// The path is chosen from the device's current bond state: pair if unbonded, unpair if
			// bonded, otherwise just track the bonding.
			launchPrepareConnection(device);
		}

		@Override
		public int getServiceBondState() throws RemoteException {
			return bond_state;
		}

		@Override
		public void setServiceBondState(int bondState) throws RemoteException {
			// A client can overwrite the state directly. Setting it to STATE_BOND_NONE makes
			// mReceiver ignore any later bond events and drops a pending delayed re-pair.
			bond_state = bondState;

		}

		@Override
		public void launchCancelBond(BluetoothDevice mdevice) throws RemoteException {
			// cancelBond runs on mhandler's thread, which is the thread that created the service,
			// and not on the binder thread.
			mhandler.sendMessage(Message.obtain(null, CANCEL_BOND, mdevice));
		}

	};

	/**
	 * This only drops static references and closes nothing. onDestroy therefore calls stop()
	 * first, which closes the socket and clears the slot lists.
	 */
	public static void destroyStaticState() {
		mCallbacks = null;
		mCurrentAdress = null;
		mCurrentClamp = null;
		mDeviceAddresses = null;
		mDevice = null;
		mdevicesArrayList = null;
		m_socket = null;
	}

	// /////////////////////////////////////////////////////////////////@1
	// The BroadcastReceiver that listens for ACL disconnections,
	// adapter state changes and bond state changes
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver is registered in onCreate for three actions and handles each one
			// separately.
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				Log.i(TAG, "*** ACTION_ACL_DISCONNECTED ***");
				// An ACL disconnect is acted on only when it concerns the current mDevice and the
				// service is CONNECTED. Disconnects of other devices, or disconnects during an
				// attempt, are ignored here.
				if (getmDevice() != null) {

					// When disconnection done
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						if (getmDevice().getAddress().equalsIgnoreCase(device.getAddress())) {

							if (mState == STATE_CONNECTED) {
								connectionLost(device);
							}
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra yields ERROR, which never matches. Teardown happens on
				// STATE_TURNING_OFF rather than on STATE_OFF.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				Log.d("STATE", "state=" + state);
				// BluetoothAdapter.STATE_TURNING_OFF
				if (BluetoothAdapter.STATE_TURNING_OFF == state) {
					BluetoothDeviceTurnedOff();
				}

			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				Log.i(TAG, "--- ACTION_BOND_STATE_CHANGED ---");
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

				// Bond events matter only while this service has a pair or unpair pending and the
				// event concerns boundDevice or unboundDevice. The -1 default filters out events
				// that lack the state extra.
				if (bond_state != STATE_BOND_NONE && btDevice != null && bondState != -1) {
					String otherdeviceAddress = btDevice.getAddress();
					if (otherdeviceAddress != null && (boundDevice != null || unboundDevice != null)) {

						if ((boundDevice != null) && otherdeviceAddress.equalsIgnoreCase(boundDevice.getAddress())) {
							Log.i(TAG, "*** Device Name " + btDevice.getName() + "***");
							Log.i(TAG, "*** Device adresse  " + btDevice.getAddress() + "***");
							Log.i(TAG, "*** bondState " + bondState + "***");
							// Only the BONDING to BONDED transition counts as a finished pairing.
							// Other transitions, such as NONE to BONDING, leave bond_state
							// pending.
							if ((bondState == BluetoothDevice.BOND_BONDED) && (previousBondState == BluetoothDevice.BOND_BONDING)) {
								Log.i(TAG, "*** previousBondState " + previousBondState + "***");
								Log.i(TAG, "device is now paired try to connect it");

								try {
									boundDevice = null;
									unboundDevice = null;
									// The tracked devices are cleared before connecting so that
									// checkDeviceConnecting() no longer reports this device as
									// bonding.
									mBinder.connect(btDevice);
									// connect only starts the attempt thread, so the bond state is
									// cleared as soon as it returns. Connection success or failure
									// is reported separately.
									bond_state = STATE_BOND_NONE;
								} catch (RemoteException e) {
									e.printStackTrace();
									// Put the bond State at none State
									bond_state = STATE_BOND_NONE;
								}

							} else if ((bondState == BluetoothDevice.BOND_NONE) && (previousBondState == BluetoothDevice.BOND_BONDING)) {
								// bonding failed
								connectionFailed(btDevice.getAddress());
								// Put the bond State at none State
								bond_state = STATE_BOND_NONE;
							}

						}

						if ((unboundDevice != null) && otherdeviceAddress.equalsIgnoreCase(unboundDevice.getAddress())) {
							Log.i(TAG, "*** Device Name " + btDevice.getName() + "***");
							Log.i(TAG, "*** Device adresse  " + btDevice.getAddress() + "***");
							Log.i(TAG, "*** bondState " + bondState + "***");

							if ((bondState == BluetoothDevice.BOND_NONE) && (previousBondState == BluetoothDevice.BOND_BONDED)) {
								// unpairing done => pair the device again
								unboundDevice = null;
								// A BONDED to NONE transition means the unpair finished.
								// PAIR_DEVICE then waits before pairing again, and does so only if
								// bond_state is still STATE_UNBONDING at that time.
								mhandler.sendMessage(Message.obtain(null, PAIR_DEVICE, btDevice));
							}
						}
					}
				}
			}
		}

	};

	/**
	 * pairDevice and unpairDevice each set one of these fields and clear the other. The receiver
	 * matches incoming bond events against them by address.
	 */
	BluetoothDevice boundDevice = null;
	BluetoothDevice unboundDevice = null;

	/**
	 * Unlike the connection state, this bond state belongs to the instance and is not static.
	 */
	int bond_state = STATE_BOND_NONE;

	/**
	 * Created with the no-argument constructor, this handler is bound to the looper of the thread
	 * that constructs the service.
	 */
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAIR_DEVICE:
			{
				final BluetoothDevice device = (BluetoothDevice) msg.obj;
				// The pairing is delayed by 3000 ms. If cancelBond or a client resets bond_state
				// to NONE during that delay, the re-pair is skipped.
				mhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (bond_state == STATE_UNBONDING)// pair (IF unpaire is DONE)
							pairDevice(device);
					}
				}, 3000);

				break;
			}
			case CANCEL_BOND:
			{
				final BluetoothDevice device = (BluetoothDevice) msg.obj;
				cancelBond(device);
				break;
			}

			}
		}
	};

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// mState is static and may still hold a value from an earlier instance in the same
		// process, so it is reset here.
		mState = STATE_NONE;
		initializeArrayLists();

		// Register for broadcasts when a device is disconnected
		IntentFilter filterPairedDevices = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// The same receiver is registered three times with separate filters. The single
		// unregisterReceiver call in stop() removes all three registrations.
		registerReceiver(mReceiver, filterPairedDevices);

		// Register for broadcasts when bluetooth turn off
		IntentFilter filterTurnOFFBluetooth = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filterTurnOFFBluetooth);

		// Register for broadcasts when a device is bounded
		IntentFilter bondfilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		this.registerReceiver(mReceiver, bondfilter);

		// Command Handler
		communication_handler = new CommunicationServiceHandler();
		// This list must exist before any client binds, because registerCallBack and every
		// broadcast use it.
		mCallbacks = new RemoteCallbackList<ICommunicationServiceCallBack>();

		// /// BDD Manager
		BDDManager.init(this);

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");

		// stop() runs before the static state is cleared, because it needs the slot lists and the
		// socket those fields still reference.
		stop();
		destroyStaticState();
		BDDManager.destroy();

		super.onDestroy();
	}

	public static UUID getMY_UUID() {
		return MY_UUID;
	}

	/**
	 * A new UUID applies to ConnectThreads created afterwards.
	 */
	public static void setMY_UUID(UUID my_UUID) {
		MY_UUID = my_UUID;
	}

	/**
	 * Both slot lists start empty. They are appended to in connected() and cleared in stop().
	 */
	private void initializeArrayLists() {
		mDeviceAddresses = new ArrayList<String>();
		mDeviceNames = new ArrayList<String>();
	}

	public ArrayList<String> getmDeviceNames() {
		return mDeviceNames;
	}

	/**
	 * The setters replace the shared static lists outright. A slot index already handed to a
	 * running ConnectThread then refers to the new list.
	 */
	public void setmDeviceNames(ArrayList<String> mdeviceNames) {
		mDeviceNames = mdeviceNames;
	}

	public ArrayList<String> getmDeviceAddresses() {
		return mDeviceAddresses;
	}

	public void setmDeviceAddresses(ArrayList<String> mdeviceAddresses) {
		mDeviceAddresses = mdeviceAddresses;
	}

	// /////////////////////////////////////////////////////////@2
	/**
	 * Set the current state of the service
	 * 
	 * @param state
	 *            An integer defining the current connection state
	 */
	private static synchronized void setState(int state) {
		// Being static, this method synchronizes on the class object, not on the service instance
		// that the synchronized instance methods lock.
		if (D)
			Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
	}

	/**
	 * Return the current connection state.
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * Start the service. Cancels any pending connection attempt.
	 */
	public synchronized void start() {
		if (D)
			Log.d(TAG, "start");
		// Only a pending attempt is cancelled, and no callback is sent to clients.
		cancelConnectingOperation(false);
	}

	/**
	 * Initialize the Modbus interface on a freshly connected socket and read the clamp information
	 * 
	 * @param socket
	 *            The BluetoothSocket on which the connection was made
	 * @param device
	 *            The BluetoothDevice that has been connected
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, final int Position) {
		if (D)
			Log.d(TAG, "Enter connected");
		// The socket is stored first, so that the failure branches below and every later teardown
		// can close it.
		m_socket = socket;

		// Cancel the thread that completed the connection
		if (mState == STATE_CONNECTING) {
			if (mConnectThread != null) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						mConnectThread.cancel();
						mConnectThread = null;
					}
				});
				t.start();
			}
		}

		// Start the Modbus master on the socket streams
		try {
			// Modbus runs over the socket's streams. If it cannot start, any partial session is
			// stopped, the socket is closed and the attempt is reported as failed, before the
			// device gets a slot.
			ModbusInterface.initModbusAsciiMaster(socket.getInputStream(), socket.getOutputStream());
		} catch (Exception e) {
			Log.e(TAG, "ModbusInterface.initModbusAsciiMaster failed", e);
			if (ModbusInterface.isInitialized()) {
				try {
					ModbusInterface.StopModbus();
				} catch (Exception e1) {
					Log.e(TAG, "ModbusInterface.StopModbus failed", e1);
				}
			}
			try {
				if (m_socket != null)
					m_socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "connected(): close() of connect socket failed", e);
			}
			connectionFailed(device.getAddress());
			return;
		}

		// check the firmware version
		int intFirmwareVersion = -1;
		// A value of -1 means the version could not be read, and the check is then skipped. With
		// the minimum of 88, a clamp reporting 87 is rejected and one reporting 88 continues.
		try {
			intFirmwareVersion = ModbusInterface.Modbus_GetIntegerFirmwareVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intFirmwareVersion != -1) {
			// If the firmware not compatible Get de out !!!!
			if (intFirmwareVersion < MINIMUM_FIRMWARE_VERSION) {
				// A rejected clamp never gets a slot. The helper closes the socket and notifies
				// clients instead.
				clampFirmwareVersionNotcompatible(device.getAddress());
				return;
			}
		}

		// Get Clamp Configuration
		String ModelNumber = "";
		// Each read is tried on its own. A failed read leaves its default: an empty string, or
		// null for the serial bytes. An empty model matches neither reference, so prefixName keeps
		// its previous value.
		try {
			ModelNumber = String.valueOf(ModbusInterface.Modbus_GetModelNumber());
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] SerialNumberBCD = null;
		try {
			SerialNumberBCD = ModbusInterface.Modbus_GetCharSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String firmwareVersion = "";
		try {
			firmwareVersion = String.valueOf(ModbusInterface.Modbus_GetFirmwareVersion());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// prefixName
		if (ModelNumber.equals(REF_CLAMP_GT_CA6417_))
			prefixName = "GT CA6417_";
		else if (ModelNumber.equals(REF_CLAMP_GT_6417_))
			prefixName = "GT 6417_";

		clamp_Bluetooth_Name = device.getName();

		Log.i(TAG, "ModelNumber=" + ModelNumber);
		Log.i(TAG, "clamp_Bluetooth_Name=" + clamp_Bluetooth_Name);
		Log.i(TAG, "prefixName=" + prefixName);

		// Set current device
		setmDevice(device);

		// A reused slot is overwritten, and a new slot is appended. For example, [null] with
		// Position 0 gives [addr], and [] with Position 0 also gives [addr].
		if (Position < mDeviceAddresses.size()) {
			mDeviceAddresses.set(Position, device.getAddress());
			mDeviceNames.set(Position, device.getName());
		} else {
			mDeviceAddresses.add(device.getAddress());
			mDeviceNames.add(device.getName());
		}

		// describe the connected clamp
		mCurrentClamp = new Clamp();
		// The serial is derived twice from the same bytes at offset 0: once as a signed integer
		// and once as a BCD integer.
		mCurrentClamp.setBluetoothName(clamp_Bluetooth_Name);
		mCurrentClamp.setFirmwareVersion(firmwareVersion);
		mCurrentClamp.setModelNumber(ModelNumber);
		mCurrentClamp.setSerial(String.valueOf(ModbusInterface.Modbus_ParseSignedIntFromRecord(SerialNumberBCD, 0)));
		mCurrentClamp.setSerialBCD(String.valueOf(ModbusInterface.Modbus_parseBCDIntFromrecord(SerialNumberBCD, 0)));
		mCurrentClamp.setIntFirmwareVersion(intFirmwareVersion);

		// The state becomes CONNECTED only after the slot holds the address, so
		// isServiceStillConnected already counts this device.
		setState(STATE_CONNECTED);
		Log.d(TAG, "device " + device.getName() + " connected");

		// The connected row is marked CONNECTED and enabled, and every other row is disabled. They
		// stay disabled until connectionLost, cancelBond or Bluetooth turning off enables them
		// again.
		int position = mgetDeviceposition(device.getAddress());
		if (position != -1) {
			mdevicesArrayList.get(position).setStatus(STATE_CONNECTED);
			mDisableRawDevicesNotConnected(position);
		}

		// Inform all clients that a device connected
		Log.d(TAG, "beginBroadcast ");
		// The count from beginBroadcast is walked downward. A RemoteException from one client is
		// logged and the rest are still notified.
		int i = mCallbacks.beginBroadcast();
		Log.d(TAG, "N: " + i);
		while (i > 0) {
			i--;
			try {
				Log.d(TAG, "getBroadcastItem ");
				mCallbacks.getBroadcastItem(i).notificationDeviceConnected(device.getAddress());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Stop the service.
	 */
	public synchronized void stop() {
		if (D)
			Log.d(TAG, "stop");
		// stop() unregisters mReceiver, so it pairs with one onCreate. A second call would make
		// unregisterReceiver throw IllegalArgumentException.
		cancelConnectingOperation(false);

		// Here the slots are removed outright, not nulled, so the next connection starts again at
		// slot 0.
		mDeviceNames.clear();
		mDeviceAddresses.clear();

		if (ModbusInterface.isInitialized()) {
			try {
				ModbusInterface.StopModbus();
			} catch (Exception e) {
				Log.e(TAG, "ModbusInterface.StopModbus failed", e);
			}
		}

		// The socket is closed only when the state is CONNECTED. A socket from an attempt in
		// progress is closed by cancelConnectingOperation instead.
		if (mState == STATE_CONNECTED)// close the connected socket
		{
			try {
				m_socket.close();
			} catch (IOException e) {
				Log.e(TAG, "m_socket.closes failed", e);
			}
		}

		setState(STATE_NONE);
		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);
	}

	public void cancelConnectingOperation(boolean callActivityCallBack) {
		// Keep the current connecting device address
		String CurrentConnectingDeviceAdress = null;
		// The address is captured before the thread is cancelled and cleared, because the row
		// reset and the callback below still need it.
		if (mConnectThread != null) {
			CurrentConnectingDeviceAdress = mConnectThread.getConnectingDevice().getAddress();
		}
		// Cancel the thread that completed the connection
		if (mState == STATE_CONNECTING) {
			if (mConnectThread != null) {
				// Closing the socket on a separate thread aborts the blocking connect(). The
				// ConnectThread then sees isCanceled and returns without reporting a failure.
				Thread t = new Thread(new Runnable() {
					public void run() {
						mConnectThread.cancel();
						mConnectThread = null;
					}
				});
				t.start();
			}
		}

		// Put the state
		if (isServiceStillConnected() == false)
			setState(STATE_NONE);
		else
			setState(STATE_CONNECTED);

		// mState has just fallen back to CONNECTED if any slot holds an address, and to NONE
		// otherwise. With no attempt thread nothing else changes; otherwise the device's row goes
		// back to STATE_NONE and, when asked, clients hear about the cancellation.
		if (CurrentConnectingDeviceAdress != null) {
			// Set the device Status to 0
			int position = mgetDeviceposition(CurrentConnectingDeviceAdress);
			if (position != -1) {
				mdevicesArrayList.get(position).setStatus(STATE_NONE);
			}

			// inform the activity that connection operation canceled
			if (callActivityCallBack == true) {
				int i = mCallbacks.beginBroadcast();
				while (i > 0) {
					i--;
					try {
						mCallbacks.getBroadcastItem(i).notifyCancelConnectionAttempt(CurrentConnectingDeviceAdress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mCallbacks.finishBroadcast();
			}
		}
	}

	/**
	 * This works like connectionFailed, but also stops Modbus, closes the socket and sends
	 * notifyClampFirmwareVersionNotcompatible. The argument is the device address.
	 */
	private void clampFirmwareVersionNotcompatible(String device) {
		Log.i(TAG, "*** firmwareNotcompatible ***");
		// The state is adjusted only if the attempt is still CONNECTING. It falls back to
		// CONNECTED when another slot is occupied.
		if (mState == STATE_CONNECTING) {
			if (isServiceStillConnected() == false)
				setState(STATE_NONE);
			else {
				Log.i(TAG, "Service is still connected to another device");
				setState(STATE_CONNECTED);
			}
		}

		// Stop Modbus and close the socket
		if (ModbusInterface.isInitialized()) {
			try {
				ModbusInterface.StopModbus();
			} catch (Exception e) {
				Log.e(TAG, "ModbusInterface.StopModbus failed", e);
			}
		}

		try {
			m_socket.close();
		} catch (IOException e) {
			Log.e(TAG, "disconnect(), m_socket.close() failed", e);
		}

		if (device != null) {
			int position = mgetDeviceposition(device);
			if (position != -1) {
				mdevicesArrayList.get(position).setStatus(STATE_NONE);
			}
		}

		// inform the activity that the firmware is not compatible
		int i = mCallbacks.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				mCallbacks.getBroadcastItem(i).notifyClampFirmwareVersionNotcompatible(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();

	}

	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */
	private void connectionFailed(String device) {
		// This is reached from the attempt thread, the bond receiver and the pairing helpers. A
		// null address skips the row reset, but clients are still notified, with null.
		Log.i(TAG, "*** connectionFailed ***");
		if (mState == STATE_CONNECTING) {
			if (isServiceStillConnected() == false)
				setState(STATE_NONE);
			else {
				Log.i(TAG, "Service is still connected to another device");
				setState(STATE_CONNECTED);
			}
		}
		if (device != null) {
			int position = mgetDeviceposition(device);
			if (position != -1) {
				mdevicesArrayList.get(position).setStatus(STATE_NONE);
			}
		}
		// inform the activity that connection fail
		int i = mCallbacks.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				mCallbacks.getBroadcastItem(i).notificationConnectionFailed(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	public static void connectionLost(BluetoothDevice device) {
		// The method is static so that the static Modbus_RealTimeMeasurementDone can call it. Any
		// exception from stopping Modbus is logged and the teardown continues.
		Log.i(TAG, "*** connectionLost ***");

		// Stop the Modbus interface
		Log.d(TAG, "Stop Modbus Interface");
		try {
			ModbusInterface.StopModbus();
		} catch (Exception e1) {
			Log.e(TAG, "ModbusInterface.StopModbus failed", e1);
		}

		// Close the connected socket
		try {
			Log.d(TAG, "connectionLost call m_socket.close()");
			if (m_socket != null)
				m_socket.close();
		} catch (IOException e2) {
			Log.e(TAG, "m_socket.close() failed", e2);
		}

		if (device != null) {
			// The slot is nulled rather than removed, so the other slots keep their indices. For
			// example, losing A in [A, B] gives [null, B], and the next connect reuses 0.
			int Position = getPositionIndexOfDevice(device);
			if (Position != -1) {
				mDeviceAddresses.set(Position, null);
				mDeviceNames.set(Position, null);
			}
		} else {
			Log.d(TAG, "*** device null !!!!");
		}

		// Only a loss seen while CONNECTED removes the bond, resets the row and notifies clients.
		// In any other state, only the slot is freed.
		if (mState == STATE_CONNECTED) {
			if (isServiceStillConnected() == false)
				setState(STATE_NONE);
			else {
				Log.i(TAG, "Service is still connected to another device");
			}
			// Removing the bond means the next prepareConnection finds the device unbonded and
			// goes through pairing again.
			unpairDeviceWithoutConnection(device);
			// mDevice is cleared even when another slot is still occupied.
			mDevice = null;

			if (device != null) {
				int position = mgetDeviceposition(device.getAddress());
				if (position != -1) {
					mdevicesArrayList.get(position).setStatus(STATE_NONE);
					// Enabled augain all the device
					mEnableRawDevices();
				}
			}

			// inform the activity that connection lost
			int i = mCallbacks.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					Log.i(TAG, "call connection lost callback");
					if (device != null)
						mCallbacks.getBroadcastItem(i).notificationConnectionLost(device.getAddress());
					else
						mCallbacks.getBroadcastItem(i).notificationConnectionLost(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallbacks.finishBroadcast();
		}

	}

	/**
	 * The address is compared ignoring case, and null slots are skipped. The device argument must
	 * not be null.
	 */
	public static int getPositionIndexOfDevice(BluetoothDevice device) {
		for (int i = 0; i < mDeviceAddresses.size(); i++) {
			if ((mDeviceAddresses.get(i) != null) && (mDeviceAddresses.get(i).equalsIgnoreCase(device.getAddress()))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The device argument is not used. The first null slot wins; otherwise the size is returned,
	 * which means append.
	 */
	public int getAvailablePositionIndexForNewConnection(BluetoothDevice device) {
		for (int i = 0; i < mDeviceAddresses.size(); i++) {
			if (mDeviceAddresses.get(i) == null) {
				return i;
			}
		}
		return mDeviceAddresses.size();
	}

	/**
	 * Any non-null slot counts as a live connection.
	 */
	public static boolean isServiceStillConnected() {
		for (int i = 0; i < mDeviceAddresses.size(); i++) {
			if (mDeviceAddresses.get(i) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device is compared only with mDevice, the last device connected, ignoring case.
	 */
	public boolean checkDeviceConnected(BluetoothDevice device) {
		if ((getmDevice() != null) && (getmDevice().getAddress().equalsIgnoreCase(device.getAddress()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * During CONNECTING the device is compared with the attempt socket's remote device. Otherwise,
	 * while a bond operation is pending, boundDevice is checked first, and unboundDevice only when
	 * boundDevice is null.
	 */
	public boolean checkDeviceConnecting(BluetoothDevice device) {

		if (mState == STATE_CONNECTING) {
			if (mConnectThread != null) {
				String connectingDeviceadress = mConnectThread.getConnectingDevice().getAddress();
				if (connectingDeviceadress != null) {
					if (connectingDeviceadress.equalsIgnoreCase(device.getAddress()))
						return true;
					else
						return false;
				}
			}
		} else if (bond_state != STATE_BOND_NONE) {
			if (boundDevice != null) {
				if (boundDevice.getAddress().equalsIgnoreCase(device.getAddress()))
					return true;
			} else if (unboundDevice != null) {
				if (unboundDevice.getAddress().equalsIgnoreCase(device.getAddress()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Matching uses case-sensitive equals on each row's adresse, and the result is -1 when no row
	 * matches.
	 */
	public static int mgetDeviceposition(String deviceAdresse) {
		for (int i = 0; i < mdevicesArrayList.size(); i++) {
			if (deviceAdresse.equals(mdevicesArrayList.get(i).adresse)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only the row at devicePosition stays enabled. A position outside the list disables every
	 * row.
	 */
	public void mDisableRawDevicesNotConnected(int devicePosition) {
		// Disable all the devices except the connected one
		for (int i = 0; i < mdevicesArrayList.size(); i++) {
			// Enable the record
			if (i == devicePosition) {
				mdevicesArrayList.get(i).setEnable(true);
			} else {
				mdevicesArrayList.get(i).setEnable(false);
			}
		}
	}

	public static void mEnableRawDevices() {
		// Enable all the devices
		for (int i = 0; i < mdevicesArrayList.size(); i++) {
			mdevicesArrayList.get(i).setEnable(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		// Every client receives the same binder instance.
		return mBinder;
	}

	/**
	 * bond_state and boundDevice are set before createBond is invoked by reflection. The call
	 * returning does not mean the device is paired; the outcome arrives later through
	 * ACTION_BOND_STATE_CHANGED.
	 */
	public void pairDevice(BluetoothDevice device) {

		bond_state = STATE_BONDING;
		try {
			boundDevice = device;
			unboundDevice = null;
			Log.i(TAG, "Start Pairing...");
			Method m = device.getClass().getMethod("createBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
			Log.i(TAG, "Pairing finished.");
		} catch (Exception e) {
			Log.e(TAG, "Pairing failed ", e);
			// A failure is reported only if the device is neither bonding nor bonded. Otherwise
			// the pairing still in progress is left for the broadcast to finish.
			if ((device.getBondState() != BluetoothDevice.BOND_BONDING) && (device.getBondState() != BluetoothDevice.BOND_BONDED)) {
				// Set the status of the device
				int position = mgetDeviceposition(device.getAddress());
				if (position != -1) {
					mdevicesArrayList.get(position).setStatus(STATE_NONE);
				}

				boundDevice = null;
				connectionFailed(device.getAddress());
			}
		}
	}

	/**
	 * If removeBond cannot be invoked, no broadcast follows, so the state is reset and the attempt
	 * is reported as failed right away.
	 */
	private void unpairDevice(BluetoothDevice device) {
		bond_state = STATE_UNBONDING;
		try {
			boundDevice = null;
			unboundDevice = device;
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// no bond event follows: the attempt ends as a failed connection
			bond_state = STATE_BOND_NONE;
			unboundDevice = null;
			connectionFailed(device.getAddress());
		}
	}

	/**
	 * This removes the bond without touching bond_state or the tracked devices. Errors are only
	 * logged.
	 */
	public static void unpairDeviceWithoutConnection(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * The state reset, the row update and the callback happen only if cancelBondProcess is invoked
	 * without throwing. Any other exception is logged and changes nothing.
	 */
	private void cancelBond(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("cancelBondProcess", (Class[]) null);
			m.invoke(device, (Object[]) null);
			Log.i(TAG, "cancelBond done");
			// Set the bond status to None
			bond_state = STATE_BOND_NONE;
			boundDevice = null;
			unboundDevice = null;

			int position = mgetDeviceposition(device.getAddress());
			if (position != -1) {
				mdevicesArrayList.get(position).setStatus(STATE_NONE);
				// Enabled augain all the device
				mEnableRawDevices();

			}

			// inform the activity that a pairing cancel operation
			int i = mCallbacks.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					Log.i(TAG, "call notifyCancelConnectionAttempt callback");
					mCallbacks.getBroadcastItem(i).notifyCancelConnectionAttempt(device.getAddress());

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallbacks.finishBroadcast();

		} catch (Exception e) {
			Log.w(TAG, "cancelBond failed !!!");
			e.printStackTrace();
		}
	}

	/**
	 * For example, a bonded device is unpaired first. The BONDED to NONE event posts PAIR_DEVICE,
	 * the pairing follows 3000 ms later, and the BONDING to BONDED event calls connect. For a
	 * device that is already bonding, only the device is tracked and no call is made.
	 */
	private void launchPrepareConnection(BluetoothDevice device) {

		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			// Device not paireed
			Log.i(TAG, "Device not paired try bound it");
			pairDevice(device);
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			// Device already Paired(State == BOUNDED) =>unpaired the device
			Log.i(TAG, "Device is bounded => unbound it");
			unpairDevice(device);
		} else {
			Log.i(TAG, "Device is bounding");
			// Device in bonding State
			bond_state = STATE_BONDING;
			boundDevice = device;
		}
	}

	/**
	 * The device is captured first, because mDevice is cleared further down. Unlike
	 * connectionLost, this keeps the bond, resets the row in any state and always sends
	 * notificationBluetoothTurnedOFF.
	 */
	public void BluetoothDeviceTurnedOff() {
		BluetoothDevice device = getmDevice();
		Log.i(TAG, "*** BluetoothDeviceTurnedOff ***");
		// Stop the Modbus interface
		Log.d(TAG, "Stop Modbus Interface");
		try {
			ModbusInterface.StopModbus();
		} catch (Exception e1) {
			Log.e(TAG, "ModbusInterface.StopModbus failed", e1);
		}

		// Close the connected socket
		try {
			Log.d(TAG, "BluetoothDeviceTurnedOff call m_socket.close()");
			if (m_socket != null)
				m_socket.close();
		} catch (IOException e2) {
			Log.e(TAG, "m_socket.close() failed", e2);
		}

		if (device != null) {
			int Position = getPositionIndexOfDevice(device);
			if (Position != -1) {
				mDeviceAddresses.set(Position, null);
				mDeviceNames.set(Position, null);
			}
		} else {
			Log.d(TAG, "*** device null !!!!");
		}

		// get the connected device
		if (device != null) {
			int position = mgetDeviceposition(device.getAddress());
			if (position != -1) {
				mdevicesArrayList.get(position).setStatus(STATE_NONE);
				// Enabled augain all the device
				mEnableRawDevices();
			}
		}

		// set State to none
		if (mState == STATE_CONNECTED) {
			if (isServiceStillConnected() == false)
				setState(STATE_NONE);
			else {
				Log.i(TAG, "Service is still connected to another device");
			}
			mDevice = null;
		}

		// inform the activity that bluetooth was turned off
		int i = mCallbacks.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				Log.i(TAG, "call notificationBluetoothTurnedOFF callback");
				mCallbacks.getBroadcastItem(i).notificationBluetoothTurnedOFF();

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	// Runs on the stream's Timer thread; synchronized so that its broadcast never overlaps one of
	// CommunicationServiceHandler, which takes the same lock.
	public static synchronized void Modbus_RealTimeMeasurementDone() {

		// A failed read is treated as a lost connection of the current device. A null record sends
		// nothing to clients.
		Record rec = null;
		try {
			rec = ModbusInterface.Modbus_GetPresentRecord();
		} catch (Exception e) {

			Log.e(TAG, " Modbus_GetPresentRecord Failed ", e);
			// When Modbus Get Present Record Failed => Kind of connection Lost
			connectionLost(CommunicationService.getmDevice());
			return;
		}

		if (rec != null) {
			// inform the activity that a real time measurement was received
			int i = mCallbacks.beginBroadcast();
			while (i > 0) {
				i--;
				try {
					Log.i(TAG, "call realTimeMeasurementReceived callback");
					mCallbacks.getBroadcastItem(i).realTimeMeasurementReceived(rec);
				} catch (RemoteException e) {
					Log.e(TAG, "Failed to broadcast realTimeMeasurementReceived ", e);
				}
			}
			mCallbacks.finishBroadcast();
		}
	}

	// ///////////////////////
	// getters/setters Methodes
	// ///////////////////////
	public static BluetoothDevice getmDevice() {
		// This is null whenever no connection is current.
		return mDevice;
	}

	private void setmDevice(BluetoothDevice device) {
		// The passed object is replaced by adapter.getRemoteDevice for the same address. A null
		// argument leaves mDevice unchanged.
		if (device != null) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			mDevice = adapter.getRemoteDevice(device.getAddress());
		} else {
			Log.e(TAG, "Failed to copy BluetoothDevice, null value");
		}

	}

	// /////////////////////////////////////////////////////////////////@3
	/**
	 * This thread runs while attempting to make an outgoing connection with a device. It runs straight through; the connection either succeeds or fails.
	 */
	private class ConnectThread extends Thread {
		/**
		 * mmSocket is null if reflection failed. isCanceled is set by cancel() and read by run()
		 * once connect() throws.
		 */
		private BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private int selectedPosition;
		private boolean isCanceled;

		public ConnectThread(BluetoothDevice device, UUID uuid, int Position) {

			mmDevice = device;
			selectedPosition = Position;
			BluetoothSocket tmp = null;

			try {
				// get the bluetooth device socket method
				Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				tmp = (BluetoothSocket) m.invoke(device, 1);
			} catch (Exception e) {
				Log.e(TAG, "m.invoke failed", e);
			}
			mmSocket = tmp;
			isCanceled = false;
		}

		@Override
		public void run() {

			Log.i(TAG, "BEGIN mConnectThread");

			// Make a connection to the BluetoothSocket
			try {
				if (mmSocket != null) {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					mmSocket.connect();
				}
			} catch (IOException e) {
				// the socket was closed by cancel()
				if (isCanceled) {
					// A cancelled attempt ends silently, because the cancelling code reports it to
					// clients itself.
					isCanceled = false;
					return;
				}

				Log.i(TAG, "BE2 :" + e.toString());
				// Any other socket error is reported as a failed connection for this thread's
				// device.
				connectionFailed(mmDevice.getAddress());

				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (CommunicationService.this) {
				mConnectThread = null;
			}

			connected(mmSocket, mmDevice, selectedPosition);
		}

		public BluetoothDevice getConnectingDevice() {
			// The address is read from the socket's remote device.
			return this.mmSocket.getRemoteDevice();
		}

		public void cancel() {
			try {
				// The flag is set before closing, so that when connect() throws in run(), the
				// thread already sees the cancellation.
				isCanceled = true;
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

}
