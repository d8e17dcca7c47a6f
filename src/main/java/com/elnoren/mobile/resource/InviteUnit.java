/*
 * Read-only holder for an invited unit. It has a display name, a code, a web URL and an int active
 * flag, exposed only through getters.
 */
package com.elnoren.mobile.resource;

public class InviteUnit {
    private String displayname;
    private String dwcode;
    private String weburl;
    private int isActive;

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public String getWeburl() {
        return weburl;
    }

    public int getIsActive() {
        return isActive;
    }
}
