/*
 * Holds seven on/off settings taken from a 16-bit configuration word that arrives as a string of
 * '0' and '1' characters, most significant bit first. Indices 0 to 6 map to the flags, and indices
 * 7 to 15 are kept as text so ClampConfiguration can write them back unchanged. That text lives in
 * a static field, so every instance shares the reserved bits of the most recent parse.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ConfigMisc implements Parcelable {
    private static final String TAG = "ConfigMisc";
    private static final boolean DEBUG = false;

    public static final byte CONFIGMISC_LENGTH = 16;
    // BIT INDEX //
    public static final byte BUZZER_ENABLED_INDEX = 0;
    public static final byte AUTOSTOP_ENABLED_INDEX = BUZZER_ENABLED_INDEX + 1;
    public static final byte USER_MODE_INDEX = AUTOSTOP_ENABLED_INDEX + 1;
    public static final byte DATE_FORMAT_INDEX = USER_MODE_INDEX + 1;
    public static final byte TIME_FORMAT_INDEX = DATE_FORMAT_INDEX + 1;
    public static final byte CIRCULAR_BUFFER_ENABLED_INDEX = TIME_FORMAT_INDEX + 1;
    public static final byte PREHOLD_ENABLED_INDEX = CIRCULAR_BUFFER_ENABLED_INDEX + 1;
    /**
     * Works out to 7, which leaves 16 - 7 = 9 reserved characters.
     */
    public static final byte RESERVED_BITS_INDEX = PREHOLD_ENABLED_INDEX + 1;

    private boolean Buzzer_Enabled;
    private boolean AutoStop_Enabled;
    private boolean UserMode;
    private boolean DateFormat;
    private boolean TimeFormat;
    private boolean CircularBuffer_Enabled;
    private boolean Prehold_Enabled;

    /**
     * Logs and returns null when fewer than 16 characters arrive, so callers must check for null;
     * characters past index 15 are ignored. Any character other than '0' counts as set.
     */
    public static ConfigMisc generateConfigMiscFromBits(String bin)
    {
        ConfigMisc configMisc = new ConfigMisc();
        if (bin.length() < CONFIGMISC_LENGTH)
        {
            Log.e(TAG,">generateConfigMiscFromBits error "+bin.length()+"<"+ CONFIGMISC_LENGTH);
            return null;
        }

        configMisc.SetBuzzer(bin.charAt(ConfigMisc.BUZZER_ENABLED_INDEX) != '0');
        configMisc.SetAutoStopMode(bin.charAt(ConfigMisc.AUTOSTOP_ENABLED_INDEX) != '0');
        configMisc.SetUserMode(bin.charAt(ConfigMisc.USER_MODE_INDEX) != '0');
        configMisc.SetDateFormat(bin.charAt(ConfigMisc.DATE_FORMAT_INDEX) != '0');
        configMisc.SetTimeFormat(bin.charAt(ConfigMisc.TIME_FORMAT_INDEX) != '0');
        configMisc.SetCircularBuffer(bin.charAt(ConfigMisc.CIRCULAR_BUFFER_ENABLED_INDEX) != '0');
        configMisc.Set_Prehold(bin.charAt(ConfigMisc.PREHOLD_ENABLED_INDEX) != '0');
        // Runs on every successful parse and overwrites the shared static, even if the returned
        // object is later discarded.
        setReservedBits(bin);
        return configMisc;
    }

    private static void setReservedBits(String bits) {
        // substring(7, 16) takes exactly the 9 characters after the flags; "1000000101010101"
        // stores "101010101".
        String reservedBits = bits.substring(RESERVED_BITS_INDEX, CONFIGMISC_LENGTH);
        ReservedBits = reservedBits;
    }

    public static String getReservedBits() {
        return ReservedBits;
    }

    private static String ReservedBits;

    public boolean isBuzzer_Enabled() {
        return Buzzer_Enabled;
    }

    public void SetBuzzer(boolean buzzer_Enabled) {
        Buzzer_Enabled = buzzer_Enabled;
    }

    public boolean isAutoStop_Enabled() {
        return AutoStop_Enabled;
    }

    public void SetAutoStopMode(boolean autoStop_Enabled) {
        AutoStop_Enabled = autoStop_Enabled;
    }

    public boolean GetUserMode() {
        return UserMode;
    }

    public void SetUserMode(boolean userMode) {
        UserMode = userMode;
    }

    public boolean GetDateFormat() {
        return DateFormat;
    }

    public void SetDateFormat(boolean dateFormat) {
        DateFormat = dateFormat;
    }

    public boolean GetTimeFormat() {
        return TimeFormat;
    }

    public void SetTimeFormat(boolean timeFormat) {
        TimeFormat = timeFormat;
    }

    public boolean isCircularBuffer_Enabled() {
        return CircularBuffer_Enabled;
    }

    public void SetCircularBuffer(boolean circularBuffer_Enabled) {
        CircularBuffer_Enabled = circularBuffer_Enabled;
    }

    public boolean isPrehold_Enabled() {
        return Prehold_Enabled;
    }

    public void Set_Prehold(boolean prehold_Enabled) {
        Prehold_Enabled = prehold_Enabled;
    }

    /**
     * Reports only three of the seven flags.
     */
    public String toString() {
        return "buzzer " + Buzzer_Enabled
                + " -  auto stop " + AutoStop_Enabled + " -  prehold " + Prehold_Enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static Parcelable.Creator<ConfigMisc> CREATOR = new Parcelable.Creator<ConfigMisc>() {
        public ConfigMisc createFromParcel(Parcel source) {
            return new ConfigMisc();
        }

        public ConfigMisc[] newArray(int size) {
            return null;
        }

    };
}
