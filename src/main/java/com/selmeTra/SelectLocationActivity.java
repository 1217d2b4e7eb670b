/*
 * Lets the user choose how the next live measurement is tagged: with no location, with an existing
 * tag picked in DatabaseListActivity, or with a new named tag. Creating a tag starts a Position
 * and a waiting dialog. A "LocationChanged" broadcast caught by Receiver leads to LocationChanged,
 * which asks for a name and stores an Adress with the fix's coordinates. onTimeout instead offers
 * a manual name stored with coordinates of -1. Each successful save sets
 * CommunicationService.mCurrentAdress and opens ValueActivity, while dialogs built while the
 * screen is hidden wait in mDialogFragment until onPostResume.
 */
package com.selmeTra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.widgets.CustomDialogFragment;

import communication.CommunicationService;
import communication.InstanceCommunicationCallBack;

import localisation.Position;

public class SelectLocationActivity extends GeneralActivity implements View.OnClickListener {

    /**
     * Wait limit in milliseconds (20 s) passed with the waiting dialog during the location search.
     */
    public static final int WAITING_LOCALISATION_TIMEOUT = 20000;
    Context mContext = SelectLocationActivity.this;

    Position mLocation;
    Receiver mReceiver;
    /**
     * Set once the connection-lost notice has been shown; volatile so a write is visible across
     * threads to the location and timeout handlers, which then skip their dialogs.
     */
    private volatile boolean Connection_Lost_Message_IsDisplayed;
    /**
     * True only between onPostResume and onPause. While it is false, dialogs are deferred through
     * waitingInfo.
     */
    public boolean isVisible = false;
    /**
     * Set when a dialog was prepared while isVisible was false; onPostResume shows that dialog and
     * clears the flag.
     */
    public boolean waitingInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.layout_select_locations);
        Gen_HideTitlebar();
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.select_location),null);

        Connection_Lost_Message_IsDisplayed=false;
        Button mButtonPick = findViewById(R.id.btn_pick_location);
        mButtonPick.setOnClickListener(this);
        Button mButtonCreate = findViewById(R.id.btn_create_tag);
        mButtonCreate.setOnClickListener(this);
        Button mButtonContinue = findViewById(R.id.btn_continue_without_location);
        mButtonContinue.setOnClickListener(this);

        // REGISTER BROADCAST FROM POSITION FOR LOCATION CHANGES
        IntentFilter filter = new IntentFilter("LocationChanged");
        mReceiver = new Receiver();
        // On Android 13 and later the receiver is registered as not exported, so it only gets
        // broadcasts from within the app; the registration is undone in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }


    /**
     * Marks the connection as lost before showing the notice, so later location or timeout events
     * do not open another dialog on top of it.
     */
    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        public void notificationConnectionLost(String cause) {
            Connection_Lost_Message_IsDisplayed=true;
            Gen_DisplayConnectionLost_GoHome();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        isVisible = true;
        // Shows a dialog deferred by onTimeout or LocationChanged. waitingInfo is cleared even
        // when mDialogFragment is null, so a deferred dialog is shown at most once.
        if (waitingInfo && mDialogFragment!=null) {
            mDialogFragment.show(getSupportFragmentManager(),TAG);
        }
        waitingInfo = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation, a waiting dialog still held in WaitingDialog.mWaitingDialog gets this
        // new instance as its listener.
        if (WaitingDialog.mWaitingDialog!=null) {
            WaitingDialog.mWaitingDialog.setmListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_without_location:
                // Clears any address chosen earlier, so the measurement starts with no current
                // address.
                CommunicationService.mCurrentAdress = null;
                startLiveMeasurement();
                break;
            case R.id.btn_create_tag:
                createNewTag();
                break;
            case R.id.btn_pick_location:
                // Opens the list of all stored tags; this screen is not finished, so it stays in
                // the back stack.
                Intent i = new Intent(this, DatabaseListActivity.class);
                i.putExtra(DatabaseListActivity.TYPE_EXTRA, DatabaseListActivity.EXTRA_TAGS_ALL);
                startActivity(i);
            default:
                break;
        }

    }


    /**
     * Creates the location source kept in mLocation, which onTimeout stops later, then shows the
     * waiting dialog.
     */
    public void createNewTag(){
        // WAITING FOR ENABLED LOCATION SERVICE
        mLocation = new Position(getApplicationContext());
        LocationEnabled();
    }

    @Override
    public CustomDialogFragment getmDialogFragment() {
        return mDialogFragment;
    }

    @Override
    public void onTimeout() {
        // Ignored once the connection-lost notice is up. Otherwise GPS use is stopped and a
        // warning is built whose OK button opens showAddFakeLocationDialog, the manual fallback.
        if (!Connection_Lost_Message_IsDisplayed) {
            if (mLocation!=null){
                mLocation.stopUsingGPS();
            }
            mDialogFragment = new CustomDialogFragment(mContext);
            mDialogFragment.setIcon(R.drawable.warning_blanc);
            mDialogFragment.setTitle(R.string.location_timeout_title);
            mDialogFragment.setMessage(getString(R.string.location_timeout_msg));
            mDialogFragment.setCancelable(true);

            mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                public void onClick(View v) {
                    mDialogFragment.dismiss();

                    showAddFakeLocationDialog();
                }
            });
            // While the activity is paused, the dialog stays in mDialogFragment and onPostResume
            // shows it.
            if (isVisible) {
                mDialogFragment.show(getSupportFragmentManager(), "");
            } else {
                waitingInfo = true;
            }
        }
    }


    /**
     * Asks for a tag name when no fix arrived. An empty name just closes the dialog, and an
     * existing name shows tag_used. A new name is saved with latitude and longitude of -1 and then
     * measurement starts; an insert id of -1 shows database_tag_error instead. The dialog is shown
     * at once, since it is only reached from a button in a dialog already on screen.
     */
    private void showAddFakeLocationDialog() {

        final View mFakelocationView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_input, null);
        final EditText userInputTag = (EditText) mFakelocationView.findViewById(R.id.editlocation);
        mDialogFragment = new CustomDialogFragment(mContext);
        mDialogFragment.setIcon(android.R.drawable.ic_menu_edit);
        mDialogFragment.setTitle(R.string.add_location);
        mDialogFragment.setView(mFakelocationView);
        mDialogFragment.setCancelable(true);
        mDialogFragment.setButtonYes(getString(R.string.btn_start_measurement), new View.OnClickListener() {
            public void onClick(View v) {
                mDialogFragment.dismiss();
                String tag = userInputTag.getText().toString();
                if (tag.isEmpty()) {
                    return;
                }
                // We test if the name of the tag is not already registered
                if (BDDManager.BDD_AdressExists(tag)) {
                    showPopupWindow(getString(R.string.tag_used), SHORT_DELAY);
                } else {
                    Adress mAdresse = new Adress();
                    mAdresse.setName(tag);
                    mAdresse.setLatitude(-1);
                    mAdresse.setLongitude(-1);

                    long new_id = BDDManager.BDD_InsertAdress(mAdresse);
                    if (new_id != -1) {
                        CommunicationService.mCurrentAdress = mAdresse;
                        startLiveMeasurement();
                    } else {
                        showPopupWindow(getString(R.string.database_tag_error), SHORT_DELAY);
                    }
                }
            }
        });
        mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            public void onClick(View v) {
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), "");
    }


    /**
     * Only shows the waiting dialog, with WAITING_LOCALISATION_TIMEOUT as its limit.
     */
    public void LocationEnabled(){
        Gen_ShowWaiting(R.string.waiting_msg ,R.string.waiting_search_location_title,WAITING_LOCALISATION_TIMEOUT);
    }

    /**
     * This activity is not finished, so leaving ValueActivity returns to this screen.
     */
    public void startLiveMeasurement() {
        Intent IntentLiveMeasurement = new Intent(mContext, ValueActivity.class);
        startActivity(IntentLiveMeasurement);
    }

    public void LocationChanged(final Location mLoc){
        // The waiting dialog is hidden before the connection check, so it closes even when no
        // naming dialog follows.
        Gen_HideWaiting();

        final View mFakelocationView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_input, null);
        final EditText userInputTag = (EditText) mFakelocationView.findViewById(R.id.editlocation);

        if (!Connection_Lost_Message_IsDisplayed) {
            mDialogFragment = new CustomDialogFragment(mContext);
            mDialogFragment.setIcon(android.R.drawable.ic_menu_edit);
            mDialogFragment.setTitle(R.string.add_location);
            mDialogFragment.setView(mFakelocationView);
            mDialogFragment.setCancelable(true);

            mDialogFragment.setButtonYes(getString(R.string.btn_start_measurement), new View.OnClickListener() {
                public void onClick(View v) {
                    mDialogFragment.dismiss();
                    String tag = userInputTag.getText().toString();
                    if (tag.isEmpty()) {
                        return;
                    }
                    // We test if the name of the tag is not already registered
                    if (BDDManager.BDD_AdressExists(tag)) {
                        showPopupWindow(getString(R.string.tag_used), SHORT_DELAY);
                    } else {
                        Adress mAdresse = new Adress();
                        mAdresse.setName(tag);
                        // Coordinates are narrowed from double to float for storage, which keeps
                        // only about seven significant digits.
                        mAdresse.setLatitude((float) mLoc.getLatitude());
                        mAdresse.setLongitude((float) mLoc.getLongitude());

                        // Success is judged only by an id other than -1; on success the new Adress
                        // becomes the current address for the measurement.
                        long new_id = BDDManager.BDD_InsertAdress(mAdresse);
                        if (new_id != -1) {
                            CommunicationService.mCurrentAdress = mAdresse;
                            startLiveMeasurement();
                        } else {
                            showPopupWindow(getString(R.string.database_tag_error), SHORT_DELAY);
                        }
                    }
                }
            });// fin listener OK
            mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
                public void onClick(View view) {
                    mDialogFragment.dismiss();
                }
            });
            if (isVisible) {
                mDialogFragment.show(getSupportFragmentManager(), "");
            } else {
                waitingInfo = true;
            }
        }
    }



    /*****************************
     *      INTERNAL CLASS       *
     *****************************/

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the "LocationChanged" action registered in onCreate is handled, and its
            // "location" extra is passed on as the fix. onReceive runs on the main thread, so the
            // dialog can be built directly.
            if(intent.getAction().equals("LocationChanged")) {
                LocationChanged((Location)intent.getParcelableExtra("location"));
            }

        }

    }
}
