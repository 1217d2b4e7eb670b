/*
 * Holds one stored measurement as a flat bean: measured values, alarm thresholds, frequency, a raw
 * status word and one boolean per status flag, plus text such as serial, location and image name.
 * The two static converters move data between this bean and the communication Record/Status pair.
 * generateRecordDBFromMeasurement unpacks a Record's Status into the boolean fields, and
 * generateMeasurementFromRecordDB rebuilds a new Status from those fields. Integer and string
 * views of the booleans (getLowBat, getNoise, getVoltageAlarm, getSTD_AVD, getMode, getModes) give
 * the forms used for storage and display. String getters replace null fields with
 * BDDManager.emptyField, or with an empty string for the description.
 */
package com.selmeTra.database;

import communication.Record;
import communication.Status;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class used to map the object Record into a DB object.
 * */
public class RecordDetails {
	
	
	//Constants SIUnits
		public static final String OMAMPERE = "\u03a9 + A";
		public static final String AMPERE = "A";
		public static final String OHM = "\u03a9";
		public static final String AVD = "AVD";
		public static final String STD = "STD";
		public static final String HZ = "Hz";
		public static final String VOLT = "V";
		public static final String MICRO_H = "\u00b5H";
		//Constants Value
		public static final int IS_LOW_BATT = 1;
		/**
		 * HIGH_BATT_LEVEL (0) pairs with IS_LOW_BATT (1) as the two values getLowBat returns. The
		 * noise and voltage-alarm pairs below follow the same 1/0 scheme for getNoise and
		 * getVoltageAlarm.
		 */
		public static final int HIGH_BATT_LEVEL = 0;
		public static final int IS_NOISE = 1;
		public static final int NO_NOISE = 0;
		public static final int IS_VALARM = 1;
		public static final int NO_VALARM = 0;
		
		//Constants describing the measurement mode
		public static final int MODE_NORMAL = 0;
		/**
		 * These are the three results of getModes: 0 whenever ohm-ampere mode is off, otherwise 1
		 * or 2 depending on STD_AVD.
		 */
		public static final int MODE_STANDARD_OHMAMPERE = 1;
		public static final int MODE_EXPERT_OHMAMPERE = 2;
		
		//Date represented the way we want it.
		private static final  SimpleDateFormat dateF =new SimpleDateFormat("yyyy/MM/dd");
		/**
		 * In SimpleDateFormat, kk is the 1-24 hour field, so a time just after midnight such as
		 * 00:15 formats as 24:15 rather than 00:15.
		 */
		private static final SimpleDateFormat timeFormatter =new SimpleDateFormat("kk:mm");
		
		//Element used for the DB
	public int RecordID;
	private String Serial;
	private String BluetoothName;
	private String Location;
	public Date date;
	public Date time;
	/**
	 * True means ohm-ampere mode. isMode, isOhmAmpere, setMode, setOhmAmpere and getMode all read
	 * or write this single flag.
	 */
	public boolean mode;
	
	//Values measured
	public float Z;
	public float R;
	public float L;
	public float U;
	public float I;
	/**
	 * True means standard mode, because generateRecordDBFromMeasurement stores the negation of the
	 * Status advanced-mode flag here.
	 */
	public boolean STD_AVD;
	
	//Configuration value
	public int Frequency;
	public int AlarmZ;
	public int AlarmU;
	public int AlarmI;
	public int AlarmLoop;
	public boolean LowBat;
	public boolean Noise;
	public boolean VoltageAlarm;
	public boolean isHeader;
	
	private String description;
	//String for image
	private String imagepath;
	
	private boolean High_Z_Loop;
	private boolean R_Equal_Z;
	
	 // Status
	public boolean ClampOpened;
	public boolean NearLowBat;
	public boolean Prehold;
	public boolean Hold;
	public boolean AutoStop;
	public boolean BuzzerOn;
	public boolean AlarmIEnabled;
	public boolean AlarmZEnabledUP;
	public boolean AlarmZEnabledDOWN;
	public boolean AlarmUEnabled;
	public boolean AlarmITriggered;
	public boolean AlarmZTriggeredUP;
	public boolean AlarmZTriggeredDOWN;
	public boolean AlarmUTriggered;
	private String imagename;
	/**
	 * Raw status word copied from Record.getStatus_Integer. The boolean flags above are set
	 * independently of it, so changing one does not update the other.
	 */
	public long Status;
	public int Hysteresis;
	
	/** Getters and setters */
	public int getRecordID() {
		return RecordID;
	}
	public void setRecordID(int recordID) {
		RecordID = recordID;
	}
	public String getSerial() {
		// A null serial reads back as BDDManager.emptyField. The Bluetooth name, location, image
		// path and image name getters apply the same substitution.
		return Serial==null? BDDManager.emptyField:Serial;
	}
	public void setSerial(String serial) {
		Serial = serial;
	}
	public String getBluetoothName() {
		return BluetoothName==null? BDDManager.emptyField:BluetoothName;
	}
	public void setBluetoothName(String bluetoothName) {
		BluetoothName = bluetoothName;
	}
	public String getLocation() {
		return Location==null? BDDManager.emptyField:Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public boolean isMode() {
		return mode;
	}
	public void setMode(boolean mode) {
		this.mode = mode;
	}
	public float getZ() {
		return Z;
	}
	public void setZ(float z) {
		Z = z;
	}
	public float getR() {
		return R;
	}
	public void setR(float r) {
		R = r;
	}
	public float getL() {
		return L;
	}
	public void setL(float l) {
		L = l;
	}
	public float getU() {
		return U;
	}
	public void setU(float u) {
		U = u;
	}
	public float getI() {
		return I;
	}
	public void setI(float i) {
		I = i;
	}
	public boolean isSTD_AVD() {
		return STD_AVD;
	}
	public void setSTD_AVD(boolean STD_AVD) {
		this.STD_AVD = STD_AVD;
	}
	public int getFrequency() {
		return Frequency;
	}
	public void setFrequency(int frequency) {
		Frequency = frequency;
	}
	public int getAlarmZ() {
		return AlarmZ;
	}
	public void setAlarmZ(int alarmZ) {
		AlarmZ = alarmZ;
	}
	public int getAlarmU() {
		return AlarmU;
	}
	public void setAlarmU(int alarmU) {
		AlarmU = alarmU;
	}
	public int getAlarmI() {
		return AlarmI;
	}
	public void setAlarmI(int alarmI) {
		AlarmI = alarmI;
	}
	public int getAlarmLoop() {
		return AlarmLoop;
	}
	public void setAlarmLoop(int alarmLoop) {
		AlarmLoop = alarmLoop;
	}
	public boolean isLowBat() {
		return LowBat;
	}
	public void setLowBat(boolean lowBat) {
		LowBat = lowBat;
	}
	public boolean isNoise() {
		return Noise;
	}
	public void setNoise(boolean noise) {
		Noise = noise;
	}
	public boolean isVoltageAlarm() {
		return VoltageAlarm;
	}
	public void setVoltageAlarm(boolean voltageAlarm) {
		VoltageAlarm = voltageAlarm;
	}
	public String getDescription() {
		// Unlike the other string getters, a null description becomes an empty string rather than
		// BDDManager.emptyField.
		return description==null? "":description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImagepath() {
		return imagepath==null? BDDManager.emptyField:imagepath;
	}
	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}
	public boolean isPrehold() {
		return Prehold;
	}
	public void setPrehold(boolean prehold) {
		Prehold = prehold;
	}
	public boolean isHold() {
		return Hold;
	}
	public void setHold(boolean hold) {
		Hold = hold;
	}
	public boolean isAutoStop() {
		return AutoStop;
	}
	public void setAutoStop(boolean autoStop) {
		AutoStop = autoStop;
	}
	public boolean isBuzzerOn() {
		return BuzzerOn;
	}
	public void setBuzzerOn(boolean buzzerOn) {
		BuzzerOn = buzzerOn;
	}
	public boolean isAlarmIEnabled() {
		return AlarmIEnabled;
	}
	public void setAlarmIEnabled(boolean alarmIEnabled) {
		AlarmIEnabled = alarmIEnabled;
	}
	public boolean isAlarmZEnabledUP() {
		return AlarmZEnabledUP;
	}
	public void setAlarmZEnabledUP(boolean alarmZEnabledUP) {
		AlarmZEnabledUP = alarmZEnabledUP;
	}
	public boolean isAlarmZEnabledDOWN() {
		return AlarmZEnabledDOWN;
	}
	public void setAlarmZEnabledDOWN(boolean alarmZEnabledDOWN) {
		AlarmZEnabledDOWN = alarmZEnabledDOWN;
	}
	public boolean isAlarmUEnabled() {
		return AlarmUEnabled;
	}
	public void setAlarmUEnabled(boolean alarmUEnabled) {
		AlarmUEnabled = alarmUEnabled;
	}
	public boolean isAlarmITriggered() {
		return AlarmITriggered;
	}
	public void setAlarmITriggered(boolean alarmITriggered) {
		AlarmITriggered = alarmITriggered;
	}
	public boolean isAlarmZTriggeredUP() {
		return AlarmZTriggeredUP;
	}
	public void setAlarmZTriggeredUP(boolean alarmZTriggeredUP) {
		AlarmZTriggeredUP = alarmZTriggeredUP;
	}
	public boolean isAlarmZTriggeredDOWN() {
		return AlarmZTriggeredDOWN;
	}
	public void setAlarmZTriggeredDOWN(boolean alarmZTriggeredDOWN) {
		AlarmZTriggeredDOWN = alarmZTriggeredDOWN;
	}
	public boolean isAlarmUTriggered() {
		return AlarmUTriggered;
	}
	public void setAlarmUTriggered(boolean alarmUTriggered) {
		AlarmUTriggered = alarmUTriggered;
	}
	public boolean isClampOpened() {
		return ClampOpened;
	}
	public void setClampOpened(boolean clampOpened) {
		ClampOpened = clampOpened;
	}
	public boolean isHigh_Z_Loop() {
		return High_Z_Loop;
	}
	public void setHigh_Z_Loop(boolean high_Z_Loop) {
		High_Z_Loop = high_Z_Loop;
	}
	public boolean isR_Equal_Z() {
		return R_Equal_Z;
	}
	public void setR_Equal_Z(boolean r_Equal_Z) {
		R_Equal_Z = r_Equal_Z;
	}
	public boolean isHeader() {
		return isHeader;
	}
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	public String getImagename() {
		return imagename==null? BDDManager.emptyField:imagename;
	}
	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
	public int getHysteresis() {
		return Hysteresis;
	}
	public void setHysteresis(int hysteresis) {
		Hysteresis = hysteresis;
	}
	public long getStatus() {
		return Status;
	}
	public void setStatus(long Status) {
		this.Status = Status;
	}
	
	
	@Override
	public String toString() {
		// Both date and time must be set before calling this, because SimpleDateFormat.format
		// rejects a null Date.
		return "ID : "+RecordID+"\nZ : "+Z+"\nI : "+I+"\n date "+dateF.format(date)+"\n time "+timeFormatter.format(time);
	}

	
	
	public int getModes() {
		// Worked example: mode true with STD_AVD true gives 1 (MODE_STANDARD_OHMAMPERE). Mode true
		// with STD_AVD false gives 2 (MODE_EXPERT_OHMAMPERE). Mode false gives 0 whatever STD_AVD
		// holds.
		return isOhmAmpere()? ((isSTD_AVD())? MODE_STANDARD_OHMAMPERE:MODE_EXPERT_OHMAMPERE) : MODE_NORMAL;
	}

	public String getMode() {
		// Ohm-ampere mode shows the OMAMPERE unit string, and every other case shows plain AMPERE.
		return mode ? OMAMPERE : AMPERE;
	}

	public boolean isNearLowBat() {
		return NearLowBat;
	}

	public void setNearLowBat(boolean nearLowBat) {
		NearLowBat = nearLowBat;
	}

	public String getSTD_AVD() {
		// STD_AVD true (standard) gives STD, and false gives AVD.
		return isSTD_AVD() ? STD : AVD;
	}

	public int getLowBat() {
		// Integer form for storage: 1 when the battery is low, 0 otherwise.
		return isLowBat() ? IS_LOW_BATT : HIGH_BATT_LEVEL;
	}

	public int getNoise() {
		return isNoise() ? IS_NOISE : NO_NOISE;
	}

	public int getVoltageAlarm() {
		return isVoltageAlarm() ? IS_VALARM : NO_VALARM;
	}
	
	/**
	 * Alias of isMode, since the ohm-ampere flag is the mode field itself.
	 */
	public boolean isOhmAmpere() {
		return mode;
	}

	public void setOhmAmpere(boolean ohmAmpere) {
		this.mode = ohmAmpere;
	}
	
	/**
	 * @param mRecord record measurement which we want to transform into recordDB
	 * @return the record generated for the database
	 */
	public static RecordDetails generateRecordDBFromMeasurement(Record mRecord){
		// Measured values, alarm thresholds, frequency, raw status word and hysteresis are copied
		// unconditionally, so mRecord itself must be non-null.
		RecordDetails newRecord =new RecordDetails();
		newRecord.setZ(mRecord.getZ_value());
		newRecord.setR(mRecord.getR_value());
		newRecord.setL(mRecord.getL_value());
		newRecord.setI(mRecord.getI_value());
		newRecord.setU(mRecord.getU_value());
		newRecord.setAlarmZ(mRecord.getAlarmZ_value());
		newRecord.setAlarmU(mRecord.getAlarmU_value());
		newRecord.setAlarmI(mRecord.getAlarmI_value());
		newRecord.setAlarmLoop(mRecord.getAlarmLoop_value());
		newRecord.setFrequency(mRecord.getFrequency_value());
		// The raw word lands in the long Status field. The flags below come from the separate
		// Status object, not from decoding this number.
		newRecord.setStatus(mRecord.getStatus_Integer());
		newRecord.setHysteresis(mRecord.getHysteresis_Integer());
		// A Record without a Status leaves every flag at false, including mode and STD_AVD. Such a
		// record therefore reads as getModes 0, getMode AMPERE and getSTD_AVD AVD.
		if(mRecord.getStatus_value()!=null){
			newRecord.setAlarmIEnabled(mRecord.getStatus_value().isI_Alarm_Enabled());
			newRecord.setAlarmITriggered(mRecord.getStatus_value().isI_Alarm_Trigger());
			newRecord.setAlarmUEnabled(mRecord.getStatus_value().isU_Alarm_Enabled());
			newRecord.setAlarmUTriggered(mRecord.getStatus_value().isU_Alarm_Trigger());
			newRecord.setAlarmZEnabledDOWN(mRecord.getStatus_value().isZ_Alarm_DOWN());
			newRecord.setAlarmZEnabledUP(mRecord.getStatus_value().isZ_Alarm_UP());
			newRecord.setAlarmZTriggeredDOWN(mRecord.getStatus_value().isZ_Alarm_Lower());
			newRecord.setAlarmZTriggeredUP(mRecord.getStatus_value().isZ_Alarm_Upper());
			newRecord.setOhmAmpere(mRecord.getStatus_value().isOhmAmpere());
			// Stored inverted: an advanced-mode Status gives STD_AVD false. getSTD_AVD reports
			// that as AVD, and getModes maps it to MODE_EXPERT_OHMAMPERE when ohm-ampere is on.
			newRecord.setSTD_AVD(! mRecord.getStatus_value().isAdvancedMode());
			newRecord.setClampOpened(mRecord.getStatus_value().isClamp_Opened());
			newRecord.setLowBat(mRecord.getStatus_value().isLowBat());
			newRecord.setNoise(mRecord.getStatus_value().isNoise());
			
			newRecord.setPrehold(mRecord.getStatus_value().isPrehold());
			newRecord.setHold(mRecord.getStatus_value().isHold());
			newRecord.setAutoStop(mRecord.getStatus_value().isAutoStop());
			
			// The Status ground-voltage threshold flag is what this bean calls VoltageAlarm, and
			// getVoltageAlarm turns it into 1 or 0.
			newRecord.setVoltageAlarm(mRecord.getStatus_value().isThreshold_Ground_Voltage());
			newRecord.setBuzzerOn(mRecord.getStatus_value().isBuzzerOn());
			
			newRecord.setNearLowBat(mRecord.getStatus_value().isNearLowBat());
			
			newRecord.setHigh_Z_Loop(mRecord.getStatus_value().isHigh_Z_Loop());
			newRecord.setR_Equal_Z(mRecord.getStatus_value().isR_Equal_Z());
		}
		
		
		
		return newRecord;
	}
	
	/**
	 * @param dbRecord record coming from the database
	 * @return the measurement generated
	 */
	public static Record generateMeasurementFromRecordDB(RecordDetails dbRecord){
		// Builds a fresh Record and a fresh Status. The Status is filled from this bean's flags
		// and attached only after all of them are set.
		Record mRecord =new Record();
		Status mStatus= new Status();
		mRecord.setAlarmLoop_value(dbRecord.getAlarmLoop());
		mRecord.setAlarmU_value(dbRecord.getAlarmU());
		mRecord.setAlarmI_value(dbRecord.getAlarmI());
		mRecord.setAlarmZ_value(dbRecord.getAlarmZ());
		
		
		
		mStatus.setI_Alarm_Enabled(dbRecord.isAlarmIEnabled());
		mStatus.setU_Alarm_Enabled(dbRecord.isAlarmUEnabled());
		mStatus.setZ_Alarm_DOWN(dbRecord.isAlarmZEnabledDOWN());
		mStatus.setZ_Alarm_UP(dbRecord.isAlarmZEnabledUP());
		mStatus.setI_Alarm_Trigger(dbRecord.isAlarmITriggered());
		mStatus.setU_Alarm_Trigger(dbRecord.isAlarmUTriggered());
		mStatus.setZ_Alarm_Lower(dbRecord.isAlarmZTriggeredDOWN());
		mStatus.setZ_Alarm_Upper(dbRecord.isAlarmZTriggeredUP());
		mStatus.setNoise(dbRecord.isNoise());
		mStatus.setLowBat(dbRecord.isLowBat());
		mStatus.setNearLowBat(dbRecord.isNearLowBat());
		mStatus.setPrehold(dbRecord.isPrehold());
		mStatus.setHold(dbRecord.isHold());
		mStatus.setHigh_Z_Loop(dbRecord.isHigh_Z_Loop());
		mStatus.setR_Equal_Z(dbRecord.isR_Equal_Z());
		mStatus.setAutoStop(dbRecord.isAutoStop());
		// setClampIsOpened is the Status counterpart of isClamp_Opened, which the opposite
		// conversion reads.
		mStatus.setClampIsOpened(dbRecord.isClampOpened());
		mStatus.setBuzzerOn(dbRecord.isBuzzerOn());
		
		// The raw status word and hysteresis are copied as stored. They are not recomputed from
		// the flags just set, so they keep whatever this bean held.
		mRecord.setStatus_Integer(dbRecord.getStatus());
		
		mRecord.setHysteresis_Integer(dbRecord.getHysteresis());
		
		// Attaching the Status last means the returned Record carries it fully populated.
		mRecord.setStatus_value(mStatus);
		return mRecord;
	}
}
