/*
 * Drives the home screen, CA6417Activity, through its lifecycle and its buttons on top of the
 * HostTest fixture. One test checks that creating the screen starts CommunicationService, and that
 * destroying it saves the sound setting and stops the service. Another opens the information
 * screen and then the information fragment. The last stops the simulated clamp while live values
 * show and waits for the connection-lost dialog.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmeTra.database.BDDManager;

import communication.CommunicationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends HostTest {

    @Test
    public void startsTheServiceShowsTheHomeScreenAndStopsTheServiceOnExit() {
        // setup() runs create, start, resume and visible. idle() then drains the main looper so
        // that work posted during startup has run before the checks below.
        ActivityController<CA6417Activity> controller = Robolectric.buildActivity(CA6417Activity.class).setup();
        idle();
        CA6417Activity home = controller.get();
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(CommunicationService.class.getName(), started.getComponent().getClassName());
        assertTrue(home.remoteICommunicationService != null);
        assertEquals(0, BDDManager.BDD_GetRecordsCount());
        // With no clamp connected, all five main buttons must still be visible on a fresh start.
        for (int id : new int[]{R.id.btn_select_device, R.id.btn_start_live_measurements, R.id.btn_display_recorded_measurements,
                R.id.btn_display_snapshots, R.id.btn_clamp_configuration})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());

        // Sound is turned on before teardown. The preference is read with a default of false, so
        // it can only be true if destroy wrote it. The static flag is reset at the end because it
        // outlives the test.
        GeneralActivity.isSoundAlarmOn = true;
        controller.pause().stop().destroy();
        assertTrue(GeneralActivity.mPrefs_ca6417.getBoolean(GeneralActivity.PREFERENCES_SOUND_KEY, false));
        assertEquals(CommunicationService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        GeneralActivity.isSoundAlarmOn = false;
    }

    @Test
    public void showsTheInformationScreenAndFragment() {
        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_Bfirst).performClick();
        InformationActivity info = next(home, InformationActivity.class);
        assertEquals("Version : 1.12.12\n", ((TextView) info.findViewById(R.id.title)).getText().toString());

        // The fragment must show the same title text as the full screen. Its link must hand off to
        // an ACTION_VIEW intent rather than open a screen of the app.
        home.onFragmentInteraction("info");
        idle();
        assertTrue(GeneralActivity.fragment_attached);
        TextView title = home.getSupportFragmentManager().findFragmentByTag("Information_fragment").getView().findViewById(R.id.title);
        assertEquals("Version : 1.12.12\n", title.getText().toString());
        title.getRootView().findViewById(R.id.link).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void aClampThatStopsAnsweringIsReportedAsLost() throws Exception {
        connectClamp();
        ValueActivity values = start(ValueActivity.class, null);
        // Once the simulated clamp stops answering, the values screen must show connection_lost
        // within 8000 ms. The service state must then read 0, and the screen must stay open
        // instead of finishing.
        host.clamp.stop();
        assertTrue(com.selmeTra.host.ClampHost.idleUntil(
                () -> values.getString(R.string.connection_lost).equals(dialogText(R.id.dialogMessage)), 8000));
        assertEquals(0, service.getServiceState());
        assertFalse(values.isFinishing());
    }
}
