/*
 * Builds the server endpoint URLs, each a fixed path on the host from getApiHost plus a query
 * string. Every public getter goes through buildUrl, which takes alternating name and value
 * arguments, skips pairs whose value is null and URL-encodes the values as UTF-8. The host is read
 * from the system property on each call, so changing the property affects URLs built afterwards.
 * Nothing here sends a request.
 */
package com.elnoren.mobile;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 接口地址，服务器地址取自系统属性 elnoren.api
 */
public class ApiUrls {

    /**
     * When the property is unset, the fixed local default is used. No slash is added, so every
     * path must start with "/".
     */
    public static String getApiHost() {
        return System.getProperty("elnoren.api", "http://localhost:8765");
    }

    /**
     * Builds host + path with the given name/value pairs as an encoded query; null values are
     * left out.
     */
    private static String buildUrl(String path, Object... nameValues) {
        StringBuilder url = new StringBuilder(getApiHost()).append(path);
        char separator = '?';
        // Arguments are read two at a time. A trailing odd argument fails the i + 1 check and is
        // ignored, and no arguments leave just host plus path.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] == null) {
                continue;
            }
            // Only values are encoded; names go in as given. Example: ("/profile/update", "uid",
            // "7", "name", "a b") gives host + "/profile/update?uid=7&name=a+b", and a null name
            // gives host + "/profile/update?uid=7".
            url.append(separator).append(nameValues[i]).append('=').append(encode(nameValues[i + 1].toString()));
            // The first kept pair gets '?' and later ones get '&', so a skipped leading pair
            // leaves no stray separator.
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getLoginUrl(String uname, String pwd) {
        return buildUrl("/login", "uname", uname, "pwd", pwd);
    }

    public static String getLoginWebUrl() {
        return buildUrl("/weblogin");
    }

    public static String getInviteUnitUrl(String uid) {
        return buildUrl("/invite-units", "uid", uid);
    }

    public static String getProfileUrl(String uid) {
        return buildUrl("/profile", "uid", uid);
    }

    public static String getUpdateProfileUrl(String uid, String name) {
        return buildUrl("/profile/update", "uid", uid, "name", name);
    }

    public static String getLoginInfoUrl(String uid) {
        return buildUrl("/login-info", "uid", uid);
    }

    public static String getFriendGroupsUrl(String uid) {
        return buildUrl("/friend-groups", "uid", uid);
    }

    public static String getFriendRemarkUrl(List<NameValuePair> params) {
        // Flattens the pairs, in list order, into the name/value layout that buildUrl expects.
        // Pairs with null values are dropped there.
        Object[] nameValues = new Object[params.size() * 2];
        for (int i = 0; i < params.size(); i++) {
            nameValues[2 * i] = params.get(i).getName();
            nameValues[2 * i + 1] = params.get(i).getValue();
        }
        return buildUrl("/friend/remark", nameValues);
    }

    public static String getCreateGroupFolderUrl(Context context, String groupId, String name) {
        return buildUrl("/group/folder/create", "groupId", groupId, "name", name);
    }

    public static String getUpdateFolderUrl(Context context, String folderId, String name, String groupId) {
        return buildUrl("/group/folder/update", "folderId", folderId, "name", name, "groupId", groupId);
    }

    public static String getCreatePersonalFolderUrl(int type, int groupId, long puid, String name, long pid) {
        // The primitive arguments are boxed and never null, so all four always appear in the
        // query; name is dropped only when null.
        return buildUrl("/topic/folder/create", "type", type, "groupId", groupId, "puid", puid, "name", name, "pid", pid);
    }

    public static String getTopicListUrl(String groupId, String folderId, String kw) {
        return buildUrl("/topics", "groupId", groupId, "folderId", folderId, "kw", kw);
    }

    public static String getCreateTopicUrl(String groupId, String folderId, String uid, String content) {
        return buildUrl("/topic/create", "groupId", groupId, "folderId", folderId, "uid", uid, "content", content);
    }

    public static String getDeleteTopicUrl(String groupId, String topicId) {
        return buildUrl("/topic/delete", "groupId", groupId, "id", topicId);
    }
}
