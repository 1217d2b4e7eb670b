/*
 * Serves as the app's main menu screen. It builds five action buttons, starts the communication
 * service in onCreate and stops it in onDestroy. Each action runs only after its checks pass:
 * location permission, a Bluetooth adapter that exists and is on, location switched on, a
 * connected device, storage permission or a mounted SD card. Each asynchronous step (a permission
 * request, the Bluetooth enable request, the location settings screen) picks up again in
 * onRequestPermissionsResult or onActivityResult, keyed by request code. Real-time measurement on
 * the remote service is stopped whenever the service connects and whenever the screen resumes.
 */
package com.selmeTra;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.selmeTra.widgets.CustomDialogClass;

import communication.CommunicationService;

import localisation.CheckBluetoothPermission;
import localisation.CheckLocation;

public class CA6417Activity extends GeneralActivity implements View.OnClickListener, Information_Fragment.OnFragmentInteractionListener {

    /**
     * Request code for the storage permission; when it is granted, onRequestPermissionsResult
     * opens SelectLocationActivity. The rationale snackbar in checkWriteStoragePermissions always
     * requests under this code.
     */
    final static int PERMISSIONS_REQUEST_CODE = 33;
    /**
     * Request codes for startActivityForResult; REQUEST_ENABLE_BT resumes device selection, while
     * a REQUEST_SELECT_DEVICE result is only logged.
     */
    static final int REQUEST_ENABLE_BT = 50;
    static final int REQUEST_SELECT_DEVICE = 51;

    public static String TAG = "CA6417Activity";


    /**
     * Parallel arrays loaded from resources in setViews; getCheckedPositionFromChoiceList loops to
     * choiceList.length but reads locals, so locals must have at least as many entries.
     */
    String[] choiceList;
    String[] locals;


    /**
     * Null when the device has no Bluetooth adapter, a case check_BluetoothStatusOk reports with
     * an error dialog.
     */
    BluetoothAdapter mBluetoothAdapter;

    Context mContext = this;

    boolean isBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 31 and above, Bluetooth runtime permissions are requested if missing; the request
        // is asynchronous, so views and the service are set up without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean access = CheckBluetoothPermission.isValidateBluetoothAccess(mContext);
            if (!access) {
                CheckBluetoothPermission.requestPermissions(this);
            }
        }

        setViews();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Started here and stopped in onDestroy, so the service's lifetime follows this activity.
        startService(new Intent(this, CommunicationService.class));

    }


    /**
     * Returns the index i where locals[i] equals userValue, or -1 when nothing matches, including
     * a null userValue; if the second entry of a two-entry locals equals userValue, the result is
     * 1.
     */
    public int getCheckedPositionFromChoiceList(String userValue) {

        for (int i = 0; i < choiceList.length; i++)
            if (locals[i].equals(userValue))
                return i;

        return -1;

    }


    /**
     * Called from onCreate, from onResume once the service exists, and from
     * onConfigurationChanged; each call reloads the arrays, sets the main layout again and
     * attaches fresh listeners.
     */
    public void setViews() {

        choiceList = getResources().getStringArray(R.array.spinner_languages);
        locals = getResources().getStringArray(R.array.locals);

        Gen_HideTitlebar();
        Gen_HideActionbar();
        Gen_SetMainLayout(R.layout.main);


        // The bottom bar stays hidden, even though its first and fifth icons still get click
        // handlers below.
        findViewById(R.id.layoutBottombar).setVisibility(View.GONE);


        Button btn_select_device = (Button) findViewById(R.id.btn_select_device);
        Button btn_start_live_measurements = (Button) findViewById(R.id.btn_start_live_measurements);
        Button btn_display_recorded_measurements = (Button) findViewById(R.id.btn_display_recorded_measurements);
        Button btn_display_snapshots = (Button) findViewById(R.id.btn_display_snapshots);
        Button btn_clamp_configuration = (Button) findViewById(R.id.btn_clamp_configuration);

        btn_select_device.setOnClickListener(this);
        btn_start_live_measurements.setOnClickListener(this);
        btn_display_recorded_measurements.setOnClickListener(this);
        btn_display_snapshots.setOnClickListener(this);
        btn_clamp_configuration.setOnClickListener(this);

        Gen_SetBottombarFirstIcon(R.drawable.info_blanc, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CA6417Activity.this, InformationActivity.class);
                startActivity(intent);
            }
        });

        Gen_SetBottombarFifthIcon(R.drawable.settings_blanc, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CA6417Activity.this, AppSettingsActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // While a fragment is shown, back removes it from the back stack and clears the flag,
        // leaving the activity open; otherwise the default back behaviour runs.
        if (fragment_attached) {
            Log.e(" detach fragment", "onBackPressed: detach fragment");
            getSupportFragmentManager().popBackStack();
            fragment_attached = false;
        } else {
            Log.e("fragment not attached", "onBackPressed: fragment");
            super.onBackPressed();
        }
    }

    protected void addFragment(Fragment fragment) {
        Log.e("This is the bug", "outside");
        FragmentManager fragmentManager = getSupportFragmentManager();
        Log.e("This is the bug", "inside");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds the fragment over the R.id.main container under a fixed tag and records the
        // transaction on the back stack, so popBackStack in onBackPressed can remove it.
        fragmentTransaction.add(R.id.main, fragment, "Information_fragment");
        fragmentTransaction.addToBackStack(null).commit();

    }

    @Override
    public void onFragmentInteraction(String s) {
        // Only a non-null, non-empty string triggers the swap; anything else is ignored.
        if (s != null && !s.isEmpty()) {
            Log.e("interaction", "onFragmentInteraction: ");
            setFragment(Information_Fragment.getInstance(), "Information_fragment");
        }
    }

    /**
     * Uses replace without addToBackStack, so back cannot undo this swap through the back stack.
     */
    public void setFragment(Fragment fragment, String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main, fragment, name);
        transaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("resuming Activity", "onResume: resuming Activity");
        // Until the remote service is available, the method returns before setViews;
        // onCommunicationServiceConnected stops the measurement once the service connects.
        if (remoteICommunicationService == null)
            return;
        try {
            // A RemoteException here is only printed, and setViews still runs afterwards.
            remoteICommunicationService.stopRealTimeMeasurement();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        setViews();
    }


    @Override
    protected void onDestroy() {
        // The sound alarm setting is written with commit (synchronous) before the service is
        // stopped and the activity torn down.
        mPrefs_ca6417.edit().putBoolean(PREFERENCES_SOUND_KEY, isSoundAlarmOn).commit();

        stopService(new Intent(this, CommunicationService.class));
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_select_device:
                // Device selection needs location permission first; a request is answered in
                // onRequestPermissionsResult under CheckLocation.REQUEST_PERMISSIONS_REQUEST_CODE,
                // which repeats the Bluetooth check and then selection.
                if (CheckLocation.isValidateAccessPermissions(mContext)) {
                    if (!check_BluetoothStatusOk())
                        return;
                    startActivitySelectDevice();

                } else {
                    CheckLocation.requestPermissions(this);
                }

                break;
            case R.id.btn_start_live_measurements:

                // Live measurements and clamp configuration both need a connected device, checked
                // through isDeviceConnected.
                if (!isDeviceConnected()) {
                    showPopupDeviceNotConnected();
                    return;
                }


                // A true result means no request is pending; on false, SelectLocationActivity is
                // started later from onRequestPermissionsResult once the permission is granted.
                if (checkStoragePermissions(this, PERMISSIONS_REQUEST_CODE))
                    startActivity(new Intent(this, SelectLocationActivity.class));

                break;
            case R.id.btn_display_recorded_measurements:

                Intent intent = new Intent(this, DatabaseListActivity.class);
                // The extra is passed as a byte, so the receiver has to read it with getByteExtra.
                intent.putExtra(DatabaseListActivity.TYPE_EXTRA, DatabaseListActivity.EXTRA_RECORDS_ALL);
                startActivity(intent);

                break;
            case R.id.btn_display_snapshots:

                // Snapshots need a mounted SD card; the dialog goes in mDialog so its OK listener
                // can dismiss that same instance.
                if (!SDCardManager.isSDCardMounted(false, null)) {
                    mDialog = showDialog(R.string.title_warning, R.string.card_sd_unmounted, R.drawable.warning_blanc);
                    mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.show();
                    return;
                }

                Intent snapshotsListIntent = new Intent(this, DatabaseListActivity.class);

                snapshotsListIntent.putExtra(DatabaseListActivity.TYPE_EXTRA, DatabaseListActivity.EXTRA_SNAPSHOTS_ALL);

                startActivity(snapshotsListIntent);
                break;
            case R.id.btn_clamp_configuration:

                if (!isDeviceConnected()) {
                    showPopupDeviceNotConnected();
                    return;
                }

                Intent configurationIntent = new Intent(this, SettingsActivity.class);
                startActivity(configurationIntent);
                break;
        }

    }


    /**
     * Returns true only when an adapter exists and is enabled; in both failing cases it shows a
     * dialog and returns false, so the caller stops.
     */
    public boolean check_BluetoothStatusOk() {
        if (mBluetoothAdapter == null) {

            mDialog = new CustomDialogClass(mContext);
            mDialog.setTitle(R.string.title_error);
            mDialog.setMessage(getString(R.string.bluetooth_not_supported));
            mDialog.setIcon(android.R.drawable.ic_dialog_info);
            mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
            return false;
        }

        // The permission request does not block: even if access is missing, execution continues to
        // the isEnabled check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean access = CheckBluetoothPermission.isValidateBluetoothAccess(this);
            if (!access) {
                CheckBluetoothPermission.requestPermissions(this);
            }
        }


        if (!mBluetoothAdapter.isEnabled()) {

            mDialog = new CustomDialogClass(mContext);
            mDialog.setTitle(R.string.title_popup_bluetooth_disable);
            mDialog.setMessage(getString(R.string.bluetooth_disable));
            mDialog.setIcon(android.R.drawable.ic_dialog_info);
            // Yes launches the system enable-Bluetooth request; its result comes back under
            // REQUEST_ENABLE_BT, where device selection continues.
            mDialog.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
                public void onClick(View v) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    mDialog.dismiss();
                }
            });
            mDialog.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                Log.d(TAG, "onActivityResult : REQUEST_ENABLE_BT");
                // Once Bluetooth is on, only the location permission is checked again before
                // startActivitySelectDevice; check_BluetoothStatusOk is not run a second time.
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "bluetooth is now enable");
                    if (CheckLocation.isValidateAccessPermissions(mContext)) {
                        startActivitySelectDevice();
                    } else {
                        CheckLocation.requestPermissions(this);
                    }
                } else {
                    // The user declined or enabling failed, so only a short popup is shown.
                    showPopupWindow(getString(R.string.problem_activating_Bluetooth), SHORT_DELAY);
                }
                break;

            case REQUEST_SELECT_DEVICE:
                Log.d(TAG, "onActivityResult : REQUEST_SELECT_DEVICE");

                break;

            // Back from the location source settings
            case CheckLocation.REQUEST_ACTION_LOCATION_SOURCE_SETTINGS_SELECT_DEVICE:

                // This is the request code startActivitySelectDevice uses for the location settings
                // screen. Its result code is ignored: the permission is checked again, and
                // startActivitySelectDevice tests whether location is now switched on.
                if (CheckLocation.isValidateAccessPermissions(mContext)) {
                    startActivitySelectDevice();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.problem_activating_gps), Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.i(TAG, "onRequestPermissionResult");
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Only grantResults[0] is read because the storage request asks for a single
                // permission.
                if (grantResults.length <= 0) {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Log.i(TAG, "User interaction was cancelled.");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, SelectLocationActivity.class));
                } else {
                    // Permission denied.
                    View view = findViewById(android.R.id.content);
                    // An indefinite snackbar whose action opens this app's details screen in
                    // system settings, where the permission can be granted by hand.
                    Snackbar snackbar = Snackbar.make(view, R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            // FLAG_ACTIVITY_NEW_TASK opens the settings screen as a separate task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.yellowaureolin));
                    View snackbarView = snackbar.getView();
                    // snackbar_text is the Material snackbar's message view, made white here to
                    // contrast with the yellow action text.
                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    snackbar.show();
                }
            }
            break;

            // location permission request
            case CheckLocation.REQUEST_PERMISSIONS_REQUEST_CODE: {

                if (grantResults.length <= 0) {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Log.i(TAG, "User interaction was cancelled.");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Mirrors the button flow: after location permission is granted, Bluetooth is
                    // checked before the device list opens.
                    if (!check_BluetoothStatusOk())
                        return;
                    startActivitySelectDevice();

                } else {
                    // Permission denied.
                    View view = findViewById(android.R.id.content);
                    Snackbar snackbar = Snackbar.make(view, R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.yellowaureolin));
                    View snackbarView = snackbar.getView();
                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    snackbar.show();
                }
            }
            break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the fade animations when an existing instance of this activity receives a new
        // intent.
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        super.onNewIntent(intent);
    }


    /**
     * The device list opens only when location is switched on. Otherwise a dialog offers the
     * location settings, and the return is handled in onActivityResult under
     * REQUEST_ACTION_LOCATION_SOURCE_SETTINGS_SELECT_DEVICE.
     */
    public void startActivitySelectDevice() {

        if (!CheckLocation.checkLocationEnabled(this)) {

            // Uses the customDialog field rather than mDialog, so this dialog does not replace the
            // one stored for the other popups.
            customDialog = new CustomDialogClass(this);
            customDialog.setTitle(R.string.enable_gps);
            customDialog.setMessage(getString(R.string.gps_required));
            customDialog.setIcon(R.drawable.warning_blanc);
            customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, CheckLocation.REQUEST_ACTION_LOCATION_SOURCE_SETTINGS_SELECT_DEVICE);
                    customDialog.dismiss();

                }
            });
            customDialog.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        } else {
            Intent selectDeviceIntent = new Intent(this, SelectDeviceActivity.class);
            // The result of this request is only logged in onActivityResult.
            startActivityForResult(selectDeviceIntent, REQUEST_SELECT_DEVICE);

        }
    }

    public void showPopupDeviceNotConnected() {

        // Replaces whatever dialog mDialog held before, so the OK listener dismisses this new
        // instance.
        mDialog = new CustomDialogClass(mContext);
        mDialog.setTitle(R.string.title_popop_device_not_connected);
        mDialog.setMessage(getString(R.string.msg_popop_device_not_connected));
        mDialog.setIcon(android.R.drawable.ic_dialog_info);
        mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }


    @Override
    public void onCommunicationServiceConnected() {

        try {
            // Runs once the service connection is ready; this covers the first resume, where
            // onResume returned early because the service was still null.
            remoteICommunicationService.stopRealTimeMeasurement();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The pop runs at once, so the fragment's onDetach has cleared fragment_attached when the
        // flag is checked; the base screen and its views are then rebuilt for the new
        // configuration.
        getSupportFragmentManager().popBackStackImmediate();
        super.onConfigurationChanged(newConfig);
        // When the pop removed a fragment, the flag is false and the menu is rebuilt with
        // Gen_OnCreate and setViews.
        if (!fragment_attached) {
            Gen_OnCreate();
            setViews();
            Log.e("aaa : ", "" + fragment_attached);
        }

    }

    public static boolean checkStoragePermissions(final Activity activity, final int requestCode) {
        // The runtime check runs only for API 23 through 30: SDK_INT 29 goes to
        // checkWriteStoragePermissions, while 22 or 33 return true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return checkWriteStoragePermissions(activity, requestCode);
        else
            return true;
    }

    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted; otherwise it starts a
     * request, directly or from the snackbar action, and returns false so the caller waits for
     * onRequestPermissionsResult.
     */
    public static boolean checkWriteStoragePermissions(final Activity activity, final int requestCode) {
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {

            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldProvideRationale) {
                Log.i(TAG, "Displaying permission rationale to provide additional context.");
                View view = activity.findViewById(android.R.id.content);
                Snackbar snackbar = Snackbar.make(view, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rationale path requests under PERMISSIONS_REQUEST_CODE, not
                        // requestCode; the call in onClick passes that same value.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
                    }
                });
                snackbar.setActionTextColor(activity.getResources().getColor(R.color.yellowaureolin));
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                snackbar.show();

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            return true;
        }
        // Reached only when permission is missing, whether or not the rationale snackbar was
        // shown.
        return false;
    }


}
