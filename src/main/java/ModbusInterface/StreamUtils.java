package ModbusInterface;

/** Big-endian conversions between register bytes and 16-bit values. */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static short[] convertToShorts(byte[] data) {
        // An odd trailing byte is dropped. For example, {0x12, 0x34, 0xFF} gives {0x1234}, and FF
        // FF gives -1.
        short[] shorts = new short[data.length / 2];
        for (int i = 0; i < shorts.length; i++)
            shorts[i] = (short) (((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF));
        return shorts;
    }

    /** The low 16 bits of value, high byte first (one register). */
    public static byte[] convertToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
