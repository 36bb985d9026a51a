/*
 * Stand-in for the app's own HTTP server (portal and account API): the JSON shapes of the stored
 * data as one viewer sees them, under the field names the app's Gson reads (@SerializedName of the
 * classes in ir.lanveto.kowsarnet.service.domain).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubserver.Store.Circle;
import stubserver.Store.Comment;
import stubserver.Store.FileItem;
import stubserver.Store.Group;
import stubserver.Store.Message;
import stubserver.Store.Post;
import stubserver.Store.User;

class Views {

    static final String[] REACTIONS = {"like", "love", "haha", "wow", "sad", "angry"};

    final Store store;
    final User viewer;
    final String base;

    Views(Store store, User viewer, String base) {
        this.store = store;
        this.viewer = viewer;
        this.base = base;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            o.add((String) keyValues[i], json(keyValues[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null)
            return JsonNull.INSTANCE;
        if (v instanceof JsonElement)
            return (JsonElement) v;
        if (v instanceof String)
            return new JsonPrimitive((String) v);
        if (v instanceof Number)
            return new JsonPrimitive((Number) v);
        if (v instanceof Boolean)
            return new JsonPrimitive((Boolean) v);
        if (v instanceof Date)
            return new JsonPrimitive(date(((Date) v).getTime()));
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) v)
                a.add(json(item));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** The app's Gson date pattern yyyy-MM-dd'T'HH:mm:ssz. */
    static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    static String friendly(long time, long now) {
        long minutes = Math.max(0, (now - time) / 60000);
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    static String size(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    /** A body as the site keeps it: its text escaped, the anchors that the site's editor wrote kept as anchors. */
    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
                .replaceAll("&lt;(a\\s[^<>]*?|/a)&gt;", "<$1>");
    }

    // ---------------------------------------------------------------- images and files

    /** GroupAvatarUrls: one URL per size; an entity with no picture gets a drawn one. */
    JsonObject avatar(Integer file, int owner) {
        String url = base + "image/get?id=" + (file != null ? file : "0&entity=" + owner);
        return obj("tiny", url + "&size=tiny", "small", url + "&size=small", "medium", url + "&size=medium",
                "large", url + "&size=large", "master", url + "&size=master");
    }

    /** The file's extension, dot included, which the app takes as its type (the saved file is named title + type). */
    static String extension(FileItem f) {
        return f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')) : "";
    }

    JsonObject image(FileItem f) {
        int[] wh = Images.dimensions(f.data);
        return obj("id", f.id, "title", f.name, "name", f.stored, "mime_type", f.mime, "type", "image",
                "width", wh[0], "height", wh[1], "size_bytes", f.data.length, "time_created", date(f.created),
                "animated", f.mime.equals("image/gif"), "owner", userSmall(store.user(f.owner)), "url", avatar(f.id, f.owner));
    }

    JsonObject fileAttachment(FileItem f, String title) {
        return obj("id", f.id, "url", base + "file/download?id=" + f.id, "title", title != null ? title : f.name,
                "name", f.stored, "download_count", 0, "icon", base + "image/get?id=0&entity=" + f.id + "&size=tiny",
                "mime_type", f.mime, "size", size(f.data.length), "size_bytes", f.data.length,
                "time_created", date(f.created), "type", extension(f),
                "owner", userSmall(store.user(f.owner)));
    }

    JsonObject media(FileItem f, String title) {
        return obj("id", f.id, "title", title != null ? title : f.name, "file_name", f.stored, "url", base + "media/stream?id=" + f.id,
                "image", base + "image/get?id=0&entity=" + f.id + "&size=medium", "image_width", 0, "image_height", 0,
                "size", size(f.data.length), "size_bytes", f.data.length, "download_count", 0,
                "type", extension(f), "time_created", date(f.created), "in_queue", false,
                "owner", userSmall(store.user(f.owner)));
    }

    // ---------------------------------------------------------------- people

    JsonObject userSmall(User u) {
        if (u == null)
            return null;
        return obj("id", u.id, "name", u.name, "full_name", u.name, "username", u.username,
                "avatar_url", avatar(u.avatar, u.id), "url", base + "profile/" + u.username,
                "gender", obj("id", u.gender.equals("female") ? 2 : 1, "title", u.gender.equals("female") ? "Female" : "Male"));
    }

    JsonObject user(User u) {
        JsonObject o = userSmall(u);
        if (o == null)
            return null;
        List<JsonObject> inCircles = new ArrayList<>();
        for (Circle c : store.circles.values())
            if (c.owner == viewer.id && c.members.contains(u.id))
                inCircles.add(obj("id", c.id, "name", c.name, "member_count", c.members.size()));
        o.add("collections", json(inCircles));
        o.addProperty("is_friend", store.isFriend(viewer, u.id));
        o.addProperty("is_blocked", viewer.blocked.contains(u.id));
        o.addProperty("is_admin", u.admin);
        o.addProperty("isBanned", u.banned);
        o.addProperty("ban_hint", u.banned ? "This account is suspended." : "");
        o.add("status", obj("show", u.admin, "badge", u.admin ? obj("background", "#1565C0", "tooltip", "Administrator") : null));
        o.add("roles", json(List.of(obj("key", u.role, "class", "role-" + u.role, "tooltip", title(u.role), "icon", "", "icon-type", "text", "style", ""))));
        return o;
    }

    static String title(String key) {
        if (key == null || key.isEmpty())
            return "";
        String t = key.replace('_', ' ');
        return Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }

    /** UserProfile2: the user plus rating details and the profile fields. */
    JsonObject profile(User u) {
        JsonObject o = user(u);
        List<User> ranking = store.ranking(30);
        int rank = ranking.indexOf(u) + 1, score = store.score(u, 30);
        o.add("details", obj("rank", rank, "score", String.valueOf(score), "score_title", "Activity score",
                "star_count", Math.min(5, score / 5), "highest_star_count", 5, "lowest_star_count", 0,
                "highest_star_color", "#FFC107", "lowest_star_color", "#BDBDBD"));
        List<JsonObject> categories = new ArrayList<>();
        if (store.seed.has("profile_fields"))
            for (JsonElement ce : store.seed.getAsJsonArray("profile_fields")) {
                JsonObject c = ce.getAsJsonObject();
                List<JsonObject> fields = new ArrayList<>();
                for (JsonElement fe : c.getAsJsonArray("fields")) {
                    JsonObject f = fe.getAsJsonObject();
                    String name = f.get("name").getAsString();
                    String value = profileValue(u, name);
                    fields.add(obj("name", name, "label", f.get("label").getAsString(), "type", f.has("type") ? f.get("type").getAsString() : "text",
                            "hint", f.has("hint") ? f.get("hint").getAsString() : "", "required", f.has("required") && f.get("required").getAsBoolean(),
                            "user_editable", u.id == viewer.id, "is_header", false, "header_name", "",
                            "value", value == null || value.isEmpty() ? List.of() : List.of(value.split("\\s*,\\s*"))));
                }
                categories.add(obj("category_name", c.get("category").getAsString(), "fields", fields));
            }
        o.add("profile_fields", json(categories));
        o.addProperty("notification_enabled", u.notify);
        return o;
    }

    static String profileValue(User u, String name) {
        switch (name) {
            case "name": return u.name;
            case "email": return u.email;
            case "mobile": return u.mobile;
            case "school": return u.school;
            case "interests": return String.join(", ", u.tags);
            default: return u.profile.get(name);
        }
    }

    /** UserProfile (a membership request). */
    JsonObject requester(User u, Group g) {
        return obj("id", u.id, "username", u.username, "name", u.name, "avatar_url", avatar(u.avatar, u.id),
                "gender", obj("id", u.gender.equals("female") ? 2 : 1, "title", title(u.gender)),
                "actions", store.isGroupAdmin(g, viewer) ? List.of("acceptrequest", "killrequest") : List.of());
    }

    JsonObject circle(Circle c) {
        List<JsonObject> members = new ArrayList<>();
        for (int m : c.members)
            members.add(user(store.user(m)));
        return obj("id", c.id, "name", c.name, "member_count", c.members.size(), "members", members);
    }

    // ---------------------------------------------------------------- groups

    String role(Group g, int userId) {
        if (g.owner == userId) return "owner";
        if (g.supervisors.contains(userId)) return "group_supervisor";
        if (g.members.contains(userId)) return "member";
        if (g.requests.contains(userId)) return "pending";
        if (g.invited.contains(userId)) return "invited";
        return "none";
    }

    static String roleTitle(String role) {
        switch (role) {
            case "owner": return "Owner";
            case "group_supervisor": return "Supervisor";
            case "member": return "Member";
            case "pending": return "Request sent";
            case "invited": return "Invited";
            default: return "";
        }
    }

    int groupPostCount(Group g, String category) {
        return (int) store.posts.values().stream().filter(p -> p.group != null && p.group == g.id
                && (category == null || category.equals(p.category))).count();
    }

    List<JsonObject> internalCategories(Group g) {
        boolean admin = store.isGroupAdmin(g, viewer);
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, String> c : g.internal.entrySet())
            items.add(obj("id", c.getKey(), "key", c.getKey(), "title", c.getValue(), "post_count", groupPostCount(g, c.getKey()),
                    "can_delete", admin, "can_edit", admin));
        return items;
    }

    JsonObject group(Group g) {
        boolean admin = store.isGroupAdmin(g, viewer), member = g.members.contains(viewer.id);
        String role = role(g, viewer.id);
        String action = role.equals("none") ? "join" : role.equals("pending") ? "killrequest" : role.equals("invited") ? "killinvitation" : "leave";
        List<JsonObject> supervisors = new ArrayList<>();
        for (int s : g.supervisors)
            supervisors.add(user(store.user(s)));
        List<JsonObject> categories = new ArrayList<>();
        if (store.seed.has("group_categories"))
            for (JsonElement ce : store.seed.getAsJsonArray("group_categories")) {
                String key = ce.getAsJsonObject().get("key").getAsString();
                categories.add(obj("name", "groups_categories[]", "value", key, "title", ce.getAsJsonObject().get("title").getAsString(),
                        "selected", g.categories.contains(key), "type", "checkbox"));
            }
        List<String> supervisorIds = new ArrayList<>();
        g.supervisors.forEach(s -> supervisorIds.add(String.valueOf(s)));
        return obj("guid", g.id, "title", g.title, "avatar_url", avatar(g.icon, g.id), "owner", user(store.user(g.owner)),
                "members_count", g.members.size(), "post_count", groupPostCount(g, null),
                "membership_request", admin ? g.requests.size() : 0, "time_created", date(g.created), "access_id", g.membership,
                "content_access", g.contentAccess, "certified", g.school ? "school" : "",
                "notification_enabled", member && !g.muted.contains(viewer.id),
                "extra_fields", List.of(obj("key", "description", "title", "Description", "value", g.description, "is_array", false),
                        obj("key", "briefdescription", "title", "Brief description", "value", g.brief, "is_array", false),
                        obj("key", "interests[]", "title", "Tags", "value", String.join(", ", g.interests), "is_array", true, "value_array", g.interests)),
                "group_setting", obj("form_title", "Group settings", "form_fields", List.of(
                        setting("membership", "Membership", String.valueOf(g.membership)),
                        setting("content_access_mode", "Who can see posts", g.contentAccess),
                        setting("thewire_enable", "Members can post", g.wireEnable ? "yes" : "no"),
                        setting("comment_enable", "Comments allowed", g.commentEnable ? "yes" : "no"),
                        setting("comment_membership_enable", "Only members comment", g.commentMembershipEnable ? "yes" : "no"))),
                "groups_owners", obj("form_title", "Owner", "form_fields", obj("name", "owner_guid", "title", "Owner", "type", "userpicker",
                        "value", g.owner, "icon", user(store.user(g.owner)), "hint", "", "use_service", false)),
                "groups_supervisors", obj("form_title", "Supervisors", "form_fields", obj("name", "supervisors_guid", "title", "Supervisors",
                        "type", "userpicker", "value", String.join(",", supervisorIds), "supervisors_icon", supervisors, "hint", "", "use_service", false)),
                "supervisors", supervisors,
                "groups_categories", obj("form_title", "Categories", "form_help", "", "form_fields", categories),
                "internal_categories", obj("can_add", admin, "can_edit", admin, "can_delete", admin, "show_notice", false, "notice", "",
                        "add_category_text", "Add category", "edit_text", "Rename", "delete_text", "Delete", "items", internalCategories(g)),
                "comment_not_joined_users", !g.commentMembershipEnable, "comment_enabled", g.commentEnable,
                "edit_group", admin, "user_can_post", store.canPostIn(g, viewer), "remove_member", admin,
                "user_can_view_post", member || g.contentAccess.equals("unrestricted") || viewer.admin,
                "user", obj("inevitable", g.owner == viewer.id, "invited", g.invited.contains(viewer.id), "joined", member,
                        "group_supervisor", g.supervisors.contains(viewer.id), "requested_to_join", g.requests.contains(viewer.id)),
                "user_status", role, "user_status_title", roleTitle(role),
                "user_permission", g.membership == 2 ? "public" : "private", "action", obj("url", action));
    }

    private static JsonObject setting(String key, String title, String value) {
        return obj("key", key, "name", key, "title", title, "value", value);
    }

    /** GroupInfo2 (a group suggested in a post). */
    JsonObject groupInfo2(Group g) {
        String role = role(g, viewer.id);
        return obj("guid", g.id, "title", g.title, "avatar_url", avatar(g.icon, g.id), "icon", base + "image/get?id=" + (g.icon != null ? g.icon : "0&entity=" + g.id) + "&size=small",
                "description", g.brief.isEmpty() ? g.description : g.brief, "post_count", groupPostCount(g, null), "members_count", g.members.size(),
                "content_access", g.contentAccess, "user_status", role, "user_permission", g.membership == 2 ? "public" : "private");
    }

    /** ChatGroup: a post audience (public, friends, a circle or a group). */
    JsonObject audience(long id, long groupId, String title, String type, Integer icon, int entity) {
        return obj("id", id, "group_id", groupId, "title", title, "name", title, "type", type, "avatar_url", avatar(icon, entity),
                "icon", base + "image/get?id=" + (icon != null ? icon : "0&entity=" + entity) + "&size=tiny", "notification_enabled", true);
    }

    /** GroupInfo: a place the viewer may write to. */
    JsonObject writeTarget(long id, long groupId, String title, Integer icon, int entity, long count, List<JsonObject> categories, long postCount) {
        return obj("id", id, "group_id", groupId, "title", title, "avatar_url", avatar(icon, entity), "count", count,
                "categories", categories, "post_count", postCount);
    }

    // ---------------------------------------------------------------- posts

    JsonObject reactions(Map<Integer, String> likes) {
        JsonObject o = new JsonObject();
        for (String r : REACTIONS)
            o.addProperty(r, likes.values().stream().filter(r::equals).count());
        return o;
    }

    String likesStatus(Map<Integer, String> likes) {
        int n = likes.size();
        if (n == 0)
            return "";
        boolean mine = likes.containsKey(viewer.id);
        if (mine)
            return n == 1 ? "You reacted" : "You and " + (n - 1) + (n == 2 ? " other" : " others");
        User first = store.user(likes.keySet().iterator().next());
        return n == 1 ? first.name : first.name + " and " + (n - 1) + (n == 2 ? " other" : " others");
    }

    JsonObject comment(Comment c) {
        User owner = store.user(c.owner);
        Post p = store.post(c.post);
        List<String> actions = new ArrayList<>(List.of("Like", "copy"));
        if (c.owner == viewer.id || viewer.admin)
            actions.add("edit");
        if (c.owner == viewer.id || viewer.admin || p != null && p.owner == viewer.id)
            actions.add("delete");
        if (p != null && store.canComment(p, viewer))
            actions.add("reply_comments");
        // no "report": the client offers Report on every comment itself
        return obj("id", c.id, "owner", user(owner), "time_created", date(c.created), "description", html(c.text),
                "base_description", c.text, "actions", actions, "count_likes", c.likes.size(),
                "user_like", c.likes.contains(viewer.id), "by_mobile", false, "gender", user(owner).get("gender"));
    }

    JsonObject poll(Store.Poll poll) {
        List<JsonObject> answers = new ArrayList<>();
        int votes = 0;
        boolean voted = false;
        for (Store.Choice c : poll.choices) {
            answers.add(obj("guid", c.id, "item", c.text, "vote", c.voters.size()));
            votes += c.voters.size();
            voted |= c.voters.contains(viewer.id);
        }
        return obj("guid", poll.id, "question", poll.question, "type", poll.type, "answers", answers, "answers_count", answers.size(),
                "votes_count", votes, "active", poll.active, "user_voted", voted, "can_vote", poll.active && !voted);
    }

    JsonObject post(Post p) {
        User owner = store.user(p.owner);
        Group g = p.group != null ? store.group(p.group) : null;
        List<Comment> all = store.commentsOf(p);
        List<JsonObject> last = new ArrayList<>();
        for (Comment c : all.subList(Math.max(0, all.size() - 3), all.size()))
            last.add(comment(c));
        boolean mine = p.owner == viewer.id, groupAdmin = g != null && store.isGroupAdmin(g, viewer);
        List<JsonObject> actions = new ArrayList<>();
        if (mine || viewer.admin) {
            actions.add(obj("name", "thewire_tools_edit"));
            actions.add(obj("name", "thewire_tools_disable_comment"));
        }
        if (mine || viewer.admin || groupAdmin)
            actions.add(obj("name", "delete"));
        if (viewer.admin || groupAdmin)
            actions.add(obj("name", "thewire_posts_ban"));
        if (groupAdmin)
            actions.add(obj("name", "thewire_pin"));
        if (g != null && (mine || groupAdmin) && !g.internal.isEmpty())
            actions.add(obj("name", "thewire_post_parent_category"));
        if (p.poll != null && (mine || viewer.admin))
            actions.add(obj("name", "poll_status_change"));
        if (!mine) {
            actions.add(obj("name", "thewire_tools_reshare"));
            actions.add(obj("name", "report_this"));
        }
        String access = g != null ? "group" : p.isPublic ? "public" : p.forFriends ? "friends" : !p.circles.isEmpty() ? "circle" : "private";
        Post shared = p.reshareOf != null ? store.post(p.reshareOf) : null;
        long now = store.now();
        JsonObject o = obj("guid", p.id, "description", html(p.body), "base_description", p.body,
                "time_created", date(p.created), "time_updated", date(p.updated), "time_hint", friendly(p.created, now),
                "friendly_time", friendly(p.created, now), "owner", user(owner), "comment_count", all.size(),
                "likes", reactions(p.likes), "likes_count", p.likes.size(), "current_user_liked", p.likes.containsKey(viewer.id),
                "current_user_liked_type", p.likes.get(viewer.id), "likes_status", likesStatus(p.likes),
                "hot_post", p.likes.size() + all.size() >= 5, "is_edited", p.edited, "comments", last, "post_type", p.type,
                "access_icon", access, "url", base + "thewire/view/" + p.id,
                "group", g == null ? null : obj("guid", g.id, "category", g.internal.get(p.category), "desc", g.title),
                "post_status", p.published ? "published" : "unpublished", "action_items", actions, "by_mobile", p.byMobile,
                "pin_group", p.pinned, "allow_comment", store.canComment(p, viewer), "comment_enabled", p.commentsAllowed,
                "reshare", shared == null ? null : obj("guid", shared.id, "desc", shared.body), "reshare_count", store.reshareCount(p));
        JsonObject attachments = attachments(p);
        if (attachments != null)
            o.add("attachments", attachments);
        return o;
    }

    private JsonObject attachments(Post p) {
        JsonObject f = p.fields;
        switch (p.type) {
            case "poll":
                return obj("count", 1, "attaches", List.of(poll(p.poll)));
            case "image": {
                List<JsonObject> images = new ArrayList<>();
                for (int id : p.files)
                    images.add(image(store.files.get(id)));
                return obj("count", images.size(), "attaches", images);
            }
            case "file":
            case "documentation": {
                List<JsonObject> docs = new ArrayList<>(), images = new ArrayList<>();
                for (int id : p.files) {
                    FileItem file = store.files.get(id);
                    if (file.mime.startsWith("image/"))
                        images.add(image(file));
                    else
                        docs.add(fileAttachment(file, p.fileTitles.get(id)));
                }
                JsonObject o = obj("count", p.files.size(), "attaches", obj("file", docs, "image", images));
                if (p.type.equals("documentation"))
                    o.add("info", obj("id", p.id, "title", str(f, "title"), "abstract", str(f, "abstract"),
                            "type_documentation_id", str(f, "type"), "type_documentation_title", documentType(str(f, "type")),
                            "owners", List.of(userSmall(store.user(p.owner))), "other_owners", List.of(), "schools",
                            store.user(p.owner).school == null ? List.of() : List.of(store.user(p.owner).school),
                            "keywords", Store.tagsOf(p.body), "is_systemic", false, "systemic_hint", "", "systemic_tooltip", "",
                            "time_created", date(p.created), "url", base + "thewire/view/" + p.id,
                            "year", new SimpleDateFormat("yyyy", Locale.US).format(new Date(p.created))));
                return o;
            }
            case "media": {
                List<JsonObject> items = new ArrayList<>();
                for (int id : p.files)
                    items.add(media(store.files.get(id), str(f, "media_title")));
                return obj("count", items.size(), "attaches", items);
            }
            case "sharedPost": {
                if (!f.has("share_url"))
                    return obj("count", 0, "attaches", List.of());
                String image = str(f, "share_post_image"), favicon = str(f, "share_post_favicon");
                JsonObject imageUrls = image == null || image.isEmpty() ? null
                        : obj("tiny", image, "small", image, "medium", image, "large", image, "master", image);
                JsonObject faviconUrls = favicon == null || favicon.isEmpty() ? null
                        : obj("tiny", favicon, "small", favicon, "medium", favicon, "large", favicon, "master", favicon);
                return obj("count", 1, "attaches", List.of(obj("guid", p.id, "link", str(f, "share_url"), "link_title", str(f, "share_post_title"),
                        "description", str(f, "share_post_describe"), "image_url", imageUrls, "favicon_url", faviconUrls,
                        "image_guid", 0, "favicon_guid", 0, "image_width", 0, "image_height", 0)));
            }
            case "group_suggestion": {
                Group g = store.group(f.has("group_guid") ? f.get("group_guid").getAsLong() : 0);
                return obj("count", g == null ? 0 : 1, "attaches", g == null ? List.of() : List.of(groupInfo2(g)));
            }
            default:
                return null;
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    String documentType(String id) {
        if (store.seed.has("document_types"))
            for (JsonElement e : store.seed.getAsJsonArray("document_types"))
                if (e.getAsJsonObject().get("id").getAsString().equals(id))
                    return e.getAsJsonObject().get("title").getAsString();
        return id;
    }

    // ---------------------------------------------------------------- messages

    JsonObject message(Message m) {
        List<JsonObject> recipients = new ArrayList<>(), attachments = new ArrayList<>();
        for (int to : m.to)
            recipients.add(userSmall(store.user(to)));
        for (int id : m.files) {
            FileItem f = store.files.get(id);
            attachments.add(obj("id", f.id, "title", f.name, "mime_type", f.mime, "size_bytes", f.data.length,
                    "type", f.mime.startsWith("image/") ? "image" : "file", "url", base + "file/download?id=" + f.id));
        }
        return obj("id", m.id, "msg_hash", m.hash, "title", m.subject, "description", html(m.body), "read", m.readBy.contains(viewer.id),
                "type", m.type, "sender", userSmall(store.user(m.from)), "recipients", recipients, "time_created", date(m.created),
                "unread_count", store.unreadInThread(m.hash, viewer), "attach_count", attachments.size(), "attachments", attachments);
    }
}
