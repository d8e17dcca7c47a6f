/*
 * Parcelable that pairs an id with a nested TopicFolder. writeToParcel writes the id, then the
 * folder through writeParcelable, which records the class name so the reader can find its CREATOR.
 * A null content is written as null and read back as null.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicFolder;

public class TopicResFolder implements Parcelable {
    private String id;
    private TopicFolder content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TopicFolder getContent() {
        return content;
    }

    public void setContent(TopicFolder content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(content, flags);
    }

    public static final Creator<TopicResFolder> CREATOR = new Creator<TopicResFolder>() {
        @Override
        public TopicResFolder createFromParcel(Parcel in) {
            TopicResFolder o = new TopicResFolder();
            o.id = in.readString();
            // TopicFolder's class loader is passed so the nested CREATOR can be found. The read
            // order matches writeToParcel.
            o.content = in.readParcelable(TopicFolder.class.getClassLoader());
            return o;
        }

        @Override
        public TopicResFolder[] newArray(int size) {
            return new TopicResFolder[size];
        }
    };
}
