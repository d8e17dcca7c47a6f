/*
 * Contact with a uid, a puid and a display name. ContactHelper looks up members by either id, and
 * the group detail screen builds one with name equal to uid when no friend matches.
 */
package com.elnoren.mobile.contacts;

public class ContactPersonInfo {
    private String uid;
    private String puid;
    private String name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
