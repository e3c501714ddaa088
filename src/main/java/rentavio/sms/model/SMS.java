/*
 * Carries a message text and a recipient number, and can be written to and rebuilt from a Parcel
 * so it can travel in an intent.
 */
package rentavio.sms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message and the recipient's number, handed to SendSmsService in its intent.
 */
public class SMS implements Parcelable {

    private String message;
    private String phoneNumber;

    public SMS() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them, message then number. Either may
     * be null, since writeString and readString carry null.
     */
    protected SMS(Parcel in) {
        message = in.readString();
        phoneNumber = in.readString();
    }

    public static final Creator<SMS> CREATOR = new Creator<SMS>() {
        @Override
        public SMS createFromParcel(Parcel in) {
            return new SMS(in);
        }

        @Override
        public SMS[] newArray(int size) {
            return new SMS[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(phoneNumber);
    }
}
