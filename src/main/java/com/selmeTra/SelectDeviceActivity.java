/*
 * Lists nearby Bluetooth clamps whose names contain one of two fixed substrings, and lets the user
 * connect to them, cancel an attempt or disconnect them through a remote communication service.
 * onCreate registers a discovery receiver. Once the service is connected, initJob fetches the
 * service's device list, binds it to the ListView and may start a scan. The receiver collects
 * matching finds into mNewArrayList and the shown list, and prunes rows that were not seen again
 * when a scan ends. Service callbacks refresh the list on the UI thread and post codes to
 * mhandler, whose popups share mDialog and the POPUP field.
 */
package com.selmeTra;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.selmeTra.widgets.CustomDialogClass;

import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Every remote service call catches RemoteException, logs it and carries on with a default (-1,
 * false or no action), so a failed call makes the click or event do less instead of crashing the
 * screen.
 */
public class SelectDeviceActivity extends GeneralActivity {
	public static String TAG = "SelectDeviceActivity";
	/**
	 * A discovered device is listed only when its Bluetooth name contains one of these two
	 * substrings; the test is case-sensitive String.contains.
	 */
	public static final String NAME_PINCE_1 = "GT CA6417_";
	public static final String NAME_PINCE_2 = "GT 6417_";

	
	/**
	 * These codes double as the what field of mhandler messages and as values of POPUP, which
	 * records which popup mDialog currently shows; each popup's buttons put it back to POPUP_NONE.
	 */
	static final int POPUP_NONE = 0;
	static final int POPUP_CONNECTION_FAILED = 1;
	static final int POPUP_CONNECTION_LOST = 2;
	static final int POPUP_BLUETOOTH_TURNED_OFF = 3;
	static final int POPUP_DISCONNECT_DEVICE = 4;
	static final int POPUP_FIRMWARE_NOT_COMPATIBLE = 5;
	int POPUP;
	
	/**
	 * Static, so it outlives this instance. Yes in the disconnect popup sets it, and the next
	 * connectionLost(String) consumes and clears it, removing the row silently instead of showing
	 * a popup.
	 */
	private static boolean DisconnectDeviceIsRequestedByUser = false;

	/**
	 * Devices seen by the current scan, including ones already shown. doDiscovery clears or
	 * creates it, and the discovery-finished branch compares the shown rows against it.
	 */
	protected List<Device> mNewArrayList = null;
	private BluetoothAdapter mBtAdapter;
	private DeviceAdapter mNewDevicesArrayAdapter;
	ListView newDevicesListView;
	/**
	 * Rows shown by mNewDevicesArrayAdapter, taken from the service in initJob. Static, so it
	 * outlives the activity instance. Every removal here is followed by notifyDataSetChanged so
	 * the ListView stays in step.
	 */
	protected static List<Device> mdevicesArrayList;
	/**
	 * Request code sent with the location permission request in onResume and matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_RUNTIME_PERMISSIONS = 64;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the bars are built here; the list view is bound in initJob, once the communication
		// service is connected.
		Gen_SetMainLayout(R.layout.mainselectdevice);
		

		Gen_HideTitlebar();

		Gen_SetActionbarFirstIcon();

		Gen_SetActionbarTitle(getString(R.string.select_sensors), null);

		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDiscovery();

					}
				});

		// Used for discovery and to turn stored addresses back into BluetoothDevice objects.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        POPUP = POPUP_NONE;

		/* Register for broadcasts when a device is discovered. */
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver handles both actions, and the single unregisterReceiver in onDestroy
		// removes both registrations.
		registerReceiver(mReceiver, filter);
		/* Register for broadcasts when discovery has finished. */
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

	}
	
	@Override
    protected void onResume() {
        super.onResume();
               		      
        // Checked on every resume, so a missing permission is requested again each time the screen
        // returns. On these versions Android delivers discovery results only with location
        // permission: fine location from Android 10 on, coarse from 6 to 9. Older versions need no
        // runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_RUNTIME_PERMISSIONS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_RUNTIME_PERMISSIONS);
            }
        }	
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry the permission request code stop here and are not passed to super.
        if (requestCode == REQUEST_RUNTIME_PERMISSIONS) {
           
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	
	/**
	 * Needs a connected remoteICommunicationService. It is called from
	 * onCommunicationServiceConnected, or from doDiscovery while the adapter is still null.
	 */
	public void initJob()
	{	
		


		try {
			// The service holds the device list. If it returns none, an empty list is created and
			// handed back through setmdevicesArrayList.
			mdevicesArrayList = remoteICommunicationService.getmdevicesArrayList();
		} catch (RemoteException e1) {

			e1.printStackTrace();
		}

		if (mdevicesArrayList == null)
		{
			mdevicesArrayList = new ArrayList<Device>();

			try {
				remoteICommunicationService.setmdevicesArrayList(mdevicesArrayList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// Initialize the adapter for the devices list
		mNewDevicesArrayAdapter = new DeviceAdapter(this,mdevicesArrayList,remoteICommunicationService);

		newDevicesListView = (ListView) findViewById(R.id.listView1);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		newDevicesListView
		.setOnItemLongClickListener(mDeviceLongClickListener);

			// Only mCommunicationserviceState gets the -1 initializer, and it stays -1 if its call
			// fails; mBondState is assigned on both paths below.
			int mBondState,mCommunicationserviceState = -1;


			try {
				mBondState = remoteICommunicationService.getServiceBondState();
			} catch (RemoteException e) {
				e.printStackTrace();
				mBondState = -1;
			}
			try {
				mCommunicationserviceState = remoteICommunicationService.getServiceState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// && binds tighter than ||, so a scan starts when the service is idle and unbonded, or
			// whenever the list is empty. Example: a service that is not idle, with zero rows,
			// still scans; with one row it does not.
			if ((mBondState == CommunicationService.STATE_BOND_NONE) && (mCommunicationserviceState == CommunicationService.STATE_NONE) || mdevicesArrayList.size() == 0)
			{

				doDiscovery();
			}

		

	}

	/**
	 * The on-click listener for all devices in the ListViews
	 */
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		// A click either starts a connection or cancels the attempt in progress. Discovery is
		// cancelled first, with isDiscoveryCanceled set, so the ACTION_DISCOVERY_FINISHED that
		// results does not prune rows.
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Cancel discovery because it's costly and we're about to connect
			
			Log.i(TAG, "onItemClick: " +position);
			
			if (!mBtAdapter.isEnabled()) {
				Show_BluetoothTurnedOFF();
				return;
			}

			if (mBtAdapter.isDiscovering()) {
				isDiscoveryCanceled = true;
				mBtAdapter.cancelDiscovery();
			}

			Log.i(TAG, "ItemClicked : Name :" + mdevicesArrayList.get(position).name +" adresse :" + mdevicesArrayList.get(position).adresse);

			String sdeviceAddress = mdevicesArrayList.get(position).adresse;

			BluetoothDevice device = mBtAdapter
					.getRemoteDevice(sdeviceAddress);
			// Only mBondState gets -1 here, and it keeps that value if getServiceBondState fails.
			// A failed getServiceState sets -1 in its catch.
			int mCommunicationServiceState,mBondState = -1;

			try {
				mCommunicationServiceState = remoteICommunicationService.getServiceState();

			} catch (RemoteException e) {
				mCommunicationServiceState = -1;
				e.printStackTrace();
			}

			try {
				mBondState = remoteICommunicationService.getServiceBondState();

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// With the service idle and no bonding under way, the row is marked connecting before
			// prepareConnection, so the list shows progress at once.
			if (mCommunicationServiceState == CommunicationService.STATE_NONE && mBondState == CommunicationService.STATE_BOND_NONE)
			{
				mdevicesArrayList.get(position).setStatus(Device.STATE_CONNECTING);
				mNewDevicesArrayAdapter.notifyDataSetChanged();
				try {
					remoteICommunicationService.prepareConnection(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else if (mCommunicationServiceState == CommunicationService.STATE_CONNECTING || mBondState != CommunicationService.STATE_BOND_NONE)
			{
				// When a connection or bonding is already under way, isDeviceConnecting tells
				// whether the clicked device is the one in progress. Only then is anything
				// cancelled, so clicks on other rows do nothing. In a service state that is
				// neither idle nor connecting, with no bonding, the click has no effect.
				boolean bondServiceAndCommunicationServiceConnecting = false;

				try {
					bondServiceAndCommunicationServiceConnecting = remoteICommunicationService.isDeviceConnecting(device);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				
				// The bond and the connecting thread are tested separately, so both are cancelled
				// when both are active for this device.
				if (mBondState != CommunicationService.STATE_BOND_NONE && bondServiceAndCommunicationServiceConnecting) {
					try {
						remoteICommunicationService.launchCancelBond(device);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				if (mCommunicationServiceState == CommunicationService.STATE_CONNECTING  && bondServiceAndCommunicationServiceConnecting) {
					try {
						remoteICommunicationService.cancelConnectingThread(true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};
	
	
	/**
	 * A long click only offers the disconnect popup, and only when the service is connected and
	 * the pressed row's device is the connected one. It returns false on every path, so the long
	 * click is never reported as consumed.
	 */
	private OnItemLongClickListener mDeviceLongClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> av, View v, int position,long id) {
			// Cancel discovery because it's costly

			Log.i(TAG, "onItemClick: " +position);

			if (!mBtAdapter.isEnabled()) {
				Show_BluetoothTurnedOFF();
				return false;
			}

			if (mBtAdapter.isDiscovering()) {
				isDiscoveryCanceled = true;
				mBtAdapter.cancelDiscovery();
			}

			Log.i(TAG, "ItemLongClicked : Name :" + mdevicesArrayList.get(position).name +" adresse :" + mdevicesArrayList.get(position).adresse);

			String sdeviceAddress = mdevicesArrayList.get(position).adresse;

			BluetoothDevice device = mBtAdapter.getRemoteDevice(sdeviceAddress);
			int mCommunicationServiceState = -1;

			try {
				mCommunicationServiceState = remoteICommunicationService.getServiceState();

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if (mCommunicationServiceState == CommunicationService.STATE_CONNECTED)
			{

				boolean isDeviceConnected = false;
				try {
					isDeviceConnected = remoteICommunicationService.isDeviceConnected(device);
				} catch (RemoteException e) {

					e.printStackTrace();
				}
				if (isDeviceConnected) {
					show_popup_disconnectDevice(device);
				}
			}

			return false;
		}
	};
	
	
	/**
	 * Yes sets DisconnectDeviceIsRequestedByUser before calling disconnect, so the connection-lost
	 * notification that follows removes the row and rescans instead of showing a popup.
	 */
	public void show_popup_disconnectDevice(final BluetoothDevice device) {

		// getmDialog() refreshes the field before the check. A showing Bluetooth-off popup blocks
		// this popup; any other dialog is dismissed and replaced.
		mDialog = getmDialog();

		if (mDialog != null) {
			if (POPUP == POPUP_BLUETOOTH_TURNED_OFF && mDialog.isShowing()) {
				return;
			} else {
				mDialog.dismiss();
			}
		}

		mDialog = new CustomDialogClass(this);
		mDialog.setTitle(R.string.title_warning);
		mDialog.setMessage(getString(R.string.msg_popup_disconnect));
		mDialog.setIcon(android.R.drawable.ic_dialog_info);
		mDialog.setButtonYes(getString(R.string.btn_yes),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DisconnectDeviceIsRequestedByUser = true;
					remoteICommunicationService.disconnect(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				mDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});
		mDialog.setButtonCancel(getString(R.string.btn_no),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});

		mDialog.show();

		POPUP = POPUP_DISCONNECT_DEVICE;

	}



	@Override
	protected void onStop() {
		// The flag is set before the cancel so that the finish broadcast counts as a cancelled
		// scan and leaves the list unpruned.
		if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
			isDiscoveryCanceled = true;
			mBtAdapter.cancelDiscovery();

		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
			isDiscoveryCanceled = true;
			mBtAdapter.cancelDiscovery();

		}
		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
		// With the receiver unregistered, no finish broadcast will come to consume the flag, so it
		// is cleared here.
		isDiscoveryCanceled = false;

	}
	// The BroadcastReceiver that listens for discovered devicesArrayList_ and
	// changes the title when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Found devices are recorded in the scan list and, when not already shown, added as rows.
		// A finished scan prunes the rows the scan did not see again, unless the scan was
		// cancelled.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive: action::" + action);

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Log.i(TAG,"*** ACTION_FOUND ***");
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Add the name and address to an array adapter to show in a
				// ListView
				if (device != null) {

					Log.d(TAG, "---Device Found "+ device.getName()+"---");
					Log.d(TAG, "---Device adresse  "+ device.getAddress()+"---");
					// Devices with a null name are skipped before the substring test, so contains
					// is never called on null.
					if (device.getName() != null
							&& (device.getName().contains(NAME_PINCE_1) || device.getName().contains(NAME_PINCE_2))) 
					{
						String deviceName = device.getName();

						// Get the status of the clamp :
						int mBCommunicationServiceState = -1;

						try {
							mBCommunicationServiceState = remoteICommunicationService.getServiceState();
						} catch (RemoteException e) {

							e.printStackTrace();
						}

						// The third constructor argument is false only when the service reports
						// connected. It is true otherwise, including when the state call failed
						// and left -1.
						Device new_device;

						// Create new Device Object 
						if (mBCommunicationServiceState == CommunicationService.STATE_CONNECTED )
							new_device = new Device(deviceName,device.getAddress(),false);
						else new_device = new Device(deviceName,device.getAddress(),true);

						// Every matching find goes into the scan list, even one already shown, so
						// the end-of-scan prune sees it as still present.
						if (mNewArrayList != null)
							mNewArrayList.add(new_device);
						Log.d(TAG, "onReceive: new_device:" +new_device.name );

						// isNewDeviceInList is true only for a row with the same address and name.
						// On an address match with a different name it deletes the old row and
						// returns false, so the device is appended as a fresh row at the end.
						if (!isNewDeviceInList(device)) 
						{

							mNewDevicesArrayAdapter.add(new_device);
							mNewDevicesArrayAdapter.notifyDataSetChanged();

							newDevicesListView.setAdapter(mNewDevicesArrayAdapter);

						}
					}
				}

				//When discovery finished
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				Log.i(TAG,"*** ACTION_DISCOVERY_FINISHED ***");

				// A finish caused by cancelDiscovery only clears the flag. Pruning then would
				// compare the rows with mNewArrayList, which doDiscovery has already cleared for
				// its new scan, and every idle row would be dropped.
				if (!isDiscoveryCanceled) {
					removeUndiscoveredDeviceFromlist();
				} else {
					isDiscoveryCanceled = false;
				}

				// The indicator stays on when a new scan has already started, as when doDiscovery
				// restarted discovery before this broadcast arrived.
				if (!mBtAdapter.isDiscovering()) {
					Gen_HideBottombarWaiting();

				}
			}
		}
	};

	// BLUETOOTH

	public boolean isDiscoveryCanceled = false;


	/**
	 * Starts a fresh scan. It keeps only rows that are connected or connecting, stops any running
	 * scan, clears the scan list and starts discovery. Bluetooth off leads to the popup, and a
	 * missing adapter leads to initJob.
	 */
	private void doDiscovery() {
		Log.d(TAG, "doDiscovery()");

		if (!mBtAdapter.isEnabled()) {
			Show_BluetoothTurnedOFF();
			return;
		}

		// the service connected while Bluetooth was off: the list is set up now, and it scans
		if (mNewDevicesArrayAdapter == null) {
			initJob();
			return;
		}

		// remove previous devices that are neither connected nor connecting
		for(int i  = 0 ; i < mdevicesArrayList.size(); ) {
			// The index advances only when a row is kept, because remove shifts the next row into
			// slot i. Example: statuses [idle, connected, idle] → remove slot 0, keep connected at
			// 0, then remove the idle row now at 1, leaving [connected].
			if (mdevicesArrayList.size() > 0 ) {

				if (mdevicesArrayList.get(i).status != Device.STATE_CONNECTED
						&& mdevicesArrayList.get(i).status != Device.STATE_CONNECTING) {
					mdevicesArrayList.remove(i);
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
				else 
					i++;
			} 
			else 
				break;


		}


		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			// The flag marks the stopped scan's finish broadcast, which arrives after the scan
			// list below has been cleared, so that it skips the prune.
			isDiscoveryCanceled = true;
			mBtAdapter.cancelDiscovery();

		}

		// Created on the first scan. Until then the receiver records no finds, and the prune
		// removes nothing because it needs a non-null list.
		if (mNewArrayList != null)
			mNewArrayList.clear();
		else 
			mNewArrayList = new ArrayList<Device>();

		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();
		// The waiting indicator is hidden by the finish broadcast, or by onConfigurationChanged
		// when no scan is running.
		Gen_ShowBottombarWaiting();



	}

	/**
	 * The no-argument callback does nothing; lost connections are handled by the address version
	 * that mhandler calls.
	 */
	@Override
	public void connectionLost() {}

	public void connectionLost(final String adresse) {
		Log.i(TAG, "Enter connectionLost");

		// A loss the user asked for removes the device's row and rescans without any popup.
		if (DisconnectDeviceIsRequestedByUser) {
			DisconnectDeviceIsRequestedByUser = false;

			// delete the device from the list after disconnecting
			int index =-1;

			try {
				index = remoteICommunicationService.getDeviceposition(adresse);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
			
			// The index from the service is used directly in the local list, so both must order
			// rows the same way; -1 leaves the list untouched.
			if (index != -1) {
				mdevicesArrayList.remove(index);
				mNewDevicesArrayAdapter.notifyDataSetChanged();
			}

			doDiscovery();

			return;
		} 


		// Read once, so that the checks below and the choice of message agree.
		boolean mBluetoothTurnedOff = !mBtAdapter.isEnabled();

		// Do not show popup if the bluetooth-off popup is already showing.
		if (mDialog != null && mDialog.isShowing()
				&& POPUP == POPUP_BLUETOOTH_TURNED_OFF) {
			return;
		}
		// Do not show popup if the connection-lost popup is showing and bluetooth is still on.
		else if (mDialog != null && mDialog.isShowing()
				&& POPUP == POPUP_CONNECTION_LOST && !mBluetoothTurnedOff) {
			return;

		} else if (mDialog != null) {
			// Any other dialog is replaced, including a connection-lost popup once Bluetooth has
			// gone off, so the Bluetooth-off message takes its place.
			mDialog.dismiss();
		}

		// Both messages share one title; the message and POPUP depend on whether Bluetooth is off.
		// Because the dialog is not cancelable, only OK closes it.
		mDialog = new CustomDialogClass(this);
		mDialog.setTitle(R.string.title_popup_bluetooth_disable);
		if (mBluetoothTurnedOff) {
			mDialog.setMessage(getString(R.string.msg_bluetooth_turned_off));
			POPUP = POPUP_BLUETOOTH_TURNED_OFF;
		} else {
			mDialog.setMessage(getString(R.string.connection_lost));
			POPUP = POPUP_CONNECTION_LOST;
		}
		mDialog.setIcon(R.drawable.info_blanc);
		mDialog.setCancelable(false);

		mDialog.setButtonOk(getString(R.string.btn_ok),
				new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Gen_GoHome does not end the handler. The POPUP reset, row removal and rescan
				// follow in either case.
				if (!mBtAdapter.isEnabled()) {
					Gen_GoHome();
				}
				POPUP = POPUP_NONE;

				int index =-1;

				try {
					index = remoteICommunicationService.getDeviceposition(adresse);
				} catch (RemoteException e1) {

					e1.printStackTrace();
				}

				if (index != -1) {
					mdevicesArrayList.remove(index);
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}

				doDiscovery();

				mDialog.dismiss();
			}

		});
		mDialog.show();

	}

	/**
	 * Called from the click handlers, doDiscovery, onCommunicationServiceConnected and mhandler. A
	 * call while this same popup is showing is ignored.
	 */
	public void Show_BluetoothTurnedOFF() {
		Log.i(TAG, "Enter Show_BluetoothTurnedOFF");
		if (mDialog != null && mDialog.isShowing()
				&& POPUP == POPUP_BLUETOOTH_TURNED_OFF) {
			return;
		} else if (mDialog != null) {
			mDialog.dismiss();
		}

		mDialog =new CustomDialogClass(this);
		mDialog.setTitle(R.string.title_popup_bluetooth_disable);
		mDialog.setMessage(getString(R.string.msg_bluetooth_turned_off));

		mDialog.setIcon(R.drawable.info_blanc);
		mDialog.setCancelable(false);
		mDialog.setButtonOk(getString(R.string.btn_ok),
				new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the popup rescans, and doDiscovery checks the adapter again.
				if (!mBtAdapter.isEnabled()) {
					Gen_GoHome();
				}
				POPUP = POPUP_NONE;
				// Restart discover after closing popup windows
				doDiscovery();

				mDialog.dismiss();

			}
		});
		mDialog.show();

		POPUP = POPUP_BLUETOOTH_TURNED_OFF;
	}

	/**
	 * OK removes the device's row and, unlike the other popups, does not rescan.
	 */
	public void Show_FirmwareNotCompatible(final String adresse) {
		Log.i(TAG, "Enter Show_FirmwareNotCompatible");
		if (mDialog != null) {
			if (POPUP == POPUP_BLUETOOTH_TURNED_OFF && mDialog.isShowing()) {
				return;
			} else {
				mDialog.dismiss();
			}
		}


		mDialog = new CustomDialogClass(this);
		mDialog.setTitle(R.string.title_error);
		mDialog.setMessage(getString(R.string.firmware_not_compatible));
		mDialog.setIcon(android.R.drawable.ic_dialog_info);
		mDialog.setButtonOk(getString(R.string.btn_ok),new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = -1;
				try {
					index = remoteICommunicationService.getDeviceposition(adresse);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				if (index != -1) {
					mdevicesArrayList.remove(index);
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}


				mDialog.dismiss();
				POPUP = POPUP_NONE;

			}
		});

		mDialog.show();

		POPUP = POPUP_FIRMWARE_NOT_COMPATIBLE;
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread. The popup methods therefore run there, whatever thread the service callbacks come in
	 * on.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case POPUP_BLUETOOTH_TURNED_OFF:
				Log.i(TAG, "POPUP_BLUETOOTH_TURNED_OFF");
				Show_BluetoothTurnedOFF();
				break;

			case POPUP_CONNECTION_LOST:
				Log.i(TAG, "POPUP_CONNECTION_LOST");
				// msg.obj is read without a null check. Each sender in mCallback passes the device
				// address as obj for this code and the two below.
				String adresse_lost = msg.obj.toString();
				connectionLost(adresse_lost);
				break;

			case POPUP_CONNECTION_FAILED:
				Log.i(TAG, "POPUP_CONNECTION_FAILED");
				String adresse_failed = msg.obj.toString();
				connectionFailed(adresse_failed);
				break;


			case POPUP_FIRMWARE_NOT_COMPATIBLE:
				Log.i(TAG, "POPUP_FIRMWARE_NOT_COMPATIBLE");
				String adresse = msg.obj.toString();
				Show_FirmwareNotCompatible(adresse);
				break;


			default:
				break;
			}

		}
	};

	/**
	 * Returns true when a row with the same address and name exists. It stops at the first address
	 * match, and on a name mismatch it removes that row as a side effect.
	 */
	public boolean isNewDeviceInList(BluetoothDevice device) {
		for (int i = 0; i < mdevicesArrayList.size(); i++) {
			if (mdevicesArrayList.get(i).adresse.equals(device.getAddress())) {
				if (mdevicesArrayList.get(i).name.equals(device.getName()))
				{
					return true;
				} 
				else 
				{
					mdevicesArrayList.remove(i);
					return false;
				}

			}
		}
		return false;
	}

	public void removeUndiscoveredDeviceFromlist() {
		int index;
		// Keeps rows that the last scan saw again, or whose status is not 0. After remove(i) the
		// index steps back, so the row that shifts into slot i is checked too.
		for (int i = 0; i < mdevicesArrayList.size(); i++) {
			String adresse = mdevicesArrayList.get(i).adresse;
			String name = mdevicesArrayList.get(i).name;
			index = 0;
			// Linear search on both address and name; index reaching the size means the scan did
			// not see the row. Example: scan list [A] with rows [A idle, B idle, C connected] →
			// only B is removed.
			while ((mNewArrayList != null) && (index < mNewArrayList.size())
					&& !(adresse.equals(mNewArrayList.get(index).adresse)
					&& name.equals(mNewArrayList.get(index).name))) {
				index++;
			}

			if ((mNewArrayList != null) && (index >= mNewArrayList.size())
					&& mdevicesArrayList.get(i).status == Device.STATE_IDLE) {
				mdevicesArrayList.remove(i--);
				mNewDevicesArrayAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Yes retries: the row is marked connecting and prepareConnection is called again. No sets the
	 * row back to idle and rescans. A showing Bluetooth-off popup blocks this one.
	 */
	public void connectionFailed(final String adresse) {
		Log.i(TAG, "Enter connectionFailed");
		if (mDialog != null) {
			if (POPUP == POPUP_BLUETOOTH_TURNED_OFF && mDialog.isShowing()) {
				return;
			} else {
				mDialog.dismiss();
			}
		}


		mDialog = new CustomDialogClass(this);
		mDialog.setTitle(R.string.title_popup_bluetooth_disable);
		mDialog.setMessage(getString(R.string.connection_failed));

		mDialog.setIcon(R.drawable.info_blanc);
		mDialog.setButtonYes(getString(R.string.btn_yes),
				new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {



				BluetoothDevice device = mBtAdapter.getRemoteDevice(adresse);

				try {
					int index = remoteICommunicationService.getDeviceposition(adresse);
					// With an index of -1 only the status update is skipped; the refresh and
					// prepareConnection still run.
					if (index != -1)
						mdevicesArrayList.get(index).setStatus(Device.STATE_CONNECTING);
					mNewDevicesArrayAdapter.notifyDataSetChanged();
					remoteICommunicationService.prepareConnection(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}


				mDialog.dismiss();
				POPUP = POPUP_NONE;

			}
		});

		mDialog.setButtonCancel(getString(R.string.btn_no),
				new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index =-1;
				try {
					index = remoteICommunicationService.getDeviceposition(adresse);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}

				if (index != -1)
					mdevicesArrayList.get(index).setStatus(Device.STATE_IDLE);
				mNewDevicesArrayAdapter.notifyDataSetChanged();
				
				// Restart discover after closing popup windows
				doDiscovery();
				mDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});

		mDialog.show();

		POPUP = POPUP_CONNECTION_FAILED;
	}






	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}


	/**
	 * Rebuilds the layout without recreating the activity. The new ListView is bound to the
	 * existing adapter and listeners, and the waiting indicator is restored from the adapter's
	 * discovery state.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){

		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "Enter onConfigurationChanged");

		Gen_OnCreate();

		Gen_SetMainLayout(R.layout.mainselectdevice);


		Gen_HideTitlebar();

		Gen_SetActionbarFirstIcon();

		Gen_SetActionbarTitle(getString(R.string.select_sensors), null);

		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});


		newDevicesListView = (ListView) findViewById(R.id.listView1);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		newDevicesListView.setOnItemLongClickListener(mDeviceLongClickListener);

		if (mBtAdapter.isDiscovering())
			Gen_ShowBottombarWaiting();
		else 
			Gen_HideBottombarWaiting();

	}

	/**
	 * Bluetooth off shows the popup; otherwise the list is set up and a scan may start.
	 */
	@Override
	public void onCommunicationServiceConnected()
	{
		// With Bluetooth off, initJob is not run, so the adapter and list view stay unset until
		// Bluetooth is back and doDiscovery runs it.
		if (!mBtAdapter.isEnabled()) {
			Show_BluetoothTurnedOFF();
			return;
		}

		initJob();
	}

	/**
	 * Each notification first refreshes the list on the UI thread. Failure, loss, Bluetooth-off
	 * and firmware events then post their POPUP code to mhandler, while connected and
	 * cancelled-attempt events only refresh.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

		@Override
		public void notificationConnectionFailed(String adresse) throws RemoteException {
			Log.i(TAG, ">>> notificationConnectionFailed");
			
            // refresh the list on the UI thread
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    mNewDevicesArrayAdapter.notifyDataSetChanged();                
                }
            }); 
			
			// Message.obtain with a null target is fine here, because sendMessage sets mhandler as
			// the target.
			mhandler.sendMessage(Message.obtain(null, POPUP_CONNECTION_FAILED,adresse));//Create message to display pop-up

		}

		@Override
		public void notificationConnectionLost(String adresse) {
			Log.i(TAG, ">>> notificationConnectionLost");
			
			// refresh the list on the UI thread
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    mNewDevicesArrayAdapter.notifyDataSetChanged();                
                }
            }); 
          
            mhandler.sendMessage(Message.obtain(null, POPUP_CONNECTION_LOST,adresse));//Create message to display pop-up
			

		}

		@Override
		public void notificationDeviceConnected(String adresse) {
			Log.i(TAG, ">>> notificationDeviceConnected");
			
			// refresh the list on the UI thread
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    mNewDevicesArrayAdapter.notifyDataSetChanged();                
                }
            }); 


		}

		@Override
		public void notifyCancelConnectionAttempt(String adresse) {
			Log.i(TAG, ">>> notifyCancelConnectionAttempt");
			
			// refresh the list on the UI thread
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    mNewDevicesArrayAdapter.notifyDataSetChanged();                
                }
            }); 
            
          

		}

		@Override
		public void notificationBluetoothTurnedOFF() throws RemoteException {
			Log.i(TAG, ">>> notificationBluetoothTurnedOFF");
			
			// refresh the list on the UI thread
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    mNewDevicesArrayAdapter.notifyDataSetChanged();                
                } 
            }); 

            
            mhandler.sendMessage(Message.obtain(null, POPUP_BLUETOOTH_TURNED_OFF));
		}

		@Override
		public void notifyClampFirmwareVersionNotcompatible(String adresse)
				throws RemoteException {
			Log.i(TAG, ">>> notifyClampFirmwareVersionNotcompatible");
			
			// refresh the list on the UI thread
            runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    mNewDevicesArrayAdapter.notifyDataSetChanged();                
                }
            }); 
            
           
			mhandler.sendMessage(Message.obtain(null, POPUP_FIRMWARE_NOT_COMPATIBLE,adresse));

		}

	};





}
