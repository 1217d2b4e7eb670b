/*
 * Runs the clamp settings screens against the simulated clamp in host.clamp. It checks both what
 * the screens show after reading the clamp and the register values they write. Reads complete
 * later, so every assertion on loaded data waits through ClampHost.idleUntil with a timeout rather
 * than a single idle. The tests cover renaming, writing the alarm, buzzer and frequency settings,
 * refusing an out-of-range threshold, and keeping each configuration reading separate.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmeTra.host.ClampHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import communication.ClampConfiguration;
import communication.InstanceCommunicationCallBack;

import org.junit.Test;

public class ClampSettingsTest extends HostTest {

    @Test
    public void renamesTheClamp() throws Exception {
        connectClamp();
        RenameDevice rename = start(RenameDevice.class, null);
        EditText name = rename.findViewById(R.id.newnameDevice);
        // Only the part after the prefix goes into the editable field; the prefix has its own
        // TextView.
        assertTrue(ClampHost.idleUntil(() -> "SIM".equals(name.getText().toString()), 3000));
        assertEquals("GT CA6417_", ((TextView) rename.findViewById(R.id.prefix)).getText().toString());

        name.setText("NEW");
        rename.findViewById(R.id.applyChanges).performClick();
        // The name held by the service changes only once the write has gone through, so the test
        // waits for it.
        assertTrue(ClampHost.idleUntil(() -> "GT CA6417_NEW".equals(communication.CommunicationService.mCurrentClamp.getBluetoothName()), 3000));
        // The simulator's memory at 194 holds only the typed part, not the prefix.
        assertEquals("NEW", host.clamp.getString(194, 64));
    }

    @Test
    public void readsAndWritesTheClampConfiguration() throws Exception {
        connectClamp();
        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_clamp_configuration).performClick();
        SettingsActivity settings = next(home, SettingsActivity.class);
        EditText thresholdZ = settings.findViewById(R.id.alarmZThreshold);
        CheckBox buzzer = settings.findViewById(R.id.checkBuzzer);
        // These checks expect the simulator's starting values: a Z threshold of 500, the Z alarm
        // on, the buzzer on and the 2083 frequency selected.
        assertTrue(ClampHost.idleUntil(() -> "500".equals(thresholdZ.getText().toString()), 3000));
        assertTrue(((CheckBox) settings.findViewById(R.id.alarmZEnabled)).isChecked());
        assertTrue(buzzer.isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.freq2083)).isChecked());

        thresholdZ.setText("700");
        settings.findViewById(R.id.alarmZSet).performClick();
        idle();
        // Register 482 holds the Z threshold exactly as it was typed.
        assertEquals(700, host.clamp.registers[482]);

        buzzer.performClick();
        idle();
        // The buzzer is bit 0x8000 of register 490. Since the box started checked, one click must
        // clear that bit.
        assertEquals(0, host.clamp.registers[490] & 0x8000);
        settings.findViewById(R.id.freq128).performClick();
        idle();
        assertEquals(128, host.clamp.registers[491]);
        // The confirmation line joins the confirmed message, the setting's name and its value with
        // its unit.
        assertEquals(settings.getString(R.string.clamp_confirmed) + " " + settings.getString(R.string.z_frequency) + " 128 Hz",
                ((TextView) settings.findViewById(R.id.txtConfirmed)).getText().toString());
    }

    @Test
    public void aThresholdOutOfRangeIsRefusedWithAMessage() throws Exception {
        connectClamp();
        SettingsActivity settings = start(SettingsActivity.class, null);
        EditText thresholdU = settings.findViewById(R.id.alarmUThreshold);
        assertTrue(ClampHost.idleUntil(() -> "30".equals(thresholdU.getText().toString()), 3000));
        // The app refuses 90 as a U threshold. The check then expects the register to keep 30, the
        // field to go back to 30, the refusal popup to appear and the service state to stay at 2.
        thresholdU.setText("90");
        settings.findViewById(R.id.alarmUSet).performClick();
        idle();
        assertEquals(30, host.clamp.registers[484]);
        assertEquals("30", thresholdU.getText().toString());
        assertEquals(settings.getString(R.string.threshold_refused), popupText());
        assertEquals(2, service.getServiceState());
    }

    @Test
    public void aSecondReadingLeavesTheFirstConfigurationAsItWas() throws Exception {
        connectClamp();
        // A copy-on-write list lets the callback add entries while the test keeps polling the
        // size.
        List<ClampConfiguration> received = new CopyOnWriteArrayList<>();
        service.registerCallBack(new InstanceCommunicationCallBack() {
            @Override
            public void ClampConfigurationRegistersReceived(ClampConfiguration configuration) {
                received.add(configuration);
            }
        });
        service.getAllConfiguration();
        assertTrue(ClampHost.idleUntil(() -> received.size() == 1, 3000));
        // The register changes only between the two readings. The first object must still report
        // 500, which shows that a new reading does not rewrite an earlier result.
        host.clamp.registers[482] = 700;
        service.getAllConfiguration();
        assertTrue(ClampHost.idleUntil(() -> received.size() == 2, 3000));
        assertEquals(700, received.get(1).getAlarmZ().getThreshold());
        assertEquals(500, received.get(0).getAlarmZ().getThreshold());
    }
}
