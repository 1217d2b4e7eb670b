/*
 * Implements the ICommunicationServiceCallBack notifications with empty bodies and hands itself
 * out as the binder. The result is a listener that accepts strings, numbers, Record, Alarm,
 * ConfigMisc and ClampConfiguration values and ignores them all. A subclass can override just the
 * notifications it needs and inherit silent no-ops for the rest. Every method declares
 * RemoteException, but none throws it.
 */
package communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Extending Binder lets asBinder return this object directly, so one instance serves both as the
 * callback and as its IBinder.
 */
public  class InstanceCommunicationCallBack extends Binder implements
        ICommunicationServiceCallBack {
    public  void notificationDeviceConnected(String Address) throws RemoteException {

    }



    public  void notificationConnectionLost(String Address) throws RemoteException {

    }

    @Override
    public void notificationConnectionFailed(String Address) throws RemoteException {

    }

    @Override
    public void notifyCancelConnectionAttempt(String Address) throws RemoteException {

    }

    public  void notificationBluetoothTurnedOFF() throws RemoteException {

    }

    @Override
    public void notifyClampFirmwareVersionNotcompatible(String DesiredVersion) throws RemoteException {

    }

    public  void realTimeMeasurementReceived(Record pRealTimeMeasurement) throws RemoteException {

    }

    public  void ModelNumberReceived(int ModelNumber) throws RemoteException {

    }

    public  void serialNumberReceived(int SerialNumber) throws RemoteException {

    }

    public  void fabricationDateReceived(int FabricationDate) throws RemoteException {

    }

    @Override
    public void calibrationDateReceived(long CalibrationDate) throws RemoteException {

    }

    public  void recordsNumberReceived(int RecordsNumber) throws RemoteException {

    }

    public  void configurationReceived(ConfigMisc pConfiguration) throws RemoteException {

    }

    public  void PresentRecordReceived(Record pPresentRecord) throws RemoteException {

    }

    public  void FirmwareVersionReceived(String FirmwareVersion) throws RemoteException {

    }

    public  void BluetoothNameReceived(String BluetoothName)  throws RemoteException {

    }

    public  void synchronizeTimeAndDateDone(long brtcTime) throws RemoteException {

    }

    @Override
    public void AlarmZ_Set(Alarm pAlarm) throws RemoteException {

    }

    @Override
    public void AlarmU_Set(Alarm pAlarm) throws RemoteException {

    }

    @Override
    public void AlarmI_Set(Alarm pAlarm) throws RemoteException {

    }

    public  void DisplayModeChanged(boolean displayMvEnabled) throws RemoteException {

    }

    public  void Z_FrequencySet(int Z_Frequency) throws RemoteException {

    }

    public  void BuzzerSet(boolean buzzerEnabled) throws RemoteException {

    }

    public  void BCDSerialNumberReceived(int SerialNumber) throws RemoteException {

    }

    public  void AutoStopSet(boolean autoStopEnabled) throws RemoteException {

    }

    public  void PreholdSet(boolean preholdEnabled) throws RemoteException {

    }

    public  void BluetoothNameSet(String BluetoothName) throws RemoteException {

    }

    public  void TimeFormatSet(boolean timeFormat) throws RemoteException {

    }

    public  void AllConfigSet() throws RemoteException {

    }

    @Override
    public void Z_FrequencyReceived(int Z_Freq) throws RemoteException {

    }

    @Override
    public void AlarmZ_Received(Alarm pAlarmZ) throws RemoteException {

    }

    @Override
    public void AlarmU_Received(Alarm pAlarmU) throws RemoteException {

    }

    @Override
    public void AlarmI_Received(Alarm pAlarmI) throws RemoteException {

    }

    @Override
    public void AlarmLOOP_Received(Alarm pAlarmLOOP) throws RemoteException {

    }

    /**
     * The ClampConfiguration argument is dropped, so nothing is kept from it unless a subclass
     * stores it.
     */
    @Override
    public void ClampConfigurationRegistersReceived(ClampConfiguration pConfigurationRegisters) throws RemoteException {

    }

    /**
     * Returns this because the object is itself a Binder; every caller asking for this listener's
     * IBinder gets the same instance.
     */
    @Override
    public  IBinder asBinder() {
        return this;
    }

    @Override
    public void currentDate(long brtcTime) throws RemoteException {

    }
}
