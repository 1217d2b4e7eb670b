/*
 * Drives the settings screen through the HostTest helpers. Picking the second language stores "fr"
 * and changes the labels on a home screen started afterwards. A play reminder that was switched
 * off through the dialog's "do not show again" box is switched back on from the settings.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppSettingsTest extends HostTest {

    @Test
    public void switchesTheLanguage() {
        AppSettingsActivity settings = start(AppSettingsActivity.class, null);
        settings.findViewById(R.id.langconfig).performClick();
        idle();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        // Position 1 is the second entry in the language list, which the assertions expect to be
        // French.
        languages.performItemClick(null, 1, 1);
        idle();
        assertEquals("fr", GeneralActivity.mPrefs_ca6417.getString(GeneralActivity.PREFERENCES_LOCATION_KEY, null));
        assertEquals("Français", ((TextView) settings.findViewById(R.id.language)).getText().toString());

        CA6417Activity home = start(CA6417Activity.class, null);
        assertEquals("Choisir une pince", ((TextView) home.findViewById(R.id.btn_select_device)).getText().toString());
    }

    @Test
    public void aReminderTurnedOffComesBackFromTheSettings() throws Exception {
        connectClamp();
        ValueActivity values = start(ValueActivity.class, null);
        values.findViewById(R.id.btn_BFifth).performClick();
        idle();
        assertEquals(values.getString(R.string.first_play_click), dialogText(R.id.dialogMessage));
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dialogReminder)).setChecked(true);
        dialogButton(R.id.dialogOk);
        assertFalse(GeneralActivity.mPrefs_ca6417.getBoolean(GeneralActivity.PLAY_REMINDER_KEY, true));
        values.findViewById(R.id.btn_BFifth).performClick();
        idle();
        // With the reminder off, pressing play opens no message, so dialogText finds none.
        assertNull(dialogText(R.id.dialogMessage));

        AppSettingsActivity settings = start(AppSettingsActivity.class, null);
        settings.findViewById(R.id.popupreminder).performClick();
        idle();
        dialogButton(R.id.dialogYes);
        // The default here is false, so a true result proves that the Yes button wrote the key.
        assertTrue(GeneralActivity.mPrefs_ca6417.getBoolean(GeneralActivity.PLAY_REMINDER_KEY, false));
    }
}
