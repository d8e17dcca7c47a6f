/*
 * Keeps one process-wide map from group id to EMGroup. The map is static, so updateGroup writes
 * are seen through every instance.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.easemob.chat.EMGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群组缓存，进程内共享，groupId -> EMGroup
 */
public class GroupCacheManager {
    private static final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();
    private static final GroupCacheManager instance = new GroupCacheManager();

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static GroupCacheManager getInstance(Context context) {
        return instance;
    }

    public static void updateGroup(EMGroup group) {
        if (group != null) {
            // A later update for the same id replaces the earlier entry. ConcurrentHashMap rejects
            // null keys, so a group with a null id throws here.
            groups.put(group.getGroupId(), group);
        }
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public void clear() {
        groups.clear();
    }
}
