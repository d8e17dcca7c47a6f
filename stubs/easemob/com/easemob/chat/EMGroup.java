// Stand-in for the Easemob IM SDK's group: its id, name, owner and members' user names.
package com.easemob.chat;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    final List<String> members;

    EMGroup(String groupId, String groupName, String[] members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = members[0];
        this.members = new CopyOnWriteArrayList<>(Arrays.asList(members));
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** A copy of the member list. */
    public List<String> getMembers() {
        return new CopyOnWriteArrayList<>(members);
    }
}
