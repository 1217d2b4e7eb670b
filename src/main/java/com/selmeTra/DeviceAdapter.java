/*
 * Builds the rows of a device list. getView creates a DeviceRow or reuses a recycled one, keeps
 * its child views in a DeviceHolder stored as the row tag, and then sets the title, connected
 * flag, loader drawable and rename button from the device's enable flag and status. isEnabled
 * stops disabled devices from being clicked. add appends to the shared list and tells the list to
 * redraw. On a connected row, the rename button cancels Bluetooth discovery and opens RenameDevice
 * with the name and address of that device.
 */
package com.selmeTra;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmeTra.widgets.DeviceRow;

import communication.Device;
import communication.ICommunicationService;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	public static String TAG = "DeviceAdapter";
	public static String KEY_DEVICE_ADRESSE = "DeviceAdresse";
	public static String KEY_DEVICE_NAME = "DeviceName";
	/**
	 * Contexte courant
	 */
	Context context;
	List<Device> mdevicesArray;

	int renameIcon = R.drawable.more_gris;

	/**
	 * Service de communication, permet d'accéder aux informations sur les
	 * périphériques.
	 */
	ICommunicationService remoteICommunicationService;

	public DeviceAdapter(Context context, List<Device> mdevicesArray, ICommunicationService remoteICommunicationService) {
		super();
		this.context = context;
		this.mdevicesArray = mdevicesArray;
		this.remoteICommunicationService = remoteICommunicationService;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to DeviceRow, because this adapter only ever returns DeviceRow
		// instances.
		DeviceRow row = (DeviceRow) convertView;
		DeviceHolder holder = null;

		if (row == null) {
			row = new DeviceRow(context);
			holder = new DeviceHolder();

			// The views are looked up only when a row is first made; recycled rows get them from
			// the holder in the tag, with no further findViewById calls.
			holder.loaderImageView = (LoaderImageView) row.findViewById(R.id.loaderImageView);
			//Disable also the subviews for not processing clicks
			holder.loaderImageView.setFocusable(false);
			holder.loaderImageView.setFocusableInTouchMode(false);

			holder.imgButton = (ImageButton) row.findViewById(R.id.imageButton2);
			//DIsable also the subviews for not processing clicks
			holder.imgButton.setFocusable(false);
			holder.imgButton.setFocusableInTouchMode(false);

			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			row.setTag(holder);
		}


		else {
			holder = (DeviceHolder) row.getTag();
		}

		Device device = mdevicesArray.get(position);
		holder.txtTitle.setText(device.name);
		// The flag is reset on every bind because a recycled row may still be marked connected
		// from another device.
		row.setDeviceConnected(false);

		if (device.enable) {

			// status 0: no drawable, rename button hidden
			if (device.getStatus() == Device.STATE_IDLE) {

				holder.loaderImageView.hideAllDrawable();
				holder.imgButton.setImageResource(renameIcon);
				holder.imgButton.setVisibility(View.INVISIBLE);
				
			// status 2: connected, rename button shown
			} else if (device.getStatus() == Device.STATE_CONNECTED) {
				row.setDeviceConnected(true);
				holder.loaderImageView.setImageDrawable();
				holder.imgButton.setImageResource(renameIcon);
				holder.imgButton.setVisibility(View.VISIBLE);

				// The position is stored on the button so the click handler reads the index at
				// click time and takes the name and address from the list entry at that index.
				holder.imgButton.setTag(Integer.valueOf(position));
				holder.imgButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						if (localBluetoothAdapter.isDiscovering()) {
							localBluetoothAdapter.cancelDiscovery();
						}

						Intent intent = new Intent(context, RenameDevice.class);
						// Add extras (name and adrese of the device)
						intent.putExtra(KEY_DEVICE_NAME,
								mdevicesArray.get((Integer) v.getTag()).name);
						intent.putExtra(KEY_DEVICE_ADRESSE,
								mdevicesArray.get((Integer) v.getTag()).adresse);
						context.startActivity(intent);
					}
				});

			} else  {

				// Any status other than idle or connected shows the spinner and hides the rename
				// button.
				holder.loaderImageView.setSpinnerDrawable();
				holder.imgButton.setImageResource(renameIcon);
				holder.imgButton.setVisibility(View.INVISIBLE);
			}

		} else {

			holder.loaderImageView.hideAllDrawable();
			holder.imgButton.setVisibility(View.INVISIBLE);

		}

		return row;

	}

	@Override
	public boolean isEnabled(int position) {

		Device device = mdevicesArray.get(position);

		// Rows for disabled devices are reported as not enabled, so the list ignores clicks on
		// them.
		return device.enable;

	}

	@Override
	public int getCount() {

		// A null list gives zero rows, so the list shows as empty.
		if (mdevicesArray == null) {
			return 0;
		}

		return mdevicesArray.size();
	}

	@Override
	public Object getItem(int position) {

		if (mdevicesArray == null) {
			return null;
		}

		return mdevicesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted earlier in the list.
		return position;
	}

	public void add(Device device) {

		// With a null list the device is dropped, but the redraw is still requested.
		if (mdevicesArray != null) {
			mdevicesArray.add(device);
		}

		this.notifyDataSetChanged();

	}

	static class DeviceHolder {

		TextView txtTitle;
		LoaderImageView loaderImageView;
		ImageButton imgButton;

	}

}
