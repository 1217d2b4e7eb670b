/*
 * Converts the clamp's configuration register block to and from objects. The block is a 22-byte
 * image made of four 4-byte alarm blocks (Z, U, I, LOOP), a 2-byte misc-flag word, a 2-byte Z
 * frequency and 2 reserved bytes. Decoding copies each slice into a scratch array and hands it to
 * Alarm, ConfigMisc or StreamUtils. Encoding runs the same offsets in reverse through
 * ConvertAlarmToBytes, ConvertConfigMiscToBytes and StreamUtils, so the offset constants define
 * the layout for both directions. The misc word's reserved bits travel through a static field of
 * ConfigMisc, so encoding depends on an earlier decode.
 */
package communication;

import ModbusInterface.StreamUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class ClampConfiguration implements Parcelable {

    /*ClampConfig_Reg_t*/
    private Alarm AlarmZ;                      // struct     Alarm_t
    private Alarm AlarmU;                      // struct     Alarm_t
    private Alarm AlarmI;                      // struct     Alarm_t
    private Alarm AlarmLOOP;                   // struct     Alarm_t
    private ConfigMisc configMisc;             // struct     ConfigMisc_t
    private short ZFrequency;                // uint16_t
    private short Reserved;                  // uint16_t
    private static boolean DEBUG = false;
    private static String TAG = "ClampConfiguration";

    public static Parcelable.Creator<ClampConfiguration> CREATOR;

    public ClampConfiguration() {

    }

    private static final int ALARM_SIZE = 4;
    private static final int ALARMZ_INDEX = 0;
    private static final int ALARMU_INDEX = ALARMZ_INDEX + ALARM_SIZE;
    private static final int ALARMI_INDEX = ALARMU_INDEX + ALARM_SIZE;
    private static final int ALARMLOOP_INDEX = ALARMI_INDEX + ALARM_SIZE;
    private static final int CONFIGMISC_INDEX = ALARMLOOP_INDEX + ALARM_SIZE;
    private static final int CONFIGMISC_SIZE = 2;
    private static final int ZFREQUENCY_INDEX = CONFIGMISC_INDEX + CONFIGMISC_SIZE;
    private static final int ZFREQUENCY_SIZE = 2;
    private static final int RESERVED_INDEX = ZFREQUENCY_INDEX + ZFREQUENCY_SIZE;
    private static final int RESERVED_SIZE = 2;

    /**
     * clampConfigRegisters needs at least 22 bytes, or an arraycopy throws
     * IndexOutOfBoundsException. One 4-byte data buffer is reused for all four alarms. This works
     * because generateAlarmObjectFromBytes copies the threshold out and reads bytes 2 and 3 into
     * fields before the next copy overwrites them.
     */
    public static ClampConfiguration generateClampConfigurationFromBytes(byte[] clampConfigRegisters) {
        ClampConfiguration clampConfiguration = new ClampConfiguration();
        byte[] data = new byte[ALARM_SIZE];
        //------------------------ ALARM_T
        //------------------ AlarmZ (ALARM_SIZE)
        System.arraycopy(clampConfigRegisters, ALARMZ_INDEX, data, 0, ALARM_SIZE);
        clampConfiguration.setAlarmZ(Alarm.generateAlarmObjectFromBytes(data));
        //------------------ AlarmU (32)
        System.arraycopy(clampConfigRegisters, ALARMU_INDEX, data, 0, ALARM_SIZE);
        clampConfiguration.setAlarmU(Alarm.generateAlarmObjectFromBytes(data));
        //------------------ AlarmI (32)
        System.arraycopy(clampConfigRegisters, ALARMI_INDEX, data, 0, ALARM_SIZE);
        clampConfiguration.setAlarmI(Alarm.generateAlarmObjectFromBytes(data));
        //------------------ AlarmLOOP (32)
        System.arraycopy(clampConfigRegisters, ALARMLOOP_INDEX, data, 0, ALARM_SIZE);
        clampConfiguration.setAlarmLOOP(Alarm.generateAlarmObjectFromBytes(data));

        //------------------------ ConfigMisc (16)
        byte[] registerAtIndex = new byte[CONFIGMISC_SIZE];
        System.arraycopy(clampConfigRegisters, CONFIGMISC_INDEX, registerAtIndex, 0, CONFIGMISC_SIZE);
        // Byte 16 is rendered first, so in bin1 + bin0 its top bit lands at string index 0, which
        // ConfigMisc reads as the buzzer flag; bytes 0x80 0x00 give "1000000000000000". The string
        // is always 16 characters, so ConfigMisc's length check passes and the result is never
        // null here.
        String bin1 = String.format("%8s", Integer.toBinaryString(registerAtIndex[0] & 0xFF)).replace(' ', '0');
        String bin0 = String.format("%8s", Integer.toBinaryString(registerAtIndex[1] & 0xFF)).replace(' ', '0');
        clampConfiguration.setConfigMisc(ConfigMisc.generateConfigMiscFromBits(bin1 + bin0));
        //------------------------ ZFrequency
        data = new byte[ZFREQUENCY_SIZE];
        System.arraycopy(clampConfigRegisters, ZFREQUENCY_INDEX, data, 0, ZFREQUENCY_SIZE);
        clampConfiguration.setZFrequency(StreamUtils.convertToShorts(data)[0]);

        //------------------------ Reserved
        data = new byte[RESERVED_SIZE];
        System.arraycopy(clampConfigRegisters, RESERVED_INDEX, data, 0, RESERVED_SIZE);
        clampConfiguration.setReserved(StreamUtils.convertToShorts(data)[0]);

        return clampConfiguration;
    }

    /**
     * Output has two bytes per register and must be at least 22 bytes for the copies below. Values
     * come from the instance passed.
     */
    public static byte[] generateBytesFromClampConfigurationStruct(ClampConfiguration clampConfigurationObj) {
        //------------------------ ALARM_T
        byte[] result = new byte[ModbusInterface.CLAMP_CONFIG_REG_SIZE_Val*2];
        // ALARMZ
        byte[] AlarmZBytes  = ConvertAlarmToBytes(clampConfigurationObj.getAlarmZ());
        // Each block is copied from the front of its converted array to its fixed offset, which
        // reproduces the decode layout. A null alarm or misc object makes its converter throw
        // NullPointerException, so all five must be set before encoding.
        System.arraycopy(AlarmZBytes, 0, result, ALARMZ_INDEX, ALARM_SIZE);

        // Alarm U
        byte[] AlarmUBytes  = ConvertAlarmToBytes(clampConfigurationObj.getAlarmU());
        System.arraycopy(AlarmUBytes, 0, result, ALARMU_INDEX, ALARM_SIZE);

        // Alarm I
        byte[] AlarmIBytes  = ConvertAlarmToBytes(clampConfigurationObj.getAlarmI());
        System.arraycopy(AlarmIBytes, 0, result, ALARMI_INDEX, ALARM_SIZE);

        // Alarm LOOP
        byte[] AlarmLOOPBytes  = ConvertAlarmToBytes(clampConfigurationObj.getAlarmLOOP());
        System.arraycopy(AlarmLOOPBytes, 0, result, ALARMLOOP_INDEX, ALARM_SIZE);

        // Config Misc
        byte[] ConfigMiscBytes  = ConvertConfigMiscToBytes(clampConfigurationObj.getConfigMisc());
        // ConvertConfigMiscToBytes takes its reserved tail from ConfigMisc's static field, so the
        // reserved bits written are those of the most recent decode, not of this object.
        System.arraycopy(ConfigMiscBytes, 0, result, CONFIGMISC_INDEX, CONFIGMISC_SIZE);

        // ZFrequency
        byte[] ZFrequencyBytes  = StreamUtils.convertToBytes(clampConfigurationObj.getZFrequency());
        // Only the first ZFREQUENCY_SIZE bytes of convertToBytes' output are copied.
        System.arraycopy(ZFrequencyBytes, 0, result, ZFREQUENCY_INDEX, ZFREQUENCY_SIZE);

        // Reserved
        byte[] ReservedBytes  = StreamUtils.convertToBytes(clampConfigurationObj.getReserved());
        System.arraycopy(ReservedBytes, 0, result, RESERVED_INDEX, RESERVED_SIZE);

        return result;

    }

    public void setAlarmZ(Alarm alarmZ) {
        AlarmZ = alarmZ;
    }

    public Alarm getAlarmZ() {
        return AlarmZ;
    }

    public void setAlarmU(Alarm alarmU) {
        AlarmU = alarmU;
    }

    public Alarm getAlarmU() {
        return AlarmU;
    }

    public void setAlarmI(Alarm alarmI) {
        AlarmI = alarmI;
    }

    public Alarm getAlarmI() {
        return AlarmI;
    }

    public void setAlarmLOOP(Alarm alarmLOOP) {
        AlarmLOOP = alarmLOOP;
    }

    public Alarm getAlarmLOOP() {
        return AlarmLOOP;
    }

    public void setConfigMisc(ConfigMisc configMisc) {
        this.configMisc = configMisc;
    }

    public ConfigMisc getConfigMisc() {
        return configMisc;
    }

    public void setZFrequency(short ZFrequency) {
        this.ZFrequency = ZFrequency;
    }

    public short getZFrequency() {
        return ZFrequency;
    }



    /**
     * Reserved is private on both sides, so it only round-trips: the decoder stores the value and
     * the encoder writes it back through StreamUtils.
     */
    private void setReserved(short reserved) {
        Reserved = reserved;
    }

    private short getReserved() {
        return Reserved;
    }



    /**
     * alarmEnabled comes before boundary here, the reverse of the three-argument Alarm
     * constructor, and both are boolean, so swapped arguments still compile.
     */
    public static Alarm ClampConfig_SetAlarmFields(short threshold, boolean alarmEnabled, boolean boundary, byte hysteresis) {
        Alarm alarm = new Alarm() ;
        // 16 bits for alarm value
        alarm.setThreshold(threshold);

        // 1 bit for boundary value
        alarm.setBoundary(boundary);

        // 1 bit alarm enabled
        alarm.setAlarmEnabled(alarmEnabled);
        // 8 bits for hysteresis value
        alarm.setHysteresis(hysteresis);

        return alarm;
    }

    /**
     * Produces the 4-byte block that generateAlarmObjectFromBytes reads. THRESHOLD_SIZE / 8 = 16 /
     * 8 = 2, so the threshold fills bytes 0 and 1, the flags byte is index 2 and the hysteresis is
     * index 3.
     */
    public static byte[] ConvertAlarmToBytes(Alarm alarm) {
        byte[] result = new byte[ALARM_SIZE];
        // Threshold bits(16) 2 bytes
        byte[] threshold = StreamUtils.convertToBytes(alarm.getThreshold());
        System.arraycopy(threshold, 0, result, Alarm.THRESHOLD_INDEX, Alarm.THRESHOLD_SIZE / 8);
        // Boundary bit(1) + Enable bit(1)
        String bitString = String.format("%8s", Integer.toBinaryString(0)).replace(' ', '0');
        bitString = ModbusInterface.setBitOnString(bitString, 0, alarm.getBoundary());
        bitString = ModbusInterface.setBitOnString(bitString, 1, alarm.getAlarmEnabled());
        result[Alarm.THRESHOLD_SIZE / 8] = (byte) Integer.parseInt(bitString, 2);
        // Hysteresis
        result[3] = alarm.getHysteresis();
        return result;
    }

    /**
     * Assumes generateConfigMiscFromBits has run at least once, because the 9 low bits come from
     * the static ReservedBits that it fills.
     */
    public static byte[] ConvertConfigMiscToBytes(ConfigMisc configMisc) {
        byte[] result = new byte[2];
        // Bit 0 Buzzer_Enabled
        String bitString = String.format("%8s", Integer.toBinaryString(result[0] & 0xFF)).replace(' ', '0')
                + String.format("%8s", Integer.toBinaryString(result[1] & 0xFF)).replace(' ', '0');
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.BUZZER_ENABLED_INDEX, configMisc.isBuzzer_Enabled());
        //bit 1 AutoStop_Enabled
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.AUTOSTOP_ENABLED_INDEX, configMisc.isAutoStop_Enabled());
        //bit 2 UserMode
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.USER_MODE_INDEX, configMisc.GetUserMode());
        //bit 3 DateFormat
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.DATE_FORMAT_INDEX, configMisc.GetDateFormat());
        // bit 4 TimeFormat
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.TIME_FORMAT_INDEX, configMisc.GetTimeFormat());
        // bit 5 CircularBuffer_Enabled
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.CIRCULAR_BUFFER_ENABLED_INDEX, configMisc.isCircularBuffer_Enabled());
        // bit 6 Prehold_Enabled
        bitString = ModbusInterface.setBitOnString(bitString, ConfigMisc.PREHOLD_ENABLED_INDEX, configMisc.isPrehold_Enabled());

        // Keeps the 7 flag characters (indices 0 to 6) and appends the 9 reserved characters,
        // restoring a 16-character string.
        bitString = bitString.substring(0, ConfigMisc.RESERVED_BITS_INDEX) + ConfigMisc.getReservedBits();
        int data = Integer.parseInt(bitString, 2);



        // Splits the value high byte first to match the decoder's bin1 + bin0 order:
        // "1000000000000000" is 0x8000, giving 0x80 then 0x00.
        result[0] = (byte) ((data >> 8) & 0xFF);
        result[1] = (byte) (data & 0xFF);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
