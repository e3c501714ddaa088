/*
 * Holds a subscription id and its display name, and can be written to and rebuilt from a Parcel so
 * it can travel inside intents or bundles.
 */
package rentavio.sms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One active subscription: its id, which picks the SmsManager, and its display name.
 */
public class SIM implements Parcelable {

    private int id;
    private String name;

    public SIM() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then name. Changing one order
     * without the other would mix the fields up.
     */
    protected SIM(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a SIM, or an array of them, from a Parcel.
     */
    public static final Creator<SIM> CREATOR = new Creator<SIM>() {
        @Override
        public SIM createFromParcel(Parcel in) {
            return new SIM(in);
        }

        @Override
        public SIM[] newArray(int size) {
            return new SIM[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
