package com.selmeTra.database;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selmeTra.UpdateUtil;

import communication.CommunicationService;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Static front end to RecordsBDD. Each method returns a fallback while myDatabase is null (-1, 0,
 * null or false depending on the method) instead of throwing, so callers must check for it.
 */
public class BDDManager {
    public static RecordsBDD myDatabase;
    public static String emptyField = "---";

    /**
     * The database is opened only once; later calls reuse it. The screenshot move below still runs
     * on every call when the install comes from an update.
     */
    public static void init(Context context) {
        if (myDatabase == null) {
            myDatabase = new RecordsBDD(context);
            myDatabase.open();
        }

        // After an update the stored screenshot paths may point to the old storage place; each
        // file is moved to the path generated from its image name.
        if (UpdateUtil.isInstallFromUpdate(context) && myDatabase.getScreenshotsCount() > 0) {
            List<ScreenshotDetails> list = myDatabase.getAllScreenshots();
            for (int i = 0; i < list.size(); i++) {
                String newImagePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), list.get(i).getImagename()).getAbsolutePath();
                try {
                    File newFile = new File(newImagePath);
                    File imageFile = new File(list.get(i).getImagepath());
                    // Rows whose image file is gone are deleted and skipped, so no path is
                    // generated for missing files.
                    if (!imageFile.exists())//if file does not exist on sd card then remove from db
                    {
                        myDatabase.removeScreenshotWithID(list.get(i).getImagepath());
                        continue;
                    }
                    // Files already at the new path are left alone, so running this twice does not
                    // copy or delete again.
                    if (!imageFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                        UpdateUtil.copyDirectoryOneLocationToAnotherLocation(imageFile, newFile);
                        // The old file is deleted only after the copy returns, and the row is
                        // updated afterwards; an IOException skips the remaining steps for that
                        // entry only.
                        UpdateUtil.deleteRecursive(imageFile);

                        list.get(i).setImagepath(newImagePath);
                        Log.e("New Path", "------>:" + list.get(i).getImagepath());
                        myDatabase.updateScreenshotPath(list.get(i));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * close all the connection of the db.
     */
    public static void destroy() {
        if (myDatabase != null)
            myDatabase.close();
        // Cleared even if it was already null, so init can open a fresh connection afterwards.
        myDatabase = null;

    }


    /**
     * inserts a new record into the DB
     *
     * @param record
     * @return the ID of the inserted record
     */

    public static long BDD_InsertRecord(RecordDetails record) {
        if (myDatabase == null)
            return -1;

        // Makes sure the record's clamp exists before the record is inserted. The clamp that gets
        // inserted is CommunicationService.mCurrentClamp, not one built from record.getSerial(),
        // so the two must match.
        if (!BDD_ClampExists(record.getSerial())) {
            myDatabase.insertClamp(CommunicationService.mCurrentClamp);
        }

        return myDatabase.insertRecord(record);//ID of the inserted record
    }

    /**
     * updates a record in the DB
     *
     * @param record
     * @return the number of updated records
     */

    public static int BDD_UpdateRecord(int id, RecordDetails record) {
        if (myDatabase == null)
            return -1;
        return myDatabase.updateRecord(id, record);//number of updated records
    }

    /**
     * removes a record from the DB
     *
     * @param idRecord
     * @return the number of removed records
     */

    public static int BDD_RemoveRecordWithID(int idRecord) {
        if (myDatabase == null)
            return -1;
        return myDatabase.removeRecordWithID(idRecord);//number of removed records
    }

    /**
     * gets a record from the DB
     *
     * @param idRecord
     * @return the record
     */

    public static RecordDetails BDD_GetRecordWithID(int idRecord) {
        if (myDatabase == null)
            return null;
        return myDatabase.getRecordWithID(idRecord);//the Record
    }

    /**
     * gets all the records from the db
     *
     * @return all the records
     */
    public static List<RecordDetails> BDD_GetAllRecords() {
        if (myDatabase == null)
            return null;
        return myDatabase.getAllRecords();//list of records
    }

    /**
     * gets all the records of a given location
     *
     * @return records
     */
    public static List<RecordDetails> BDD_GetRecordsWithLocation(String locationToSearch) {
        if (myDatabase == null)
            return null;
        return myDatabase.getRecordsWithPlace(locationToSearch);//list of records
    }

    /**
     * gets the records of a given clamp
     *
     * @return records
     */
    public static List<RecordDetails> BDD_GetRecordsFromSerialNumber(String serialNumberToSearch) {
        if (myDatabase == null)
            return null;
        return myDatabase.getRecordsfromSerialNumber(serialNumberToSearch);//list of records
    }

    /**
     * gets the records of a given clamp of a given place
     *
     * @return records
     */
    public static List<RecordDetails> BDD_getRecordsfromSerialNumberWithPlace(String serialNumberToSearch, String place) {
        if (myDatabase == null)
            return null;
        return myDatabase.getRecordsfromSerialNumberWithPlace(serialNumberToSearch, place);//list of records
    }

    /**
     * get the number of records in the db
     *
     * @return
     */
    public static int BDD_GetRecordsCount() {
        // Counts return 0 without a database, not -1 as the other counters in this class do.
        if (myDatabase == null)
            return 0;
        return myDatabase.getRecordsCount();
    }

    /**
     * get the number of records of a given location
     *
     * @param place
     * @return
     */
    public static int BDD_GetRecordsCountOfPosition(String place) {
        if (myDatabase == null)
            return 0;
        return myDatabase.getRecordsCountOfPosition(place);
    }

    /**
     * delete all records from the db
     *
     * @return the number of deleted records
     */

    public static int BDD_DeleteAllRecords() {
        if (myDatabase == null)
            return -1;
        return myDatabase
                .deleteAllRecords();//the number of deleted records
    }

    /**
     * delete all records of a given location from the DB
     *
     * @return the number of deleted records
     */
    public static int BDD_DeleteRecordsWithLocation(String place) {
        if (myDatabase == null)
            return -1;
        return myDatabase.deleteRecordsWithPlace(place);//the number of deleted records
    }

    /**
     * AddScreenshot
     */

    public static long BDD_InsertScreenshot(ScreenshotDetails screenshot) {
        if (myDatabase == null)
            return -1;

        // Same clamp check as for records: the current connected clamp is inserted when the
        // screenshot's serial is unknown.
        if (!BDD_ClampExists(screenshot.getSerialNumber())) {
            myDatabase.insertClamp(CommunicationService.mCurrentClamp);
        }

        return myDatabase.insertScreenshot(screenshot);//id OF the inserted screenshot
    }

    public static int BDD_UpdateScreenshot(ScreenshotDetails screenshot) {
        if (myDatabase == null)
            return -1;
        return myDatabase.updateScreenshot(screenshot);//the number of updated screenshots
    }

    public static int BDD_RemoveScreenshotWithID(String idScreenshot) {
        if (myDatabase == null)
            return -1;
        return myDatabase.removeScreenshotWithID(idScreenshot);
    }

    public static List<ScreenshotDetails> BDD_GetAllScreenshots() {
        if (myDatabase == null)
            return null;
        return myDatabase.getAllScreenshots();
    }

    /**
     * Same query as BDD_GetScreenshotsWithLocation.
     */
    public static List<ScreenshotDetails> BDD_GetScreenshotsWithPlace(String place) {
        if (myDatabase == null)
            return null;
        return myDatabase.getScreenshotsWithPlace(place);
    }

    public static int BDD_GetScreenshotsCount() {
        if (myDatabase == null)
            return 0;
        return myDatabase.getScreenshotsCount();
    }

    public static int BDD_GetScreenshotsCountOfPosition(String place) {
        if (myDatabase == null)
            return 0;
        return myDatabase.getScreenshotsCountOfPosition(place);
    }

    /**
     * get a screenshot by ID from the DB
     *
     * @param idImage
     * @return the screenshot
     */

    public static ScreenshotDetails BDD_GetScreenshotWithID(String idImage) {
        if (myDatabase == null)
            return null;
        return myDatabase.getScreenshotWithID(idImage);
    }

    /**
     * delete ALL THE SCREENSHOTS FROM THE DB
     *
     * @return the number of screenshots
     */

    public static int BDD_DeleteAllScreenshots() {
        if (myDatabase == null)
            return -1;
        return myDatabase
                .deleteAllScreenshots();//the number of deleted screenshots
    }

    /**
     * delete all screenshots of a given location from the DB
     *
     * @return the number of deleted screenshots
     */
    public static int BDD_DeleteScreenshotsWithLocation(String place) {
        if (myDatabase == null)
            return -1;
        return myDatabase.deleteScreenshotsWithPlace(place);//the number of deleted records
    }

    /**
     * LOCATION FILTER
     */

    /**
     * gets all the screenshots of a given location
     *
     * @return screenshots
     */
    public static List<ScreenshotDetails> BDD_GetScreenshotsWithLocation(String LocationToSearch) {
        if (myDatabase == null)
            return null;
        return myDatabase.getScreenshotsWithPlace(LocationToSearch);
    }

    /**
     * gets the screenshots of a given clamp
     *
     * @return screenshots
     */
    public static List<ScreenshotDetails> BDD_GetScreenshotsOfClamp(String SerialNumber) {
        if (myDatabase == null)
            return null;
        return myDatabase.getScreenshotsfromSerialNumber(SerialNumber);
    }

    /**
     * gets the screenshots of a given clamp of a given place
     *
     * @return screenshots
     */
    public static List<ScreenshotDetails> BDD_getScreenshotsfromSerialNumberWithPlace(String
                                                                                              serialNumberToSearch, String place) {
        if (myDatabase == null)
            return null;
        return myDatabase.getScreenshotsfromSerialNumberWithPlace(serialNumberToSearch, place);
    }

    /**
     * ADRESSES
     */

    /**
     * add a new adress in the DB
     *
     * @param adress
     * @return the the number of inserted adresses
     */
    public static long BDD_InsertAdress(Adress adress) {
        if (myDatabase == null)
            return -1;
        return myDatabase.insertAdress(adress);
    }

    /**
     * get the number of adresses
     *
     * @return the number of adresses
     */
    public static int BDD_GetAdressesCount() {
        // Returns -1 without a database, unlike the record and screenshot counts, which return 0.
        if (myDatabase == null)
            return -1;
        return myDatabase.getAdressesCount();
    }

    /**
     * gets the number of used tags in the screenshot table
     *
     * @return
     */
    public static int BDD_GetTagsCountFromScreenshot() {
        if (myDatabase == null)
            return -1;
        return myDatabase.getTagsCountFromScreenshot();
    }

    /**
     * gets the number of used tags in the records table
     *
     * @return
     */
    public static int BDD_GetTagsCountFromRecord() {
        if (myDatabase == null)
            return -1;
        return myDatabase.getTagsCountFromRecord();
    }

    /**
     * updates a adress in the db
     *
     * @return the number of adresses modified
     */
    public static int BDD_UpdateAdress(Adress adress) {
        if (myDatabase == null)
            return -1;
        return myDatabase.updateAdress(adress);// the number of adresses modified
    }

    /**
     * get all the adresses from the DB
     *
     * @return the adresses
     */
    public static List<Adress> BDD_GetAllAdresses() {
        if (myDatabase == null)
            return null;
        return myDatabase.getAllAdresses();
    }

    /**
     * gets the adresses for a given Clamp serial numer
     *
     * @param clampNumber the clamp's serial number
     * @return adresses
     */

    public static List<Adress> BDD_getAdressesFromSerialNumber(String clampNumber) {
        if (myDatabase == null)
            return null;
        return myDatabase.getAdressesFromSerialNumber(clampNumber);
    }

    /**
     * gets the adresses for a given Clamp serial numer and a given Location
     *
     * @param clampNumber the clamp's serial number
     * @param place       the place
     * @return adresses
     */
    public static List<Adress> getAdressesFromSerialNumberWithPlace(String clampNumber, String place) {
        if (myDatabase == null)
            return null;
        return myDatabase.getAdressesFromSerialNumberWithPlace(clampNumber, place);
    }


    /**
     * gets the adresses for a given location
     *
     * @param place the place
     * @return adresses
     */
    public static List<Adress> BDD_GetAdresses(String place) {
        if (myDatabase == null)
            return null;
        return myDatabase.getAdresses(place);
    }

    /**
     * gets all the used tags in screenshots table
     *
     * @return tags
     */
    public static List<Adress> BDD_GetUsedTagsFromScreenshot() {
        if (myDatabase == null)
            return null;
        return myDatabase.getUsedTagsFromScreenshot();
    }

    /**
     * gets all the used tags in the tecords table
     *
     * @return tags
     */
    public static List<Adress> BDD_GetUsedTagsFromRecord() {
        if (myDatabase == null)
            return null;
        return myDatabase.getUsedTagsFromRecord();
    }

    /**
     * returns true if an Address has childrens
     *
     * @param adress
     * @return true if an Address has childrens
     */
    public static boolean BDD_AdressHasChildren(String adress) {
        // false here means either no database or no children; callers cannot tell these apart.
        if (myDatabase == null)
            return false;
        return myDatabase.adressHasChildren(adress);
    }

    /**
     * deleteAll
     */

    public static int BDD_DeleteAllAdresses() {
        if (myDatabase == null)
            return -1;
        return myDatabase
                .deleteAllAdresses();
    }

    /**
     * delete adress with the given ID
     *
     * @return the number of deleted adresses
     */
    public static int BDD_DeleteAdress(String idAdresse) {
        if (myDatabase == null)
            return -1;
        return myDatabase.deleteAdressWithID(idAdresse);
    }

    /**
     * returns if the given adress exists in the DB
     *
     * @param adress
     * @return if the given adress exists in the DB
     */
    public static boolean BDD_AdressExists(String adress) {

        // false also when the database is not open, so this cannot be used to tell a missing
        // address from a closed database.
        if (myDatabase == null)
            return false;
        return myDatabase.adressExists(adress);
    }

    /**
     * CLAMPS INTERACTIONS
     */

    /**
     * @param clamp : the clamp to insert in the DB
     * @return id of the inserted clamp
     */
    public static long BDD_InsertClamp(Clamp clamp) {
        if (myDatabase == null)
            return -1;
        return myDatabase
                .insertClamp(clamp); //id of the inserted clamp
    }


    /**
     * @return all the clamps count
     */
    public static int BDD_GetClampsCount() {
        if (myDatabase == null)
            return -1;
        return myDatabase.getClampsCount();
    }

    /**
     * @return clamps count batry model
     */
    public static int BDD_GetClampsCountBySerial() {
        if (myDatabase == null)
            return -1;
        return myDatabase.getClampsCountBySerial();
    }

    /**
     * @return clamps count batry model from screenshot
     */
    public static int BDD_GetClampsCountBySerialFromScreenshot() {
        if (myDatabase == null)
            return -1;
        return myDatabase.getClampsCountBySerialFromScreenshot();
    }

    /**
     * @param clamp
     * @return id of the updated clamp in the DB
     */
    public static int BDD_UpdateClamp(Clamp clamp) {
        if (myDatabase == null)
            return -1;
        return myDatabase
                .updateClamp(clamp);//id of the updated clamp in the DB
    }

    /**
     * @param clamp : the clamp to check his existence in the DB
     * @return if the clamp exists in the db or not.
     */
    public static boolean BDD_ClampExists(String clamp) {
        // Without a database this returns false, but the insert methods that call it have already
        // returned -1 by then.
        if (myDatabase == null)
            return false;
        return myDatabase.clampExists(clamp);
    }

    /**
     * @return all the clamps from the db
     */
    public static List<Clamp> BDD_GetAllClamps() {
        if (myDatabase == null)
            return null;
        return myDatabase.getAllClamps();
    }


    /**
     * @return distinct clamps from records table
     */
    public static List<Clamp> BDD_GetClampsFromRecordBySerial() {
        if (myDatabase == null)
            return null;
        return myDatabase.getClampsBySerial();
    }

    /**
     * @return distinct clamps from Screenshots table
     */
    public static List<Clamp> BDD_GetClampsFromScreenshotBySerial() {
        if (myDatabase == null)
            return null;

        return myDatabase.getClampsFromScreenshotBySerial();
    }

    /**
     * @param param : a location name
     * @return clamps by Records with this location
     */
    public static List<Clamp> BDD_GetClampsFromRecords(String param) {
        if (myDatabase == null)
            return null;
        return myDatabase.getClampsFromRecords(param);
    }

    /**
     * @param location : a location name
     * @return clamps by Screenshots with this location
     */
    public static List<Clamp> BDD_GetClampsFromScreenshots(String location) {
        if (myDatabase == null)
            return null;
        return myDatabase.getClampsFromScreenshots(location);
    }

    /**
     * @return distinct clamps from records and screenshots tables
     */
    public static List<Clamp> BDD_getClampsFromRecordsScreenshots(String place) {
        if (myDatabase == null)
            return null;
        return myDatabase.getClampsFromRecordsScreenshots(place);
    }

    /**
     * @param serial :  the serial number of the clamp
     * @return all locations of the clamp in the db
     */
    public static List<String> BDD_GetLocationsOfClamp(String serial) {
        if (myDatabase == null)
            return null;
        return myDatabase.getLocationofClamp(serial);
    }

    /**
     * @param clampId : id of the clamp
     * @return the clamp from db with the id
     */
    public static Clamp BDD_GetClampWithId(String clampId) {
        if (myDatabase == null)
            return null;
        return myDatabase.getClampWithId(clampId);
    }


}
