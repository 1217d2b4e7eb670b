/*
 * Stand-in for the measuring clamp (a device, not rebuilt): a Modbus ASCII slave, id 1, that keeps
 * a register map and answers the app's frames on the pipes of Robolectric's Bluetooth socket.
 * Function 0x03 reads the registers, 0x06 and 0x10 write them; any other function gets exception
 * 01, and a frame with a bad LRC or for another slave is ignored.
 */
package com.selmeTra.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.shadows.ShadowBluetoothSocket;

public class SimulatedClamp {

    /** The clamp that the host's Bluetooth finds and connects to; null when none is in range. */
    public static volatile SimulatedClamp inRange;

    public final String name;
    public final String address;
    public final int[] registers = new int[65536];
    private volatile boolean running;
    private InputStream requests;
    private OutputStream replies;
    private Thread thread;

    public SimulatedClamp(String name, String address) {
        this.name = name;
        this.address = address;
        registers[2] = 6417;                        // model number
        registers[3] = 0x1234;                      // serial number, BCD 12345678
        registers[4] = 0x5678;
        putLong(6, 1600000000L);                    // calibration date (s)
        registers[10] = 0x0100;                     // firmware "01.00"
        putLong(15, 1650000000L);                   // clock (s)
        int[] zones = {42, 24, 66, 142, 208, 274, 482, 12, 494, 48000};
        for (int i = 0; i < zones.length; i++)      // zone addresses and sizes, registers 24-33
            registers[24 + i] = zones[i];
        for (int r = 34; r <= 39; r++)
            registers[r] = 0xFFFF;
        registers[40] = 3;                          // stored records
        putFloat(42, 1.5f);                         // live record: Z, R, L, I, U
        putFloat(44, 1.2f);
        putFloat(46, 0.0001f);
        putFloat(48, 0.25f);
        putFloat(50, 0.5f);
        registers[52] = 500;                        // alarm values Z, U, I, loop
        registers[53] = 30;
        registers[54] = 2000;
        registers[55] = 100;
        registers[56] = 2083;                       // frequency
        registers[59] = 0x0100;                     // status: ohm/ampere (mode 1)
        registers[482] = 500;                       // configuration: alarm Z threshold, flags
        registers[483] = 0x4000;
        registers[484] = 30;                        // alarm U
        registers[486] = 2000;                      // alarm I
        registers[488] = 100;                       // alarm loop
        registers[490] = 0x8000;                    // misc: buzzer on
        registers[491] = 2083;                      // Z frequency
        putString(194, name.substring(name.indexOf('_') + 1), 64);  // Bluetooth name suffix
    }

    public void putLong(int register, long value) {
        registers[register] = (int) ((value >> 16) & 0xFFFF);
        registers[register + 1] = (int) (value & 0xFFFF);
    }

    public void putFloat(int register, float value) {
        putLong(register, Float.floatToIntBits(value) & 0xFFFFFFFFL);
    }

    public void putString(int register, String value, int count) {
        byte[] bytes = Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), count * 2);
        for (int i = 0; i < count; i++)
            registers[register + i] = ((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF);
    }

    public String getString(int register, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) (registers[register + i] >> 8);
            bytes[2 * i + 1] = (byte) registers[register + i];
        }
        int length = 0;
        while (length < bytes.length && bytes[length] != 0)
            length++;
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /** Starts answering on the socket the app has just created. */
    public void attach(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        requests = shadow.getOutputStreamSink();
        replies = shadow.getInputStreamFeeder();
        running = true;
        thread = new Thread(this::serve, "SimulatedClamp");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null)
            thread.interrupt();
    }

    private void serve() {
        StringBuilder frame = null;
        while (running) {
            int b;
            try {
                b = requests.read();
            } catch (InterruptedIOException e) {
                return;
            } catch (IOException e) {
                // no live writer on the pipe yet
                pause();
                continue;
            }
            if (b < 0)
                return;
            if (b == ':')
                frame = new StringBuilder();
            else if (frame != null && b == '\n') {
                // Modbus ASCII ends a frame with CR LF; here a bare LF also ends one, and trim
                // drops the CR.
                answer(frame.toString().trim());
                frame = null;
            } else if (frame != null)
                frame.append((char) b);
        }
    }

    private void answer(String hex) {
        byte[] f = new byte[hex.length() / 2];
        int sum = 0;
        for (int i = 0; i < f.length; i++) {
            f[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            sum += f[i] & 0xFF;
        }
        if ((sum & 0xFF) != 0 || f[0] != 1)
            return;
        // A frame shorter than six bytes throws here and ends the serving thread; a Modbus slave
        // ignores it.
        int function = f[1] & 0xFF;
        int address = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
        int value = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
        byte[] reply;
        if (function == 3) {
            // Modbus caps a read at 125 registers and answers exception 03 beyond that; here any
            // count is answered, and reply[2] wraps for counts above 127.
            reply = new byte[3 + 2 * value];
            reply[0] = 1;
            reply[1] = 3;
            reply[2] = (byte) (2 * value);
            for (int i = 0; i < value; i++) {
                reply[3 + 2 * i] = (byte) (registers[address + i] >> 8);
                reply[4 + 2 * i] = (byte) registers[address + i];
            }
        } else if (function == 6) {
            registers[address] = value;
            reply = Arrays.copyOf(f, 6);
        } else if (function == 0x10) {
            for (int i = 0; i < value; i++)
                registers[address + i] = ((f[7 + 2 * i] & 0xFF) << 8) | (f[8 + 2 * i] & 0xFF);
            reply = Arrays.copyOf(f, 6);
        } else {
            reply = new byte[]{1, (byte) (function | 0x80), 1};
        }
        send(reply);
    }

    private void send(byte[] adu) {
        int sum = 0;
        StringBuilder frame = new StringBuilder(":");
        for (byte b : adu) {
            sum += b & 0xFF;
            frame.append(String.format("%02X", b & 0xFF));
        }
        frame.append(String.format("%02X", (-sum) & 0xFF)).append("\r\n");
        byte[] bytes = frame.toString().getBytes(StandardCharsets.US_ASCII);
        long deadline = System.currentTimeMillis() + 3000;
        while (running) {
            try {
                replies.write(bytes);
                replies.flush();
                return;
            } catch (IOException e) {
                // the app's reader is not waiting yet
                if (System.currentTimeMillis() > deadline)
                    return;
                pause();
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
