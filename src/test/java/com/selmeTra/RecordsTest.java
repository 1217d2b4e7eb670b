/*
 * Saves a measurement from the live values screen, then works with it in the recorded-measurements
 * list. The tests open its details and edit the description, delete it through selection, and
 * long-press the delete button. openList waits for two rows, which one saved record produces in
 * that list, so the record itself is at position 1.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.host.ClampHost;

import java.time.Duration;

import org.junit.Test;

public class RecordsTest extends HostTest {

    private void saveRecord() throws Exception {
        ValueActivity values = liveValues();
        // btn_Bthird on the values screen stores the current reading as a record, so exactly one
        // must exist afterwards.
        values.findViewById(R.id.btn_Bthird).performClick();
        idle();
        assertEquals(1, BDDManager.BDD_GetRecordsCount());
    }

    private DatabaseListActivity openList() {
        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_display_recorded_measurements).performClick();
        DatabaseListActivity list = next(home, DatabaseListActivity.class);
        ListView rows = list.findViewById(R.id.RecordList);
        assertTrue("record not listed", ClampHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 3000));
        return list;
    }

    @Test
    public void savesListsAndOpensARecord() throws Exception {
        saveRecord();
        DatabaseListActivity list = openList();
        ListView rows = list.findViewById(R.id.RecordList);
        // Row 1 is the record, so this click opens its details.
        rows.performItemClick(null, 1, 1);
        RecordDetailsActivity details = next(list, RecordDetailsActivity.class);
        assertTrue(((TextView) details.findViewById(R.id.standardA)).getText().toString().startsWith("0.250"));
        assertTrue(((TextView) details.findViewById(R.id.standardZ)).getText().toString().startsWith("1.5"));

        ((EditText) details.findViewById(R.id.editDescription)).setText("feeder 3");
        RecordDetails stored = BDDManager.BDD_GetAllRecords().get(0);
        assertEquals("feeder 3", stored.getDescription());
        // The stored Bluetooth name is the simulated clamp's name.
        assertEquals(ClampHost.CLAMP_NAME, stored.getBluetoothName());
    }

    @Test
    public void deletesTheSelectedRecords() throws Exception {
        saveRecord();
        DatabaseListActivity list = openList();
        // The delete button and one confirmation come before select-all, which must select the
        // single record. Delete then asks for a final yes before the count drops to zero.
        list.findViewById(R.id.btn_BFifth).performClick();
        idle();
        dialogButton(R.id.dialogOk);
        list.findViewById(R.id.btnSelectAll).performClick();
        assertTrue(ClampHost.idleUntil(() -> ((GroupedAdapter) ((ListView) list.findViewById(R.id.RecordList)).getAdapter()).mSelectionList.size() == 1, 3000));
        list.findViewById(R.id.btnDelete).performClick();
        idle();
        dialogButton(R.id.dialogYes);
        assertTrue(ClampHost.idleUntil(() -> BDDManager.BDD_GetRecordsCount() == 0, 3000));
    }

    @Test
    public void aLongPressOnDeleteOnlyAsksToDeleteEverything() throws Exception {
        saveRecord();
        DatabaseListActivity list = openList();
        // The delete reminder is turned off, so the delete-all question is the dialog expected
        // after the long press.
        GeneralActivity.mPrefs_ca6417.edit().putBoolean(GeneralActivity.DELETE_REMINDER_KEY, false).commit();
        View delete = list.findViewById(R.id.btn_BFifth);
        long down = SystemClock.uptimeMillis();
        // The touch is held for the long-press timeout plus 200 ms before release, so it registers
        // as a long press, not a click.
        delete.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        delete.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(list.getString(R.string.delete_all_records_msg), dialogText(R.id.dialogMessage));
        // The footer must stay hidden, showing that the long press did not also open selection.
        assertEquals("selection mode opened too", View.GONE, list.findViewById(R.id.layoutFooter).getVisibility());
    }
}
