/*
 * Decodes one fixed 38-byte record from a byte array into five float measurements, five integer
 * alarm and frequency values, and decoded status and hysteresis objects, and lets the result be
 * passed between Android components as a Parcelable. GenerateRecordFromBytes is the entry point.
 * It checks the length and reads each numeric field at its byte offset through ModbusInterface. It
 * also turns the status and hysteresis bytes into bit strings for Status and Hysteresis to decode.
 * The raw status and hysteresis numbers are kept next to the decoded objects. getMode reads the
 * decoded Status, so it needs a Record whose status has been set.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Record implements Parcelable {
    private static final String TAG = "Record";
    private static final boolean DEBUG = false;

    /**
     * Minimum byte count GenerateRecordFromBytes accepts; it equals INDEX_STATUS plus the four
     * status bytes, so every offset read below stays inside the array.
     */
    public final static int RECORD_LENGTH       = 38;

    /**
     * Byte offsets into the record array; the five float fields start four bytes apart, the four
     * alarm fields two bytes apart.
     */
    public final static int INDEX_Z       = 0 ;
    public final static int INDEX_R       = 4 ;
    public final static int INDEX_L       = 8 ;
    public final static int INDEX_I       = 12;
    public final static int INDEX_U       = 16;
    public final static int INDEX_ALARM_Z = 20;
    public final static int INDEX_ALARM_U = 22;
    public final static int INDEX_ALARM_I = 24;
    public final static int INDEX_ALARM_LOOP = 26;
    public final static int INDEX_FREQUENCY  = 28;

    /**
     * The two hysteresis bytes at 32 and 33 and the four status bytes at 34 to 37 are read twice:
     * once as numbers and once, bit by bit, as strings.
     */
    public final static int INDEX_HYSTERESIS  = 32;
    public final static int INDEX_STATUS  = 34;

    /**
     * Rebuilds a Record through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {

                public Record createFromParcel(Parcel in) {
                    return new Record(in);
                }

                public Record[] newArray(int size) {
                    return new Record[size];
                }
    };

    private float Z_value = 0.0f;
    private float R_value = 0.0f;
    private float L_value = 0.0f;
    private float I_value = 0.0f;
    private float U_value = 0.0f;

    private int AlarmZ_value = 0;
    private int AlarmU_value = 0;
    private int AlarmI_value = 0;
    private int AlarmLoop_value = 0;
    private int Frequency_value = 0;

    /**
     * Decoded flag objects; both stay null on a Record built with the no-argument constructor
     * until a setter or GenerateRecordFromBytes fills them.
     */
    private Status Status_value;
    private Hysteresis Hysteresis_value;

    /**
     * Raw numeric forms of the status and hysteresis bytes, kept alongside the decoded objects and
     * carried through the parcel.
     */
    private long    Status_Integer      = 0L;
    private int     Hysteresis_Integer  = 0;


    public Record(){};

    public Record(Parcel parcel) {readFromParcel(parcel);};

    /**
     * Returns null instead of throwing when fewer than RECORD_LENGTH bytes arrive, so callers must
     * check the result; bytes past index 37 are ignored. value must not be null, since its length
     * is read first.
     */
    static public Record GenerateRecordFromBytes(byte[] value) throws Exception
    {
        if (value.length < Record.RECORD_LENGTH)
        {
            Log.e(TAG,">GenerateRecordFromBytes error "+value.length+"<"+Record.RECORD_LENGTH);
            return null;
        }
        Record record = new Record();
        record.setZ_value(ModbusInterface.Modbus_ParseFloatFromRecord(value,Record.INDEX_Z));
        record.setR_value(ModbusInterface.Modbus_ParseFloatFromRecord(value, Record.INDEX_R));
        record.setL_value(ModbusInterface.Modbus_ParseFloatFromRecord(value, Record.INDEX_L));
        record.setI_value(ModbusInterface.Modbus_ParseFloatFromRecord(value, Record.INDEX_I));
        record.setU_value(ModbusInterface.Modbus_ParseFloatFromRecord(value, Record.INDEX_U));
        record.setAlarmZ_value(ModbusInterface.Modbus_ParseIntFromRecord(value, Record.INDEX_ALARM_Z));
        record.setAlarmU_value(ModbusInterface.Modbus_ParseIntFromRecord(value, Record.INDEX_ALARM_U));
        record.setAlarmI_value(ModbusInterface.Modbus_ParseIntFromRecord(value,Record.INDEX_ALARM_I));
        record.setAlarmLoop_value(ModbusInterface.Modbus_ParseIntFromRecord(value,Record.INDEX_ALARM_LOOP));
        record.setFrequency_value(ModbusInterface.Modbus_ParseIntFromRecord(value, Record.INDEX_FREQUENCY));
        // Both bit strings come from the same bytes that the next two lines parse as numbers, so
        // the flag objects and the raw integers describe one reading.
        String status_bits = GetStatusFromRecord(value);
        String hyst_bits = GetHysteresisFromRecord(value);
        record.Status_Integer = ModbusInterface.Modbus_ParseLongFromRecord(value, Record.INDEX_STATUS);
        record.Hysteresis_Integer = ModbusInterface.Modbus_ParseIntFromRecord(value, Record.INDEX_HYSTERESIS);

        // generateStatusFromBits always gets a 32-character string here, above its 24-character
        // minimum, so it does not take its null path for input that passed the length check above.
        record.setStatus_value(Status.generateStatusFromBits(status_bits));
        record.setHysteresis_value(Hysteresis.generateHysteresisFromBits(hyst_bits));

        return record;
    }

    /**
     * Concatenates the four status bytes as 8-character binary groups, first byte first, giving 32
     * characters whose char 0 is the top bit of byte 34. The & 0xFF maps a negative byte into
     * 0..255, so -1 yields "11111111" rather than 32 ones. %8s left-pads with spaces and replace
     * turns them into zeros, e.g. 5 becomes "101", then "     101", then "00000101".
     */
    public static String GetStatusFromRecord(byte[] record_data) throws Exception {
        String status = String.format("%8s",Integer.toBinaryString(record_data[INDEX_STATUS + 0] & 0xFF)).replace(' ', '0');
        status += String.format("%8s",Integer.toBinaryString(record_data[INDEX_STATUS + 1] & 0xFF)).replace(' ', '0');
        status += String.format("%8s",Integer.toBinaryString(record_data[INDEX_STATUS + 2] & 0xFF)).replace(' ', '0');
        status += String.format("%8s",Integer.toBinaryString(record_data[INDEX_STATUS + 3] & 0xFF)).replace(' ', '0');
        return status;
    }
    /**
     * Same conversion as GetStatusFromRecord over the two hysteresis bytes, giving a 16-character
     * string.
     */
    public static String GetHysteresisFromRecord(byte[] record_data) throws Exception {
        String hyst = String.format("%8s",Integer.toBinaryString(record_data[INDEX_HYSTERESIS + 0] & 0xFF)).replace(' ', '0');
        hyst += String.format("%8s",Integer.toBinaryString(record_data[INDEX_HYSTERESIS + 1] & 0xFF)).replace(' ', '0');
        return hyst;
    }

    public float getZ_value() { return Z_value; }

    public float getR_value() { return R_value; }

    public float getL_value() {return L_value; }

    public float getI_value() { return I_value; }

    public float getU_value() { return U_value; }

    public int getAlarmZ_value() { return AlarmZ_value; }

    public int getAlarmU_value() { return AlarmU_value; }

    public int getAlarmI_value() { return AlarmI_value; }

    public int getAlarmLoop_value() { return AlarmLoop_value; }

    public int getFrequency_value() { return Frequency_value; }

    public Status getStatus_value() { return Status_value; }

    public Hysteresis getHysteresis_value() { return Hysteresis_value; }

    public long getStatus_Integer() {return Status_Integer; }

    public void setStatus_Integer(long status_Integer) { Status_Integer = status_Integer; }

    public int getHysteresis_Integer() { return Hysteresis_Integer; }

    public void setHysteresis_Integer(int hysteresis_Integer) { Hysteresis_Integer = hysteresis_Integer; }

    public void setZ_value(float z_value) { Z_value = z_value; }

    public void setR_value(float r_value) { R_value = r_value; }

    public void setL_value(float l_value) { L_value = l_value; }

    public void setI_value(float i_value) { I_value = i_value; }

    public void setU_value(float u_value) { U_value = u_value; }

    public void setAlarmZ_value(int alarmZ_value) { AlarmZ_value = alarmZ_value; }

    public void setAlarmU_value(int alarmU_value) { AlarmU_value = alarmU_value; }

    public void setAlarmI_value(int alarmI_value) { AlarmI_value = alarmI_value; }

    public void setAlarmLoop_value(int alarmLoop_value) { AlarmLoop_value = alarmLoop_value; }

    public void setFrequency_value(int frequency_value) { Frequency_value = frequency_value; }

    public void setStatus_value(Status status_value) { Status_value = status_value; }

    public void setHysteresis_value(Hysteresis hysteresis_value) { Hysteresis_value = hysteresis_value; }

    // 0 = neither flag, 1 = ohm/ampere, 2 = ohm/ampere in advanced mode
    public int getMode()
    {
        // Advanced mode only counts inside the ohm/ampere branch: AdvancedMode true with OhmAmpere
        // false still returns 0. Status_value must be non-null here, or the call throws
        // NullPointerException.
        int return_value = 0;

        if (Status_value.isOhmAmpere()) {
            return_value = 1;
            if (Status_value.isAdvancedMode()) {
                return_value = 2;
            }
        }

        return return_value;
    }



    /**
     * Returns 0 because the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order here is the parcel format; readFromParcel must read the same types in the
        // same order, or every later field is read from the wrong bytes.
        dest.writeFloat(Z_value);
        dest.writeFloat(R_value);
        dest.writeFloat(L_value);
        dest.writeFloat(I_value);
        dest.writeFloat(U_value);
        dest.writeInt(AlarmZ_value);
        dest.writeInt(AlarmU_value);
        dest.writeInt(AlarmI_value);
        dest.writeInt(AlarmLoop_value);
        dest.writeInt(Frequency_value);
        dest.writeLong(Status_Integer);
        dest.writeInt(Hysteresis_Integer);
        // The nested Status goes last, written through its own writeToParcel.
        dest.writeParcelable(Status_value, flags);

    }

    /**
     * Mirror of writeToParcel; the Status is read with Status's class loader so its CREATOR can be
     * found.
     */
    private void readFromParcel(Parcel input) {
        Z_value = input.readFloat();
        R_value = input.readFloat();
        L_value = input.readFloat();
        I_value = input.readFloat();
        U_value = input.readFloat();
        AlarmZ_value = input.readInt();
        AlarmU_value = input.readInt();
        AlarmI_value = input.readInt();
        AlarmLoop_value = input.readInt();
        Frequency_value = input.readInt();
        Status_Integer  = input.readLong();
        Hysteresis_Integer = input.readInt();
        Status_value = input.readParcelable(Status.class.getClassLoader());
    }

}
