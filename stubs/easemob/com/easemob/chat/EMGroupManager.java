// Stand-in for the Easemob IM SDK's group manager: this client's groups, kept in memory in place
// of the IM server. Calls the SDK makes over the network throw EaseMobException on unknown ids.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    private final Map<String, EMGroup> groups = new HashMap<>();
    private long lastId = 1000;

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The local group, null when unknown. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new EaseMobException("group not found: " + groupId);
        }
        return group;
    }

    /** members[0] is the creator and becomes the owner. */
    public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
            throws EaseMobException {
        EMGroup group = new EMGroup(String.valueOf(++lastId), groupName, members);
        groups.put(group.getGroupId(), group);
        return group;
    }

    public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
        EMGroup group = getGroupFromServer(groupId);
        for (String member : newMembers) {
            if (!group.members.contains(member)) {
                group.members.add(member);
            }
        }
    }

    public synchronized void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        if (!getGroupFromServer(groupId).members.remove(username)) {
            throw new EaseMobException("not a member: " + username);
        }
    }

    public synchronized void exitFromGroup(String groupId) throws EaseMobException {
        groups.remove(getGroupFromServer(groupId).getGroupId());
    }

    public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
        groups.remove(getGroupFromServer(groupId).getGroupId());
    }
}
