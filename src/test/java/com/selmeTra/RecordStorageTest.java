package com.selmeTra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.Clamp;
import com.selmeTra.database.RecordDetails;

import communication.CommunicationService;

import org.junit.Test;

public class RecordStorageTest extends HostTest {

    private static RecordDetails stored(boolean nearLowBat, boolean highZ) {
        RecordDetails record = new RecordDetails();
        record.setSerial("305419896");
        record.setNearLowBat(nearLowBat);
        record.setHigh_Z_Loop(highZ);
        return BDDManager.BDD_GetRecordWithID((int) BDDManager.BDD_InsertRecord(record));
    }

    @Test
    public void theHighZFlagIsStoredApartFromTheBatteryFlag() {
        CommunicationService.mCurrentClamp = new Clamp("6417", "GT CA6417_SIM", "305419896", "12345678", "01.00", 256);
        RecordDetails weakBattery = stored(true, false);
        assertTrue(weakBattery.isNearLowBat());
        assertFalse(weakBattery.isHigh_Z_Loop());
        RecordDetails highZ = stored(false, true);
        assertFalse(highZ.isNearLowBat());
        assertTrue(highZ.isHigh_Z_Loop());
    }
}
