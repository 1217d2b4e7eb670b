/*
 * Describes a connectable device by name, address, enabled flag and connection status, where
 * status holds one of the STATE_ constants.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
    /**
     * The three-argument constructor starts status at STATE_IDLE (0), and the no-argument one
     * leaves it 0 by Java default.
     */
    public final static int STATE_IDLE = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2;
    public String name;

    public String adresse;

    public boolean enable;

    public int status;

    public Device() {
    }

    public Device(String name, String adresse, boolean enable) {

        this.name = name;
        this.adresse = adresse;
        this.enable = enable;
        // Default state
        this.status = STATE_IDLE;

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Boolean getEnable() {
        return enable;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setEnable(Boolean enable) {
        this.enable = enable;
    }


    public static Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel source) {
            return null;
        }


        public Device[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


}
