package ModbusInterface;

/** A data type, range or value that the master cannot put on the wire. */
public class IllegalDataTypeException extends RuntimeException {

    /**
     * It is unchecked, so getValue and setValue do not declare it.
     */
    public IllegalDataTypeException(String message) {
        super(message);
    }
}
