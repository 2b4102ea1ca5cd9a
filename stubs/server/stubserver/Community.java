// Stand-in for the app's community backend (forum.php and the other community scripts under /device/, which
// cannot be had): members, forums, topics, replies, likes, follows, subscriptions, private messages, bans and
// uploaded images, kept in memory while the server runs, starting from the seed files in data/community/.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class Community {
    /** Host named in the image URLs this backend hands out; every placeholder host reaches this server. */
    private static final String BASE = "http://community.example/device/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final File dir;
    private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final Map<String, Map<String, String>> members = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> forums = new LinkedHashMap<>();
    private final Map<String, Item> topics = new LinkedHashMap<>();
    private final Map<String, Item> posts = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();        // follower + "|" + followed
    private final Set<String> subscriptions = new LinkedHashSet<>();  // member + "|" + topic
    private final Map<String, Long> seen = new HashMap<>();           // member + "|f" / "|t" + id -> last visit
    private final Map<String, byte[]> uploads = new HashMap<>();      // path under store/ -> image bytes
    private int nextMember, nextTopic, nextPost, nextConversation;

    /** A topic or a reply. */
    private static final class Item {
        String id, parent, user, image, text;
        long time;
        int likes;
    }

    private static final class Conversation {
        String id, a, b;
        final List<String[]> messages = new ArrayList<>(); // from, to, unix seconds, text
    }

    public Community(File dir) throws IOException {
        this.dir = dir;
        for (Map<String, String> m : table("members.tsv")) members.put(m.get("id"), m);
        for (Map<String, String> f : table("forums.tsv")) forums.put(f.get("id"), f);
        for (Map<String, String> r : table("topics.tsv")) topics.put(r.get("id"), item(r, "forum"));
        for (Map<String, String> r : table("replies.tsv")) posts.put(r.get("id"), item(r, "topic"));
        for (Map<String, String> r : table("follows.tsv")) follows.add(r.get("follower") + "|" + r.get("followed"));
        for (Map<String, String> r : table("messages.tsv")) {
            Conversation c = conversations.get(r.get("conversation"));
            if (c == null) {
                c = new Conversation();
                c.id = r.get("conversation");
                c.a = r.get("from");
                c.b = r.get("to");
                conversations.put(c.id, c);
            }
            c.messages.add(new String[]{r.get("from"), r.get("to"), Long.toString(parse(r.get("time")) / 1000), r.get("text")});
        }
        nextMember = maxId(members.keySet()) + 1;
        nextTopic = maxId(topics.keySet()) + 1;
        nextPost = maxId(posts.keySet()) + 1;
        nextConversation = maxId(conversations.keySet()) + 1;
    }

    /**
     * path = request path after "/device/"; params = query and form-body params, decoded.
     * Returns null when the path is not a community one.
     */
    public synchronized Reply handle(String path, Map<String, String> params) {
        if (path.startsWith("store/") || path.startsWith("Rank/")) return file(path);
        switch (path) {
            case "forum.php": return forum(params);
            case "edit_posts.php": {
                Item p = posts.get(p(params, "id"));
                return Reply.text(p == null ? "" : enc(p.text));
            }
            case "didedit.php": {
                Item p = posts.get(p(params, "id"));
                if (p == null || p(params, "body").trim().isEmpty()) return result(false);
                p.text = p(params, "body").trim();
                return result(true);
            }
            case "delete_topic.php": return result(deleteTopic(p(params, "id")));
            case "checkSubscription.php": return subscription(params);
            case "viewPosts.php": return viewPosts(params);
            case "lost.php": return Reply.text(findMember(p(params, "e")) != null ? "1" : "0");
            case "updateUID.php": return updateUid(params);
            case "user_gallery.php": return gallery(p(params, "user"));
            default: return null;
        }
    }

    // ---- forum.php

    private Reply forum(Map<String, String> params) {
        switch (p(params, "id")) {
            case "checkLogin": {
                Map<String, String> m = members.get(p(params, "u"));
                String active = m == null || "1".equals(m.get("banned")) ? "99" : m.get("active");
                return list("users", row("active", active));
            }
            case "doLogin": return doLogin(params);
            case "chechRegister": return list("checkusers", row("user_id", registerCheck(p(params, "u"), p(params, "e"))));
            case "postRegister": return postRegister(params);
            case "forum": return forums(p(params, "u"));
            case "topics": return topicList(params);
            case "postTopic": return post(params, true);
            case "oorahtopics": return like(topics.get(p(params, "topic")), params);
            case "comment": return comments(params);
            case "postPost": return post(params, false);
            case "oorahposts": return like(posts.get(p(params, "posts")), params);
            case "deletePost": return result(posts.remove(p(params, "pid")) != null);
            case "banUser": {
                Map<String, String> m = members.get(p(params, "uid"));
                if (m != null) m.put("banned", "1");
                return result(m != null);
            }
            case "quickPM": return sendPm(p(params, "from"), p(params, "to"), p(params, "body"), "");
            case "sendPM": return sendPm(p(params, "from"), p(params, "to"), p(params, "body"), p(params, "conID"));
            case "profile": return profile(p(params, "user"), p(params, "me"));
            case "updateProfile": return updateProfile(params);
            case "follow":
            case "unfollow": {
                String me = p(params, "me"), user = p(params, "user");
                if (!members.containsKey(me) || !members.containsKey(user) || me.equals(user)) return result(false);
                if ("follow".equals(p(params, "id"))) follows.add(me + "|" + user);
                else follows.remove(me + "|" + user);
                return result(true);
            }
            case "friends": return friends(p(params, "u"), p(params, "action"));
            case "searchUsers": return search(p(params, "query"));
            case "pm": return pmList(params);
            case "pmread": {
                List<Object> rows = new ArrayList<>();
                Conversation c = conversations.get(p(params, "uid"));
                if (c != null) {
                    for (String[] m : c.messages) rows.add(row("message", enc(m[3]), "to_id", m[1], "from_id", m[0], "time", m[2]));
                }
                return list("messages", rows);
            }
            default: return new Reply(404, "text/plain; charset=utf-8", "Unknown call".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply doLogin(Map<String, String> params) {
        Map<String, String> m = findMember(p(params, "u"));
        String active;
        if (m == null || !m.get("password").equals(p(params, "p"))) active = "x1234x";
        else if ("1".equals(m.get("banned"))) active = "xBANIPx";
        else if ("99".equals(m.get("active"))) active = "xdeactivex";
        else if ("0".equals(m.get("active"))) active = "xvalidatex";
        else {
            m.put("lastlogin", stamp.format(System.currentTimeMillis()));
            m.put("device", p(params, "device"));
            return list("users", row("active", m.get("active"), "admin", m.get("admin"), "id", m.get("id")));
        }
        return list("users", row("active", active, "admin", "0", "id", ""));
    }

    /** xGOODx when a member can be created with this name and e-mail, else the code the app shows a message for. */
    private String registerCheck(String name, String email) {
        if (!EMAIL.matcher(email).matches()) return "xNOEMAILx";
        Map<String, String> byEmail = findMember(email);
        if (byEmail != null) return "1".equals(byEmail.get("banned")) ? "xBANIPx" : "xNOGOODx";
        if (name.trim().isEmpty() || findMember(name) != null) return "xNOGOODUx";
        return "xGOODx";
    }

    private Reply postRegister(Map<String, String> params) {
        String name = p(params, "username").trim(), email = p(params, "email").trim();
        String code = registerCheck(name, email);
        if (!code.equals("xGOODx") || p(params, "password").isEmpty()) return list("checkusers", row("user_id", code));
        Map<String, String> m = new HashMap<>();
        m.put("id", Integer.toString(nextMember++));
        m.put("name", name);
        m.put("email", email);
        m.put("password", p(params, "password"));
        m.put("active", params.containsKey("active") ? p(params, "active") : "1");
        m.put("banned", "0");
        m.put("admin", "0");
        m.put("rank", "sample-gravatar.png");
        m.put("role", "Member");
        m.put("phone", p(params, "phone"));
        m.put("device", p(params, "device"));
        m.put("regdate", stamp.format(System.currentTimeMillis()).substring(0, 10));
        members.put(m.get("id"), m);
        return list("checkusers", row("user_id", m.get("id")));
    }

    private Reply forums(String me) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> f : forums.values()) {
            long last = 0;
            String by = null;
            for (Item t : topics.values()) {
                if (!t.parent.equals(f.get("id"))) continue;
                if (t.time > last) { last = t.time; by = t.user; }
                for (Item p : replies(t.id)) if (p.time > last) { last = p.time; by = p.user; }
            }
            Long visit = seen.get(me + "|f" + f.get("id"));
            rows.add(row("id", f.get("id"), "name", f.get("name"),
                    "last", by == null ? "No posts yet" : "Last post by @" + name(by) + " on " + stamp.format(last),
                    "badge", by != null && (visit == null || last > visit) ? "badge.png" : "badge2.png",
                    "admin", f.get("admin")));
        }
        return list("forums", rows);
    }

    private Reply topicList(Map<String, String> params) {
        String me = p(params, "user"), forum = p(params, "forumID");
        List<Item> list = new ArrayList<>();
        for (Item t : topics.values()) if (t.parent.equals(forum)) list.add(t);
        list.sort(Comparator.comparingLong(this::lastActivity).reversed().thenComparing(t -> -Integer.parseInt(t.id)));
        List<Object> rows = new ArrayList<>();
        for (Item t : page(list, params)) {
            Map<String, Object> r = itemRow(t);
            Long read = seen.get(me + "|t" + t.id);
            r.put("replies", Integer.toString(replies(t.id).size()));
            r.put("time", stamp.format(lastActivity(t)));
            r.put("new", members.containsKey(me) && (read == null || lastActivity(t) > read) ? "new" : "");
            rows.add(r);
        }
        if (members.containsKey(me)) seen.put(me + "|f" + forum, System.currentTimeMillis());
        return list("messages", rows);
    }

    private Reply comments(Map<String, String> params) {
        String me = p(params, "user"), topic = p(params, "topic");
        List<Object> rows = new ArrayList<>();
        for (Item p : page(replies(topic), params)) {
            Map<String, Object> r = itemRow(p);
            r.put("ip", "");
            rows.add(r);
        }
        if (members.containsKey(me) && topics.containsKey(topic)) seen.put(me + "|t" + topic, System.currentTimeMillis());
        return list("comment", rows);
    }

    /** postTopic (topic = true: into forum "forumid") or postPost (into topic "topic_id"), with an optional image in "event". */
    private Reply post(Map<String, String> params, boolean topic) {
        String user = p(params, "user"), text = p(params, "message").trim();
        Map<String, String> m = members.get(user);
        String parent = p(params, topic ? "forumid" : "topic_id");
        if (m == null || "1".equals(m.get("banned")) || text.isEmpty()
                || !(topic ? forums.containsKey(parent) : topics.containsKey(parent))) return result(false);
        Item it = new Item();
        it.parent = parent;
        it.user = user;
        it.text = text;
        it.time = System.currentTimeMillis();
        it.image = "";
        if (params.containsKey("event")) {
            byte[] image = image(params);
            if (image == null) return result(false);
            String digits = p(params, "image").replaceAll("[^0-9]", "");
            String file = "users/u" + user + "-" + (digits.isEmpty() ? Long.toString(it.time) : digits);
            String name = file;
            for (int i = 2; uploads.containsKey(name + ".jpg") || new File(dir, "store/" + name + ".jpg").exists(); i++) name = file + "-" + i;
            uploads.put(name + ".jpg", image);
            it.image = name.substring("users/".length()) + ".jpg";
        }
        if (topic) {
            it.id = Integer.toString(nextTopic++);
            topics.put(it.id, it);
        } else {
            it.id = Integer.toString(nextPost++);
            posts.put(it.id, it);
        }
        seen.put(user + "|t" + (topic ? it.id : parent), it.time);
        return list("posted", row("id", it.id, "user_image", imageUrl(it)));
    }

    /** The base64 image of "event", a form value like the others: line breaks dropped. */
    private static byte[] image(Map<String, String> params) {
        try {
            byte[] bytes = Base64.getDecoder().decode(p(params, "event").replaceAll("[\r\n]", ""));
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Reply like(Item it, Map<String, String> params) {
        if (it == null) return result(false);
        int add;
        try {
            add = Integer.parseInt(p(params, "add"));
        } catch (NumberFormatException e) {
            add = 1;
        }
        it.likes = Math.max(0, it.likes + add);
        return list("likes", row("likes", Integer.toString(it.likes)));
    }

    private boolean deleteTopic(String id) {
        if (topics.remove(id) == null) return false;
        for (Item p : replies(id)) posts.remove(p.id);
        subscriptions.removeIf(s -> s.endsWith("|" + id));
        return true;
    }

    private Reply subscription(Map<String, String> params) {
        String key = p(params, "u") + "|" + p(params, "t");
        if (members.containsKey(p(params, "u")) && topics.containsKey(p(params, "t"))) {
            if ("YES".equals(p(params, "add"))) subscriptions.add(key);
            if ("NO".equals(p(params, "add"))) subscriptions.remove(key);
        }
        return list("users", row("isSubscribed", subscriptions.contains(key) ? "YES" : "NO"));
    }

    // ---- members

    private Reply profile(String user, String me) {
        Map<String, String> m = members.get(user);
        if (m == null) return list("profile", new ArrayList<>());
        int followers = 0, following = 0, count = 0;
        for (String f : follows) {
            if (f.endsWith("|" + user)) followers++;
            if (f.startsWith(user + "|")) following++;
        }
        for (Item t : topics.values()) if (t.user.equals(user)) count++;
        for (Item p : posts.values()) if (p.user.equals(user)) count++;
        String status = "1".equals(m.get("banned")) ? "Banned" : "99".equals(m.get("active")) ? "Deactivated"
                : "0".equals(m.get("active")) ? "Unvalidated" : "Active";
        return list("profile", row("user_bg", f(m, "avatar"), "id", user, "rank", m.get("rank"), "signature", f(m, "signature"),
                "rankname", f(m, "rankname"), "name", m.get("name"), "regdate", f(m, "regdate"), "role", f(m, "role"),
                "phone", f(m, "phone"), "posts", Integer.toString(count), "status", status, "user_to", "", "user_from", "",
                "user_mos", f(m, "user_mos"), "user_unit", f(m, "user_unit"), "user_plt", f(m, "user_plt"),
                "isFriend", follows.contains(me + "|" + user) ? "1" : "0", "twitter", f(m, "twitter"),
                "facebook", f(m, "facebook"), "lastlogin", f(m, "lastlogin"), "online", f(m, "online").isEmpty() ? "0" : m.get("online"),
                "user_email", m.get("email"), "followers", Integer.toString(followers), "following", Integer.toString(following)));
    }

    /** forum.php id=updateProfile&user=<id>, with any of the profile keys signature, phone, user_mos, user_unit, user_plt, facebook, twitter, user_email. */
    private Reply updateProfile(Map<String, String> params) {
        Map<String, String> m = members.get(p(params, "user"));
        if (m == null) return list("profile", new ArrayList<>());
        if (params.containsKey("user_email")) {
            String email = p(params, "user_email").trim();
            Map<String, String> other = findMember(email);
            if (!EMAIL.matcher(email).matches() || (other != null && other != m)) return list("profile", new ArrayList<>());
            m.put("email", email);
        }
        for (String key : new String[]{"signature", "phone", "user_mos", "user_unit", "user_plt", "facebook", "twitter"}) {
            if (params.containsKey(key)) m.put(key, p(params, key).trim());
        }
        return profile(m.get("id"), m.get("id"));
    }

    private Reply friends(String user, String action) {
        List<Object> rows = new ArrayList<>();
        for (String f : follows) {
            String[] pair = f.split("\\|");
            if ("followers".equals(action) && pair[1].equals(user)) rows.add(memberRow(pair[0]));
            if ("following".equals(action) && pair[0].equals(user)) rows.add(memberRow(pair[1]));
        }
        return list("friends", rows);
    }

    /** forum.php id=searchUsers&query=<text>: the members whose names hold the text, shaped like friends. */
    private Reply search(String query) {
        List<Object> rows = new ArrayList<>();
        String q = query.trim().toLowerCase(Locale.US);
        if (!q.isEmpty()) {
            for (Map<String, String> m : members.values()) {
                if (m.get("name").toLowerCase(Locale.US).contains(q)) rows.add(memberRow(m.get("id")));
            }
        }
        return list("friends", rows);
    }

    private Map<String, Object> memberRow(String id) {
        Map<String, String> m = members.get(id);
        return row("id", id, "username", m.get("name"), "bg", f(m, "avatar"), "rank", m.get("rank"), "last", f(m, "lastlogin"));
    }

    private Reply updateUid(Map<String, String> params) {
        Map<String, String> m = members.get(p(params, "u"));
        if (m == null) return Reply.text("0");
        if (!p(params, "uid").isEmpty()) m.put("uid", p(params, "uid"));
        m.put("online", p(params, "online"));
        m.put("device", p(params, "device"));
        m.put("geo", p(params, "geo"));
        m.put("lastlogin", stamp.format(System.currentTimeMillis()));
        return Reply.text("1");
    }

    private Reply viewPosts(Map<String, String> params) {
        String user = p(params, "id");
        List<Item> list = new ArrayList<>();
        for (Item t : topics.values()) if (t.user.equals(user)) list.add(t);
        for (Item p : posts.values()) if (p.user.equals(user)) list.add(p);
        list.sort(Comparator.comparingLong((Item i) -> i.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Item it : page(list, params)) {
            Item topic = topics.containsKey(it.id) && topics.get(it.id) == it ? it : topics.get(it.parent);
            String tname = topic.text.replaceAll("\\s+", " ");
            Map<String, String> m = members.get(user);
            rows.add(row("poster_rank", m.get("rank"), "poster_text", it.text.replace("\n", "<br />"),
                    "Tname", tname.length() > 40 ? tname.substring(0, 40) + "..." : tname, "poster_id", it.id,
                    "poster_time", stamp.format(it.time), "poster_name", m.get("name"), "topic_id", topic.id,
                    "forum_id", topic.parent, "posterisimage", it.image.isEmpty() ? "0" : "1", "posterimage", imageUrl(it)));
        }
        return list("users", rows);
    }

    private Reply gallery(String user) {
        List<Item> list = new ArrayList<>();
        for (Item t : topics.values()) if (t.user.equals(user) && !t.image.isEmpty()) list.add(t);
        for (Item p : posts.values()) if (p.user.equals(user) && !p.image.isEmpty()) list.add(p);
        list.sort(Comparator.comparingLong((Item i) -> i.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Item it : list) rows.add(row("image", it.image));
        return list("users", rows);
    }

    // ---- private messages

    private Reply sendPm(String from, String to, String body, String conversation) {
        if (!members.containsKey(from) || !members.containsKey(to) || from.equals(to) || body.trim().isEmpty()) return result(false);
        Conversation c = conversations.get(conversation);
        if (c == null || !(c.a.equals(from) && c.b.equals(to) || c.a.equals(to) && c.b.equals(from))) {
            c = null;
            for (Conversation o : conversations.values()) {
                if (o.a.equals(from) && o.b.equals(to) || o.a.equals(to) && o.b.equals(from)) c = o;
            }
        }
        if (c == null) {
            c = new Conversation();
            c.id = Integer.toString(nextConversation++);
            c.a = from;
            c.b = to;
            conversations.put(c.id, c);
        }
        c.messages.add(new String[]{from, to, Long.toString(System.currentTimeMillis() / 1000), body.trim()});
        return list("pms", row("id", c.id));
    }

    private Reply pmList(Map<String, String> params) {
        String me = p(params, "user");
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) if (c.a.equals(me) || c.b.equals(me)) list.add(c);
        list.sort(Comparator.comparingLong((Conversation c) -> Long.parseLong(last(c)[2])).reversed());
        List<Object> rows = new ArrayList<>();
        for (Conversation c : page(list, params)) {
            Map<String, String> other = members.get(c.a.equals(me) ? c.b : c.a);
            String[] last = last(c);
            rows.add(row("id", c.id, "user_id", other.get("id"), "username", other.get("name"), "user_message", enc(last[3]),
                    "time", last[2], "image", f(other, "avatar"), "rank", other.get("rank")));
        }
        return list("pms", rows);
    }

    private static String[] last(Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    // ---- static images: store/<file>, store/users/<upload>, Rank/<rank>

    private Reply file(String path) {
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
        byte[] upload = path.startsWith("store/") ? uploads.get(path.substring("store/".length())) : null;
        if (upload != null) return new Reply(200, type, upload);
        try {
            File root = new File(dir, path.substring(0, path.indexOf('/'))).getCanonicalFile();
            File f = new File(dir, path).getCanonicalFile();
            if (f.getPath().startsWith(root.getPath() + File.separator) && f.isFile()) {
                return new Reply(200, type, Files.readAllBytes(f.toPath()));
            }
        } catch (IOException e) {
            // answered as not found below
        }
        return new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private Map<String, Object> itemRow(Item it) {
        Map<String, String> m = members.get(it.user);
        return row("id", it.id, "username", m == null ? "" : m.get("name"), "user_id", it.user,
                "user_image", imageUrl(it), "user_message", enc(it.text), "likes", Integer.toString(it.likes),
                "is_image", it.image.isEmpty() ? "0" : "1", "user_profile", m == null ? "" : f(m, "avatar"),
                "rank", m == null ? "sample-gravatar.png" : m.get("rank"), "time", stamp.format(it.time));
    }

    private static String imageUrl(Item it) {
        return it.image.isEmpty() ? "" : BASE + "store/users/" + it.image;
    }

    /** The replies of a topic, oldest first. */
    private List<Item> replies(String topic) {
        List<Item> list = new ArrayList<>();
        for (Item p : posts.values()) if (p.parent.equals(topic)) list.add(p);
        list.sort(Comparator.comparingLong((Item i) -> i.time).thenComparing(i -> Integer.parseInt(i.id)));
        return list;
    }

    private long lastActivity(Item topic) {
        long last = topic.time;
        for (Item p : posts.values()) if (p.parent.equals(topic.id)) last = Math.max(last, p.time);
        return last;
    }

    private Map<String, String> findMember(String nameOrEmail) {
        String s = nameOrEmail.trim();
        for (Map<String, String> m : members.values()) {
            if (m.get("name").equalsIgnoreCase(s) || m.get("email").equalsIgnoreCase(s)) return m;
        }
        return null;
    }

    private String name(String id) {
        Map<String, String> m = members.get(id);
        return m == null ? "" : m.get("name");
    }

    private static <T> List<T> page(List<T> list, Map<String, String> params) {
        int rpp = number(p(params, "rpp"), 10), page = number(p(params, "page"), 1);
        int from = (page - 1) * rpp;
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + rpp));
    }

    private static int number(String s, int fallback) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    private static Reply list(String key, Object rows) {
        return Reply.json(Json.write(row(key, rows instanceof List ? rows : Collections.singletonList(rows))));
    }

    private static Reply result(boolean ok) {
        return list("result", row("success", ok ? "1" : "0"));
    }

    private static String p(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    private static String f(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private long parse(String time) {
        try {
            return stamp.parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad time in community seed: " + time, e);
        }
    }

    private static int maxId(Set<String> ids) {
        int max = 0;
        for (String id : ids) max = Math.max(max, Integer.parseInt(id));
        return max;
    }

    private Item item(Map<String, String> r, String parentKey) {
        Item it = new Item();
        it.id = r.get("id");
        it.parent = r.get(parentKey);
        it.user = r.get("user");
        it.time = parse(r.get("time"));
        it.likes = Integer.parseInt(r.get("likes"));
        it.image = f(r, "image");
        it.text = f(r, "text");
        return it;
    }

    /** A seed file: tab-separated, first line the column names; blank lines and lines starting with '#' skipped. */
    private List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }
}
