/*
 * Parcelable folder with a long id and a name. The id is written with writeLong and must be read
 * with readLong in the same position, or every later field would shift. An unset id travels as 0.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicFolder implements Parcelable {
    private long id;
    private String folderName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(folderName);
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            TopicFolder o = new TopicFolder();
            // Same order as writeToParcel: id first, then folder name.
            o.id = in.readLong();
            o.folderName = in.readString();
            return o;
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
