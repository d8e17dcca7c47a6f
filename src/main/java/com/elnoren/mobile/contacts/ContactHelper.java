/*
 * Loads the signed-in user's friend groups from the server and keeps them in one static list
 * shared by every instance. loadFriendGroups fetches on a new thread, then swaps the list and
 * notifies the listener on the main thread. The lookups scan that list by uid or puid. Until a
 * load succeeds the list is empty, so lookups find nothing.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组及其成员，进程内共享一份缓存
 */
public class ContactHelper {
    /**
     * Replaced whole on the main thread. The lookups hand out the cached group objects themselves,
     * so groups from different lookups can be compared by identity.
     */
    private static volatile List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();

    private final Context context;

    public ContactHelper(Context context) {
        this.context = context;
    }

    public interface OnFriendGroupsLoadedListener {
        void onFriendGroupsLoaded(List<FriendGroup> groups);
    }

    /**
     * Fetches the signed-in user's groups in the background. On failure the cache is kept and the
     * listener gets the cached groups.
     */
    public void loadFriendGroups(final OnFriendGroupsLoadedListener listener) {
        // Read on the caller's thread before the worker starts. With no signed-in user nothing is
        // fetched, and the listener still gets the current cache.
        final UserInfo user = AccountManager.getInstance(context).getUserInfo();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FriendGroup> groups = user == null ? null : fetchFriendGroups(user.getId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (groups != null) {
                            // Assigned only on the main thread, and only on success, so a failed
                            // fetch leaves the previous list in place. If two loads overlap,
                            // whichever posts last sets the list.
                            friendGroups = groups;
                        }
                        if (listener != null) {
                            // Runs on the main thread, so the listener may touch views.
                            listener.onFriendGroupsLoaded(getAllFriendGroups());
                        }
                    }
                });
            }
        }).start();
    }

    private static List<FriendGroup> fetchFriendGroups(String uid) {
        try {
            String json = NetworkUtils.getContent(ApiUrls.getFriendGroupsUrl(uid));
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            // The body must be an object whose "result" is 1; any other value yields null. A
            // missing field or bad JSON throws, is caught below and also yields null.
            if (object.get("result").getAsInt() != 1) {
                return null;
            }
            // The TypeToken keeps the element type, so Gson builds FriendGroup objects instead of
            // maps.
            return GsonHolder.getInstance().fromJson(object.get("data"), new TypeToken<List<FriendGroup>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<FriendGroup> getAllFriendGroups() {
        // Returns a new list each call, so callers may change it without touching the cache, but
        // the groups in it are the cached objects.
        return new ArrayList<FriendGroup>(friendGroups);
    }

    public List<FriendGroup> getFriendGroupsByUid(String uid) {
        return findGroups(uid, false);
    }

    public List<FriendGroup> getFriendGroupsByPuid(String puid) {
        return findGroups(puid, true);
    }

    public boolean isFriend(String id) {
        // True if any cached group has a member with this uid.
        return !findGroups(id, false).isEmpty();
    }

    private List<FriendGroup> findGroups(String id, boolean byPuid) {
        List<FriendGroup> result = new ArrayList<FriendGroup>();
        // The field is read once here, so a swap during the scan does not affect it.
        for (FriendGroup group : friendGroups) {
            if (group.getMembers() == null) {
                continue;
            }
            for (ContactPersonInfo member : group.getMembers()) {
                String memberId = byPuid ? member.getPuid() : member.getUid();
                // A null id matches nothing. The break adds each group at most once, and a member
                // in two groups puts both groups in the result.
                if (id != null && id.equals(memberId)) {
                    result.add(group);
                    break;
                }
            }
        }
        return result;
    }
}
