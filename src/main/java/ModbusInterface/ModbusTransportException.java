package ModbusInterface;

/** A request that could not be carried out: stream closed, timeout, or a malformed reply. */
public class ModbusTransportException extends Exception {

    public ModbusTransportException(String message) {
        super(message);
    }

    /**
     * Keeps the IOException or InterruptedException that ended the request as the cause.
     */
    public ModbusTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
