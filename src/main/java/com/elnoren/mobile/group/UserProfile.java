/*
 * Serializable profile with uid, puid and name. It has the same fields as ContactPersonInfo but is
 * a separate type; nothing here converts between them, and no serialVersionUID is declared.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class UserProfile implements Serializable {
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
