/*
 * Checks the map screen built from the location tags of saved records. Tags with the same name and
 * coordinates share one entry, tags at -1 coordinates get none, and an entry's info view opens the
 * list of that place's records. The map fragment's view is a LinearLayout here, so the test counts
 * and clicks its children directly. The second test delivers an activity result before resume and
 * checks that the markers still appear.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmeTra.database.Adress;
import com.selmeTra.host.ClampHost;

import communication.CommunicationService;

import localisation.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapTest extends HostTest {

    @Test
    public void showsOneMarkerPerPlaceAndOpensItsList() throws Exception {
        ValueActivity values = liveValues();
        // The two North tags share coordinates, South is elsewhere, and Unknown has -1
        // coordinates. One record is saved with each tag.
        Adress[] places = {place("North", 45f, 4f), place("North", 45f, 4f), place("South", 44f, 5f), place("Unknown", -1, -1)};
        for (Adress adress : places) {
            CommunicationService.mCurrentAdress = adress;
            values.findViewById(R.id.btn_Bthird).performClick();
        }

        MapActivity map = start(MapActivity.class, new Intent().putExtra("TYPE", (byte) 1));
        LinearLayout markers = (LinearLayout) map.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // Once loading is done, two children are expected: one for North, holding both its
        // records, and one for South.
        assertTrue(ClampHost.idleUntil(() -> markers.getChildCount() == 2, 3000));

        markers.getChildAt(0).performClick();
        // After the click, the view at index 1 must carry the North title and a count of 2
        // measurements.
        View info = markers.getChildAt(1);
        assertEquals("North", ((TextView) info.findViewById(R.id.MarkerTitle)).getText().toString());
        assertEquals("2 " + map.getString(R.string.Measurements), ((TextView) info.findViewById(R.id.MarkerSnippet)).getText().toString());

        info.performClick();
        // The info click must start the record list for a result, with the TYPE extra 3 and the
        // place name. Opening that intent must give three rows.
        Intent list = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(DatabaseListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getByteExtra("TYPE", (byte) 0));
        assertEquals("North", list.getStringExtra("PLACE"));
        android.widget.ListView rows = start(DatabaseListActivity.class, list).findViewById(R.id.RecordList);
        assertTrue(ClampHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 3000));
    }

    @Test
    public void aListResultBeforeTheMapIsReadyWaitsForTheMap() throws Exception {
        ValueActivity values = liveValues();
        CommunicationService.mCurrentAdress = place("North", 45f, 4f);
        values.findViewById(R.id.btn_Bthird).performClick();
        // the map screen was recreated while the place list was open
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("TYPE", (byte) 1));
        controller.create().start();
        // The result arrives after start but before resume. One marker must still appear once the
        // screen is visible.
        shadowOf(controller.get()).callOnActivityResult(1, 10, null);
        controller.resume().visible();
        LinearLayout markers = (LinearLayout) controller.get().getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        assertTrue(ClampHost.idleUntil(() -> markers.getChildCount() == 1, 3000));
    }
}
