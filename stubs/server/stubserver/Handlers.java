/*
 * Stand-in for the app's own HTTP server (portal and account API): the endpoints the app calls,
 * by path under api/v1/ (endpoints.md lists them with their parameters). Each reads and changes
 * the Store; nothing is a fixed answer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.StubServer.Ctx;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;
import stubserver.Store.Circle;
import stubserver.Store.Comment;
import stubserver.Store.FileItem;
import stubserver.Store.Group;
import stubserver.Store.Message;
import stubserver.Store.Post;
import stubserver.Store.User;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.failIf;
import static stubserver.StubServer.need;
import static stubserver.StubServer.ok;
import static stubserver.Views.obj;

class Handlers {

    record FileReply(String type, byte[] data) {
    }

    final Map<String, Handler> routes = new HashMap<>();

    static final int MIN_PASSWORD = 6;

    Handlers() {
        auth();
        posts();
        comments();
        groups();
        people();
        messages();
        search();
        profile();
        config();
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ---------------------------------------------------------------- helpers

    static <T> List<T> page(List<T> list, long offset, long limit) {
        int from = (int) Math.min(Math.max(offset, 0), list.size());
        int to = limit <= 0 ? list.size() : (int) Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    static <T> List<T> page(List<T> list, Request r) {
        return page(list, r.num("offset", 0), r.num("limit", 0));
    }

    /** A hand-built JSON parameter; tolerates the trailing commas some client builders leave. */
    static JsonObject json(String text) {
        if (text == null || text.isEmpty() || text.equals("no_params"))
            return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text.replaceAll(",\\s*([}\\]])", "$1"));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject child(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static boolean yes(String value) {
        return value != null && (value.equals("yes") || value.equals("1") || value.equals("true"));
    }

    static boolean contains(String text, String phrase) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(phrase.toLowerCase(Locale.ROOT));
    }

    static JsonObject done(String message) {
        return obj("success", true, "message", message);
    }

    static JsonObject searchResult(List<JsonObject> page, int count) {
        return obj("count", count, "time", 0.01, "entities", page);
    }

    /** The group named by id, or by title (one backend sends the name). */
    static Group group(Ctx c, String param) {
        String value = c.r.str(param);
        if (value == null)
            return null;
        try {
            return c.s.group(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            for (Group g : c.s.groups.values())
                if (g.title.equalsIgnoreCase(value))
                    return g;
            return null;
        }
    }

    /** The post named by the parameter, if the caller may see it. */
    static Post seen(Ctx c, String param) {
        Post p = c.s.post(c.r.num(param, 0));
        failIf(!c.s.canSee(p, c.me), "This post is not available.");
        return p;
    }

    List<JsonObject> users(Ctx c, List<User> list) {
        return list.stream().map(c.v::user).collect(Collectors.toList());
    }

    List<JsonObject> posts(Ctx c, List<Post> list) {
        return list.stream().map(c.v::post).collect(Collectors.toList());
    }

    boolean profileIncomplete(Store s, User u) {
        if (!s.seed.has("required_profile_fields"))
            return false;
        for (JsonElement e : s.seed.getAsJsonArray("required_profile_fields")) {
            JsonObject f = e.getAsJsonObject();
            String value = Views.profileValue(u, f.get("name").getAsString());
            if (f.has("required") && f.get("required").getAsBoolean() && (value == null || value.trim().isEmpty()))
                return true;
        }
        return false;
    }

    static void setProfileField(User u, String key, String value) {
        switch (key) {
            case "name": if (!value.trim().isEmpty()) u.name = value.trim(); break;
            case "email": u.email = value; break;
            case "mobile": u.mobile = value; break;
            case "school": u.school = value; break;
            case "gender": u.gender = value; break;
            case "interests":
                u.tags.clear();
                for (String t : value.split(","))
                    if (!t.trim().isEmpty())
                        u.tags.add(t.trim());
                break;
            default: u.profile.put(key, value);
        }
    }

    static final Set<String> NOT_FIELDS = Set.of("id", "auth_token", "auth.token", "params");

    // ---------------------------------------------------------------- files served back

    FileReply file(Store s, Request r) {
        boolean image = r.path.endsWith("image/get") || r.path.isEmpty() && "image.get".equals(r.str("method"));
        if (!image && !r.path.endsWith("file/download") && !r.path.endsWith("media/stream"))
            return null;
        FileItem f = s.fileByRef(r.str("id"));
        if (f != null && (!image || f.mime.startsWith("image/")))
            return new FileReply(f.mime, f.data);
        if (image)
            return new FileReply("image/png", Images.placeholder(r.num("entity", r.num("id", 0)), r.str("size", "medium")));
        return new FileReply("text/plain; charset=utf-8", "No such file.".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 1. auth, password

    private void auth() {
        on("auth/gettoken", c -> {
            User u = c.s.findUser(c.r.str("username", ""));
            if (u == null) {
                for (User x : c.s.users.values())
                    if (c.r.str("username", "").equalsIgnoreCase(x.email))
                        u = x;
            }
            if (u != null && u.failedLogins >= 5)
                return new Reply(35, "Too many failed attempts. Recover your password to sign in.", null);
            if (u == null || !u.password.equals(c.r.str("password", ""))) {
                if (u != null)
                    u.failedLogins++;
                return new Reply(34, "The username or password is wrong.", null);
            }
            if (u.banned)
                return new Reply(-23, "This account is suspended.", null);
            u.failedLogins = 0;
            return ok(c.s.issueToken(u));
        });
        on("user/resetPassword", c -> {
            User u = c.s.findUser(c.r.str("username", ""));
            String type = c.r.str("type", "email"), validator = c.r.str("validator", "");
            String known = u == null ? null : type.equals("mobile") ? u.mobile : u.email;
            failIf(known == null || !known.trim().equalsIgnoreCase(validator.trim()), type.equals("mobile") ? "This mobile number does not belong to the user." : "This e-mail address does not belong to the user.");
            String password = UUID.randomUUID().toString().substring(0, 8);
            u.password = password;
            u.mustChangePassword = true;
            u.failedLogins = 0;
            c.s.outbox.add(type + " to " + validator + ": Your new password for " + u.username + " is " + password);
            return ok(done(type.equals("mobile") ? "A new password was sent to your mobile." : "A new password was sent to your e-mail."));
        });
        on("agreement/add", c -> {
            c.me.agreementAccepted = true;
            return ok(done("Thank you for accepting the terms."));
        });
        on("user/updateForceChangePassword", c -> {
            newPassword(c.me, c.r.str("password", ""), c.r.str("password2", ""));
            return ok(obj("success", "true", "message", "Your password was changed."));
        });
        on("user/changePassword", c -> {
            failIf(!c.me.password.equals(c.r.str("current_password", "")), "The current password is wrong.");
            newPassword(c.me, c.r.str("password", ""), c.r.str("password2", ""));
            return ok(done("Your password was changed."));
        });
        on("user/checkForceChangePassword", c -> {
            boolean force = "force_change".equals(c.r.str("form_type"));
            return ok(obj("form_title", force ? "Choose a new password" : "Change your password",
                    "form_hint", "Use at least " + MIN_PASSWORD + " characters, with letters and digits.",
                    "can_ignore", !(force && c.me.mustChangePassword), "need_to_change", c.me.mustChangePassword,
                    "password_min_length", MIN_PASSWORD, "password_min_score", 1,
                    "password_scoring_function", "function passwordScore(p) { var s = 0; if (p.length >= " + MIN_PASSWORD + ") s++;"
                            + " if (/[A-Za-z]/.test(p) && /[0-9]/.test(p)) s++; if (/[^A-Za-z0-9]/.test(p)) s++; return s; }",
                    "password_scoring_function_name", "passwordScore"));
        });
    }

    private static void newPassword(User u, String password, String again) {
        failIf(!password.equals(again), "The two passwords do not match.");
        failIf(password.length() < MIN_PASSWORD, "The password must have at least " + MIN_PASSWORD + " characters.");
        failIf(password.equals(u.password), "The new password must differ from the old one.");
        u.password = password;
        u.mustChangePassword = false;
    }

    // ---------------------------------------------------------------- 2. posts

    /** Posts after the cursor (sync=old with the last post's id), limit at a time. */
    static List<Post> cursor(List<Post> sorted, Request r, String guidParam) {
        long guid = r.num(guidParam, 0);
        int limit = r.integer("limit", 20);
        if (!"old".equals(r.str("sync")) || guid <= 0)
            return page(sorted, 0, limit);
        for (int i = 0; i < sorted.size(); i++)
            if (sorted.get(i).id == guid)
                return page(sorted, i + 1, limit);
        return page(sorted.stream().filter(p -> p.id < guid).collect(Collectors.toList()), 0, limit);
    }

    private void posts() {
        on("wire/save", this::savePost);
        on("wire/getPosts", c -> {
            String context = c.r.str("context", "all"), collection = c.r.str("filter_condition[collection]");
            long entity = c.r.num("entity_id", 0);
            List<String> types = c.r.list("filter_condition[types]");
            String category = c.r.str("category");
            Predicate<Post> keep;
            if ("has-comment".equals(collection))
                keep = p -> c.s.comments.values().stream().anyMatch(x -> x.post == p.id && x.owner == c.me.id);
            else if ("has-liked".equals(collection))
                keep = p -> p.likes.containsKey(c.me.id);
            else if (context.equals("user"))
                keep = p -> p.owner == entity;
            else if (context.equals("collection")) {
                Circle circle = c.s.circles.get((int) entity);
                failIf(circle == null || circle.owner != c.me.id, "This circle does not exist.");
                keep = p -> circle.members.contains(p.owner);
            } else if (context.equals("group")) {
                Group g = need(c.s.group(entity), "This group does not exist.");
                failIf(!g.contentAccess.equals("unrestricted") && !g.members.contains(c.me.id) && !c.me.admin, "Only members can see the posts of this group.");
                keep = p -> p.group != null && p.group == g.id;
            } else
                keep = p -> true;
            Predicate<Post> filter = keep.and(p -> types.isEmpty() || types.contains(p.type))
                    .and(p -> category == null || category.equals(p.category));
            List<Post> list = c.s.visiblePosts(c.me).stream().filter(filter).collect(Collectors.toList());
            if (context.equals("group"))
                list.sort(Comparator.comparing((Post p) -> !p.pinned));
            return ok(posts(c, cursor(list, c.r, "guid")));
        });
        on("wire/mentions", c -> {
            String name = c.r.str("mention", c.me.username);
            List<Post> list = c.s.visiblePosts(c.me).stream()
                    .filter(p -> Store.mentionsOf(p.body).stream().anyMatch(m -> m.equalsIgnoreCase(name))).collect(Collectors.toList());
            return ok(posts(c, cursor(list, c.r, "entity_guid")));
        });
        on("wire/get", c -> {
            Post p = seen(c, "id");
            p.visits++;
            return ok(c.v.post(p));
        });
        on("wire/delete", c -> {
            Post p = need(c.s.post(c.r.num("id", 0)), "This post is not available.");
            Group g = p.group != null ? c.s.group(p.group) : null;
            failIf(p.owner != c.me.id && !c.me.admin && !(g != null && c.s.isGroupAdmin(g, c.me)), "You cannot delete this post.");
            c.s.posts.remove(p.id);
            c.s.comments.values().removeIf(x -> x.post == p.id);
            return ok(done("The post was deleted."));
        });
        on("like/action", c -> {
            long id = c.r.num("id", 0);
            Comment comment = c.s.comments.get((int) id);
            if (comment != null) {
                boolean liked = !comment.likes.remove(c.me.id);
                if (liked) {
                    comment.likes.add(c.me.id);
                    c.s.activity(comment.id, c.me.id, "like", "liked the comment", c.s.now());
                    c.s.notify(comment.owner, c.me.id, c.me.name + " liked your comment", comment.text);
                } else
                    c.s.activities.removeIf(a -> a.object == comment.id && a.actor == c.me.id);
                return ok(obj("success", true, "user_liked", liked, "unlike", !liked, "count", comment.likes.size()));
            }
            Post p = c.s.post(id);
            failIf(!c.s.canSee(p, c.me), "This post is not available.");
            String type = c.r.str("like_type", "like"), before = p.likes.get(c.me.id);
            if (before != null && (before.equals(type) || !c.r.has("like_type") || c.r.str("like_type").isEmpty()))
                p.likes.remove(c.me.id);
            else {
                p.likes.put(c.me.id, type);
                if (before == null) {
                    c.s.notify(p.owner, c.me.id, c.me.name + " reacted to your post", p.body);
                    c.s.activity(p.id, c.me.id, type, "reacted " + type, c.s.now());
                }
            }
            boolean liked = p.likes.containsKey(c.me.id);
            return ok(obj("success", true, "user_liked", liked, "unlike", !liked, "user_liked_type", p.likes.get(c.me.id),
                    "likes_status", c.v.likesStatus(p.likes), "likes", c.v.reactions(p.likes), "count", p.likes.size()));
        });
        on("wire/activities", c -> {
            Post p = seen(c, "guid");
            // who reacted (and how), who commented, who reshared
            List<Map.Entry<Integer, String>> acts = new ArrayList<>(p.likes.entrySet());
            c.s.commentsOf(p).stream().map(x -> x.owner).distinct().forEach(u -> acts.add(Map.entry(u, "comment")));
            c.s.posts.values().stream().filter(x -> x.reshareOf != null && x.reshareOf == p.id).forEach(x -> acts.add(Map.entry(x.owner, "reshare")));
            List<JsonObject> all = new ArrayList<>();
            Map<String, List<JsonObject>> byFilter = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> a : acts) {
                JsonObject item = obj("owner", c.v.user(c.s.user(a.getKey())), "action", a.getValue());
                all.add(item);
                byFilter.computeIfAbsent(a.getValue(), k -> new ArrayList<>()).add(item);
            }
            List<JsonObject> tabs = new ArrayList<>();
            tabs.add(obj("title", "All", "text", String.valueOf(all.size()), "filter", "all"));
            byFilter.forEach((k, v) -> tabs.add(obj("title", Views.title(k), "text", String.valueOf(v.size()), "filter", k)));
            String filter = c.r.str("filter", "all");
            List<JsonObject> content = filter.equals("all") ? all : byFilter.getOrDefault(filter, List.of());
            return ok(obj("tabs", c.r.has("initialized") ? List.of() : tabs, "content", page(content, c.r)));
        });
        on("global/objectActivities", c -> {
            long guid = c.r.num("guid", 0);
            List<JsonObject> list = new ArrayList<>();
            for (int i = c.s.activities.size() - 1; i >= 0; i--) {
                Store.Activity a = c.s.activities.get(i);
                Post p = c.s.post(a.object);
                if (a.object == guid && (p == null || c.s.canSee(p, c.me)))
                    list.add(obj("action", a.action, "description", a.description, "time_posted", Views.date(a.time), "owner", c.v.userSmall(c.s.user(a.actor))));
            }
            return ok(page(list, c.r));
        });
        on("poll/vote", c -> {
            Post p = c.s.post(c.r.num("wire_id", 0));
            failIf(!c.s.canSee(p, c.me) || p.poll == null || p.poll.id != c.r.num("poll_id", p.poll.id), "This poll is not available.");
            failIf(!p.poll.active, "This poll is closed.");
            failIf(p.poll.choices.stream().anyMatch(x -> x.voters.contains(c.me.id)), "You have already voted.");
            List<String> selected = Arrays.stream(c.r.str("selected", "").split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
            failIf(selected.isEmpty() || p.poll.type.equals("single") && selected.size() != 1, p.poll.type.equals("single") ? "Choose one answer." : "Choose at least one answer.");
            for (String id : selected)
                failIf(p.poll.choices.stream().noneMatch(x -> String.valueOf(x.id).equals(id)), "Unknown answer " + id + ".");
            p.poll.choices.stream().filter(x -> selected.contains(String.valueOf(x.id))).forEach(x -> x.voters.add(c.me.id));
            c.s.activity(p.id, c.me.id, "vote", "voted in the poll", c.s.now());
            return ok(c.v.poll(p.poll), "Your vote was saved.");
        });
        on("poll/changeStatus", c -> {
            Post p = need(c.s.posts.values().stream().filter(x -> x.poll != null && x.poll.id == c.r.num("poll_id", 0)).findFirst().orElse(null), "This poll is not available.");
            failIf(p.owner != c.me.id && !c.me.admin, "Only the author can open or close the poll.");
            p.poll.active = !"close".equals(c.r.str("action"));
            return ok(done(p.poll.active ? "The poll is open." : "The poll is closed."));
        });
        on("wire/pinGroup", c -> {
            Post p = c.s.post(c.r.num("id", 0));
            failIf(p == null || p.group == null, "Only group posts can be pinned.");
            failIf(!c.s.isGroupAdmin(c.s.group(p.group), c.me), "Only the group's managers can pin posts.");
            p.pinned = yes(c.r.str("action"));
            return ok(done(p.pinned ? "The post is pinned." : "The post is no longer pinned."));
        });
        on("wire/commentAction", c -> {
            Post p = c.s.post(c.r.num("id", 0));
            failIf(p == null || p.owner != c.me.id && !c.me.admin, "You cannot change this post.");
            p.commentsAllowed = !p.commentsAllowed;
            return ok(done(p.commentsAllowed ? "Comments are open." : "Comments are closed."));
        });
        on("wire/release", c -> {
            Post p = need(c.s.post(c.r.num("id", 0)), "This post is not available.");
            failIf(!c.me.admin && !(p.group != null && c.s.isGroupAdmin(c.s.group(p.group), c.me)), "You cannot change this post.");
            p.published = !p.published;
            return ok(done(p.published ? "The post is published." : "The post is hidden."));
        });
        on("group/editParentCategory", c -> {
            Post p = c.s.post(c.r.num("post_id", 0));
            Group g = group(c, "group_id");
            failIf(p == null || g == null || p.group == null || p.group != g.id, "This post is not in that group.");
            failIf(p.owner != c.me.id && !c.s.isGroupAdmin(g, c.me), "You cannot change this post.");
            String value = c.r.str("value", "");
            String key = g.key(value);
            failIf(key == null, "The group has no category " + value + ".");
            p.category = key;
            return ok(done("The category was changed."));
        });
        on("report/add", c -> {
            String id = c.r.str("id", "");
            c.s.reports.add(new String[]{String.valueOf(c.me.id), id, c.r.str("title", ""), c.r.str("description", "")});
            for (User admin : c.s.users.values())
                if (admin.admin)
                    c.s.notify(admin.id, c.me.id, "New report: " + c.r.str("title", ""), "Item " + id + ": " + c.r.str("description", ""));
            return ok(done("Thank you. Your report was sent."));
        });
        on("wire/getPostByTag", c -> {
            String tag = c.r.str("tag", "").replaceFirst("^#", "").toLowerCase(Locale.ROOT);
            List<Post> list = c.s.visiblePosts(c.me).stream().filter(p -> Store.tagsOf(p.body).contains(tag)).collect(Collectors.toList());
            return ok(searchResult(posts(c, page(list, c.r)), list.size()));
        });
        on("wire/mostUsedTags/get", c -> {
            List<Map.Entry<String, Integer>> counts = tagCounts(c, "");
            List<JsonObject> list = counts.stream().map(e -> obj("key", e.getKey(), "doc_count", String.valueOf(e.getValue()),
                    "link", "<a href=\"" + c.r.base + "thewire/tag/" + e.getKey() + "\">" + e.getKey() + "</a>")).collect(Collectors.toList());
            return ok(page(list, c.r));
        });
        on("media/popular", c -> {
            List<Post> list = c.s.visiblePosts(c.me).stream().filter(p -> p.type.equals("media"))
                    .sorted(Comparator.comparingInt((Post p) -> -(p.visits + p.likes.size() + c.s.commentsOf(p).size()))).collect(Collectors.toList());
            List<JsonObject> items = new ArrayList<>();
            for (Post p : list) {
                String title = Views.str(p.fields, "media_title");
                items.add(obj("post_guid", p.id, "visit_count", p.visits, "likes_count", p.likes.size(),
                        "comments_count", c.s.commentsOf(p).size(), "title", title.isEmpty() ? p.body : title,
                        "cover", c.r.base + "image/get?id=0&entity=" + p.id + "&size=medium", "owner", c.v.userSmall(c.s.user(p.owner))));
            }
            return ok(obj("title", "Popular videos", "items", items));
        });
        on("wire/getWriteAccess", c -> {
            List<String> types = c.r.list("type");
            String filter = c.r.str("filter", "");
            List<JsonObject> list = new ArrayList<>();
            if (types.contains("access_level")) {
                list.add(c.v.writeTarget(Store.ACCESS_PUBLIC, 0, "Public", null, c.me.id, c.s.users.size(), List.of(), 0));
                list.add(c.v.writeTarget(Store.ACCESS_FRIENDS, 0, "Friends", null, c.me.id, c.me.friends.size(), List.of(), 0));
            }
            if (types.contains("circle"))
                for (Circle circle : c.s.circles.values())
                    if (circle.owner == c.me.id)
                        list.add(c.v.writeTarget(circle.id, 0, circle.name, null, circle.id, circle.members.size(), List.of(), 0));
            if (types.contains("group"))
                for (Group g : c.s.groups.values())
                    if (c.s.canPostIn(g, c.me) && contains(g.title, filter))
                        list.add(c.v.writeTarget(g.id, g.id, g.title, g.icon, g.id, g.members.size(),
                                "1".equals(c.r.str("get_categories")) ? c.v.internalCategories(g) : List.of(), c.v.groupPostCount(g, null)));
            return ok(types.contains("group") ? page(list, c.r) : list);
        });
        on("wire/latestPostRecipients", c -> {
            String term = c.r.str("term", "");
            List<JsonObject> defaults = List.of(c.v.audience(Store.ACCESS_PUBLIC, 0, "Public", "public", null, 0),
                    c.v.audience(Store.ACCESS_FRIENDS, 0, "Friends", "friends", null, c.me.id));
            List<JsonObject> groups = new ArrayList<>(), circles = new ArrayList<>();
            Set<Group> used = new LinkedHashSet<>(); // groups posted to lately first
            c.s.visiblePosts(c.me).stream().filter(p -> p.owner == c.me.id && p.group != null).forEach(p -> used.add(c.s.group(p.group)));
            used.addAll(c.s.groups.values());
            for (Group g : used)
                if (g != null && c.s.canPostIn(g, c.me) && contains(g.title, term))
                    groups.add(c.v.audience(g.id, g.id, g.title, "group", g.icon, g.id));
            for (Circle circle : c.s.circles.values())
                if (circle.owner == c.me.id && contains(circle.name, term))
                    circles.add(c.v.audience(circle.id, 0, circle.name, "circle", null, circle.id));
            if (c.r.has("term"))
                return ok(concat(groups, circles));
            return ok(obj("default", defaults, "group", groups, "collection", circles));
        });
        on("sharing/urlResult", c -> {
            String url = c.r.str("share_url", "").trim();
            failIf(!url.matches("(?i)https?://[^\\s/]+.*"), "This is not a web address.");
            Store.Preview preview = new Store.Preview();
            preview.url = url;
            String host = url.replaceFirst("(?i)^https?://", "").replaceFirst("[/?#].*$", "");
            String rest = url.replaceFirst("(?i)^https?://[^/]+", "");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("thewire/view/(\\d+)").matcher(rest);
            Post p = m.find() ? c.s.post(Long.parseLong(m.group(1))) : null;
            if (p != null && c.s.canSee(p, c.me)) {
                preview.title = c.s.user(p.owner).name + " on the wire";
                preview.describe = p.body;
            } else {
                String last = rest.replaceFirst("[?#].*$", "").replaceAll("/+$", "");
                last = last.substring(last.lastIndexOf('/') + 1).replaceAll("[-_]+", " ").replaceFirst("\\.[a-z]+$", "");
                preview.title = last.isEmpty() ? host : Views.title(last) + " - " + host;
                preview.describe = "A page on " + host;
            }
            preview.favicon = "http://" + host + "/favicon.ico";
            preview.images.add(c.r.base + "image/get?id=0&entity=" + Math.abs(url.hashCode() % 1000) + "&size=large");
            String key = Integer.toHexString(url.hashCode()) + c.s.newId();
            c.s.previews.put(key, preview);
            return ok(obj("url", url, "images_key", key, "title", preview.title, "describe", preview.describe, "favicon", preview.favicon, "success", true));
        });
        on("sharing/imagesUrl", c -> {
            Store.Preview preview = c.s.previews.get(c.r.str("images_key", ""));
            if (preview == null)
                return ok(obj("success", false, "images", List.of(), "src", null));
            List<JsonObject> images = preview.images.stream().map(i -> obj("src", i)).collect(Collectors.toList());
            return ok(obj("success", true, "images", images, "src", preview.images.isEmpty() ? null : preview.images.get(0)));
        });
    }

    static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /** Hashtags of the posts the viewer can see, with how many posts use each, most used first. */
    List<Map.Entry<String, Integer>> tagCounts(Ctx c, String prefix) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Post p : c.s.visiblePosts(c.me))
            for (String t : Store.tagsOf(p.body))
                if (t.startsWith(prefix.toLowerCase(Locale.ROOT)))
                    counts.merge(t, 1, Integer::sum);
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort(Comparator.comparingInt((Map.Entry<String, Integer> e) -> -e.getValue()).thenComparing(Map.Entry::getKey));
        return list;
    }

    private Reply savePost(Ctx c) {
        JsonObject params = json(c.r.str("params"));
        JsonObject ext = child(params, "extension"), fields = child(ext, "fields");
        String kind = ext.has("name") ? ext.get("name").getAsString() : null;
        String body = c.r.str("body");
        if (c.r.num("guid", 0) > 0)
            return editPost(c, c.s.post(c.r.num("guid", 0)), body, kind, fields);
        Post p = new Post();
        p.owner = c.me.id;
        p.body = body == null ? "" : body;
        p.byMobile = true;
        // recipients: {"collections":[ids],"users":[ids]} or a bare id
        String recipient = c.r.str("recipient_id", "");
        List<String> ids = new ArrayList<>(), people = new ArrayList<>();
        if (recipient.trim().startsWith("{")) {
            JsonObject o = json(recipient);
            ids.addAll(Store.strings(o, "collections"));
            people.addAll(Store.strings(o, "users"));
        } else if (!recipient.trim().isEmpty())
            ids.add(recipient.trim());
        for (String id : ids) {
            long n = (long) Double.parseDouble(id);
            if (n == Store.ACCESS_PUBLIC)
                p.isPublic = true;
            else if (n == Store.ACCESS_FRIENDS)
                p.forFriends = true;
            else if (c.s.group(n) != null) {
                Group g = c.s.group(n);
                failIf(!c.s.canPostIn(g, c.me), "You cannot post in this group.");
                p.group = g.id;
                String category = params.has("parent_category") ? params.get("parent_category").getAsString() : null;
                p.category = category != null && g.internal.containsKey(category) ? category : null;
            } else if (c.s.circles.containsKey((int) n) && c.s.circles.get((int) n).owner == c.me.id)
                p.circles.add((int) n);
            else
                return fail("Unknown recipient " + id + ".");
        }
        for (String id : people) {
            User u = c.s.user((long) Double.parseDouble(id));
            failIf(u == null, "Unknown recipient " + id + ".");
            p.users.add(u.id);
        }
        if (p.group == null && !p.forFriends && p.circles.isEmpty() && p.users.isEmpty())
            p.isPublic = true;
        if (c.r.has("reshare_id")) {
            Post original = c.s.post(c.r.num("reshare_id", 0));
            failIf(!c.s.canSee(original, c.me), "The shared post is not available.");
            p.reshareOf = original.reshareOf != null ? original.reshareOf : original.id;
            c.s.notify(original.owner, c.me.id, c.me.name + " shared your post", p.body);
        }
        fillPost(c, p, kind, fields, true);
        failIf(p.type.equals("text") && p.body.trim().isEmpty() && p.reshareOf == null, "Write something first.");
        p.id = c.s.newId();
        p.created = p.updated = c.s.now();
        c.s.posts.put(p.id, p);
        c.s.activity(p.id, c.me.id, "create", "published a post", p.created);
        mentionNotifications(c, p, p.body);
        return ok(obj("success", true, "id", p.id, "message", "Your post was published.", "entity", c.v.post(p)));
    }

    private void mentionNotifications(Ctx c, Post p, String text) {
        for (String name : Store.mentionsOf(text)) {
            User u = c.s.findUser(name);
            if (u != null && c.s.canSee(p, u))
                c.s.notify(u.id, c.me.id, c.me.name + " mentioned you", text);
        }
    }

    /** The parts of a post that depend on its kind. */
    private void fillPost(Ctx c, Post p, String kind, JsonObject fields, boolean create) {
        if (kind == null)
            return;
        switch (kind) {
            case "image": {
                for (String id : Store.strings(fields, "del_pic"))
                    p.files.remove(Integer.valueOf(id));
                for (Request.Part part : c.r.filesNamed("images", "image", "upl"))
                    p.files.add(c.s.storeFile(c.me.id, part).id);
                failIf(p.files.isEmpty(), "Choose at least one picture.");
                p.type = "image";
                return;
            }
            case "file": {
                List<String> names = c.r.list("file_name");
                for (String id : Store.strings(fields, "del_pic"))
                    p.files.remove(Integer.valueOf(id));
                List<Request.Part> parts = c.r.filesNamed("attachments", "file", "upl");
                for (int i = 0; i < parts.size(); i++) {
                    FileItem f = c.s.storeFile(c.me.id, parts.get(i));
                    p.files.add(f.id);
                    if (i < names.size() && !names.get(i).isEmpty())
                        p.fileTitles.put(f.id, names.get(i));
                }
                for (Map.Entry<String, JsonElement> rename : child(fields, "changed_name").entrySet())
                    for (int id : p.files) {
                        FileItem f = c.s.files.get(id);
                        if (rename.getKey().equals(String.valueOf(id)) || rename.getKey().equals(f.name) || rename.getKey().equals(p.fileTitles.get(id)))
                            p.fileTitles.put(id, rename.getValue().getAsString());
                    }
                failIf(p.files.isEmpty(), "Choose at least one file.");
                p.type = "file";
                return;
            }
            case "documentation": {
                for (String key : new String[]{"title", "type", "abstract"})
                    if (fields.has(key))
                        p.fields.addProperty(key, fields.get(key).getAsString());
                for (String id : Store.strings(fields, "del_file"))
                    p.files.remove(Integer.valueOf(id));
                for (Request.Part part : c.r.filesNamed("documentation"))
                    p.files.add(c.s.storeFile(c.me.id, part).id);
                failIf(Views.str(p.fields, "title").trim().isEmpty(), "The document needs a title.");
                p.type = "documentation";
                return;
            }
            case "media": {
                String ref = fields.has("media_guid") ? fields.get("media_guid").getAsString() : Views.str(fields, "file_name");
                FileItem f = c.s.fileByRef(ref);
                failIf(f == null && create, "Upload the media file first.");
                if (f != null) {
                    p.files.clear();
                    p.files.add(f.id);
                }
                if (fields.has("media_title"))
                    p.fields.addProperty("media_title", fields.get("media_title").getAsString());
                p.type = "media";
                return;
            }
            case "poll": {
                List<String> answers = Store.strings(fields, "answer");
                if (create) {
                    failIf(Views.str(fields, "question").trim().isEmpty() || answers.size() < 2, "A poll needs a question and at least two answers.");
                    p.poll = c.s.newPoll(Views.str(fields, "question"), Views.str(fields, "answer_type"), answers);
                    p.type = "poll";
                } else if (p.poll != null)
                    for (String a : answers)
                        if (p.poll.choices.stream().noneMatch(x -> x.text.equals(a)))
                            c.s.addChoice(p.poll, a);
                return;
            }
            case "sharedPost":
            case "sharing": {
                if (create || kind.equals("sharedPost"))
                    for (String key : new String[]{"share_url", "share_post_image", "share_post_favicon", "share_post_title", "share_post_describe"})
                        if (fields.has(key))
                            p.fields.addProperty(key, fields.get(key).getAsString());
                if (fields.has("is_there_any_shared_post") && !fields.get("is_there_any_shared_post").getAsBoolean())
                    p.fields = new JsonObject();
                if (fields.has("delete_image") && fields.get("delete_image").getAsBoolean())
                    p.fields.remove("share_post_image");
                if (fields.has("delete_describe") && fields.get("delete_describe").getAsBoolean())
                    p.fields.remove("share_post_describe");
                failIf(create && Views.str(p.fields, "share_url").isEmpty(), "The link is missing.");
                p.type = "sharedPost";
                return;
            }
            case "group_suggestion": {
                Group g = c.s.group(fields.has("group_guid") ? fields.get("group_guid").getAsLong() : 0);
                failIf(g == null, "The suggested group does not exist.");
                p.fields.addProperty("group_guid", g.id);
                p.type = "group_suggestion";
                return;
            }
            default:
                p.type = "text";
                return;
        }
    }

    private Reply editPost(Ctx c, Post p, String body, String kind, JsonObject fields) {
        failIf(p == null, "This post is not available.");
        failIf(p.owner != c.me.id && !c.me.admin, "You cannot edit this post.");
        List<Integer> oldFiles = new ArrayList<>(p.files);
        JsonObject oldFields = p.fields.deepCopy();
        try {
            fillPost(c, p, kind != null && !kind.equals(p.type) && !kind.equals("sharing") ? p.type : kind, fields, false);
        } catch (StubServer.Failure f) { // a refused edit changes nothing
            p.files.clear();
            p.files.addAll(oldFiles);
            p.fields = oldFields;
            throw f;
        }
        if (body != null) {
            mentionNotifications(c, p, body.equals(p.body) ? "" : body);
            p.body = body;
        }
        p.edited = true;
        p.updated = c.s.now();
        c.s.activity(p.id, c.me.id, "edit", "edited the post", p.updated);
        return ok(obj("success", true, "id", p.id, "message", "Your post was saved.", "entity", c.v.post(p)));
    }

    // ---------------------------------------------------------------- 3. comments

    private void comments() {
        on("comment/save", c -> {
            Post p = seen(c, "id");
            failIf(!c.s.canComment(p, c.me), "Comments are closed for this post.");
            String text = c.r.str("text", "").trim();
            failIf(text.isEmpty(), "Write a comment first.");
            Comment x = new Comment();
            x.id = c.s.newId();
            x.post = p.id;
            x.owner = c.me.id;
            x.text = text;
            x.created = c.s.now();
            c.s.comments.put(x.id, x);
            c.s.activity(p.id, c.me.id, "comment", "commented on the post", x.created);
            c.s.notify(p.owner, c.me.id, c.me.name + " commented on your post", text);
            for (String name : Store.mentionsOf(text)) {
                User u = c.s.findUser(name);
                if (u != null && u.id != p.owner && c.s.canSee(p, u))
                    c.s.notify(u.id, c.me.id, c.me.name + " mentioned you in a comment", text);
            }
            return ok(obj("success", true, "id", x.id, "message", "Your comment was saved.", "count", c.s.commentsOf(p).size()));
        });
        on("comment/get", c -> {
            Post p = seen(c, "id");
            return ok(page(c.s.commentsOf(p), c.r).stream().map(c.v::comment).collect(Collectors.toList()));
        });
        on("comment/edit", c -> {
            Comment x = c.s.comments.get(c.r.integer("id", 0));
            failIf(x == null || x.owner != c.me.id && !c.me.admin, "You cannot edit this comment.");
            String text = c.r.str("text", "").trim();
            failIf(text.isEmpty(), "Write a comment first.");
            x.text = text;
            return ok(obj("success", true, "id", x.id, "message", "Your comment was saved."));
        });
        on("comment/delete", c -> {
            Comment x = c.s.comments.get(c.r.integer("id", 0));
            Post p = x == null ? null : c.s.post(x.post);
            failIf(x == null || x.owner != c.me.id && !c.me.admin && (p == null || p.owner != c.me.id), "You cannot delete this comment.");
            c.s.comments.remove(x.id);
            return ok(done("The comment was deleted."));
        });
    }

    // ---------------------------------------------------------------- 4. groups

    private List<Group> groupsOf(Ctx c, User u, String kind) {
        return c.s.groups.values().stream().filter(g -> {
            switch (kind) {
                case "owned": return g.owner == u.id;
                case "supervisor": return g.supervisors.contains(u.id);
                case "my":
                case "my_and_supervisor": return g.owner == u.id || g.supervisors.contains(u.id);
                case "invitations": return g.invited.contains(u.id);
                default: return g.members.contains(u.id);
            }
        }).collect(Collectors.toList());
    }

    private List<JsonObject> groupList(Ctx c, List<Group> list) {
        return page(list, c.r).stream().map(c.v::group).collect(Collectors.toList());
    }

    /** The group named by the parameter, which the caller must manage. */
    private Group managed(Ctx c, String param) {
        Group g = need(group(c, param), "This group does not exist.");
        failIf(!c.s.isGroupAdmin(g, c.me), "Only the group's managers can do this.");
        return g;
    }

    private void groups() {
        on("groups/get", c -> {
            String name = c.r.str("name", "all");
            User u = need(c.r.num("user_id", 0) > 0 ? c.s.user(c.r.num("user_id", 0)) : c.me, "This user does not exist.");
            List<Group> list;
            if (name.equals("my_and_supervisor")) // the groups the caller manages, each with the standing of user_id in it (invitations)
                return ok(page(groupsOf(c, c.me, name), c.r).stream().map(g -> {
                    JsonObject o = c.v.group(g);
                    if (u != c.me)
                        o.add("user", obj("inevitable", !g.members.contains(u.id) && !g.invited.contains(u.id) && !g.requests.contains(u.id),
                                "invited", g.invited.contains(u.id), "joined", g.members.contains(u.id),
                                "group_supervisor", g.supervisors.contains(u.id), "requested_to_join", g.requests.contains(u.id)));
                    return o;
                }).collect(Collectors.toList()));
            if (Set.of("owned", "supervisor", "joined", "my", "invitations").contains(name))
                list = groupsOf(c, u, name);
            else if (name.equals("all"))
                list = new ArrayList<>(c.s.groups.values());
            else if (name.equals("popular") || name.equals("newest")) { // the app's group types: most members, latest first
                list = new ArrayList<>(c.s.groups.values());
                list.sort(name.equals("popular") ? Comparator.comparingInt((Group g) -> -g.members.size()) : Comparator.comparingLong((Group g) -> -g.created));
            }
            else {
                boolean isCategory = false;
                for (JsonElement e : c.s.seed.getAsJsonArray("group_categories"))
                    isCategory |= e.getAsJsonObject().get("key").getAsString().equals(name);
                boolean byCategory = isCategory;
                list = c.s.groups.values().stream().filter(g -> byCategory ? g.categories.contains(name)
                        : g.interests.stream().anyMatch(i -> i.equalsIgnoreCase(name))).collect(Collectors.toList());
            }
            return ok(groupList(c, list));
        });
        on("groups/joined", c -> ok(groupsOf(c, c.me, "joined").stream().map(c.v::group).collect(Collectors.toList())));
        on("group/get", c -> {
            Group g = group(c, "id");
            return g == null ? fail("This group does not exist.") : ok(c.v.group(g));
        });
        on("group/userGroupsCount", c -> {
            User u = need(c.r.has("user_guid") ? c.s.user(c.r.num("user_guid", 0)) : c.me, "This user does not exist.");
            return ok(obj("joined", groupsOf(c, u, "joined").size(), "owned", groupsOf(c, u, "owned").size(),
                    "supervisors", groupsOf(c, u, "supervisor").size()));
        });
        on("groups/subjects", c -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Group g : c.s.groups.values())
                for (String i : g.interests)
                    counts.merge(i.toLowerCase(Locale.ROOT), 1, Integer::sum);
            List<JsonObject> list = new ArrayList<>();
            counts.forEach((k, v) -> list.add(obj("name", k, "count", v, "hash", "#" + k, "icons", "",
                    "index", k.substring(0, 1).toUpperCase(Locale.ROOT), "color", String.format("#%06X", (k.hashCode() & 0x7F7F7F) + 0x404040))));
            list.sort(Comparator.comparingLong((JsonObject o) -> -o.get("count").getAsLong()));
            return ok(page(list, c.r));
        });
        on("groups/categories", c -> {
            List<JsonObject> list = new ArrayList<>();
            if (c.s.seed.has("group_categories"))
                for (JsonElement e : c.s.seed.getAsJsonArray("group_categories")) {
                    String key = e.getAsJsonObject().get("key").getAsString();
                    list.add(obj("id", key, "key", key, "title", e.getAsJsonObject().get("title").getAsString(),
                            "post_count", c.s.groups.values().stream().filter(g -> g.categories.contains(key)).count(),
                            "can_delete", false, "can_edit", false));
                }
            return ok(list);
        });
        on("group/getInternalCategories", c -> {
            Group g = group(c, "id");
            return g == null ? fail("This group does not exist.") : ok(c.v.internalCategories(g));
        });
        on("group/saveInternalCategories", c -> {
            Group g = managed(c, "group_id");
            String name = c.r.str("category_name", "").trim(), old = c.r.str("old_value", "");
            failIf(name.isEmpty(), "The category needs a name.");
            failIf(g.key(name) != null, "The group already has this category.");
            if ("edit".equals(c.r.str("type"))) {
                String key = g.key(old);
                failIf(key == null, "The group has no category " + old + ".");
                g.internal.put(key, name);
            } else
                g.internal.put(String.valueOf(c.s.newId()), name);
            return ok(obj("success", "true", "message", "The category was saved."));
        });
        on("group/replaceInternalCategories", c -> {
            Group g = managed(c, "group_id");
            String name = c.r.str("category_name", ""), old = c.r.str("old_category", "");
            String from = g.key(old);
            failIf(from == null, "The group has no category " + old + ".");
            if (g.key(name) == null)
                g.internal.put(String.valueOf(c.s.newId()), name);
            String to = g.key(name);
            g.internal.remove(from);
            c.s.posts.values().stream().filter(p -> p.group != null && p.group == g.id && from.equals(p.category)).forEach(p -> p.category = to);
            return ok(done("The posts were moved to " + name + "."));
        });
        on("group/deleteInternalCategories", c -> {
            Group g = managed(c, "group_id");
            String name = c.r.str("category_name", "");
            String key = g.key(name);
            failIf(key == null, "The group has no category " + name + ".");
            g.internal.remove(key);
            c.s.posts.values().stream().filter(p -> p.group != null && p.group == g.id && key.equals(p.category)).forEach(p -> p.category = null);
            return ok(obj("success", "true", "message", "The category was deleted."));
        });
        on("group/members", c -> {
            Group g = need(group(c, "id"), "This group does not exist.");
            String filter = c.r.str("filter", "");
            List<JsonObject> list = new ArrayList<>();
            for (int id : g.members) {
                User u = c.s.user(id);
                String role = c.v.role(g, id);
                if (!filter.isEmpty() && !role.equals(filter) && !(filter.equals("supervisor") && role.equals("group_supervisor"))
                        && !contains(u.name, filter) && !contains(u.username, filter))
                    continue;
                JsonObject o = c.v.user(u);
                o.addProperty("user_status", role);
                o.addProperty("user_status_title", Views.roleTitle(role));
                o.addProperty("can_remove", c.s.isGroupAdmin(g, c.me) && id != g.owner && id != c.me.id);
                list.add(o);
            }
            return ok(page(list, c.r));
        });
        on("group/membershipRequests", c -> {
            Group g = managed(c, "id");
            return ok(page(new ArrayList<>(g.requests), c.r).stream().map(id -> c.v.requester(c.s.user(id), g)).collect(Collectors.toList()));
        });
        on("group/removeMember", c -> {
            Group g = managed(c, "group_id");
            int id = (int) c.r.num("member_guid", 0);
            failIf(id == g.owner, "The owner cannot be removed.");
            failIf(!g.members.remove(id), "This user is not a member.");
            g.supervisors.remove(id);
            c.s.notify(id, c.me.id, "You were removed from " + g.title, "");
            return ok(done("The member was removed."));
        });
        on("group/countInvitation", c -> ok(c.s.groups.values().stream().filter(g -> g.invited.contains(c.me.id)).count()));
        on("group/invite", c -> {
            Group g = managed(c, "group_id");
            User u = need(c.s.user(c.r.num("user_id", 0)), "This user does not exist.");
            failIf(g.members.contains(u.id), u.name + " is already a member.");
            failIf(!g.invited.add(u.id), u.name + " is already invited.");
            c.s.notify(u.id, c.me.id, c.me.name + " invited you to join " + g.title, g.brief);
            return ok(done(u.name + " was invited."));
        });
        on("group/notificationSetting", c -> {
            Group g = group(c, "group_id");
            failIf(g == null || !g.members.contains(c.me.id), "Only members can change notifications.");
            if (yes(c.r.str("subscription")))
                g.muted.remove(c.me.id);
            else
                g.muted.add(c.me.id);
            return ok(done(g.muted.contains(c.me.id) ? "Notifications are off." : "Notifications are on."));
        });
        on("group/delete", c -> {
            Group g = need(group(c, "group_guid"), "This group does not exist.");
            failIf(g.owner != c.me.id && !c.me.admin, "Only the owner can delete the group.");
            c.s.groups.remove(g.id);
            c.s.posts.values().removeIf(p -> p.group != null && p.group == g.id);
            c.s.comments.values().removeIf(x -> !c.s.posts.containsKey(x.post));
            return ok(obj("success", "true", "message", "The group was deleted."));
        });
        on("group/action", this::groupAction);
        on("group/save", this::saveGroup);
    }

    private Reply groupAction(Ctx c) {
        Group g = need(group(c, "group_id"), "This group does not exist.");
        String action = c.r.str("action", "");
        User other = c.r.has("user_id") ? c.s.user(c.r.num("user_id", 0)) : null;
        String message;
        switch (action) {
            case "join":
                failIf(g.members.contains(c.me.id), "You are already a member.");
                if (g.membership == 2 || g.invited.contains(c.me.id)) {
                    g.members.add(c.me.id);
                    g.invited.remove(c.me.id);
                    g.requests.remove(c.me.id);
                    c.s.notify(g.owner, c.me.id, c.me.name + " joined " + g.title, "");
                    c.s.activity(g.id, c.me.id, "join", "joined the group", c.s.now());
                    message = "You joined " + g.title + ".";
                } else {
                    failIf(!g.requests.add(c.me.id), "Your request is already waiting.");
                    for (int manager : concat(List.of(g.owner), new ArrayList<>(g.supervisors)))
                        c.s.notify(manager, c.me.id, c.me.name + " asked to join " + g.title, "");
                    message = "Your request to join was sent.";
                }
                break;
            case "leave":
                failIf(g.owner == c.me.id, "The owner cannot leave the group.");
                if (g.requests.remove(c.me.id)) { // the app leaves a group it asked to join: the request is taken back
                    message = "Your request was cancelled.";
                    break;
                }
                failIf(!g.members.remove(c.me.id), "You are not a member.");
                g.supervisors.remove(c.me.id);
                message = "You left " + g.title + ".";
                break;
            case "killinvitation": {
                User who = other != null && c.s.isGroupAdmin(g, c.me) ? other : c.me;
                failIf(!g.invited.remove(who.id), "There is no invitation.");
                message = "The invitation was removed.";
                break;
            }
            case "acceptrequest":
                failIf(!c.s.isGroupAdmin(g, c.me), "Only the group's managers can do this.");
                failIf(other == null || !g.requests.remove(other.id), "There is no such request.");
                g.members.add(other.id);
                c.s.notify(other.id, c.me.id, "Your request to join " + g.title + " was accepted", "");
                c.s.activity(g.id, other.id, "join", "joined the group", c.s.now());
                message = other.name + " is now a member.";
                break;
            case "killrequest": {
                User who = other != null && c.s.isGroupAdmin(g, c.me) ? other : c.me;
                failIf(!g.requests.remove(who.id), "There is no such request.");
                message = "The request was removed.";
                break;
            }
            default:
                return fail("Unknown action " + action + ".");
        }
        return ok(obj("success", true, "message", message, "user_can_post", c.s.canPostIn(g, c.me),
                "user_can_view_post", g.members.contains(c.me.id) || g.contentAccess.equals("unrestricted")));
    }

    private Reply saveGroup(Ctx c) {
        boolean create = !c.r.has("group_guid") || c.r.num("group_guid", 0) == 0;
        Group g;
        if (create) {
            g = new Group();
            g.owner = c.me.id;
            g.members.add(c.me.id);
            g.created = c.s.now();
        } else {
            g = managed(c, "group_guid");
        }
        String name = c.r.str("name", create ? "" : g.title).trim();
        failIf(name.isEmpty(), "The group needs a name.");
        for (Group other : c.s.groups.values())
            failIf(other != g && other.title.equalsIgnoreCase(name), "A group with this name already exists.");
        g.title = name;
        if (c.r.has("description")) g.description = c.r.str("description");
        if (c.r.has("briefdescription")) g.brief = c.r.str("briefdescription");
        if (c.r.has("membership")) g.membership = c.r.integer("membership", 2);
        if (c.r.has("content_access_mode")) g.contentAccess = "members_only".equals(c.r.str("content_access_mode")) ? "members_only" : "unrestricted";
        if (c.r.has("thewire_enable")) g.wireEnable = yes(c.r.str("thewire_enable"));
        if (c.r.has("comment_enable")) g.commentEnable = yes(c.r.str("comment_enable"));
        if (c.r.has("comment_membership_enable")) g.commentMembershipEnable = yes(c.r.str("comment_membership_enable"));
        List<String> interests = c.r.list("interests");
        if (create || !interests.isEmpty()) {
            g.interests.clear();
            g.interests.addAll(interests);
        }
        List<String> categories = c.r.list("groups_categories");
        if (!categories.isEmpty()) {
            g.categories.clear();
            g.categories.addAll(categories);
        }
        if (!create) {
            List<String> owners = c.r.list("owner_guid");
            if (!owners.isEmpty()) {
                User owner = need(c.s.user(Long.parseLong(owners.get(0).trim())), "The new owner does not exist.");
                g.owner = owner.id;
                g.members.add(owner.id);
                g.supervisors.remove(owner.id);
            }
            if (c.r.has("supervisors_guid")) {
                g.supervisors.clear();
                for (String id : c.r.list("supervisors_guid").stream().flatMap(s -> Arrays.stream(s.split(","))).collect(Collectors.toList())) {
                    User u = id.trim().isEmpty() ? null : c.s.user(Long.parseLong(id.trim()));
                    if (u != null && u.id != g.owner) {
                        g.supervisors.add(u.id);
                        g.members.add(u.id);
                    }
                }
            }
        }
        List<Request.Part> icon = c.r.filesNamed("icon");
        if (!icon.isEmpty() && icon.get(0).data.length > 0)
            g.icon = c.s.storeFile(c.me.id, icon.get(0)).id;
        if (create) {
            g.id = c.s.newId();
            c.s.groups.put(g.id, g);
            c.s.activity(g.id, c.me.id, "create", "created the group", g.created);
        }
        return ok(obj("group_created", create, "is_new_group", create, "group_guid", g.id, "group_name", g.title,
                "message", create ? "The group was created." : "The group was saved.",
                "url", c.r.base + "groups/profile/" + g.id, "uri", "groups_profile://" + g.id));
    }

    // ---------------------------------------------------------------- 5. people, friends, circles

    private void people() {
        on("user/friends", c -> {
            User u = need(c.r.has("id") ? c.s.user(c.r.num("id", 0)) : c.me, "This user does not exist.");
            List<User> list = u.friends.stream().map(c.s::user).filter(x -> x != null).collect(Collectors.toList());
            return c.r.has("count") ? ok(list.size()) : ok(users(c, page(list, c.r)));
        });
        on("user/friendsOf", c -> {
            User u = need(c.r.has("id") ? c.s.user(c.r.num("id", 0)) : c.me, "This user does not exist.");
            List<User> list = c.s.users.values().stream().filter(x -> x.friends.contains(u.id)).collect(Collectors.toList());
            return c.r.has("count") ? ok(list.size()) : ok(users(c, page(list, c.r)));
        });
        on("user/addFriend", c -> {
            User u = c.s.user(c.r.num("friend", 0));
            failIf(u == null || u.id == c.me.id, "This user cannot be added.");
            failIf(!c.me.friends.add(u.id), u.name + " is already your friend.");
            c.me.blocked.remove(u.id);
            c.s.notify(u.id, c.me.id, c.me.name + " added you as a friend", "");
            c.s.activity(u.id, c.me.id, "friend", "added as a friend", c.s.now());
            return ok(done(u.name + " is now your friend."));
        });
        on("user/removeFriend", c -> {
            User u = c.s.user(c.r.num("friend", 0));
            failIf(u == null || !c.me.friends.remove(u.id), "This user is not your friend.");
            c.s.circles.values().stream().filter(x -> x.owner == c.me.id).forEach(x -> x.members.remove(u.id));
            return ok(done(u.name + " was removed from your friends."));
        });
        on("user/block", c -> {
            User u = c.s.user(c.r.num("user_guid", 0));
            failIf(u == null || u.id == c.me.id, "This user cannot be blocked.");
            if ("unblock".equals(c.r.str("action"))) {
                failIf(!c.me.blocked.remove(u.id), u.name + " is not blocked.");
                return ok(done(u.name + " is unblocked."));
            }
            c.me.blocked.add(u.id);
            c.me.friends.remove(u.id);
            c.s.circles.values().stream().filter(x -> x.owner == c.me.id).forEach(x -> x.members.remove(u.id));
            return ok(done(u.name + " is blocked."));
        });
        on("recommender/ignore", c -> {
            User u = need(c.s.user(c.r.num("guid", 0)), "This user does not exist.");
            c.me.ignored.add(u.id);
            return ok(done(u.name + " will not be suggested again."));
        });
        on("recommender/categories", c -> ok(c.s.seed.has("people_categories") ? c.s.seed.get("people_categories") : new JsonArray()));
        on("recommender/persons", c -> {
            String name = c.r.str("name", "");
            List<JsonObject> list = new ArrayList<>();
            for (User u : c.s.ranking(30)) {
                if (u.id == c.me.id || c.me.friends.contains(u.id) || c.me.ignored.contains(u.id) || c.me.blocked.contains(u.id))
                    continue;
                String reason;
                if (name.equals("friendof")) {
                    long mutual = c.me.friends.stream().filter(f -> c.s.user(f).friends.contains(u.id)).count();
                    if (mutual == 0)
                        continue;
                    reason = mutual + (mutual == 1 ? " mutual friend" : " mutual friends");
                } else if (name.equals("school")) {
                    if (c.me.school == null || !c.me.school.equals(u.school))
                        continue;
                    reason = "Also at " + u.school;
                } else
                    reason = "Active member";
                JsonObject o = c.v.user(u);
                o.addProperty("recommend_reason", reason);
                o.addProperty("recommend_content", String.join(", ", u.tags));
                list.add(o);
            }
            return ok(page(list, c.r));
        });
        on("fullrate/topUsers", c -> {
            int days = c.r.integer("days_count", 5);
            List<User> ranking = c.s.ranking(days);
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; i < ranking.size(); i++)
                list.add(obj("user", c.v.user(ranking.get(i)), "rank", i + 1, "score", String.valueOf(c.s.score(ranking.get(i), days)),
                        "school_title", ranking.get(i).school));
            return ok(page(list, c.r));
        });
        on("user/collections", c -> ok(c.s.circles.values().stream().filter(x -> x.owner == c.me.id).map(c.v::circle).collect(Collectors.toList())));
        on("user/collectionMembers", c -> {
            Circle circle = c.s.circles.get(c.r.integer("id", 0));
            failIf(circle == null || circle.owner != c.me.id, "This circle does not exist.");
            return ok(users(c, circle.members.stream().map(c.s::user).collect(Collectors.toList())));
        });
        on("user/addCollection", c -> {
            String name = c.r.str("name", "").trim();
            failIf(name.isEmpty(), "The circle needs a name.");
            failIf(c.s.circles.values().stream().anyMatch(x -> x.owner == c.me.id && x.name.equalsIgnoreCase(name)), "You already have a circle with this name.");
            Circle circle = new Circle();
            circle.id = c.s.newId();
            circle.owner = c.me.id;
            circle.name = name;
            c.s.circles.put(circle.id, circle);
            return ok(c.v.circle(circle));
        });
        on("user/renameCollection", c -> {
            Circle circle = c.s.circles.get(c.r.integer("id", 0));
            String name = c.r.str("name", "").trim();
            failIf(circle == null || circle.owner != c.me.id, "This circle does not exist.");
            failIf(name.isEmpty(), "The circle needs a name.");
            circle.name = name;
            return ok(c.v.circle(circle));
        });
        on("user/removeCollection", c -> {
            Circle circle = c.s.circles.get(c.r.integer("id", 0));
            failIf(circle == null || circle.owner != c.me.id, "This circle does not exist.");
            c.s.circles.remove(circle.id);
            return ok(done("The circle was deleted."));
        });
        on("user/changeCollectionStatus", c -> {
            User u = need(c.s.user(c.r.num("friend", 0)), "This user does not exist.");
            List<String> chosen = c.r.list("collection");
            for (String id : chosen) {
                Circle circle = id.trim().isEmpty() ? null : c.s.circles.get(Integer.parseInt(id.trim()));
                failIf(circle == null || circle.owner != c.me.id, "Unknown circle " + id + ".");
            }
            for (Circle circle : c.s.circles.values())
                if (circle.owner == c.me.id) {
                    if (chosen.contains(String.valueOf(circle.id)))
                        circle.members.add(u.id);
                    else
                        circle.members.remove(u.id);
                }
            return ok(done("The circles of " + u.name + " were saved."));
        });
    }

    // ---------------------------------------------------------------- 6. messages

    /** The newest message of each thread, newest thread first. */
    private List<Message> latestPerThread(List<Message> list) {
        Map<String, Message> latest = new LinkedHashMap<>();
        list.stream().sorted(Comparator.comparingLong((Message m) -> m.created).thenComparingInt(m -> m.id).reversed())
                .forEach(m -> latest.putIfAbsent(m.hash, m));
        return new ArrayList<>(latest.values());
    }

    private List<Message> received(Ctx c, String type) {
        return c.s.messages.values().stream().filter(m -> m.to.contains(c.me.id) && !m.deletedFor.contains(c.me.id)
                && (type.equals("__all") || type.equals("all") || m.type.equals(type))).collect(Collectors.toList());
    }

    private List<Message> sent(Ctx c) {
        return c.s.messages.values().stream().filter(m -> m.from == c.me.id && m.type.equals("__private") && !m.deletedFor.contains(c.me.id))
                .collect(Collectors.toList());
    }

    private void messages() {
        on("message/send", c -> {
            String hash = c.r.str("message_hash");
            List<Integer> to = new ArrayList<>();
            for (String id : c.r.list("user")) {
                User u = c.s.user(Long.parseLong(id.trim()));
                failIf(u == null, "Unknown recipient " + id + ".");
                failIf(u.blocked.contains(c.me.id), u.name + " does not accept your messages.");
                if (!to.contains(u.id) && u.id != c.me.id)
                    to.add(u.id);
            }
            if (hash != null && !hash.isEmpty()) {
                List<Message> thread = c.s.thread(hash, c.me);
                failIf(thread.isEmpty(), "This conversation does not exist.");
                if (to.isEmpty())
                    for (Message m : thread)
                        for (int u : concat(List.of(m.from), m.to))
                            if (u != c.me.id && !to.contains(u))
                                to.add(u);
            }
            failIf(to.isEmpty(), "Choose at least one recipient.");
            String text = c.r.str("message", "").trim();
            failIf(text.isEmpty(), "Write a message first.");
            Message m = c.s.sendMessage(c.me.id, to, c.r.str("subject", ""), text, hash, "__private");
            for (Request.Part part : c.r.filesNamed("attachments"))
                m.files.add(c.s.storeFile(c.me.id, part).id);
            return ok(obj("success", true, "id", m.id, "message", "Your message was sent."));
        });
        on("message/get", c -> {
            String ref = c.r.str("id", "");
            Message first = c.s.messages.values().stream().filter(m -> (String.valueOf(m.id).equals(ref) || m.hash.equals(ref)) && c.s.involves(m, c.me))
                    .findFirst().orElse(null);
            failIf(first == null, "This message does not exist.");
            List<Message> thread = c.s.thread(first.hash, c.me);
            // an id is the cursor: the thread from that message on (the loader sends the last one shown with offset 1)
            List<Message> shown = page(thread.subList(ref.equals(first.hash) ? 0 : thread.indexOf(first), thread.size()), c.r);
            List<JsonObject> out = shown.stream().map(c.v::message).collect(Collectors.toList());
            shown.forEach(m -> m.readBy.add(c.me.id));
            return ok(out);
        });
        on("message/received", c -> {
            String type = c.r.str("message_type", "__private");
            List<Message> list = latestPerThread(type.equals("__send") ? sent(c) : received(c, type));
            return ok(page(list, c.r).stream().map(c.v::message).collect(Collectors.toList()));
        });
        on("message/sent", c -> ok(page(latestPerThread(sent(c)), c.r).stream().map(c.v::message).collect(Collectors.toList())));
        on("message/unread", c -> {
            List<Message> unread = received(c, c.r.str("type", "all")).stream().filter(m -> !m.readBy.contains(c.me.id))
                    .sorted(Comparator.comparingLong((Message m) -> m.created).reversed()).collect(Collectors.toList());
            return ok(obj("count", unread.size(), "messages", page(unread, 0, c.r.num("limit", 0)).stream().map(c.v::message).collect(Collectors.toList())));
        });
        on("message/action", c -> {
            String action = c.r.str("action", ""), value = c.r.str("value", "");
            boolean byHash = "hash".equals(c.r.str("type"));
            List<Message> targets = c.s.messages.values().stream().filter(m -> c.s.involves(m, c.me)
                    && (byHash ? m.hash.equals(value) : String.valueOf(m.id).equals(value))).collect(Collectors.toList());
            failIf(targets.isEmpty(), "This message does not exist.");
            String hash = targets.get(0).hash;
            for (Message m : targets)
                switch (action) {
                    case "markread": m.readBy.add(c.me.id); break;
                    case "markunread": m.readBy.remove(c.me.id); break;
                    case "delete": m.deletedFor.add(c.me.id); break;
                    case "reply": break;
                    default: return fail("Unknown action " + action + ".");
                }
            JsonObject counts = new JsonObject();
            counts.addProperty(byHash ? hash : value, c.s.unreadInThread(hash, c.me));
            JsonObject unread = new JsonObject();
            unread.add(byHash ? "hash" : "guid", counts);
            return ok(obj("unread_count", unread, "message", targets.stream().map(m -> String.valueOf(m.id)).collect(Collectors.toList())));
        });
    }

    // ---------------------------------------------------------------- 8. search

    private boolean userMatches(User u, String phrase) {
        return contains(u.name, phrase) || contains(u.username, phrase) || u.tags.stream().anyMatch(t -> contains(t, phrase));
    }

    private boolean groupMatches(Group g, String phrase) {
        return contains(g.title, phrase) || contains(g.description, phrase) || contains(g.brief, phrase)
                || g.interests.stream().anyMatch(t -> contains(t, phrase));
    }

    /** The values of a profile field that a people-by-tags search names: the school for school_title, the interests for tags. */
    private static List<String> tagValues(User u, String field) {
        String value = Views.profileValue(u, field.equals("school_title") ? "school" : field.equals("tags") ? "interests" : field);
        return value == null ? List.of() : List.of(value.split("\\s*,\\s*"));
    }

    private void search() {
        on("search/entity", c -> {
            String phrase = c.r.str("phrase", "").trim();
            JsonObject params = json(c.r.str("params"));
            String type = Views.str(params, "search_type"), entity = Views.str(params, "entity_type");
            List<User> people = c.s.users.values().stream().filter(u -> !u.banned && userMatches(u, phrase)).collect(Collectors.toList());
            List<Group> groups = c.s.groups.values().stream().filter(g -> groupMatches(g, phrase)).collect(Collectors.toList());
            String container = Views.str(params, "container_guid").replaceAll("[\\[\\]\\s\"]", "");
            List<Post> posts = c.s.visiblePosts(c.me).stream().filter(p -> contains(p.body, phrase)
                    && (container.isEmpty() || p.group != null && String.valueOf(p.group).equals(container))).collect(Collectors.toList());
            if (type.equals("all")) {
                long limit = c.r.num("limit", 3);
                return ok(obj("user", obj("count", people.size(), "entities", users(c, page(people, 0, limit))),
                        "group", obj("count", groups.size(), "entities", page(groups, 0, limit).stream().map(c.v::group).collect(Collectors.toList())),
                        "object:thewire", obj("count", posts.size(), "entities", posts(c, page(posts, 0, limit)))));
            }
            if (type.equals("tags")) {
                // tag_names names the profile fields whose values are matched against the phrase
                List<String> names = Store.strings(params, "tag_names").stream().filter(n -> !n.isBlank()).collect(Collectors.toList());
                List<String> fields = names.isEmpty() ? List.of("interests") : names;
                List<User> tagged = c.s.users.values().stream().filter(u -> !u.banned && fields.stream().anyMatch(f -> tagValues(u, f).stream().anyMatch(v -> v.equalsIgnoreCase(phrase))))
                        .collect(Collectors.toList());
                return ok(searchResult(users(c, page(tagged, c.r)), tagged.size()));
            }
            if (entity.equals("group"))
                return ok(searchResult(groupList(c, groups), groups.size()));
            if (entity.equals("object"))
                return ok(searchResult(posts(c, page(posts, c.r)), posts.size()));
            return ok(searchResult(users(c, page(people, c.r)), people.size()));
        });
        on("wire/search", c -> {
            String q = c.r.str("q", "");
            int limit = c.r.integer("limit", 10);
            if (q.startsWith("#")) {
                List<JsonObject> list = tagCounts(c, q.substring(1)).stream().map(e -> obj("value", e.getKey(), "count", e.getValue())).collect(Collectors.toList());
                return ok(page(list, 0, limit));
            }
            String name = q.replaceFirst("^@", "").toLowerCase(Locale.ROOT);
            Group within = c.r.has("page_owner_guid") ? c.s.group(c.r.num("page_owner_guid", 0)) : null;
            List<User> list = c.s.users.values().stream().filter(u -> !u.banned && u.id != c.me.id
                    && (u.username.toLowerCase(Locale.ROOT).startsWith(name) || u.name.toLowerCase(Locale.ROOT).startsWith(name)
                    || Arrays.stream(u.name.toLowerCase(Locale.ROOT).split(" ")).anyMatch(w -> w.startsWith(name)))
                    && (within == null || within.members.contains(u.id)))
                    .sorted(Comparator.comparing((User u) -> !c.me.friends.contains(u.id))).collect(Collectors.toList());
            return ok(users(c, page(list, 0, limit)));
        });
        on("global/livesearch", c -> {
            String term = c.r.str("term", "");
            List<JsonObject> list = new ArrayList<>();
            for (Group g : c.s.groups.values())
                if (c.s.canPostIn(g, c.me) && contains(g.title, term))
                    list.add(c.v.audience(g.id, g.id, g.title, "group", g.icon, g.id));
            for (Circle circle : c.s.circles.values())
                if (circle.owner == c.me.id && contains(circle.name, term))
                    list.add(c.v.audience(circle.id, 0, circle.name, "circle", null, circle.id));
            return ok(list);
        });
    }

    // ---------------------------------------------------------------- 9, 10. profile, upload

    private void profile() {
        on("user/profile", c -> {
            User u;
            String id = c.r.str("id");
            if (id == null || id.isEmpty())
                u = c.me;
            else if ("username".equals(c.r.str("type")))
                u = c.s.findUser(id);
            else
                u = c.s.user(c.r.num("id", 0));
            failIf(u == null, "This user does not exist.");
            failIf(u.blocked.contains(c.me.id), "This profile is not available.");
            return ok(c.v.profile(u));
        });
        on("user/changeAvatar", c -> {
            User u = c.r.has("id") ? c.s.user(c.r.num("id", 0)) : c.me;
            failIf(u == null || u.id != c.me.id && !c.me.admin, "You cannot change this picture.");
            List<Request.Part> parts = c.r.filesNamed("avatar");
            failIf(parts.isEmpty() || parts.get(0).data.length == 0, "Choose a picture first.");
            u.avatar = c.s.storeFile(u.id, parts.get(0)).id;
            return ok(c.v.avatar(u.avatar, u.id), "Your picture was changed.");
        });
        on("user/saveProfile", c -> {
            User u = c.r.has("id") ? c.s.user(c.r.num("id", 0)) : c.me;
            failIf(u == null || u.id != c.me.id && !c.me.admin, "You cannot change this profile.");
            c.r.params.forEach((k, v) -> {
                if (!NOT_FIELDS.contains(k))
                    setProfileField(u, k.replace("[]", "").replaceAll("\\[\\d+\\]$", ""), String.join(", ", c.r.list(k.replace("[]", "").replaceAll("\\[\\d+\\]$", ""))));
            });
            return ok(done("Your profile was saved."));
        });
        on("user/profileInfo", c -> {
            Set<String> keys = new LinkedHashSet<>();
            c.r.params.keySet().forEach(k -> keys.add(k.replace("[]", "").replaceAll("\\[\\d+\\]$", "")));
            for (String k : keys)
                if (!NOT_FIELDS.contains(k))
                    setProfileField(c.me, k, String.join(", ", c.r.list(k)));
            return ok(obj("success", "true", "message", profileIncomplete(c.s, c.me) ? "Some required fields are still empty." : "Your profile is complete."));
        });
        on("amoozesh/profileFields", c -> {
            List<JsonObject> fields = new ArrayList<>();
            if (c.s.seed.has("required_profile_fields"))
                for (JsonElement e : c.s.seed.getAsJsonArray("required_profile_fields")) {
                    JsonObject f = e.getAsJsonObject().deepCopy();
                    String value = Views.profileValue(c.me, f.get("name").getAsString());
                    f.addProperty("value", value == null ? "" : value);
                    fields.add(f);
                }
            return ok(obj("form_fields", fields, "form_help", "Please fill in the fields below.", "send_button_text", "Save"));
        });
        on("user/cities", c -> {
            String province = c.r.str("province_id", "");
            if (c.s.seed.has("provinces"))
                for (JsonElement e : c.s.seed.getAsJsonArray("provinces"))
                    if (e.getAsJsonObject().get("id").getAsString().equals(province))
                        return ok(e.getAsJsonObject().get("cities"));
            return fail("Unknown province " + province + ".");
        });
        on("media/upload", c -> {
            List<Request.Part> parts = c.r.filesNamed("upl");
            if (parts.isEmpty())
                parts = c.r.files;
            failIf(parts.isEmpty() || parts.get(0).data.length == 0, "No file was received.");
            return ok(c.s.storeFile(c.me.id, parts.get(0)).stored);
        });
    }

    // ---------------------------------------------------------------- 7, 11, 12. app, config, ads

    private void config() {
        on("global/registerPushNotificationId", c -> {
            c.me.pushId = c.r.str("id");
            c.me.pushToken = c.r.str("token");
            return ok(done("Push notifications are registered."));
        });
        on("global/checkVersion", c -> {
            JsonObject app = c.s.seed.getAsJsonObject("app");
            String name = c.r.str("app_name", app.get("package").getAsString());
            int code = app.get("version_code").getAsInt(), min = app.get("min_version_code").getAsInt();
            String versionName = app.get("version_name").getAsString(), url = app.get("download_url").getAsString();
            if (!name.equals(app.get("package").getAsString())) {
                JsonObject other = null;
                for (JsonElement e : c.s.seed.getAsJsonArray("apps"))
                    if (e.getAsJsonObject().get("package_name").getAsString().equals(name))
                        other = e.getAsJsonObject();
                failIf(other == null, "Unknown application " + name + ".");
                code = min = other.get("version").getAsInt();
                versionName = String.valueOf(code);
                url = other.get("url").getAsString();
            }
            boolean required = c.r.num("version", 1) < min;
            return ok(obj("version", versionName, "id", code, "required", required, "url", url,
                    "link_direct", url, "id_direct", code, "req_direct", required,
                    "link_play", app.get("market_url").getAsString(), "id_play", code, "req_play", required,
                    "link_bazaar", "", "id_bazaar", 0, "req_bazaar", false, "link_myket", "", "id_myket", 0, "req_myket", false,
                    "is_market_verified", true, "market_url", app.get("market_url").getAsString()));
        });
        on("global/initialize", c -> {
            Group school = c.s.groups.values().stream().filter(g -> g.school && g.members.contains(c.me.id)).findFirst().orElse(null);
            return ok(obj("change_password", c.me.mustChangePassword, "update_profile_info", profileIncomplete(c.s, c.me),
                    "agreement", c.me.agreementAccepted ? "" : c.s.seed.get("agreement").getAsString(),
                    "sidebar_menu", obj("school_group", school == null ? null : obj("guid", school.id, "type", "group", "name", school.title))));
        });
        on("global/appList", c -> {
            List<JsonElement> apps = new ArrayList<>();
            c.s.seed.getAsJsonArray("apps").forEach(apps::add);
            return ok(page(apps, c.r));
        });
        on("global/viewpoint", c -> {
            String subject = c.r.str("subject", "").trim(), message = c.r.str("message", "").trim();
            failIf(message.isEmpty(), "Write your feedback first.");
            List<Integer> admins = c.s.users.values().stream().filter(u -> u.admin && u.id != c.me.id).map(u -> u.id).collect(Collectors.toList());
            if (!admins.isEmpty())
                c.s.sendMessage(c.me.id, admins, "Feedback: " + subject, message, null, "__private");
            return ok(done("Thank you for your feedback."));
        });
        on("links/get", c -> ok(c.s.seed.get("links")));
        on("user/mappingServices", c -> {
            User u = c.r.has("username") ? c.s.findUser(c.r.str("username")) : c.me;
            if (u == null)
                u = c.me;
            String name = u.username, role = u.role;
            return ok(obj("blogs", obj("default_user", name), "lms", obj("default_user", name),
                    "professor", obj("default_user", role.equals("professor") ? name : ""),
                    "research", obj("default_user", role.equals("professor") || role.equals("graduate") ? name : ""),
                    "student", obj("default_user", role.equals("student") ? name : ""),
                    "thesis", obj("default_user", role.equals("graduate") ? name : "")));
        });
        on("advertisement/get", c -> {
            List<JsonObject> list = new ArrayList<>();
            JsonArray ads = c.s.seed.getAsJsonArray("ads");
            for (int i = 0; i < ads.size(); i++) {
                JsonObject ad = ads.get(i).getAsJsonObject();
                int id = 9000 + i;
                list.add(obj("id", id, "image_link", c.r.base + "image/get?id=0&entity=" + id + "&size=large", "link", ad.get("link").getAsString(),
                        "animated", false, "size_bytes", Images.placeholder(id, "large").length));
            }
            return ok(page(list, c.r));
        });
    }
}
