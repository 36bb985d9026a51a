package app.api;

import android.util.Log;
import com.google.gson.reflect.TypeToken;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.CountResult;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.GroupDetails;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.SearchCounts;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserCollection;
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method follows the same steps. It builds a fresh parameter map, picks the HTTP method,
 * points the builder at a path under the v1 API URL, and wraps these with a TypeToken that fixes
 * how the response is parsed. Nothing here reads or changes state between calls apart from
 * context.
 */
public class SocialApi extends BaseServiceApi {

    private AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>> getJoinedGroups() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (ApiUrls.debug)
            Log.e("LOG", "joined_groups params: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/joined");
        // once loaded, the builder itself serves as the request
        f.h.b.s.b request = (f.h.b.s.b) builder;
        // The empty braces make an anonymous TypeToken subclass. Gson needs this to keep the
        // generic type ListResponse<GroupDetails> at runtime; without it only the raw type would
        // be known. The same pattern is used in every method below.
        return new AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>>(method, request, params, new TypeToken<ListResponse<GroupDetails>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<GroupDetails>> getGroup(long groupId) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(groupId)));
        if (ApiUrls.debug)
            Log.e("LOG", "get_group params: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/get");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<GroupDetails>>(method, request, params, new TypeToken<BaseResponse<GroupDetails>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<ListResponse<GroupInfo>> getWriteAccessCircles() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        // The brackets are part of the key as written, and only the single value "circle" is sent
        // under it.
        params.put("type[]", Collections.singletonList("circle"));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getWriteAccess");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<GroupInfo>>(method, request, params, new TypeToken<ListResponse<GroupInfo>>() {
        });
    }

    /**
     * offset and limit are passed through unchecked; any range rule is left to the server.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Label>> getGroupSubjects(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        if (ApiUrls.debug)
            Log.e("LOG", "getGroupCategories param: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/subjects");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Label>>(method, request, params, new TypeToken<ListResponse<Label>>() {
        });
    }

    /**
     * id and token are both sent as given with POST, with no check for null or empty values.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse> registerPushNotification(String id, String token) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(id));
        params.put("token", Collections.singletonList(token));
        if (ApiUrls.debug)
            Log.e("LOG", "params: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "global/registerPushNotificationId");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse>(method, request, params, new TypeToken<BaseResponse>() {
        });
    }

    private AsyncApiClient.AsyncRequest<ListResponse<Group>> getInternalCategories(long groupId) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(groupId)));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/getInternalCategories");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group>>(method, request, params, new TypeToken<ListResponse<Group>>() {
        });
    }

    /**
     * The collection is named only by its id, sent with DELETE as a parameter rather than in the
     * path.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> removeCollection(UserCollection collection) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(collection.getId())));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.DELETE;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/removeCollection");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<ListResponse<User>> getGroupMembers(GroupDetails group, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // view_roles is always sent as the text "true". group must not be null, since its id is
        // read.
        params.put("view_roles", Collections.singletonList("true"));
        if (ApiUrls.debug)
            Log.e("LOG", "groups.get_members: " + params.toString());
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/members");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<User>>(method, request, params, new TypeToken<ListResponse<User>>() {
        });
    }

    /**
     * The user's guid, not an id, is sent under the "friend" key.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> removeFriend(User user) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("friend", Collections.singletonList(String.valueOf(user.getGuid())));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.DELETE;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/removeFriend");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Paging works as in getGroupMembers, with offset and limit passed through unchecked, but
     * without view_roles.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<UserProfile>> getMembershipRequests(GroupDetails group, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/membershipRequests");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<UserProfile>>(method, request, params, new TypeToken<ListResponse<UserProfile>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> removeGroupMember(GroupDetails group, User user) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("group_id", Collections.singletonList(String.valueOf(group.getId())));
        // The group is named by id and the member by guid, under keys that differ from the single
        // "id" used by the read calls.
        params.put("member_guid", Collections.singletonList(String.valueOf(user.getGuid())));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.DELETE;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/removeMember");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>> getGroupsByName(String name, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(name));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debug)
            Log.e("LOG", "getGroupsByCategory params: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>>(method, request, params, new TypeToken<ListResponse<GroupDetails>>() {
        });
    }

    /**
     * Drops null posts from a successful response in place, so the caller sees the same list
     * object shrink. A null, failed or result-less response is left as it is. The list must be
     * mutable, because remove on a fixed-size or unmodifiable list throws
     * UnsupportedOperationException.
     */
    private void removeNullEntries(ListResponse<Post> response) {
        if (response == null || !response.isSuccess() || response.getResult() == null)
            return;
        List<Post> list = response.getResult();
        // Walks from the end so that removing index i never shifts an element that is still to be
        // checked. Going forward over [a, null, null, b] would remove index 1, move the second
        // null into index 1 and skip it, leaving [a, null, b].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    /**
     * This sends the label's name under the same "name" key and path as getGroupsByName, so the
     * same text gives the same request. label must not be null.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>> getGroupsByGroupCategory(Label label, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(label.getName()));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debug)
            Log.e("LOG", "getGroupsByGroupCategory params: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>>(method, request, params, new TypeToken<ListResponse<GroupDetails>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse> replaceInternalCategories(long parentId, String newCat, String oldCat) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("group_id", Collections.singletonList(String.valueOf(parentId)));
        // As in saveInternalCategories, String.valueOf turns a null newCat or oldCat into the text
        // "null" instead of dropping the parameter.
        params.put("category_name", Collections.singletonList(String.valueOf(newCat)));
        params.put("old_category", Collections.singletonList(String.valueOf(oldCat)));
        if (ApiUrls.debug)
            Log.e("LOG", "replace_internal_categories params!!!!!!!!!!: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/replaceInternalCategories");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse>(method, request, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * name is always sent, even when guid is 0.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>> getGroupsByUser(long guid, String name, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(name));
        // A guid of 0 leaves user_id out entirely, so the request is filtered by name alone and is
        // then the same as the one from getGroupsByName.
        if (guid != 0)
            params.put("user_id", Collections.singletonList(String.valueOf(guid)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debug)
            Log.e("LOG", "getGroupsByUser params: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<GroupDetails>>(method, request, params, new TypeToken<ListResponse<GroupDetails>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> sendReport(long guid, String type, String reason) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(guid)));
        // The caller's type is sent as the report title and reason as its description. guid goes
        // under "id".
        params.put("title", Collections.singletonList(type));
        params.put("description", Collections.singletonList(reason));
        if (ApiUrls.debug)
            Log.e("LOG", "report - params: " + params.toString());
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "report/add");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<ListResponse<Group>> getCategories() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "groups/categories");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group>>(method, request, params, new TypeToken<ListResponse<Group>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> resetPassword(String username, VerificationMethod type, String validator) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("username", Collections.singletonList(username));
        // type must not be null, since toString() is called on it. username and validator are sent
        // as given.
        params.put("type", Collections.singletonList(type.toString()));
        params.put("validator", Collections.singletonList(validator));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/resetPassword");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<CountResult> getInvitationCount() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/countInvitation");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        // CountResult is parsed directly rather than inside BaseResponse, unlike the other calls,
        // so its TypeToken must match that bare response shape.
        return new AsyncApiClient.AsyncRequest<CountResult>(method, request, params, new TypeToken<CountResult>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ActionResponse>> saveInternalCategories(long parentId, String label, String oldLabel, EditType type) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("group_id", Collections.singletonList(String.valueOf(parentId)));
        params.put("type", Collections.singletonList(type.toString()));
        // String.valueOf on a null String gives the text "null", so a null label is sent as that
        // word rather than being left out.
        params.put("category_name", Collections.singletonList(String.valueOf(label)));
        // old_value is sent only for EditType.Edit, so oldLabel is ignored for every other type.
        // type must not be null, since equals is called on it.
        if (type.equals(EditType.Edit))
            params.put("old_value", Collections.singletonList(String.valueOf(oldLabel)));
        if (ApiUrls.debug)
            Log.e("LOG", "save_internal_categories params!!!!!!!!!!: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/saveInternalCategories");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ActionResponse>>(method, request, params, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> saveComment(Post post, String text) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(post.getId())));
        params.put("text", Collections.singletonList(text));
        if (ApiUrls.debug)
            Log.e("LOG", "alive.comment.save - params: " + params.toString());
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "comment/save");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<Post>>> getPostsByTag(String name, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("tag", Collections.singletonList(name));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getPostByTag");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        // Posts by tag are parsed as a SearchResponse inside a BaseResponse, not as a
        // ListResponse, so a changed response shape needs a change to this token.
        return new AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<Post>>>(method, request, params, new TypeToken<BaseResponse<SearchResponse<Post>>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<SearchCounts>> searchEntities(String query) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        // The limit is fixed at 3 here and is not a parameter, unlike the paged calls. search_type
        // is passed as a JSON text inside the params value.
        params.put("limit", Collections.singletonList(String.valueOf(3)));
        params.put("phrase", Collections.singletonList(query));
        params.put("params", Collections.singletonList("{\"search_type\":\"all\"}"));
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<SearchCounts>>(method, request, params, new TypeToken<BaseResponse<SearchCounts>>() {
        });
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<GroupCreateResponse>> saveGroup(File file, String name, String description, String briefDescription, List<String> categories, int membership) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(name));
        // An empty or null description is left out rather than sent as an empty value. The same
        // holds for briefDescription below. name and membership are always sent.
        if (description != null && !description.equals(""))
            params.put("description", Collections.singletonList(description));
        if (briefDescription != null && !briefDescription.equals(""))
            params.put("briefdescription", Collections.singletonList(briefDescription));
        // categories must not be null, because size() is called on it. An empty list leaves
        // interests[] out. Otherwise the whole list is sent under one key, one value per entry,
        // and is not copied.
        if (categories.size() > 0)
            params.put("interests[]", categories);
        params.put("membership", Collections.singletonList(String.valueOf(membership)));
        // Files go in their own map, passed as the extra constructor argument, apart from the text
        // params. This is the only method here that attaches one.
        Map<String,List<File>> fileMap = new HashMap<String, List<File>>();
        fileMap.put("icon", Collections.singletonList(file));
        if (ApiUrls.debug)
            Log.e("LOG", "save_group param: " + params);
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.POST;
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/save");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<GroupCreateResponse>>(
                method,
                request,
                params,
                new TypeToken<BaseResponse<GroupCreateResponse>>() {
                },
                fileMap
        );
    }

    /**
     * conversationTempId is sent under the plain "id" key with offset and limit for paging.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Message>> getMessages(long conversationTempId, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(conversationTempId)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debug)
            Log.e("LOG", "message.get param: " + params);
        AsyncApiClient.HttpMethod method = AsyncApiClient.HttpMethod.GET;
        f.h.b.s.g_2 builder = f.h.b.g_2.m(context);
        builder.h(method.toString(), ApiUrls.getV1ApiUrl() + "message/get");
        f.h.b.s.b request = (f.h.b.s.b) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Message>>(method, request, params, new TypeToken<ListResponse<Message>>() {
        });
    }

}
