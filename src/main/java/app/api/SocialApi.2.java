package app.api;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.reflect.TypeToken;

import f.h.b.n_2;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.Post;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the requests for posts, messages, polls, likes and app data on the v1 API, and keeps the
 * local caches of the home feed and message lists in step with server results.
 */
public class SocialApi extends KowsarnetServiceApi {

    /**
     * Keeps the home feed cache in step with paging. Failures while extending are printed and
     * never reach the caller.
     */
    private void cacheHomePosts(Integer offset, List<Post> items) {
        // A null offset marks the first page, which replaces the cached feed instead of extending
        // it.
        if (offset == null) {
            CacheManager.getInstance().putWithExpiry("HomePosts", items, CacheManager.MAX_AGE_SECONDS);
        } else {
            try {
                List<Post> posts = getAllItems();
                // the cached home feed only grows up to a fixed size
                if (posts.size() < 72) {
                    // The size is checked before appending, so the list can pass the limit by one
                    // page. For example, 70 cached plus 20 new stores 90, and after that nothing
                    // more is added.
                    posts.addAll(items);
                    CacheManager.getInstance().putWithExpiry("HomePosts", posts, CacheManager.MAX_AGE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the home feed's paging rule with an int offset: page 0 replaces the sent list, and
     * later pages are appended while fewer than 50 are stored. These entries expire after
     * STALE_SECONDS rather than MAX_AGE_SECONDS.
     */
    private void cacheSentMessages(int offset, List<Message> items) {
        if (offset == 0) {
            CacheManager.getInstance().putWithExpiry("SentMessages", items, CacheManager.STALE_SECONDS);

        } else {
            try {
                List<Message> messages = getAllLanguages();
                if (messages.size() < 50) {
                    messages.addAll(items);
                    CacheManager.getInstance().putWithExpiry("SentMessages", messages, CacheManager.STALE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each message type has its own cache entry, "ReceivedMessages" followed by the type's
     * toString value, with the same 50-item append rule.
     */
    private void cacheReceivedMessages(FeedType messageType, int offset, List<Message> items) {
        String key = "ReceivedMessages" + messageType.toString();
        if (offset == 0) {
            CacheManager.getInstance().putWithExpiry(key, items, CacheManager.STALE_SECONDS);
        } else {
            try {
                List<Message> messages = getSubcategories(messageType);
                if (messages.size() < 50) {
                    messages.addAll(items);
                    CacheManager.getInstance().putWithExpiry(key, messages, CacheManager.STALE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cacheMessages(List<Message> items) {
        // The size check comes first so get(0) cannot throw on an empty list. The whole list is
        // stored under the first message's hash, the same key updateMessageState reads and writes.
        if (items.size() > 0 && !o.a.a.b.b.b(items.get(0).getMessageHash())) {
            CacheManager.getInstance().putWithExpiry(items.get(0).getMessageHash(), items, CacheManager.STALE_SECONDS);
        }
    }

    /**
     * Mirrors a successful read, unread or delete into the cached thread, received and sent lists.
     * A null or failed response leaves every cache untouched, and any exception during the update
     * is only printed.
     */
    private void updateMessageState(Message message, MessageAction action, boolean local, BaseResponse<EntityRef> baseResponse) {
        if (baseResponse != null && baseResponse.isSuccess()) {
            try {
                List<Message> groupMessages = getChannelItems(message.getMessageHash());
                switch (action) {
                    case MarkRead:
                    case MarkUnread: {
                        for (Message item : groupMessages) {
                            // With local set, the thread items keep their read flag and only the
                            // unread count changes. The received and sent lists below update the
                            // flag either way.
                            if (local == false)
                                if (item.equals(message))
                                    item.setRead(action.equals(MessageAction.MarkRead));

                            // The new unread count comes back in the result's entity id, and every
                            // message in the thread gets it.
                            item.setUnreadCount(baseResponse.getResult().getEntityId());
                        }

                        List<Message> receivedMessages = getSubcategories(message.getMessageType());
                        for (Message item : receivedMessages) {
                            if (item.getMessageHash().equals(message.getMessageHash())) {
                                item.setUnreadCount(baseResponse.getResult().getEntityId());
                                if (item.getId() == message.getId())
                                    item.setRead(action.equals(MessageAction.MarkRead));
                            }
                        }
                        // Must keep the key format used by cacheReceivedMessages, or this write
                        // lands in a different entry from the one the received list is cached
                        // under.
                        String key = "ReceivedMessages" + message.getMessageType().toString();
                        CacheManager.getInstance().putWithExpiry(key, receivedMessages, CacheManager.STALE_SECONDS);

                        List<Message> sentMessages = getAllLanguages();
                        for (Message item : sentMessages) {
                            if (item.getMessageHash().equals(message.getMessageHash())) {
                                item.setUnreadCount(baseResponse.getResult().getEntityId());
                                if (item.getId() == message.getId())
                                    item.setRead(action.equals(MessageAction.MarkRead));
                            }
                        }
                        CacheManager.getInstance().putWithExpiry("SentMessages", sentMessages, CacheManager.STALE_SECONDS);
                    }
                    break;
                    case Delete: {
                        // A local delete caches null for the whole thread; otherwise only this
                        // message leaves the list.
                        if (local)
                            groupMessages = null;
                        else
                            groupMessages.remove(message);
                    }
                    break;
                }
                // Runs for every action, so an action outside the switch still rewrites the thread
                // list and restarts its expiry.
                CacheManager.getInstance().putWithExpiry(message.getMessageHash(), groupMessages, CacheManager.STALE_SECONDS);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    private void removeHomePost(Post post, BaseResponse<ApiResponse> baseResponse) {
        // Both the outer response and its inner result must report success before the post leaves
        // the cache.
        if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getResult().isSuccess()) {
            try {
                List<Post> posts = getAllItems();
                // When the post is not cached, nothing is written, so the feed's expiry is not
                // restarted.
                if (posts.contains(post)) {
                    posts.remove(post);
                    CacheManager.getInstance().putWithExpiry("HomePosts", posts, CacheManager.MAX_AGE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editMediaPost(String body, String media_guid, String media_title,
                                                                                       Integer target, n_2 progressCallback) {
        Map<String, List<String>> queryParams = new HashMap<>();
        // String.valueOf sends a null body or target as the text "null" rather than leaving the
        // field out.
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(target)));
        // JSONObject.quote escapes quotes and backslashes in the title and guid so the hand-built
        // JSON stays valid. A null title or guid is sent as the text "null", since String.valueOf
        // turns null into that string.
        queryParams.put("params", Collections.singletonList("{\"extension\":{\"name\":\"media\",\"edit\":true,\"fields\":{\"media_title\":" +
                JSONObject.quote(String.valueOf(media_title)) + ",\"media_guid\":" + JSONObject.quote(String.valueOf(media_guid)) + "}}}"));
        if (ApiUrls.flagOne)
            Log.e("LOG", "editMediaPost params: " + queryParams);

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        // The empty anonymous subclass lets Gson read the full generic type at runtime; without it
        // the Post type argument would be erased and the result would not be parsed into Post
        // objects.
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editPostText(String body, Integer target, n_2 progressCallback) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(target)));
        if (ApiUrls.flagOne)
            Log.e("LOG", "editPostText params: " + queryParams.toString());

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editSharedPost(String body, Integer attachmentId, boolean delete_describe,
                                                                                        boolean delete_image, n_2 progressCallback) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(attachmentId)));
        // The two booleans are concatenated in as the JSON literals true or false.
        queryParams.put("params", Collections.singletonList("{\"extension\":{\"name\":\"sharing\",\"edit\":true,\"event_type\":\"edit\",\"fields\":" +
                "{\"is_there_any_shared_post\":true" + "," + "\"delete_image\":" + delete_image + "," + "\"delete_describe\":" + delete_describe + "}}}"));
        if (ApiUrls.flagOne)
            Log.e("LOG", "editSharedPost params: " + queryParams.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Sends only the answers the poll lacks. For answer [A, B, C] and existingAnswer [B], the list
     * becomes [A, C] and the fields carry ["A","C"].
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editPollPost(String body, Integer target, List<String> existingAnswer,
                                                                                      List<String> answer, n_2 progressCallback) {
        String answers = "";
        // drop answers that the poll already has
        if (answer != null && answer.size() > 0)
            for (int j = 0; j < answer.size(); j++)
                for (int ii = 0; ii < existingAnswer.size(); ii++)
                    if (answer.get(j).equals(existingAnswer.get(ii))) {
                        // Removing at j and stepping j back keeps the next answer from being
                        // skipped after the list shifts left. This edits the caller's answer list
                        // in place, and existingAnswer must be non-null whenever answer has items.
                        answer.remove(j--);
                        break;
                    }

        // Each answer is JSON-quoted and comma-separated with no trailing comma, so the result
        // drops straight into the array brackets below.
        if (answer != null && answer.size() > 0)
            for (int index = 0; index < answer.size(); index++)
                if (index < answer.size() - 1)
                    answers = answers + JSONObject.quote(String.valueOf(answer.get(index))) + ",";
                else
                    answers = answers + JSONObject.quote(String.valueOf(answer.get(index)));

        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(target)));
        // When every answer already exists, the params field is left out entirely rather than sent
        // with an empty array, so only body and guid go out.
        if (answer != null && answer.size() > 0)
            queryParams.put("params", Collections.singletonList(("{\"extension\":{\"name\":\"poll\",\"edit\":true,\"fields\":{\"answer\":[" + answers + "]}}}")));

        if (ApiUrls.flagOne)
            Log.e("LOG", "editPollPost params: " + queryParams.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Only the first poll in the post is checked and voted on. A wrong number of choices throws
     * before any request is built.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse> votePoll(PollPost pollPost, List<Poll.PollChoice> result) {
        switch (pollPost.getPolls().get(0).getPollType()) {
            case SingleChoice:
                if (result.size() != 1)
                    throw new IllegalArgumentException("Select just one choice.");
                break;
            case MultiChoice:
                if (result.size() == 0)
                    throw new IllegalArgumentException("Select one choice at least.");
                break;
            // Poll types other than single and multi choice accept any number of choices,
            // including none.
            default:
                break;
        }

        List<Integer> values = new ArrayList<>();
        for (Poll.PollChoice item : result) values.add(item.getId());
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("wire_id", Collections.singletonList(String.valueOf(pollPost.getId())));
        queryParams.put("poll_id", Collections.singletonList(String.valueOf(pollPost.getPolls().get(0).getId())));
        // Choice ids are joined without spaces, so choices 3 and 7 send selected=3,7.
        queryParams.put("selected", Collections.singletonList(String.valueOf(TextUtils.join(",", values))));

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "poll/vote");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editPost(Post post, String text) {
        Map<String, List<String>> queryParams = new HashMap<String, List<String>>();
        queryParams.put("guid", Collections.singletonList(String.valueOf(post.getId())));
        queryParams.put("body", Collections.singletonList(String.valueOf(text)));
        // Unlike the other edits sent to wire/save, this one names no extension, so only guid and
        // body carry changes.
        queryParams.put("params", Collections.singletonList("{\"extension\" : {\"edit\": true}}"));

        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(AsyncApiClient.AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        if (ApiUrls.flagOne)
            Log.e("LOG", "editPost params: " + queryParams.toString());

        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(AsyncApiClient.AsyncHttpMethod.POST, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<StringValue> loginUserInternal(String username, String password, boolean noHeader) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("username", Collections.singletonList(username));
        params.put("password", Collections.singletonList(password));
        params.put("app_name", Collections.singletonList(AppSettings.getInstance().getPackageName()));
        if (ApiUrls.flagOne)
            Log.e("LOG", "loginUserInternal username: " + username);

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "auth/gettoken");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<StringValue> typeToken = new TypeToken<StringValue>() {
        };
        // This is the only request here built with the constructor that takes the noHeader flag.
        return new AsyncApiClient.AsyncRequest<StringValue>(httpMethod, downloadRequest, noHeader, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> likePost(int id, String like_type) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(id)));
        params.put("like_type", Collections.singletonList(like_type));
        if (ApiUrls.flagOne)
            Log.e("LOG", "likePost - params: " + params.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "like/action");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Uses the same endpoint as likePost but sends no like_type.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> saveLike(int id) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(id)));
        if (ApiUrls.flagOne)
            Log.e("LOG", "alive.Like.save - params: " + params.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "like/action");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> ignoreRecommend(User user, String type) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("guid", Collections.singletonList(String.valueOf(user.getId())));
        params.put("type", Collections.singletonList(type));
        if (ApiUrls.flagOne)
            Log.e("LOG", "ignoreRecommend params: " + params);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "recommender/ignore");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>> getCollections() {
        Map<String, List<String>> params = new HashMap<>();
        if (ApiUrls.flagOne)
            Log.e("LOG", "get_collections params: " + params);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/collections");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>> typeToken = new TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>>(httpMethod, downloadRequest, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>> getCities(String p_id) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("province_id", Collections.singletonList(p_id));
        if (ApiUrls.flagOne)
            Log.e("LOG", "getCities params!!!!!!!!!!: " + params);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/cities");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;

        TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>> typeToken = new TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>>(httpMethod, downloadRequest, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<User>> getCollectionMembers(long id) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(id)));
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/collectionMembers");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<ListResponse<User>> typeToken = new TypeToken<ListResponse<User>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<User>>(httpMethod, downloadRequest, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<AppInfo>> getAppList(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "global/appList");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<ListResponse<AppInfo>> typeToken = new TypeToken<ListResponse<AppInfo>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<AppInfo>>(httpMethod, downloadRequest, params, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> editPostCategory(Post post, String category) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("post_id", Collections.singletonList(String.valueOf(post.getId())));
        // The group_id field is filled from the group's name.
        queryParams.put("group_id", Collections.singletonList(String.valueOf(post.getGroup().getName())));
        queryParams.put("value", Collections.singletonList(String.valueOf(category)));
        if (ApiUrls.flagOne)
            Log.e("LOG", "editPostCategory param: " + queryParams);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.PUT;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/editParentCategory");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<AccountSettings>> initializeGlobal() {
        Map<String, List<String>> queryParams = new HashMap<String, List<String>>();

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "global/initialize");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<AccountSettings>> typeToken = new TypeToken<BaseResponse<AccountSettings>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<AccountSettings>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>> checkVersion(int version, String appName) {
        Map<String, List<String>> queryParams = new HashMap<>();

        // other apps are always checked against version 1
        queryParams.put("version", Collections.singletonList(appName.equals(AppSettings.getInstance().getPackageName()) ? String.valueOf(version) : String.valueOf("1")));
        queryParams.put("app_name", Collections.singletonList(appName));
        if (ApiUrls.flagOne)
            Log.e("LOG", "check_version param: " + queryParams);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "global/checkVersion");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>> typeToken = new TypeToken<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>> getAdvertisement(int offset, int limit) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParams.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.flagOne)
            Log.e("LOG", "getAdvertisement params: " + queryParams);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 loadBuilder = f.h.b.g_2.m(context);
        loadBuilder.h(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "advertisement/get");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) loadBuilder;
        TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>> typeToken = new TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

}
