/*
 * Defines a cross-process Binder interface for a Bluetooth measurement service. Through it a
 * client pairs and connects BluetoothDevice objects, reads and sets the device list and states,
 * and sends clamp commands for alarms, dates, names, buzzer and real-time measurement.
 * Stub.asInterface turns an IBinder into this interface: the Stub itself when the service shares
 * the process, a Proxy otherwise. Each Proxy method writes the descriptor token and its arguments
 * into a Parcel and calls transact with a fixed code; Stub.onTransact reads them in the same order
 * and calls the implementation. A once-settable default takes calls the remote side does not
 * recognize.
 */
package communication;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because a call may cross processes. Arguments and results
 * are types a Parcel can carry: primitives, String, BluetoothDevice, ClampConfiguration and lists
 * of Device, plus the callback interface, which travels as a binder reference. Many methods named
 * get return void, so over this interface they hand back nothing; their reply holds only the
 * exception header written by onTransact.
 */
public interface ICommunicationService extends IInterface {
    /**
     * Sent as a strong binder reference rather than as a copy, so the service can invoke the
     * callback's methods later, across processes.
     */
    void registerCallBack(final ICommunicationServiceCallBack iCommunicationServiceCallBack) throws RemoteException;

    /**
     * Passes the callback's binder in the same way as registerCallBack; matching it to an earlier
     * registration is left to the implementation of this method.
     */
    void unregisterCallBack(final ICommunicationServiceCallBack iCommunicationServiceCallBack) throws RemoteException;

    /**
     * This and the other methods taking a BluetoothDevice send it after a leading int marker: 1
     * followed by the device's parcel, or 0 alone for null. A null device therefore reaches the
     * implementation as null instead of failing in the proxy.
     */
    void launchPairDevice(final BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * Same device encoding as launchPairDevice, under its own transaction code.
     */
    void launchUnPairDevice(final BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * The device crosses with the same 1-or-0 null marker as the other pairing calls.
     */
    void launchCancelBond(final BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * prepareConnection, connect and disconnect take the device the same way as the pairing calls
     * and return nothing; the connection state can be checked afterwards with isDeviceConnected or
     * isDeviceConnecting, which do return a value.
     */
    void prepareConnection(final BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * The bond state travels as a plain int; nothing on either side of the wire checks it against
     * a range, so the meaning of each value is fixed by the implementation.
     */
    int getServiceBondState() throws RemoteException;

    /**
     * Written with writeInt and read back with readInt, so any int value, including negative ones,
     * arrives unchanged.
     */
    void setServiceBondState(final int bondState) throws RemoteException;

    /**
     * Because the proxy transacts with flags 0, the caller waits only until the service's connect
     * method returns.
     */
    void connect(final BluetoothDevice bluetoothDevice) throws RemoteException;

    void disconnect(final BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * The list is flattened with writeTypedList and rebuilt by the caller into a new ArrayList
     * through Device.CREATOR, so adding to or removing from the returned list does not change the
     * service's own list. A null list is written as a length of -1 and comes back as null.
     */
    List<Device> getmdevicesArrayList() throws RemoteException;

    /**
     * The list crosses element by element in the same typed-list format; an empty list arrives as
     * an empty list, and null as null.
     */
    void setmdevicesArrayList(final List<Device> list) throws RemoteException;

    /**
     * Returned as a raw int read from the reply; the proxy gives it no meaning.
     */
    int getServiceState() throws RemoteException;

    /**
     * Both status queries encode their boolean result as an int, 1 for true and 0 for false; the
     * proxy treats any nonzero value as true.
     */
    boolean isDeviceConnected(final BluetoothDevice bluetoothDevice) throws RemoteException;

    boolean isDeviceConnecting(final BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * The flag is sent as 1 or 0 and decoded by onTransact with != 0.
     */
    void cancelConnectingThread(final boolean cancel) throws RemoteException;

    /**
     * The address string is passed through as given, null included, since Parcel strings may be
     * null; the position comes back as an int read after the exception header.
     */
    int getDeviceposition(final String deviceAddress) throws RemoteException;

    /**
     * Both name queries return a String that may arrive as null, since writeString and readString
     * carry null values.
     */
    String getClamp_Bluetooth_Name() throws RemoteException;

    String getPrefixName() throws RemoteException;

    /**
     * The name is written as a Parcel string with no length or content check on either side of the
     * wire.
     */
    void setBluetoothName(final String name) throws RemoteException;

    /**
     * This and the other void get methods send only the descriptor token and receive only the
     * exception header, so a caller cannot obtain the requested value from the return of the call
     * itself.
     */
    void getFirmwareVersion() throws RemoteException;

    /**
     * The mode is an int passed unchanged; its valid values are not checked here.
     */
    void startRealTimeMeasurement(final int mode) throws RemoteException;

    /**
     * Takes no arguments; the request holds only the descriptor token.
     */
    void stopRealTimeMeasurement() throws RemoteException;

    /**
     * Has its own code, distinct from setBluetoothName's, and sends only the token.
     */
    void getBluetoothName() throws RemoteException;

    void getModelNumber() throws RemoteException;

    void getConfiguration() throws RemoteException;

    void getSerialNumber() throws RemoteException;

    void getFabricationDate() throws RemoteException;

    void getCalibrationDate() throws RemoteException;

    void getCurrentDate() throws RemoteException;

    /**
     * This and the following single-flag setters encode their boolean as an int, 1 for true and 0
     * for false, which onTransact turns back into a boolean with != 0.
     */
    void setBuzzer(final boolean enabled) throws RemoteException;

    void setAutoStop(final boolean enabled) throws RemoteException;

    void setPrehold(final boolean enabled) throws RemoteException;

    void setTimeFormat(final boolean enabled) throws RemoteException;

    void changeDisplayMode(final boolean enabled) throws RemoteException;

    /**
     * The three alarm setters share one wire layout: the threshold int, then enabled as 1 or 0,
     * then option as 1 or 0, read back in that order. For example setAlarmI(250, true, false)
     * writes the token, then 250, 1 and 0.
     */
    void setAlarmI(final int threshold, final boolean enabled, final boolean option) throws RemoteException;

    void setAlarmZ(final int threshold, final boolean enabled, final boolean option) throws RemoteException;

    void setAlarmU(final int threshold, final boolean enabled, final boolean option) throws RemoteException;

    /**
     * The four alarm reads take no arguments, and none of them passes an alarm value back over
     * this interface.
     */
    void getAlarmI() throws RemoteException;

    void getAlarmZ() throws RemoteException;

    void getAlarmU() throws RemoteException;

    void getAlarmLOOP() throws RemoteException;

    /**
     * The frequency is an int written with writeInt; no range applies on either side of the wire.
     */
    void setZ_Frequency(final int frequency) throws RemoteException;

    void getZ_Frequency() throws RemoteException;

    /**
     * The time is a 64-bit long written with writeLong and read with readLong, so a full
     * millisecond timestamp crosses without being cut to an int.
     */
    void synchronizeTimeAndDate(final long timeMillis) throws RemoteException;

    /**
     * Neither of these two calls returns a count or a record through the call itself.
     */
    void getRecordsNumber() throws RemoteException;

    void getPresentRecord() throws RemoteException;

    /**
     * Returns void, so unlike setAllConfiguration no ClampConfiguration is carried by this call in
     * either direction.
     */
    void getAllConfiguration() throws RemoteException;

    /**
     * The configuration is sent with the same 1-or-0 null marker as BluetoothDevice arguments,
     * followed by the object's own writeToParcel output when present.
     */
    void setAllConfiguration(final ClampConfiguration clampConfiguration) throws RemoteException;

    /**
     * The service side extends this class and implements the interface methods; onTransact unpacks
     * each incoming Parcel and calls the matching method on this object. As a Binder, an instance
     * can be handed to clients, which wrap it with asInterface.
     */
    public abstract static class Stub extends Binder implements ICommunicationService {
        /**
         * Every call is checked against this token. The Proxy writes it with writeInterfaceToken
         * and onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "communication.ICommunicationService";
        /**
         * These codes are the wire contract between the Proxy and onTransact, and they run 1 to 49
         * in the order the methods are declared. A new method should take 50 rather than
         * shift the existing codes, because a client built against the old numbering would
         * otherwise invoke a different operation.
         */
        static final int TRANSACTION_cancelConnectingThread = 16;
        /**
         * The constants are listed by name rather than by number. When adding one, check that its
         * value is not already taken: two equal codes would give duplicate case labels in
         * onTransact, which does not compile.
         */
        static final int TRANSACTION_changeDisplayMode = 35;
        static final int TRANSACTION_connect = 9;
        static final int TRANSACTION_disconnect = 10;
        static final int TRANSACTION_getAlarmI = 39;
        static final int TRANSACTION_getAlarmLOOP = 42;
        static final int TRANSACTION_getAlarmU = 41;
        static final int TRANSACTION_getAlarmZ = 40;
        static final int TRANSACTION_getAllConfiguration = 48;
        static final int TRANSACTION_getBluetoothName = 24;
        static final int TRANSACTION_getCalibrationDate = 29;
        static final int TRANSACTION_getClamp_Bluetooth_Name = 18;
        static final int TRANSACTION_getConfiguration = 26;
        static final int TRANSACTION_getCurrentDate = 30;
        static final int TRANSACTION_getDeviceposition = 17;
        static final int TRANSACTION_getFabricationDate = 28;
        static final int TRANSACTION_getFirmwareVersion = 21;
        static final int TRANSACTION_getModelNumber = 25;
        static final int TRANSACTION_getPrefixName = 19;
        static final int TRANSACTION_getPresentRecord = 47;
        static final int TRANSACTION_getRecordsNumber = 46;
        static final int TRANSACTION_getSerialNumber = 27;
        static final int TRANSACTION_getServiceBondState = 7;
        static final int TRANSACTION_getServiceState = 13;
        static final int TRANSACTION_getZ_Frequency = 44;
        static final int TRANSACTION_getmdevicesArrayList = 11;
        static final int TRANSACTION_isDeviceConnected = 14;
        static final int TRANSACTION_isDeviceConnecting = 15;
        static final int TRANSACTION_launchCancelBond = 5;
        static final int TRANSACTION_launchPairDevice = 3;
        static final int TRANSACTION_launchUnPairDevice = 4;
        static final int TRANSACTION_prepareConnection = 6;
        static final int TRANSACTION_registerCallBack = 1;
        static final int TRANSACTION_setAlarmI = 36;
        static final int TRANSACTION_setAlarmU = 38;
        static final int TRANSACTION_setAlarmZ = 37;
        static final int TRANSACTION_setAllConfiguration = 49;
        static final int TRANSACTION_setAutoStop = 32;
        static final int TRANSACTION_setBluetoothName = 20;
        static final int TRANSACTION_setBuzzer = 31;
        static final int TRANSACTION_setPrehold = 33;
        static final int TRANSACTION_setServiceBondState = 8;
        static final int TRANSACTION_setTimeFormat = 34;
        static final int TRANSACTION_setZ_Frequency = 43;
        static final int TRANSACTION_setmdevicesArrayList = 12;
        static final int TRANSACTION_startRealTimeMeasurement = 22;
        static final int TRANSACTION_stopRealTimeMeasurement = 23;
        static final int TRANSACTION_synchronizeTimeAndDate = 45;
        static final int TRANSACTION_unregisterCallBack = 2;

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it when client and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null rather than a proxy, so callers must check the result before
         * use.
         */
        public static ICommunicationService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder is a local Binder that
            // called attachInterface with this descriptor. In that case calls go straight to the
            // Stub's Java methods on the caller's thread, with no Parcel and no transact.
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor that does not implement
            // ICommunicationService fails the instanceof test, and its binder is wrapped in a
            // Proxy instead.
            if (localInterface != null && localInterface instanceof ICommunicationService) {
                return (ICommunicationService) localInterface;
            }
            // A new Proxy is created on every call, so two calls with the same binder give two
            // distinct proxy objects that share one remote binder.
            return new Proxy(binder);
        }

        /**
         * Returns the single process-wide fallback held in Proxy.sDefaultImpl, or null when none
         * has been set.
         */
        public static ICommunicationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set only once: any call after a non-null value was stored throws
         * IllegalStateException. Passing null stores nothing and returns false, so it can be
         * repeated without error and leaves a later non-null call free to succeed.
         */
        public static boolean setDefaultImpl(final ICommunicationService sDefaultImpl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }

        /**
         * The Stub is its own binder: it is what a service hands out and what the client-side
         * Proxy reaches through transact.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming transaction. Each case checks the descriptor
         * token, reads the arguments in exactly the order the Proxy wrote them, calls the
         * implementation, then writes the exception header followed by any return value. Returning
         * true tells the framework the code was handled. An exception thrown by the implementation
         * escapes this method; the framework can pass some exception types back, where the Proxy's
         * readException rethrows them.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor
            if (code != INTERFACE_TRANSACTION) {
                // Cases are independent and their order has no effect; each one ends in return
                // true, so there is no fall-through between them.
                switch (code) {
                    default: {
                        // Codes not named here go to Binder.onTransact, which handles the
                        // framework's own codes and returns false for the rest. A false result
                        // reaches the Proxy as the return value of transact and triggers its
                        // fallback check.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case TRANSACTION_setAllConfiguration: {
                        // enforceInterface reads the token the Proxy wrote first and throws
                        // SecurityException if it differs from DESCRIPTOR, so a parcel meant for
                        // another interface is rejected before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        ClampConfiguration clampConfiguration;
                        // A marker of 0 means the caller passed null; any nonzero marker means a
                        // ClampConfiguration follows.
                        if (data.readInt() != 0) {
                            // CREATOR rebuilds the object from the fields written by
                            // ClampConfiguration.writeToParcel on the client side, so the two must
                            // stay in step.
                            clampConfiguration = ClampConfiguration.CREATOR.createFromParcel(data);
                        } else {
                            clampConfiguration = null;
                        }
                        // setAllConfiguration can therefore receive null, and the implementation
                        // has to allow for it.
                        this.setAllConfiguration(clampConfiguration);
                        // writeNoException must come before any result, because the Proxy's
                        // readException reads this header first from the start of the reply.
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getAllConfiguration: {
                        data.enforceInterface(DESCRIPTOR);
                        // No result is written after the header, matching the Proxy's
                        // getAllConfiguration, which reads nothing more.
                        this.getAllConfiguration();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getPresentRecord: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getPresentRecord();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getRecordsNumber: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getRecordsNumber();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_synchronizeTimeAndDate: {
                        data.enforceInterface(DESCRIPTOR);
                        // A single 64-bit read mirrors the Proxy's writeLong; reading an int here
                        // would take only part of the value.
                        this.synchronizeTimeAndDate(data.readLong());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getZ_Frequency: {
                        data.enforceInterface(DESCRIPTOR);
                        // Nothing beyond the token is read, and the void result leaves only the
                        // header in the reply.
                        this.getZ_Frequency();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setZ_Frequency: {
                        data.enforceInterface(DESCRIPTOR);
                        // The frequency int is passed to the implementation without any check.
                        this.setZ_Frequency(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getAlarmLOOP: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getAlarmLOOP();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getAlarmU: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getAlarmU();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getAlarmZ: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getAlarmZ();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getAlarmI: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getAlarmI();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setAlarmU: {
                        data.enforceInterface(DESCRIPTOR);
                        // The three reads must stay in the Proxy's write order: threshold, then
                        // enabled, then option. Because all three travel as ints, swapping two of
                        // them would not fail; it would silently pass a flag as the threshold or
                        // the reverse.
                        final int threshold = data.readInt();
                        // Any nonzero int counts as true, so a parcel carrying 2 or -1 here is
                        // taken as enabled.
                        final boolean enabled = data.readInt() != 0;
                        final boolean option = data.readInt() != 0;
                        this.setAlarmU(threshold, enabled, option);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setAlarmZ: {
                        data.enforceInterface(DESCRIPTOR);
                        final int threshold = data.readInt();
                        final boolean enabled = data.readInt() != 0;
                        final boolean option = data.readInt() != 0;
                        // Same three-int layout as setAlarmU, under its own code.
                        this.setAlarmZ(threshold, enabled, option);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setAlarmI: {
                        data.enforceInterface(DESCRIPTOR);
                        final int threshold = data.readInt();
                        final boolean enabled = data.readInt() != 0;
                        final boolean option = data.readInt() != 0;
                        // Reads threshold, enabled and option in the same order as the other two
                        // alarm cases.
                        this.setAlarmI(threshold, enabled, option);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_changeDisplayMode: {
                        data.enforceInterface(DESCRIPTOR);
                        // Like the other single-flag setters, the flag arrives as an int and only
                        // 0 counts as false.
                        final boolean changeDisplayMode = data.readInt() != 0;
                        this.changeDisplayMode(changeDisplayMode);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setTimeFormat: {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean timeFormat = data.readInt() != 0;
                        this.setTimeFormat(timeFormat);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setPrehold: {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean prehold = data.readInt() != 0;
                        this.setPrehold(prehold);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setAutoStop: {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean autoStop = data.readInt() != 0;
                        this.setAutoStop(autoStop);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setBuzzer: {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean buzzer = data.readInt() != 0;
                        this.setBuzzer(buzzer);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getCurrentDate: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getCurrentDate();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getCalibrationDate: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getCalibrationDate();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getFabricationDate: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getFabricationDate();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getSerialNumber: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getSerialNumber();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getConfiguration: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getConfiguration();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getModelNumber: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getModelNumber();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getBluetoothName: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getBluetoothName();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_stopRealTimeMeasurement: {
                        data.enforceInterface(DESCRIPTOR);
                        // Only the token is checked; stopping needs no argument.
                        this.stopRealTimeMeasurement();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_startRealTimeMeasurement: {
                        data.enforceInterface(DESCRIPTOR);
                        // The mode int reaches startRealTimeMeasurement unchanged; checking its
                        // range is left to the implementation.
                        this.startRealTimeMeasurement(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getFirmwareVersion: {
                        data.enforceInterface(DESCRIPTOR);
                        this.getFirmwareVersion();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setBluetoothName: {
                        data.enforceInterface(DESCRIPTOR);
                        // readString returns null when the Proxy wrote a null name, so
                        // setBluetoothName can receive null.
                        this.setBluetoothName(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getPrefixName: {
                        data.enforceInterface(DESCRIPTOR);
                        // The result is computed before anything is written to the reply, so if
                        // getPrefixName throws, this case writes neither header nor string.
                        final String prefixName = this.getPrefixName();
                        reply.writeNoException();
                        // The string follows the header, and the Proxy reads them in that same
                        // order; a null result is written and read back as null.
                        reply.writeString(prefixName);
                        return true;
                    }
                    case TRANSACTION_getClamp_Bluetooth_Name: {
                        data.enforceInterface(DESCRIPTOR);
                        final String clamp_Bluetooth_Name = this.getClamp_Bluetooth_Name();
                        reply.writeNoException();
                        reply.writeString(clamp_Bluetooth_Name);
                        return true;
                    }
                    case TRANSACTION_getDeviceposition: {
                        data.enforceInterface(DESCRIPTOR);
                        // The address read here may be null.
                        final int deviceposition = this.getDeviceposition(data.readString());
                        reply.writeNoException();
                        // Written after the header, where the Proxy's readInt expects it.
                        reply.writeInt(deviceposition);
                        return true;
                    }
                    case TRANSACTION_cancelConnectingThread: {
                        data.enforceInterface(DESCRIPTOR);
                        // The cancel flag is decoded from its int form before the call.
                        final boolean cancel = data.readInt() != 0;
                        this.cancelConnectingThread(cancel);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_isDeviceConnecting: {
                        data.enforceInterface(DESCRIPTOR);
                        // The device starts as null and is rebuilt only when the marker is
                        // nonzero, matching the Proxy, which writes 1 and the device, or 0 alone.
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        final boolean deviceConnecting = this.isDeviceConnecting(bluetoothDevice);
                        reply.writeNoException();
                        // The boolean result travels as 1 or 0; the Proxy tests it with != 0.
                        reply.writeInt(deviceConnecting ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_isDeviceConnected: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        final boolean deviceConnected = this.isDeviceConnected(bluetoothDevice);
                        reply.writeNoException();
                        // Same 1-or-0 encoding as isDeviceConnecting.
                        reply.writeInt(deviceConnected ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_getServiceState: {
                        data.enforceInterface(DESCRIPTOR);
                        // getServiceState's int is written raw after the header.
                        final int serviceState = this.getServiceState();
                        reply.writeNoException();
                        reply.writeInt(serviceState);
                        return true;
                    }
                    case TRANSACTION_setmdevicesArrayList: {
                        data.enforceInterface(DESCRIPTOR);
                        // createTypedArrayList reads the length the Proxy wrote with
                        // writeTypedList and rebuilds each element with Device.CREATOR. A length
                        // of -1 yields null, so setmdevicesArrayList can receive null.
                        this.setmdevicesArrayList(data.createTypedArrayList(Device.CREATOR));
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getmdevicesArrayList: {
                        data.enforceInterface(DESCRIPTOR);
                        final List<Device> mdevicesArrayList = this.getmdevicesArrayList();
                        reply.writeNoException();
                        // writeTypedList writes the length, or -1 for null, then each element's
                        // parcel; the Proxy reverses this with createTypedArrayList.
                        reply.writeTypedList(mdevicesArrayList);
                        return true;
                    }
                    case TRANSACTION_disconnect: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        // disconnect receives null when the client passed no device.
                        this.disconnect(bluetoothDevice);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_connect: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        // connect likewise receives null for a 0 marker.
                        this.connect(bluetoothDevice);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setServiceBondState: {
                        data.enforceInterface(DESCRIPTOR);
                        // The bond state int is forwarded as read, with no check against any set
                        // of values.
                        this.setServiceBondState(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getServiceBondState: {
                        data.enforceInterface(DESCRIPTOR);
                        // The int from getServiceBondState goes back raw after the header.
                        final int serviceBondState = this.getServiceBondState();
                        reply.writeNoException();
                        reply.writeInt(serviceBondState);
                        return true;
                    }
                    case TRANSACTION_prepareConnection: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        // prepareConnection, like the pairing calls below, gets the device rebuilt
                        // from the marker and parcel, or null.
                        this.prepareConnection(bluetoothDevice);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_launchCancelBond: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        this.launchCancelBond(bluetoothDevice);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_launchUnPairDevice: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        this.launchUnPairDevice(bluetoothDevice);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_launchPairDevice: {
                        data.enforceInterface(DESCRIPTOR);
                        BluetoothDevice bluetoothDevice = null;
                        if (data.readInt() != 0) {
                            bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                        }
                        this.launchPairDevice(bluetoothDevice);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_unregisterCallBack: {
                        data.enforceInterface(DESCRIPTOR);
                        // readStrongBinder returns the binder reference the Proxy wrote, and
                        // ICommunicationServiceCallBack.Stub.asInterface wraps it before
                        // unregisterCallBack sees it.
                        this.unregisterCallBack(ICommunicationServiceCallBack.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_registerCallBack: {
                        data.enforceInterface(DESCRIPTOR);
                        // The unpacking matches unregistration: the callback binder is read and
                        // wrapped through ICommunicationServiceCallBack.Stub.asInterface before
                        // registerCallBack runs.
                        this.registerCallBack(ICommunicationServiceCallBack.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                }
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements ICommunicationService {
            /**
             * Shared by every Proxy in the process and written only through Stub.setDefaultImpl;
             * each Proxy method calls it when the remote side does not handle the transaction
             * code.
             */
            public static ICommunicationService sDefaultImpl;
            /**
             * The remote service's binder. Every call goes through its transact, and it is
             * assigned only in the constructor.
             */
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this Proxy, so passing the result to
                // Stub.asInterface again gives a new Proxy over the same binder.
                return this.mRemote;
            }

            /**
             * Each Proxy method follows the same steps: obtain two pooled Parcels, write the token
             * and arguments, and call transact with flags 0, so the caller blocks until the
             * service replies. It then reads the exception header and any result. The Parcels are
             * recycled in finally, so they return to the pool whether the call returns, falls back
             * or throws.
             */
            @Override
            public void cancelConnectingThread(final boolean cancel) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, the form onTransact decodes.
                    data.writeInt(cancel ? 1 : 0);
                    // transact returns false when the receiving onTransact does not handle the
                    // code. Only then, and only when a default implementation is set, is the call
                    // handed to that default instead. With no default set, execution continues to
                    // readException on the unhandled reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_cancelConnectingThread, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelConnectingThread(cancel);
                        return;
                    }
                    // readException reads the header written by writeNoException; if the service
                    // wrote an exception instead, it is rethrown here in the caller's process.
                    reply.readException();
                } 
                finally {
                    // After recycle a Parcel must not be touched again, which is why every result
                    // is read inside the try before these lines run.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void changeDisplayMode(final boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag goes out as 1 or 0.
                    data.writeInt(enabled ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_changeDisplayMode, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().changeDisplayMode(enabled);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connect(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells onTransact whether a device follows: 1 and the
                    // device's own parcel, or 0 alone for null.
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        // Flags 0 means a plain write, with no parcelable-write flag set.
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_connect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default receives the very device object the caller passed, with no
                        // parcel round trip.
                        Stub.getDefaultImpl().connect(bluetoothDevice);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_disconnect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().disconnect(bluetoothDevice);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAlarmI() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, since getAlarmI takes no arguments, and nothing
                    // but the exception header is read back.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAlarmI, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAlarmI();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAlarmLOOP() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAlarmLOOP, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAlarmLOOP();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAlarmU() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAlarmU, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAlarmU();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAlarmZ() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAlarmZ, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAlarmZ();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAllConfiguration() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reply carries no configuration; getAllConfiguration returns void on both
                    // sides.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAllConfiguration, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAllConfiguration();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getBluetoothName() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getBluetoothName, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getBluetoothName();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getCalibrationDate() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getCalibrationDate, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getCalibrationDate();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getClamp_Bluetooth_Name() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getClamp_Bluetooth_Name, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default's result is returned directly, and the finally block still
                        // recycles both Parcels.
                        return Stub.getDefaultImpl().getClamp_Bluetooth_Name();
                    }
                    reply.readException();
                    // The return expression is evaluated before finally runs, so the string is
                    // read before the reply is recycled. A null sent by the service comes back as
                    // null.
                    return reply.readString();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getConfiguration() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getConfiguration, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getConfiguration();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getCurrentDate() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getCurrentDate, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getCurrentDate();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDeviceposition(final String deviceAddress) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null address is legal here: writeString records null and onTransact reads
                    // it back as null.
                    data.writeString(deviceAddress);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getDeviceposition, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceposition(deviceAddress);
                    }
                    reply.readException();
                    // The int follows the exception header in the reply, so it is read only after
                    // readException has passed.
                    return reply.readInt();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getFabricationDate() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getFabricationDate, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFabricationDate();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getFirmwareVersion() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getFirmwareVersion, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFirmwareVersion();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getModelNumber() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getModelNumber, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getModelNumber();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPrefixName() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getPrefixName, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPrefixName();
                    }
                    reply.readException();
                    return reply.readString();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getPresentRecord() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getPresentRecord, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getPresentRecord();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getRecordsNumber() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getRecordsNumber, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getRecordsNumber();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getSerialNumber() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSerialNumber, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getSerialNumber();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceBondState() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getServiceBondState, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // A default's int is returned in place of a remote one.
                        return Stub.getDefaultImpl().getServiceBondState();
                    }
                    reply.readException();
                    // Raw bond state int from the service; 0 is also what Default returns.
                    return reply.readInt();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceState() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getServiceState, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceState();
                    }
                    reply.readException();
                    // The service state int is returned exactly as the service wrote it.
                    return reply.readInt();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getZ_Frequency() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getZ_Frequency, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getZ_Frequency();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<Device> getmdevicesArrayList() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getmdevicesArrayList, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getmdevicesArrayList();
                    }
                    reply.readException();
                    // Builds a new ArrayList from the reply with Device.CREATOR. If the service
                    // returned null, the -1 length in the reply yields null here, so callers must
                    // handle a null list.
                    return reply.createTypedArrayList(Device.CREATOR);
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of ICommunicationService and not an override; it exposes the token string
             * that every transaction starts with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isDeviceConnected(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_isDeviceConnected, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback's answer is returned as is; Default answers false.
                        return Stub.getDefaultImpl().isDeviceConnected(bluetoothDevice);
                    }
                    reply.readException();
                    // Decodes the service's 1 or 0, and any other nonzero value, to a boolean.
                    return reply.readInt() != 0;
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDeviceConnecting(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_isDeviceConnecting, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isDeviceConnecting(bluetoothDevice);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void launchCancelBond(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_launchCancelBond, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().launchCancelBond(bluetoothDevice);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void launchPairDevice(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_launchPairDevice, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().launchPairDevice(bluetoothDevice);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void launchUnPairDevice(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_launchUnPairDevice, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().launchUnPairDevice(bluetoothDevice);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void prepareConnection(final BluetoothDevice bluetoothDevice) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_prepareConnection, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().prepareConnection(bluetoothDevice);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallBack(final ICommunicationServiceCallBack communicationServiceCallBack) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here. The
                    // service side then receives null.
                    // writeStrongBinder passes a reference to the callback's binder. The service
                    // can call back into this process for as long as it holds that reference.
                    data.writeStrongBinder(communicationServiceCallBack != null ? communicationServiceCallBack.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_registerCallBack, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback gets the callback object itself, not its binder.
                        Stub.getDefaultImpl().registerCallBack(communicationServiceCallBack);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAlarmI(final int threshold, final boolean enabled, final boolean option) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(threshold);
                    data.writeInt(enabled ? 1 : 0);
                    // optionValue holds the same 1 or 0 that the ternary gives enabled on the line
                    // above; both end up as ints for onTransact.
                    int optionValue;
                    if (option) {
                        optionValue = 1;
                    }
                    else {
                        optionValue = 0;
                    }
                    // Wire order after the token is threshold, enabled, option, matching the reads
                    // in onTransact. For setAlarmI(-5, false, true) the ints written are -5, 0 and
                    // 1; a negative threshold is not rejected here.
                    data.writeInt(optionValue);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setAlarmI, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAlarmI(threshold, enabled, option);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAlarmU(final int threshold, final boolean enabled, final boolean option) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same threshold-first layout as setAlarmI, sent under TRANSACTION_setAlarmU.
                    data.writeInt(threshold);
                    data.writeInt(enabled ? 1 : 0);
                    int optionValue;
                    if (option) {
                        optionValue = 1;
                    }
                    else {
                        optionValue = 0;
                    }
                    data.writeInt(optionValue);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setAlarmU, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAlarmU(threshold, enabled, option);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAlarmZ(final int threshold, final boolean enabled, final boolean option) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same threshold-first layout, sent under TRANSACTION_setAlarmZ.
                    data.writeInt(threshold);
                    data.writeInt(enabled ? 1 : 0);
                    int optionValue;
                    if (option) {
                        optionValue = 1;
                    }
                    else {
                        optionValue = 0;
                    }
                    data.writeInt(optionValue);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setAlarmZ, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAlarmZ(threshold, enabled, option);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAllConfiguration(final ClampConfiguration clampConfiguration) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1-or-0 marker lets null travel; onTransact then passes null to
                    // setAllConfiguration.
                    if (clampConfiguration != null) {
                        data.writeInt(1);
                        // ClampConfiguration writes its own fields here; onTransact rebuilds it
                        // with ClampConfiguration.CREATOR, so the two must agree on field order.
                        clampConfiguration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_setAllConfiguration, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default receives the caller's ClampConfiguration object directly,
                        // not a rebuilt copy.
                        Stub.getDefaultImpl().setAllConfiguration(clampConfiguration);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAutoStop(final boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setAutoStop, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAutoStop(enabled);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setBluetoothName(final String name) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Passes the name unchanged, null included, as a Parcel string.
                    data.writeString(name);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setBluetoothName, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setBluetoothName(name);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setBuzzer(final boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setBuzzer, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setBuzzer(enabled);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPrehold(final boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setPrehold, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPrehold(enabled);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setServiceBondState(final int bondState) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The bond state goes out as a plain int with no check.
                    data.writeInt(bondState);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setServiceBondState, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setServiceBondState(bondState);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTimeFormat(final boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setTimeFormat, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setTimeFormat(enabled);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setZ_Frequency(final int frequency) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(frequency);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setZ_Frequency, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setZ_Frequency(frequency);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setmdevicesArrayList(final List<Device> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count, or -1 for a null list, then each
                    // Device's own parcel; onTransact reverses this with createTypedArrayList.
                    data.writeTypedList(list);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setmdevicesArrayList, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default gets the caller's own list object.
                        Stub.getDefaultImpl().setmdevicesArrayList(list);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startRealTimeMeasurement(final int mode) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mode int is sent as given.
                    data.writeInt(mode);
                    if (!this.mRemote.transact(Stub.TRANSACTION_startRealTimeMeasurement, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startRealTimeMeasurement(mode);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopRealTimeMeasurement() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent.
                    if (!this.mRemote.transact(Stub.TRANSACTION_stopRealTimeMeasurement, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopRealTimeMeasurement();
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void synchronizeTimeAndDate(final long timeMillis) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a 64-bit long so a millisecond timestamp is not cut to 32 bits;
                    // onTransact reads it with readLong.
                    data.writeLong(timeMillis);
                    if (!this.mRemote.transact(Stub.TRANSACTION_synchronizeTimeAndDate, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().synchronizeTimeAndDate(timeMillis);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallBack(final ICommunicationServiceCallBack communicationServiceCallBack) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes out as a null binder, as in registerCallBack.
                    data.writeStrongBinder(communicationServiceCallBack != null ? communicationServiceCallBack.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_unregisterCallBack, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallBack(communicationServiceCallBack);
                        return;
                    }
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A do-nothing implementation: each void method returns at once, and the methods with results
     * answer null, 0 or false. Its asBinder returns null, so it has no binder to send to another
     * process. It can serve as the object passed to Stub.setDefaultImpl.
     */
    public static class Default implements ICommunicationService {
        @Override
        public IBinder asBinder() {
            // Null because this object is not backed by any Binder.
            return null;
        }

        @Override
        public void cancelConnectingThread(final boolean cancel) throws RemoteException {}

        @Override
        public void changeDisplayMode(final boolean enabled) throws RemoteException {}

        @Override
        public void connect(final BluetoothDevice bluetoothDevice) throws RemoteException {}

        @Override
        public void disconnect(final BluetoothDevice bluetoothDevice) throws RemoteException {}

        @Override
        public void getAlarmI() throws RemoteException {}

        @Override
        public void getAlarmLOOP() throws RemoteException {}

        @Override
        public void getAlarmU() throws RemoteException {}

        @Override
        public void getAlarmZ() throws RemoteException {}

        @Override
        public void getAllConfiguration() throws RemoteException {}

        @Override
        public void getBluetoothName() throws RemoteException {}

        @Override
        public void getCalibrationDate() throws RemoteException {}

        @Override
        public String getClamp_Bluetooth_Name() throws RemoteException {
            // Null with no lookup; getPrefixName below answers the same.
            return null;
        }

        @Override
        public void getConfiguration() throws RemoteException {}

        @Override
        public void getCurrentDate() throws RemoteException {}

        @Override
        public int getDeviceposition(final String deviceAddress) throws RemoteException {
            // Returns 0 without looking at the address.
            return 0;
        }

        @Override
        public void getFabricationDate() throws RemoteException {}

        @Override
        public void getFirmwareVersion() throws RemoteException {}

        @Override
        public void getModelNumber() throws RemoteException {}

        @Override
        public String getPrefixName() throws RemoteException {
            return null;
        }

        @Override
        public void getPresentRecord() throws RemoteException {}

        @Override
        public void getRecordsNumber() throws RemoteException {}

        @Override
        public void getSerialNumber() throws RemoteException {}

        @Override
        public int getServiceBondState() throws RemoteException {
            // 0 for both state queries, with no state kept.
            return 0;
        }

        @Override
        public int getServiceState() throws RemoteException {
            return 0;
        }

        @Override
        public void getZ_Frequency() throws RemoteException {}

        @Override
        public List<Device> getmdevicesArrayList() throws RemoteException {
            // Null rather than an empty list, so callers iterating the result must check for null.
            return null;
        }

        @Override
        public boolean isDeviceConnected(final BluetoothDevice bluetoothDevice) throws RemoteException {
            // false for both status queries, whatever device is passed, null included.
            return false;
        }

        @Override
        public boolean isDeviceConnecting(final BluetoothDevice bluetoothDevice) throws RemoteException {
            return false;
        }

        @Override
        public void launchCancelBond(final BluetoothDevice bluetoothDevice) throws RemoteException {}

        @Override
        public void launchPairDevice(final BluetoothDevice bluetoothDevice) throws RemoteException {}

        @Override
        public void launchUnPairDevice(final BluetoothDevice bluetoothDevice) throws RemoteException {}

        @Override
        public void prepareConnection(final BluetoothDevice bluetoothDevice) throws RemoteException {}

        /**
         * Registration does nothing here and keeps no reference to the callback, so nothing will
         * ever call back through it.
         */
        @Override
        public void registerCallBack(final ICommunicationServiceCallBack iCommunicationServiceCallBack) throws RemoteException {}

        /**
         * The alarm setters ignore all three arguments.
         */
        @Override
        public void setAlarmI(final int threshold, final boolean enabled, final boolean option) throws RemoteException {}

        @Override
        public void setAlarmU(final int threshold, final boolean enabled, final boolean option) throws RemoteException {}

        @Override
        public void setAlarmZ(final int threshold, final boolean enabled, final boolean option) throws RemoteException {}

        @Override
        public void setAllConfiguration(final ClampConfiguration clampConfiguration) throws RemoteException {}

        @Override
        public void setAutoStop(final boolean enabled) throws RemoteException {}

        @Override
        public void setBluetoothName(final String name) throws RemoteException {}

        @Override
        public void setBuzzer(final boolean enabled) throws RemoteException {}

        @Override
        public void setPrehold(final boolean enabled) throws RemoteException {}

        @Override
        public void setServiceBondState(final int bondState) throws RemoteException {}

        @Override
        public void setTimeFormat(final boolean enabled) throws RemoteException {}

        @Override
        public void setZ_Frequency(final int frequency) throws RemoteException {}

        @Override
        public void setmdevicesArrayList(final List<Device> list) throws RemoteException {}

        @Override
        public void startRealTimeMeasurement(final int mode) throws RemoteException {}

        @Override
        public void stopRealTimeMeasurement() throws RemoteException {}

        /**
         * The timestamp is ignored.
         */
        @Override
        public void synchronizeTimeAndDate(final long timeMillis) throws RemoteException {}

        @Override
        public void unregisterCallBack(final ICommunicationServiceCallBack iCommunicationServiceCallBack) throws RemoteException {}
    }
}
