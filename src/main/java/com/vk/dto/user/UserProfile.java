/*
 * Holds a user's names, photo, gender and verification mark, and writes them to and reads them
 * from a Parcel so profiles can be passed between Android components.
 */
package com.vk.dto.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.dto.common.VerifyInfo;

public class UserProfile implements Parcelable {
    public int uid;
    public String firstName;
    public String lastName;
    public String fullName;
    public String displayName;
    public String screenName;
    public String photo;
    public boolean female;
    public VerifyInfo verifyInfo = new VerifyInfo();

    public UserProfile() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * without the other shifts every later value.
     */
    protected UserProfile(Parcel in) {
        uid = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        displayName = in.readString();
        screenName = in.readString();
        photo = in.readString();
        // Booleans travel as ints, so any nonzero value reads as true.
        female = in.readInt() != 0;
        // verifyInfo here is the fresh object from its initializer, so it is not null.
        verifyInfo.verified = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(displayName);
        dest.writeString(screenName);
        dest.writeString(photo);
        dest.writeInt(female ? 1 : 0);
        // A null verifyInfo is written as unverified, and reading it back gives a new, non-null
        // VerifyInfo.
        dest.writeInt(verifyInfo != null && verifyInfo.verified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
