/*
 * Walks from the home screen through location selection to the live values screen with the
 * simulated clamp connected, then checks what the screen shows as the clamp's values change.
 * Values are set by writing floats and register words on host.clamp, either before opening the
 * screen or while it runs. Each check polls with a 3000 ms limit because readings arrive
 * asynchronously. The tests cover pausing, the current alarm sound, advanced-mode tabs, the loop
 * voltage, and the not-connected dialog.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selmeTra.host.ClampHost;

import org.junit.Test;

public class LiveMeasurementTest extends HostTest {

    /**
     * The clamp must be connected before the live button is clicked. Without it, the home screen
     * shows the not-connected dialog instead of the location screen, as the last test checks.
     */
    private ValueActivity openValues() throws Exception {
        connectClamp();
        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_start_live_measurements).performClick();
        SelectLocationActivity location = next(home, SelectLocationActivity.class);
        location.findViewById(R.id.btn_continue_without_location).performClick();
        return next(location, ValueActivity.class);
    }

    /**
     * The failure message includes the last text seen, which shows whether the value or only its
     * format differs.
     */
    private static void awaitText(TextView view, String text) {
        assertTrue("expected " + text + ", was " + view.getText(), ClampHost.idleUntil(() -> text.equals(view.getText().toString()), 3000));
    }

    @Test
    public void showsTheClampsLiveValuesUntilPaused() throws Exception {
        ValueActivity values = openValues();
        TextView current = values.findViewById(R.id.standardA);
        awaitText(current, "0.250 A");
        awaitText(values.findViewById(R.id.standardZ), "1.5 Ω");

        // Writing 0.5 at float slot 48 must show as 0.500 A, with three decimals.
        host.clamp.putFloat(48, 0.5f);
        awaitText(current, "0.500 A");

        // btn_BFifth toggles pause. While paused, the new 0.75 must not show even after 1500 ms;
        // idleUntil with a condition that is never true just lets that time run.
        values.findViewById(R.id.btn_BFifth).performClick();
        host.clamp.putFloat(48, 0.75f);
        ClampHost.idleUntil(() -> false, 1500);
        assertEquals("0.500 A", current.getText().toString());
        values.findViewById(R.id.btn_BFifth).performClick();
        awaitText(current, "0.750 A");
    }

    @Test
    public void playsTheCurrentAlarmOnlyWhenTheSoundIsOn() throws Exception {
        host.clamp.registers[59] = 0x0112;   // ohm/ampere; I alarm enabled and triggered
        ValueActivity values = openValues();
        awaitText(values.findViewById(R.id.standardA), "0.250 A");
        assertFalse(values.isSoundAlarmOn);

        // The first click turns sound on, after which the triggered current alarm starts playing.
        // The second click turns sound off, and playback must stop.
        values.findViewById(R.id.btn_Bfirst).performClick();
        assertTrue(ClampHost.idleUntil(() -> values.mPlayer.isPlaying(), 3000));
        assertEquals(GeneralActivity.A_ALARM, values.playingAlarmId);

        values.findViewById(R.id.btn_Bfirst).performClick();
        assertTrue(ClampHost.idleUntil(() -> !values.mPlayer.isPlaying(), 3000));
    }

    @Test
    public void advancedModeShowsTabsThatChangePages() throws Exception {
        host.clamp.registers[59] = 0x0500;   // ohm/ampere + advanced mode
        ValueActivity values = openValues();
        ViewPager pager = values.findViewById(R.id.pager);
        LinearLayout tabs = values.findViewById(R.id.indicator);
        // Advanced mode builds three tab views. Clicking the third must move both the pager and
        // the activity's tab index to 2.
        assertTrue(ClampHost.idleUntil(() -> tabs.getChildCount() == 3, 3000));
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, values.currentTab);
    }

    @Test
    public void showsTheLoopVoltageAsTheClampReadsIt() throws Exception {
        host.clamp.registers[59] = 0x0500;   // ohm/ampere + advanced mode
        // Set before the screen opens, so the first reading already carries 12 V.
        host.clamp.putFloat(50, 12f);
        ValueActivity values = openValues();
        assertTrue(ClampHost.idleUntil(() -> values.expertModeIZU != null, 3000));
        TextView voltage = values.expertModeIZU.findViewById(R.id.V);
        awaitText(voltage, "12.0 V");
        // 4.96 is shown as 5.0 V, so the voltage is rounded to one decimal.
        host.clamp.putFloat(50, 4.96f);
        awaitText(voltage, "5.0 V");
    }

    @Test
    public void liveMeasurementsNeedAConnectedClamp() {
        // No clamp is connected here, so the live button must lead to the not-connected dialog.
        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_start_live_measurements).performClick();
        idle();
        assertEquals(home.getString(R.string.msg_popop_device_not_connected), dialogText(R.id.dialogMessage));
    }
}
