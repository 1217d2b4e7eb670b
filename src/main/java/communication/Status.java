/*
 * Holds 23 boolean device flags, decodes them from a string of '0'/'1' characters, and moves them
 * through an Android Parcel. generateStatusFromBits reads each flag from a fixed character
 * position in a bit string of at least 24 characters, such as the 32-character string Record
 * builds from its four status bytes. setStatusNewValue works on the string side only: it returns a
 * copy of a bit string with one position forced to '1' or '0', without touching any Status object.
 * writeToParcel and readFromParcel move the flags one byte each in one fixed order, and toString
 * lists them for logging.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Status implements Parcelable {

    private static final String TAG = "Status";
    /**
     * With DEBUG true, generateStatusFromBits and setStatusNewValue write debug log lines on every
     * call.
     */
    private static final boolean DEBUG = true;

    /**
     * Minimum length of the bit string, one more than the highest index read (23).
     */
    public final static byte STATUS_LENGTH = 24;
    /**
     * Character positions in the bit string, counted from its first character.
     */
    public final static byte NOISE_INDEX = 0 ;
    public final static byte LOWBAT_INDEX = 1 ;
    public final static byte NEAR_LOWBAT_INDEX = 2 ;
    public final static byte PREHOLD_INDEX = 3 ;
    public final static byte HOLD_INDEX = 4 ;
    public final static byte ADVANCEDMODE_INDEX = 5 ;
    public final static byte AUTOSTOP_INDEX = 6 ;
    public final static byte OHMAMPERE_INDEX = 7 ;
    public final static byte ZALARM_LOWER_INDEX = 8 ;
    public final static byte ZALARM_UPPER_INDEX = 9 ;
    public final static byte U_ALARM_TRIGGER_INDEX = 10 ;
    public final static byte I_ALARM_TRIGGER_INDEX = 11 ;
    public final static byte LOOP_ALARM_TRIGGER_INDEX = 12 ;
    public final static byte U_ALARM_ENABLED_INDEX = 13 ;
    public final static byte I_ALARM_ENABLED_INDEX = 14 ;
    public final static byte LOOP_ALARM_ENABLED_INDEX = 15 ;
    public final static byte Z_ALARM_UP_INDEX = 16 ;
    public final static byte Z_ALARM_DOWN_INDEX = 17 ;
    public final static byte THRESHOLD_GROUND_VOLTAGE_INDEX = 18 ;
    public final static byte HIGH_Z_LOOP_INDEX = 19 ;
    public final static byte R_EQUAL_Z_INDEX = 20 ;
    public final static byte CLAMP_IS_OPENED_INDEX = 21;
    /**
     * ClampIsOpened sits at 21 and BuzzerOn at 23, so character 22 feeds no flag and its value is
     * ignored when decoding.
     */
    public final static byte BUZZER_STATUS_INDEX = 23;

    /**
     * Builds a Status through the Parcel constructor, which expects the 23 bytes writeToParcel
     * produces.
     */
    public static final Parcelable.Creator<Status> CREATOR
            = new Parcelable.Creator<Status>() {
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    /**
     * Every flag starts false, so a Status from the no-argument constructor reports no condition
     * set.
     */
    private boolean Noise = false;
    private boolean LowBat = false;
    private boolean NearLowBat = false;
    private boolean Prehold = false;
    private boolean Hold = false;
    private boolean AdvancedMode = false;
    private boolean AutoStop = false;
    private boolean OhmAmpere = false;
    private boolean Z_Alarm_Lower = false;
    private boolean Z_Alarm_Upper = false;
    private boolean U_Alarm_Trigger = false;
    private boolean I_Alarm_Trigger = false;
    private boolean Loop_Alarm_Trigger = false;
    private boolean U_Alarm_Enabled = false;
    private boolean I_Alarm_Enabled = false;
    private boolean Loop_Alarm_Enabled = false;
    private boolean Z_Alarm_UP = false;
    private boolean Z_Alarm_DOWN = false;
    private boolean Threshold_Ground_Voltage = false;
    private boolean High_Z_Loop = false;
    private boolean R_Equal_Z = false;
    private boolean ClampIsOpened = false;
    private boolean BuzzerOn = false;

    public Status(){};

    /**
     * Fills every flag from the parcel in writeToParcel's order.
     */
    public Status(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Only the first 24 characters matter; a 32-character string from Record leaves positions 24
     * to 31 unread. Any character other than '0' counts as set, so a space or '2' would read as
     * true; Record's strings contain only '0' and '1'. For example, a string whose character 7 is
     * '1' sets OhmAmpere. A null value throws NullPointerException at the length call.
     */
    public static Status generateStatusFromBits(String value) throws Exception
    {
        Status return_value = new Status();

        // Returns null rather than an all-false Status when the string is too short; the object
        // created above is discarded.
        if (value.length()<Status.STATUS_LENGTH)
        {
            Log.e(TAG,">Status_generateStatusFromBits error "+value.length()+"<"+Status.STATUS_LENGTH);
            return null;
        }
        if(DEBUG) Log.d(TAG,">Status_generateStatusFromBits Start");
        // Each setter call is independent, so the order of these lines does not matter; only the
        // index constants decide which character feeds which flag.
        return_value.setNoise(value.charAt(Status.NOISE_INDEX)!='0');
        return_value.setLowBat(value.charAt(Status.LOWBAT_INDEX)!='0');
        return_value.setNearLowBat(value.charAt(Status.NEAR_LOWBAT_INDEX)!='0');
        return_value.setPrehold(value.charAt(Status.PREHOLD_INDEX)!='0');
        return_value.setHold(value.charAt(Status.HOLD_INDEX)!='0');
        return_value.setAdvancedMode(value.charAt(Status.ADVANCEDMODE_INDEX)!='0');
        return_value.setAutoStop(value.charAt(Status.AUTOSTOP_INDEX)!='0');
        return_value.setOhmAmpere(value.charAt(Status.OHMAMPERE_INDEX)!='0');
        return_value.setZ_Alarm_Lower(value.charAt(Status.ZALARM_LOWER_INDEX)!='0');
        return_value.setZ_Alarm_Upper(value.charAt(Status.ZALARM_UPPER_INDEX)!='0');
        return_value.setU_Alarm_Trigger(value.charAt(Status.U_ALARM_TRIGGER_INDEX)!='0');
        return_value.setI_Alarm_Trigger(value.charAt(Status.I_ALARM_TRIGGER_INDEX)!='0');
        return_value.setLoop_Alarm_Trigger(value.charAt(Status.LOOP_ALARM_TRIGGER_INDEX)!='0');
        return_value.setU_Alarm_Enabled(value.charAt(Status.U_ALARM_ENABLED_INDEX)!='0');
        return_value.setI_Alarm_Enabled(value.charAt(Status.I_ALARM_ENABLED_INDEX)!='0');
        return_value.setLoop_Alarm_Enabled(value.charAt(Status.LOOP_ALARM_ENABLED_INDEX)!='0');
        return_value.setZ_Alarm_UP(value.charAt(Status.Z_ALARM_UP_INDEX)!='0');
        return_value.setZ_Alarm_DOWN(value.charAt(Status.Z_ALARM_DOWN_INDEX)!='0');
        return_value.setThreshold_Ground_Voltage(value.charAt(Status.THRESHOLD_GROUND_VOLTAGE_INDEX)!='0');
        return_value.setHigh_Z_Loop(value.charAt(Status.HIGH_Z_LOOP_INDEX)!='0');
        return_value.setR_Equal_Z(value.charAt(Status.R_EQUAL_Z_INDEX)!='0');
        return_value.setClampIsOpened(value.charAt(Status.CLAMP_IS_OPENED_INDEX)!='0');
        return_value.setBuzzerOn(value.charAt(Status.BUZZER_STATUS_INDEX)!='0');
        if(DEBUG) Log.d(TAG,">Status_generateStatusFromBits Done "+return_value.isBuzzerOn());

        return return_value;
    }


    /**
     * Getters and setters only read or write their field; they never touch a bit string, so a flag
     * changed here shows up in a string only if setStatusNewValue is applied with the matching
     * index.
     */
    public boolean isNoise()
    {
        return Noise;
    }

    public void setNoise(boolean value)
    {
        Noise = value;
    }

    public boolean isLowBat()
    {
        return LowBat;
    }

    public void setLowBat(boolean value)
    {
        LowBat = value;
    }

    public boolean isNearLowBat()
    {
        return NearLowBat;
    }

    public void setNearLowBat(boolean value)
    {
        NearLowBat = value;
    }

    public boolean isPrehold()
    {
        return Prehold;
    }

    public void setPrehold(boolean value)
    {
        Prehold = value;
    }

    public boolean isHold()
    {
        return Hold;
    }

    public void setHold(boolean value)
    {
        Hold = value;
    }

    public boolean isAdvancedMode()
    {
        return AdvancedMode;
    }

    public void setAdvancedMode(boolean value)
    {
        AdvancedMode = value;
    }

    public boolean isAutoStop()
    {
        return AutoStop;
    }

    public void setAutoStop(boolean value)
    {
        AutoStop = value;
    }

    public boolean isOhmAmpere()
    {
        return OhmAmpere;
    }

    public void setOhmAmpere(boolean value)
    {
        OhmAmpere = value;
    }

    public boolean isZ_Alarm_Lower()
    {
        return Z_Alarm_Lower;
    }

    public void setZ_Alarm_Lower(boolean value)
    {
        Z_Alarm_Lower = value;
    }

    public boolean isZ_Alarm_Upper()
    {
        return Z_Alarm_Upper;
    }

    public void setZ_Alarm_Upper(boolean value)
    {
        Z_Alarm_Upper = value;
    }

    public boolean isU_Alarm_Trigger()
    {
        return U_Alarm_Trigger;
    }

    public void setU_Alarm_Trigger(boolean value)
    {
        U_Alarm_Trigger = value;
    }

    public boolean isI_Alarm_Trigger()
    {
        return I_Alarm_Trigger;
    }

    public void setI_Alarm_Trigger(boolean value)
    {
        I_Alarm_Trigger = value;
    }

    public boolean isLoop_Alarm_Trigger()
    {
        return Loop_Alarm_Trigger;
    }

    public void setLoop_Alarm_Trigger(boolean value)
    {
        Loop_Alarm_Trigger = value;
    }

    public boolean isU_Alarm_Enabled()
    {
        return U_Alarm_Enabled;
    }

    public void setU_Alarm_Enabled(boolean value)
    {
        U_Alarm_Enabled = value;
    }

    public boolean isI_Alarm_Enabled()
    {
        return I_Alarm_Enabled;
    }

    public void setI_Alarm_Enabled(boolean value)
    {
        I_Alarm_Enabled = value;
    }

    public boolean isLoop_Alarm_Enabled()
    {
        return Loop_Alarm_Enabled;
    }

    public void setLoop_Alarm_Enabled(boolean value)
    {
        Loop_Alarm_Enabled = value;
    }

    public boolean isZ_Alarm_UP()
    {
        return Z_Alarm_UP;
    }

    public void setZ_Alarm_UP(boolean value)
    {
        Z_Alarm_UP = value;
    }

    public boolean isZ_Alarm_DOWN()
    {
        return Z_Alarm_DOWN;
    }

    public void setZ_Alarm_DOWN(boolean value)
    {
        Z_Alarm_DOWN = value;
    }

    public boolean isThreshold_Ground_Voltage()
    {
        return Threshold_Ground_Voltage;
    }

    public void setThreshold_Ground_Voltage(boolean value)
    {
        Threshold_Ground_Voltage = value;
    }

    public boolean isHigh_Z_Loop()
    {
        return High_Z_Loop;
    }

    public void setHigh_Z_Loop(boolean value)
    {
        High_Z_Loop = value;
    }

    public boolean isR_Equal_Z()
    {
        return R_Equal_Z;
    }

    public void setR_Equal_Z(boolean value)
    {
        R_Equal_Z = value;
    }

    /**
     * The getter name differs from its field and setter, but all three refer to the flag at
     * CLAMP_IS_OPENED_INDEX.
     */
    public boolean isClamp_Opened()
    {
        return ClampIsOpened;
    }

    public void setClampIsOpened(boolean value)
    {
        ClampIsOpened = value;
    }

    public boolean isBuzzerOn() {
        return BuzzerOn;
    }

    public void setBuzzerOn(boolean buzzerOn) {
        BuzzerOn = buzzerOn;
    }

    /**
     * Returns a new string equal to value except at index, which becomes '1' when data is true and
     * '0' otherwise; value itself is unchanged. For example, ("0000", 2, true) returns "0010".
     * index must lie in 0..length-1, or setCharAt throws StringIndexOutOfBoundsException; a null
     * value throws NullPointerException when the buffer is built. Pass one of the *_INDEX
     * constants to change a given flag.
     */
    public static String setStatusNewValue(String value, int index, boolean data) throws Exception {
        if(DEBUG) Log.d(TAG,">Status_generateStatusFromBits Start");
        StringBuffer str = new StringBuffer(value);
        String charOne = "1";
        // charOne is reassigned to "0" in the false branch, so both branches write the first
        // character of charOne into the buffer.
        if (data) {
            str.setCharAt(index,charOne.charAt(0));
        }
        else{
           charOne = "0";
           str.setCharAt(index,charOne.charAt(0));
        }
        // Logs both the input and the result on each call while DEBUG is true.
        if(DEBUG) Log.d(TAG,"Old String: " + value + "\n New String: "+ str.toString());
        if(DEBUG) Log.d(TAG,">Status_generateStatusFromBits Done");

        return str.toString();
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

        // Each flag becomes one byte, 1 or 0, in the same order as the index constants;
        // readFromParcel depends on this exact order and on the count of 23 bytes.
        dest.writeByte((byte) (Noise ? 1 : 0));
        dest.writeByte((byte) (LowBat ? 1 : 0));
        dest.writeByte((byte) (NearLowBat ? 1 : 0));
        dest.writeByte((byte) (Prehold ? 1 : 0));
        dest.writeByte((byte) (Hold ? 1 : 0));
        dest.writeByte((byte) (AdvancedMode ? 1 : 0));
        dest.writeByte((byte) (AutoStop ? 1 : 0));
        dest.writeByte((byte) (OhmAmpere ? 1 : 0));
        dest.writeByte((byte) (Z_Alarm_Lower ? 1 : 0));
        dest.writeByte((byte) (Z_Alarm_Upper ? 1 : 0));
        dest.writeByte((byte) (U_Alarm_Trigger ? 1 : 0));
        dest.writeByte((byte) (I_Alarm_Trigger ? 1 : 0));
        dest.writeByte((byte) (Loop_Alarm_Trigger ? 1 : 0));
        dest.writeByte((byte) (U_Alarm_Enabled ? 1 : 0));
        dest.writeByte((byte) (I_Alarm_Enabled ? 1 : 0));
        dest.writeByte((byte) (Loop_Alarm_Enabled ? 1 : 0));
        dest.writeByte((byte) (Z_Alarm_UP ? 1 : 0));
        dest.writeByte((byte) (Z_Alarm_DOWN ? 1 : 0));
        dest.writeByte((byte) (Threshold_Ground_Voltage ? 1 : 0));
        dest.writeByte((byte) (High_Z_Loop ? 1 : 0));
        dest.writeByte((byte) (R_Equal_Z ? 1 : 0));
        dest.writeByte((byte) (ClampIsOpened ? 1 : 0));
        dest.writeByte((byte) (BuzzerOn ? 1 : 0));

    }

    /**
     * Only a byte equal to 1 reads as true, so any other value, not just 0, gives false. Reads
     * must stay in step with writeToParcel, since the parcel holds no field names.
     */
    private void readFromParcel(Parcel input) {

        Noise = input.readByte() == 1;
        LowBat = input.readByte() == 1;
        NearLowBat = input.readByte() == 1;
        Prehold = input.readByte() == 1;
        Hold = input.readByte() == 1;
        AdvancedMode = input.readByte() == 1;
        AutoStop = input.readByte() == 1;
        OhmAmpere = input.readByte() == 1;
        Z_Alarm_Lower = input.readByte() == 1;
        Z_Alarm_Upper = input.readByte() == 1;
        U_Alarm_Trigger = input.readByte() == 1;
        I_Alarm_Trigger = input.readByte() == 1;
        Loop_Alarm_Trigger = input.readByte() == 1;
        U_Alarm_Enabled = input.readByte() == 1;
        I_Alarm_Enabled = input.readByte() == 1;
        Loop_Alarm_Enabled = input.readByte() == 1;
        Z_Alarm_UP = input.readByte() == 1;
        Z_Alarm_DOWN = input.readByte() == 1;
        Threshold_Ground_Voltage = input.readByte() == 1;
        High_Z_Loop = input.readByte() == 1;
        R_Equal_Z = input.readByte() == 1;
        ClampIsOpened = input.readByte() == 1;
        BuzzerOn = input.readByte() == 1;

    }

    /**
     * Lists every flag as name and value separated by " - ", using the field name ClampIsOpened
     * rather than the getter name.
     */
    public String toString(){
        return  " Noise " + Noise + " - " +
                " LowBat " + LowBat + " - " +
                " NearLowBat " + NearLowBat + " - " +
                " Prehold " + Prehold + " - " +
                " Hold " + Hold + " - " +
                " AdvancedMode " + AdvancedMode + " - " +
                " AutoStop " + AutoStop + " - " +
                " OhmAmpere " + OhmAmpere + " - " +
                " Z_Alarm_Lower " + Z_Alarm_Lower + " - " +
                " Z_Alarm_Upper " + Z_Alarm_Upper + " - " +
                " U_Alarm_Trigger " + U_Alarm_Trigger + " - " +
                " I_Alarm_Trigger " + I_Alarm_Trigger + " - " +
                " Loop_Alarm_Trigger " + Loop_Alarm_Trigger + " - " +
                " U_Alarm_Enabled " + U_Alarm_Enabled + " - " +
                " I_Alarm_Enabled " + I_Alarm_Enabled + " - " +
                " Loop_Alarm_Enabled " + Loop_Alarm_Enabled + " - " +
                " Z_Alarm_UP " + Z_Alarm_UP + " - " +
                " Z_Alarm_DOWN " + Z_Alarm_DOWN + " - " +
                " Threshold_Ground_Voltage " + Threshold_Ground_Voltage + " - " +
                " High_Z_Loop " + High_Z_Loop + " - " +
                " R_Equal_Z " + R_Equal_Z + " - " +
                " ClampIsOpened " + ClampIsOpened + " - " +
                " BuzzerOn " + BuzzerOn;
    }
}
