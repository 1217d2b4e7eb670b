package com.selmeTra.database;

/**
 * Public class Clamp
 */
public class Clamp {
    /**
     * Variables
     */
    private String ModelNumber;
    private String BluetoothName;
    /**
     * Serial number in decimal form; getSerial returns this field, and it is the value BDDManager
     * checks for existing clamps.
     */
    private String SerialDecimal;//Decimal
    private String SerialBCD;
    private String FirmwareVersion;
    /**
     * Public, so it can also be written directly, not only through the setter.
     */
    public int IntFirmwareVersion;

    /**
     * Direct constructor of the clamp
     */
    public Clamp() {
    }

    /**
     * Direct constructor clamp with parametre
     *
     * @param modelNumber
     * @param bluetoothName
     * @param serialDecimal
     * @param serialBCD
     * @param firmwareVersion
     * @param intFirmwareVersion
     */
    public Clamp(String modelNumber, String bluetoothName, String serialDecimal, String serialBCD, String firmwareVersion, int intFirmwareVersion) {
        ModelNumber = modelNumber;
        BluetoothName = bluetoothName;
        SerialDecimal = serialDecimal;
        SerialBCD = serialBCD;
        FirmwareVersion = firmwareVersion;
        this.IntFirmwareVersion = intFirmwareVersion;
    }

    /**
     * getters and setters | considered some variables as string.
     */

    public String getModelNumber() {
        return ModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        ModelNumber = modelNumber;
    }

    public String getBluetoothName() {
        // Getters for the string fields return "" instead of null, so callers can compare or
        // concatenate without null checks; getModelNumber is the exception and may return null.
        return BluetoothName==null?"":BluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        BluetoothName = bluetoothName;
    }

    public String getSerial() {

        return SerialDecimal==null?"":SerialDecimal;
    }
    public void setSerial(String serialDecimal) {
        SerialDecimal = serialDecimal;
    }


    public String getSerialBCD() {
        return SerialBCD==null?"":SerialBCD;
    }


    public void setSerialBCD(String serialBCD) {
        SerialBCD = serialBCD;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion==null?"":FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }

    public int getIntFirmwareVersion() {
        return IntFirmwareVersion;
    }

    public void setIntFirmwareVersion(int intFirmwareVersion) {
        IntFirmwareVersion = intFirmwareVersion;
    }


    /**
     * printout
     */
    @Override
    public String toString() {
        // Prints the raw fields, so unset values appear as "null" here, unlike the getters, which
        // return "".
        return ModelNumber + " " + BluetoothName + " " + SerialDecimal + " " + SerialBCD + " " + FirmwareVersion + " " + IntFirmwareVersion;
    }
}
