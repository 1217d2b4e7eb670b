package communication;

import ModbusInterface.AsciiMaster;
import ModbusInterface.ErrorResponseException;
import ModbusInterface.IllegalDataTypeException;
import ModbusInterface.ModbusTransportException;
import ModbusInterface.StringUtils;

import android.os.RemoteException;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;

public class ModbusInterface {
    public final static int DEFAULT_SAMPLING_PERIOD = 500;
    public static int ALARM_SIZE = 32;
    /**
     * The default 12 equals TWENTYFOUR_BYTES_CHAR_SIZE / 2, so clamp configuration reads and
     * writes pass their size check even before a refresh.
     */
    public static int CLAMP_CONFIG_REG_SIZE_Val = 12;
    private static int CAR_INSTRUMENT_BLUETOOTH_NAME_SIZE = 64;
    private static int FSR_INSTRUMENT_BLUETOOTH_NAME_SIZE = 64;
    private static int RECORDS = 24;
    private final static boolean DEBUG = false;
    private static byte l_sRecord[];
    private static int TWENTYFOUR_BYTES_CHAR_SIZE = 24;
    private static final String TAG = "ModbusInterface";
    /**
     * Every request in this class goes to this one slave address.
     */
    private static int SLAVE_ID = 0x01;

    // register addresses of the instrument map
    private static int REGISTER_MAP_FORMAT_ADR;
    /**
     * Registers of the fixed common header. The zone readers below read only some of them.
     */
    private static int SUBSIDIARY_ID_FABRICATION_ID_ADR = 1;
    private static int INSTRUMENT_MODEL_NUMBER_ADR = 2;
    private static int INSTRUMENT_SERIAL_NUMBER_ADR = 3;
    private static int CALIBRATION_SITE_ID_ADR = 5;
    private static int CALIBRATION_DATE_ADR = 6;
    private static int NEXT_CALIBRATION_DATE_ADR = 8;
    private static int FIRMWARE_VERSION_ADR = 10;
    private static int INSTRUMENT_STATUS_ADR = 11;
    private static int MAXIMUM_COMMUNICATION_SPEED_ADR = 12;
    private static int COMMUNICATION_SPEED_ADR = 13;
    private static int SLAVE_ADDRESS_ADR = 14;
    private static int SYSTEM_DATE_ADR = 15;
    private static int LANGUAGE_ADR = 17;
    private static int GROUPED_TRIGGER_ADR = 18;
    private static int HARDWARE_VERSION_ADR = 19;
    private static int INSTRUMENT_COMMUNICATION_TIME_OUT_ADR = 20;
    private static int COMMON_INFO_RESERVED_ADR = 21;
    private static int MAPPING_VERSION_ADR = 22;
    private static int MEASURING_REG_ADR = 24;
    private static int MEASURING_REG_SIZE_ADR = 25;
    private static int CLAMP_ADJUST_REG_ADR = 26;
    private static int CLAMP_ADJUST_REG_SIZE_ADR = 27;
    private static int FACTORY_SETTINGS_ADR = 28;
    private static int FACTORY_SETTINGS_SIZE_ADR = 29;
    private static int CLAMP_CONFIG_REG_ADR = 30;
    private static int CLAMP_CONFIG_REG_SIZE_ADR = 31;
    private static int RECORDS_ADR = 32;
    private static int RECORDS_SIZE_ADR = 33;
    private static int RESERVED_ZONE_1_ADR = 34;
    private static int RESERVED_ZONE_1_SIZE_ADR = 35;
    private static int RESERVED_ZONE_2_ADR = 36;
    private static int RESERVED_ZONE_2_SIZE_ADR = 37;
    private static int RESERVED_ZONE_3_ADR = 38;
    private static int RESERVED_ZONE_3_SIZE_ADR = 39;
    private static int RECORDS_NUMBER_ADR = 40;
    private static int ERASE_ALL_RECORDS_ADR = 41;

    // zone addresses and sizes, refreshed from the instrument by Modbus_UpdateZonesAdresses
    private static int MEASURING_REG_ADR_Val = 42;
    private static int MEASURING_REG_SIZE_Val = 24;
    private static int CLAMP_ADJUST_REG_ADR_Val = 66;
    private static int CLAMP_ADJUST_REG_SIZE_Val = 208;
    private static int FACTORY_SETTINGS_ADR_Val = 208;
    private static int FACTORY_SETTINGS_SIZE_Val = 274;
    private static int CLAMP_CONFIG_REG_ADR_Val = 482;
    private static int RECORDS_ADR_Val = 494;
    private static int RECORDS_SIZE_Val = 48000;
    /**
     * The reserved-zone values are not among those refreshed, so they keep 65535.
     */
    private static int RESERVED_ZONE_1_ADR_Val = 65535;
    private static int RESERVED_ZONE_2_ADR_Val = 65535;
    private static int RESERVED_ZONE_3_ADR_Val = 65535;

    /**
     * Fixed at the default clamp config zone start of 482 and never refreshed. The alarm and misc
     * addresses below stay put even if the instrument reports another zone.
     */
    private static int ALARM_Z_ADR = 482;
    /**
     * The CAR name starts 128 past the default clamp adjust zone, at 66 + 128 = 194, and the FSR
     * name starts at 208 + 128 = 336. These constants are not refreshed by
     * Modbus_UpdateZonesAdresses.
     */
    private static int CAR_INSTRUMENT_BLUETOOTH_NAME_ADR = 66 + 128;
    private static int FSR_INSTRUMENT_BLUETOOTH_NAME_ADR = 208 + 128;
    private static int ALARM_U_ADR = ALARM_Z_ADR + 2;
    private static int ALARM_I_ADR = ALARM_Z_ADR + 4;
    private static int ALARM_LOOP_ADR = ALARM_Z_ADR + 6;
    private static int CONFIG_MISC_ADR = ALARM_Z_ADR + 8;
    private static int Z_FREQUENCY_ADR = ALARM_Z_ADR + 9;
    private static int CLAMP_CONFIG_RESERVED_ADR = ALARM_Z_ADR + 10;
    /**
     * 482 to 493 is twelve registers, matching the clamp config size of 12, and RECORDS_ADR_Val of
     * 494 follows directly.
     */
    private static int CHECKSUM_ADR = ALARM_Z_ADR + 11;
    /**
     * One loop instance is shared by all callers; every start and stop goes through it.
     */
    private static LoopGetInformation gLoopGetInformation = new LoopGetInformation();
    private static AsciiMaster mAsciiMaster;

    public static void initModbusAsciiMaster(InputStream is, OutputStream os) throws Exception {
        // The master must be created and initialised before Modbus_UpdateZonesAdresses runs,
        // because that method reads through mAsciiMaster.
        mAsciiMaster = new AsciiMaster(is, os);
        mAsciiMaster.init();
        // Initizalize static fields whose value are obtained dynamically
        Modbus_UpdateZonesAdresses();
    }

    /**
     * False both before initModbusAsciiMaster and once the master reports itself uninitialised.
     */
    public static boolean isInitialized() {
        return (mAsciiMaster != null) && mAsciiMaster.isInitialized();
    }

    /* close the modbus instance */

    public static void StopModbus() throws Exception {
        if (isInitialized()) {
            // Real-time measurement is stopped before the master is closed and destroyed, so the
            // sampling loop stops issuing requests on the stream first.
            Modbus_stopRealTimeMeasurement();
            // Closed before it is destroyed. The static reference is kept, so isInitialized then
            // relies on the master's own state.
            mAsciiMaster.close();
            mAsciiMaster.destroy();
        } else {
            Log.w(TAG, "Modbus interface is not yet initialized, nothing to do");
        }
    }

    public static void Modbus_UpdateZonesAdresses() throws Exception {
        // Runs once the master has been initialised, and overwrites the default zone addresses and
        // sizes declared above with the values the instrument reports. Every reader that uses a
        // *_Val field depends on this refresh, including the clamp configuration size check.
        MEASURING_REG_ADR_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, MEASURING_REG_ADR, 2);
        // Each read goes through the master. A failure partway leaves the earlier fields refreshed
        // and the rest at their defaults.
        MEASURING_REG_SIZE_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, MEASURING_REG_SIZE_ADR, 2);
        CLAMP_ADJUST_REG_ADR_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, CLAMP_ADJUST_REG_ADR, 2);
        CLAMP_ADJUST_REG_SIZE_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, CLAMP_ADJUST_REG_SIZE_ADR, 2);
        FACTORY_SETTINGS_ADR_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, FACTORY_SETTINGS_ADR, 2);
        FACTORY_SETTINGS_SIZE_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, FACTORY_SETTINGS_SIZE_ADR, 2);
        CLAMP_CONFIG_REG_ADR_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, CLAMP_CONFIG_REG_ADR, 2);
        CLAMP_CONFIG_REG_SIZE_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, CLAMP_CONFIG_REG_SIZE_ADR, 2);
        RECORDS_ADR_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, RECORDS_ADR, 2);
        RECORDS_SIZE_Val = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, RECORDS_SIZE_ADR, 2);

    }

    public static int Modbus_GetModelNumber() throws Exception {
        return (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, INSTRUMENT_MODEL_NUMBER_ADR, 2);
    }

    /**
     * Same register as Modbus_GetIntegerFirmwareVersion, formatted as "major.minor".
     */
    public static String Modbus_GetFirmwareVersion() throws Exception {
        int firmVersion = (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, FIRMWARE_VERSION_ADR, 2);
        return convertIntegerToVersion(firmVersion);
    }

    public static int Modbus_GetIntegerFirmwareVersion() throws Exception {
        return (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, FIRMWARE_VERSION_ADR, 2);
    }

    /**
     * Renders the register in hex as "major.minor", with the low byte shown as the two minor
     * digits. For example 0x5 gives "00.05" and 0x12 gives "00.12". For three or four hex digits,
     * the leading part comes from StringUtils.truncate and the low byte is always padded to two
     * digits: 0x0203 ends in ".03".
     */
    private static String convertIntegerToVersion(int FirmwareVersion) {
        String strFirmwareVersion = "";

        // A register value above 0xFFFF takes neither of the three- or four-digit branches,
        // leaving the leading part empty so the string starts with the dot.
        if (Integer.toHexString(FirmwareVersion).length() == 1)
            strFirmwareVersion = "00.0" + Integer.toHexString(FirmwareVersion);
        else if (Integer.toHexString(FirmwareVersion).length() == 2)
            strFirmwareVersion = "00." + Integer.toHexString(FirmwareVersion);
        else {
            if (Integer.toHexString(FirmwareVersion).length() == 3)
                strFirmwareVersion = StringUtils.truncate("0" + Integer.toHexString(FirmwareVersion), 2);
            else if (Integer.toHexString(FirmwareVersion).length() == 4)
                strFirmwareVersion = StringUtils.truncate(Integer.toHexString(FirmwareVersion), 2);

            strFirmwareVersion = strFirmwareVersion + ".";

            // The low byte is at most two hex digits, so exactly one of these branches always
            // applies.
            if (Integer.toHexString(FirmwareVersion & 0xFF).length() == 1)
                strFirmwareVersion = strFirmwareVersion + "0" + Integer.toHexString(FirmwareVersion & 0xFF);
            else if (Integer.toHexString(FirmwareVersion & 0xFF).length() == 2)
                strFirmwareVersion = strFirmwareVersion + Integer.toHexString(FirmwareVersion & 0xFF);
        }

        Log.d(TAG, "FIRMWARE_VERSION: " + strFirmwareVersion);

        return strFirmwareVersion;
    }

    public static long Modbus_GetSystemDate() throws Exception {
        long timestampSystemDate = (Long) mAsciiMaster.getValue(SLAVE_ID, 3, SYSTEM_DATE_ADR, 4);
        // The register holds seconds, and Date expects milliseconds.
        Log.d(TAG, "SYSTEM_DATE: " + new Date(1000 * timestampSystemDate));

        Log.d(TAG, ">Modbus_GetSystemDate Done ");

        // Returned in seconds, while Modbus_SetSystemDate takes milliseconds.
        return timestampSystemDate;
    }

    /**
     * @param newSystemTimeInMSec timestamp of the system date in ms (converted to seconds for the instrument)
     * @throws Exception if the communication cannot be established with the instrument
     * @brief Sets the system time of the instrument
     */
    public static void Modbus_SetSystemDate(long newSystemTimeInMSec) throws Exception {
        // The instrument stores whole seconds, so integer division drops the remainder: 1500 ms is
        // stored as 1 s.
        long newSystemTime = newSystemTimeInMSec / 1000;
        mAsciiMaster.setValue(SLAVE_ID, 3, SYSTEM_DATE_ADR, 4, Long.valueOf(newSystemTime));
    }

    public static void Modbus_startRealTimeMeasurement(int samplingPeriod) throws Exception {
        // Any running loop is stopped before a new one starts, so only one sampling loop runs at a
        // time. Calling this again just changes the period.
        if (gLoopGetInformation.isRealTimeMeasurementStarted()) {
            // Stopped first, so the loop is never started twice.
            gLoopGetInformation.Stop();
        }

        gLoopGetInformation.Start(samplingPeriod);
    }

    public static void Modbus_stopRealTimeMeasurement() {
        // Does nothing when no loop runs, so StopModbus can call it every time.
        if (gLoopGetInformation.isRealTimeMeasurementStarted()) {
            gLoopGetInformation.Stop();
        }

    }

    public static Record Modbus_GetPresentRecord() throws Exception {
        // Only this reader checks for a missing master and returns null. The other accessors
        // assume initModbusAsciiMaster has already succeeded.
        if (mAsciiMaster == null) {
            Log.e(TAG, "mAsciiMaster is null. Cannot retrieve value.");
            return null;
        }
        // l_sRecord is a shared static buffer that holds whichever record was read last.
        // Concurrent callers replace each other's bytes.
        l_sRecord = (byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, MEASURING_REG_ADR_Val, MEASURING_REG_SIZE_Val); // returns the segment to be parsed to get the records
        return Record.GenerateRecordFromBytes(l_sRecord);
    }

    public static byte[] Modbus_GetRecord(int RecordNumber) throws Exception {
        // Record n starts at RECORDS_ADR_Val + n * MEASURING_REG_SIZE_Val. With the defaults,
        // record 2 starts at 494 + 2 * 24 = 542. The live measurement layout is reused for each
        // stored record.
        l_sRecord = (byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, RECORDS_ADR_Val + RecordNumber * MEASURING_REG_SIZE_Val, MEASURING_REG_SIZE_Val); // returns the segment to be parsed to contain the records
        Record res = Record.GenerateRecordFromBytes(l_sRecord);
        Log.d(TAG, ">Modbus_GetRecord result Z = " + res.getZ_value());
        Log.d(TAG, ">Modbus_GetRecord result mode = " + (res.getStatus_value().isAdvancedMode() ? "Avancé" : "Standard"));
        Log.d(TAG, ">Modbus_GetRecord result is OhmAmpere = " + res.getStatus_value().isOhmAmpere());
        // Returns the raw bytes; the parsed Record only feeds the log lines.
        return l_sRecord;
    }

    public static float Modbus_ParseFloatFromRecord(byte[] record, int recordNumber) {
        // Big-endian IEEE 754 float of four bytes starting at recordNumber. Bytes 3F 80 00 00 give
        // 1.0f. recordNumber is a byte offset, not a record index, and it needs four bytes after
        // it.
        int floatInNbr = ((record[recordNumber] & 0xFF) << 24) |
                ((record[recordNumber + 1] & 0xFF) << 16) |
                ((record[recordNumber + 2] & 0xFF) << 8) |
                ((record[recordNumber + 3] & 0xFF) << 0);
        return Float.intBitsToFloat(floatInNbr);
    }

    public static int Modbus_ParseIntFromRecord(byte[] record, int recordNumber) {

        // Unsigned big-endian 16-bit value from two bytes, range 0 to 65535. Bytes 01 2C give 300.
        return (record[recordNumber] & 0xFF) << 8 | (record[recordNumber + 1] & 0xFF);

    }

    public static int Modbus_ParseSignedIntFromRecord(byte[] record, int recordNumber) {
        // Signed big-endian 32-bit value. Bytes FF FF FF FF give -1, not 4294967295.
        return ((record[recordNumber] & 0xFF) << 24) |
                ((record[recordNumber + 1] & 0xFF) << 16) |
                ((record[recordNumber + 2] & 0xFF) << 8) |
                (record[recordNumber + 3] & 0xFF);
    }

    public static long Modbus_ParseLongFromRecord(byte[] record, int recordNumber) throws Exception {

        // Unsigned 32-bit value. Only the first byte is widened to long before its shift, which
        // keeps a high byte positive: FF 00 00 00 gives 4278190080. The other shifts stay below
        // 2^31 in int, so they cannot turn negative.
        return ((long) (record[recordNumber] & 0xFF) << 24) |
                ((record[recordNumber + 1] & 0xFF) << 16) |
                ((record[recordNumber + 2] & 0xFF) << 8) |
                (record[recordNumber + 3] & 0xFF);
    }

    public static String Modbus_GetBluetoothNameSuffixe() throws Exception
    {

        // The read uses the fixed CAR name address, not a refreshed zone address.
        byte[] CAR_INSTRUMENT_BLUETOOTH_NAME=(byte[])mAsciiMaster.getValue(SLAVE_ID, 3, CAR_INSTRUMENT_BLUETOOTH_NAME_ADR, CAR_INSTRUMENT_BLUETOOTH_NAME_SIZE);
        return StringUtils.BytesToString(CAR_INSTRUMENT_BLUETOOTH_NAME);
    }

    public static void Modbus_SetBluetoothNameSuffixe(String suffix) throws Exception {
        // The buffer is always 64 * 2 = 128 bytes, and the bytes after the suffix stay zero. A
        // null or empty suffix writes all zeros. A suffix that encodes to more than 128 bytes
        // makes arraycopy throw before anything is sent.
        byte[] data = new byte[CAR_INSTRUMENT_BLUETOOTH_NAME_SIZE * 2];
        if (suffix != null && suffix.length() > 0) {
            // Uses the platform default charset, which is UTF-8 on Android, so a non-ASCII
            // character takes more than one byte of the 128.
            byte[] suffixBytes = suffix.getBytes();
            System.arraycopy(suffixBytes, 0, data, 0, suffixBytes.length);
        }

        mAsciiMaster.setValue(SLAVE_ID, 3, CAR_INSTRUMENT_BLUETOOTH_NAME_ADR, CAR_INSTRUMENT_BLUETOOTH_NAME_SIZE, data);

    }

    public static int Modbus_GetRecordsNumber() throws Exception {
        return (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, RECORDS_NUMBER_ADR, 2);
    }

    /**
     * Read the calibration date from the instrument.
     *
     * @return timestamp associated to the calibration date
     * @throws Exception if the communication cannot be performed
     */
    public static long Modbus_GetCalibrationDate() throws Exception {
        long res = (Long) mAsciiMaster.getValue(SLAVE_ID, 3, CALIBRATION_DATE_ADR, 4);
        Log.d(TAG, "timestamp of calibration date: " + res);

        return res;
    }

    public static Alarm Modbus_GetAlarmZ() throws Exception {
        // Each alarm is read from its fixed address; see the layout at ALARM_U_ADR.
        return Alarm.generateAlarmObjectFromBytes((byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, ALARM_Z_ADR, 19));
    }

    public static Alarm Modbus_GetAlarmI() throws Exception {
        return Alarm.generateAlarmObjectFromBytes((byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, ALARM_I_ADR, 19));
    }

    public static Alarm Modbus_GetAlarmLOOP() throws Exception {
        return Alarm.generateAlarmObjectFromBytes((byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, ALARM_LOOP_ADR, 19));
    }

    public static Alarm Modbus_GetAlarmU() throws Exception {
        return Alarm.generateAlarmObjectFromBytes((byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, ALARM_U_ADR, 19));
    }

    public static ConfigMisc Modbus_GetConfigMisc() throws Exception {
        // Only the first two bytes of the returned array are used.
        byte[] bits = (byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, CONFIG_MISC_ADR, 18);

        // bits[0] and bits[1] become a 16-character string with bits[0] first, zero-padded so that
        // each byte always takes exactly eight characters.
        String LSB = String.format("%8s", Integer.toBinaryString(bits[0] & 0xFF)).replace(' ', '0');
        String MSB = String.format("%8s", Integer.toBinaryString(bits[1] & 0xFF)).replace(' ', '0');

        return ConfigMisc.generateConfigMiscFromBits(LSB + MSB);

    }

    /**
     * @return Z frequency (in Hz)
     * @throws Exception if the communication cannot be performed
     */
    public static int Modbus_GetZ_Frequency() throws Exception {
        return (Integer) mAsciiMaster.getValue(SLAVE_ID, 3, Z_FREQUENCY_ADR, 2);
    }

    public static void Modbus_SetZ_Frequency(short Z_Frequency) throws Exception {
        // Only these four frequencies are accepted. Any other value throws before anything is
        // written to the instrument.
        if (Z_Frequency == 50 || Z_Frequency == 60 || Z_Frequency == 128 || Z_Frequency == 2083) {
            // A short holds all four values, 2083 included.
            mAsciiMaster.setValue(SLAVE_ID, 3, Z_FREQUENCY_ADR, 2, Short.valueOf(Z_Frequency));

        } else {
            throw new IllegalDataTypeException("Z_Frequency could be only 50 or 60 or 128 or 2083 ");
        }
    }

    public static byte[] Modbus_GetCharSerialNumber() throws Exception {
        return (byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, INSTRUMENT_SERIAL_NUMBER_ADR, 19);
    }

    /**
     * Reads four packed BCD bytes as eight decimal digits, high nibble first. Bytes 12 34 56 78
     * give 12345678. The result must fit in int, and any nibble above 9 counts as 0.
     */
    public static int Modbus_parseBCDIntFromrecord(byte[] data, int recordNumber) {
        // parseInt drops leading zeros, so bytes 00 00 01 23 give 123. Eight decimal digits peak
        // at 99999999, below Integer.MAX_VALUE.
        StringBuilder bcdBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            bcdBuilder.append(bcdNibbleToInt(data[recordNumber + i], true));
            bcdBuilder.append(bcdNibbleToInt(data[recordNumber + i], false));
        }
        return Integer.parseInt(bcdBuilder.toString());
    }

    /**
     * Sets the value of the I alarm threshold (in mA) and updates the settings of the instrument regarding this alarm
     *
     * @param alarmMAmpere the value of the threshold for I alarm (in mA)
     * @param buzzer       value of the buzzer bit of the alarm settings
     * @param record       value of the record bit of the alarm settings
     */
    public static void Modbus_SetAlarmI(short alarmMAmpere, boolean buzzer, boolean record) throws RemoteException, ModbusTransportException, ErrorResponseException {
        // The range is checked before any register is written. A rejected value leaves the
        // instrument unchanged.
        if ((alarmMAmpere < 1) || (alarmMAmpere > 40000)) {
            throw new IllegalDataTypeException("AlarmZ Threshold to be set must be ( >= 1 ) && ( <= 40 000) ");
        }
        SetAlarmFields(ALARM_I_ADR, alarmMAmpere, buzzer, record);
    }

    /**
     * Sets the value of the Z alarm threshold (in Ohms) and updates the settings of the instrument regarding this alarm
     *
     * @param alarmZ_Ohm the value of the threshold for Z alarm (in Ohms)
     * @param buzzer     value of the buzzer bit of the alarm settings
     * @param record     value of the record bit of the alarm settings
     */
    public static void Modbus_SetAlarmZ(short alarmZ_Ohm, boolean buzzer, boolean record) throws RemoteException, ModbusTransportException, ErrorResponseException {
        // The range is checked before any register is written. A rejected value leaves the
        // instrument unchanged.
        if ((alarmZ_Ohm < 100) || (alarmZ_Ohm > 30000)) {
            throw new IllegalDataTypeException("AlarmZ Threshold to be set must be ( >= 100 ) && ( <= 30000) ");
        }
        SetAlarmFields(ALARM_Z_ADR, alarmZ_Ohm, buzzer, record);
    }

    /**
     * Sets the value of the U alarm threshold (in mV) and updates the settings of the instrument regarding this alarm
     *
     * @param alarmMV the value of the threshold for U alarm (in mV)
     * @param buzzer  value of the buzzer bit of the alarm settings
     * @param record  value of the record bit of the alarm settings
     */
    public static void Modbus_SetAlarmU(short alarmMV, boolean buzzer, boolean record) throws RemoteException, ModbusTransportException, ErrorResponseException {
        // The range is checked before any register is written. A rejected value leaves the
        // instrument unchanged.
        if ((alarmMV < 1) || (alarmMV > 75)) {
            throw new IllegalDataTypeException("AlarmZ Threshold to be set must be ( >= 1 ) && ( <= 75) ");
        }
        SetAlarmFields(ALARM_U_ADR, alarmMV, buzzer, record);
    }

    /**
     * Sets whether the buzzer is activated or not (depending on booleanValue)
     *
     * @param booleanValue Whether the buzzer is activated or not
     * @throws Exception if the communication cannot be performed
     */
    public static void Modbus_SetBuzzer(boolean booleanValue) throws Exception {
        // Index 0 is the 0x8000 bit of the written value.
        SetBitOnConfigMiscStruct(0, booleanValue);
    }


    /**
     * Sets whether the autostop is activated or not (depending on booleanValue)
     *
     * @param booleanValue Whether Autostop is activated or not
     * @throws Exception if the communication cannot be performed
     */
    public static void Modbus_SetAutoStop(boolean booleanValue) throws Exception {
        // Index 1 is the 0x4000 bit.
        SetBitOnConfigMiscStruct(1, booleanValue);
    }


    /**
     * Sets whether the prehold feature is activated or not (depending on booleanValue)
     *
     * @param booleanValue Whether prehold feature is activated or not
     * @throws Exception if the communication cannot be performed
     */
    public static void Modbus_SetPrehold(boolean booleanValue) throws Exception {
        // Index 6 is the 0x0200 bit.
        SetBitOnConfigMiscStruct(6, booleanValue);
    }


    /**
     * Sets the time format bit of the miscellaneous settings
     *
     * @param booleanValue value of the time format bit
     * @throws Exception if the communication cannot be performed
     */
    public static void Modbus_SetTimeFormat(boolean booleanValue) throws Exception {
        // Index 4 is the 0x0800 bit.
        SetBitOnConfigMiscStruct(4, booleanValue);
    }


    /**
     * Sets whether the the advanced user mode is activated or not
     *
     * @param booleanValue whether the the advanced user mode is activated or not
     * @throws Exception if the communication cannot be performed
     */
    public static void Modbus_SetUserMode(boolean booleanValue) throws Exception {
        // Index 2 is the 0x2000 bit.
        SetBitOnConfigMiscStruct(2, booleanValue);
    }

    /**
     * Writes the data related to an alarm threshold in the instrument (the alarm is identified by the given address alarmAddressInInstrument)
     *
     * @param alarmAddressInInstrument the address of the alarm registers in the instrument of the alarm concerned
     * @param threshold                the value of the threshold for the alarm (in mA or Ohm or mV)
     * @param buzzer                   value of the buzzer bit of the alarm settings
     * @param record                   value of the record bit of the alarm settings
     */
    private static void SetAlarmFields(int alarmAddressInInstrument, short threshold, boolean buzzer, boolean record) throws ModbusTransportException, ErrorResponseException {
        // The threshold is written first. If the later range update fails, the new threshold is
        // already stored in the instrument.
        mAsciiMaster.setValue(SLAVE_ID, 3, alarmAddressInInstrument, 2, Short.valueOf(threshold));

        // This is a read-modify-write of the range register just after the threshold. Only the
        // record and buzzer flags are changed, and the other bits the instrument holds are written
        // back unchanged.
        byte[] bits = (byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, alarmAddressInInstrument + 1 /*the address of alarm range*/, 18);
        String LSB = String.format("%8s", Integer.toBinaryString(bits[0] & 0xFF)).replace(' ', '0');
        String MSB = String.format("%8s", Integer.toBinaryString(bits[1] & 0xFF)).replace(' ', '0');


        // bits[0] is placed first, so it becomes the high byte of the value written back. String
        // index 0 is therefore the 0x8000 bit of that value, and index 1 is the 0x4000 bit.
        String AlarmRangeBitsFields = LSB + MSB;

        AlarmRangeBitsFields = setBitOnString(AlarmRangeBitsFields, 0, record); //RECORD
        AlarmRangeBitsFields = setBitOnString(AlarmRangeBitsFields, 1, buzzer); //BUZZER

        // A 16-character binary string parses to 0..65535, so it always fits in an Integer.
        mAsciiMaster.setValue(SLAVE_ID, 3, alarmAddressInInstrument + 1 /*the address of alarm range*/, 2, Integer.valueOf(Integer.parseInt(AlarmRangeBitsFields, 2)));

    }

    /**
     * Write the data related to the configuration of miscellaneous settings in the instrument
     *
     * @param misc_number, the index of the miscelleneous setting bit
     * @param bit_value,   the new value of the bit
     * @throws Exception if the communication cannot be performed
     */
    private static void SetBitOnConfigMiscStruct(int misc_number, boolean bit_value) throws Exception {
        // Same read-modify-write as the alarm range. misc_number counts from the leftmost
        // character of bits[0] followed by bits[1], so index 0 is the 0x8000 bit of the written
        // value. Buzzer uses 0, autostop 1, user mode 2, time format 4 and prehold 6.
        byte[] bits = (byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, CONFIG_MISC_ADR, 18);

        String LSB = String.format("%8s", Integer.toBinaryString(bits[0] & 0xFF)).replace(' ', '0');
        String MSB = String.format("%8s", Integer.toBinaryString(bits[1] & 0xFF)).replace(' ', '0');

        String ConfigMiscBitsFields = LSB + MSB;

        // set the bit value at the given place
        ConfigMiscBitsFields = setBitOnString(ConfigMiscBitsFields, misc_number, bit_value);

        // A 16-character binary string parses to 0..65535, so the value fits the register.
        int newValue = Integer.parseInt(ConfigMiscBitsFields, 2);
        mAsciiMaster.setValue(SLAVE_ID, 3, CONFIG_MISC_ADR, 2, Integer.valueOf(newValue));

    }

    /**
     * Sets the nth character of a binary string to '1' or '0'
     *
     * @param str     the binary string
     * @param index   index of the character to change
     * @param boolVal true for '1', false for '0'
     * @return The binary string after performing the operation
     */
    public static String setBitOnString(String str, int index, boolean boolVal) {
        // index must lie within 0..str.length()-1, or setCharAt throws
        // StringIndexOutOfBoundsException. The input string itself is left unchanged.
        StringBuffer strBuf = new StringBuffer(str);
        if (boolVal) {
            strBuf.setCharAt(index, '1');
        } else {
            strBuf.setCharAt(index, '0');
        }
        return strBuf.toString();
    }

    /**
     * Read the clamp configuration registers of the instrument
     *
     * @return the clamp configuration read from the instrument
     * @throws Exception if the communication cannot be performed
     */
    public static ClampConfiguration Modbus_GetClampConfigurationRegisters() throws ModbusTransportException, ErrorResponseException {
        /* If the size of the configuration register does not match */
        if (CLAMP_CONFIG_REG_SIZE_Val != (TWENTYFOUR_BYTES_CHAR_SIZE / 2)) {
            // The size may have been refreshed from the instrument, so this throws when the
            // instrument reports a zone of other than 12 registers.
            throw new IllegalDataTypeException("CLAMP_CONFIG_REG_SIZE_Val != TWENTYFOUR_BYTES_CHAR_SIZE, new DataType must be defined");
        }
        // Reads at the refreshed zone address, unlike the alarm accessors, which use the fixed
        // 482.
        return ClampConfiguration.generateClampConfigurationFromBytes((byte[]) mAsciiMaster.getValue(SLAVE_ID, 3, CLAMP_CONFIG_REG_ADR_Val, 21));

    }

    /**
     * Write the data related to the configuration of the clamps in the instrument
     *
     * @param clampConfig the clamp configuration to write
     * @throws Exception if the communication cannot be performed
     */
    public static void Modbus_SetClampConfigurationRegisters(ClampConfiguration clampConfig) throws ModbusTransportException, ErrorResponseException {
        /* If the size of the configuration register does not match */
        if (CLAMP_CONFIG_REG_SIZE_Val != (TWENTYFOUR_BYTES_CHAR_SIZE / 2)) {
            // This guard is the same one used by the reader, so reads and writes accept the same
            // layout.
            throw new IllegalDataTypeException("CLAMP_CONFIG_REG_SIZE_Val != TWENTYFOUR_BYTES_CHAR_SIZE, new DataType must be defined");
        }
        /* Set the new parameters of the sampling clamps */
        mAsciiMaster.setValue(SLAVE_ID, 3, CLAMP_CONFIG_REG_ADR_Val, 21, ClampConfiguration.generateBytesFromClampConfigurationStruct(clampConfig));
    }

    /**
     * Converts bcd to its nibble hex equivelent
     *
     * @param bcdValue The value of the nibble
     * @param higher   Whether it is the higher 4 bits or the lower ones
     * @return An integer 0-9
     */
    private static int bcdNibbleToInt(byte bcdValue, boolean higher) {
        int val_tmp = bcdValue;
        if (higher) {
            // The byte is sign-extended when it becomes an int, but the mask below keeps only the
            // four wanted bits. So 0x95 still gives 9 for the high nibble and 5 for the low one.
            val_tmp = val_tmp >> 4;
        }
        val_tmp = val_tmp & 0XF;
        if (val_tmp > 9) val_tmp = 0;
        return val_tmp;
    }


}
