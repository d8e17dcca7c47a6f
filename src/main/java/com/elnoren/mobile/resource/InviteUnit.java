package com.elnoren.mobile.resource;

public class InviteUnit {
    private String displayname;
    private String dwcode;
    private String weburl;
    private int isActive;

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
