/*
 * Edits the clamp's configuration through the remote communication service. On connection it asks
 * for each alarm, the misc configuration, the Z frequency and the clock. The answers come back
 * asynchronously through mCallback, which fills the views with `updating` set, so their listeners
 * do not send the values back. User edits call a setter on the service straight away, and the
 * matching "Set" callback shows what the clamp accepted.
 */
package com.selmeTra;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import communication.Alarm;
import communication.ConfigMisc;
import communication.InstanceCommunicationCallBack;

/**
 * Clamp configuration: the I, Z and U alarms, buzzer, auto-stop, prehold, time format, display
 * mode, Z frequency and the clock. The values are read from the clamp when the service is
 * connected; each change is written at once and the clamp's answer is shown.
 */
public class SettingsActivity extends GeneralActivity {

    private static final String TAG = "SettingsActivity";
    /**
     * Matched by index with FREQUENCY_IDS: the radio button at index i stands for the frequency in
     * Hz at the same index.
     */
    private static final int[] FREQUENCIES = {50, 60, 128, 2083};
    private static final int[] FREQUENCY_IDS = {R.id.freq50, R.id.freq60, R.id.freq128, R.id.freq2083};

    /** True while the views are filled from the clamp, so that no change is written back. */
    private boolean updating;
    /**
     * The last threshold sent, from any alarm row. Each alarm confirmation is compared with it to
     * spot a refusal.
     */
    private int requestedThreshold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.settings_clamp);
        Gen_HideTitlebar();
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.btn_clamp_configuration), null);

        setAlarmButton(R.id.alarmISet, 'I');
        setAlarmButton(R.id.alarmZSet, 'Z');
        setAlarmButton(R.id.alarmUSet, 'U');
        setCheckListener(R.id.checkBuzzer);
        setCheckListener(R.id.checkAutoStop);
        setCheckListener(R.id.checkPrehold);
        setCheckListener(R.id.checkTimeFormat);
        setCheckListener(R.id.checkDisplayMode);
        ((RadioGroup) findViewById(R.id.zFrequency)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, which happens when no known frequency
                // is checked.
                if (updating || checkedId == -1)
                    return;
                for (int i = 0; i < FREQUENCY_IDS.length; i++)
                    if (FREQUENCY_IDS[i] == checkedId) {
                        try {
                            remoteICommunicationService.setZ_Frequency(FREQUENCIES[i]);
                        } catch (RemoteException e) {
                            Log.e(TAG, "setZ_Frequency failed", e);
                        }
                    }
            }
        });
        findViewById(R.id.btnSyncDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    remoteICommunicationService.synchronizeTimeAndDate(System.currentTimeMillis());
                } catch (RemoteException e) {
                    Log.e(TAG, "synchronizeTimeAndDate failed", e);
                }
            }
        });
    }

    @Override
    public void onCommunicationServiceConnected() {
        super.onCommunicationServiceConnected();
        try {
            remoteICommunicationService.getAlarmI();
            remoteICommunicationService.getAlarmZ();
            remoteICommunicationService.getAlarmU();
            remoteICommunicationService.getConfiguration();
            remoteICommunicationService.getZ_Frequency();
            remoteICommunicationService.getCurrentDate();
        } catch (RemoteException e) {
            Log.e(TAG, "reading the configuration failed", e);
        }
    }

    private void setAlarmButton(int buttonId, final char alarm) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String threshold = ((EditText) findViewById(alarmView(alarm, "Threshold"))).getText().toString();
                // An empty threshold field sends nothing.
                if (threshold.isEmpty())
                    return;
                requestedThreshold = Integer.parseInt(threshold);
                boolean enabled = ((CheckBox) findViewById(alarmView(alarm, "Enabled"))).isChecked();
                boolean boundary = ((CheckBox) findViewById(alarmView(alarm, "Boundary"))).isChecked();
                try {
                    // Any character other than 'I' or 'Z' goes to the U alarm.
                    if (alarm == 'I')
                        remoteICommunicationService.setAlarmI(requestedThreshold, enabled, boundary);
                    else if (alarm == 'Z')
                        remoteICommunicationService.setAlarmZ(requestedThreshold, enabled, boundary);
                    else
                        remoteICommunicationService.setAlarmU(requestedThreshold, enabled, boundary);
                } catch (RemoteException e) {
                    Log.e(TAG, "setAlarm failed", e);
                }
            }
        });
    }

    private void setCheckListener(final int checkId) {
        ((CheckBox) findViewById(checkId)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updating)
                    return;
                try {
                    // The last branch covers the display-mode box, which is the only other id
                    // given a listener.
                    if (checkId == R.id.checkBuzzer)
                        remoteICommunicationService.setBuzzer(isChecked);
                    else if (checkId == R.id.checkAutoStop)
                        remoteICommunicationService.setAutoStop(isChecked);
                    else if (checkId == R.id.checkPrehold)
                        remoteICommunicationService.setPrehold(isChecked);
                    else if (checkId == R.id.checkTimeFormat)
                        remoteICommunicationService.setTimeFormat(isChecked);
                    else
                        remoteICommunicationService.changeDisplayMode(isChecked);
                } catch (RemoteException e) {
                    Log.e(TAG, "configuration change failed", e);
                }
            }
        });
    }

    /** The threshold, enabled and boundary views of an alarm row. */
    private static int alarmView(char alarm, String part) {
        // Row 0 is I, row 1 is Z, and any other character is U. The order of every array below has
        // to follow this.
        int row = alarm == 'I' ? 0 : alarm == 'Z' ? 1 : 2;
        if (part.equals("Threshold"))
            return new int[]{R.id.alarmIThreshold, R.id.alarmZThreshold, R.id.alarmUThreshold}[row];
        if (part.equals("Enabled"))
            return new int[]{R.id.alarmIEnabled, R.id.alarmZEnabled, R.id.alarmUEnabled}[row];
        // Any part other than "Threshold" or "Enabled" falls through to the boundary box.
        return new int[]{R.id.alarmIBoundary, R.id.alarmZBoundary, R.id.alarmUBoundary}[row];
    }

    private void showAlarm(char alarm, Alarm value) {
        // setChecked and setText fire the listeners; this flag stops them from writing the clamp's
        // own values back to it.
        updating = true;
        ((EditText) findViewById(alarmView(alarm, "Threshold"))).setText(String.valueOf(value.getThreshold()));
        ((CheckBox) findViewById(alarmView(alarm, "Enabled"))).setChecked(value.getAlarmEnabled());
        ((CheckBox) findViewById(alarmView(alarm, "Boundary"))).setChecked(value.getBoundary());
        updating = false;
    }

    /** Shows what the clamp confirmed after a write; a threshold it kept unchanged was refused. */
    private void alarmSet(char alarm, Alarm value) {
        showAlarm(alarm, value);
        // Example: requesting 120 when the clamp answers 100 shows the refusal popup, while the
        // confirmation line still shows 100.
        if (value.getThreshold() != requestedThreshold)
            showPopupWindow(getString(R.string.threshold_refused), SHORT_DELAY);
        confirmed("alarm " + alarm + " = " + value.getThreshold());
    }

    private void setChecked(int checkId, boolean checked) {
        updating = true;
        ((CheckBox) findViewById(checkId)).setChecked(checked);
        updating = false;
    }

    private void confirmed(String what) {
        ((TextView) findViewById(R.id.txtConfirmed)).setText(getString(R.string.clamp_confirmed) + " " + what);
    }

    /**
     * The clamp reports seconds, while Date takes milliseconds.
     */
    private void showDate(long seconds) {
        ((TextView) findViewById(R.id.txtClampDate)).setText(DateFormat.getDateTimeInstance().format(new Date(seconds * 1000)));
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    /**
     * Runs the UI updates for the service's replies, which are requests made in
     * onCommunicationServiceConnected or answers to the user's writes.
     */
    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        public void notificationConnectionLost(String address) {
            Gen_DisplayConnectionLost_GoHome();
        }

        public void AlarmI_Received(Alarm alarm) {
            showAlarm('I', alarm);
        }

        public void AlarmZ_Received(Alarm alarm) {
            showAlarm('Z', alarm);
        }

        public void AlarmU_Received(Alarm alarm) {
            showAlarm('U', alarm);
        }

        public void AlarmI_Set(Alarm alarm) {
            alarmSet('I', alarm);
        }

        public void AlarmZ_Set(Alarm alarm) {
            alarmSet('Z', alarm);
        }

        public void AlarmU_Set(Alarm alarm) {
            alarmSet('U', alarm);
        }

        public void configurationReceived(ConfigMisc configuration) {
            // Each call goes through setChecked, so filling the boxes does not start any writes.
            setChecked(R.id.checkBuzzer, configuration.isBuzzer_Enabled());
            setChecked(R.id.checkAutoStop, configuration.isAutoStop_Enabled());
            setChecked(R.id.checkPrehold, configuration.isPrehold_Enabled());
            setChecked(R.id.checkTimeFormat, configuration.GetTimeFormat());
            setChecked(R.id.checkDisplayMode, configuration.GetUserMode());
        }

        public void BuzzerSet(boolean enabled) {
            setChecked(R.id.checkBuzzer, enabled);
            confirmed(getString(R.string.buzzer) + " " + enabled);
        }

        public void AutoStopSet(boolean enabled) {
            setChecked(R.id.checkAutoStop, enabled);
            confirmed(getString(R.string.auto_stop) + " " + enabled);
        }

        public void PreholdSet(boolean enabled) {
            setChecked(R.id.checkPrehold, enabled);
            confirmed(getString(R.string.prehold) + " " + enabled);
        }

        public void TimeFormatSet(boolean timeFormat) {
            setChecked(R.id.checkTimeFormat, timeFormat);
            confirmed(getString(R.string.time_format) + " " + timeFormat);
        }

        public void DisplayModeChanged(boolean displayMode) {
            setChecked(R.id.checkDisplayMode, displayMode);
            confirmed(getString(R.string.display_mode) + " " + displayMode);
        }

        public void Z_FrequencyReceived(int frequency) {
            // Stops onCheckedChanged from writing while the radio buttons are being set.
            updating = true;
            for (int i = 0; i < FREQUENCIES.length; i++)
                ((RadioButton) findViewById(FREQUENCY_IDS[i])).setChecked(FREQUENCIES[i] == frequency);
            updating = false;
        }

        public void Z_FrequencySet(int frequency) {
            // Shows the confirmed frequency the same way as a plain read, then adds the
            // confirmation text.
            Z_FrequencyReceived(frequency);
            confirmed(getString(R.string.z_frequency) + " " + frequency + " Hz");
        }

        public void currentDate(long seconds) {
            showDate(seconds);
        }

        public void synchronizeTimeAndDateDone(long seconds) {
            showDate(seconds);
            confirmed(getString(R.string.sync_date));
        }
    };
}
