/*
 * Generates reports from saved records and checks the e-mail that the reports screen hands off.
 * Each test saves records from the live values screen, opens ReportsActivity and enters a
 * recipient. It then picks a file type from the dialog list by position: by the checks, 0 gives
 * text, 1 gives xls and 2 gives the ICP report. Reports are sent either without a copy, or with a
 * copy whose folder comes back as a tree URI. The mail helper skips other launches until it finds
 * a chooser, then unwraps the ACTION_SEND_MULTIPLE intent and returns the attached file URIs. The
 * tests open those files through the content resolver.
 */
package com.selmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.selmeTra.database.Clamp;
import com.selmeTra.host.ClampHost;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import communication.CommunicationService;

import jxl.Workbook;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ReportsTest extends HostTest {

    /**
     * Saves one record with the clamp connected, then opens reports with the TYPE extra 1 and
     * fills in the recipient field.
     */
    private ReportsActivity openReports() throws Exception {
        ValueActivity values = liveValues();
        values.findViewById(R.id.btn_Bthird).performClick();
        ReportsActivity reports = start(ReportsActivity.class, new Intent().putExtra("TYPE", (byte) 1));
        ((EditText) reports.findViewById(R.id.emailFormat)).setText("someone@example.com");
        return reports;
    }

    /**
     * Opens the file type dialog and clicks the row at position, so the choice goes through the
     * list's item click handling.
     */
    private static void chooseFileType(ReportsActivity reports, int position) {
        reports.findViewById(R.id.generatedfiletype).performClick();
        idle();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
        types.performItemClick(null, position, position);
    }

    /** Sends the report without a copy and returns the files the e-mail carries. */
    private static ArrayList<Uri> send(ReportsActivity reports) {
        // btn_third asks whether to keep a copy; the negative button declines it.
        reports.findViewById(R.id.btn_third).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return mail(reports);
    }

    /** Sends the report with a copy in the Reports folder and returns the files the e-mail carries. */
    private static ArrayList<Uri> sendWithACopy(ReportsActivity reports) {
        reports.findViewById(R.id.btn_third).performClick();
        // Accepting starts a folder picker for a result. The test answers with RESULT_OK and a
        // tree URI for a Reports folder on primary storage.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult folder = shadowOf(reports).getNextStartedActivityForResult();
        shadowOf(reports).receiveResult(folder.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AReports")));
        return mail(reports);
    }

    /**
     * Polls for up to 5000 ms. Each launch that is not a chooser is consumed so the next one can
     * be peeked, and polling stops once the head is a chooser, which is then taken.
     */
    private static ArrayList<Uri> mail(ReportsActivity reports) {
        ShadowActivity shadow = shadowOf(reports);
        assertTrue("no e-mail", ClampHost.idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            if (next != null && !Intent.ACTION_CHOOSER.equals(next.intent.getAction()))
                shadow.getNextStartedActivityForResult();
            return next != null && Intent.ACTION_CHOOSER.equals(next.intent.getAction());
        }, 5000));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The e-mail must send several attachments and be addressed to the recipient entered
        // earlier.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("someone@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Reads the whole attachment as UTF-8 text; try-with-resources closes the stream.
     */
    private static String read(ReportsActivity reports, Uri uri) throws Exception {
        try (InputStream in = reports.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void writesTheRecordsAsXlsAndCopiesTheReportToTheChosenFolder() throws Exception {
        ReportsActivity reports = openReports();
        chooseFileType(reports, 1);
        ArrayList<Uri> files = sendWithACopy(reports);

        // One saved record from one clamp gives one attachment.
        assertEquals(1, files.size());
        String name = files.get(0).getLastPathSegment();
        assertTrue(name, name.endsWith(".xls"));
        Workbook book;
        try (InputStream in = reports.getContentResolver().openInputStream(files.get(0))) {
            // jxl parses the attachment; finding the clamp name in the first sheet shows that the
            // record was written.
            book = Workbook.getWorkbook(in);
        }
        assertTrue(book.getSheet(0).findCell(ClampHost.CLAMP_NAME) != null);
        // The copy must appear under Reports in external storage, matching the chosen tree. It is
        // polled because writing may finish after the e-mail.
        assertTrue(ClampHost.idleUntil(() -> new File(Environment.getExternalStorageDirectory(), "Reports/" + name).exists(), 3000));
    }

    @Test
    public void writesTheRecordsAsText() throws Exception {
        ReportsActivity reports = openReports();
        chooseFileType(reports, 0);
        ArrayList<Uri> files = send(reports);
        assertTrue(files.get(0).getLastPathSegment().endsWith(".txt"));
        String text = read(reports, files.get(0));
        // Text rows separate fields with semicolons, so the clamp name is followed by one.
        assertTrue(text, text.contains(ClampHost.CLAMP_NAME + ";"));
    }

    @Test
    public void writesTheConfiguredCompanyIntoTheIcpReport() throws Exception {
        ReportsActivity reports = openReports();
        // btn_BFifth opens the report configuration. The company entered there and confirmed with
        // that screen's own btn_BFifth must appear in the ICP file.
        reports.findViewById(R.id.btn_BFifth).performClick();
        ReportConfigActivity config = next(reports, ReportConfigActivity.class);
        ((EditText) config.findViewById(R.id.company)).setText("Grid Works");
        config.findViewById(R.id.btn_BFifth).performClick();

        chooseFileType(reports, 2);
        // Under the French locale, locale-formatted numbers would use a comma. Expecting 1.500000
        // with a point and a CRLF ending checks that the ICP value does not follow the default
        // locale.
        Locale.setDefault(Locale.FRANCE);
        ArrayList<Uri> files = send(reports);
        String icp = read(reports, files.get(0));
        assertTrue(icp, icp.contains("Grid Works"));
        assertTrue(icp, icp.contains(ClampHost.CLAMP_NAME));
        assertTrue(icp, icp.contains("fValueZ=1.500000\r\n"));
    }

    @Test
    public void copiesTheIcpReportOfEachClampToTheChosenFolder() throws Exception {
        ValueActivity values = liveValues();
        values.findViewById(R.id.btn_Bthird).performClick();
        // A second clamp replaces the current one, so the two saved records belong to different
        // clamps.
        CommunicationService.mCurrentClamp = new Clamp("6417", "GT CA6417_TWO", "2271560481", "87654321", "01.00", 256);
        values.findViewById(R.id.btn_Bthird).performClick();
        ReportsActivity reports = start(ReportsActivity.class, new Intent().putExtra("TYPE", (byte) 1));
        ((EditText) reports.findViewById(R.id.emailFormat)).setText("someone@example.com");
        chooseFileType(reports, 2);
        ArrayList<Uri> files = sendWithACopy(reports);

        // The ICP choice must give one attachment per clamp, two here, each also copied into
        // Reports.
        assertEquals(2, files.size());
        for (Uri file : files)
            assertTrue(file.getLastPathSegment(), new File(Environment.getExternalStorageDirectory(), "Reports/" + file.getLastPathSegment()).exists());
    }

    @Test
    public void exportsAPlaceThatNoClampHasSnapshotsOf() throws Exception {
        ValueActivity values = liveValues();
        // The place has -1 coordinates and no snapshots. The same intent, carrying the TYPE extra
        // 4 and the place name, opens the list screen and then the reports screen.
        CommunicationService.mCurrentAdress = place("North", -1, -1);
        values.findViewById(R.id.btn_Bthird).performClick();
        Intent place = new Intent().putExtra("TYPE", (byte) 4).putExtra("PLACE", "North");
        start(DatabaseListActivity.class, place);
        ReportsActivity reports = start(ReportsActivity.class, place);
        ((EditText) reports.findViewById(R.id.emailFormat)).setText("someone@example.com");
        chooseFileType(reports, 1);
        ArrayList<Uri> files = send(reports);
        Workbook book;
        try (InputStream in = reports.getContentResolver().openInputStream(files.get(0))) {
            book = Workbook.getWorkbook(in);
        }
        // The place name must appear in the exported sheet.
        assertTrue(book.getSheet(0).findCell("North") != null);
    }
}
