/*
 * Runs clamp requests that arrive as Android messages and sends each result to every registered
 * client callback. handleMessage maps msg.what to one private helper. Each helper talks to the
 * device through ModbusInterface's static methods, then walks CommunicationService.mCallbacks with
 * beginBroadcast, getBroadcastItem and finishBroadcast. Most setters read the value back after
 * writing and report what the device holds, not what was requested. A helper that calls
 * connectionLost returns before broadcasting, so clients get no reply for that request. Every
 * broadcast reuses the instance field count as its loop index, which works because messages run
 * one at a time on the handler's looper.
 */
package communication;

import ModbusInterface.ErrorResponseException;
import ModbusInterface.IllegalDataTypeException;
import ModbusInterface.ModbusTransportException;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 * Runs device requests one at a time on the looper this handler is bound to. Each request first
 * talks to the clamp through ModbusInterface, then reports the result to every registered client
 * through CommunicationService.mCallbacks. Most device failures are treated as a lost connection.
 */
public class CommunicationServiceHandler extends Handler{
	/**
	 * Request codes carried in Message.what and matched by handleMessage. They run from 0 to 28
	 * with no gaps, so a new code needs a distinct value and its own case, or it falls to the
	 * default branch. Senders put the argument in msg.obj or, for the three alarm setters, in
	 * msg.getData().
	 */
	final static int MSG_SET_BLUETOOTH_NAME = 0;
	final static int MSG_GET_FIRMWARE_VERSION = 1;
	final static int MSG_START_REAL_TIME_MEASUREMENT = 2;
	final static int MSG_STOP_REAL_TIME_MEASUREMENT = 3;
	final static int MSG_GET_BLUETOOTH_NAME = 4;
	final static int MSG_GET_MODEL_NUMBER = 5;
	final static int MSG_GET_CONFIGURATION = 6;
	final static int MSG_GET_SERIAL_NUMBER = 7;
	final static int MSG_GET_CALIBRATION_DATE = 8;
	final static int MSG_GET_CURRENT_DATE = 9;
	final static int MSG_SYNCHRONIZE_TIME_AND_DATE = 10;
	final static int MSG_GET_RECORDS_NUMBER = 11;
	final static int MSG_GET_PRESENT_RECORD = 12;
	final static int MSG_GET_ALARM_I = 13;
	final static int MSG_GET_ALARM_Z = 14;
	final static int MSG_GET_ALARM_U = 15;
	final static int MSG_GET_ALARM_LOOP = 16;
	final static int MSG_SET_Z_FREQUENCY = 17;
	final static int MSG_GET_Z_FREQUENCY = 18;
	final static int MSG_SET_BUZZER = 19;
	final static int MSG_SET_AUTO_STOP = 20;
	final static int MSG_SET_PREHOLD = 21;
	final static int MSG_SET_TIME_FORMAT = 22;
	final static int MSG_CHANGE_DISPLAY_MODE = 23;
	final static int MSG_SET_ALARMI = 24;
	final static int MSG_SET_ALARMZ = 25;
	final static int MSG_SET_ALARMU = 26;
	final static int MSG_GET_ALL_CONFIG = 27;
	final static int MSG_SET_ALL_CONFIG = 28;
	
	/**
	 * Loop index shared by every broadcast in this class. Each broadcast sets it to the client
	 * count from beginBroadcast and counts it down to 0, so no method reads a value left behind by
	 * another.
	 */
	int count = 0;
	public static final String TAG = "ServiceCommunicationHandler";
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object, so it must be built on a thread that has one. Every request then runs on that
	 * thread.
	 */
	public CommunicationServiceHandler(){
	}

	/**
	 * Each case calls one helper that finishes its whole device exchange and client broadcast
	 * before returning, so the next queued message starts only after the previous reply, if any,
	 * has been delivered.
	 */
	@Override
    public void handleMessage(Message msg) {
		// An unknown code is only logged. The message is dropped without any reply to clients.
		// The live stream's Timer thread broadcasts too: the service's class lock keeps the two apart.
		synchronized (CommunicationService.class) {
		switch (msg.what){
		case MSG_SET_BLUETOOTH_NAME:
			 setBluetoothName( msg) ;
		break;
		
		case MSG_GET_FIRMWARE_VERSION:
			getFirmwareVersion();
		break;        
		
		case MSG_START_REAL_TIME_MEASUREMENT:
			startRealTimeMeasurement( msg) ;
		break;
		
		case MSG_STOP_REAL_TIME_MEASUREMENT:
			stopRealTimeMeasurement();
		break;
		
		case MSG_GET_BLUETOOTH_NAME:
			getBluetoothName();    
		break;
		
		case MSG_GET_MODEL_NUMBER:
			getModelNumber();
		break;
		  
		case MSG_GET_CONFIGURATION:
			getConfiguration();	
		break;
		  
		case MSG_GET_SERIAL_NUMBER:
			getSerialNumber();
		break;
		  
		case MSG_GET_CALIBRATION_DATE:
			getCalibrationDate();
		break;
		case MSG_GET_CURRENT_DATE:
			getCurrentDate();
		break;
		
		case MSG_SYNCHRONIZE_TIME_AND_DATE:
			synchronizeTimeAndDate( msg) ;
	    break;
		
		case MSG_GET_RECORDS_NUMBER:
			getRecordsNumber();
		break;
		  
		case MSG_GET_PRESENT_RECORD:
			getPresentRecord();
		break;
		
		case MSG_GET_ALARM_I:
			getAlarmI();
		break;
		  
		case MSG_GET_ALARM_Z:
			getAlarmZ();
		break;
		  
		case MSG_GET_ALARM_U:
			getAlarmU();
		break;
		  
		case MSG_GET_ALARM_LOOP:
			getAlarmLoop();
		break;
		
		case MSG_SET_Z_FREQUENCY:
			setZFrequency(msg);
		break;
		case MSG_GET_Z_FREQUENCY:
			getZFrequency();
		break;
		case MSG_SET_BUZZER:
			setBuzzer( msg) ;
		break;
		
		 case MSG_SET_AUTO_STOP:
			 setAutoStop( msg) ;
		break;
		case MSG_SET_PREHOLD:
			setPrehold( msg) ;	
		break;
		
		case MSG_SET_TIME_FORMAT:
			setTimeFormat( msg) ;	
		break;
		
		case MSG_CHANGE_DISPLAY_MODE:
			changeDisplayMode( msg) ;
		break;
		case MSG_SET_ALARMI:
			setAlarmI(msg);
		break;
		case MSG_SET_ALARMZ:
			setAlarmZ( msg) ;
		break;
		
		case MSG_SET_ALARMU:
			setAlarmU( msg) ;
		break;
		
		case MSG_GET_ALL_CONFIG:
			getAllConfig();
		break;
		case MSG_SET_ALL_CONFIG:
			setAllConfig(msg);
			
		break;

			 
		default:
			Log.i( TAG, "case default" ) ;
		}
		}
    }
	/**
	 * Writes a new Bluetooth name suffix, reads it back, and sends the read-back value to
	 * BluetoothNameSet. When ModbusInterface is not initialized, both calls are skipped, the
	 * result stays null and no callback fires.
	 */
	private void setBluetoothName(Message msg){
		Log.i( TAG, "case MSG_SET_BLUETOOTH_NAME" ) ;
		// msg.obj must be non-null. Any object works because only its toString text is used; for
		// example, a String "A1" is passed as "A1".
		String bluetoothname = msg.obj.toString();
		String rbluetoothname=null;
		 try{
			  if(ModbusInterface.isInitialized())
				  ModbusInterface.Modbus_SetBluetoothNameSuffixe(bluetoothname);
  		 }catch(Exception e){
 	  		 	Log.e(TAG, " Modbus_SetBluetoothNameSuffixe Failed ", e);
 	  		 	CommunicationService.connectionLost(CommunicationService.getmDevice());
 	  		 	return;
	  		} 
		  // Reading back instead of echoing the argument means clients see what the device
		  // actually stored.
		  try{
			  if(ModbusInterface.isInitialized())
				  rbluetoothname = ModbusInterface.Modbus_GetBluetoothNameSuffixe();
			  else rbluetoothname=null;
		  }catch(Exception e){
			  Log.e(TAG, " Modbus_GetBluetoothNameSuffixe Failed ", e);
			  CommunicationService.connectionLost(CommunicationService.getmDevice());
			  return; 
		  }
		 if(rbluetoothname!=null){
			 // beginBroadcast returns the number of registered clients and must always be matched
			 // by finishBroadcast. That is why the finish call sits after the if and runs even
			 // when the count is 0. With 3 clients, the loop calls indices 2, 1 and 0.
			 count = CommunicationService.mCallbacks.beginBroadcast();
				if(count > 0 ) {
				   while(count > 0) {
					  count--;
					  // A RemoteException from one client is logged and the loop moves on, so a
					  // client that has gone away does not stop delivery to the others.
					  try{
						  Log.i( TAG, "call BluetoothNameSet" ) ;
						  CommunicationService.mCallbacks.getBroadcastItem(count).BluetoothNameSet(rbluetoothname);
				  }catch(RemoteException e){					  
				      Log.e(TAG, " Broadcast  BluetoothNameSet Failed ", e);
				  }
				
				  }
				}
				CommunicationService.mCallbacks.finishBroadcast();
		
		}
	}	
	
	/**
	 * Called for MSG_GET_FIRMWARE_VERSION and from getAllConfig. Unlike setBluetoothName, no
	 * isInitialized check guards the read, so any exception from it goes to connectionLost. A null
	 * version is not broadcast.
	 */
	private void getFirmwareVersion(){
		 Log.i( TAG, "case MSG_GET_FIRMWARE_VERSION" ) ;
  		  String firmwareversion =null;
		  try{
			  firmwareversion = ModbusInterface.Modbus_GetFirmwareVersion();  			 
		  }catch(Exception e){
			  Log.e(TAG, " Modbus_GetFirmwareVersion Failed ", e);
			  CommunicationService.connectionLost(CommunicationService.getmDevice());
			  return;    
		  }
			 if(firmwareversion!=null){
				 count = CommunicationService.mCallbacks.beginBroadcast();
					if(count > 0 ) {
					   while(count > 0) {
	 	  				  count--;
						  try{
							  Log.i( TAG, "call FirmwareVersionReceived" ) ;
							  CommunicationService.mCallbacks.getBroadcastItem(count).FirmwareVersionReceived(firmwareversion);
					  }catch(RemoteException e){
						   Log.e(TAG, " Broadcast  FirmwareVersionReceived Failed ", e);
					  }
					  }
					}
					CommunicationService.mCallbacks.finishBroadcast();
			
			}
	  }
	
	 /**
	  * Sends the start command with a duration and broadcasts nothing. A failure is only logged,
	  * with no connectionLost, so clients are not told that the start failed.
	  */
	 private void startRealTimeMeasurement(Message msg){
		 Log.i( TAG, "case MSG_START_REAL_TIME_MEASUREMENT" ) ;
  		  // The text of msg.obj must parse as a decimal int; for example, "30" or Integer 30 gives
  		  // 30. The value is parsed before the device call, outside its try.
  		  int cmd_duration = Integer.parseInt(msg.obj.toString());
  		  
  		  try{
  			  ModbusInterface.Modbus_startRealTimeMeasurement(cmd_duration);
  		 }catch(Exception e){
  	 		 Log.e(TAG, " Modbus_startRealTimeMeasurement Failed ", e);
  		 }
  		  
	 }
	 /**
	  * Sends the stop command. As with the start, a failure is only logged and no callback fires,
	  * so clients learn of neither success nor failure from this request.
	  */
	 private void stopRealTimeMeasurement(){
		 Log.i( TAG, "case MSG_STOP_REAL_TIME_MEASUREMENT" ) ;
  		  try{
  			  ModbusInterface.Modbus_stopRealTimeMeasurement();
  		  }catch(Exception e){
  			   Log.e(TAG, " Modbus_stopRealTimeMeasurement Failed ", e);
  		  }		  
	 }
	 /**
	  * Reads the name suffix for BluetoothNameReceived. A read failure here is only logged, not
	  * reported as a lost connection, and because the name stays null, no callback fires.
	  */
	 private void getBluetoothName(){
		 Log.i( TAG, "case MSG_GET_BLUETOOTH_NAME" ) ;
  		  String rbluetoothname =null;
  		  try{
  			  rbluetoothname = ModbusInterface.Modbus_GetBluetoothNameSuffixe();
  		  }catch(Exception e){
  			Log.e(TAG, " Modbus_GetBluetoothNameSuffixe Failed ", e);
  		  }
  		  if(rbluetoothname!=null){
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call BluetoothNameReceived" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).BluetoothNameReceived(rbluetoothname);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast BluetoothNameReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  		  
  		  }
	 }
	 /**
	  * The model number is a primitive int, so there is no null check: every successful read is
	  * broadcast. A failed read returns before the broadcast, which also keeps modelnumber
	  * definitely assigned.
	  */
	 private void getModelNumber(){
		 Log.i( TAG, "case MSG_GET_MODEL_NUMBER" ) ;
  		  int modelnumber;
  		  try{
  			  modelnumber = ModbusInterface.Modbus_GetModelNumber();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetModelNumber Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		 
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call ModelNumberReceived" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).ModelNumberReceived(modelnumber);
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast ModelNumberReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
   		 
	 }
	 /**
	  * Reads the ConfigMisc block and sends it whole to configurationReceived. A null block sends
	  * nothing.
	  */
	 private void getConfiguration(){
		 Log.i( TAG, "case MSG_GET_CONFIGURATION" ) ;
  		  ConfigMisc configmisc;
  		  try{
  			 configmisc = ModbusInterface.Modbus_GetConfigMisc();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetConfigMisc Failed ", e);
  	  		 CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		 return;
  		  }
  		 if(configmisc!=null){
  			 count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call configurationReceived" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).configurationReceived(configmisc);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast configurationReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  		  
  		  }
	 }
	 /**
	  * Reads the serial number as raw bytes and converts it for clients with
	  * Modbus_ParseSignedIntFromRecord, starting at offset 0.
	  */
	 private void getSerialNumber(){
		 Log.i( TAG, "case MSG_GET_SERIAL_NUMBER" ) ;
  		  byte[] serialnumber=null;
  		  try{
  			  serialnumber = ModbusInterface.Modbus_GetCharSerialNumber();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetSerialNumber Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call serialNumberReceived" ) ;
  						   // The conversion runs inside the loop, once per client, on the same
  						   // bytes, so every client receives the same value.
  						   CommunicationService.mCallbacks.getBroadcastItem(count).serialNumberReceived(ModbusInterface.Modbus_ParseSignedIntFromRecord(serialnumber, 0));
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast  serialNumberReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  
	 }
	 /**
	  * Reached only through getAllConfig, since no message code dispatches here. It reads the same
	  * bytes as getSerialNumber but decodes them with Modbus_parseBCDIntFromrecord from offset 0
	  * and reports through BCDSerialNumberReceived.
	  */
	 private void getBCDSerialNumber(){
		 Log.i( TAG, "case MSG_GET_BCD_SERIAL_NUMBER" ) ;
  		  byte[] serialnumber=null;
  		  try{
  			  serialnumber = ModbusInterface.Modbus_GetCharSerialNumber();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetBCDSerialNumber Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call bcdSerialNumberReceived" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).BCDSerialNumberReceived(ModbusInterface.Modbus_parseBCDIntFromrecord(serialnumber, 0));
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast  bcdSerialNumberReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
	 }
	 /**
	  * Reads the calibration date as a long and broadcasts it. The starting value of -1 is never
	  * sent, because a failed read returns before the broadcast.
	  */
	 private void getCalibrationDate(){
		 Log.i( TAG, "case MSG_GET_CALIBRATION_DATE" ) ;
  		  long calibrationdate = -1;
  		  try{
  			calibrationdate = ModbusInterface.Modbus_GetCalibrationDate();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetSystemDate Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						 Log.i( TAG, "call calibrationDateReceived" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).calibrationDateReceived(calibrationdate);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast calibrationDateReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();	
		}
	 /**
	  * Reads the device's current date for currentDate. getAllConfig calls this last, so it is the
	  * final callback in that sequence.
	  */
	 private void getCurrentDate(){
		 Log.i( TAG, "case MSG_GET_CURRENT_DATE" ) ;
  		  long result = -1;
  		  try{
  			result = ModbusInterface.Modbus_GetSystemDate();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetSystemDate Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call currentDate" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).currentDate(result);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast currentDate Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  
	 }
	 /**
	  * Sets the device clock and then reads it back. synchronizeTimeAndDateDone receives the
	  * read-back value, not the requested one, so any difference is visible to clients.
	  */
	 private void synchronizeTimeAndDate(Message msg){
		 Log.i( TAG, "case MSG_SYNCHRONIZE_TIME_AND_DATE" ) ;
  		  // The text of msg.obj must parse as a decimal long; for example, Long 12345 gives 12345.
  		  // This parse runs before any device call.
  		  long datetimesyn = Long.parseLong(msg.obj.toString());
  		  long systemdate = -1;
  		  try{
  			ModbusInterface.Modbus_SetSystemDate(datetimesyn);
  		 }catch(Exception e){
  			 Log.e(TAG, " Modbus_SetSystemDate Failed ", e);
  	  		 CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		 return;
  		 }  
			 // The read runs only after a successful write. A failure at either step calls
			 // connectionLost and returns, so systemdate is never broadcast as -1.
			 try{
				 systemdate = ModbusInterface.Modbus_GetSystemDate();  
			 }catch(Exception e){
				 Log.e(TAG, " Modbus_GetSystemDate Failed ", e);
		  	  	CommunicationService.connectionLost(CommunicationService.getmDevice());
		  	  	return;  
			 }
			 count = CommunicationService.mCallbacks.beginBroadcast();
				if(count > 0 ) {
				   while(count > 0) {
 	  				  count--;
					  try{
						  Log.i( TAG, "call synchronizeTimeAndDateDone" ) ;
						   CommunicationService.mCallbacks.getBroadcastItem(count).synchronizeTimeAndDateDone(systemdate);
				  }catch(RemoteException e){
					   Log.e(TAG, " Broadcast synchronizeTimeAndDateDone Failed ", e);
				  }
				
				  }
				}
				CommunicationService.mCallbacks.finishBroadcast();
	 }
	 /**
	  * Reads the record count. Like the model number, it is an int with no null check, so any
	  * successful read is broadcast.
	  */
	 private void getRecordsNumber(){
		 Log.i( TAG, "case MSG_GET_RECORDS_NUMBER" ) ;
  		  int recordsnumber;
  		  try{
  			recordsnumber = ModbusInterface.Modbus_GetRecordsNumber();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetRecordsNumber Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call recordsNumberReceived" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).recordsNumberReceived(recordsnumber);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast recordsNumberReceived Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  
	 }
	 /**
	  * Reads the current record and sends it to PresentRecordReceived. A null Record sends
	  * nothing.
	  */
	 private void getPresentRecord(){
		 Log.i( TAG, "case MSG_GET_PRESENT_RECORD" ) ;
  		  Record rec;
  		  try{
  			rec = ModbusInterface.Modbus_GetPresentRecord();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetPresentRecord Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		 if(rec!=null){
			  count = CommunicationService.mCallbacks.beginBroadcast();
				if(count > 0 ) {
				   while(count > 0) {
 	  				  count--;
					  try{
						  Log.i( TAG, "call PresentRecordReceived" ) ;
						   CommunicationService.mCallbacks.getBroadcastItem(count).PresentRecordReceived(rec);
				  }catch(RemoteException e){
					   Log.e(TAG, " BroadcastBroadcast PresentRecordReceived Failed ", e);
				  }
				
				  }
				}
				CommunicationService.mCallbacks.finishBroadcast();
  		 }
	 }
	 /**
	  * Reads alarm settings through Modbus_GetAlarmI and sends them to AlarmI_Received. A read
	  * failure reports the connection lost, and a null Alarm sends nothing.
	  */
	 private void getAlarmI(){
		 Log.i( TAG, "case MSG_GET_ALARM_I" ) ;
  		  Alarm cmd_alarm;
  		  try{
  			cmd_alarm = ModbusInterface.Modbus_GetAlarmI();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetAlarmI Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  if(cmd_alarm!=null){
  		  	 count = CommunicationService.mCallbacks.beginBroadcast();
  			if(count > 0 ) {
  			   while(count > 0) {
  		  				  count--;
  				  try{
  					 Log.i( TAG, "*** call AlarmI_Received callback ***" ) ;
  						CommunicationService.mCallbacks.getBroadcastItem(count).AlarmI_Received(cmd_alarm);
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast  AlarmI_Received", e);
  				  }
  			  }
  			}
  			CommunicationService.mCallbacks.finishBroadcast();
  		 }
	 }
	 /**
	  * Same flow as getAlarmI, but reads through Modbus_GetAlarmZ and delivers to AlarmZ_Received.
	  */
	 private void getAlarmZ(){
		 Log.i( TAG, "case MSG_GET_ALARM_Z" ) ;
  		  Alarm cmd_alarm;
  		  try{
  			cmd_alarm = ModbusInterface.Modbus_GetAlarmZ();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetAlarmZ Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  if(cmd_alarm!=null){
  		  	 count = CommunicationService.mCallbacks.beginBroadcast();
  			if(count > 0 ) {
  			   while(count > 0) {
  		  				  count--;
  				  try{
  					  Log.i( TAG, "*** call AlarmI_Received callback ***" ) ;
  					CommunicationService.mCallbacks.getBroadcastItem(count).AlarmZ_Received(cmd_alarm);
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast  AlarmZ_Received", e);
  				  }
  			  }
  			}
  			CommunicationService.mCallbacks.finishBroadcast();
  		 }
	 }
	 /**
	  * Same flow as getAlarmI, reading through Modbus_GetAlarmU and delivering to AlarmU_Received.
	  */
	 private void getAlarmU(){
		 Log.i( TAG, "case MSG_GET_ALARM_U" ) ;
  		  Alarm cmd_alarm;
  		  try{
  			cmd_alarm = ModbusInterface.Modbus_GetAlarmU();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetAlarmU Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  if(cmd_alarm!=null){
  		  	 count = CommunicationService.mCallbacks.beginBroadcast();
  			if(count > 0 ) {
  			   while(count > 0) {
  		  				  count--;
  				  try{
  					  Log.i( TAG, "*** call AlarmI_Received callback ***" ) ;
  					CommunicationService.mCallbacks.getBroadcastItem(count).AlarmU_Received(cmd_alarm);
  				   }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast  AlarmU_Received", e);		   
  				 }
  			  }
  			}
  			CommunicationService.mCallbacks.finishBroadcast();
  		 }
	 }
	 /**
	  * Same flow again, using Modbus_GetAlarmLOOP and AlarmLOOP_Received.
	  */
	 private void getAlarmLoop(){
		 Log.i( TAG, "case MSG_GET_ALARM_LOOP" ) ;
  		  Alarm cmd_alarm;
  		  try{
  			cmd_alarm = ModbusInterface.Modbus_GetAlarmLOOP();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetAlarmLOOP Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  if(cmd_alarm!=null){
  		  	 count = CommunicationService.mCallbacks.beginBroadcast();
  			if(count > 0 ) {
  			   while(count > 0) {
  		  				  count--;
  				  try{
  					   Log.i( TAG, "*** call AlarmI_Received callback ***" ) ;
  					CommunicationService.mCallbacks.getBroadcastItem(count).AlarmLOOP_Received(cmd_alarm);
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast  AlarmLOOP_Received Failed", e);
  				  }
  			  }
  			}
  			CommunicationService.mCallbacks.finishBroadcast();
  		 }
	 }
	 /**
	  * Writes the Z frequency, then reads it back for Z_FrequencySet. When ModbusInterface is not
	  * initialized, the write is skipped but the read still runs, so the outcome then depends only
	  * on that read.
	  */
	 private void setZFrequency(Message msg){
		 Log.i( TAG, "case MSG_SET_Z_FREQUENCY" ) ;
  		  int rz_frequency =-1;
  		  int cmd_frequency;
  		  try{
  			// Parsing happens inside the try, so a non-numeric msg.obj goes through the catch and
  			// is reported as a lost connection. The cast to short keeps the low 16 bits: 50 stays
  			// 50, while 70000 becomes 4464.
  			cmd_frequency = Integer.parseInt(msg.obj.toString());
  			if(ModbusInterface.isInitialized())
  				ModbusInterface.Modbus_SetZ_Frequency((short)cmd_frequency);
  			}catch(Exception e){
  	  		 Log.e(TAG, " Modbus_SetZ_Frequency Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  try{
  			  rz_frequency = ModbusInterface.Modbus_GetZ_Frequency();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetZ_Frequency Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "*** call Z_FrequencySet callback ***" ) ;
  						CommunicationService.mCallbacks.getBroadcastItem(count).Z_FrequencySet(rz_frequency);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast  Z_FrequencySetFailed ", e);
  				   }
  			  }
  			}
  			CommunicationService.mCallbacks.finishBroadcast();   
	 }
	 /**
	  * Reads the Z frequency and sends it to Z_FrequencyReceived. As an int it has no null check,
	  * and -1 is never sent because a failure returns first.
	  */
	 private void getZFrequency(){
		 Log.i( TAG, "case MSG_GET_Z_FREQUENCY" ) ;
		  int rz_frequency =-1;
  		  try{
  			  rz_frequency = ModbusInterface.Modbus_GetZ_Frequency();
  		  }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetZ_Frequency Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "*** call Z_FrequencySet callback ***" ) ;
  						CommunicationService.mCallbacks.getBroadcastItem(count).Z_FrequencyReceived(rz_frequency);
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast  Z_FrequencyReceived ", e);
  				   }
  				  }
  				 }
  			  CommunicationService.mCallbacks.finishBroadcast();
	 }
	 /**
	  * Writes the buzzer flag, reads back the whole ConfigMisc block, and sends only its
	  * isBuzzer_Enabled value to BuzzerSet, so clients see the stored state.
	  */
	 private void setBuzzer(Message msg){
		 Log.i( TAG, "case MSG_SET_BUZZER" ) ;
  		  // msg.obj must be a Boolean. The cast and unboxing happen before any device call.
  		  boolean buzzer = (Boolean)msg.obj;
  		  ConfigMisc configmisc;
  		  try{
  			ModbusInterface.Modbus_SetBuzzer(buzzer);
  		  }catch(Exception e){
  	  		Log.e(TAG, " Modbus_SetBuzzer Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		 try{
  			configmisc = ModbusInterface.Modbus_GetConfigMisc();
  		 }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetConfigMisc Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		 }
  		
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call BuzzerSet Received" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).BuzzerSet(configmisc.isBuzzer_Enabled());
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast  BuzzerSet Failed ", e);
  				  } 		
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  
	 }
	 /**
	  * Same write-then-read-back flow as setBuzzer, reporting isAutoStop_Enabled through
	  * AutoStopSet.
	  */
	 private void setAutoStop(Message msg){
		 Log.i( TAG, "case MSG_SET_AUTO_STOP" ) ;
  		  boolean autoStop = (Boolean)msg.obj;
  		  ConfigMisc configmisc;
  		  try{
  			ModbusInterface.Modbus_SetAutoStop(autoStop);
  			}catch(Exception e){
  	  		 Log.e(TAG, " Modbus_SetAutoStop Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  try{
  			configmisc = ModbusInterface.Modbus_GetConfigMisc();
  		 }catch(Exception e){
  	  		 Log.e(TAG, " Modbus_GetConfigMisc Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		 }
  		 
  			  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call AutoStopSet Received" ) ;
  						   CommunicationService.mCallbacks.getBroadcastItem(count).AutoStopSet(configmisc.isAutoStop_Enabled());
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast AutoStopSet Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
	 }
	 /**
	  * Same flow for the prehold flag, reporting isPrehold_Enabled through PreholdSet.
	  */
	 private void setPrehold(Message msg){
		 Log.i( TAG, "case MSG_SET_PREHOLD" ) ;
  		  boolean prehold = (Boolean)msg.obj;
  		  ConfigMisc configmisc;
  		  try{
  			ModbusInterface.Modbus_SetPrehold(prehold);
  			}catch(Exception e){
  	  		 Log.e(TAG, " Modbus_SetAutoStop Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  try{
  			configmisc = ModbusInterface.Modbus_GetConfigMisc();
  		 }catch(Exception e){
  	  		Log.e(TAG, " Modbus_GetConfigMisc Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		 }
  		  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call PreholdSet Received" ) ;
  						  CommunicationService.mCallbacks.getBroadcastItem(count).PreholdSet(configmisc.isPrehold_Enabled());
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast PreholdSet Failed ", e);
  				  }
  				}
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
	 }	
	 /**
	  * Same flow for the time format. The flag is written with Modbus_SetTimeFormat, and the
	  * reported value comes from ConfigMisc.GetTimeFormat on the read-back block.
	  */
	 private void setTimeFormat(Message msg){
		 Log.i( TAG, "case MSG_SET_TIME_FORMAT" ) ;
  		  boolean time_format = (Boolean)msg.obj;
  		  ConfigMisc configmisc;
  		  try{
  		  ModbusInterface.Modbus_SetTimeFormat(time_format);
	  	}catch(Exception e){
	  		Log.e(TAG, " Modbus_SetTimeFormat Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
	  		return;
	  	}
  		  try{
  			configmisc = ModbusInterface.Modbus_GetConfigMisc();
  		 }catch(Exception e){
  	  		Log.e(TAG, " Modbus_GetConfigMisc Failed ", e);
  	  	   CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  	 	  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						  Log.i( TAG, "call TimeFormatSet Received" ) ;
  						  CommunicationService.mCallbacks.getBroadcastItem(count).TimeFormatSet(configmisc.GetTimeFormat());
  				  }catch(RemoteException e){
  					  Log.e(TAG, " Broadcast TimeFormatSet Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
	 }
	 /**
	  * Same flow for the user mode. Modbus_SetUserMode writes the flag, and DisplayModeChanged
	  * receives GetUserMode from the read-back ConfigMisc.
	  */
	 private void changeDisplayMode(Message msg){
		 Log.i( TAG, "case MSG_CHANGE_DISPLAY_MODE" ) ;
  		  boolean usermode = (Boolean)msg.obj;
  		  ConfigMisc configmisc;
  		  try{
  			ModbusInterface.Modbus_SetUserMode(usermode);
  		  }catch(Exception e){
  	  		Log.e(TAG, " Modbus_SetUserMode Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
  		  }
  		  try{
  			configmisc = ModbusInterface.Modbus_GetConfigMisc();
  		 }catch(Exception e){
	  		Log.e(TAG, " Modbus_GetConfigMisc Failed ", e);
  	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
  	  		return;
	  	 }
  		  count = CommunicationService.mCallbacks.beginBroadcast();
  				if(count > 0 ) {
  				   while(count > 0) {
  	 	  				  count--;
  					  try{
  						 Log.i( TAG, "call DisplayModeChanged Received" ) ;
  						  CommunicationService.mCallbacks.getBroadcastItem(count).DisplayModeChanged(configmisc.GetUserMode());
  				  }catch(RemoteException e){
  					   Log.e(TAG, " Broadcast DisplayModeChanged Failed ", e);
  				  }
  				
  				  }
  				}
  				CommunicationService.mCallbacks.finishBroadcast();
  
	 }
		/**
		 * Writes alarm settings through Modbus_SetAlarmI, reads them back with Modbus_GetAlarmI,
		 * and sends the result to AlarmI_Set.
		 */
		private void setAlarmI(Message msg){
			Log.i( TAG, "case MSG_SET_ALARMI" ) ;
			// Arguments come from the message's Bundle, not msg.obj, and a missing key yields
			// Bundle's default of 0 or false. The threshold is cast to short, so only its low 16
			// bits are written; for example, 65537 becomes 1.
			int threshold = msg.getData().getInt("intvalue");
			boolean activation = msg.getData().getBoolean("bool1");
	  		boolean effects = msg.getData().getBoolean("bool2");
	  		Alarm alarm=null;
		    // Without an initialized interface, the write is skipped entirely, yet the read-back
		    // still runs and decides what clients see.
		    if(ModbusInterface.isInitialized())
	 		{
		    	try{
		    		// The inner catch handles RemoteException and returns. The outer catches
		    		// handle Modbus failures, which for AlarmI report a lost connection and return;
		    		// a refused value falls through to the read-back.
		    		try{
		    			ModbusInterface.Modbus_SetAlarmI((short)threshold, activation,effects);
		    		}
					catch(RemoteException e1) {
						e1.printStackTrace();
						CommunicationService.connectionLost(CommunicationService.getmDevice());
						return;
					}
	 	    	}catch(ModbusTransportException e) {
	 	  	 			Log.e(TAG, " Modbus_SetAlarmI Failed ModbusTransportException", e);
	 	  	 		  	CommunicationService.connectionLost(CommunicationService.getmDevice());
	 	  	 		  	return;
	 	  		}catch (ErrorResponseException e) {
	 	  	 			Log.e(TAG, " Modbus_SetAlarmI Failed ErrorResponseException", e);
	 	  	 		  	CommunicationService.connectionLost(CommunicationService.getmDevice());
	 	  	 		  	return;
	 	  		}catch (IllegalDataTypeException e) {
	 	  					Log.e(TAG, " Modbus_SetAlarmI refused IllegalDataTypeException", e);
	 	  		}
	 		}
		    // A failed read-back reports the connection lost even when the write itself was
		    // refused and only logged.
		    try{
		    	alarm= ModbusInterface.Modbus_GetAlarmI();
		 	}catch(Exception e) {
		 			Log.e(TAG, " Modbus_GetAlarmI Failed ", e);
		 	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
		 	  		return;
	  		}
		    // A null Alarm from the read sends nothing, so clients get no confirmation in that
		    // case.
		    if(alarm!=null){
		 	 	  count = CommunicationService.mCallbacks.beginBroadcast();
					if(count > 0 ) {
					   while(count > 0) {
				  				  count--;
						  try{
							  Log.i( TAG, "*** call AlarmI_Set callback ***" ) ;
							  CommunicationService.mCallbacks.getBroadcastItem(count).AlarmI_Set(alarm);
					  }catch(RemoteException e){
						  Log.e(TAG, " Broadcast  AlarmI_Set Failed ", e);
					  }
				    }
					}
					CommunicationService.mCallbacks.finishBroadcast();
		    }
		}
		/**
		 * Takes the same Bundle keys and follows the same read-back flow as setAlarmI, using
		 * Modbus_SetAlarmZ, Modbus_GetAlarmZ and AlarmZ_Set.
		 */
		private void setAlarmZ(Message msg){
			Log.i( TAG, "case MSG_SET_ALARMZ" ) ;
			int threshold = msg.getData().getInt("intvalue");
			boolean activation = msg.getData().getBoolean("bool1");
	  		boolean effects = msg.getData().getBoolean("bool2");
	  		Alarm alarm=null;
		    if(ModbusInterface.isInitialized())
	 		{ 
		    	// Unlike setAlarmI, a ModbusTransportException or ErrorResponseException from the
		    	// write is only logged here, so control reaches the read-back. Only a
		    	// RemoteException or a failed read reports the connection lost.
		    	try{
		    		try{
		    			ModbusInterface.Modbus_SetAlarmZ((short)threshold, activation,effects);
		    		}
					catch(RemoteException e1) {
						e1.printStackTrace();
						CommunicationService.connectionLost(CommunicationService.getmDevice());
						return;
					}
	 	    	}catch(ModbusTransportException e) {
	 	  	 			Log.e(TAG, " Modbus_SetAlarmZ Failed ModbusTransportException", e);
	 	  		}catch (ErrorResponseException e) {
	 	  	 			Log.e(TAG, " Modbus_SetAlarmZ Failed ErrorResponseException", e);
	 	  		}catch (IllegalDataTypeException e) {
	 	  					Log.e(TAG, " Modbus_SetAlarmZ refused IllegalDataTypeException", e);
	 	  		}
	 		}
		    try{
		    	alarm= ModbusInterface.Modbus_GetAlarmZ();
		 	}catch(Exception e) {
		 			Log.e(TAG, " Modbus_GetAlarmZ Failed ", e);
		 	  		CommunicationService.connectionLost(CommunicationService.getmDevice());
		 	  		return;
	  		}
		    if(alarm!=null){
		 	 	  count = CommunicationService.mCallbacks.beginBroadcast();
					if(count > 0 ) {
					   while(count > 0) {
				  				  count--;
						  try{
							  Log.i( TAG, "*** call AlarmZ_Set callback ***" ) ;
							  CommunicationService.mCallbacks.getBroadcastItem(count).AlarmZ_Set(alarm);
					  }catch(RemoteException e){
						  Log.e(TAG, " Broadcast  AlarmZ_Set Failed ", e);
					  }
				    }
					}
					CommunicationService.mCallbacks.finishBroadcast();
		    }
		}
	 /**
	  * Same as setAlarmZ, using Modbus_SetAlarmU, Modbus_GetAlarmU and AlarmU_Set. Write failures
	  * other than RemoteException are likewise only logged before the read-back.
	  */
	 private void setAlarmU(Message msg){
		 Log.i( TAG, "case MSG_SET_ALARMU" ) ;
         int threshold = msg.getData().getInt("intvalue");
		boolean activation = msg.getData().getBoolean("bool1");
  		boolean effects = msg.getData().getBoolean("bool2");
  		Alarm alarm=null;
	    if(ModbusInterface.isInitialized())
 		{ 
	    	try{
	    		try{
	    			ModbusInterface.Modbus_SetAlarmU((short)threshold, activation,effects);
	    		}
				catch(RemoteException e1) {
					e1.printStackTrace();
					CommunicationService.connectionLost(CommunicationService.getmDevice());
					return;
				}
 	    	}catch(ModbusTransportException e) {
 	  	 			Log.e(TAG, " Modbus_SetAlarmU Failed ModbusTransportException", e);
 	  		}catch (ErrorResponseException e) {
 	  	 			Log.e(TAG, " Modbus_SetAlarmU Failed ErrorResponseException", e);
 	  		}catch (IllegalDataTypeException e) {
 	  					Log.e(TAG, " Modbus_SetAlarmU refused IllegalDataTypeException", e);
 	  		}
 		}
	    try{
	    	alarm= ModbusInterface.Modbus_GetAlarmU();
	 	}catch(Exception e) {
	 			Log.e(TAG, " Modbus_GetAlarmU Failed ", e);
	 	  	    CommunicationService.connectionLost(CommunicationService.getmDevice());
	 	  		return;
  		}
	    if(alarm!=null){
		 	 	  count = CommunicationService.mCallbacks.beginBroadcast();
					if(count > 0 ) {
					   while(count > 0) {
				  				  count--;
						  try{
							  Log.i( TAG, "*** call AlarmU_Set callback ***" ) ;
							  CommunicationService.mCallbacks.getBroadcastItem(count).AlarmU_Set(alarm);
					  }catch(RemoteException e){
						  Log.e(TAG, " Broadcast  AlarmU_Set Failed ", e);
					  }
				    }
					}
					CommunicationService.mCallbacks.finishBroadcast();
		    }
	}	
	/**
	 * Answers one request with up to four separate broadcasts, in this order: clamp configuration
	 * registers, firmware version, BCD serial number, current date. Each helper handles its own
	 * failure and returns only from itself, so after one calls connectionLost, the later reads are
	 * still attempted.
	 */
	private void getAllConfig(){
		getClampConfigurationRegisters();
		getFirmwareVersion();
		getBCDSerialNumber();
		getCurrentDate();
	}
	/**
	 * Reads the full clamp configuration register set and sends it to
	 * ClampConfigurationRegistersReceived. A null result sends nothing.
	 */
	private void getClampConfigurationRegisters(){
		Log.i( TAG, "case MSG_GET_FIRMWARE_VERSION" ) ;
		 ClampConfiguration rclampConfiguration;
			  try{
				  rclampConfiguration = ModbusInterface.Modbus_GetClampConfigurationRegisters();  			 
			  }catch(Exception e){
				  Log.e(TAG, " Modbus_GetClampConfigurationRegisters Failed ", e);
				  CommunicationService.connectionLost(CommunicationService.getmDevice());
				  return;    
			  }
				 if(rclampConfiguration!=null){
					 count = CommunicationService.mCallbacks.beginBroadcast();
						if(count > 0 ) {
						   while(count > 0) {
		 	  				  count--;
							  try{
								  Log.i( TAG, "call ClampConfigurationRegistersReceived" ) ;
								  CommunicationService.mCallbacks.getBroadcastItem(count).ClampConfigurationRegistersReceived(rclampConfiguration);
						  }catch(RemoteException e){
							   Log.e(TAG, " Broadcast  ClampConfigurationRegistersReceived Failed ", e);
						  }
						  }
						}
						CommunicationService.mCallbacks.finishBroadcast();
				
				}
	}
	/**
	 * Writes a whole ClampConfiguration and, on success, notifies clients with AllConfigSet, which
	 * carries no data. Unlike the single-field setters, there is no read-back, so clients are not
	 * shown what the device stored.
	 */
	private void setAllConfig(Message msg){
		Log.i( TAG, "case MSG_SET_ALL_CONFIG" ) ;
		// msg.obj must be a ClampConfiguration, because this cast runs before any device call.
		ClampConfiguration rclampConfiguration = (ClampConfiguration) msg.obj;
	    // When the interface is not initialized, nothing is written and the connection is reported
	    // lost instead of AllConfigSet.
	    if(ModbusInterface.isInitialized())
 		{ 
	    	try{
	    		ModbusInterface.Modbus_SetClampConfigurationRegisters(rclampConfiguration);
	    		}
	    	catch(ModbusTransportException e) {
	 	  	 			Log.e(TAG, " Modbus_SetAlarmU Failed ModbusTransportException", e);
	 	  	 		 CommunicationService.connectionLost(CommunicationService.getmDevice());
	 	  	 		  	return;
	 	  		}catch (ErrorResponseException e) {
	 	  	 			Log.e(TAG, " Modbus_SetAlarmU Failed ErrorResponseException", e);
	 	  	 		  	CommunicationService.connectionLost(CommunicationService.getmDevice());
	 	  	 		  	return;
	 	  		}
	 		}
	    else {
	    	CommunicationService.connectionLost(CommunicationService.getmDevice());
	    	return;
	    }
	    // Reached only after an initialized interface accepted the write without either caught
	    // exception.
	    count = CommunicationService.mCallbacks.beginBroadcast();
		if(count > 0 ) {
		   while(count > 0) {
	  				  count--;
			  try{
				  Log.i( TAG, "*** call AllConfigSet callback ***" ) ;
				  CommunicationService.mCallbacks.getBroadcastItem(count).AllConfigSet();
		  }catch(RemoteException e){
			  Log.e(TAG, " Broadcast  AllConfigSet Failed ", e);
		  }
	    }
		}
		CommunicationService.mCallbacks.finishBroadcast();
	}
}
