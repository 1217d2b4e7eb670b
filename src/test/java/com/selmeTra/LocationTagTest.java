/*
 * Exercises the location tags the app stores with measurements. The tests create a tag from a
 * simulated GPS fix, fall back to no coordinates when the fix times out, and pick a tag from the
 * list. They also check select-all in the tag list and the waiting dialog across a stop and a
 * recreate. Position fixes come from Robolectric's LocationManager shadow. Timeouts come from
 * advancing the main looper's clock past SelectLocationActivity.WAITING_LOCALISATION_TIMEOUT. Tags
 * are read back through BDDManager, and the tag in use is the static
 * CommunicationService.mCurrentAdress, which tests set and clear directly.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.host.ClampHost;

import java.time.Duration;

import communication.CommunicationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LocationTagTest extends HostTest {

    @Test
    public void createsATagAtThePhonesPositionThenPicksIt() throws Exception {
        connectClamp();
        SelectLocationActivity select = start(SelectLocationActivity.class, null);
        select.findViewById(R.id.btn_create_tag).performClick();
        idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(4.25);
        fix.setTime(System.currentTimeMillis());
        // Delivering the fix through the shadow LocationManager ends the screen's wait, after
        // which the name dialog is expected.
        shadowOf((LocationManager) select.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editlocation)).setText("Substation");
        // Confirming saves the tag with the fix's coordinates. The float checks use zero tolerance
        // because 45.5 and 4.25 are exact in binary.
        dialogButton(R.id.dialogYes);
        Adress tag = BDDManager.BDD_GetAdresses("Substation").get(0);
        assertEquals(45.5f, tag.getLatitude(), 0f);
        assertEquals(4.25f, tag.getLongitude(), 0f);
        // After saving, the screen must go on to live values.
        assertEquals(ValueActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        // The current tag is cleared first, so the later name check can only pass if picking from
        // the list sets it.
        CommunicationService.mCurrentAdress = null;
        select.findViewById(R.id.btn_pick_location).performClick();
        DatabaseListActivity tags = next(select, DatabaseListActivity.class);
        ListView rows = tags.findViewById(R.id.RecordList);
        // The list fills asynchronously, so the test waits up to 3000 ms for exactly one row.
        assertTrue(ClampHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 3000));
        TextView name = rows.getChildAt(0).findViewById(R.id.txtContent);
        // isShown also requires every ancestor to be visible, so a hidden name view fails this
        // check even when its text matches.
        assertTrue("tag name hidden", name.isShown() && "Substation".equals(name.getText().toString()));
        // Clicking row 0 must set the current tag and open live values for a result.
        rows.performItemClick(null, 0, 0);
        assertEquals("Substation", CommunicationService.mCurrentAdress.getName());
        assertEquals(ValueActivity.class.getName(), shadowOf(tags).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withoutAFixTheTagIsSavedWithoutCoordinates() throws Exception {
        connectClamp();
        SelectLocationActivity select = start(SelectLocationActivity.class, null);
        select.findViewById(R.id.btn_create_tag).performClick();
        // Advancing the clock one second past the timeout fires it with no fix ever delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SelectLocationActivity.WAITING_LOCALISATION_TIMEOUT + 1000));
        assertEquals(select.getString(R.string.location_timeout_msg), dialogText(R.id.dialogMessage));
        // Dismissing the timeout message is expected to lead to the name dialog.
        dialogButton(R.id.dialogOk);

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editlocation)).setText("Basement");
        dialogButton(R.id.dialogYes);
        Adress tag = BDDManager.BDD_GetAdresses("Basement").get(0);
        // A tag saved without a fix has -1 for both coordinates.
        assertEquals(-1f, tag.getLatitude(), 0f);
        assertEquals(-1f, tag.getLongitude(), 0f);
        assertEquals("Basement", CommunicationService.mCurrentAdress.getName());
    }

    @Test
    public void selectAllLeavesTheTagsInUse() throws Exception {
        ValueActivity values = liveValues();
        // Used becomes the current tag and a record is saved with it; Free gets no record.
        CommunicationService.mCurrentAdress = place("Used", -1, -1);
        place("Free", -1, -1);
        values.findViewById(R.id.btn_Bthird).performClick();

        // The list is opened with the TYPE extra 5 and must show both tags.
        DatabaseListActivity tags = start(DatabaseListActivity.class, new Intent().putExtra("TYPE", (byte) 5));
        ListView rows = tags.findViewById(R.id.RecordList);
        assertTrue(ClampHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 3000));
        tags.findViewById(R.id.btn_BFifth).performClick();
        idle();
        // Two confirmations follow the button before select-all is used here.
        dialogButton(R.id.dialogOk);
        dialogButton(R.id.dialogOk);
        GroupedAdapter adapter = (GroupedAdapter) rows.getAdapter();
        tags.findViewById(R.id.btnSelectAll).performClick();
        idle();
        // Select-all picks only the tag with no saved record, so just Free is selected. A second
        // click must empty the selection again.
        assertEquals(1, adapter.mSelectionList.size());
        assertEquals("Free", ((Adress) adapter.mSelectionList.get(0)).getName());
        tags.findViewById(R.id.btnSelectAll).performClick();
        idle();
        assertTrue("select-all does not undo", adapter.mSelectionList.isEmpty());
    }

    @Test
    public void theLocationTimeoutClosesTheWaitingDialogWhileTheScreenIsAway() throws Exception {
        connectClamp();
        // The controller is kept so the test can pause, stop, restart and recreate the activity by
        // hand.
        ActivityController<SelectLocationActivity> controller = Robolectric.buildActivity(SelectLocationActivity.class).setup();
        SelectLocationActivity select = controller.get();
        select.findViewById(R.id.btn_create_tag).performClick();
        idle();
        // Stopping while the location wait is pending makes the timeout fire while the screen is
        // not visible.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SelectLocationActivity.WAITING_LOCALISATION_TIMEOUT + 1000));
        controller.restart().resume();
        idle();
        // The timeout message must still be there once the screen is back.
        assertEquals(select.getString(R.string.location_timeout_msg), dialogText(R.id.dialogMessage));
        dialogButton(R.id.dialogOk);
        // OK closes the message and Cancel closes the next dialog. After recreate, the waiting
        // dialog must not come back.
        dialogButton(R.id.dialogCancel);
        controller.recreate();
        idle();
        Dialog waiting = WaitingDialog.getmWaitingDialog().getDialog();
        // getDialog may return null if the dialog was never rebuilt, and that also counts as not
        // showing.
        assertTrue("waiting dialog back on screen", waiting == null || !waiting.isShowing());
    }
}
