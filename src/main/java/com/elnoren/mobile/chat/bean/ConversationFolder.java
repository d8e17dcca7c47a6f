/*
 * Parcelable id-and-name pair for a conversation folder, for passing through Parcels or Bundles.
 * writeToParcel and CREATOR must handle the fields in the same order: id, then name.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationFolder implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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
        // 0 declares that the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote. Swapping either side would exchange id and
            // name for the receiver. Null strings come back as null.
            ConversationFolder o = new ConversationFolder();
            o.id = in.readString();
            o.name = in.readString();
            return o;
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };
}
