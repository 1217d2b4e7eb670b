/*
 * Speaks Modbus ASCII as a master over one input and one output stream, reading and writing
 * holding registers. init starts a daemon reader thread that cuts the input into frames at ':' and
 * LF and queues them. The synchronized getValue and setValue build a request PDU and hand it to
 * transact. transact clears the queue, sends the LRC-framed request, then polls the queue until a
 * frame from the same slave with a valid LRC arrives or 1500 ms pass. The shared `initialized`
 * flag must be set by init before any request, and close clears it to stop both the reader and
 * later requests.
 */
package ModbusInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Modbus ASCII master over a pair of streams (the Bluetooth socket's). A frame is ':' followed by
 * the hex of slave, function and data, the LRC and CR LF. Reads use function 0x03 (holding
 * registers), one-register writes 0x06 and longer writes 0x10.
 *
 * The data type given to getValue/setValue sets the number of registers and the Java type:
 * 2 = one register as an Integer, 4 = two registers as a Long (high word first), 18, 19, 21, 24
 * and 64 = 1, 2, 12, 24 and 64 registers as the raw bytes, high byte first.
 */
public class AsciiMaster {

    private static final int HOLDING_REGISTER = 3;
    private static final int TIMEOUT_MS = 1500;

    private final InputStream in;
    private final OutputStream out;
    /**
     * Holds complete frame payloads (hex text after ':' with CR stripped), filled by the reader
     * thread and drained by transact.
     */
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the reader thread loops on it while other threads set and clear it.
     */
    private volatile boolean initialized;
    private Thread reader;

    public AsciiMaster(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** Starts the thread that collects the slave's frames. */
    public synchronized void init() throws ModbusTransportException {
        if (in == null || out == null)
            throw new ModbusTransportException("no stream to the slave");
        // Set before the thread starts; otherwise readFrames would see false and return at once.
        initialized = true;
        reader = new Thread(new Runnable() {
            public void run() {
                readFrames();
            }
        }, "AsciiMaster-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Closes both streams; every later request fails at once. */
    public void close() {
        initialized = false;
        // The interrupt alone may not unblock a stream read; closing the input below is what
        // usually ends the blocked read.
        if (reader != null)
            reader.interrupt();
        try {
            in.close();
        } catch (IOException ignored) {
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    public void destroy() {
        close();
        // Drops frames still queued, so nothing from this session is left behind.
        frames.clear();
    }

    /**
     * Runs on the reader thread. Bytes before the first ':' are ignored, a new ':' throws away any
     * unfinished frame, and LF ends one. trim() removes the CR that comes before the LF.
     */
    private void readFrames() {
        StringBuilder frame = null;
        while (initialized) {
            int b;
            try {
                b = in.read();
            } catch (InterruptedIOException e) {
                return;
            } catch (IOException e) {
                // a pipe with no live writer yet: wait for the slave
                try {
                    // Waits 5 ms before retrying, so a stream that keeps failing does not spin the
                    // thread.
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            // End of stream stops the reader for good; later requests then time out.
            if (b < 0)
                return;
            if (b == ':')
                frame = new StringBuilder();
            else if (frame != null && b == '\n') {
                frames.offer(frame.toString().trim());
                frame = null;
            } else if (frame != null)
                frame.append((char) b);
        }
    }

    /**
     * Registers per data type; for example type 4 gives 2 registers, so the reply carries 4 data
     * bytes.
     */
    private static int registerCount(int dataType) {
        switch (dataType) {
            case 2:
            case 18:
                return 1;
            case 4:
            case 19:
                return 2;
            case 21:
                return 12;
            case 24:
                return 24;
            case 64:
                return 64;
            default:
                throw new IllegalDataTypeException("Unsupported data type " + dataType);
        }
    }

    public synchronized Object getValue(int slaveId, int range, int offset, int dataType)
            throws ModbusTransportException, ErrorResponseException {
        checkRange(range);
        int count = registerCount(dataType);
        // PDU 03, start address high and low, quantity high (always 0 here) and low. Offset 0x0102
        // with type 4 gives 03 01 02 00 02.
        byte[] reply = transact(slaveId, new byte[]{3, (byte) (offset >> 8), (byte) offset, 0, (byte) count});
        // Reply PDU is function, byte count, data. For 2 registers it must say 4 and be 6 bytes
        // long.
        if ((reply[1] & 0xFF) != 2 * count || reply.length != 2 + 2 * count)
            throw new ModbusTransportException("Bad byte count " + (reply[1] & 0xFF));
        byte[] data = new byte[2 * count];
        System.arraycopy(reply, 2, data, 0, data.length);
        switch (dataType) {
            case 2:
                return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            case 4:
                // The first byte is cast to long before the shift by 24, so 80 00 00 01 gives
                // 2147483649 rather than a negative int.
                return ((long) (data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
            default:
                return data;
        }
    }

    public synchronized void setValue(int slaveId, int range, int offset, int dataType, Object value)
            throws ModbusTransportException, ErrorResponseException {
        checkRange(range);
        int count = registerCount(dataType);
        byte[] registers;
        if (value instanceof byte[]) {
            registers = (byte[]) value;
            if (registers.length != 2 * count)
                throw new IllegalDataTypeException("Expected " + 2 * count + " bytes, got " + registers.length);
        } else if (value instanceof Number) {
            // Writes the low 2*count bytes of the value, high byte first. Example: 0x12345 with
            // type 4 gives 00 01 23 45, and higher bits are dropped.
            long v = ((Number) value).longValue();
            registers = new byte[2 * count];
            for (int i = 0; i < registers.length; i++)
                registers[registers.length - 1 - i] = (byte) (v >> (8 * i));
        } else {
            throw new IllegalDataTypeException("Unsupported value " + value);
        }
        byte[] request;
        // One register uses function 06 with the value inline. Larger writes use 10, which needs
        // quantity and byte count fields; request[3], the quantity's high byte, stays 0.
        if (count == 1) {
            request = new byte[]{6, (byte) (offset >> 8), (byte) offset, registers[0], registers[1]};
        } else {
            request = new byte[6 + registers.length];
            request[0] = 0x10;
            request[1] = (byte) (offset >> 8);
            request[2] = (byte) offset;
            request[4] = (byte) count;
            request[5] = (byte) registers.length;
            System.arraycopy(registers, 0, request, 6, registers.length);
        }
        // Both 06 and 10 answer with a 5-byte PDU: the function, 2 address bytes and 2 value or
        // quantity bytes.
        if (transact(slaveId, request).length != 5)
            throw new ModbusTransportException("Bad write reply");
    }

    private static void checkRange(int range) {
        if (range != HOLDING_REGISTER)
            throw new IllegalDataTypeException("Only holding registers are supported");
    }

    /** Sends one request and returns the reply's PDU, function code first. */
    private byte[] transact(int slaveId, byte[] pdu) throws ModbusTransportException, ErrorResponseException {
        if (!initialized)
            throw new ModbusTransportException("Master not initialized");
        byte[] adu = new byte[pdu.length + 1];
        adu[0] = (byte) slaveId;
        System.arraycopy(pdu, 0, adu, 1, pdu.length);
        // Empties the queue before sending, so a late answer to an earlier timed-out request
        // cannot be taken as this one's reply.
        frames.clear();
        try {
            out.write(encode(adu));
            out.flush();
        } catch (IOException e) {
            throw new ModbusTransportException("Write failed", e);
        }
        // One deadline covers the whole wait. Frames that are skipped below do not extend it.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            String frame;
            try {
                // The wait is at least 1 ms even once the deadline has passed, so a frame already
                // queued is still picked up before the timeout fires.
                frame = frames.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that callers further up can still see it.
                Thread.currentThread().interrupt();
                throw new ModbusTransportException("Interrupted", e);
            }
            if (frame == null)
                throw new ModbusTransportException("Timeout waiting for slave " + slaveId);
            byte[] reply = decode(frame);
            // a bad LRC or another slave's frame is ignored
            if (reply == null || reply.length < 2 || (reply[0] & 0xFF) != (slaveId & 0xFF))
                continue;
            // A set high bit in the function code marks a Modbus exception reply; byte 2 is its
            // code, or -1 if the reply has no code.
            if ((reply[1] & 0x80) != 0)
                throw new ErrorResponseException("Exception code " + (reply.length > 2 ? reply[2] : -1));
            if (reply[1] != pdu[0])
                throw new ModbusTransportException("Unexpected function " + reply[1]);
            byte[] replyPdu = new byte[reply.length - 1];
            System.arraycopy(reply, 1, replyPdu, 0, replyPdu.length);
            return replyPdu;
        }
    }

    private static byte[] encode(byte[] adu) {
        int sum = 0;
        StringBuilder frame = new StringBuilder(":");
        for (byte b : adu) {
            sum += b & 0xFF;
            frame.append(String.format("%02X", b & 0xFF));
        }
        // The LRC is the two's complement of the byte sum, mod 256. For 01 03 00 00 00 01 the sum
        // is 5, so the LRC is FB and the frame is ":010300000001FB\r\n".
        frame.append(String.format("%02X", (-sum) & 0xFF)).append("\r\n");
        return frame.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Hex payload to bytes without the LRC, or null if malformed or the LRC is wrong. */
    private static byte[] decode(String hex) {
        // At least two bytes are needed (one payload byte plus the LRC), and the hex length must
        // be even.
        if (hex.length() < 4 || hex.length() % 2 != 0)
            return null;
        byte[] all = new byte[hex.length() / 2];
        int sum = 0;
        try {
            for (int i = 0; i < all.length; i++) {
                all[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                sum += all[i] & 0xFF;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Adding the LRC byte to the payload bytes gives 0 mod 256: 5 + 0xFB = 256.
        if ((sum & 0xFF) != 0)
            return null;
        byte[] adu = new byte[all.length - 1];
        System.arraycopy(all, 0, adu, 0, adu.length);
        return adu;
    }
}
