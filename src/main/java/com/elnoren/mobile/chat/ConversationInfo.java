/*
 * Plain data holder for one conversation entry, with fields, getters and setters and no logic.
 * Values are whatever callers set, and default to null, 0 or false. The class itself is not
 * Parcelable; only the tagObj field holds a Parcelable object.
 */
package com.elnoren.mobile.chat;

import android.os.Parcelable;

import java.util.List;

public class ConversationInfo {
    private String id;
    private int type;
    private String title;
    private String content;
    private String pic;
    /**
     * listPic has only a getter in this class, so it stays null unless the field is written
     * directly. getListPic returns the stored list itself, not a copy.
     */
    private List<String> listPic;
    private int imageResourse;
    /**
     * Stored as a long; nothing here checks its unit or range.
     */
    private long lastMsgTime;
    private String tag;
    /**
     * Typed as Parcelable, so whatever is set here can be written into a Parcel or Bundle.
     */
    private Parcelable tagObj;
    /**
     * unReadCount and top are plain ints with no bounds checks; negative values are stored as
     * given.
     */
    private int unReadCount;
    private int top;
    private boolean atMe;
    private boolean noDisturbing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Parcelable getTagObj() {
        return tagObj;
    }

    public void setTagObj(Parcelable tagObj) {
        this.tagObj = tagObj;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public boolean isNoDisturbing() {
        return noDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        this.noDisturbing = noDisturbing;
    }
}
