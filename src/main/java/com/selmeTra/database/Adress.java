package com.selmeTra.database;

/**
 * A location tag as table_adress holds it. Latitude and longitude are -1 when the tag was saved
 * without a position.
 */
public class Adress {
    private String Name;
    private float Latitude;
    private float Longitude;

    /**
     * A new Adress holds a null name and 0 coordinates, not -1.
     */
    public Adress() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public float getLatitude() {
        return Latitude;
    }

    public void setLatitude(float latitude) {
        Latitude = latitude;
    }

    public float getLongitude() {
        return Longitude;
    }

    public void setLongitude(float longitude) {
        Longitude = longitude;
    }
}
