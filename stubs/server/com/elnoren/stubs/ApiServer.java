// Stand-in for the app's HTTP API server: answers the endpoints of ApiUrls from an in-memory
// state seeded from seed.json (users, units, invite units, friend groups, groups, folders, topics).
package com.elnoren.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final String WEB_LOGIN = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head>"
            + "<body><form action=\"/login\" method=\"get\">"
            + "<p>账号 <input name=\"uname\"></p><p>密码 <input name=\"pwd\" type=\"password\"></p>"
            + "<p><button type=\"submit\">登录</button></p></form></body></html>";

    private final HttpServer server;
    private final JsonObject db;
    private int nextId = 1000;

    private ApiServer(HttpServer server) throws IOException {
        this.server = server;
        try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer api = new ApiServer(http);
            http.createContext("/", api::handle);
            http.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String type = "application/json; charset=utf-8";
            byte[] body;
            if (path.startsWith("/img/")) {
                type = "image/png";
                body = image(path.substring(5));
            } else if (path.equals("/weblogin")) {
                type = "text/html; charset=utf-8";
                body = WEB_LOGIN.getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject answer;
                try {
                    answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
                } catch (RuntimeException e) {
                    answer = fail(2, "参数错误");
                }
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String name = i < 0 ? pair : pair.substring(0, i);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A solid 64x64 PNG coloured after the name; names starting or ending "missing" are not found. */
    private static byte[] image(String name) throws IOException {
        if (!name.endsWith(".png") || name.startsWith("missing") || name.endsWith("missing.png")) {
            return null;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonObject answer(String path, Map<String, String> q) {
        if (path.equals("/login")) {
            return login(q.get("uname"), q.get("pwd"));
        }
        if (!path.matches("/(invite-units|profile(/update)?|login-info|friend-groups|friend/remark|topics"
                + "|group/folder/(create|update)|topic/folder/create|topic/(create|delete))")) {
            return null;
        }
        // A missing uid or groupId fails below as a wrong parameter.
        String uid = q.containsKey("self") ? q.get("self") : q.get("uid");
        JsonObject user = user(uid);
        if (uid != null && user == null) {
            return fail(3, "用户不存在");
        }
        JsonObject group = group(q.get("groupId"));
        if (q.get("groupId") != null && group == null) {
            return fail(3, "圈子不存在");
        }
        switch (path) {
            case "/invite-units":
                return inviteUnits(user);
            case "/profile":
                return ok(null, profile(user));
            case "/profile/update":
                return updateProfile(user, q.get("name"));
            case "/login-info":
                return ok(null, loginInfo(user));
            case "/friend-groups":
                return friendGroups(user);
            case "/friend/remark":
                return remark(user, q);
            case "/group/folder/create":
                return createGroupFolder(group, q.get("name"));
            case "/group/folder/update":
                return updateGroupFolder(group, q.get("folderId"), q.get("name"));
            case "/topic/folder/create":
                return createPersonalFolder(group, q.get("puid"), q.get("name"));
            case "/topics":
                return topics(group, q.get("folderId"), q.get("kw"));
            case "/topic/create":
                return createTopic(group, q.get("folderId"), q.get("content"));
            default:
                return deleteTopic(group, q.get("id"));
        }
    }

    private JsonObject login(String uname, String pwd) {
        JsonObject user = null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (uname != null && uname.equals(str(e.getAsJsonObject(), "uname"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || pwd == null || !pwd.equals(str(user, "pwd"))) {
            return fail(1, "用户名或密码错误");
        }
        if (user.has("validate") && user.get("validate").getAsBoolean()) {
            return fail(-5, "请完善信息后再登录");
        }
        return ok("登录成功", loginInfo(user));
    }

    private JsonObject inviteUnits(JsonObject user) {
        JsonArray list = new JsonArray();
        if (user.has("inviteUnits")) {
            for (JsonElement e : user.getAsJsonArray("inviteUnits")) {
                JsonObject unit = e.getAsJsonObject().deepCopy();
                // Seeded paths point at this server.
                String weburl = str(unit, "weburl");
                if (weburl != null && weburl.startsWith("/")) {
                    unit.addProperty("weburl", url() + weburl);
                }
                list.add(unit);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(null, data);
    }

    private JsonObject updateProfile(JsonObject user, String name) {
        if (blank(name)) {
            return fail(2, "姓名不能为空");
        }
        user.addProperty("name", name.trim());
        return ok("修改成功", profile(user));
    }

    private JsonObject friendGroups(JsonObject user) {
        JsonObject aliases = aliases(user);
        JsonArray data = new JsonArray();
        for (JsonElement e : groupsOf(user)) {
            JsonObject group = e.getAsJsonObject();
            JsonArray members = new JsonArray();
            for (JsonElement uid : group.getAsJsonArray("members")) {
                JsonObject member = profile(user(uid.getAsString()));
                if (aliases.has(uid.getAsString())) {
                    member.add("alias", aliases.get(uid.getAsString()));
                }
                members.add(member);
            }
            JsonObject item = copy(group, "id", "name");
            item.add("members", members);
            data.add(item);
        }
        return ok(null, data);
    }

    /** Stores the alias, then the friend leaves the dgids groups, joins the cgids ones and each gnames group. */
    private JsonObject remark(JsonObject self, Map<String, String> q) {
        String friend = q.get("friend");
        if (user(friend) == null) {
            return fail(3, "好友不存在");
        }
        if (q.get("alias") != null) {
            aliases(self).addProperty(friend, q.get("alias"));
        }
        JsonArray groups = groupsOf(self);
        JsonPrimitive member = new JsonPrimitive(friend);
        for (String id : strings(q.get("dgids"))) {
            JsonObject group = find(groups, id);
            if (group != null) {
                group.getAsJsonArray("members").remove(member);
            }
        }
        for (String id : strings(q.get("cgids"))) {
            JsonObject group = find(groups, id);
            if (group != null && !group.getAsJsonArray("members").contains(member)) {
                group.getAsJsonArray("members").add(friend);
            }
        }
        for (String name : strings(q.get("gnames"))) {
            if (!blank(name)) {
                JsonObject group = new JsonObject();
                group.addProperty("id", newId());
                group.addProperty("name", name.trim());
                group.add("members", new JsonArray());
                group.getAsJsonArray("members").add(friend);
                groups.add(group);
            }
        }
        return ok("设置成功", null);
    }

    private JsonObject createGroupFolder(JsonObject group, String name) {
        if (blank(name)) {
            return fail(2, "文件夹名字不能为空");
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("id", newId());
        folder.addProperty("name", name.trim());
        group.getAsJsonArray("folders").add(folder);
        return ok("创建成功", folder);
    }

    private JsonObject updateGroupFolder(JsonObject group, String folderId, String name) {
        JsonObject folder = find(group.getAsJsonArray("folders"), folderId);
        if (folder == null) {
            return fail(3, "文件夹不存在");
        }
        if (blank(name)) {
            return fail(2, "文件夹名字不能为空");
        }
        folder.addProperty("name", name.trim());
        return ok("修改成功", copy(folder, "id", "name"));
    }

    private JsonObject createPersonalFolder(JsonObject group, String puid, String name) {
        if (blank(name)) {
            return fail(2, "文件夹名字不能为空");
        }
        String id = newId();
        JsonObject folder = new JsonObject();
        folder.addProperty("id", id);
        folder.addProperty("name", name.trim());
        folder.addProperty("puid", puid);
        group.getAsJsonArray("folders").add(folder);
        JsonObject content = new JsonObject();
        content.addProperty("id", Long.parseLong(id));
        content.addProperty("folderName", name.trim());
        JsonObject data = new JsonObject();
        data.addProperty("id", Long.parseLong(id));
        data.add("content", content);
        return ok("创建成功", data);
    }

    private JsonObject topics(JsonObject group, String folderId, String kw) {
        JsonArray list = new JsonArray();
        for (JsonElement e : group.getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject();
            if ((folderId == null || folderId.equals(str(topic, "folderId")))
                    && (kw == null || str(topic, "content").contains(kw))) {
                list.add(topic);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(null, data);
    }

    private JsonObject createTopic(JsonObject group, String folderId, String content) {
        if (blank(content)) {
            return fail(2, "内容不能为空");
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("id", newId());
        topic.add("groupId", group.get("id"));
        if (folderId != null) {
            topic.addProperty("folderId", folderId);
        }
        topic.addProperty("content", content);
        group.getAsJsonArray("topics").add(topic);
        return ok("发表成功", topic);
    }

    private JsonObject deleteTopic(JsonObject group, String id) {
        JsonObject topic = find(group.getAsJsonArray("topics"), id);
        if (topic == null) {
            return fail(3, "话题不存在");
        }
        group.getAsJsonArray("topics").remove(topic);
        return ok("删除成功", null);
    }

    private JsonObject loginInfo(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("user", copy(user, "id", "puid", "name"));
        JsonObject unit = find(db.getAsJsonArray("units"), str(user, "unit"));
        if (unit != null) {
            data.add("unit", unit);
        }
        return data;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject profile = copy(user, "puid", "name");
        profile.add("uid", user.get("id"));
        return profile;
    }

    private static JsonObject copy(JsonObject source, String... names) {
        JsonObject copy = new JsonObject();
        for (String name : names) {
            copy.add(name, source.get(name));
        }
        return copy;
    }

    private JsonObject user(String id) {
        return find(db.getAsJsonArray("users"), id);
    }

    private JsonObject group(String id) {
        return find(db.getAsJsonArray("groups"), id);
    }

    private static JsonArray groupsOf(JsonObject user) {
        if (!user.has("friendGroups")) {
            user.add("friendGroups", new JsonArray());
        }
        return user.getAsJsonArray("friendGroups");
    }

    private static JsonObject aliases(JsonObject user) {
        if (!user.has("aliases")) {
            user.add("aliases", new JsonObject());
        }
        return user.getAsJsonObject("aliases");
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON array of strings; absent gives none. */
    private static String[] strings(String json) {
        if (json == null) {
            return new String[0];
        }
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsString();
        }
        return values;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        if (msg != null) {
            answer.addProperty("msg", msg);
        }
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMsg", msg);
        return answer;
    }
}
