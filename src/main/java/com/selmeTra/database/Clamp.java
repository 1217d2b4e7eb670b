package com.selmeTra.database;

/**
 * Public class Clamp
 */
public class Clamp {
    /**
     * Variables
     */
    private String ModalNumber;
    private String BluetoothNam;
    /**
     * Serial number in decimal form; getSerial returns this field, and it is the value BDDManager
     * checks for existing clamps.
     */
    private String SerialDecimal;//Decimal
    private String SerialBCD;
    private String FirwareVersion;
    /**
     * Public, so it can also be written directly, not only through the setter.
     */
    public int IntFirwareVersion;

    /**
     * Direct constructor of the clamp
     */
    public Clamp() {
    }

    /**
     * Direct constructor clamp with parametre
     *
     * @param modalNumber
     * @param bluetoothNam
     * @param serialDecimal
     * @param serialBCD
     * @param firwareVersion
     * @param intFirwareVersion
     */
    public Clamp(String modalNumber, String bluetoothNam, String serialDecimal, String serialBCD, String firwareVersion, int intFirwareVersion) {
        ModalNumber = modalNumber;
        BluetoothNam = bluetoothNam;
        SerialDecimal = serialDecimal;
        SerialBCD = serialBCD;
        FirwareVersion = firwareVersion;
        this.IntFirwareVersion = intFirwareVersion;
    }

    /**
     * getters and setters | considered some variables as string.
     */

    public String getModalNumber() {
        return ModalNumber;
    }

    public void setModalNumber(String modalNumber) {
        ModalNumber = modalNumber;
    }

    public String getBluetoothNam() {
        // Getters for the string fields return "" instead of null, so callers can compare or
        // concatenate without null checks; getModalNumber is the exception and may return null.
        return BluetoothNam==null?"":BluetoothNam;
    }

    public void setBluetoothNam(String bluetoothNam) {
        BluetoothNam = bluetoothNam;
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

    public String getFirwareVersion() {
        return FirwareVersion==null?"":FirwareVersion;
    }

    public void setFirwareVersion(String firwareVersion) {
        FirwareVersion = firwareVersion;
    }

    public int getIntFirwareVersion() {
        return IntFirwareVersion;
    }

    public void setIntFirwareVersion(int intFirwareVersion) {
        IntFirwareVersion = intFirwareVersion;
    }


    /**
     * printout
     */
    @Override
    public String toString() {
        // Prints the raw fields, so unset values appear as "null" here, unlike the getters, which
        // return "".
        return ModalNumber + " " + BluetoothNam + " " + SerialDecimal + " " + SerialBCD + " " + FirwareVersion + " " + IntFirwareVersion;
    }
}
