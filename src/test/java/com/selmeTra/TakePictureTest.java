/*
 * Checks that a record saved from the camera screen keeps both the photo the camera wrote and the
 * comment typed before saving.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.RecordDetails;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class TakePictureTest extends HostTest {

    @Test
    public void savesTheRecordWithAPhotoAndAComment() throws Exception {
        ValueActivity values = liveValues();
        // commit() writes at once, so the reminder is off before the long press.
        GeneralActivity.mPrefs_ca6417.edit().putBoolean(GeneralActivity.RECORD_REMINDER_KEY, false).commit();
        values.findViewById(R.id.btn_Bthird).performLongClick();
        TakePictureActivity camera = next(values, TakePictureActivity.class);

        camera.findViewById(R.id.btnTakePicture).performClick();
        // No camera app runs; the test takes the capture intent the screen started for a result
        // and plays the camera's part.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes four bytes to the URI the screen asked the camera to fill.
        try (OutputStream out = camera.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        ((EditText) camera.findViewById(R.id.editTextDialogUserInput)).setText("cabinet 2");
        camera.findViewById(R.id.btn_BFifth).performClick();
        RecordDetails saved = null;
        // Keeps the last record with an image path; if none has one, saved stays null and the next
        // line throws.
        for (RecordDetails record : BDDManager.BDD_GetAllRecords())
            if (!record.getImagepath().isEmpty())
                saved = record;
        assertEquals("cabinet 2", saved.getDescription());
        // Exactly the four bytes written at the capture.
        assertTrue(new File(saved.getImagepath()).length() == 4);
    }
}
