package ModbusInterface;

/** The slave answered with a Modbus exception (function code | 0x80). */
public class ErrorResponseException extends Exception {

    /**
     * The message carries the slave's exception code, or -1 if the reply has none.
     */
    public ErrorResponseException(String message) {
        super(message);
    }
}
