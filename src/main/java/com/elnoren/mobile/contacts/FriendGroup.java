/*
 * Friend group parsed from the server: id, name and member list. members has only a getter; Gson
 * sets it from the JSON and leaves it null when absent, a case ContactHelper.findGroups skips.
 */
package com.elnoren.mobile.contacts;

import java.util.List;

public class FriendGroup {
    private String id;
    private String name;
    private List<ContactPersonInfo> members;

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

    public List<ContactPersonInfo> getMembers() {
        return members;
    }
}
