/*
 * Tests AsciiMaster over an in-memory link. The master writes to a stream that records every byte
 * it sends. Each flush pushes the next canned reply into a pipe that the master reads, so the
 * replies are used strictly in request order. The tests cover reads for each data type, the choice
 * of write function, an exception reply, a reply with a bad checksum, a closed master and an
 * unknown data type.
 */
package ModbusInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/** The master against a slave that answers each request with the next of the given frames. */
public class AsciiMasterTest {

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private AsciiMaster master;

    /**
     * Each request must end with exactly one flush. A test that makes more requests than it gives
     * replies fails with an index error inside flush.
     */
    private AsciiMaster master(String... replies) throws Exception {
        PipedOutputStream toMaster = new PipedOutputStream();
        // The 4096-byte pipe is large enough that writing a reply inside flush does not block the
        // writer.
        PipedInputStream in = new PipedInputStream(toMaster, 4096);
        master = new AsciiMaster(in, new java.io.OutputStream() {
            int next;

            @Override
            public void write(int b) {
                sent.write(b);
            }

            @Override
            public void flush() throws IOException {
                toMaster.write(replies[next++].getBytes(StandardCharsets.US_ASCII));
                toMaster.flush();
            }
        });
        // init must run before any request is made; the @After method destroys the master.
        master.init();
        return master;
    }

    @After
    public void close() {
        if (master != null)
            master.destroy();
    }

    private String sent() {
        return new String(sent.toByteArray(), StandardCharsets.US_ASCII);
    }

    @Test
    public void readsRegistersAsTheDataTypeAsks() throws Exception {
        // Three replies for three reads. The last two are the same frame because data types 4 and
        // 19 read the same registers. Type 4 returns it as the long 0x12345678, and type 19
        // returns the raw bytes.
        master(":010302002AD0\r\n", ":01030412345678E4\r\n", ":01030412345678E4\r\n");
        assertEquals(42, master.getValue(1, 3, 24, 2));
        // Only the first request has been sent at this point, so the log holds exactly one frame.
        assertEquals(":010300180001E3\r\n", sent());
        assertEquals(0x12345678L, master.getValue(1, 3, 3, 4));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, (byte[]) master.getValue(1, 3, 3, 19));
    }

    @Test
    public void writesOneRegisterWithFunction6AndSeveralWithFunction16() throws Exception {
        master(":010601EB00808D\r\n", ":0110000F0002DE\r\n");
        master.setValue(1, 3, 491, 2, (short) 128);
        master.setValue(1, 3, 15, 4, 1700000123L);
        // Both frames appear one after the other because the log is never cleared between
        // requests.
        assertEquals(":010601EB00808D\r\n:0110000F0002046553F17BB6\r\n", sent());
    }

    @Test
    public void anExceptionReplyIsAnErrorResponse() throws Exception {
        master(":0183027A\r\n");
        try {
            master.getValue(1, 3, 24, 2);
            fail();
        } catch (ErrorResponseException expected) {
        }
    }

    @Test
    public void aFrameWithABadLrcIsIgnoredUntilTheTimeout() throws Exception {
        // This frame differs from the valid reply at the start of the first test only in its last
        // checksum digit. The master drops it and fails once it times out.
        master(":010302002AD1\r\n");
        try {
            master.getValue(1, 3, 24, 2);
            fail();
        } catch (ModbusTransportException expected) {
        }
    }

    @Test
    public void aClosedMasterFailsAtOnce() throws Exception {
        master().close();
        try {
            master.getValue(1, 3, 24, 2);
            fail();
        } catch (ModbusTransportException expected) {
        }
        // The empty log shows that the closed master gave up before writing anything.
        assertEquals("", sent());
    }

    @Test(expected = IllegalDataTypeException.class)
    public void anUnknownDataTypeIsRefused() throws Exception {
        // No replies are supplied, because data type 7 is refused before any request is sent.
        master().getValue(1, 3, 24, 7);
    }
}
