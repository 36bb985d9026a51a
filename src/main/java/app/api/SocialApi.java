package app.api;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import f.h.b.n_2;

import app.data.remote.api.AsyncRequestRunner.AsyncHttpMethod;
import app.data.remote.api.AsyncRequestRunner.AsyncRequest;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.PostTypeDeserializer;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.IntValue;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.MembershipCounts;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method pairs form parameters, kept as name to list-of-values maps so one key can repeat,
 * with a TypeToken that fixes the shape the reply is parsed into.
 */
public class SocialApi extends BaseServiceApi {
    protected SocialApi() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registered before create(). The built Gson only keeps what the builder held at that
        // point.
        gsonBuilder.c(Post.class, new PostTypeDeserializer());
        // Reply timestamps must match this pattern exactly: seconds, then a SimpleDateFormat 'z'
        // zone, with no fractional seconds.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Gson gson = gsonBuilder.create();

        // Must follow create(), so the Gson passed on carries the Post and date settings above.
        f.h.b.g_2.h(context).f().d(gson);
    }

    private AsyncRequest<BaseResponse<Group2>> renameCollection(Group2 collection, String newName){
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(collection.getId())));
        // The name is sent as given. A null newName becomes a one-element list holding null.
        params.put("name", Collections.singletonList(newName));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/renameCollection");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<Group2>> requestType = new TypeToken<BaseResponse<Group2>>() {
        };
        AsyncRequest<BaseResponse<Group2>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<IntValue> getUserFriendsOfCount(User user) {
        Map<String, List<String>> params = new HashMap<>();
        // A null user sends no id.
        if (user != null) {
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        }
        // Shares "user/friendsOf" with getUserFriends. Only count=1 differs, and the reply is read
        // as an IntValue instead of a list.
        params.put("count", Collections.singletonList(String.valueOf(1)));
        if (ApiUrls.DEBUG)
            Log.e("LOG", "getUserFriendsOfCountInternal params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/friendsOf");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<IntValue> requestType = new TypeToken<IntValue>() {
        };
        AsyncRequest<IntValue> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private void saveMyCircles(ListResponse<Group2> circles) {
        // A null or failed response leaves whatever is already cached under "MyCircles" as it was.
        if (circles != null && circles.isSuccess()) {
            CacheManager.getInstance().put("MyCircles", circles.getItems2());
        }
    }

    private AsyncRequest<BaseResponse<ApiResponse>> editComment(Comment comment, String text) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(comment.getId())));
        params.put("text", Collections.singletonList(text));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "comment/edit");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<ApiResponse>> requestType = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        AsyncRequest<BaseResponse<ApiResponse>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<ListResponse<User>> getUserFriends(User user, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null) {
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        }
        // Offset and limit are forwarded as given, with no range check.
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/friendsOf");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<ListResponse<User>> requestType = new TypeToken<ListResponse<User>>() {
        };
        AsyncRequest<ListResponse<User>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private void savePeopleCategories(ListResponse<NamedLabel> peopleCategories) {
        // A null or failed response leaves the cached "PeopleCategories" unchanged.
        if (peopleCategories != null && peopleCategories.isSuccess()) {
            CacheManager.getInstance().put("PeopleCategories", peopleCategories.getItems2());
        }
    }

    private AsyncRequest<BaseResponse<ApiResponse<Post>>> editDocumentationPost(String text, String title, String abstract_,
                                                                                TitledItem item, List<File> uploadFiles,
                                                                                Integer toOwnerGuid, long guid, List<String> DeleteFiles,
                                                                                List<String> keptFiles) {
        // files that are still kept are not deleted
        if(DeleteFiles != null && DeleteFiles.size()>0) {
            // This pass changes the caller's DeleteFiles in place, so that list must be mutable.
            // It drops every entry that also appears in keptFiles, and keptFiles must be non-null
            // whenever DeleteFiles has entries. After remove(i), the i-- makes the element that
            // slid into slot i get checked next. Example: [a,b,c] with kept [b] becomes [a,c], and
            // c is still examined.
            for (int i = 0; i < DeleteFiles.size(); i++) {
                for (int j = 0; j < keptFiles.size(); j++) {
                    if (DeleteFiles.get(i).equals(keptFiles.get(j))) {
                        DeleteFiles.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // Joins the remaining entries with commas and no trailing comma, e.g. [a,c] gives "a,c"
        // and an empty or null list gives "".
        String del = "";
        if(DeleteFiles != null && DeleteFiles.size()>0){
            for (int i = 0; i < DeleteFiles.size(); i++) {
                del = del + (i < DeleteFiles.size()-1 ? String.valueOf(DeleteFiles.get(i))+ "," :
                        String.valueOf(DeleteFiles.get(i)));
            }
        }
        // The JSON is built by hand. Only title and abstract pass through JSONObject.quote; item
        // id and guid are placed between quotes without escaping, so the server receives them as
        // strings.
        String parrams = "{" +
                "\"extension\":" +
                "{" +
                "\"name\":\"documentation\"," +
                "\"edit\":true," +
                "\"fields\":" +
                "{" +
                "\"title\": " + JSONObject.quote(title) + "," +
                "\"type\":\"" + item.getId() + "\"," +
                "\"abstract\":" + JSONObject.quote(abstract_) + ", " +
                (del.equals("") ? "" : "\"del_file\":["+del+"],") +
                "\"documentation_guid\":\""+guid+"\"" +
                "}" +
                "}" +
                "}";
        Map<String, List<String>> params = new HashMap<>();
        // String.valueOf turns a null text or null toOwnerGuid into the literal "null" rather than
        // leaving the field out.
        params.put("body", Collections.singletonList(String.valueOf(text)));
        params.put("guid", Collections.singletonList(String.valueOf(toOwnerGuid)));
        params.put("params", Collections.singletonList(parrams));
        if (ApiUrls.DEBUG)
            Log.e("LOG", "editDocumentationPost params: " + params.toString());
        // A non-null uploadFiles list, even an empty one, switches to the multipart form with
        // files under "documentation[]". Both branches post the same params to the same endpoint.
        if (uploadFiles != null) {
            Map<String, List<File>> files = new HashMap<>();
            files.put("documentation[]", uploadFiles);
            f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
            builder.h(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
            f.h.b.s.b request = (f.h.b.s.b) builder;
            TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                    new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                    };
            AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                    new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
            return asyncRequest;
        } else {
            AsyncHttpMethod method = AsyncHttpMethod.POST;
            f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
            builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
            f.h.b.s.b request = (f.h.b.s.b) builder;
            TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                    new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                    };
            AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                    new AsyncRequest<>(method, request, params, requestType);
            return asyncRequest;
        }
    }

    private AsyncRequest<BaseResponse<MembershipCounts>> getUserGroupsCount(User user) {
        List<String> types = new ArrayList<>();
        types.add("joined");
        types.add("owned");
        types.add("supervisor");
        Map<String, List<String>> params = new HashMap<>();
        // A null user sends no user_guid.
        if (user != null) {
            params.put("user_guid", Collections.singletonList(String.valueOf(user.getId())));
        }
        // One key carries three values. The "[]" suffix marks it as a repeated field.
        params.put("type[]", types);
        if (ApiUrls.DEBUG)
            Log.e("LOG", "getUserGroupsCountInternal params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/userGroupsCount");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<MembershipCounts>> requestType = new TypeToken<BaseResponse<MembershipCounts>>() {
        };
        AsyncRequest<BaseResponse<MembershipCounts>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private void savePostRecipients(ListResponse<GroupInfo> recipients) {
        if (recipients.isSuccess()) {
            List<GroupInfo> circles = new ArrayList<>();
            List<GroupInfo> people = new ArrayList<>();
            for (GroupInfo groupInfo : recipients.getItems2()) {
                // Entries with a non-zero group id count as circles and zero as people.
                if (groupInfo.getGroupId() != 0)
                    circles.add(groupInfo);
                else
                    people.add(groupInfo);
            }
            // The pair is stored as (circles, people). Readers of "PostRecipients" rely on first
            // being circles and second being people.
            Pair<List<GroupInfo>, List<GroupInfo>> pair = new Pair(circles, people);
            CacheManager.getInstance().put("PostRecipients", pair);
        }
    }

    private AsyncRequest<BaseResponse<ApiResponse<Post>>> editFilePost(String text, List<String> keys, List<String> values,
                                                                       List<String> keptFiles, List<String> DeleteFiles,
                                                                       Integer fileGuid, n_2 callback) {
        // files that are still kept are not deleted
        if(DeleteFiles != null && DeleteFiles.size()>0) {
            // Same in-place pass as in editDocumentationPost: kept entries are removed from the
            // caller's DeleteFiles, and i-- re-checks the element that shifted into the freed
            // slot.
            for (int i = 0; i < DeleteFiles.size(); i++) {
                for (int j = 0; j < keptFiles.size(); j++) {
                    if (DeleteFiles.get(i).equals(keptFiles.get(j))) {
                        DeleteFiles.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        String del = "";
        if(DeleteFiles != null && DeleteFiles.size()>0){
            for (int i = 0; i < DeleteFiles.size(); i++) {
                del = del + (i < DeleteFiles.size()-1 ? String.valueOf(DeleteFiles.get(i))+ "," :
                        String.valueOf(DeleteFiles.get(i)));
            }
        }

        // keys and values are parallel lists, and values must be at least as long as keys. A
        // repeated key keeps its last value. A pair whose put throws JSONException is only
        // printed, and the remaining pairs are still sent.
        JSONObject obj = new JSONObject();
        if (keys != null && keys.size() > 0) {
            for (int i = 0; i < keys.size(); i++) {
                try {
                    obj.put(keys.get(i), values.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(text)));
        params.put("guid", Collections.singletonList(String.valueOf(fileGuid)));
        params.put("params", Collections.singletonList("{" +
                "\"extension\":" +
                "{" +
                "\"name\":\"file\"," +
                "\"edit\":true," +
                "\"fields\":" +
                "{" +
                (del.equals("") ? "" : "\"del_pic\":\""+del+"\",") +
                (obj.length() > 0 ? "\"changed_name\":" + obj : "") +
                "}" +
                "}" +
                "}"));
        if (ApiUrls.DEBUG)
            Log.e("LOG", "editFilePost params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                };
        AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<BaseResponse<UserProfile2>> getUserProfile(User user, boolean byUsername) {
        Map<String, List<String>> params = new HashMap<>();
        // Without byUsername the numeric id is sent. A null user sends no id at all.
        if (user != null && !byUsername) {
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        }
        // When looking up by username, the user name is preferred. The numeric id is the fallback
        // only when the name is null and the id is non-zero. If neither applies, no id is sent,
        // but type=username still is.
        if (byUsername){
            if (user != null && user.getUserName() != null) {
            params.put("id", Collections.singletonList(user.getUserName()));
            }else if (user != null && user.getId() != 0) {
                params.put("id", Collections.singletonList(String.valueOf(user.getId())));
            }
            params.put("type", Collections.singletonList("username"));
        }
        params.put("view_roles", Collections.singletonList("true"));
        Log.e("LOG", "getUserProfileInternal params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/profile");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<UserProfile2>> requestType = new TypeToken<BaseResponse<UserProfile2>>() {
        };
        AsyncRequest<BaseResponse<UserProfile2>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<BaseResponse> changeAvatar(File choosedImage) {
        Map<String, List<String>> params = new HashMap<>();
        // The id always comes from the person stored in AppSettings, so this only ever changes
        // that person's avatar.
        params.put("id", Collections.singletonList(String.valueOf(AppSettings.getInstance().getPersonInfo().getId())));
        Map<String, List<File>> files = new HashMap<>();
        files.put("avatar", Collections.singletonList(choosedImage));
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "user/changeAvatar");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse> requestType = new TypeToken<BaseResponse>() {
        };
        AsyncRequest<BaseResponse> asyncRequest = new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
        return asyncRequest;
    }

    /**
     * interests, owners, supervisors, groups_categories and post_accessMode must be non-null,
     * since size() or toString() is called on them. Empty lists are simply not sent.
     */
    private AsyncRequest<BaseResponse<GroupCreateResponse>> editGroup(long group_guid, File icon, String name, String desc,
                                                         String mini_desc, List<String> interests, int membership,
                                                         PostingRestriction post_accessMode, boolean threadIsOn,
                                                                      boolean canComment,
                                                         boolean canEachMemberCommentOnTheWire,
                                                         List<String> owners,List<String> supervisors,
                                                         List<String> groups_categories
                                                        ) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("group_guid", Collections.singletonList(String.valueOf(group_guid)));
        params.put("name", Collections.singletonList(name));
        // Null or empty descriptions are left out rather than sent as blank.
        if (desc != null && !desc.equals(""))
            params.put("description", Collections.singletonList(desc));
        if (mini_desc != null && !mini_desc.equals(""))
            params.put("briefdescription", Collections.singletonList(mini_desc));
        if (interests.size() > 0)
            params.put("interests[]", interests);
        params.put("membership", Collections.singletonList(String.valueOf(membership)));
        params.put("content_access_mode", Collections.singletonList(String.valueOf(post_accessMode.toString())));
        // The three switches are sent as "yes"/"no" strings, not true/false.
        params.put("thewire_enable", Collections.singletonList((threadIsOn ? "yes" : "no")));
        params.put("comment_enable", Collections.singletonList((canComment ? "yes" : "no")));
        params.put("comment_membership_enable", Collections.singletonList((canEachMemberCommentOnTheWire ? "yes" : "no")));
        if(owners.size() > 0)
            params.put("owner_guid", owners);
        // Supervisors are joined into one comma-separated value, e.g. ["7","9"] gives "7,9".
        // Owners and categories instead go as repeated values under one key.
        if(supervisors.size() > 0) {
            String allSupervisors = "";
            for (int i = 0; i < supervisors.size(); i++) {
                allSupervisors = allSupervisors + supervisors.get(i) + (i != supervisors.size() - 1 ?  "," : "");
            }
            params.put("supervisors_guid", Collections.singletonList(allSupervisors));
        }
        if(groups_categories.size() > 0)
            params.put("groups_categories[]", groups_categories);
        Map<String, List<File>> files = new HashMap<>();
        // Without an icon the files map stays empty but is still passed.
        if(icon != null)
            files.put("icon", Collections.singletonList(icon));
        if (ApiUrls.DEBUG)
            Log.e("LOG", "edit_group param: " + params);
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "group/save");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<GroupCreateResponse>> requestType = new TypeToken<BaseResponse<GroupCreateResponse>>() {
        };
        AsyncRequest<BaseResponse<GroupCreateResponse>> asyncRequest =
                new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
        return asyncRequest;
    }

    private AsyncRequest<BaseResponse<UserProfile2>> getProfileByToken(String token){
        Map<String, List<String>> params = new HashMap<>();
        // Same endpoint as getUserProfile, but keyed only by the token and without view_roles.
        params.put("auth.token",Collections.singletonList(token));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/profile");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<UserProfile2>> requestType = new TypeToken<BaseResponse<UserProfile2>>() {
        };
        AsyncRequest<BaseResponse<UserProfile2>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<BaseResponse<ApiResponse>> saveProfile(Map<String, String> params){
        Map<String, List<String>> output_params= new HashMap<>();
        output_params.put("id",Collections.singletonList(String.valueOf(AppSettings.getInstance().getPersonInfo().getId())));
        // Caller entries are added after "id", so a caller key "id" replaces the signed-in
        // person's id because HashMap.put overwrites.
        for (Map.Entry<String, String> e : params.entrySet()) {
            output_params.put(e.getKey(),Collections.singletonList(e.getValue()));
        }
        if (ApiUrls.DEBUG)
            Log.e("LOG", "params: " + output_params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/saveProfile");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<ApiResponse>> requestType = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        AsyncRequest<BaseResponse<ApiResponse>> asyncRequest = new AsyncRequest<>(method, request, output_params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<BaseResponse<ApiResponse<Post>>> editImagePost(String text, List<Long> DeleteFiles, long guid,
                                                                     n_2 callback) {
        // Comma-joined ids with no trailing comma, e.g. [4,9] gives "4,9". The result is later
        // quoted as one string.
        String del = "";
        if(DeleteFiles != null && DeleteFiles.size()>0){
            for (int i = 0; i < DeleteFiles.size(); i++) {
                del = del + (i < DeleteFiles.size()-1 ? String.valueOf(DeleteFiles.get(i))+ "," :
                        String.valueOf(DeleteFiles.get(i)));
            }
        }
        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(text)));
        params.put("guid", Collections.singletonList(String.valueOf(guid)));
        if (DeleteFiles != null && DeleteFiles.size() > 0) {
            // The params field is sent only when something is to be deleted. Otherwise the edit
            // carries just body and guid.
            params.put("params", Collections.singletonList("{" +
                    "\"extension\":" +
                    "{" +
                    "\"name\":\"image\"," +
                    "\"edit\": true," +
                    "\"fields\":" +
                    "{" +
                    "\"del_pic\":\"" + del + "\"" +
                    "}" +
                    "}" +
                    "}"));
        }
        if (ApiUrls.DEBUG)
            Log.e("LOG", "editImagePost params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                };

        AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<ListResponse<Group3>> getMyAndSupervisorGroups(User user) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("name", Collections.singletonList("my_and_supervisor"));
        params.put("offset", Collections.singletonList("0"));
        params.put("limit", Collections.singletonList("0"));
        // user_id is sent only for a positive id. A null user or an id of zero or below leaves it
        // out.
        if (user != null && user.getId() > 0)
            params.put("user_id", Collections.singletonList(String.valueOf(user.getId())));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        TypeToken<ListResponse<Group3>> requestType = new TypeToken<ListResponse<Group3>>() {
        };
        AsyncRequest<ListResponse<Group3>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    private AsyncRequest<BaseResponse<String>> uploadMedia(File uploadFile, n_2 progressCallback) {
        Map<String, List<String>> params = new HashMap<>();
        Map<String, List<File>> files = new HashMap<>();
        // The file is posted under "upl" with no other form fields.
        files.put("upl", Collections.singletonList(uploadFile));
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "media/upload");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        // The returned request replaces the old one, so the callback must be attached before the
        // AsyncRequest below is built.
        if (progressCallback != null)
            request = request.i(progressCallback);
        TypeToken<BaseResponse<String>> requestType = new TypeToken<BaseResponse<String>>() {
        };
        AsyncRequest<BaseResponse<String>> asyncRequest =
                new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
        return asyncRequest;
    }

}
