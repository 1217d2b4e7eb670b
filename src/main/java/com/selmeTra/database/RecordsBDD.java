package com.selmeTra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmeTra.SDCardManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordsBDD {

	// RECORD TABLE
	private static final int NUM_COL_RECORDID = 0;
	private static final String COL_RECORDID = "ID";

	private static final int NUM_COL_SERIALNUMBER = 2;
	private static final String COL_SERIALNUMBER = "Serial";

	private static final int NUM_COL_BLUETOOTH = 3;
	private static final String COL_BLUETOOTH = "BluetoothName";

	private static final int NUM_COL_LOCATION = 3;
	private static final String COL_LOCATION = "Location";

	private static final int NUM_COL_DATE = 4;
	private static final String COL_DATE = "Date";

	private static final int NUM_COL_TIME = 5;
	private static final String COL_TIME = "Time";

	private static final int NUM_COL_TYPE = 5;
	private static final String COL_TYPE = "Type";

	private static final int NUM_COL_MODE = 6;
	private static final String COL_MODE = "Mode";

	private static final int NUM_COL_Z = 7;
	private static final String COL_Z = "Z";

	private static final int NUM_COL_R = 8;
	private static final String COL_R = "R";

	private static final int NUM_COL_L = 9;
	private static final String COL_L = "L";

	private static final int NUM_COL_I = 11;
	private static final String COL_I = "I";

	private static final int NUM_COL_U = 10;
	private static final String COL_U = "U";

	private static final int NUM_COL_ALARMZ = 14;
	private static final String COL_ALARMZ = "AlarmZ";

	private static final int NUM_COL_ALARMU = 15;
	private static final String COL_ALARMU = "AlarmU";

	private static final int NUM_COL_ALARMI = 16;
	private static final String COL_ALARMI = "AlarmI";

	private static final int NUM_COL_ALARMLOOP = 17;
	private static final String COL_ALARMLOOP = "AlarmLoop";

	private static final int NUM_COL_SERIAL_NUMBER = 1;
	private static final String COL_SERIAL_NUMBER = "Serial";

	private static final int NUM_COL_BLUETOOTH_NAME = 2;
	private static final String COL_BLUETOOTH_NAME = "BluetoothName";

	private static final int NUM_COL_LOWBAT = 18;
	private static final String COL_LOWBAT = "LowBat";

	private static final int NUM_COL_NOISE = 19;
	private static final String COL_NOISE = "Noise";
	
	private static final int NUM_COL_VOLTAGE_ALARM = 20;
	private static final String COL_VOLTAGE_ALARM = "DangerousV";

	private static final int NUM_COL_DESCRIPTION = 21;
	private static final String COL_DESCRIPTION = "Comment";

	private static final int NUM_COL_IMAGEPATH = 22;
	private static final String COL_IMAGEPATH = "ImagePath";
	
	private static final int NUM_COL_IMAGENAME = 23;
	private static final String COL_IMAGENAME = "ImageName";
	
	private static final int NUM_COL_PREHOLD = 24;
	private static final String COL_PREHOLD = "Prehold";
	
	private static final int NUM_COL_HOLD = 25;
	private static final String COL_HOLD = "Hold";
	
	private static final int NUM_COL_AUTOSTOP = 26;
	private static final String COL_AUTOSTOP = "AutoStop";
	
	private static final int NUM_COL_BUZZERON = 27;
	private static final String COL_BUZZERON = "BuzzerOn";
	
	private static final int NUM_COL_CLAMPOPENED = 28;
	private static final String COL_CLAMPOPENED = "ClampOpened";
	
	private static final int NUM_COL_ALARMI_ENABLED = 29;
	private static final String COL_ALARMI_ENABLED = "ALARMIEnabled";

	private static final int NUM_COL_ALARMU_ENABLED = 30;
	private static final String COL_ALARMU_ENABLED = "ALARMUEnabled";

	private static final int NUM_COL_ALARMZ_ENABLED_UP = 31;
	private static final String COL_ALARMZ_ENABLED_UP = "ALARMZEnabledUp";

	private static final int NUM_COL_ALARMZ_ENABLED_DOWN = 32;
	private static final String COL_ALARMZ_ENABLED_DOWN = "ALARMZEnabledDown";

	private static final int NUM_COL_ALARMZ_TRIGGERED_UP = 33;
	private static final String COL_ALARMZ_TRIGGERED_UP = "ALARMZTriggeredUp";

	private static final int NUM_COL_ALARMZ_TRIGGERED_DOWN = 34;
	private static final String COL_ALARMZ_TRIGGERED_DOWN = "ALARMZTriggeredDown";

	private static final int NUM_COL_ALARMI_TRIGGERED = 35;
	private static final String COL_ALARMI_TRIGGERED = "ALARMITriggered";

	private static final int NUM_COL_ALARMU_TRIGGERED = 36;
	private static final String COL_ALARMU_TRIGGERED = "ALARMUTriggered";
	
	private static final int NUM_COL_STATUS = 37;
	private static final String COL_STATUS = "Status";
	
	private static final int NUM_COL_HYSTERESIS = 38;
	private static final String COL_HYSTERESIS = "Hysteresis";
	
	private static final int NUM_COL_NEARLOWBAT = 39;
	private static final String COL_NEARLOWBAT = "NearLowBat";
	
	private static final int NUM_COL_HIGH_Z = 40;
	private static final String COL_HIGH_Z = "HightZ";
	
	private static final int NUM_COL_R_EQUALS_Z = 41;
	private static final String COL_R_EQUALS_Z = "REqualsZ";


	private static final String COL_FREQUENCY = "F";
	private static final int NUM_COL_FREQUENCY = 13;

	private static final String COL_STD_AVD = "STD_AVD";
	private static final int NUM_COL_STD_AVD = 12;




	// ADRESS TABLE
	private static final int NUM_COL_NAME = 0;
	private static final String COL_NAME = "Location";
	private static final String COL_LATITUDE = "Latitude";
	private static final int NUM_COL_LATITUDE = 1;
	private static final String COL_LONGITUDE = "Longitude";
	private static final int NUM_COL_LONGITUDE = 2;

	// SCREENSHOT TABLE
	private static final String COL_IMAGENAME_S = "name";
	private static final int NUM_COL_IMAGENAME_S = 1;
	private static final String COL_IMAGEPATH_S = "path";
	private static final int NUM_COL_IMAGEPATH_S = 0;
	private static final String COL_OHMAMPERE_S = "Mode";
	private static final int NUM_COL_OHMAMPERE_S = 4;
	private static final String COL_STD_AVD_S = "STD_AVD";
	private static final int NUM_COL_STD_AVD_S = 7;
	private static final String COL_DESCRIPTION_S = "comment";
	private static final int NUM_COL_DESCRIPTION_S = 6;
	private static final String COL_BLUETOOTHNAME = "BluetoothName";
	private static final int NUM_COL_BLUETOOTHNAME = 8;
	private static final String COL_PLACE_S = "Location";
	private static final int NUM_COL_PLACE_S = 3;
	private static final String COL_CREATIONDATE_S = "CreationDate";
	private static final int NUM_COL_CREATIONDATE_S = 9;

	// CLAMP TABLE
	private static final String COL_MODAL_NUM = "ModalNumber";
	private static final int NUM_COL_MODAL_NUM = 2;

	private static final String COL_SERIAL_BCD = "SerialBCD";
	private static final int NUM_COL_SERIAL_BCD = 1;

	private static final String COL_FIRMWARE_VERSION = "FirwareVersion";
	private static final int NUM_COL_FIRMWARE_VERSION = 4;

	private static final String COL_INT_FIRMWARE_VERSION = "IntFirwareVersion";
	private static final int NUM_COL_INT_FIRMWARE_VERSION = 5;

	private static final String COL_SERIAL_NUM = "Serial";
	private static final int NUM_COL_SERIAL_NUM = 0;

	//Tables
	private static final String TABLE_RECORDS = "table_record";
	private static final String TABLE_SCREENSHOT = "table_screenshot";
	private static final String TABLE_ADRESS = "table_adress";
	private static final String TABLE_CLAMP = "table_clamp";

	//Views
	private static final String viewRecords = "viewRecords";
	private static final String viewSnapshots = "viewSnapshots";
	
	// Creat table query		
	public static final String CREATE_TABLE_RECORDS = "CREATE TABLE " + TABLE_RECORDS + " ("
			+ COL_RECORDID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_SERIALNUMBER + " TEXT, "
			+ COL_BLUETOOTH + " TEXT, "
			+ COL_LOCATION + " TEXT, "
			+ COL_DATE + " TEXT, "
			+ COL_TIME + " TEXT, "
			+ COL_MODE + " INTEGER, "
			+ COL_Z + " REAL, "
			+ COL_R + " REAL, "
			+ COL_L + " REAL, "
			+ COL_U + " REAL, "
			+ COL_I + " REAL, "
			+ COL_STD_AVD + " INTEGER, "
			+ COL_FREQUENCY + " INTEGER, "
			+ COL_ALARMZ + " INTEGER, "
			+ COL_ALARMU + " INTEGER, "
			+ COL_ALARMI + " INTEGER, "
			+ COL_ALARMLOOP + " INTEGER, "
			+ COL_LOWBAT + " INTEGER, "
			+ COL_NOISE + " INTEGER, "
			+ COL_VOLTAGE_ALARM + " INTEGER, "
			+ COL_DESCRIPTION + " TEXT, "
			+ COL_IMAGEPATH + " TEXT, "
			+ COL_IMAGENAME + " TEXT, "
			+ COL_PREHOLD + " INTEGER, "
			+ COL_HOLD + " INTEGER, "
			+ COL_AUTOSTOP + " INTEGER, "
			+ COL_BUZZERON + " INTEGER, "
			+ COL_CLAMPOPENED + " INTEGER, "
			+ COL_ALARMI_ENABLED + " INTEGER, "
			+ COL_ALARMU_ENABLED + " INTEGER, "
			+ COL_ALARMZ_ENABLED_UP + " INTEGER, "
			+ COL_ALARMZ_ENABLED_DOWN + " INTEGER, "
			+ COL_ALARMZ_TRIGGERED_UP + " INTEGER, "
			+ COL_ALARMZ_TRIGGERED_DOWN + " INTEGER, "
			+ COL_ALARMI_TRIGGERED + " INTEGER, "
			+ COL_ALARMU_TRIGGERED + " INTEGER, "		  
			+ COL_STATUS + " INTEGER, "		  
			+ COL_HYSTERESIS + " INTEGER, "
			+ COL_NEARLOWBAT + " INTEGER, "	
			+ COL_HIGH_Z + " INTEGER, "	
			+ COL_R_EQUALS_Z + " INTEGER, "	
			+ "FOREIGN KEY (" + COL_SERIAL_NUMBER + ") REFERENCES " + TABLE_CLAMP + " (" + COL_SERIAL_NUMBER + "), "
			+ "CONSTRAINT record_cst_1 FOREIGN KEY (" + COL_NAME + ") REFERENCES " + TABLE_ADRESS + " (" + COL_NAME + "));";

	public static final String CREATE_TABLE_CLAMP = "CREATE TABLE " + TABLE_CLAMP + " (" + COL_SERIAL_NUM + " TEXT PRIMARY KEY NOT NULL, "
			+ COL_SERIAL_BCD + " TEXT, "
			+ COL_MODAL_NUM + " TEXT, "
			+ COL_BLUETOOTH + " TEXT, "
			+ COL_FIRMWARE_VERSION + " TEXT, "
			+ COL_INT_FIRMWARE_VERSION + " INTEGER);";

	public static final String CREATE_TABLE_ADRESS = "CREATE TABLE " + TABLE_ADRESS + " (" + COL_NAME + " TEXT PRIMARY KEY NOT NULL, "
			+ COL_LATITUDE + " REAL, "
			+ COL_LONGITUDE + " REAL);";

	public static final String CREATE_TABLE_SCREENSHOT = "CREATE TABLE " + TABLE_SCREENSHOT + " ("
			+ COL_IMAGEPATH_S + " TEXT PRIMARY KEY, "
			+ COL_IMAGENAME_S + " TEXT, "
			+ COL_SERIALNUMBER + " TEXT, "
			+ COL_LOCATION + " TEXT, "
			+ COL_OHMAMPERE_S + " INTEGER, "
			+ COL_TYPE + " INTEGER, "
			+ COL_DESCRIPTION_S + " TEXT, "
			+ COL_STD_AVD_S + " INTEGER, "
			+ COL_BLUETOOTHNAME + " TEXT, "
			+ "CreationDate TEXT NOT NULL, "
			+ "FOREIGN KEY (" + COL_SERIAL_NUMBER + ") REFERENCES " + TABLE_CLAMP + " (" + COL_SERIAL_NUMBER + "), "
			+ "FOREIGN KEY (" + COL_PLACE_S + ") REFERENCES " + TABLE_ADRESS + " (" + COL_NAME + "));";



	private static final int VERSION_BDD = 6;

	private static final String NOM_BDD = "records";

	/**
	 * True only when neither a record nor a screenshot points at this address row. A subquery with
	 * no matching row gives NULL, which is what marks the address as unused.
	 */
	public static final String WHERE_ADRESS = "(SELECT " + COL_LOCATION + " FROM " 
			+ TABLE_RECORDS + " WHERE " +	COL_LOCATION + " = " 
			+ TABLE_ADRESS + "." + COL_LOCATION + ") IS NULL AND " 
			+ "(SELECT " + COL_LOCATION + " FROM " 
			+ TABLE_SCREENSHOT + " WHERE " +	COL_LOCATION  
			+ " = " + TABLE_ADRESS + "." + COL_LOCATION  + ")  IS NULL";

	public static final String SELECT_ALL_ADRESSES = "SELECT  * FROM " + TABLE_ADRESS; 

	public static final String SELECT_ALL_RECORDS = "SELECT  * FROM " + TABLE_RECORDS;

	public static final String SELECT_ALL_SCREENSHOTS = "SELECT  * FROM " + TABLE_SCREENSHOT;

	/**
	 * Deletes only the addresses that no record or screenshot uses. Addresses that are still
	 * referenced are kept.
	 */
	public static final String DELETE_ALL_ADRESSES = "DELETE FROM " + TABLE_ADRESS + " WHERE " + WHERE_ADRESS + ";";

	public static final String SELECT_ALL_CLAMPS = "SELECT  * FROM " + TABLE_CLAMP; 

	private SQLiteDatabase bdd; 

	Context context;

	/**
	 * Resets the AUTOINCREMENT counter to the highest ID still in the table, so the next insert
	 * reuses the IDs freed by deletions. For example, with IDs 1 to 5, deleting 5 sets seq to 4
	 * and the next record gets ID 5 again. If the table is empty, MAX gives NULL and numbering
	 * starts again at 1.
	 */
	public static final String UPDATE_ID_AFTER_DELETE = "UPDATE sqlite_sequence SET seq = " +
			"(SELECT MAX(+" + COL_RECORDID + ") FROM " + TABLE_RECORDS + ") WHERE name = '" + TABLE_RECORDS + "'";

	private BaseSQLite maBaseSQLite;

	/**
	 * Only prepares the helper. open() must be called before any other method, because bdd stays
	 * null until then.
	 */
	public RecordsBDD(Context aContext){
		maBaseSQLite = new BaseSQLite(aContext, NOM_BDD, null, VERSION_BDD);
		context = aContext;
	}

	public void open(){
		//on ouvre la table en lecture/écriture
		bdd = maBaseSQLite.getWritableDatabase();
	}

	public void close(){
		//on ferme l'accès à la BDD
		bdd.close();
	}

	public SQLiteDatabase getBDD(){
		return bdd;
	}

	/**
	 * Returns the new row ID, or -1 if the insert fails.
	 */
	public long insertRecord(RecordDetails aRecord){

		ContentValues values = new ContentValues();

		values.put(COL_SERIALNUMBER, aRecord.getSerial());

		values.put(COL_BLUETOOTH, aRecord.getBluetoothName());

		values.put(COL_LOCATION, aRecord.getLocation());

		// Date and time taken here come from the same instant, so a record created without either
		// one gets a matching pair.
		Calendar cal = Calendar.getInstance();
		// Fills in a missing date on the caller's object as well as in the row.
		if (null == aRecord.getDate()) aRecord.setDate(cal.getTime());
		values.put(COL_DATE, date.format(aRecord.getDate()));

		if (null == aRecord.getTime()) aRecord.setTime(cal.getTime());
		values.put(COL_TIME, timeFormatter.format(aRecord.getTime()));

		values.put(COL_MODE, aRecord.isOhmAmpere() ? 1 : 0);

		values.put(COL_Z, aRecord.getZ());
		values.put(COL_R, aRecord.getR());
		values.put(COL_L, aRecord.getL());
		values.put(COL_I, aRecord.getI());
		values.put(COL_U, aRecord.getU());

		values.put(COL_ALARMZ, aRecord.getAlarmZ());
		values.put(COL_ALARMU, aRecord.getAlarmU());
		values.put(COL_ALARMI, aRecord.getAlarmI());
		values.put(COL_ALARMLOOP, aRecord.getAlarmLoop());


		values.put(COL_FREQUENCY, aRecord.getFrequency());
		values.put(COL_STD_AVD, aRecord.isSTD_AVD() ? 1 : 0);

		values.put(COL_LOWBAT, aRecord.isLowBat() ? 1 : 0);

		values.put(COL_NOISE, aRecord.isNoise() ? 1 : 0);
		
		values.put(COL_PREHOLD, aRecord.isPrehold() ? 1 : 0);
		
		values.put(COL_HOLD, aRecord.isHold() ? 1 : 0);
		
		values.put(COL_AUTOSTOP, aRecord.isAutoStop() ? 1 : 0);

		values.put(COL_VOLTAGE_ALARM, aRecord.isVoltageAlarm() ? 1 : 0);
		
		values.put(COL_BUZZERON, aRecord.isBuzzerOn() ? 1 : 0);	
		
		values.put(COL_CLAMPOPENED, aRecord.isClampOpened() ? 1 : 0);	
		
		values.put(COL_ALARMI_ENABLED, aRecord.isAlarmIEnabled() ? 1 : 0);
		values.put(COL_ALARMU_ENABLED, aRecord.isAlarmUEnabled() ? 1 : 0);
		values.put(COL_ALARMZ_ENABLED_DOWN, aRecord.isAlarmZEnabledDOWN() ? 1 : 0);
		values.put(COL_ALARMZ_ENABLED_UP, aRecord.isAlarmZEnabledUP() ? 1 : 0);
		values.put(COL_ALARMI_TRIGGERED, aRecord.isAlarmITriggered() ? 1 : 0);
		values.put(COL_ALARMU_TRIGGERED, aRecord.isAlarmUTriggered() ? 1 : 0);
		values.put(COL_ALARMZ_TRIGGERED_DOWN, aRecord.isAlarmZTriggeredDOWN() ? 1 : 0);
		values.put(COL_ALARMZ_TRIGGERED_UP, aRecord.isAlarmZTriggeredUP() ? 1 : 0);

		values.put(COL_DESCRIPTION, aRecord.getDescription());
		values.put(COL_IMAGEPATH, aRecord.getImagepath());
		values.put(COL_IMAGENAME, aRecord.getImagename());
		
		values.put(COL_STATUS, aRecord.getStatus());
		values.put(COL_HYSTERESIS, aRecord.getHysteresis());
		values.put(COL_NEARLOWBAT, aRecord.isNearLowBat() ? 1 : 0);
		values.put(COL_HIGH_Z, aRecord.isHigh_Z_Loop() ? 1 : 0);
		values.put(COL_R_EQUALS_Z, aRecord.isR_Equal_Z() ? 1 : 0);
		// The row ID returned here is the value of the ID column.
		return  bdd.insert(TABLE_RECORDS, null, values);
	}

	public int updateRecord(int id, RecordDetails aRecord){
		//La mise à jour d'un record dans la BDD s'effectue en indiquant son id
		ContentValues values = new ContentValues();
		values.put(COL_DESCRIPTION, aRecord.getDescription());
		values.put(COL_IMAGENAME, aRecord.getImagename());
		values.put(COL_IMAGEPATH, aRecord.getImagepath()); 

		return bdd.update(TABLE_RECORDS, values, COL_RECORDID + " = " +id, null);
	}

	/** @brief removes record with id
	 *
	 *	@param aID - id of the record
 	 * 	@return removed rows, -1 if there is no record with this id
	 */
	public int removeRecordWithID(int aID){
		//Suppression d'un record de la BDD grâce à l'ID
		RecordDetails record = getRecordWithID(aID);
		// A missing ID returns -1 before anything is deleted, and no file is touched.
		if (null == record) return -1;
		// The path is read before the row is deleted, because afterwards there would be no row to
		// read it from.
		String path = record.getImagepath();
		int toReturn = bdd.delete(TABLE_RECORDS, COL_RECORDID + " = " +aID, null);
		if(toReturn >= 0)	SDCardManager.deleteFile(context, path);
		// Runs after every delete so that IDs stay compact.
		bdd.execSQL(UPDATE_ID_AFTER_DELETE);
		return toReturn;
	}



	/** @brief get record with the ID aID
	 *
	 *	@param aID - ID of the record to be found
	 *	@return record - the record with te given id and null if it doesn't exists
	 */
	public RecordDetails getRecordWithID(int aID){
		//Récupére dans un Cursor les valeurs correspondant au record contenu dans la BDD (ici on sélectionne le record grâce à son ID)
		Cursor c = bdd.query(TABLE_RECORDS, null, COL_RECORDID + " = \"" + aID + "\"", null, null, null, null);
		return cursorToRecord(c);
	}

	/** @brief get all records from data base
	 *	@return all the records
	 */
	public List<RecordDetails> getAllRecords() {
    	List<RecordDetails> records = new ArrayList<RecordDetails>();

    	// Date and Time are stored as zero-padded text, so sorting them as strings gives newest
    	// first. The ID breaks ties between records saved in the same second.
    	Cursor cursor = bdd.query(TABLE_RECORDS, null, null, null, null, null, COL_DATE + " DESC, " + COL_TIME + " DESC, " + COL_RECORDID + " DESC", null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		records.add(parseRecordCursor(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return records;
	}

	/** @brief get all records from data base
	 * @param aPlace - tag name
	 *	@return all the records with the given tag
	 */
	public List<RecordDetails> getRecordsWithPlace(String aPlace) {
    	List<RecordDetails> records = new ArrayList<RecordDetails>();

    	Cursor cursor = bdd.query(TABLE_RECORDS, null, COL_LOCATION + " = ?", new String[] { String.valueOf(aPlace) }, null, null, COL_DATE + " DESC, " + COL_TIME + " DESC, " + COL_RECORDID + " DESC", null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		records.add(parseRecordCursor(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return records;
	}

	/** @brief get number of records in the data base
	 *
	 */
	public int getRecordsCount() {
	    // The count comes from loading every row, not from a COUNT query.
	    String countQuery = "SELECT  * FROM " + TABLE_RECORDS;
	    Cursor cursor = bdd.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();

	    return count;
	}

	/** @brief get number of records in the data base with the given tag
	 * @param aPlace - tag
	 *
	 */
	public int getRecordsCountOfPosition(String aPlace) {
		Cursor cursor = bdd.query(TABLE_RECORDS, null, COL_LOCATION + " = ?", new String[] { String.valueOf(aPlace) }, null, null, null);
	    int count = cursor.getCount();
	    cursor.close();

	    return count;
	}

	/** @brief get all records correponding to the given serial number
	 * @param aSerialNumber - serial number of the clamp the records comes from
	 *	@return list of records
	 */
	public List<RecordDetails> getRecordsfromSerialNumber(String aSerialNumber) {

		List<RecordDetails> records = new ArrayList<RecordDetails>();

		Cursor cursor = bdd.query(TABLE_RECORDS, null, COL_SERIALNUMBER + " = ?", new String[] { String.valueOf(aSerialNumber) }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				records.add(parseRecordCursor(cursor));//Adding to list
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return records;
	}

	/** @brief get all records correponding to the given serial number and to the given tag
	 * @param aSerialNumber - serial number of the clamp the record
	 * @param aPlace - the tag of the record
	 *	@return list of records
	 */
	public List<RecordDetails> getRecordsfromSerialNumberWithPlace(String aSerialNumber, String aPlace) {
		List<RecordDetails> records = new ArrayList<RecordDetails>();

		Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_RECORDS + " WHERE " + COL_SERIALNUMBER + " = ? AND " + COL_LOCATION + " = ?",
				new String[] { String.valueOf(aSerialNumber), String.valueOf(aPlace) });
		if (cursor.moveToFirst()) {
			do {
				records.add(parseRecordCursor(cursor));//Adding to list
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return records;
	}


	/**
	 * Reading a record can also write to the database. If the image file is gone, the row's image
	 * name and path are cleared through updateRecord.
	 */
	private RecordDetails parseRecordCursor(Cursor aCursor) {

		RecordDetails record = new RecordDetails();
		record.setRecordID(aCursor.getInt(NUM_COL_RECORDID));

		record.setSerial(aCursor.getString(NUM_COL_SERIAL_NUMBER));

		record.setBluetoothName(aCursor.getString(NUM_COL_BLUETOOTH_NAME));

		record.setLocation(aCursor.getString(NUM_COL_LOCATION));
		// The date is parsed before the time, so a bad or missing date also leaves the time unset.
		try {
			record.setDate(date.parse(aCursor.getString(NUM_COL_DATE)));
			record.setTime(timeFormatter.parse(aCursor.getString(NUM_COL_TIME)));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// a missing date or time is left unset
		}
		record.setOhmAmpere(aCursor.getInt(NUM_COL_MODE) == 1);

		record.setZ(aCursor.getFloat(NUM_COL_Z));
		record.setR(aCursor.getFloat(NUM_COL_R));
		record.setL(aCursor.getFloat(NUM_COL_L));
		record.setI(aCursor.getFloat(NUM_COL_I));
		record.setU(aCursor.getFloat(NUM_COL_U));
		
		record.setAlarmZ(aCursor.getInt(NUM_COL_ALARMZ));
		record.setAlarmU(aCursor.getInt(NUM_COL_ALARMU));
		record.setAlarmI(aCursor.getInt(NUM_COL_ALARMI));
		record.setAlarmLoop(aCursor.getInt(NUM_COL_ALARMLOOP));


		record.setFrequency(aCursor.getInt(NUM_COL_FREQUENCY));
		record.setSTD_AVD(aCursor.getInt(NUM_COL_STD_AVD) == 1);

		record.setLowBat(aCursor.getInt(NUM_COL_LOWBAT) == 1);

		record.setNoise(aCursor.getInt(NUM_COL_NOISE) == 1);
		
		record.setPrehold(aCursor.getInt(NUM_COL_PREHOLD) == 1);
		
		record.setHold(aCursor.getInt(NUM_COL_HOLD) == 1);
		
		record.setAutoStop(aCursor.getInt(NUM_COL_AUTOSTOP) == 1);

		record.setVoltageAlarm(aCursor.getInt(NUM_COL_VOLTAGE_ALARM) == 1);
		
		record.setBuzzerOn(aCursor.getInt(NUM_COL_BUZZERON) == 1);
		
		record.setClampOpened(aCursor.getInt(NUM_COL_CLAMPOPENED) == 1);
		
		record.setAlarmIEnabled(aCursor.getInt(NUM_COL_ALARMI_ENABLED) == 1);
		record.setAlarmUEnabled(aCursor.getInt(NUM_COL_ALARMU_ENABLED) == 1);
		record.setAlarmZEnabledDOWN(aCursor.getInt(NUM_COL_ALARMZ_ENABLED_DOWN) == 1);
		record.setAlarmZEnabledUP(aCursor.getInt(NUM_COL_ALARMZ_ENABLED_UP) == 1);
		record.setAlarmITriggered(aCursor.getInt(NUM_COL_ALARMI_TRIGGERED) == 1);
		record.setAlarmUTriggered(aCursor.getInt(NUM_COL_ALARMU_TRIGGERED) == 1);
		record.setAlarmZTriggeredDOWN(aCursor.getInt(NUM_COL_ALARMZ_TRIGGERED_DOWN) == 1);
		record.setAlarmZTriggeredUP(aCursor.getInt(NUM_COL_ALARMZ_TRIGGERED_UP) == 1);
		
		record.setDescription(aCursor.getString(NUM_COL_DESCRIPTION));
		record.setImagepath(aCursor.getString(NUM_COL_IMAGEPATH));
		record.setImagename(aCursor.getString(NUM_COL_IMAGENAME));
		
		record.setStatus(aCursor.getInt(NUM_COL_STATUS));
		record.setHysteresis(aCursor.getInt(NUM_COL_HYSTERESIS));
		record.setNearLowBat(aCursor.getInt(NUM_COL_NEARLOWBAT) == 1);
		record.setHigh_Z_Loop(aCursor.getInt(NUM_COL_HIGH_Z) == 1);
		record.setR_Equal_Z(aCursor.getInt(NUM_COL_R_EQUALS_Z) == 1);
		//Test if screenshot file still exists
		if (!SDCardManager.fileExists(record.getImagepath())) {
			record.setImagename("");
			record.setImagepath("");
			updateRecord(record.getRecordID(), record);
		}
		
		return record;
	}

	/** @brief deletes all records from the data base
	 */
	public int deleteAllRecords(){
		// Image files are deleted before the rows. The paths can only be collected while the rows
		// still exist.
		final List<RecordDetails> Record = getAllRecords();
		final List<String> paths = new ArrayList<String>();
		for (RecordDetails record : Record) {
			paths.add(record.getImagepath());
		}
		// The list can contain empty paths, because parsing clears the path of records whose file
		// is gone.
		SDCardManager.deleteImages(context, paths);
		int toReturn = bdd.delete(TABLE_RECORDS, null, null);
		bdd.execSQL(UPDATE_ID_AFTER_DELETE);
		return toReturn;
	}

	/** @brief delete all the records correponding to the tag aPlace
	 * @param aPlace - tag name
	 */
	public int deleteRecordsWithPlace(String aPlace){
		final List<RecordDetails> records = getRecordsWithPlace(aPlace);
		final List<String> paths = new ArrayList<String>();
		for (RecordDetails record : records) {
			paths.add(record.getImagepath());
		}
		SDCardManager.deleteImages(context, paths);
		int toReturn = bdd.delete(TABLE_RECORDS, COL_LOCATION + " = ?", new String[] { String.valueOf(aPlace) });
		bdd.execSQL(UPDATE_ID_AFTER_DELETE);
		return toReturn;
	}

	//Cette méthode permet de convertir un cursor en un record
	private RecordDetails cursorToRecord(Cursor c){
		//si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() <= 0) {
			c.close();
			return null;
		}
		//Sinon on se place sur le premier élément
		c.moveToFirst();
		//On transforme l'élément en record
		RecordDetails record = parseRecordCursor(c);
		//On ferme le cursor
		c.close();
		//On retourne le record
		return record;
	}

	/****************************************************************************************************************************************
	 ****************************************************************************************************************************************
	 ********************************************   METHODES POUR SCREENSHOT TABLE **********************************************************
	 ****************************************************************************************************************************************
	 ****************************************************************************************************************************************
	 */

	public long insertScreenshot(ScreenshotDetails aScreenshot){
		ContentValues values = new ContentValues();
		values.put(COL_OHMAMPERE_S, aScreenshot.isOhmAmpere() ? 1 : 0);
		values.put(COL_STD_AVD_S, aScreenshot.isSTD_AVD() ? 1 : 0);
		values.put(COL_DESCRIPTION_S, aScreenshot.getComment());
		values.put(COL_IMAGEPATH_S, aScreenshot.getImagepath());
		values.put(COL_IMAGENAME_S, aScreenshot.getImagename());
		if (null == aScreenshot.getDate()) aScreenshot.setDate(Calendar.getInstance().getTime());
		values.put(COL_TYPE, aScreenshot.getIntType());
		values.put(COL_SERIALNUMBER, aScreenshot.getSerialNumber());
		values.put(COL_BLUETOOTHNAME, aScreenshot.getBluetoothName());
		values.put(COL_CREATIONDATE_S, dateFormatter.format(aScreenshot.getDate()));
		values.put(COL_LOCATION, aScreenshot.getLocation());
		return  bdd.insert(TABLE_SCREENSHOT, null, values);
	}

	/** @brief updates a Screenshot in data base
	 *	@param aScreenshot - screenshot containing the new data
	 *  @return updated rows
	 */
	public int updateScreenshot(ScreenshotDetails aScreenshot){
		ContentValues values = new ContentValues();
		values.put(COL_DESCRIPTION_S, aScreenshot.getComment());
		// Only the comment is updated. The image path is the key used to find the row.
		return bdd.update(TABLE_SCREENSHOT, values, COL_IMAGEPATH_S + " = ?", new String[] { String.valueOf(aScreenshot.getImagepath()) });
	}

	/** @brief update path of screenshot with the id aScreenshot
	 *	@param aScreenshot - screenshot containing the new data
	 *  @return updated rows
	 */
	public int updateScreenshotPath(ScreenshotDetails aScreenshot){
		ContentValues values = new ContentValues();
		values.put(COL_IMAGEPATH_S, aScreenshot.getImagepath());
		// Matches on the image name, which is not unique, so several rows can receive the new
		// path.
		return bdd.update(TABLE_SCREENSHOT, values, COL_IMAGENAME_S + " = ?", new String[] { String.valueOf(aScreenshot.getImagename()) });
	}

	/** @brief get screenshot with id ID
	 *  @param ID - id of the screenshot
	 *	@return screenshot if there is a screenshot with the given id, else, null
	 */
	public ScreenshotDetails getScreenshotWithID(String ID){
		//the screenshot is removed from the data base if its file no longer exists
		if (!SDCardManager.fileExists(ID)){
			removeScreenshotWithID(ID);
			return null;			
		}
		else 
		{
			Cursor c = bdd.query(TABLE_SCREENSHOT, null, COL_IMAGEPATH_S + " = ?", new String[] { String.valueOf(ID) }, null, null, null);
			return cursorToScreenshot(c);
		}
	}

	/** @brief remove screenshot with id aID
	 * @param aID - id of the screenshot
	 * @return removed rows
	 */
	public int removeScreenshotWithID(String aID){
		//Suppression d'un screenshot de la BDD grâce à l'ID
		int toReturn = bdd.delete(TABLE_SCREENSHOT, COL_IMAGEPATH_S + " = ?", new String[] { String.valueOf(aID) });
		if(toReturn >= 0) SDCardManager.deleteFile(context, aID);
		return toReturn;
	}

	/** @brief get all screenshots
	 *	@return all screenshots
	 */
	public List<ScreenshotDetails> getAllScreenshots() {
    	List<ScreenshotDetails> screenshots = new ArrayList<ScreenshotDetails>();

    	// CreationDate is zero-padded text, so sorting it as a string is chronological, newest
    	// first.
    	Cursor cursor = bdd.query(TABLE_SCREENSHOT, null, null, null, null, null, COL_CREATIONDATE_S + " DESC", null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		ScreenshotDetails details = parseScreenshotCursor(cursor);
        		//Test if screenshot file still exists
        		if (SDCardManager.fileExists(details.getImagepath())){
        			screenshots.add(details);//Adding to list
        		}
        		else {
        			removeScreenshotWithID(details.getImagepath());
        		}
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return screenshots;
	}

	/** @brief return a list of screenshots from data base corresponding to the tag aPlace
	 * @param aPlace - tag
	 *	@return a list of all screenshots corresponding to this tag
   	 */
	public List<ScreenshotDetails> getScreenshotsWithPlace(String aPlace) {
    	List<ScreenshotDetails> screenshots = new ArrayList<ScreenshotDetails>();

    	Cursor cursor = bdd.query(TABLE_SCREENSHOT, null, COL_LOCATION + " = ?", new String[] { String.valueOf(aPlace) }, null, null, COL_CREATIONDATE_S + " DESC", null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		ScreenshotDetails details = parseScreenshotCursor(cursor);
        		//Test if screenshot file still exists
        		if (SDCardManager.fileExists(details.getImagepath())){
        			screenshots.add(details);//Adding to list
        		}
        		else {
        			removeScreenshotWithID(details.getImagepath());
        		}
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return screenshots;
	}

	/** @brief return number of screenshots in data base
	 *	@return number of screenshots in data base
	 */
	public int getScreenshotsCount() {
	    String countQuery = "SELECT  * FROM " + TABLE_SCREENSHOT;
	    Cursor cursor = bdd.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}

	/** @brief return number of screenshots in data base with the given tag
	 * @param aPlace - tag
	 *	@return number of screenshots corresponding to the tag
	 */
	public int getScreenshotsCountOfPosition(String aPlace) {
		Cursor cursor = bdd.query(TABLE_SCREENSHOT, null, COL_LOCATION + " = ?", new String[] { String.valueOf(aPlace) }, null, null, null);
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}

	/** @brief remove all screenshots from data base
	 *	@return number of removed screenshots
   	 */
	public int deleteAllScreenshots(){
		// getAllScreenshots has already removed rows with missing files, so only existing files
		// are passed for deletion.
		final List<ScreenshotDetails> Screenshots = getAllScreenshots();
		final List<String> paths = new ArrayList<String>();
		for (ScreenshotDetails screenshot : Screenshots) {
			paths.add(screenshot.getImagepath());
		}
		SDCardManager.deleteImages(context, paths);
		return bdd.delete(TABLE_SCREENSHOT, null, null);
	}

	/** @brief delete screenshots with the given tag
	 * @param aPlace - tag name
	 *	@return number of removed screenshots
  	 */
	public int deleteScreenshotsWithPlace(String aPlace){
		final List<ScreenshotDetails> Records = getScreenshotsWithPlace(aPlace);
		final List<String> paths = new ArrayList<String>();
		for (ScreenshotDetails record : Records) {
			paths.add(record.getImagepath());
		}
		SDCardManager.deleteImages(context, paths);
		return bdd.delete(TABLE_SCREENSHOT, COL_LOCATION + " = ?", new String[] { String.valueOf(aPlace) });
	}

	/** @brief get list of screenshots corresponding to the given serial number
	 * @param aSerialNumber - serial number of the clamp
	 *	@return list of screenshots with the given serial number
	 */
	public List<ScreenshotDetails> getScreenshotsfromSerialNumber(String aSerialNumber) {

		List<ScreenshotDetails> screenshots = new ArrayList<ScreenshotDetails>();

		Cursor cursor = bdd.query(TABLE_SCREENSHOT, null, COL_SERIALNUMBER + " = ?", new String[] { String.valueOf(aSerialNumber) }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				screenshots.add(parseScreenshotCursor(cursor));//Adding to list
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return screenshots;
	}

	/** @brief get all screenshot corresponding to the serial number and the tag
	 * @param aSerialNumber - serial number of the clamp
	 * @param aPlace - tag name
	 *	@return list of screenshots with the given serial number and the given tag
	 */
	public List<ScreenshotDetails> getScreenshotsfromSerialNumberWithPlace(String aSerialNumber, String aPlace) {

		List<ScreenshotDetails> screenshots = new ArrayList<ScreenshotDetails>();

		Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_SCREENSHOT + " WHERE " + COL_SERIALNUMBER + " = ? AND " + COL_LOCATION + " = ?",
				new String[] { String.valueOf(aSerialNumber), String.valueOf(aPlace) });
		if (cursor.moveToFirst()) {
			do {
				screenshots.add(parseScreenshotCursor(cursor));//Adding to list
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return screenshots;
	}

	/**
	 * Static, because it only reads the cursor at its current position.
	 */
	private static ScreenshotDetails parseScreenshotCursor(Cursor aCursor) {

		ScreenshotDetails toReturn = new ScreenshotDetails();
		toReturn.setOhmAmpere(aCursor.getInt(NUM_COL_OHMAMPERE_S) == 1);
		toReturn.setSTD_AVD(aCursor.getInt(NUM_COL_STD_AVD_S) == 1);
		toReturn.setComment(aCursor.getString(NUM_COL_DESCRIPTION_S));
		toReturn.setImagepath(aCursor.getString(NUM_COL_IMAGEPATH_S));
		toReturn.setImagename(aCursor.getString(NUM_COL_IMAGENAME_S));
		toReturn.setSerialNumber(aCursor.getString(NUM_COL_SERIALNUMBER));
		toReturn.setBluetoothName(aCursor.getString(NUM_COL_BLUETOOTHNAME));
		toReturn.setLocation(aCursor.getString(NUM_COL_PLACE_S));
		try {
			// If the date cannot be parsed, it is left unset and the rest of the screenshot is
			// still returned.
			toReturn.setDate(dateFormatter.parse(aCursor.getString(NUM_COL_CREATIONDATE_S)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		toReturn.setType(aCursor.getInt(NUM_COL_TYPE));
		return toReturn;
	}


	//Cette méthode permet de convertir un cursor en un screenshot
	private ScreenshotDetails cursorToScreenshot(Cursor c){
		//si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() <= 0) {
			c.close();
			return null;
		}
		//Sinon on se place sur le premier élément
		c.moveToFirst();
		//On transforme l'élément en screenshot
		ScreenshotDetails record = parseScreenshotCursor(c);
		//On ferme le cursor
		c.close();
		//On retourne le screenshot
		return record;
	}


	/****************************************************************************************************************************************
	 ****************************************************************************************************************************************
	 ********************************************   METHODES POUR ADRESS TABLE **************************************************************
	 ****************************************************************************************************************************************
	 ****************************************************************************************************************************************
	 */

	//Les valeurs à insérer dans la table
	public long insertAdress(Adress aAdress){
		ContentValues values = new ContentValues();
		values.put(COL_NAME, aAdress.getName());
		values.put(COL_LATITUDE, aAdress.getLatitude());
		values.put(COL_LONGITUDE, aAdress.getLongitude());
		return  bdd.insert(TABLE_ADRESS, null, values);
	}

	/** @brief update a the tag name specifying the latitude and longitude
	 * @param aAdress - tag name and latitude and longitude
	 *	@return updated rows
	 */
	public int updateAdress(Adress aAdress){
		ContentValues values = new ContentValues();
		values.put(COL_LATITUDE, aAdress.getLatitude());
		values.put(COL_LONGITUDE, aAdress.getLongitude());
		return bdd.update(TABLE_ADRESS, values, COL_NAME + " = ?", new String[] { String.valueOf(aAdress.getName()) });
	}

	/** @brief get number of tag names
	 *	@return number of tag names
	 */
	public int getAdressesCount() {
	    String countQuery = SELECT_ALL_ADRESSES;
	    Cursor cursor = bdd.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}

	/** @brief get number tag names from screenshots
	 * @return number tags from screenshots
   	 */
	public int getTagsCountFromScreenshot(){
		// Counts address rows that at least one screenshot uses.
		Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_ADRESS + " WHERE " + COL_NAME + " IN (SELECT DISTINCT " + COL_LOCATION +" FROM " + TABLE_SCREENSHOT + ")", null);
	    int count = c.getCount();
	    c.close();
	    return count;
	    
	}

	/** @brief get number tag names from records
	 *	@return number of tag names from records
   	 */
	public int getTagsCountFromRecord(){
		Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_ADRESS + " WHERE " + COL_NAME + " IN (SELECT DISTINCT " + COL_LOCATION +" FROM " + TABLE_RECORDS + ")", null);
	    int count = c.getCount();
	    c.close();
	    return count;
	    
	}

	//Cette méthode permet de convertir un cursor en une adresse
	private Adress cursorToAdress(Cursor c){
		//si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c.getCount() <= 0) return null;
		//On transforme l'élément en adresse
		Adress toReturn = new Adress();
		toReturn.setName(c.getString(NUM_COL_NAME));
		toReturn.setLatitude(c.getFloat(NUM_COL_LATITUDE));
		toReturn.setLongitude(c.getFloat(NUM_COL_LONGITUDE));
		//On retourne l'adresse
		return toReturn;
	}

	/** @brief get all tag names inserted in the data base
	 * @return all tag names 
	 */
	public List<Adress> getAllAdresses() {
    	List<Adress> adresses = new ArrayList<Adress>();

    	Cursor cursor = bdd.query(TABLE_ADRESS, null, null, null, null, null, null, null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		adresses.add(cursorToAdress(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return adresses;
	}

	/** @brief get all tag names corresponding to the serial number
	 * @param aSerialNumber - serial number of clamp
	 * @return  all tag names corresponding to the serial number
	 */
	public List<Adress> getAdressesFromSerialNumber(String aSerialNumber) {
		List<Adress> locations = new ArrayList<Adress>();

		// UNION removes duplicates, so each address appears once even when both records and
		// screenshots use it.
		Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_ADRESS 
				+ " WHERE " + COL_NAME + " IN (SELECT " + COL_LOCATION + " FROM " + TABLE_SCREENSHOT 
				+ " WHERE " + COL_SERIALNUMBER + " = ? UNION SELECT " 
				+ COL_LOCATION + " FROM " + TABLE_RECORDS + " WHERE " + COL_SERIALNUMBER + " = ?)",
				new String[] { String.valueOf(aSerialNumber), String.valueOf(aSerialNumber) });
		if (cursor.moveToFirst()) {
			do {
				locations.add(cursorToAdress(cursor));//Adding to list
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return locations;
	}

	/** @brief get all tag names corresponding to the serial number and to the tag name
	 * @param aSerialNumber - serial number of the clamp
	 * @param aPlace - tag name
	 * @return list of tags
	 */
	public List<Adress> getAdressesFromSerialNumberWithPlace(String aSerialNumber, String aPlace) {
		List<Adress> adresses = new ArrayList<Adress>();

		// The extra condition on the name narrows the result to that one tag, giving at most one
		// row.
		Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_ADRESS + " WHERE " + COL_NAME + " IN (SELECT " + COL_LOCATION 
				+ " FROM " + TABLE_SCREENSHOT + " WHERE " + COL_SERIALNUMBER + " = ? UNION SELECT " 
				+ COL_LOCATION + " FROM " + TABLE_RECORDS + " WHERE " + COL_SERIALNUMBER + " = ?)" 
				+ "AND " + COL_NAME + " = ?",
				new String[] { String.valueOf(aSerialNumber), String.valueOf(aSerialNumber), String.valueOf(aPlace) });
		if (cursor.moveToFirst()) {
			do {
				adresses.add(cursorToAdress(cursor));//Adding to list
			} while (cursor.moveToNext());
		} 
		cursor.close();
		return adresses;
	}


	/** @brief get all tag names inserted in the data base with the given name
	 * @param aName - tag name
	 */
	public List<Adress> getAdresses(String aName) {
    	List<Adress> adresses = new ArrayList<Adress>();

    	// LIKE lets % and _ in aName act as wildcards, and it ignores ASCII case. A name without
    	// wildcards matches itself regardless of case.
    	Cursor cursor = bdd.query(TABLE_ADRESS, null, COL_NAME + " LIKE ?", new String[] { String.valueOf(aName) }, null, null, null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		adresses.add(cursorToAdress(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return adresses;
	}

	/** @brief get all tag names used by screenshots
	 * 	@return list of tags from screenshots
	 */
	public List<Adress> getUsedTagsFromScreenshot() {
    	List<Adress> adresses = new ArrayList<Adress>();

    	Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_ADRESS + " WHERE " + COL_NAME + " IN (SELECT DISTINCT " + COL_LOCATION +" FROM " + TABLE_SCREENSHOT + ")", null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		adresses.add(cursorToAdress(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return adresses;
	}

	/** @brief get all tag names from records
	 * 	@return list of tags from records
	 */
	public List<Adress> getUsedTagsFromRecord() {
    	List<Adress> adresses = new ArrayList<Adress>();

    	Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_ADRESS + " WHERE " + COL_NAME + " IN (SELECT DISTINCT " + COL_LOCATION +" FROM " + TABLE_RECORDS + ")", null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		adresses.add(cursorToAdress(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return adresses;
	}
	
	/** @brief delete all tag names not used by any record or screenshot
	 * @return always 0
	 */
	public int deleteAllAdresses(){
		// Always returns 0, whatever was deleted.
		bdd.execSQL(DELETE_ALL_ADRESSES);
		return 0;
	}

	/** @brief delete tag name inserted in the data base with the given name, if it is not used
	 * @param aName - tag name
	 * @return removed rows
	 */
	public int deleteAdressWithID(String aName){
		// The name must match, and the address must not be in use. A tag that is still used is
		// kept, and 0 is returned.
		int toreturn = bdd.delete(TABLE_ADRESS, COL_NAME + "= ? AND " + WHERE_ADRESS, new String[] { aName });
		return toreturn;
	}
	
	/** @brief tells whether the tag name is used
	 * @param aName - tag name
	 * @return true if the tag is used in a record or screenshot
	 */
	public boolean adressHasChildren(String aName){
		int count = 0;
		// The view joins records to addresses on Location, so only records whose tag exists as an
		// address are counted.
		Cursor c= bdd.query("viewRecords", null, COL_NAME + "=?", new String[] { aName }, null, null, null);
		count = c.getCount();
		c.close();
		// The screenshot view is queried only when no record uses the tag.
		if (count == 0){
			c=bdd.query("viewSnapshots", null, COL_NAME + "=?", new String[] { aName }, null, null, null);
			count = c.getCount();
			c.close();
		}
		return count > 0;
	}

	/** @brief returns if the tag name has already been inserted in the data base
	 * @param aName - tag name
	 * @return true if it's has already been inserted
	 */
	public boolean adressExists(String aName){
		Cursor cursor = bdd.query(TABLE_ADRESS, null, COL_NAME + " = ?", new String[] { String.valueOf(aName) }, null, null, null);
	    int count = cursor.getCount();
	    cursor.close();
	    return count > 0;
	}

	/**
	 * A view is created by onCreate. The join keeps only rows whose Location has an address row.
	 */
	public static final String GET_RECORD_WITH_PLACEID = 	"CREATE VIEW " + viewRecords 
			+ " AS SELECT * FROM " + TABLE_RECORDS 
			+ " JOIN " + TABLE_ADRESS + " ON " + TABLE_RECORDS + "." + COL_LOCATION + " =" + TABLE_ADRESS + "." + COL_LOCATION;

	public static final String GET_SNAPSHOTS_WITH_PLACEID = 	"CREATE VIEW " + viewSnapshots 
			+ " AS SELECT * FROM " + TABLE_SCREENSHOT 
			+ " JOIN " + TABLE_ADRESS + " ON " + TABLE_SCREENSHOT + "." + COL_LOCATION + " =" + TABLE_ADRESS + "." + COL_LOCATION;


	/****************************************************************************************************************************************
	 ****************************************************************************************************************************************
	 ********************************************   METHODES POUR CLAMP TABLE ***************************************************************
	 ****************************************************************************************************************************************
	 ****************************************************************************************************************************************
	 */
	//Les valeurs à insérer dans la table
	public long insertClamp(Clamp aClamp){		
		ContentValues values = new ContentValues();
		values.put(COL_MODAL_NUM, aClamp.getModelNumber());
		values.put(COL_BLUETOOTH, aClamp.getBluetoothName());
		values.put(COL_SERIAL_NUM, aClamp.getSerial());
		values.put(COL_SERIAL_BCD, aClamp.getSerialBCD());
		values.put(COL_FIRMWARE_VERSION, aClamp.getFirmwareVersion());
		values.put(COL_INT_FIRMWARE_VERSION, aClamp.getIntFirmwareVersion());
		return  bdd.insert(TABLE_CLAMP, null, values);
	}

	/** @brief get the number of clamps inserted in the data base
	 * @return	number of clamps
	 */
	public int getClampsCount() {	    
		String countQuery = SELECT_ALL_CLAMPS;
		Cursor cursor = bdd.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** @brief get the number of clamps inserted in the data base from the records
	 * @return	number of clamps
	 */
	public int getClampsCountBySerial() {	    
		// Counts only clamps that have at least one record. Each clamp is counted once.
		Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT DISTINCT " + COL_SERIALNUMBER +" FROM " + TABLE_RECORDS + ")", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** @brief get the number of clamps inserted in the data base from the screenshots
	 * @return	number of clamps
	 */
	public int getClampsCountBySerialFromScreenshot() {
		Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT DISTINCT " + COL_SERIALNUMBER +" FROM " + TABLE_SCREENSHOT + ")", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** @brief update clamp
	 * @param aClamp - clamp with new data
	 * @return updated rows
	 */
	public int updateClamp(Clamp aClamp){		
		ContentValues values = new ContentValues();
		values.put(COL_MODAL_NUM, aClamp.getModelNumber());
		values.put(COL_SERIAL_BCD, aClamp.getSerialBCD());
		values.put(COL_BLUETOOTH, aClamp.getBluetoothName());
		values.put(COL_FIRMWARE_VERSION, aClamp.getFirmwareVersion());
		values.put(COL_INT_FIRMWARE_VERSION, aClamp.getIntFirmwareVersion());
		return bdd.update(TABLE_CLAMP, values, COL_SERIAL_NUM + " = ?", new String[] { String.valueOf(aClamp.getSerial()) });
	}

	//Cette méthode permet de convertir un cursor en une pince
	private Clamp cursorToClamp(Cursor c){
		//si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c==null || c.getCount() <= 0) return null;
		//On transforme l'élément en pince
		Clamp toReturn = new Clamp();
		toReturn.setModelNumber(c.getString(NUM_COL_MODAL_NUM));
		toReturn.setBluetoothName(c.getString(NUM_COL_BLUETOOTH));
		toReturn.setSerial(c.getString(NUM_COL_SERIAL_NUM));
		toReturn.setSerialBCD(c.getString(NUM_COL_SERIAL_BCD));
		toReturn.setFirmwareVersion(c.getString(NUM_COL_FIRMWARE_VERSION));
		toReturn.setIntFirmwareVersion(c.getInt(NUM_COL_INT_FIRMWARE_VERSION));
		//On retourne la pince
		return toReturn;
	}

	/** @brief returns if the clamp has already been inserted in the data base
	 * @param aSerialNumber - serial number of the clamp
	 *	@return true if it has already been inserted
   	 */
	public boolean clampExists(String aSerialNumber) {
		 Cursor cursor = bdd.query(TABLE_CLAMP, null, COL_SERIAL_NUM + " = ?", new String[] { String.valueOf(aSerialNumber) }, null, null, null);
		 int count = cursor.getCount();
		 cursor.close();
		 return count > 0;		
	}

	/** @brief get clamp corresponding to the given serial number
	 * @param aSerialNumber - serial number
	 * @return get clamp
	 */
	public Clamp getClampWithId(String aSerialNumber) {
		Cursor cursor = bdd.query(TABLE_CLAMP, null, COL_SERIAL_NUM + " = ?", new String[] { String.valueOf(aSerialNumber) }, null, null, null);
		// On an empty result the move fails, and cursorToClamp then returns null.
		cursor.moveToFirst();
		Clamp clamp = cursorToClamp(cursor);
		cursor.close();
		return clamp;
	}

	/** @brief get all clamps inserted in the data base
	 * @return all clamps inserted in the data base
	 */
	public List<Clamp> getAllClamps() {
    	List<Clamp> clamps = new ArrayList<Clamp>();
	    String countQuery = SELECT_ALL_CLAMPS;
    	Cursor cursor = bdd.rawQuery(countQuery, null);
  
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		clamps.add(cursorToClamp(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return clamps;
	}

	/** @brief get list of all clamps used in records
	 * @return list of all clamps used in records
	 */
	public List<Clamp> getClampsBySerial() {

    	List<Clamp> clamps = new ArrayList<Clamp>();

    	Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT DISTINCT " + COL_SERIALNUMBER +" FROM " + TABLE_RECORDS + ")", null);
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		clamps.add(cursorToClamp(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return clamps;
	}

	/** @brief get list of all clamps from screenshots
	 * @return list of all clamps from screenshots
	 */
	public List<Clamp> getClampsFromScreenshotBySerial() {

    	List<Clamp> clamps = new ArrayList<Clamp>();

    	Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT DISTINCT " + COL_SERIALNUMBER +" FROM " + TABLE_SCREENSHOT + ")", null);
 	  	// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		clamps.add(cursorToClamp(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return clamps;
	}

	/** @brief get list of all clamps from records corresponding to the tag aLocation
	 * @param aLocation - tag name
	 * @return list of all clamps from records corresponding to the tag aLocation
	 */
	public List<Clamp> getClampsFromRecords(String aLocation) {

    	List<Clamp> clamps = new ArrayList<Clamp>();


    	// LIKE matching follows the same wildcard and case rules as in getAdresses.
    	Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT " 
    			+ COL_SERIALNUMBER +" FROM " + TABLE_RECORDS + " WHERE " + COL_LOCATION  + " LIKE ?" + ")",
    			new String[] { String.valueOf(aLocation) });
 	  		// looping through all rows and adding to list
   	 	if (cursor.moveToFirst()) {
        	do {
        		clamps.add(cursorToClamp(cursor));//Adding to list
        	} while (cursor.moveToNext());
		} 
    	cursor.close();
    	return clamps;
	}

	/** @brief get list of all clamps from screenshots corresponding to the tag aLocation
	 * @param aLocation - tag name
	 * @return list of all clamps from screenshots corresponding to the tag aLocation
	 */
	public List<Clamp> getClampsFromScreenshots(String aLocation) {

    	List<Clamp> clamps = new ArrayList<Clamp>();

	
	    	Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT " 
	    			+ COL_SERIALNUMBER +" FROM " + TABLE_SCREENSHOT + " WHERE " + COL_LOCATION + " LIKE ?" + ")",
	    			new String[] { String.valueOf(aLocation) });
	 	  	// looping through all rows and adding to list
	   	 	if (cursor.moveToFirst()) {
	        	do {
	        		clamps.add(cursorToClamp(cursor));//Adding to list
	        	} while (cursor.moveToNext());
			} 
	    	cursor.close();
	    	return clamps;
	}

	/** @brief get list of all clamps from screenshots and records corresponding to the tag aLocation
	 * @param aLocation - tag name
	 * @return list of all clamps from screenshots and records corresponding to the tag aLocation
	 */
	public List<Clamp> getClampsFromRecordsScreenshots(String aLocation){
		List<Clamp> clamps = new ArrayList<Clamp>();
	
	    // Each serial in the subquery comes from screenshots or records that have the tag. The IN
	    // test lists each clamp once.
	    Cursor cursor = bdd.rawQuery("SELECT * FROM " + TABLE_CLAMP + " WHERE " + COL_SERIAL_NUM + " IN (SELECT " 
				+ COL_SERIALNUMBER +" FROM " + TABLE_SCREENSHOT + " WHERE " + COL_LOCATION + " LIKE ?" 
				+ " UNION SELECT " + COL_SERIALNUMBER + " FROM " + TABLE_RECORDS + " WHERE " + COL_LOCATION  + " LIKE ?" + ")",
				new String[] { String.valueOf(aLocation), String.valueOf(aLocation) });
	 	// looping through all rows and adding to list
	   	if (cursor.moveToFirst()) {
	       	do {
	       		clamps.add(cursorToClamp(cursor));//Adding to list
	       	} while (cursor.moveToNext());
		} 
	    cursor.close();
	    return clamps;
	}
	
	/** @brief initialisation (inserts a record dated 2012/01/12 in the data base)
	 */
	public void Init(){
		RecordDetails record = new RecordDetails();
		// The deprecated Date constructor counts years from 1900 and months from 0, so this is
		// 2012-01-12.
		record.setDate(new Date(112, 0, 12));
		insertRecord(record);
	}
	
	/**
	 * These formatters are shared static objects, and SimpleDateFormat is not thread-safe. Calls
	 * from different threads must not overlap.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Zero-padded year/month/day, so the stored strings sort in date order.
	 */
	private static final SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
	
	public static List<String> getColAdress() {
		List<String> allColNames = new ArrayList<String>();
		
		allColNames.add(COL_NAME);
		allColNames.add(COL_LATITUDE);
		allColNames.add(COL_LONGITUDE);
		
		return allColNames;
	}
	
	public static List<String> getColScreenshots() {
		List<String> allColNames = new ArrayList<String>();
		
		allColNames.add(COL_IMAGENAME_S);
		allColNames.add(COL_SERIALNUMBER);	
		allColNames.add(COL_PLACE_S);
		allColNames.add(COL_OHMAMPERE_S);
		allColNames.add(COL_TYPE);	
		allColNames.add(COL_DESCRIPTION_S);
		
		return allColNames;
	}
	
	public static List<String> getColRecords() {
		List<String> allColNames = new ArrayList<String>();
		
		allColNames.add(COL_SERIALNUMBER);
		allColNames.add(COL_BLUETOOTH);
		allColNames.add(COL_LOCATION);	
		allColNames.add(COL_DATE);
		allColNames.add(COL_TIME);	
		allColNames.add(COL_MODE);	
		allColNames.add(COL_Z);
		allColNames.add(COL_R);
		allColNames.add(COL_L);
		allColNames.add(COL_U);
		allColNames.add(COL_I);
		allColNames.add(COL_STD_AVD);
		allColNames.add(COL_FREQUENCY);
		allColNames.add(COL_ALARMZ);
		allColNames.add(COL_ALARMU);
		allColNames.add(COL_ALARMI);
		allColNames.add(COL_ALARMLOOP);
		allColNames.add(COL_LOWBAT);
		allColNames.add(COL_NOISE);
		allColNames.add(COL_VOLTAGE_ALARM);
		allColNames.add(COL_DESCRIPTION);
		allColNames.add(COL_IMAGEPATH);
		
		return allColNames;
	}

	/** @brief get all tag names used by the clamp in records and screenshots
	 * @param aSerialNumber - serial number of the clamp
	 * @return list of tag names, without duplicates
	 */
	public List<String> getLocationofClamp(String aSerialNumber) {
		List<String> locations = new ArrayList<String>();

		Cursor cursor = bdd.rawQuery("SELECT DISTINCT " + COL_LOCATION + " FROM " + TABLE_RECORDS + " WHERE " + COL_SERIALNUMBER + " = ?",
				new String[] { String.valueOf(aSerialNumber) });
		if (cursor.moveToFirst()) {
			do {
				// DISTINCT removes duplicates only within one query. This check also removes tags
				// found by both the record and the screenshot query.
				if (!locations.contains(cursor.getString(0))) {
					locations.add(cursor.getString(0));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Screenshot tags are added after the record tags, keeping the order in which they were
		// first found.
		Cursor screenshotCursor = bdd.rawQuery("SELECT DISTINCT " + COL_LOCATION + " FROM " + TABLE_SCREENSHOT + " WHERE " + COL_SERIALNUMBER + " = ?",
				new String[] { String.valueOf(aSerialNumber) });
		if (screenshotCursor.moveToFirst()) {
			do {
				if (!locations.contains(screenshotCursor.getString(0))) {
					locations.add(screenshotCursor.getString(0));
				}
			} while (screenshotCursor.moveToNext());
		}
		screenshotCursor.close();
		return locations;
	}
	
	//Permet de créer et de mettre à jour la base de données
	class BaseSQLite extends SQLiteOpenHelper{		

		public BaseSQLite(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			//on crée les tables
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCREENSHOT);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADRESS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLAMP);
			db.execSQL("DROP VIEW IF EXISTS " + viewRecords);
			db.execSQL("DROP VIEW IF EXISTS " + viewSnapshots);
			// The clamp and address tables are created first, because the screenshot and record
			// tables refer to them.
			db.execSQL(CREATE_TABLE_CLAMP);
			db.execSQL(CREATE_TABLE_ADRESS);
			db.execSQL(CREATE_TABLE_SCREENSHOT);
			db.execSQL(CREATE_TABLE_RECORDS);
			// The views are created last, because they select from tables that must already exist.
			db.execSQL(GET_RECORD_WITH_PLACEID);
			db.execSQL(GET_SNAPSHOTS_WITH_PLACEID);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//on supprime les tables et on les recrée, les id repartent donc à 0
			onCreate(db);
		}
	}

}
