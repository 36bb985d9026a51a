/*
 * Stand-in for the app's own HTTP server (portal and account API): the state it keeps in memory.
 * Users, tokens, the friend graph and circles, groups, posts with comments, reactions and polls,
 * messages and notifications, uploaded files, reports and activity records. Filled from the seed
 * file (stubs/server/seed.json) and changed only by the requests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Store {

    static class User {
        int id;
        String username, password, name, email, mobile, gender, role, school;
        final Map<String, String> profile = new LinkedHashMap<>();
        final List<String> tags = new ArrayList<>();
        boolean admin, banned, agreementAccepted = true, mustChangePassword, notify = true;
        int failedLogins;
        Integer avatar;
        long created;
        final Set<Integer> friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), ignored = new LinkedHashSet<>();
        String pushId, pushToken;
    }

    static class Circle {
        int id, owner;
        String name;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static class Group {
        int id, owner;
        String title, description = "", brief = "", contentAccess = "unrestricted";
        int membership = 2;
        boolean wireEnable = true, commentEnable = true, commentMembershipEnable, school;
        final Set<Integer> supervisors = new LinkedHashSet<>(), members = new LinkedHashSet<>(),
                requests = new LinkedHashSet<>(), invited = new LinkedHashSet<>(), muted = new LinkedHashSet<>();
        final List<String> interests = new ArrayList<>(), categories = new ArrayList<>();
        /** The internal categories: each one's number (its key) and its name. */
        final Map<String, String> internal = new LinkedHashMap<>();
        Integer icon;
        long created;

        /** The number of the internal category with this name, or null. */
        String key(String name) {
            for (Map.Entry<String, String> e : internal.entrySet())
                if (e.getValue().equals(name))
                    return e.getKey();
            return null;
        }
    }

    static class Choice {
        int id;
        String text;
        final Set<Integer> voters = new LinkedHashSet<>();
    }

    static class Poll {
        int id;
        String question, type = "single";
        boolean active = true;
        final List<Choice> choices = new ArrayList<>();
    }

    static class Post {
        int id, owner;
        String body = "", type = "text", category;
        long created, updated;
        boolean edited, pinned, commentsAllowed = true, published = true, byMobile;
        boolean isPublic, forFriends;
        final Set<Integer> circles = new LinkedHashSet<>(), users = new LinkedHashSet<>();
        Integer group, reshareOf;
        final Map<Integer, String> likes = new LinkedHashMap<>();
        final List<Integer> files = new ArrayList<>();
        final Map<Integer, String> fileTitles = new LinkedHashMap<>();
        JsonObject fields = new JsonObject();
        Poll poll;
        int visits;
    }

    static class Comment {
        int id, post, owner;
        String text;
        long created;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static class Message {
        int id, from;
        String hash, subject, body, type = "__private";
        final List<Integer> to = new ArrayList<>();
        long created;
        final Set<Integer> readBy = new LinkedHashSet<>(), deletedFor = new LinkedHashSet<>();
        final List<Integer> files = new ArrayList<>();
    }

    static class FileItem {
        int id, owner;
        String name, stored, mime;
        byte[] data;
        long created;
    }

    static class Activity {
        int object, actor;
        String action, description;
        long time;
    }

    static class Preview {
        String url, title, describe, favicon;
        final List<String> images = new ArrayList<>();
    }

    int nextId = 100;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Circle> circles = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<Integer, FileItem> files = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    final Map<String, Preview> previews = new LinkedHashMap<>();
    final List<Activity> activities = new ArrayList<>();
    final List<String[]> reports = new ArrayList<>();
    /** Texts sent by e-mail or SMS (password recovery), newest last. */
    final List<String> outbox = new ArrayList<>();
    /** The parts of the seed that stay as they are: app version, menus, forms, lists. */
    JsonObject seed;

    static final int ACCESS_PUBLIC = 2, ACCESS_FRIENDS = -2;
    static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)"), MENTION = Pattern.compile("@([\\p{L}\\p{N}_.]+)");

    int newId() {
        return nextId++;
    }

    long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- seed

    static Store load(Path seedFile) throws IOException {
        Store s = new Store();
        s.seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        s.fill();
        return s;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        return o.has(key) ? o.get(key).getAsBoolean() : fallback;
    }

    /** A list of texts under the key: a JSON array, or one comma-separated text. */
    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (!o.has(key) || o.get(key).isJsonNull())
            return out;
        JsonElement e = o.get(key);
        if (e.isJsonArray())
            e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        else
            for (String part : e.getAsString().split(","))
                if (!part.trim().isEmpty())
                    out.add(part.trim());
        return out;
    }

    private JsonArray array(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    private void fill() {
        long start = now();
        for (JsonElement e : array("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = newId();
            u.username = str(o, "username", "user" + u.id);
            u.password = str(o, "password", "");
            u.name = str(o, "name", u.username);
            u.email = str(o, "email", null);
            u.mobile = str(o, "mobile", null);
            u.gender = str(o, "gender", "male");
            u.role = str(o, "role", "student");
            u.school = str(o, "school", null);
            u.tags.addAll(strings(o, "tags"));
            u.admin = bool(o, "admin", false);
            u.banned = bool(o, "banned", false);
            u.agreementAccepted = bool(o, "agreement_accepted", true);
            u.mustChangePassword = bool(o, "must_change_password", false);
            if (o.has("profile"))
                for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("profile").entrySet())
                    u.profile.put(f.getKey(), f.getValue().getAsString());
            u.created = start - 400L * 24 * 3600 * 1000;
            users.put(u.id, u);
        }
        for (JsonElement e : array("friends")) {
            List<String> pair = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> pair.add(x.getAsString()));
            User a = userByName(pair.get(0)), b = userByName(pair.get(1));
            a.friends.add(b.id);
            if (pair.size() < 3 || !pair.get(2).equals("one-way"))
                b.friends.add(a.id);
        }
        for (JsonElement e : array("circles")) {
            JsonObject o = e.getAsJsonObject();
            Circle c = new Circle();
            c.id = newId();
            c.owner = userByName(str(o, "owner", null)).id;
            c.name = str(o, "name", "Circle");
            for (String m : strings(o, "members"))
                c.members.add(userByName(m).id);
            circles.put(c.id, c);
        }
        for (JsonElement e : array("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.has("id") ? o.get("id").getAsInt() : newId();
            g.title = str(o, "title", "Group");
            g.owner = userByName(str(o, "owner", null)).id;
            g.description = str(o, "description", "");
            g.brief = str(o, "brief", "");
            g.membership = o.has("membership") ? o.get("membership").getAsInt() : 2;
            g.contentAccess = str(o, "content_access", "unrestricted");
            g.school = bool(o, "school", false);
            g.members.add(g.owner);
            for (String m : strings(o, "supervisors")) {
                g.supervisors.add(userByName(m).id);
                g.members.add(userByName(m).id);
            }
            for (String m : strings(o, "members"))
                g.members.add(userByName(m).id);
            for (String m : strings(o, "requests"))
                g.requests.add(userByName(m).id);
            for (String m : strings(o, "invited"))
                g.invited.add(userByName(m).id);
            g.interests.addAll(strings(o, "interests"));
            g.categories.addAll(strings(o, "categories"));
            if (o.has("internal_categories"))
                for (JsonElement c : o.getAsJsonArray("internal_categories"))
                    if (c.isJsonObject())
                        g.internal.put(c.getAsJsonObject().get("id").getAsString(), str(c.getAsJsonObject(), "title", ""));
                    else
                        g.internal.put(String.valueOf(newId()), c.getAsString());
            g.created = start - 300L * 24 * 3600 * 1000;
            groups.put(g.id, g);
        }
        for (JsonElement e : array("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.has("id") ? o.get("id").getAsInt() : newId();
            p.owner = userByName(str(o, "owner", null)).id;
            p.body = str(o, "body", "");
            p.created = p.updated = start - (long) (o.has("hours_ago") ? o.get("hours_ago").getAsDouble() * 3600000 : 0);
            String group = str(o, "group", null);
            if (group != null) {
                Group g = groupByTitle(group);
                p.group = g.id;
                p.category = g.key(str(o, "category", null));
            } else if ("friends".equals(str(o, "access", "public")))
                p.forFriends = true;
            else
                p.isPublic = true;
            if (o.has("poll")) {
                JsonObject q = o.getAsJsonObject("poll");
                p.type = "poll";
                p.poll = newPoll(str(q, "question", ""), str(q, "type", "single"), strings(q, "answers"));
                if (q.has("votes"))
                    for (Map.Entry<String, JsonElement> v : q.getAsJsonObject("votes").entrySet())
                        p.poll.choices.get(v.getValue().getAsInt()).voters.add(userByName(v.getKey()).id);
            }
            if (o.has("media_title")) {
                p.type = "media";
                p.fields.addProperty("media_title", str(o, "media_title", ""));
                p.visits = o.get("visits").getAsInt();
            }
            if (o.has("documentation")) {
                p.type = "documentation";
                p.fields = o.getAsJsonObject("documentation");
            }
            if (o.has("likes"))
                for (Map.Entry<String, JsonElement> l : o.getAsJsonObject("likes").entrySet())
                    p.likes.put(userByName(l.getKey()).id, l.getValue().getAsString());
            posts.put(p.id, p);
            activity(p.id, p.owner, "create", "published a post", p.created);
            if (o.has("comments"))
                for (JsonElement ce : o.getAsJsonArray("comments")) {
                    JsonObject co = ce.getAsJsonObject();
                    Comment c = new Comment();
                    c.id = newId();
                    c.post = p.id;
                    c.owner = userByName(str(co, "owner", null)).id;
                    c.text = str(co, "text", "");
                    c.created = p.created + 600000L * (comments.size() + 1);
                    comments.put(c.id, c);
                }
        }
        for (JsonElement e : array("messages")) {
            JsonObject o = e.getAsJsonObject();
            List<Integer> to = strings(o, "to").stream().map(n -> userByName(n).id).collect(Collectors.toList());
            Message m = sendMessage(userByName(str(o, "from", null)).id, to, str(o, "subject", ""), str(o, "body", ""), null, "__private");
            m.created = start - (long) (o.has("hours_ago") ? o.get("hours_ago").getAsDouble() * 3600000 : 0);
        }
    }

    Poll newPoll(String question, String type, List<String> answers) {
        Poll poll = new Poll();
        poll.id = newId();
        poll.question = question;
        poll.type = "multi".equals(type) ? "multi" : "single";
        for (String a : answers)
            addChoice(poll, a);
        return poll;
    }

    void addChoice(Poll poll, String text) {
        Choice c = new Choice();
        c.id = newId();
        c.text = text;
        poll.choices.add(c);
    }

    // ---------------------------------------------------------------- look-ups

    User userByName(String username) {
        User u = findUser(username);
        if (u == null)
            throw new IllegalArgumentException("seed: no user " + username);
        return u;
    }

    User findUser(String name) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(name))
                return u;
        return null;
    }

    Group groupByTitle(String title) {
        for (Group g : groups.values())
            if (g.title.equalsIgnoreCase(title))
                return g;
        throw new IllegalArgumentException("no group " + title);
    }

    User user(long id) {
        return users.get((int) id);
    }

    Group group(long id) {
        return groups.get((int) id);
    }

    Post post(long id) {
        return posts.get((int) id);
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    void activity(int object, int actor, String action, String description, long time) {
        Activity a = new Activity();
        a.object = object;
        a.actor = actor;
        a.action = action;
        a.description = description;
        a.time = time;
        activities.add(a);
    }

    FileItem storeFile(int owner, Request.Part part) {
        FileItem f = new FileItem();
        f.id = newId();
        f.owner = owner;
        f.name = part.fileName == null || part.fileName.isEmpty() ? "file" + f.id : part.fileName;
        f.stored = f.id + "_" + f.name.replaceAll("[^\\w.\\-]", "_");
        f.mime = part.contentType != null ? part.contentType : guessMime(f.name);
        f.data = part.data;
        f.created = now();
        files.put(f.id, f);
        return f;
    }

    FileItem fileByRef(String ref) {
        if (ref == null)
            return null;
        for (FileItem f : files.values())
            if (f.stored.equals(ref) || String.valueOf(f.id).equals(ref) || f.name.equals(ref))
                return f;
        return null;
    }

    static String guessMime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- rules

    boolean isFriend(User viewer, int other) {
        return viewer.friends.contains(other);
    }

    boolean isGroupAdmin(Group g, User u) {
        return u != null && (g.owner == u.id || g.supervisors.contains(u.id) || u.admin);
    }

    boolean canSee(Post p, User viewer) {
        if (p == null)
            return false;
        if (viewer.admin || p.owner == viewer.id)
            return true;
        if (users.get(p.owner).blocked.contains(viewer.id))
            return false;
        if (p.group != null) {
            Group g = groups.get(p.group);
            if (g == null)
                return false;
            if (!p.published && !isGroupAdmin(g, viewer))
                return false;
            return g.contentAccess.equals("unrestricted") || g.members.contains(viewer.id);
        }
        if (!p.published)
            return false;
        if (p.isPublic || p.users.contains(viewer.id))
            return true;
        if (p.forFriends && users.get(p.owner).friends.contains(viewer.id))
            return true;
        for (int c : p.circles) {
            Circle circle = circles.get(c);
            if (circle != null && circle.members.contains(viewer.id))
                return true;
        }
        return false;
    }

    boolean canPostIn(Group g, User u) {
        return g.wireEnable && g.members.contains(u.id) || isGroupAdmin(g, u);
    }

    boolean canComment(Post p, User u) {
        if (!p.commentsAllowed)
            return false;
        if (p.group == null)
            return true;
        Group g = groups.get(p.group);
        return g.commentEnable && (g.members.contains(u.id) || !g.commentMembershipEnable || isGroupAdmin(g, u));
    }

    /** Posts visible to the viewer, newest first. */
    List<Post> visiblePosts(User viewer) {
        return posts.values().stream().filter(p -> canSee(p, viewer))
                .sorted(Comparator.comparingLong((Post p) -> p.created).thenComparingInt(p -> p.id).reversed())
                .collect(Collectors.toList());
    }

    List<Comment> commentsOf(Post p) {
        return comments.values().stream().filter(c -> c.post == p.id)
                .sorted(Comparator.comparingLong((Comment c) -> c.created).thenComparingInt(c -> c.id))
                .collect(Collectors.toList());
    }

    int reshareCount(Post p) {
        return (int) posts.values().stream().filter(x -> x.reshareOf != null && x.reshareOf == p.id).count();
    }

    static List<String> tagsOf(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = TAG.matcher(text == null ? "" : text);
        while (m.find())
            if (!out.contains(m.group(1).toLowerCase(Locale.ROOT)))
                out.add(m.group(1).toLowerCase(Locale.ROOT));
        return out;
    }

    static List<String> mentionsOf(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = MENTION.matcher(text == null ? "" : text);
        while (m.find())
            out.add(m.group(1).replaceAll("\\.$", ""));
        return out;
    }

    /** Activity score of a user over the last days: posts 3, comments 2, reactions received 1. */
    int score(User u, int days) {
        long since = now() - days * 24L * 3600 * 1000;
        int score = 0;
        for (Post p : posts.values())
            if (p.owner == u.id && p.created >= since)
                score += 3 + p.likes.size();
        for (Comment c : comments.values())
            if (c.owner == u.id && c.created >= since)
                score += 2;
        return score;
    }

    /** Users ordered by score (then by id), so rank is the index plus one. */
    List<User> ranking(int days) {
        return users.values().stream().filter(u -> !u.banned)
                .sorted(Comparator.comparingInt((User u) -> -score(u, days)).thenComparingInt(u -> u.id))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- messages

    Message sendMessage(int from, List<Integer> to, String subject, String body, String hash, String type) {
        Message m = new Message();
        m.id = newId();
        m.from = from;
        m.to.addAll(to);
        m.subject = subject;
        m.body = body;
        m.type = type;
        m.hash = hash != null && !hash.isEmpty() ? hash : UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        m.created = now();
        m.readBy.add(from);
        messages.put(m.id, m);
        return m;
    }

    /** A notification from the actor to the user, unless they are the same person. */
    void notify(int to, int actor, String subject, String body) {
        if (to != actor && users.containsKey(to) && users.get(to).notify)
            sendMessage(actor, List.of(to), subject, body, null, "__notification");
    }

    boolean involves(Message m, User u) {
        return (m.from == u.id || m.to.contains(u.id)) && !m.deletedFor.contains(u.id);
    }

    List<Message> thread(String hash, User u) {
        return messages.values().stream().filter(m -> m.hash.equals(hash) && involves(m, u))
                .sorted(Comparator.comparingLong((Message m) -> m.created).thenComparingInt(m -> m.id))
                .collect(Collectors.toList());
    }

    int unreadInThread(String hash, User u) {
        return (int) thread(hash, u).stream().filter(m -> !m.readBy.contains(u.id)).count();
    }
}
