/*
 * Plain holder for a user's id, puid and name. UserProfileFragment sends the id with a name update
 * and rewrites the name once the server accepts it.
 */
package com.elnoren.mobile.user;

public class UserInfo {
    private String id;
    private String puid;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
