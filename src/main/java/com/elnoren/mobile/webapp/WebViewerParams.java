/*
 * Carries a page URL, a title and an int useClientTool flag between components as a Parcelable.
 * writeToParcel and createFromParcel must handle the fields in the same order: url, title, then
 * the int. A new field has to be added to both methods at the same position.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewerParams implements Parcelable {
    private String url;
    private String title;
    private int useClientTool;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(useClientTool);
    }

    /**
     * Parcelable needs this static field to be named CREATOR in order to rebuild instances.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            WebViewerParams o = new WebViewerParams();
            o.url = in.readString();
            o.title = in.readString();
            o.useClientTool = in.readInt();
            return o;
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            // Used when an array of these is unparcelled; the slots start as null.
            return new WebViewerParams[size];
        }
    };
}
