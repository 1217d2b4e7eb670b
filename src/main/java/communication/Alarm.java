/*
 * Holds one alarm setting (a threshold, two flags and a hysteresis byte) and builds it from a
 * 4-byte block: bytes 0 and 1 give the threshold, the top two bits of byte 2 give the flags, and
 * byte 3 gives the hysteresis. ClampConfiguration.ConvertAlarmToBytes writes the same layout back,
 * so the bit positions here and there must stay in step.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;

public class Alarm implements Parcelable
{
    private static final String TAG = "Alarm";
    private static final boolean DEBUG = false;

    public static final byte ALARM_LENGTH = 32;
    /**
     * ALARM_LENGTH / 2 = 32 / 2 = 16, the threshold's width in bits; ClampConfiguration divides it
     * by 8 to get both the 2 threshold bytes and the flags byte's offset of 2.
     */
    public static final byte THRESHOLD_SIZE = ALARM_LENGTH / 2;
    // bit index definition
    public static final byte THRESHOLD_INDEX = 0;
    public static final byte BOUNDARY_INDEX = 0;
    /**
     * Indices count characters of the padded binary string, so index 0 is bit 7 (0x80) of the
     * flags byte and index 1 is bit 6 (0x40).
     */
    public static final byte ALARM_ENABLED_INDEX = BOUNDARY_INDEX + 1;
    public static final byte HYSTERESIS_INDEX = ALARM_ENABLED_INDEX + 7;

    /*Alarm_t*/
    private int Threshold;       // 16bits Value of the threshold
    private boolean Boundary;    // 1bit 0: >value alarm set; 1:<value alarm set
    private boolean Alarm_Enabled;  // 1bit ON/OFF alarm
    private byte Hysteresis;        // 8bits

    public Alarm()
    {

    }


    public int getThreshold()
    {
        return Threshold;
    }

    /**
     * Decodes the threshold through ModbusInterface; generateAlarmObjectFromBytes passes it a
     * fresh 2-byte copy. The int overload below takes an already decoded value.
     */
    private void setThreshold(byte[] data)
    {

        this.Threshold = ModbusInterface.Modbus_ParseIntFromRecord(data, 0);
    }

    public void setThreshold(int threshold)
    {
        this.Threshold = threshold;
    }

    public boolean getBoundary()
    {
        return Boundary;
    }

    public void setBoundary(boolean boundary)
    {
        Boundary = boundary;
    }

    public boolean getAlarmEnabled()
    {
        return Alarm_Enabled;
    }

    public void setAlarmEnabled(boolean alarmEnabled)
    {
        Alarm_Enabled = alarmEnabled;
    }


    public byte getHysteresis()
    {
        return Hysteresis;
    }

    public void setHysteresis(byte hysteresis)
    {
        Hysteresis = hysteresis;
    }
    /**
     * Hysteresis is not set here, so it keeps the Java default of 0.
     */
    public Alarm(short threshold, boolean boundary, boolean alarmEnabled) {
        Threshold = threshold ;
        Boundary = boundary ;
        Alarm_Enabled = alarmEnabled ;
    }
    /**
     * data needs at least 4 bytes, or the arraycopy or the index reads throw
     * IndexOutOfBoundsException. Example: with byte 2 = 0x80 the string is "10000000", so boundary
     * is true and enabled is false.
     */
    public static Alarm generateAlarmObjectFromBytes(byte[] data) {
        Alarm alarm = new Alarm();
        // first register (2 bytes) holds the threshold
        byte[] register = new byte[2];
        System.arraycopy(data, 0, register, 0, 2);
        alarm.setThreshold(register);


        /*Construct bin from data array ---- Boundary*/
        // The mask keeps a negative byte from giving 32 digits, and padding to 8 makes charAt(0)
        // the top bit: 0x05 becomes "00000101".
        String bin2 = String.format("%8s", Integer.toBinaryString(data[2] & 0xFF)).replace(' ', '0');

        alarm.setBoundary(bin2.charAt(BOUNDARY_INDEX) != '0');
        alarm.setAlarmEnabled(bin2.charAt(ALARM_ENABLED_INDEX) != '0');

        // Stored as the raw signed byte, so 0xC8 comes back from getHysteresis as -56.
        alarm.setHysteresis(data[3]);
        return alarm;
    }

    @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
        }

        public static Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>()
        {
            @Override
            public Alarm createFromParcel(Parcel source)
            {
            return new Alarm();
            }

            @Override
            public Alarm[] newArray(int size)
            {
                return null;
            }

        };
    }
