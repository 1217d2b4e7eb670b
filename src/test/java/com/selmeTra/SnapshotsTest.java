/*
 * Takes a snapshot from the live values screen and follows it through the app. It must be stored
 * with a non-empty image file, then listed, shown with the clamp's name, commented, and deleted
 * together with its file. The second test adds an older snapshot straight into the database, then
 * checks that deleting today's snapshot from its details leaves only the older one in the list.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.ScreenshotDetails;
import com.selmeTra.host.ClampHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

public class SnapshotsTest extends HostTest {

    @Test
    public void takesListsCommentsAndDeletesASnapshot() throws Exception {
        ValueActivity values = liveValues();
        values.findViewById(R.id.btn_third).performClick();
        // Polls because the snapshot is stored after the click returns.
        assertTrue("no snapshot", ClampHost.idleUntil(() -> BDDManager.BDD_GetScreenshotsCount() == 1, 3000));
        String path = BDDManager.BDD_GetAllScreenshots().get(0).getImagepath();
        assertTrue(new File(path).length() > 0);

        CA6417Activity home = start(CA6417Activity.class, null);
        home.findViewById(R.id.btn_display_snapshots).performClick();
        DatabaseListActivity list = next(home, DatabaseListActivity.class);
        ListView rows = list.findViewById(R.id.RecordList);
        // One snapshot gives two rows here, so position 1, not 0, holds the snapshot clicked next.
        assertTrue("snapshot not listed", ClampHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 3000));
        rows.performItemClick(null, 1, 1);
        SnapshotDetailsActivity details = next(list, SnapshotDetailsActivity.class);
        assertTrue(((TextView) details.findViewById(R.id.txtDetails)).getText().toString().contains(ClampHost.CLAMP_NAME));

        ((EditText) details.findViewById(R.id.editDescription)).setText("panel B");
        // The image path is the key the snapshot is looked up by.
        ScreenshotDetails stored = BDDManager.BDD_GetScreenshotWithID(path);
        assertEquals("panel B", stored.getComment());

        details.findViewById(R.id.btn_BFifth).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(0, BDDManager.BDD_GetScreenshotsCount());
        assertFalse(new File(path).exists());
    }

    @Test
    public void aSnapshotDeletedFromItsDetailsLeavesTheList() throws Exception {
        ValueActivity values = liveValues();
        values.findViewById(R.id.btn_third).performClick();
        assertTrue(ClampHost.idleUntil(() -> BDDManager.BDD_GetScreenshotsCount() == 1, 3000));
        File today = new File(BDDManager.BDD_GetAllScreenshots().get(0).getImagepath());
        ScreenshotDetails older = new ScreenshotDetails();
        older.setImagepath(new File(today.getParentFile(), "older.png").getPath());
        older.setImagename("older.png");
        // Two days (2 × 86400000 ms) before now, so the two snapshots fall on different days; the
        // image is copied so the record points at a real file.
        older.setDate(new Date(System.currentTimeMillis() - 2 * 86400000L));
        Files.copy(today.toPath(), new File(older.getImagepath()).toPath());
        BDDManager.BDD_InsertScreenshot(older);

        // The cast selects putExtra's byte overload, so the extra is stored as a byte.
        DatabaseListActivity list = start(DatabaseListActivity.class, new Intent().putExtra("TYPE", (byte) 2));
        ListView rows = list.findViewById(R.id.RecordList);
        // Two snapshots on different days give four rows.
        assertTrue(ClampHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4, 3000));
        rows.performItemClick(null, 1, 1);
        SnapshotDetailsActivity details = next(list, SnapshotDetailsActivity.class);
        details.findViewById(R.id.btn_BFifth).performClick();
        // the list is laid out again before the user is back
        rows.requestLayout();
        // Exact 480×800 specs let the list lay out without a window, so the adapter rebuilds its
        // rows before the result is delivered.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Hands the list the RESULT_OK of the details screen it started for a result.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();

        assertEquals(2, rows.getAdapter().getCount());
        // Builds each remaining row; an exception here fails the test.
        for (int i = 0; i < 2; i++)
            rows.getAdapter().getView(i, null, rows);
        // Only the older snapshot is left, so the one deleted from row 1 was today's.
        assertEquals(older.getImagepath(), ((ScreenshotDetails) rows.getAdapter().getItem(1)).getImagepath());
    }
}
