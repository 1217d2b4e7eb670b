package ModbusInterface;

import java.nio.charset.StandardCharsets;

public final class StringUtils {

    private StringUtils() {
    }

    /** The first length characters of s. */
    public static String truncate(String s, int length) {
        // A null string comes back as null. A negative length makes substring throw.
        if (s == null || s.length() <= length)
            return s;
        return s.substring(0, length);
    }

    /** Decodes a NUL-padded register buffer up to its first 0x00 byte. */
    public static String BytesToString(byte[] bytes) {
        if (bytes == null)
            return null;
        int length = 0;
        // With no 0x00 byte, the whole buffer is decoded.
        while (length < bytes.length && bytes[length] != 0)
            length++;
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
