/*
 * Covers two storage rules of BDDManager. After an app update, init moves stored snapshot images
 * into the app's external Pictures folder and rewrites their stored paths, and a second init
 * leaves that result as it is. A record's near-low-battery and high-Z flags are stored and read
 * back independently. A simulated current clamp is set on CommunicationService before each test.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.Clamp;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.database.ScreenshotDetails;

import java.io.File;
import java.nio.file.Files;

import communication.CommunicationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecordStorageTest extends HostTest {

    private static RecordDetails stored(boolean nearLowBat, boolean highZ) {
        RecordDetails record = new RecordDetails();
        record.setSerial("305419896");
        record.setNearLowBat(nearLowBat);
        record.setHigh_Z_Loop(highZ);
        // Insert returns the new row id as a long. Reading the record back by that id shows what
        // the database kept, not the object that was passed in.
        return BDDManager.BDD_GetRecordWithID((int) BDDManager.BDD_InsertRecord(record));
    }

    @Before
    public void connectedClamp() {
        CommunicationService.mCurrentClamp = new Clamp("6417", "GT CA6417_SIM", "305419896", "12345678", "01.00", 256);
    }

    @Test
    public void afterAnUpdateTheSnapshotsMoveToThePicturesFolderOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File old = new File(context.getExternalFilesDir(null), "old/GT - 2024.png");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        ScreenshotDetails snapshot = new ScreenshotDetails();
        snapshot.setImagepath(old.getPath());
        snapshot.setImagename(old.getName());
        BDDManager.BDD_InsertScreenshot(snapshot);
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // The update time is later than the install time, so init sees an updated app.
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        shadowOf(context.getPackageManager()).installPackage(info);

        // init runs twice. The file must then be in Pictures, gone from its old place, and its
        // stored path must match the new location.
        BDDManager.init(context);
        BDDManager.init(context);
        File moved = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), old.getName());
        assertTrue(moved.exists());
        assertFalse(old.exists());
        assertEquals(moved.getPath(), BDDManager.BDD_GetAllScreenshots().get(0).getImagepath());
    }

    @Test
    public void theHighZFlagIsStoredApartFromTheBatteryFlag() {
        // Each flag is set on its own, so a mix-up between the two columns would show.
        RecordDetails weakBattery = stored(true, false);
        assertTrue(weakBattery.isNearLowBat());
        assertFalse(weakBattery.isHigh_Z_Loop());
        RecordDetails highZ = stored(false, true);
        assertFalse(highZ.isNearLowBat());
        assertTrue(highZ.isHigh_Z_Loop());
    }
}
