/*
 * Describes one saved screenshot for the database: image path and name, device serial and
 * Bluetooth name, place, comment, capture date, the kind of view captured and the measurement mode
 * at capture time. The view kind is kept as an integer code, and getType turns it into the label
 * shown in lists. generateScreenshotForDB creates an entry stamped with the current time, copying
 * mode flags from a live Record only when one is given. The remaining fields are set afterwards
 * through setters, or all at once through the full constructor.
 */
package com.selmeTra.database;

import communication.Record;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScreenshotDetails {

	
	// Text to show
	public Date date;
	public boolean mode;
	/**
	 * Here true means advanced mode, the opposite of RecordDetails.STD_AVD, which stores the
	 * negated flag.
	 */
	public boolean STD_AVD;
	private String comment;
	private String imagepath;
	private String serialNumber;
	private String bluetoothName;
	/**
	 * Holds one of the *_V codes below, which getType maps to a display label.
	 */
	public int type;
	private String place;
	private String imagename;
	
	//Date represented the way want it.
	private static final SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyy/MM/dd kk:mm");
	
	//Numbers representing different types of screenshots
	public static final int NUMVALUES_V =0;
	public static final int GRAPHI_V =1;
	public static final int GRAPHZ_V =2;
	public static final int GRAPHU_V =3;
	public static final int GRAPHR_V =4;
	public static final int GRAPHL_V =5;
	
	//Strings to be displayed in the adapter
	public static final String NUMVALUES ="NumValues";
	public static final String GRAPHI ="Graph I";
	public static final String GRAPHZ ="Graph Z";
	public static final String GRAPHU ="Graph U";
	public static final String GRAPHR ="Graph R";
	public static final String GRAPHL ="Graph L";	
	
	//Strings defining units
	public static final String AMPERE = "A";
	public static final String OMAMPERE = "\u03a9 + A";
	
	
	/**
	 * imagename is not a parameter and stays null, so getImagename returns BDDManager.emptyField
	 * until setImagename is called.
	 */
	public ScreenshotDetails(String imagepath,String serialNumber,String place,
			boolean isOhmAmpere,int type,String comment,boolean isAdvanced,String bluetoothName,Date date) {
		this.imagepath=imagepath;
		this.bluetoothName=bluetoothName;
		this.comment=comment;
		this.place=place;
		this.date=date;
		this.mode=isOhmAmpere;
		this.type=type;
		this.serialNumber=serialNumber;
		// isAdvanced is stored as given, matching what generateScreenshotForDB copies from the
		// Status.
		this.STD_AVD=isAdvanced;
	}
	
	public ScreenshotDetails() {
	}

	public boolean isOhmAmpere() {
		return mode;
	}

	public void setOhmAmpere(boolean ohmAmpere) {
		this.mode = ohmAmpere;
	}
	public String getMode() {
		return mode ? OMAMPERE : AMPERE;
	}
	
	public void setMode(boolean mode) {
		this.mode = mode;
	}

	public boolean isSTD_AVD() {
		return STD_AVD;
	}

	public void setSTD_AVD(boolean sTD_AVD) {
		STD_AVD = sTD_AVD;
	}

	public String getComment() {
		// A null comment reads back as BDDManager.emptyField. The image path, serial, Bluetooth
		// name, location and image name getters do the same.
		return comment==null? BDDManager.emptyField:comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getImagepath() {
		return imagepath==null? BDDManager.emptyField:imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getSerialNumber() {
		return serialNumber==null? BDDManager.emptyField:serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getBluetoothName() {
		return bluetoothName==null? BDDManager.emptyField:bluetoothName;
	}

	public void setBluetoothName(String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getLocation() {
		return place==null? BDDManager.emptyField:place;
	}

	public void setLocation(String place) {
		this.place = place;
	}

	public String getType() {
		// Codes are checked in order 0 to 4, and any other value falls through to the last label.
		// For example, type 9 returns Graph L.
		if(type==NUMVALUES_V)
			return NUMVALUES;
		if(type==GRAPHI_V)
			return GRAPHI;
		if(type==GRAPHZ_V)
			return GRAPHZ;
		if(type==GRAPHU_V)
			return GRAPHU;
		if(type==GRAPHR_V)
			return GRAPHR;
		return GRAPHL;
	}
	
	public String getImagename() {
		return imagename==null? BDDManager.emptyField:imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
	
	public int getIntType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**Method allowing to get a ScreenshotDB object when just having a nonDB object Measurement. */
	public static ScreenshotDetails generateScreenshotForDB(Record measurement,String comment,int type){
		
		// Calendar.getInstance gives the current moment in the default time zone, which becomes
		// the screenshot date below.
		Calendar now=Calendar.getInstance();
		ScreenshotDetails screenshot=new ScreenshotDetails();
		
		//No measurement means no status 
		if(measurement!=null){
		// With a null measurement both flags stay false, so getMode shows AMPERE and the entry
		// counts as not advanced.
		screenshot.setOhmAmpere(measurement.getStatus_value().isOhmAmpere());		
		screenshot.setSTD_AVD(measurement.getStatus_value().isAdvancedMode());
		}
		
		screenshot.setType(type);
		screenshot.setComment(comment);
		// Image path, image name, serial, Bluetooth name and place are left null here for the
		// caller to fill.
		screenshot.setDate(now.getTime());
		return screenshot;
	}

	@Override
	public String toString() {
		// date must be set before printing, since format rejects null, while null string fields
		// simply appear as the text null.
		return ""+mode+" "+STD_AVD+" "+comment+" "+imagepath+" "+serialNumber+" "+bluetoothName+" "+
				dateFormatter.format(date)+" "+place+" "+type;
	}
	
	
	
}
