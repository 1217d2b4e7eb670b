/*
 * Declares the events a client can receive. The notification methods report changes in the link or
 * in Bluetooth. The methods ending in Received carry values read back from the clamp, and those
 * ending in Set confirm that a setting was written, as with AlarmZ_Set and AlarmZ_Received.
 * realTimeMeasurementReceived carries the live stream. Every method is declared to throw
 * RemoteException, as a Binder interface requires. Stub.asInterface turns an IBinder back into a
 * callback without going through a remote proxy.
 */
package communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The events CommunicationService broadcasts to its clients. The app keeps the service in its own
 * process, so each callback is an InstanceCommunicationCallBack called directly.
 */
public interface ICommunicationServiceCallBack extends IInterface {
    void notificationDeviceConnected(String Address) throws RemoteException;

    void notificationConnectionLost(String Address) throws RemoteException;

    void notificationConnectionFailed(String Address) throws RemoteException;

    void notifyCancelConnectionAttempt(String Address) throws RemoteException;

    void notificationBluetoothTurnedOFF() throws RemoteException;

    void notifyClampFirmwareVersionNotcompatible(String DesiredVersion) throws RemoteException;

    /**
     * GraphTest registers here as a second client to hold a delivery open while the graph screen
     * starts.
     */
    void realTimeMeasurementReceived(Record pRealTimeMeasurement) throws RemoteException;

    void ModelNumberReceived(int ModelNumber) throws RemoteException;

    void serialNumberReceived(int SerialNumber) throws RemoteException;

    void calibrationDateReceived(long CalibrationDate) throws RemoteException;

    void recordsNumberReceived(int RecordsNumber) throws RemoteException;

    void configurationReceived(ConfigMisc pConfiguration) throws RemoteException;

    void PresentRecordReceived(Record pPresentRecord) throws RemoteException;

    void FirmwareVersionReceived(String FirmwareVersion) throws RemoteException;

    void BluetoothNameReceived(String BluetoothName) throws RemoteException;

    void synchronizeTimeAndDateDone(long brtcTime) throws RemoteException;

    void AlarmZ_Set(Alarm pAlarm) throws RemoteException;

    void AlarmU_Set(Alarm pAlarm) throws RemoteException;

    void AlarmI_Set(Alarm pAlarm) throws RemoteException;

    void DisplayModeChanged(boolean displayMvEnabled) throws RemoteException;

    void Z_FrequencySet(int Z_Frequency) throws RemoteException;

    void BuzzerSet(boolean buzzerEnabled) throws RemoteException;

    void BCDSerialNumberReceived(int SerialNumber) throws RemoteException;

    void AutoStopSet(boolean autoStopEnabled) throws RemoteException;

    void PreholdSet(boolean preholdEnabled) throws RemoteException;

    void BluetoothNameSet(String BluetoothName) throws RemoteException;

    void TimeFormatSet(boolean timeFormat) throws RemoteException;

    void AllConfigSet() throws RemoteException;

    void Z_FrequencyReceived(int Z_Freq) throws RemoteException;

    void AlarmZ_Received(Alarm pAlarmZ) throws RemoteException;

    void AlarmU_Received(Alarm pAlarmU) throws RemoteException;

    void AlarmI_Received(Alarm pAlarmI) throws RemoteException;

    void AlarmLOOP_Received(Alarm pAlarmLOOP) throws RemoteException;

    /**
     * ClampSettingsTest listens here for the result of getAllConfiguration. Each reading arrives
     * as its own object, and a later reading leaves the earlier object unchanged.
     */
    void ClampConfigurationRegistersReceived(ClampConfiguration pConfigurationRegisters) throws RemoteException;

    void currentDate(long brtcTime) throws RemoteException;

    /**
     * Stub only supplies the conversion; the implementers supply every event method.
     */
    public abstract static class Stub extends Binder implements ICommunicationServiceCallBack {
        /**
         * queryLocalInterface looks the interface up under this name, so a binder is only found if
         * it attached itself under exactly this string.
         */
        private static final String DESCRIPTOR = "communication.ICommunicationServiceCallBack";

        /**
         * InstanceCommunicationCallBack is a Binder that never attaches an interface, so a binder
         * that already is a callback is handed back as it is.
         */
        public static ICommunicationServiceCallBack asInterface(IBinder obj) {
            // This test comes first, so an InstanceCommunicationCallBack, which attaches no
            // interface, is returned as it is.
            if (obj instanceof ICommunicationServiceCallBack)
                return (ICommunicationServiceCallBack) obj;
            // A null binder gives a null callback instead of failing on queryLocalInterface.
            if (obj == null)
                return null;
            // This only finds an interface attached in the same process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // There is no proxy for a binder from another process, so such a binder yields null.
            return iin instanceof ICommunicationServiceCallBack ? (ICommunicationServiceCallBack) iin : null;
        }
    }
}
