/*
 * Builds a one-sheet Excel report from the app database with the jxl library, writing to the file
 * path given to the constructor. The constructor picks one of four exports from the type code and
 * runs it straight away: every record, every snapshot, or records or snapshots filtered by
 * DatabaseListActivity.place. Each export lays out a clamp block, a tag block and then the data
 * table one below the other, using the shared row cursor. Every cell goes through addLabel or
 * addCaption, which read the two cell formats that each createLabel method builds before its first
 * write.
 */
package com.selmeTra;

import android.content.Context;

import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.Clamp;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.database.RecordsBDD;
import com.selmeTra.database.ScreenshotDetails;

import communication.CommunicationService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Each instance does its whole job inside the constructor, so a new object is needed for each
 * report file; the row cursor is never reset between calls.
 */
public class WriteExcel {
    /**
     * Plain and bold-underlined Times 10 pt formats, rebuilt at the start of each createLabel
     * method; addLabel and addCaption read them, so they must be set before any cell is written.
     */
    private WritableCellFormat times;
    private WritableCellFormat timesBoldUnderline;
    private String inputFile;
    /**
     * Copy of the constructor argument; the dispatch switch reads the parameter, not this field.
     */
    private byte type = -1;
    /**
     * Next free sheet row, shared by every section; each block moves it on so the next block
     * starts below it.
     */
    private int row = 0;
    /**
     * Date format for column 3 of the record table, for example 2024/03/07.
     */
    private static final SimpleDateFormat dateF = new SimpleDateFormat(
            "yyyy/MM/dd");
    /**
     * "HH" is the hour of day from 0 to 23. These static formatters are shared, and
     * SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    /**
     * Unit texts written in the units row under the record captions, one per measured column.
     */
    public final static String MICRO_H = "\u00b5H";
    /**
     * A stored STD_AVD value equal to AVD is written to the sheet as ADV; any other value is
     * copied as it is.
     */
    public final static String AVD = "AVD";
    public final static String ADV = "ADV";
    public final static String OHM = "\u03a9";
    public final static String VOLT = "V";
    public final static String AMPERE = "A";
    public final static String MAMPERE = "mA";
    public final static String HZ = "Hz";
    /**
     * Used only to read the localized unknown-position text for tags without coordinates.
     */
    private Context mCtx;
    /**
     * Turns raw measurement values into display strings; its static unit getters are read after
     * each formatting call to decide on unit scaling.
     */
    DataFormatting formatingMeasure;

    /**
     * Runs the export matching the type at once, so the file is written before the constructor
     * returns. An unknown type code hits the default branch, and no workbook is created.
     */
    public WriteExcel(String inputFile, byte type, Context ctx) throws
            WriteException, IOException {
        mCtx = ctx;
        formatingMeasure = new DataFormatting();
        this.inputFile = inputFile;
        this.type = type;
        switch (type) {
            case ReportsActivity.EXTRA_RECORDS_ALL:
                writeAllRecords();
                break;
            case ReportsActivity.EXTRA_SNAPSHOTS_ALL:
                writeAllSnapshots();
                break;
            case ReportsActivity.EXTRA_RECORDS_PLACE:
                writeRecordsPlace();
                break;
            case ReportsActivity.EXTRA_SNAPSHOTS_PLACE:
                writeSnapshotsPlace();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the file at inputFile, then fills the single sheet "Report" with clamps, tags and
     * all records. The workbook is written and closed only if every cell was added without an
     * exception.
     */
    public void writeAllRecords() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();
        wbSettings.setLocale(new Locale("en", "EN"));
        // createWorkbook sets up the workbook for that path; the cells reach the file only when
        // write() is called below.
        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabelAllRecords(excelSheet);
        // write() must come before close(); the sheet contents are saved by write().
        workbook.write();
        workbook.close();
    }

    /**
     * Same workbook steps as writeAllRecords, but the content is limited to
     * DatabaseListActivity.place.
     */
    public void writeRecordsPlace() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();
        wbSettings.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabelRecordsPlace(excelSheet);
        workbook.write();
        workbook.close();
    }

    /**
     * Same workbook steps, with clamps, tags and snapshots taken from the screenshot tables.
     */
    public void writeAllSnapshots() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();
        wbSettings.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabelAllScreenshots(excelSheet);
        workbook.write();
        workbook.close();
    }

    /**
     * Same workbook steps, with snapshots limited to DatabaseListActivity.place.
     */
    public void writeSnapshotsPlace() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(file, ws);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        createLabelSnapshotsPlace(excelSheet);
        workbook.write();
        workbook.close();
    }

    /**
     * Writes three blocks in order: one entry per clamp found in records, the tags used by
     * records, and a table with one row per record in columns 0 to 21. A block is skipped when its
     * count from BDDManager is zero.
     */
    private void createLabelAllRecords(WritableSheet sheet)
            throws WriteException {
        // The formats are built before any cell is written, because addLabel and addCaption read
        // the fields.
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        times = new WritableCellFormat(times10pt);
        times.setWrap(false);
        WritableFont times10ptBoldUnderline = new WritableFont(
                WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        timesBoldUnderline.setWrap(false);

        // Deal with the BCD clamps serial numbers
        int nClampBCD = BDDManager.BDD_GetClampsCountBySerial();
        // In this method the captions Serial # and Firm.Rev are bold, while the serial and
        // firmware values are plain.
        if (nClampBCD != 0) {
            List<Clamp> mySerialBCDList = BDDManager
                    .BDD_GetClampsFromRecordBySerial();
            Iterator it = mySerialBCDList.iterator();
            Clamp clamp;
            while (it.hasNext()) {
                clamp = (Clamp) it.next();
                // Each clamp takes three rows. With the cursor at r, row r gets the model in
                // column 0, Serial # and the serial in columns 1 and 2, and Firm.Rev and the
                // firmware in columns 3 and 4. Row r+1 gets the Bluetooth name, and row r+2 is
                // left blank.
                addCaption(sheet, 1, row, "Serial #");
                addCaption(sheet, 3, row, "Firm.Rev");
                // Only these two model numbers get a model name; for any other model, column 0 of
                // that row stays empty.
                if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_CA6417_)) {
                    addLabel(sheet, 0, row, "CA 6417");
                } else if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_6417_)) {
                    addLabel(sheet, 0, row, "AEMC 6417");
                }
                addLabel(sheet, 2, row, clamp.getSerialBCD()); // BCD
                addLabel(sheet, 4, row,
                        clamp.getFirmwareVersion());
                row++;
                addLabel(sheet, 0, row, clamp.getBluetoothName());
                // Moves from r+1 to r+3, leaving r+2 empty as the gap before the next clamp.
                row = row + 2;
            }
            // Steps back onto the last gap row, writes a space there, and returns. For one clamp
            // starting at row 0, the cursor is 3 after the loop, the space goes in row 2, and the
            // cursor ends at 3.
            addLabel(sheet, 0, --row, " ");
            row++;
        }

        // To deal with the tags
        // Start with the title:
        int nTags = BDDManager.BDD_GetTagsCountFromRecord();
        // If we've got tags in the database
        if (nTags != 0) {
            String colTitle;
            // The tag header captions come from RecordsBDD.getColAdress(), one column each from
            // column 0, and the data rows below fill columns 0 to 2 in that order.
            Iterator it = RecordsBDD.getColAdress().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            row++;

            List<Adress> myTagsList = BDDManager.BDD_GetUsedTagsFromRecord();
            it = myTagsList.iterator();
            Adress tag;
            while (it.hasNext()) {
                // A coordinate equal to -1f is written as the localized unknown-position text
                // instead of the number; latitude and longitude are checked one at a time.
                tag = (Adress) it.next();
                addLabel(sheet, 0, row, tag.getName()); // tag
                // name
                addLabel(sheet, 1, row, tag.getLatitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLatitude())); // latitude
                addLabel(sheet, 2, row, tag.getLongitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLongitude())); // longitude
                row++;
            }
            // A single-space cell closes the tag block and leaves a gap row before the record
            // table.
            addLabel(sheet, 0, row, " ");
            row++;
        }

        // Now deal with the records details
        // Start with the title:
        int nRec = BDDManager.BDD_GetRecordsCount();
        // If we've got records in the database
        if (nRec != 0) {
            String colTitle;
            // The caption loop writes column i for the i-th name, so the caption for column 6 is
            // the seventh name in the list.
            Iterator it = RecordsBDD.getColRecords().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                // Database column names are mapped to readable captions. Unmatched names are used
                // as they are. The caption order follows getColRecords(), so it must match the
                // column indexes used for each record.
                if (colTitle.equals("Serial")) {
                    colTitle = "Serial #";
                } else if (colTitle.equals("BluetoothName")) {
                    colTitle = "Bluetooth name";
                } else if (colTitle.equals("STD_AVD")) {
                    colTitle = "STD/ADV";
                } else if (colTitle.equals("AlarmZ")) {
                    colTitle = "Alarm Z threshold";
                } else if (colTitle.equals("AlarmU")) {
                    colTitle = "Alarm U threshold";
                } else if (colTitle.equals("AlarmI")) {
                    colTitle = "Alarm I threshold";
                } else if (colTitle.equals("AlarmLoop")) {
                    colTitle = "Alarm loop threshold";
                } else if (colTitle.equals("LowBat")) {
                    colTitle = "Near low batt";
                } else if (colTitle.equals("DangerousV")) {
                    colTitle = "Dangerous V";
                } else if (colTitle.equals("ImagePath")) {
                    colTitle = "Photo Name";
                }
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            // To implement the units
            addLabel(sheet, 6, ++row, OHM);
            addLabel(sheet, 7, row, OHM);
            addLabel(sheet, 8, row, MICRO_H);
            addLabel(sheet, 9, row, VOLT);
            addLabel(sheet, 10, row, AMPERE);
            addLabel(sheet, 12, row, HZ);
            addLabel(sheet, 13, row, OHM);
            addLabel(sheet, 14, row, VOLT);
            addLabel(sheet, 15, row, MAMPERE);
            addLabel(sheet, 16, row, OHM);
            row++;
            List<RecordDetails> myRecordsList = BDDManager
                    .BDD_GetAllRecords();
            it = myRecordsList.iterator();
            RecordDetails rec;
            while (it.hasNext()) {
                Clamp clamp;
                rec = (RecordDetails) it.next();
                // The record keeps a clamp id; column 0 shows that clamp's serial, or an empty
                // string when no clamp matches the id.
                clamp = BDDManager.BDD_GetClampWithId(rec.getSerial());
                String p;
                p = "";
                if (clamp != null) {
                    p = clamp.getSerialBCD(); // Serial number
                }
                addLabel(sheet, 0, row, p);
                addLabel(sheet, 1, row, rec.getBluetoothName()); // Bluetooth name
                addLabel(sheet, 2, row, rec.getLocation()); // Tag name
                // Date and time go in separate columns, using the shared yyyy/MM/dd and HH:mm
                // formatters.
                addLabel(sheet, 3, row, dateF.format(rec.getDate())); // Date
                addLabel(sheet, 4, row, timeFormatter.format(rec.getTime())); // Time
                addLabel(sheet, 5, row, rec.getMode()); // Mode
                formatingMeasure.currentFormat(rec.getI(), rec.isClampOpened(),
                        rec.isLowBat());
                // Z, R and U are formatted with the record's clamp-open, low-battery and
                // high-Z-loop flags, so the cell can hold a marker text from DataFormatting
                // instead of a number.
                addLabel(sheet, 6, row,
                        formatingMeasure.impedanceFormat(rec.getZ(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isHigh_Z_Loop())); // Z
                addLabel(sheet, 7, row,
                        formatingMeasure.impedanceFormat(rec.getR(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isHigh_Z_Loop())); // R
                // Inductance is formatted using the R-equals-Z flag, where Z, R and U use the
                // high-Z-loop flag.
                addLabel(
                        sheet,
                        8,
                        row,
                        formatingMeasure.inductanceFormat(rec.getL(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isR_Equal_Z())); // L
                addLabel(sheet, 9, row,
                        formatingMeasure.voltageFormat(rec.getU(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isHigh_Z_Loop())); // U

                // The current string is built first, and DataFormatting.getAUnit() is checked
                // after this call for the same record.
                String formattedCurrent = formatingMeasure.currentFormat(
                        rec.getI(), rec.isClampOpened(), rec.isLowBat());

                // The units row labels column 10 in A, so a value that DataFormatting reports in
                // mA is divided by 1000: "250" gives 0.25.
                if (DataFormatting.getAUnit().equals(DataFormatting.mAmp)) {
                    float number = 0;
                    try {
                        number = Float.parseFloat(formattedCurrent);
                        number = number / 1000;
                        addLabel(sheet, 10, row, String.valueOf(number)); // I
                    } catch (Exception e) {
                        addLabel(sheet, 10, row, formattedCurrent);
                    }
                } else {
                    addLabel(sheet, 10, row, formattedCurrent);
                }

                // Turns the stored AVD code into the ADV text shown in the STD/ADV column.
                if (rec.getSTD_AVD().equals(AVD)) {
                    addLabel(sheet, 11, row, ADV); // STD/AVD
                } else {
                    addLabel(sheet, 11, row, rec.getSTD_AVD()); // STD/AVD
                }

                // Frequency, voltage alarm, low-battery, noise and voltage-alarm values are
                // written with string concatenation, so booleans appear as true or false and
                // numbers in Java's default form.
                addLabel(sheet, 12, row, rec.getFrequency() + ""); // F
                addLabel(sheet, 13, row,
                        formatingMeasure.alarmImpedanceFormat(rec.getAlarmZ())); // AlarmZ
                addLabel(sheet, 14, row, rec.getAlarmU() + ""); // AlarmU
                // The alarm current uses the opposite scaling to column 10, because its units row
                // entry is mA.
                String formattedCurrentAlarm = formatingMeasure
                        .alarmCurrentFormat(rec.getAlarmI());

                // When DataFormatting reports the alarm threshold in A, it is multiplied by 1000
                // to match the mA unit: "0.5" gives 500.0.
                if (DataFormatting.getAAUnit().equals(DataFormatting.Amp)) {
                    float number = 0;
                    try {
                        number = Float.parseFloat(formattedCurrentAlarm);
                        number = number * 1000;
                        addLabel(sheet, 15, row, String.valueOf(number)); // AlarmI

                    } catch (Exception e) {
                        addLabel(sheet, 15, row, formattedCurrentAlarm);
                    }
                } else {
                    addLabel(sheet, 15, row, formattedCurrentAlarm);
                }
                addLabel(sheet, 16, row,
                        formatingMeasure.alarmImpedanceFormat(rec.getAlarmLoop())); // AlarmLoop
                addLabel(sheet, 17, row, rec.getLowBat() + ""); // LowBat
                addLabel(sheet, 18, row, rec.getNoise() + ""); // Electrical Noise
                addLabel(sheet, 19, row, rec.getVoltageAlarm() + ""); // Voltage
                // Alarm
                addLabel(sheet, 20, row, rec.getDescription()); // Description
                addLabel(sheet, 21, row, rec.getImagename()); // Image Name

                // For current-mode records, columns 6 to 9 are written a second time with the
                // under-range text, after the measured values, so the later label takes the place
                // of the earlier cell in that row.
                if (rec.getMode().equals(RecordDetails.AMPERE)) {
                    addLabel(sheet, 6, row, DataFormatting.underRange); // Z
                    addLabel(sheet, 7, row, DataFormatting.underRange); // R
                    addLabel(sheet, 8, row, DataFormatting.underRange); // L
                    addLabel(sheet, 9, row, DataFormatting.underRange); // U
                }
                // Each record takes exactly one row.
                row++;
            }
        }
    }

    /**
     * Writes the same three kinds of block as createLabelAllRecords, taken from the screenshot
     * tables, and ends with a snapshot table in columns 0 to 5.
     */
    private void createLabelAllScreenshots(WritableSheet sheet)
            throws WriteException {
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        times = new WritableCellFormat(times10pt);
        times.setWrap(false);
        WritableFont times10ptBoldUnderline = new WritableFont(
                WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        timesBoldUnderline.setWrap(false);

        // Deal with the clamps serial numbers
        int nClamp = BDDManager.BDD_GetClampsCountBySerialFromScreenshot();
        if (nClamp != 0) {
            List<Clamp> mySerialList = BDDManager
                    .BDD_GetClampsFromScreenshotBySerial();
            Iterator it = mySerialList.iterator();
            Clamp clamp;
            while (it.hasNext()) {
                clamp = (Clamp) it.next();
                // Unlike the records export, the captions here are plain and the serial, firmware
                // and Bluetooth name are bold.
                addLabel(sheet, 1, row, "Serial #");
                addLabel(sheet, 3, row, "Firm.Rev");
                if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_CA6417_)) {
                    addLabel(sheet, 0, row, "CA 6417");
                } else if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_6417_)) {
                    addLabel(sheet, 0, row, "AEMC 6417");
                }
                addCaption(sheet, 2, row, clamp.getSerialBCD()); // BCD
                addCaption(sheet, 4, row,
                        clamp.getFirmwareVersion());
                row++;
                addCaption(sheet, 0, row, clamp.getBluetoothName());
                row = row + 2;
            }
            // Same step-back to the last gap row as in the records export.
            addLabel(sheet, 0, --row, " ");
            row++;
        }

        // To deal with the tags
        // Start with the title:
        int nTags = BDDManager.BDD_GetTagsCountFromScreenshot();
        // If we've got tags in the database
        if (nTags != 0) {
            String colTitle;
            // Same tag layout as the records export, but the tags are the ones used by
            // screenshots.
            Iterator it = RecordsBDD.getColAdress().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            row++;

            List<Adress> myTagsList = BDDManager
                    .BDD_GetUsedTagsFromScreenshot();
            it = myTagsList.iterator();
            Adress tag;
            while (it.hasNext()) {
                tag = (Adress) it.next();
                addLabel(sheet, 0, row, tag.getName()); // tag
                // name
                addLabel(sheet, 1, row, tag.getLatitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLatitude())); // latitude
                addLabel(sheet, 2, row, tag.getLongitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLongitude())); // longitude
                row++;
            }
            addLabel(sheet, 0, row, " ");
            row++;
        }

        // Now deal with the screenshots details
        // Start with the title:
        int nScreen = BDDManager.BDD_GetScreenshotsCount();
        // If we've got screenshots in the database
        if (nScreen != 0) {
            String colTitle;
            // Only the names Serial, name and comment get new captions; the other column names are
            // used as they are.
            Iterator it = RecordsBDD.getColScreenshots().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                if (colTitle.equals("Serial")) {
                    colTitle = "Serial #";
                } else if (colTitle.equals("name")) {
                    colTitle = "Snapshot name";
                } else if (colTitle.equals("comment")) {
                    colTitle = "Associated comment";
                }
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            row++;

            List<ScreenshotDetails> myScreenshotsList = BDDManager
                    .BDD_GetAllScreenshots();
            it = myScreenshotsList.iterator();
            ScreenshotDetails screen;
            while (it.hasNext()) {
                Clamp clamp;
                screen = (ScreenshotDetails) it.next();
                // Data columns in order: image name, clamp serial, location, mode, type, comment.
                // This order must stay in step with the caption list from getColScreenshots().
                addLabel(sheet, 0, row, screen.getImagename()); // Screenshot
                // name
                clamp = BDDManager.BDD_GetClampWithId(screen.getSerialNumber());
                String p = "";
                if (clamp != null) {
                    p = clamp.getSerialBCD(); // Serial number
                }
                addLabel(sheet, 1, row, p); // Serial number
                addLabel(sheet, 2, row, screen.getLocation()); // Tag name
                addLabel(sheet, 3, row, screen.getMode()); // Mode
                addLabel(sheet, 4, row, screen.getType()); // type
                addLabel(sheet, 5, row, screen.getComment()); // comment
                row++;
            }
        }
    }

    /**
     * Same layout as createLabelAllRecords, but clamps, tags and records come from queries
     * filtered by DatabaseListActivity.place. The counts that decide whether a block is written
     * are not filtered.
     */
    private void createLabelRecordsPlace(WritableSheet sheet)
            throws WriteException {
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        times = new WritableCellFormat(times10pt);
        times.setWrap(false);
        WritableFont times10ptBoldUnderline = new WritableFont(
                WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        timesBoldUnderline.setWrap(false);

        // Deal with the BCD clamps serial numbers
        int nClampBCD = BDDManager.BDD_GetClampsCount();
        // The guard counts all clamps, but the list is filtered by DatabaseListActivity.place, so
        // the separator is only written below clamps that were listed.
        if (nClampBCD != 0) {
            // Clamps are taken from the records at the selected place.
            List<Clamp> mySerialBCDList = BDDManager
                    .BDD_GetClampsFromRecords(DatabaseListActivity.place);
            Iterator it = mySerialBCDList.iterator();
            Clamp clamp;
            while (it.hasNext()) {
                clamp = (Clamp) it.next();
                addLabel(sheet, 1, row, "Serial #");
                addLabel(sheet, 3, row, "Firm.Rev");
                if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_CA6417_)) {
                    addLabel(sheet, 0, row, "CA 6417");
                } else if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_6417_)) {
                    addLabel(sheet, 0, row, "AEMC 6417");
                }
                addCaption(sheet, 2, row, clamp.getSerialBCD()); // BCD
                addCaption(sheet, 4, row,
                        clamp.getFirmwareVersion());
                row++;
                addCaption(sheet, 0, row, clamp.getBluetoothName());
                row = row + 2;
            }
            // For an empty filtered list the cursor is left unchanged, so the tag block starts on
            // the same row.
            if (!mySerialBCDList.isEmpty()) {
                addLabel(sheet, 0, --row, " ");
                row++;
            }
        }

        // The count covers every address, so the tag header row is written even when no address
        // matches the place; the block then holds only the header and the separator.
        int nTags = BDDManager.BDD_GetAdressesCount();
        // If we've got tags in the database
        if (nTags != 0) {
            String colTitle;
            Iterator it = RecordsBDD.getColAdress().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            row++;

            // Only the addresses for the selected place are listed under the header.
            List<Adress> myAdressesList = BDDManager
                    .BDD_GetAdresses(DatabaseListActivity.place);
            it = myAdressesList.iterator();
            Adress tag;
            while (it.hasNext()) {
                tag = (Adress) it.next();
                addLabel(sheet, 0, row, tag.getName()); // tag
                // name
                addLabel(sheet, 1, row, tag.getLatitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLatitude())); // latitude
                addLabel(sheet, 2, row, tag.getLongitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLongitude())); // longitude
                row++;
            }
            addLabel(sheet, 0, row, " ");
            row++;
        }

        // Now deal with the records details
        int nRec = BDDManager.BDD_GetRecordsCount();
        // If we've got measurements in the database
        if (nRec != 0) {
            // Same captions and column indexes as the unfiltered records table; keep the two in
            // step when columns change.
            String colTitle;
            Iterator it = RecordsBDD.getColRecords().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                if (colTitle.equals("Serial")) {
                    colTitle = "Serial #";
                } else if (colTitle.equals("BluetoothName")) {
                    colTitle = "Bluetooth name";
                } else if (colTitle.equals("STD_AVD")) {
                    colTitle = "STD/ADV";
                } else if (colTitle.equals("AlarmZ")) {
                    colTitle = "Alarm Z threshold";
                } else if (colTitle.equals("AlarmU")) {
                    colTitle = "Alarm U threshold";
                } else if (colTitle.equals("AlarmI")) {
                    colTitle = "Alarm I threshold";
                } else if (colTitle.equals("AlarmLoop")) {
                    colTitle = "Alarm loop threshold";
                } else if (colTitle.equals("LowBat")) {
                    colTitle = "Near low batt";
                } else if (colTitle.equals("DangerousV")) {
                    colTitle = "Dangerous V";
                } else if (colTitle.equals("ImagePath")) {
                    colTitle = "Photo Name";
                }
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            // To implement the units
            addLabel(sheet, 6, ++row, OHM);
            addLabel(sheet, 7, row, OHM);
            addLabel(sheet, 8, row, MICRO_H);
            addLabel(sheet, 9, row, VOLT);
            addLabel(sheet, 10, row, AMPERE);
            addLabel(sheet, 12, row, HZ);
            addLabel(sheet, 13, row, OHM);
            addLabel(sheet, 14, row, VOLT);
            addLabel(sheet, 15, row, MAMPERE);
            addLabel(sheet, 16, row, OHM);
            row++;
            // The header is written whenever any record exists, but only the records with the
            // selected location are listed under it.
            List<RecordDetails> myRecordsList = BDDManager
                    .BDD_GetRecordsWithLocation(DatabaseListActivity.place);
            it = myRecordsList.iterator();
            RecordDetails rec;
            while (it.hasNext()) {
                Clamp clamp;
                rec = (RecordDetails) it.next();
                String p;
                clamp = BDDManager.BDD_GetClampWithId(rec.getSerial());
                p = "";
                if (clamp != null) {
                    p = clamp.getSerialBCD(); // Serial number
                }
                addLabel(sheet, 0, row, p);
                addLabel(sheet, 1, row, rec.getBluetoothName()); // Bluetooth name
                addLabel(sheet, 2, row, rec.getLocation()); // Tag name
                addLabel(sheet, 3, row, dateF.format(rec.getDate())); // Date
                addLabel(sheet, 4, row, timeFormatter.format(rec.getTime())); // Time
                addLabel(sheet, 5, row, rec.getMode()); // Mode
                formatingMeasure.currentFormat(rec.getI(), rec.isClampOpened(),
                        rec.isLowBat());
                addLabel(sheet, 6, row,
                        formatingMeasure.impedanceFormat(rec.getZ(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isHigh_Z_Loop())); // Z
                addLabel(sheet, 7, row,
                        formatingMeasure.impedanceFormat(rec.getR(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isHigh_Z_Loop())); // R
                addLabel(
                        sheet,
                        8,
                        row,
                        formatingMeasure.inductanceFormat(rec.getL(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isR_Equal_Z())); // L
                addLabel(sheet, 9, row,
                        formatingMeasure.voltageFormat(rec.getU(),
                                rec.isClampOpened(), rec.isLowBat(),
                                rec.isHigh_Z_Loop())); // U

                String formattedCurrent = formatingMeasure.currentFormat(
                        rec.getI(), rec.isClampOpened(), rec.isLowBat());

                // Same mA to A scaling as the unfiltered export: "1200" gives 1.2.
                if (DataFormatting.getAUnit().equals(DataFormatting.mAmp)) {
                    try {
                        float number = Float.parseFloat(formattedCurrent);
                        number = number / 1000;
                        addLabel(sheet, 10, row, number + ""); // I
                    } catch (NumberFormatException e) {
                        addLabel(sheet, 10, row, formattedCurrent);
                    }
                } else {
                    addLabel(sheet, 10, row, formattedCurrent);
                }

                if (rec.getSTD_AVD().equals(AVD)) {
                    addLabel(sheet, 11, row, ADV); // STD/AVD
                } else {
                    addLabel(sheet, 11, row, rec.getSTD_AVD()); // STD/AVD
                }

                addLabel(sheet, 12, row, rec.getFrequency() + ""); // F
                addLabel(sheet, 13, row,
                        formatingMeasure.alarmImpedanceFormat(rec.getAlarmZ())); // AlarmZ
                addLabel(sheet, 14, row, rec.getAlarmU() + ""); // AlarmU
                String formattedCurrentAlarm = formatingMeasure
                        .alarmCurrentFormat(rec.getAlarmI());

                // Same A to mA scaling for the alarm threshold: "0.02" gives 20.0.
                if (DataFormatting.getAAUnit().equals(DataFormatting.Amp)) {
                    try {
                        float number = Float.parseFloat(formattedCurrentAlarm);
                        number = number * 1000;
                        addLabel(sheet, 15, row, number + ""); // AlarmI
                    } catch (NumberFormatException e) {
                        addLabel(sheet, 15, row, formattedCurrentAlarm);
                    }
                } else {
                    addLabel(sheet, 15, row, formattedCurrentAlarm);
                }

                addLabel(sheet, 16, row,
                        formatingMeasure.alarmImpedanceFormat(rec.getAlarmLoop())); // AlarmLoop
                addLabel(sheet, 17, row, rec.getLowBat() + ""); // LowBat
                addLabel(sheet, 18, row, rec.getNoise() + ""); // Electrical Noise
                addLabel(sheet, 19, row, rec.getVoltageAlarm() + ""); // Voltage
                // Alarm
                addLabel(sheet, 20, row, rec.getDescription()); // Description
                addLabel(sheet, 21, row, rec.getImagename()); // Image Name
                // Current-mode rows replace the Z, R, L and U cells with the under-range text, as
                // in the unfiltered export.
                if (rec.getMode().equals(RecordDetails.AMPERE)) {
                    addLabel(sheet, 6, row, DataFormatting.underRange); // Z
                    addLabel(sheet, 7, row, DataFormatting.underRange); // R
                    addLabel(sheet, 8, row, DataFormatting.underRange); // L
                    addLabel(sheet, 9, row, DataFormatting.underRange); // U
                }
                row++;
            }
        }
    }

    /**
     * Snapshot version of createLabelRecordsPlace: the clamps, addresses and snapshots are
     * filtered by DatabaseListActivity.place, but the guarding counts cover the whole database.
     */
    private void createLabelSnapshotsPlace(WritableSheet sheet)
            throws WriteException {
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        times = new WritableCellFormat(times10pt);
        times.setWrap(false);
        WritableFont times10ptBoldUnderline = new WritableFont(
                WritableFont.TIMES, 10, WritableFont.BOLD, false,
                UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        timesBoldUnderline.setWrap(false);

        // Deal with the BCD clamps serial numbers
        int nClampBCD = BDDManager.BDD_GetClampsCount();
        // The guard counts all clamps while the list is filtered by place, so the separator is
        // only written below clamps that were listed.
        if (nClampBCD != 0) {
            List<Clamp> mySerialBCDList = BDDManager
                    .BDD_GetClampsFromScreenshots(DatabaseListActivity.place);
            Iterator it = mySerialBCDList.iterator();
            Clamp clamp;
            while (it.hasNext()) {
                clamp = (Clamp) it.next();
                addLabel(sheet, 1, row, "Serial #");
                addLabel(sheet, 3, row, "Firm.Rev");
                if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_CA6417_)) {
                    addLabel(sheet, 0, row, "CA 6417");
                } else if (clamp.getModelNumber().equals(CommunicationService.REF_CLAMP_GT_6417_)) {
                    addLabel(sheet, 0, row, "AEMC 6417");
                }
                addCaption(sheet, 2, row, clamp.getSerialBCD()); // BCD
                addCaption(sheet, 4, row,
                        clamp.getFirmwareVersion());
                row++;
                addCaption(sheet, 0, row, clamp.getBluetoothName());
                row = row + 2;
            }
            if (!mySerialBCDList.isEmpty()) {
                addLabel(sheet, 0, --row, " ");
                row++;
            }
        }

        // As in the records-by-place export, the count covers all addresses while the list is
        // filtered.
        int nTags = BDDManager.BDD_GetAdressesCount();
        // If we've got tags in the database
        if (nTags != 0) {
            String colTitle;
            Iterator it = RecordsBDD.getColAdress().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            row++;

            List<Adress> myAdressesList = BDDManager
                    .BDD_GetAdresses(DatabaseListActivity.place);
            it = myAdressesList.iterator();
            Adress tag;
            while (it.hasNext()) {

                tag = (Adress) it.next();
                addLabel(sheet, 0, row, tag.getName()); // tag
                // name
                addLabel(sheet, 1, row, tag.getLatitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLatitude())); // latitude
                addLabel(sheet, 2, row, tag.getLongitude() == -1f ? mCtx
                        .getString(R.string.unknown_position)
                        : String.valueOf(tag.getLongitude())); // longitude
                row++;
            }
            addLabel(sheet, 0, row, " ");
            row++;
        }

        // Now deal with the screenshots details
        // Start with the title:
        int nScreen = BDDManager.BDD_GetScreenshotsCount();
        // If we've got screenshots in the database
        if (nScreen != 0) {
            String colTitle;
            Iterator it = RecordsBDD.getColScreenshots().iterator();
            int i = 0;
            while (it.hasNext()) {
                colTitle = (String) it.next();
                if (colTitle.equals("Serial")) {
                    colTitle = "Serial #";
                } else if (colTitle.equals("name")) {
                    colTitle = "Snapshot name";
                } else if (colTitle.equals("comment")) {
                    colTitle = "Associated comment";
                }
                addCaption(sheet, i, row, colTitle);
                i++;
            }
            row++;

            // The header is written whenever any screenshot exists, and only those with the
            // selected location are listed.
            List<ScreenshotDetails> myScreenshotsList = BDDManager
                    .BDD_GetScreenshotsWithLocation(DatabaseListActivity.place);
            it = myScreenshotsList.iterator();
            ScreenshotDetails screen;
            while (it.hasNext()) {
                Clamp clamp;
                screen = (ScreenshotDetails) it.next();
                clamp = BDDManager.BDD_GetClampWithId(screen.getSerialNumber());
                String p = "";
                if (clamp != null) {
                    p = clamp.getSerialBCD(); // Serial number
                }
                // The clamp lookup runs before column 0 is written here, but the column order
                // matches the unfiltered snapshot table.
                addLabel(sheet, 0, row, screen.getImagename()); // Screenshot
                // name
                addLabel(sheet, 1, row, p); // Serial number
                addLabel(sheet, 2, row, screen.getLocation()); // Tag name
                addLabel(sheet, 3, row, screen.getMode()); // Mode
                addLabel(sheet, 4, row, screen.getType()); // type
                addLabel(sheet, 5, row, screen.getComment()); // comment
                row++;
            }
        }
    }

    /**
     * Writes a text cell in the bold-underlined format. A cell already at that position is
     * replaced by the new one.
     */
    private void addCaption(WritableSheet sheet, int column, int row, String s)
            throws RowsExceededException, WriteException {
        Label label;
        label = new Label(column, row, s, timesBoldUnderline);
        sheet.addCell(label);
    }

    /**
     * Writes a text cell in the plain Times format, which must already be built by the calling
     * createLabel method.
     */
    private void addLabel(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        Label label;
        label = new Label(column, row, s, times);
        sheet.addCell(label);
    }
}
