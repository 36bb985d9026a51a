package app.api;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.reflect.TypeToken;
import app.api.ApiClient.ApiRequest;
import app.api.ApiClient.HttpMethod;
import app.api.AsyncApiClient.AsyncHttpMethod;
import app.api.AsyncApiClient.AsyncRequest;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.CircleLists;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.ContentPage;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.GroupDetails;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the request objects for the social, messaging and account endpoints. Each method gathers
 * its parameters into a map from parameter name to a list of values, and returns an unsent request
 * typed with the response shape.
 */
public class SocialApi extends KowsarnetServiceApi {

    private AsyncRequest<ListResponse<Comment>> getPostComments(Post post, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        // The id is turned into text by concatenation, which gives the same digits as
        // String.valueOf.
        params.put("id", Collections.singletonList("" + post.getId()));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        // Parameters are logged only when ServiceConfig.DEBUG is on. Release builds skip the log.
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "getPostComments params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "comment/get");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<Comment>>() {
        });
    }

    private AsyncRequest<BaseResponse<Post>> getPostById(int postId) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(postId)));
        params.put("view_roles", Collections.singletonList(String.valueOf(true)));
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "getPostById params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/get");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<Post>>() {
        });
    }

    private AsyncRequest<ListResponse<Post>> getPostsInternal(FeedFilter feedFilter, int offset, boolean isInitialize, Long containerGuid, String containerName, Integer latestReadGuid, int limit, String tag) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("context", Collections.singletonList(feedFilter.toString()));
        // entity_id is sent only for a filter other than All, and page_number only for All. This
        // means offset has no effect unless the filter is All, and containerGuid is only read for
        // the other filters.
        if (!feedFilter.equals(FeedFilter.All))
            params.put("entity_id", Collections.singletonList(String.valueOf(containerGuid)));
        // The feed pages in two directions. With no latestReadGuid it asks for the newest posts
        // ("new"). Otherwise it asks for posts older than that guid ("old"), and the guid must go
        // along with it.
        if (latestReadGuid == null) {
            params.put("sync", Collections.singletonList("new"));
        } else {
            params.put("sync", Collections.singletonList("old"));
            params.put("guid", Collections.singletonList(String.valueOf(latestReadGuid)));
        }
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // view_roles follows isInitialize here, unlike the other requests, which always send true.
        params.put("view_roles", Collections.singletonList(String.valueOf(isInitialize)));
        if (feedFilter.equals(FeedFilter.All))
            params.put("page_number", Collections.singletonList(String.valueOf(offset)));
        // Null and empty tag or containerName are both treated as absent and leave their parameter
        // out.
        if (tag != null && !tag.equals(""))
            params.put("filter_condition[types][]", Collections.singletonList(String.valueOf(tag)));
        if (containerName != null && !containerName.equals(""))
            params.put("category", Collections.singletonList(String.valueOf(containerName)));
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "getPostsInternal - params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/getPosts");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<Post>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse<Post>>> addNewSharedPost(String postText, String linkUrl, String imageUrl, String favicon, String title, String description, SendRequest sendRequest, Integer referencePostId) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(postText)));
        params.put("recipient_id", Collections.singletonList(sendRequest.getRecipientId()));
        if (referencePostId != null)
            params.put("reshare_id", Collections.singletonList(String.valueOf(referencePostId)));
        // The extension object is closed before parent_category is appended, so the category is a
        // sibling of extension at the root. With category id 5 the value ends in
        // …"delete_describe": false}}, "parent_category":"5"}. Without a category the root holds
        // only extension.
        params.put("params", Collections.singletonList("{\"extension\" : {\"name\":\"sharedPost\", \"fields\":{\"share_url\":\"" + linkUrl +
                "\",\"share_post_image\":\""
                + imageUrl + "\",\"share_post_favicon\":\"" + favicon + "\",\"share_post_title\":\"" + title + "\",\"share_post_describe\":\"" +
                description + "\"," + "\"is_there_any_shared_post\": true, \"delete_image\": false, \"delete_describe\": false}}" +
                (sendRequest.getParentCategory() != null ? ", \"parent_category\":\"" + sendRequest.getParentCategory().getId() + "\"" : "") + "}"));

        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/save");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "addNewSharedPost params: " + params.toString());
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse<Post>>> addNewPollPost(String postText, String pollTitle, PollType pollAnswerType, List<String> answers, SendRequest sendRequest, Integer referencePostId) {
        List<String> quotedWords = new ArrayList<>(answers.size());
        for (String answer : answers) {
            quotedWords.add("\"" + answer + "\"");
        }
        Map<String, List<String>> params = new HashMap<>();
        // Each answer is wrapped in quotes and joined with commas, so ["Yes","No"] becomes
        // "answer":["Yes","No"]. An empty list gives "answer":[]. parent_category is placed at the
        // root next to extension, as in the shared post request.
        String paramQuery = "{\"extension\" : {\"name\":\"poll\", \"fields\":{ \"question\": \"" + pollTitle + "\", " +
                "\"answer_type\": \"" + pollAnswerType.toString() + "\", " +
                "\"answer\":[" + TextUtils.join(",", quotedWords) + "]}}" + (sendRequest.getParentCategory() != null ? ", \"parent_category\":\"" + sendRequest.getParentCategory().getId() + "\"" : "") + "}";

        params.put("body", Collections.singletonList(String.valueOf(postText)));
        params.put("recipient_id", Collections.singletonList(sendRequest.getRecipientId()));
        if (referencePostId != null)
            params.put("reshare_id", Collections.singletonList(String.valueOf(referencePostId)));
        params.put("params", Collections.singletonList(paramQuery));

        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/save");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "addNewPollPost params: " + params.toString());
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse<Post>>> addNewPost(String postText, SendRequest sendRequest, Integer referencePostId) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(postText)));
        params.put("recipient_id", Collections.singletonList(sendRequest.getRecipientId()));
        if (referencePostId != null)
            params.put("reshare_id", Collections.singletonList(String.valueOf(referencePostId)));
        // Unlike the poll and shared post requests, params is sent only when a parent category is
        // set. A plain post without one has no params field at all.
        if (sendRequest.getParentCategory() != null) {
            params.put("params", Collections.singletonList("{\"parent_category\":\"" + sendRequest.getParentCategory().getId() + "\"}"));
        }
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/save");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "addNewPost params: " + params.toString());
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        });
    }

    private AsyncRequest<ListResponse<GroupInfo>> getPostGroupRecipients(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        // This call and getPostCirclesForSendPost hit the same endpoint and differ only in type[].
        // This one asks for groups, with categories and paging.
        params.put("type[]", Collections.singletonList("group"));
        params.put("get_categories", Collections.singletonList("1"));
        if (ServiceConfig.DEBUG) {
            Log.e("LOG", "getPostGroupRecipients param: " + params);
        }
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/getWriteAccess");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<GroupInfo>>() {
        });
    }

    private AsyncRequest<ListResponse<GroupInfo>> getPostCirclesForSendPost
            () {
        List<String> types = new ArrayList<>();
        types.add("circle");
        types.add("access_level");
        Map<String, List<String>> params = new HashMap<>();
        // Both types go under the single key type[] as a two-value list. That is why the map holds
        // lists rather than single strings.
        params.put("type[]", types);
        if (ServiceConfig.DEBUG) {
            Log.e("LOG", "getPostCirclesForSendPost params: " + params);
        }
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/getWriteAccess");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<GroupInfo>>() {
        });
    }

    private AsyncRequest<BaseResponse<SearchResponse<Post>>> searchPosts(String query, long groupGuid, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("phrase", Collections.singletonList(query));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // A groupGuid above zero limits the search to that container; zero or a negative value
        // searches all wire posts. The guid is rendered through a one-element list, so 42 is sent
        // as "container_guid":[42], a JSON array rather than a bare number.
        if (groupGuid > 0)
            params.put("params",
                    Collections.singletonList("{\"search_type\":\"entities\",\"entity_type\":\"object\"," +
                            "\"entity_subtype\":\"thewire\", \"container_guid\":" +
                            String.valueOf(Collections.singletonList(String.valueOf(groupGuid))) +
                            "}"));
        else
            params.put("params", Collections.singletonList(
                    "{\"search_type\":\"entities\",\"entity_type\":\"object\",\"entity_subtype\":\"thewire\"}"));

        if (ServiceConfig.DEBUG)
            Log.e("LOG", "searchPosts params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "search/entity");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<SearchResponse<Post>>>() {
        });
    }

    private AsyncRequest<BaseResponse> changePassword(String currentPassword, String password, String confirmPassword) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("current_password", Collections.singletonList(currentPassword));
        params.put("password", Collections.singletonList(password));
        // password2 carries the confirmation as typed. Any comparison with password is left to the
        // server.
        params.put("password2", Collections.singletonList(confirmPassword));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "user/changePassword");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse>> addAgreement() {
        // No parameters are sent. The POST itself records the agreement.
        Map<String, List<String>> params = new HashMap<>();
        if (ServiceConfig.DEBUG) {
            Log.e("LOG", "getGroupCategories param: " + params);
        }
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "agreement/add");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse>> inviteToGroup(GroupDetails group, User user) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("group_id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("user_id", Collections.singletonList(String.valueOf(user.getId())));
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "group/invite");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    private AsyncRequest<BaseResponse<ActionResponse>> updateProfileInfo(Map<String, List<String>> params) {
        // The outer map is copied, so later changes to params2 don't reach the caller's map. The
        // value lists are shared, not copied.
        Map<String, List<String>> params2 = new HashMap<>();
        params2.putAll(params);
        if (ServiceConfig.DEBUG) {
            Log.e("LOG", "update_profile_info params!!!!!!!!!!: " + params.toString());
        }
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "user/profileInfo");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params2, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Unlike changePassword, no current password is sent. Only the new one and its confirmation go
     * to the forced change endpoint.
     */
    private AsyncRequest<BaseResponse<ActionResponse>> updateForceChangePassword(String password, String confirmPassword) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("password", Collections.singletonList(password));
        params.put("password2", Collections.singletonList(confirmPassword));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "user/updateForceChangePassword");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    private void cacheWhcApps(ListResponse<AppInfo> appInfos) {
        // A failed response never calls put, so it can't replace an earlier "WhcApps" entry.
        if (appInfos.isSuccess()) {
            CacheManager.getInstance().put("WhcApps", appInfos);
        }
    }

    /**
     * This one builds a plain ApiRequest with single string values and a path relative to the base
     * URL, not a full URL. subscription is "1" to enable notifications and "0" to disable them.
     */
    private ApiRequest<BaseResponse<ApiResponse>> setGroupNotification(long groupGuid, boolean isEnable) {
        Map<String, String> params = new HashMap<>();
        // The guid is a long, so ids beyond the int range pass through unchanged as text.
        params.put("group_id", String.valueOf(groupGuid));
        params.put("subscription", isEnable ? "1" : "0");
        return new ApiRequest<>(HttpMethod.PUT, "group/notificationSetting", params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * folderType picks the message folder through its toString value.
     */
    private AsyncRequest<ListResponse<Message>> getReceivedMessages(FeedType folderType, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("message_type", Collections.singletonList(folderType.toString()));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        if (ServiceConfig.DEBUG)
            Log.e("LOG2", "message.get_received params: " + params);
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "message/received");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<Message>>() {
        });
    }

    /**
     * Same endpoint as getLatestPostRecipients, but filtered by the typed term and matched on wire
     * membership.
     */
    private AsyncRequest<ListResponse<ChatGroup>> searchPostRecipients(String phrase) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("term", Collections.singletonList(phrase));
        params.put("match_on[]", Collections.singletonList("thewire_membership"));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/latestPostRecipients");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<ChatGroup>>() {
        });
    }

    private AsyncRequest<BaseResponse<ApiResponse>> sendMessage(List<User> recipients, String subject, String message, Message reply, List<File> attachments) {
        List<String> userIds = new ArrayList<>();
        for (User recipient : recipients) {
            userIds.add(String.valueOf(recipient.getId()));
        }
        Map<String, List<String>> params = new HashMap<>();
        // One user[] value per recipient, in list order. Duplicate recipients are kept as repeated
        // ids.
        params.put("user[]", userIds);
        params.put("subject", Collections.singletonList(subject));
        params.put("message", Collections.singletonList(message));

        // message_hash is sent only when replying. A new conversation omits it.
        if (reply != null)
            params.put("message_hash", Collections.singletonList(reply.getMessageHash()));

        // files stays null when attachments is null, and the request then has no file part. An
        // empty list still creates the map with an empty attachments[] entry.
        Map<String, List<File>> files = null;
        if (attachments != null) {
            files = new HashMap<>();
            files.put("attachments[]", attachments);
        }
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "params: " + params);
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "message/send");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse>>() {
        }, files);
    }

    private AsyncRequest<BaseResponse> addGlobalViewpoint(String subject, String text) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("subject", Collections.singletonList(subject));
        params.put("message", Collections.singletonList(text));
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "global/viewpoint");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * The map is left empty on purpose. The endpoint returns the latest recipients without any
     * filter.
     */
    private AsyncRequest<BaseResponse<CircleLists>> getLatestPostRecipients() {
        Map<String, List<String>> params = new HashMap<>();
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/latestPostRecipients");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<CircleLists>>() {
        });
    }

    /**
     * activityFilter picks which reactions are listed, through its toString value.
     */
    private AsyncRequest<BaseResponse<ContentPage>> getPostActivities(long containerGuid, Reaction activityFilter, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("guid", Collections.singletonList(String.valueOf(containerGuid)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("filter", Collections.singletonList(activityFilter.toString()));
        // initialized is sent only after the first page. A request at offset 0 never carries it.
        if (offset != 0)
            params.put("initialized", Collections.singletonList("true"));
        if (ServiceConfig.DEBUG)
            Log.e("LOG", "getPostActivities: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(method.toString(), ServiceConfig.getBaseUrl() + "wire/activities");
        f.h.b.s.b requestBuilder = (f.h.b.s.b) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ContentPage>>() {
        });
    }
}
