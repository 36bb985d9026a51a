package app.api;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.util.Log;
import com.google.gson.reflect.TypeToken;

import app.api.ApiClient.ApiRequest;
import app.api.ApiClient.HttpMethod;
import app.api.AsyncApiClient.AsyncHttpMethod;
import app.api.AsyncApiClient.AsyncRequest;
import f.h.a.h0.q;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.ContentPage;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.IntValue;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.MenuSection;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostPermissionResponse;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

// Builds the requests for polls, links, groups, messages, comments and user lists,
// and runs them through the request clients.
public class SocialApi extends KowsarnetServiceApi {

    private ApiRequest<BaseResponse<ActionResponse>> updateProfileInfo2(Map<String, Object> params) {
        Map<String, Object> rParams = new HashMap<>();
        // The caller's map is copied, so the request holds its own map. The log prints the
        // caller's map, not the copy.
        rParams.putAll(params);
        if (ApiUrls.debug)
            Log.e("LOG", "update_profile_info params!!!!!!!!!!: " + params);
        return new ApiRequest<>(HttpMethod.POST, "user/profileInfo", rParams, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * The flag maps to the action string: true sends "open" and false sends "close".
     */
    private AsyncRequest<BaseResponse<ApiResponse>> changePollStatus(PollPost post, boolean isOpen) {
        Map<String, List<String>> rParams = new HashMap<>();
        // The post must carry at least one poll. Only the first poll's id is sent, and an empty
        // poll list throws here before any request is built.
        rParams.put("poll_id", Collections.singletonList(String.valueOf(post.getPolls().get(0).getId())));
        rParams.put("action", Collections.singletonList(isOpen ? "open" : "close"));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        // The method string given to the loader must match the httpMethod passed to AsyncRequest
        // below. Every builder in this class sets both from the same variable.
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "poll/changeStatus");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * The links request is sent with an empty parameter map.
     */
    private AsyncRequest<ListResponse<MenuSection>> getLinks() {
        HashMap<String, List<String>> rParams = new HashMap<>();
        if (ApiUrls.debug)
            Log.e("LOG", "links.list - params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "links/get");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<ListResponse<MenuSection>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse>> togglePinGroupPost(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        // This sends the opposite of the current pin flag, so a post with isPinGroup() false sends
        // action "true". The local Post is not changed here, so calling this twice before
        // refreshing sends the same value twice.
        rParams.put("action", Collections.singletonList(String.valueOf(!post.isPinGroup())));
        if (ApiUrls.debug)
            Log.e("LOG", "togglePinGroupPost params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/pinGroup");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * The form type is passed through unchanged, and a null value is not checked here.
     */
    private AsyncRequest<BaseResponse<PasswordPolicy>> checkForceChangePassword(String formType) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("form_type", Collections.singletonList(formType));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/checkForceChangePassword");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<PasswordPolicy>>() {
        });
    }

    private AsyncRequest<ListResponse<Message>> getSentMessages(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // The view_roles flag is always sent as "true" for sent messages.
        params.put("view_roles", Collections.singletonList("true"));
        if (ApiUrls.debug) {
            Log.e("LOG", "message.get param: " + params);
        }
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "message/sent");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<ListResponse<Message>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse>> togglePostCommentingPermission(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        // Only the post id is sent and no target state is included. Which way the permission flips
        // is decided from the server's own state.
        if (ApiUrls.debug)
            Log.e("LOG", "togglePostCommentingPermission params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/commentAction");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * The comment is identified only by its id.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> deleteComment(Comment comment) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(comment.getId())));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "comment/delete");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncRequest<ListResponse<RankingEntry>> getTopUsers(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        // The ranking window is fixed at 5 days. Only the paging can be chosen by the caller.
        params.put("days_count", Collections.singletonList(String.valueOf(5)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debug) {
            Log.e("LOG", "getTopPeoples params: " + params);
        }
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "fullrate/topUsers");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<ListResponse<RankingEntry>>() {
        });
    }

    /**
     * Only the post id is sent, as a PUT to the release endpoint.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> releasePost(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/release");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * The group is identified by its guid. This is a DELETE request with the guid as the only
     * parameter.
     */
    private AsyncRequest<BaseResponse<ActionResponse>> deleteGroup(long groupGuid) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("group_guid", Collections.singletonList(String.valueOf(groupGuid)));
        if (ApiUrls.debug)
            Log.e("LOG", "delete_group params!!!!!!!!!!: " + rParams);
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/delete");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * The base URL and images key are forwarded unchanged. The server returns the image URLs it
     * finds for them.
     */
    private AsyncRequest<BaseResponse<ImageSearchResult>> getImagesUrl(String baseUrl, String imagesKey) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("base_url", Collections.singletonList(baseUrl));
        params.put("images_key", Collections.singletonList(imagesKey));
        if (ApiUrls.debug) {
            Log.e("LOG", "getURLImagesInternal params: " + params);
        }
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "sharing/imagesUrl");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse<ImageSearchResult>>() {
        });
    }

    private AsyncRequest<BaseResponse> changeCollectionStatus(List<Group2> groups, User user) {
        List<String> collection = new ArrayList<>();
        for (Group2 group : groups) {
            collection.add(String.valueOf(group.getId()));
        }
        Map<String, List<String>> params = new HashMap<>();
        params.put("friend", Collections.singletonList(String.valueOf(user.getId())));
        // The array-style key sends one value per group id. For example, groups 3 and 7 give
        // collection[]=3 and collection[]=7. An empty group list sends the key with no values.
        params.put("collection[]", collection);
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/changeCollectionStatus");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse>() {
        });
    }

    private AsyncRequest<BaseResponse<ActionResponse>> deleteInternalCategories(long guid, String categoryName) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("group_id", Collections.singletonList(String.valueOf(guid)));
        // String.valueOf turns a null category name into the text "null", not an absent parameter.
        rParams.put("category_name", Collections.singletonList(String.valueOf(categoryName)));
        if (ApiUrls.debug)
            Log.e("LOG", "delete_internal_categories params!!!!!!!!!!: " + rParams);
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/deleteInternalCategories");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    private AsyncRequest<BaseResponse<LinkPreview>> getShareUrlResult(String url) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("share_url", Collections.singletonList(url));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "sharing/urlResult");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<LinkPreview>>() {
        });
    }

    private void saveGroupCategories(ListResponse<Group> model) {
        // A null or failed response leaves the cached categories as they are.
        if (model != null && model.isSuccess()) {
            CacheManager.getInstance().put("GroupCategories", model.getItems());
        }
    }

    /**
     * This builds the delete request shared by submitItem and submitItemAsync.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> requestDeletePost(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/delete");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * This request sends no parameters.
     */
    private AsyncRequest<BaseResponse<FormConfig>> getProfileFields() {
        HashMap<String, List<String>> params = new HashMap<>();
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "amoozesh/profileFields");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse<FormConfig>>() {
        });
    }

    private void saveMyGroups(ListResponse<Group3> model) {
        // Unlike saveGroupCategories there is no null check, so model must be non-null. Only a
        // successful response replaces the cached list.
        if (model.isSuccess()) {
            CacheManager.getInstance().put("MyGroups", model.getItems());
        }
    }

    private AsyncRequest<BaseResponse<PostPermissionResponse>> groupAction(long id, int userId, GroupAction action) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("group_id", Collections.singletonList(String.valueOf(id)));
        params.put("action", Collections.singletonList(action.toString()));
        // Only accepting or killing a join request targets another user. For every other action
        // userId is ignored and no user_id is sent.
        if (action.equals(GroupAction.AcceptRequest) ||
                action.equals(GroupAction.KillRequest)) {
            params.put("user_id", Collections.singletonList(String.valueOf(userId)));
        }
        if (ApiUrls.debug)
            Log.e("LOG", "groups.action params: " + params.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.POST;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/action");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse<PostPermissionResponse>>() {
        });
    }

    private AsyncRequest<IntValue> getUserFriendsCount(User user) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null)
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        // This uses the same endpoint as getFriends. The count flag asks for a single IntValue
        // instead of a page of users. With a null user no id is sent.
        params.put("count", Collections.singletonList(String.valueOf(1)));
        if (ApiUrls.debug)
            Log.e("LOG", "getUserFriendsCountInternal params: " + params.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/friends");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<IntValue>() {
        });
    }

    private void saveMapping(ModuleLinks model) {
        // The model is cached without any checks, including when it is null.
        CacheManager.getInstance().put("Mapping", model);
    }

    private AsyncRequest<BaseResponse<EntityRef>> messageAction(Message message, MessageAction action, boolean isLoadAsHash) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("action", Collections.singletonList(action.toString()));
        // The value field carries either the message hash or its guid, and type tells the server
        // which one. Both fields must change together.
        if (isLoadAsHash) {
            rParams.put("type", Collections.singletonList("hash"));
            rParams.put("value", Collections.singletonList(String.valueOf(message.getMessageHash())));
        } else {
            rParams.put("type", Collections.singletonList("guid"));
            rParams.put("value", Collections.singletonList(String.valueOf(message.getId())));
        }
        if (ApiUrls.debug)
            Log.e("LOG", "message.action params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.POST;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "message/action");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<EntityRef>>() {
        });
    }

    private AsyncRequest<ListResponse<User>> getFriends(User user, boolean isOnlyFemales, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        // With a null user the id is omitted and the request is sent without one.
        if (user != null)
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // The friend list is requested with view_roles "true", the same as sent messages.
        params.put("view_roles", Collections.singletonList("true"));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/friends");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<ListResponse<User>>() {
        });
    }

    private AsyncRequest<BaseResponse<ModuleLinks>> getMappingServices() {
        Map<String, List<String>> rParams = new HashMap<>();
        // A missing username is sent as the text "null", for the same reason.
        rParams.put("username", Collections.singletonList(String.valueOf(AppSettings.getInstance().getUsername())));
        // The sync_mapping flag is always sent as "0".
        rParams.put("sync_mapping", Collections.singletonList("0"));
        if (ApiUrls.debug)
            Log.e("LOG", "params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loader = f.h.b.g_2.m(context);
        loader.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/mappingServices");
        f.h.b.s.b r = (f.h.b.s.b) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ModuleLinks>>() {
        });
    }

    @Override
    public BaseResponse<ApiResponse> submitItem(Post item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        // Despite the method name, this sends the delete request for the post. It then passes the
        // response to removeHomePost, so the home cache is updated in the same call.
        BaseResponse<ApiResponse> response = AsyncApiClient.executeSync(requestDeletePost(item));
        removeHomePost(item, response);
        return response;
    }

    @Override
    public ListResponse<User> fetchPagedList(NamedLabel label, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPeople(label, offset, limit));
    }

    @Override
    public BaseResponse<SearchResponse<Group3>> searchPage(String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchGroups(query, offset, limit));
    }

    @Override
    public void submitItemAsync(final Post item, final q<BaseResponse<ApiResponse>> callback) {
        AsyncApiClient.enqueue(requestDeletePost(item), new q<BaseResponse<ApiResponse>>() {
            @Override
            public void c(Exception exception, BaseResponse<ApiResponse> result) {
                // The home-post cache is updated before the caller's callback runs, so the caller
                // already sees the post removed. On failure the result may be null while the
                // exception is set, and removeHomePost gets that null result.
                removeHomePost(item, result);
                callback.c(exception, result);
            }
        });
    }

    @Override
    public ListResponse<NamedLabel> getCatalogs() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        // The fetched categories are saved through savePeopleCategories before the response is
        // returned.
        ListResponse<NamedLabel> response = AsyncApiClient.executeSync(getPeopleCategories2());
        savePeopleCategories(response);
        return response;
    }

    @Override
    public BaseResponse<SearchResponse<User>> searchUsers(String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPeople(query, offset, limit));
    }

    @Override
    public BaseResponse<PostPermissionResponse> fetchComments(long groupId, int userId, GroupAction action) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(groupAction(groupId, userId, action));
    }

    @Override
    public BaseResponse<ContentPage> fetchSubItems(long postId, Reaction reaction, int page, int itemsCount) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostActivities(postId, reaction, page, itemsCount));
    }

    @Override
    public BaseResponse<SearchResponse<User>> searchByTitle(String title, String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPeopleByTag(title, query, offset, limit));
    }

    @Override
    public void fetchCommentsAsync(long groupId, int userId, GroupAction action, q<BaseResponse<PostPermissionResponse>> callback) {
        AsyncApiClient.enqueue(groupAction(groupId, userId, action), callback);
    }
}
