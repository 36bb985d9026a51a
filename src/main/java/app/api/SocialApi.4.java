package app.api;

import android.util.Log;
import com.google.gson.reflect.TypeToken;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import ir.lanveto.kowsarnet.service.domain.ItemList;
import ir.lanveto.kowsarnet.service.domain.MessageList;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.DocumentationType;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each private method here builds one AsyncApiClient.AsyncRequest from four parts: a
 * query-parameter map, the HTTP method, an endpoint under ApiUrls.getV1ApiUrl(), and a Gson
 * TypeToken for the response. Nothing here checks arguments, so null objects or out-of-range
 * numbers reach the map as given.
 */
public class SocialApi extends KowsarnetServiceApi {


    private AsyncApiClient.AsyncRequest<ListResponse<ValueCount>> searchHashTags(String phrase, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // Hashtag and mention searches share wire/search and differ only by the prefix on q. For
        // example, phrase "news" sends q=#news.
        queryParamsMap.put("q", Collections.singletonList("#" + phrase));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        // Parameters are logged only when ApiUrls.DEBUG is set. In the post builders this log
        // includes the message body.
        if (ApiUrls.DEBUG)
            Log.e("LOG", "searchForHashTag params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/search");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        // The anonymous subclass keeps the full generic type ListResponse<ValueCount> at runtime,
        // so Gson can read the element type.
        TypeToken<ListResponse<ValueCount>> type = new TypeToken<ListResponse<ValueCount>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<Group2>> addCollection(String phrase) {
        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // phrase becomes the new collection's name, and it is sent unchanged.
        queryParamsMap.put("name", Collections.singletonList(phrase));

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/addCollection");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Group2>> type = new TypeToken<BaseResponse<Group2>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<MessageList>> getUnreadMessages(FeedType type, int limit) {
        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // A null type falls back to the literal "all". Otherwise the enum's toString() is sent.
        queryParamsMap.put("type", Collections.singletonList(type != null ? type.toString() : "all"));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "message/unread");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<MessageList>> respType = new TypeToken<BaseResponse<MessageList>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, respType);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<User>> searchMentions(String phrase, int limit, long groupGuid) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();

        // The "@" prefix is what sets this query apart from searchHashTags on the same endpoint.
        // For example, phrase "ali" sends q=@ali.
        queryParamsMap.put("q", Collections.singletonList("@" + phrase));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        // page_owner_guid is sent only for a positive guid, so zero or negative guids search
        // without it.
        if (groupGuid > 0)
            queryParamsMap.put("page_owner_guid", Collections.singletonList(String.valueOf(groupGuid)));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "searchForMentionInternal params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        // This verb string comes from ApiClient.HttpMethod, not from the method variable passed to
        // AsyncRequest below. Changing one means changing the other to match.
        downloadBuilder.h(ApiClient.HttpMethod.GET.toString(), ApiUrls.getV1ApiUrl() + "wire/search");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<User>> type = new TypeToken<ListResponse<User>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }


    private AsyncApiClient.AsyncRequest<BaseResponse<Post<TitledItem>>> addDocumentationPost(String msg, String title, String description, DocumentationType category, List<File> files,
                                                                      SendRequest sendRequest,
                                                                      Integer reshareId) {


        // The extension JSON is built by concatenation. With title "T", category id 3, description
        // "D" and no send category it is {"extension" : {"name":"documentation","fields":{"title":
        // "T","type":"3","abstract":"D"}}}. category must not be null, because getId() is called
        // on it.
        String params = "{\"extension\" : {\"name\":\"documentation\"" + ",\"fields\":{\"title\": " +
                "\"" + title + "\"," + "\"type\":" + "\"" + category.getId() + "\","
                + "\"abstract\":" + "\"" + description + "\"}}" +
                (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // String.valueOf on a null msg yields the four-letter text "null", which is then sent as
        // the body.
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        // sendRequest must not be null. Its serialized form is the recipient_id, and its category
        // is read for params.
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        // reshare_id is omitted entirely when reshareId is null, not sent as an empty value.
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));
        queryParamsMap.put("params", Collections.singletonList(params));

        Map<String, List<File>> fileMap = new HashMap<>();
        // Each post type uses its own file key: documentation[] here, attachments[] for files and
        // images[] for images. The list itself is put into the map.
        fileMap.put("documentation[]", files);

        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Post<TitledItem>>> type = new TypeToken<BaseResponse<Post<TitledItem>>>() {
        };

        if (ApiUrls.DEBUG)
            Log.e("LOG", "addNewDocumentationPost params: " + queryParamsMap.toString());

        // The five-argument constructor is used because this request carries files as well as
        // query parameters.
        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type, fileMap);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<TagInfo>> getMostUsedTags(int offset, int limit) {
        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // offset and limit are sent as decimal strings exactly as given. For example, offset 20
        // with limit 10 sends offset=20&limit=10.
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.DEBUG)
            Log.e("LOG", "getMostUsedTags params: " + queryParamsMap);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/mostUsedTags/get");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<TagInfo>> type = new TypeToken<ListResponse<TagInfo>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<User>> getGroupMembers(String role, Group3 group, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // group must not be null. role is sent unchanged as filter, and view_roles is always
        // "true".
        queryParamsMap.put("id", Collections.singletonList(String.valueOf(group.getId())));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("filter", Collections.singletonList(role));
        queryParamsMap.put("view_roles", Collections.singletonList("true"));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "groups.get_members: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "group/members");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<User>> respType = new TypeToken<ListResponse<User>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, respType);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<Post<TitledItem>>> addFilePost(String msg, List<File> attachedFiles,
                                                                  List<String> fileNames,
                                                                  SendRequest sendRequest,
                                                                  Integer reshareId) {

        // With no send category this is {"extension": {"name":"file"}}. With category id 7 it
        // becomes {"extension": {"name":"file"}, "parent_category":"7"}.
        String params = "{\"extension\": {\"name\":\"file\"}" + (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";


        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));

        queryParamsMap.put("params", Collections.singletonList(params));
        // The whole fileNames list goes under one key, not a singleton, so every name travels with
        // the request alongside attachments[].
        queryParamsMap.put("file_name[]", fileNames);


        Map<String, List<File>> fileMap = new HashMap<>();
        fileMap.put("attachments[]", attachedFiles);


        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Post<TitledItem>>> type = new TypeToken<BaseResponse<Post<TitledItem>>>() {
        };

        if (ApiUrls.DEBUG)
            Log.e("LOG", "addNewFilePost params: " + queryParamsMap.toString());

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type, fileMap);
    }


    private AsyncApiClient.AsyncRequest<BaseResponse<ItemList<PostSummary2>>> getPopularVideos() {

        // No parameters are sent, so the map stays empty and the debug log prints {}.
        Map<String, List<String>> params = new HashMap<>();

        if (ApiUrls.DEBUG) {
            Log.e("LOG", "popular.video.list - params: " + params.toString());
        }

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        // As in searchMentions, this verb string is taken from ApiClient.HttpMethod and must stay
        // in step with the method variable.
        downloadBuilder.h(ApiClient.HttpMethod.GET.toString(), ApiUrls.getV1ApiUrl() + "media/popular");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<ItemList<PostSummary2>>> respType = new TypeToken<BaseResponse<ItemList<PostSummary2>>>() {
        };
        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, params, respType);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<Group3>>> searchGroups(String phrase, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("phrase", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        // Fixed params pick entity search limited to groups. searchPeople sends the same keys with
        // entity_type user.
        queryParamsMap.put("params", Collections.singletonList("{\"search_type\":\"entities\",\"entity_type\":\"group\"}"));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "searchGroups params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<SearchResponse<Group3>>> type = new TypeToken<BaseResponse<SearchResponse<Group3>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<Post>> addFriend(User user) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // user must not be null. Only its id is sent, as friend.
        queryParamsMap.put("friend", Collections.singletonList(String.valueOf(user.getId())));

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "user/addFriend");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Post>> type = new TypeToken<BaseResponse<Post>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<Activity2>> getObjectActivities(long guid, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("guid", Collections.singletonList(String.valueOf(guid)));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "getObjectActivities: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "global/objectActivities");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<Activity2>> type = new TypeToken<ListResponse<Activity2>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<User>>> searchPeopleByTag(String phrase, String tag, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("phrase", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        // tag is placed inside the JSON string. For example, tag "art" gives
        // {"search_type":"tags","entity_type":"user", "tag_names":"art"}.
        queryParamsMap.put("params", Collections.singletonList("{\"search_type\":\"tags\",\"entity_type\":\"user\", \"tag_names\":\"" + tag + "\"}"));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "searchPeopleByTag params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<SearchResponse<User>>> type = new TypeToken<BaseResponse<SearchResponse<User>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<Post<TitledItem>>> addGroupPost(String msg, SendRequest sendRequest,
                                                                            long groupGuid) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        // params is sent only for a non-zero groupGuid. With zero, neither the group_suggestion
        // extension nor parent_category is sent, even if sendRequest has a category.
        if (groupGuid != 0) {
            // groupGuid is quoted, so 42 is sent as "group_guid":"42", a JSON string rather than a
            // number.
            String params = "{\"extension\" : {\"name\":\"group_suggestion\"" + ", \"fields\":{\"group_guid\":" + "\"" + groupGuid + "\"" + "}}" +
                    (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";
            queryParamsMap.put("params", Collections.singletonList(params));
        }

        if (ApiUrls.DEBUG)
            Log.e("LOG", "addNewGroupPost params: " + queryParamsMap.toString());

        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Post<TitledItem>>> type = new TypeToken<BaseResponse<Post<TitledItem>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<NamedLabel>> getPeopleCategories2() {

        Map<String, List<String>> queryParamsMap = new HashMap<>();

        if (ApiUrls.DEBUG)
            Log.e("LOG", "getPeopleCategoriesInternal params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "recommender/categories");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<NamedLabel>> type = new TypeToken<ListResponse<NamedLabel>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<User>>> searchPeople(String phrase, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("phrase", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("params", Collections.singletonList("{\"search_type\":\"entities\",\"entity_type\":\"user\"}"));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "search.entity params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<SearchResponse<User>>> type = new TypeToken<BaseResponse<SearchResponse<User>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<Post<TitledItem>>> addImagePost(String msg, List<File> attachedFiles,
                                                                  SendRequest sendRequest,
                                                                  Integer reshareId) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));

        // Same shape as the file post but with name "image". For category id 7: {"extension" :
        // {"name":"image"}, "parent_category":"7"}.
        String params = "{\"extension\" : {\"name\":\"image\"}" + (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";
        queryParamsMap.put("params", Collections.singletonList(params));

        Map<String, List<File>> fileMap = new HashMap<>();
        fileMap.put("images[]", attachedFiles);


        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");


        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Post<TitledItem>>> type = new TypeToken<BaseResponse<Post<TitledItem>>>() {
        };

        if (ApiUrls.DEBUG)
            Log.e("LOG", "addNewImagePost params: " + queryParamsMap.toString());

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type, fileMap);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<User>> getPeople(NamedLabel category, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // category must not be null. Only its name is sent.
        queryParamsMap.put("name", Collections.singletonList(category.getName()));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        if (ApiUrls.DEBUG)
            Log.e("LOG", "getPeopleInternal params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "recommender/persons");

        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<User>> type = new TypeToken<ListResponse<User>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<ListResponse<GroupInfo>> getGroupsWriteAccess(String phrase, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        // The search phrase is sent as filter. type[] is fixed to "group" and get_categories to
        // "true".
        queryParamsMap.put("filter", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("type[]", Collections.singletonList("group"));
        queryParamsMap.put("get_categories", Collections.singletonList("true"));


        if (ApiUrls.DEBUG)
            Log.e("LOG", "searchGroups params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getWriteAccess");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<ListResponse<GroupInfo>> type = new TypeToken<ListResponse<GroupInfo>>() {
        };
        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    private AsyncApiClient.AsyncRequest<BaseResponse<Post<TitledItem>>> addMediaPost(String msg, String videoTitle, String mediaTitle, SendRequest sendRequest,
                                                                   Integer reshareId) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));

        // videoTitle is sent under file_name and mediaTitle under media_title. For "a.mp4" and
        // "Intro" with no category this gives {"extension" :
        // {"name":"media","fields":{"file_name":"a.mp4", "media_title":"Intro"}}}.
        String params = "{\"extension\" : {\"name\":\"media\"" + ",\"fields\":{\"file_name\":" + "\"" + videoTitle + "\", " + "\"media_title\":" + "\"" + mediaTitle + "\"" + "}}" +
                (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";

        queryParamsMap.put("params", Collections.singletonList(params));
        if (ApiUrls.DEBUG)
            Log.e("LOG", "addNewMediaPost params: " + queryParamsMap);

        f.h.b.s.g_2 downloadBuilder = f.h.b.g_2.m(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.h(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        f.h.b.s.b downloadRequest = (f.h.b.s.b) downloadBuilder;
        TypeToken<BaseResponse<Post<TitledItem>>> type = new TypeToken<BaseResponse<Post<TitledItem>>>() {
        };

        // Unlike the other wire/save posts, this passes no file map, so it uses the four-argument
        // constructor.
        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

}
