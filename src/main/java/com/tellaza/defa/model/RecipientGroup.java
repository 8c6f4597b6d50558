/*
 * Lets the library RecipientGroup travel in Android Parcels. The group id, name, and SMS and email
 * settings are written out and read back in the same order; null numbers and strings become 0 and
 * empty text.
 */
package com.tellaza.defa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipientGroup extends com.zalsavo.link.model.RecipientGroup implements Parcelable {

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<RecipientGroup> CREATOR = new Creator<RecipientGroup>() {
        @Override
        public RecipientGroup createFromParcel(Parcel parcel) {
            return new RecipientGroup(parcel);
        }

        @Override
        public RecipientGroup[] newArray(int i) {
            return new RecipientGroup[i];
        }
    };

    public RecipientGroup(com.zalsavo.link.model.RecipientGroup g) {
        super(g);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupId != null ? groupId : 0);
        parcel.writeString(groupName != null ? groupName : "");

        parcel.writeInt(smsId != null ? smsId : 0);
        parcel.writeString(smsMobileNumber != null ? smsMobileNumber : "");
        // Each boolean travels as one byte, 1 for true and 0 for false, and the reader treats only
        // 1 as true.
        parcel.writeByte((byte) (smsEmergency ? 1 : 0));
        parcel.writeByte((byte) (smsGeneral ? 1 : 0));

        parcel.writeInt(emailId != null ? emailId : 0);
        parcel.writeString(emailAddress != null ? emailAddress : "");
        parcel.writeByte((byte) (emailEmergency ? 1 : 0));
        parcel.writeByte((byte) (emailGeneral ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel writes, so changing one side alone shifts every
     * later read. The superclass is built with its no-argument constructor.
     */
    public RecipientGroup(Parcel parcel) {
        this.groupId = parcel.readInt();
        this.groupName = parcel.readString();

        this.smsId = parcel.readInt();
        this.smsMobileNumber = parcel.readString();
        this.smsEmergency = parcel.readByte() == 1;
        this.smsGeneral = parcel.readByte() == 1;

        this.emailId = parcel.readInt();
        this.emailAddress = parcel.readString();
        this.emailEmergency = parcel.readByte() == 1;
        this.emailGeneral = parcel.readByte() == 1;
    }
}
