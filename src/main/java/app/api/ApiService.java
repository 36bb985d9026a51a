/*
 * Turns each service call into an HTTP request description and runs it, either returning the
 * parsed reply directly or handing it to a FutureCallback. Most public methods pair with one
 * private builder. The builder fills a parameter map, picks the HTTP method and a path such as
 * user/friends, and names the reply type with a Gson TypeToken. ApiClient runs these ApiRequest
 * objects, while two builders instead assemble Ion requests for AsyncApiClient. Around some calls
 * the class keeps a CacheManager cache in step: list fetches store items under fixed keys or a
 * message hash, and successful deletes and message actions patch those lists. Login and password
 * calls copy credentials and the token into AppSettings only after the server reports success.
 */
package app.api;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import app.api.ApiClient.ApiRequest;
import app.api.ApiClient.HttpMethod;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.BlockAction;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.CircleLists;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.ContentPage;
import ir.lanveto.kowsarnet.service.domain.CountResult;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.IdTitleItem;
import ir.lanveto.kowsarnet.service.domain.ImageInfo;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.IntValue;
import ir.lanveto.kowsarnet.service.domain.ItemList;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.MembershipCounts;
import ir.lanveto.kowsarnet.service.domain.MenuSection;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.service.domain.MessageList;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostPermissionResponse;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.service.domain.PostTypeDeserializer;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import ir.lanveto.kowsarnet.service.domain.SearchCounts;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.schedule.Scheduler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its protected constructor limits direct construction to this package and to subclasses. The
 * context field and the getGson method used below are inherited members.
 */
public class ApiService extends KowsarnetServiceApi {

    /**
     * Configures the default Ion instance, obtained through the inherited context, to parse JSON
     * with a custom Gson. That Gson deserializes Post through PostTypeDeserializer and reads dates
     * as year-month-day, a literal T, the time and then a zone designator (the SimpleDateFormat
     * letter z). Because Ion.getDefault returns the shared default instance, every later Ion
     * request in the process, including those built for AsyncApiClient here, parses with these
     * settings.
     */
    protected ApiService() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Post.class, new PostTypeDeserializer());
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Gson gson = gsonBuilder.create();
        Ion.getDefault(context).configure().setGson(gson);
    }

    /**
     * Sends DELETE wire/delete with the post's id and returns the reply unchanged. The home-feed
     * cache is updated only afterwards, so a failed delete leaves the cached feed as it was.
     */
    @Override
    public BaseResponse<ApiResponse> submitItem(Post post) throws IOException {
        BaseResponse<ApiResponse> response = ApiClient.executeSync(deletePostRequest(post));
        // removeHomePostFromCache acts only when both the outer reply and its inner ApiResponse
        // report success, and then drops the post from the list cached under HomePosts.
        removeHomePostFromCache(post, response);
        return response;
    }

    /**
     * Lists recommended people for one category with GET recommender/persons. The label's name is
     * sent as the name parameter together with offset and limit, and nothing is cached.
     */
    @Override
    public ListResponse<User> fetchPagedList(NamedLabel label, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getPeopleRequest(label, offset, limit));
    }

    /**
     * Searches groups through GET search/entity. The params field is the fixed JSON text with
     * search_type entities and entity_type group, and paging comes from offset and limit.
     */
    @Override
    public BaseResponse<SearchResponse<Group3>> searchPage(String phrase, int offset, int limit) throws IOException {
        return ApiClient.executeSync(searchGroupsRequest(phrase, offset, limit));
    }

    /**
     * Callback form of submitItem. The same DELETE request goes through ApiClient.enqueue, and the
     * wrapper callback updates the home-post cache before passing the exception and reply on. The
     * caller's callback therefore already sees the cache without the deleted post.
     */
    @Override
    public void submitItemAsync(final Post post, final FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(deletePostRequest(post), new FutureCallback<BaseResponse<ApiResponse>>() {
            @Override
            public void onCompleted(Exception e, BaseResponse<ApiResponse> response) {
                // The exception argument is ignored here. On failure the reply is normally null or
                // unsuccessful, and removeHomePostFromCache then leaves the cache untouched.
                removeHomePostFromCache(post, response);
                callback.onCompleted(e, response);
            }
        });
    }

    /**
     * Fetches people categories from GET recommender/categories. On a successful reply their items
     * are stored under PeopleCategories, the key that getAllChannels and findByName read later.
     */
    @Override
    public ListResponse<NamedLabel> getChannels() throws IOException {
        ListResponse<NamedLabel> response = ApiClient.executeSync(getPeopleCategoriesRequest());
        cachePeopleCategories(response);
        return response;
    }

    /**
     * Searches users through GET search/entity with the fixed params search_type entities and
     * entity_type user, paged by offset and limit.
     */
    @Override
    public BaseResponse<SearchResponse<User>> searchPeople(String phrase, int offset, int limit) throws IOException {
        return ApiClient.executeSync(searchPeopleRequest(phrase, offset, limit));
    }

    /**
     * Posts a group action to group/action and returns the permission reply. groupActionRequest
     * adds user_id only for AcceptRequest and KillRequest, so userId has no effect for any other
     * action.
     */
    @Override
    public BaseResponse<PostPermissionResponse> fetchComments(long groupId, int userId, GroupAction action) throws IOException {
        return ApiClient.executeSync(groupActionRequest(groupId, userId, action));
    }

    /**
     * Pages a post's activities from GET wire/activities, filtered by the string form of the
     * Reaction. Any offset other than zero also sends initialized=1, so a first page and later
     * pages differ in their parameters.
     */
    @Override
    public BaseResponse<ContentPage> fetchSubItems(long guid, Reaction filter, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getPostActivitiesRequest(guid, filter, offset, limit));
    }

    /**
     * Searches users by tags through search/entity with search_type tags. tagNames passes through
     * escapeJson before it is placed inside the hand-built JSON, so quotes in it cannot end the
     * string early.
     */
    @Override
    public BaseResponse<SearchResponse<User>> searchByTitle(String phrase, String tagNames, int offset, int limit) throws IOException {
        return ApiClient.executeSync(searchPeopleByTagRequest(phrase, tagNames, offset, limit));
    }

    /**
     * Callback form of fetchComments with no cache work. The caller's callback is handed straight
     * to enqueue.
     */
    @Override
    public void fetchCommentsAsync(long groupId, int userId, GroupAction action, FutureCallback<BaseResponse<PostPermissionResponse>> callback) {
        ApiClient.enqueue(groupActionRequest(groupId, userId, action), callback);
    }

    /**
     * Loads a single post by numeric id from GET wire/get, with view_roles sent as the text true,
     * and delivers the reply to the callback.
     */
    @Override
    public void loadUserAsync(int postId, FutureCallback<BaseResponse<Post>> callback) {
        ApiClient.enqueue(getPostByIdRequest(postId), callback);
    }

    /**
     * Lists group recipients the user can post to that match filter. It uses GET
     * wire/getWriteAccess with type[] group and get_categories as the integer 1, paged by offset
     * and limit.
     */
    @Override
    public ListResponse<GroupInfo> getTagItems(String filter, int offset, int limit) throws IOException {
        return ApiClient.executeSync(searchPostRecipientsRequest(filter, offset, limit));
    }

    /**
     * Posts a message action, addressed either by thread hash or by message guid, to
     * message/action. On success updateMessageCache patches the cached thread, received list and
     * sent list to match the reply.
     */
    @Override
    public BaseResponse<EntityRef> saveSettings(Message message, MessageAction action, boolean byHash) throws IOException {
        BaseResponse<EntityRef> response = ApiClient.executeSync(messageActionRequest(message, action, byHash));
        updateMessageCache(message, action, byHash, response);
        return response;
    }

    /**
     * Asks wire/getWriteAccess for the types circle and access_level, sent as indexed type
     * parameters. The reply is returned without caching, unlike getFavoriteItems.
     */
    @Override
    public ListResponse<GroupInfo> getFavorites() throws IOException {
        return ApiClient.executeSync(getPostCirclesRequest());
    }

    /**
     * Runs GET global/livesearch for term, restricted through match_on[] to thewire_membership,
     * and returns the matching chat groups.
     */
    @Override
    public ListResponse<ChatGroup> getChatGroups(String term) throws IOException {
        return ApiClient.executeSync(liveSearchRequest(term));
    }

    /**
     * Callback form of saveSettings. The message caches are patched inside the wrapper before the
     * caller's callback runs, so the callback sees the updated cache.
     */
    @Override
    public void saveSettingsAsync(final Message message, final MessageAction action, final boolean byHash, final FutureCallback<BaseResponse<EntityRef>> callback) {
        ApiClient.enqueue(messageActionRequest(message, action, byHash), new FutureCallback<BaseResponse<EntityRef>>() {
            @Override
            public void onCompleted(Exception e, BaseResponse<EntityRef> response) {
                updateMessageCache(message, action, byHash, response);
                callback.onCompleted(e, response);
            }
        });
    }

    /**
     * Pages the comments of a post from GET comment/get with view_roles 1. The post id is sent as
     * text.
     */
    @Override
    public ListResponse<Comment> getRelatedItems(Post post, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getPostCommentsRequest(post, offset, limit));
    }

    /**
     * Searches wire posts through search/entity. A containerGuid above zero adds container_guid to
     * the JSON params and narrows the search to that container; zero or a negative value searches
     * every post.
     */
    @Override
    public BaseResponse<SearchResponse<Post>> searchCollections(String phrase, long containerGuid, int offset, int limit) throws IOException {
        return ApiClient.executeSync(searchPostsRequest(phrase, containerGuid, offset, limit));
    }

    /**
     * Renames a circle on the server with PUT user/renameCollection. The cached MyCircles list is
     * not changed here; isRestricted performs that local rename.
     */
    @Override
    public BaseResponse<Group2> updateAccount(Group2 circle, String name) throws IOException {
        return ApiClient.executeSync(renameCollectionRequest(circle, name));
    }

    /**
     * Pages the groups the user can post to from wire/getWriteAccess with type[] group.
     * get_categories is sent as the string 1 here, whereas searchPostRecipientsRequest sends the
     * integer.
     */
    @Override
    public ListResponse<GroupInfo> getNotifications(int offset, int limit) throws IOException {
        return ApiClient.executeSync(getPostGroupRecipientsRequest(offset, limit));
    }

    /**
     * Invites the given user into the group with POST group/invite, sending both ids as text.
     */
    @Override
    public BaseResponse<ApiResponse> sendMessage(Group3 group, User user) throws IOException {
        return ApiClient.executeSync(inviteToGroupRequest(group, user));
    }

    /**
     * Replaces a comment's text with PUT comment/edit. No local comment object or cache is
     * changed.
     */
    @Override
    public BaseResponse<ApiResponse> editComment(Comment comment, String text) throws IOException {
        return ApiClient.executeSync(editCommentRequest(comment, text));
    }

    /**
     * Fetches the latest post recipients from GET wire/latestPostRecipients. The request has no
     * parameters.
     */
    @Override
    public BaseResponse<CircleLists> getBanners() throws IOException {
        return ApiClient.executeSync(getLatestPostRecipientsRequest());
    }

    /**
     * Sends a private message with optional attachments to several users through message/send. A
     * non-null replyTo adds its message hash, so the message joins that thread.
     */
    @Override
    public BaseResponse<ApiResponse> sendMessageToUsers(List<User> recipients, String subject, String body, Message replyTo, List<File> attachments) throws IOException {
        return ApiClient.executeSync(sendMessageRequest(recipients, subject, body, replyTo, attachments));
    }

    /**
     * Callback form of editComment. The callback is passed straight through.
     */
    @Override
    public void editCommentAsync(Comment comment, String text, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(editCommentRequest(comment, text), callback);
    }

    /**
     * Loads one feed page through getPostsRequest and strips null posts from the reply in place.
     * Only for FeedFilter.All, and only on success, does it also feed the home-post cache. A null
     * guid means the newest page, which replaces the cache; any other guid marks an older page,
     * which is appended.
     */
    @Override
    public ListResponse<Post> filterItems(FeedFilter filter, int page, boolean viewRoles, Long entityId,
                                       String category, Integer guid, int limit, String postType) throws IOException {
        ListResponse<Post> response = ApiClient.executeSync(getPostsRequest(filter, page, viewRoles, entityId, category, guid, limit, postType));
        // Nulls are removed before caching, so the cached home feed never gains null entries from
        // this path.
        removeNullItems(response);

        // filter must not be null, because equals is called on it here and toString is called on
        // it in the builder.
        if (filter.equals(FeedFilter.All) && response != null && response.isSuccess()) {
            cacheHomePosts(guid, response.getResult());
        }

        return response;
    }

    /**
     * Posts subject and message to global/viewpoint and returns the untyped reply. No credentials
     * or token are read or stored.
     */
    @Override
    public BaseResponse login(String subject, String message) throws IOException {
        return ApiClient.executeSync(viewpointRequest(subject, message));
    }

    /**
     * Edits a documentation post through wire/save. The builder removes every entry of
     * deletedFiles that also appears in retainedFiles, and it does so in the caller's own list.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> publishPost(String body, String title, String summary, TitledItem type, List<File> files, Integer guid, long documentationGuid, List<String> deletedFiles, List<String> retainedFiles) throws IOException {
        return ApiClient.executeSync(editDocumentationPostRequest(body, title, summary, type, files, guid, documentationGuid, deletedFiles, retainedFiles));
    }

    /**
     * Pages received messages of one type from message/received. On success cacheReceivedMessages
     * stores them under ReceivedMessages followed by the type's text. Offset zero replaces that
     * list and later offsets append to it.
     */
    @Override
    public ListResponse<Message> getCategoryItems(FeedType type, int offset, int limit) throws IOException {
        ListResponse<Message> response = ApiClient.executeSync(getReceivedMessagesRequest(type, offset, limit));
        if (response != null && response.isSuccess()) {
            cacheReceivedMessages(type, offset, response.getItems());
        }

        return response;
    }

    /**
     * Sends the new password and its confirmation to PUT user/updateForceChangePassword. Only a
     * successful reply overwrites the password kept in AppSettings.
     */
    @Override
    public BaseResponse<ActionResponse> register(String password, String confirmation) throws IOException {
        BaseResponse<ActionResponse> response = ApiClient.executeSync(updateForceChangePasswordRequest(password, confirmation));
        if (response != null && response.isSuccess()) {
            AppSettings.getInstance().setPassword(password);
        }

        return response;
    }

    /**
     * Edits a file post through wire/save. Entries of deletedPictures that also appear in
     * keptPictures are removed from the caller's list. renamedFiles is paired with newNames by
     * index.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchPosts(String body, List<String> renamedFiles, List<String> newNames, List<String> keptPictures, List<String> deletedPictures, Integer guid, ProgressCallback callback) throws IOException {
        return ApiClient.executeSync(editFilePostRequest(body, renamedFiles, newNames, keptPictures, deletedPictures, guid, callback));
    }

    /**
     * Fetches menu sections from GET links/get, with no parameters and no caching.
     */
    @Override
    public ListResponse<MenuSection> getDrafts() throws IOException {
        return ApiClient.executeSync(getLinksRequest());
    }

    /**
     * Posts every entry of fields unchanged to user/profileInfo. The map is copied first, so the
     * builder never alters the caller's map.
     */
    @Override
    public BaseResponse<ActionResponse> updateProfile(Map<String, Object> fields) throws IOException {
        return ApiClient.executeSync(updateProfileInfoRequest(fields));
    }

    /**
     * Saves changes to an existing group with POST group/save and sends the icon as the icon file
     * part. See editGroupRequest for how each argument is encoded.
     */
    @Override
    public BaseResponse<GroupCreateResponse> editContent(long groupGuid, File icon, String name, String description, String briefDescription, List<String> interests, int membership, PostingRestriction contentAccessMode, boolean wireEnabled, boolean commentEnabled, boolean commentMembershipEnabled, List<String> owners, List<String> supervisors, List<String> groupCategories) throws IOException {
        return ApiClient.executeSync(editGroupRequest(groupGuid, icon, name, description, briefDescription, interests, membership, contentAccessMode, wireEnabled, commentEnabled, commentMembershipEnabled, owners, supervisors, groupCategories));
    }

    /**
     * Pages sent messages from message/sent. On success cacheSentMessages replaces the
     * SentMessages list at offset zero, or appends to it while the list is still short.
     */
    @Override
    public ListResponse<Message> getHistory(int offset, int limit) throws IOException {
        ListResponse<Message> response = ApiClient.executeSync(getSentMessagesRequest(offset, limit));

        if (response != null && response.isSuccess()) {
            cacheSentMessages(offset, response.getItems());
        }

        return response;
    }

    /**
     * Sends multi-valued profile fields through the Ion-based AsyncApiClient instead of ApiClient.
     * That is why the throws clause also lists authenticator, cancellation, interruption and
     * execution exceptions.
     */
    @Override
    public BaseResponse<ActionResponse> changePassword(Map<String, List<String>> fields) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(updateProfileInfoListsRequest(fields));
    }

    /**
     * Edits an image post through wire/save. deletedPictureIds is joined into one del_pic string.
     * When that list is empty only body and guid are sent.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> followUsers(String body, List<Long> deletedPictureIds, long guid, ProgressCallback callback) throws IOException {
        return ApiClient.executeSync(editImagePostRequest(body, deletedPictureIds, guid, callback));
    }

    /**
     * Pages the top-ranked users from GET fullrate/topUsers. The builder fixes days_count at 5.
     */
    @Override
    public ListResponse<RankingEntry> getRankings(int offset, int limit) throws IOException {
        return ApiClient.executeSync(getTopUsersRequest(offset, limit));
    }

    /**
     * Toggles the pinned state of a post in its group with PUT wire/pinGroup. The builder sends
     * the negation of post.isPinGroup(). In debug mode the whole reply is logged as JSON through
     * the inherited getGson.
     */
    @Override
    public BaseResponse<ApiResponse> likeItem(Post post) throws IOException {
        BaseResponse<ApiResponse> response = ApiClient.executeSync(togglePinGroupPostRequest(post));
        if (ApiUrls.debugMode) {
            Log.e("LOG", "togglePinGroupPost res: " + getGson().toJson(response));
        }
        return response;
    }

    /**
     * Edits a media post through wire/save. The media title is escaped for JSON and the media guid
     * is inserted as given.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> createComment(String body, String mediaGuid, String mediaTitle, Integer guid, ProgressCallback callback) throws IOException {
        return ApiClient.executeSync(editMediaPostRequest(body, mediaGuid, mediaTitle, guid, callback));
    }

    /**
     * Builds a link preview in two dependent steps. sharing/urlResult is called first, and only
     * when it succeeds does the images key from its result drive a second call to
     * sharing/imagesUrl. The second member of the returned pair is null when the first call fails,
     * so callers must check both members.
     */
    @Override
    public Pair<BaseResponse<LinkPreview>, BaseResponse<ImageSearchResult>> getChatStreams(String url) throws IOException {
        BaseResponse<LinkPreview> response = ApiClient.executeSync(getUrlResultRequest(url));
        BaseResponse<ImageSearchResult> imageResponse = response != null && response.isSuccess()
                ? ApiClient.executeSync(getImagesUrlRequest(url, response.getResult().getImagesKey()))
                : null;

        return new Pair<>(response, imageResponse);
    }

    /**
     * Toggles whether a post accepts comments with PUT wire/commentAction, sending only the post
     * id.
     */
    @Override
    public BaseResponse<ApiResponse> unlikeItem(Post post) throws IOException {
        return ApiClient.executeSync(togglePostCommentingRequest(post));
    }

    /**
     * Edits a poll post through wire/save. Answers that already exist in existingAnswers are
     * removed from the caller's answers list. Only the remaining new answers are sent.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchPeople(String body, Integer guid, List<String> existingAnswers, List<String> answers, ProgressCallback callback) throws IOException {
        return ApiClient.executeSync(editPollPostRequest(body, guid, existingAnswers, answers, callback));
    }

    /**
     * Fetches the profile form configuration from GET amoozesh/profileFields, with no parameters.
     */
    @Override
    public BaseResponse<FormConfig> getSettings() throws IOException {
        return ApiClient.executeSync(getProfileFieldsRequest());
    }

    /**
     * Callback form of unlikeItem. The callback is passed straight through.
     */
    @Override
    public void unlikeItemAsync(Post post, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(togglePostCommentingRequest(post), callback);
    }

    /**
     * Replaces the body of an existing post through wire/save, with a params object that only sets
     * edit to true.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> shareItem(Post post, String body) throws IOException {
        return ApiClient.executeSync(editPostRequest(post, body));
    }

    /**
     * Pages the friends of user from GET user/friends with view_roles 1. A null user sends no id
     * parameter.
     */
    @Override
    public ListResponse<User> getItemReplies(User user, boolean includeLists, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getUserFriendsRequest(user, includeLists, offset, limit));
    }

    /**
     * Sends PUT wire/release with the post's id and returns the reply. No cache is touched.
     */
    @Override
    public BaseResponse<ApiResponse> deleteItem(Post post) throws IOException {
        return ApiClient.executeSync(releasePostRequest(post));
    }

    /**
     * Moves a post into another parent category of its group with PUT group/editParentCategory.
     * post.getGroup() must be non-null, because its id becomes group_id.
     */
    @Override
    public BaseResponse<ApiResponse> reportItem(Post post, String category) throws IOException {
        return ApiClient.executeSync(editPostCategoryRequest(post, category));
    }

    /**
     * Callback form of getItemReplies. The same user/friends request runs through enqueue.
     */
    @Override
    public void getItemRepliesAsync(User user, boolean includeLists, int offset, int limit, FutureCallback<ListResponse<User>> callback) {
        ApiClient.enqueue(getUserFriendsRequest(user, includeLists, offset, limit), callback);
    }

    /**
     * Fetches the app list. A non-null reply is returned and, if successful, stored whole under
     * WhcApps. When the reply is null the cached copy from getTrending is returned instead. If
     * nothing was cached yet, that fallback throws CacheException.
     */
    @Override
    public ListResponse<AppInfo> getNewsFeed(int offset, int limit) throws CacheException, IOException {
        ListResponse<AppInfo> response = ApiClient.executeSync(getAppListRequest(offset, limit));
        if (response != null) {
            cacheAppList(response);
        } else {
            response = getTrending();
        }
        return response;
    }

    /**
     * Replaces only the text of a post through wire/save, sending body and guid.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchItems(String body, Integer guid, ProgressCallback callback) throws IOException {
        return ApiClient.executeSync(editPostTextRequest(body, guid, callback));
    }

    /**
     * Asks user/friends for a count instead of a list, with count=1, and delivers the IntValue
     * reply to the callback.
     */
    @Override
    public void deleteItemAsync(User user, FutureCallback<IntValue> callback) {
        ApiClient.enqueue(getUserFriendsCountRequest(user), callback);
    }

    /**
     * Renames the matching circle inside the cached MyCircles list and writes the list back. The
     * circle must already be in the list, since indexOf matches it by equals. The method returns
     * false only when the cache holds no circle list, which makes getAllFollowers throw.
     */
    @Override
    public boolean isRestricted(Group2 circle) {
        try {
            List<Group2> list = getAllFollowers();
            list.get(list.indexOf(circle)).setName(circle.getName());
            CacheManager.getInstance().put("MyCircles", list);

            return true;
        } catch (CacheException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Edits a shared-link post through wire/save. The two flags are written as JSON booleans that
     * tell the server whether to drop the shared image and the description.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchGroups(String body, Integer guid, boolean deleteDescription, boolean deleteImage, ProgressCallback callback) throws IOException {
        return ApiClient.executeSync(editSharedPostRequest(body, guid, deleteDescription, deleteImage, callback));
    }

    /**
     * Pages the users who list the given user as a friend, from GET user/friendsOf. A null user
     * sends no id.
     */
    @Override
    public ListResponse<User> getGroupMembers(User user, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getUserFriendsOfRequest(user, offset, limit));
    }

    /**
     * Sets which circles a friend belongs to with PUT user/changeCollectionStatus. The friend's id
     * and the indexed circle ids are sent. The cache is not changed.
     */
    @Override
    public BaseResponse blockUsers(List<Group2> circles, User friend) throws IOException {
        return ApiClient.executeSync(changeCollectionStatusRequest(circles, friend));
    }

    /**
     * Pages image entries from GET advertisement/get, using offset and limit only.
     */
    @Override
    public ListResponse<ImageInfo> getBlockedUsers(int offset, int limit) throws IOException {
        return ApiClient.executeSync(getAdvertisementRequest(offset, limit));
    }

    /**
     * Counts the users who list the given user as a friend, with user/friendsOf and count=1, and
     * returns an IntValue through the callback.
     */
    @Override
    public void removeItemAsync(User user, FutureCallback<IntValue> callback) {
        ApiClient.enqueue(getUserFriendsOfCountRequest(user), callback);
    }

    /**
     * Fetches module links from user/mappingServices for the stored username. On success the
     * result is stored under Mapping, which getCompletion reads.
     */
    @Override
    public BaseResponse<ModuleLinks> getCurrentUser() throws IOException {
        BaseResponse<ModuleLinks> response = ApiClient.executeSync(getMappingServicesRequest());
        if (response != null && response.isSuccess()) {
            cacheMapping(response.getResult());
        }
        return response;
    }

    /**
     * Checks an app version through GET global/checkVersion. The version number is sent only when
     * appName matches this app's package name; see checkVersionRequest.
     */
    @Override
    public BaseResponse<AppVersion> getAd(int version, String appName) throws IOException {
        return ApiClient.executeSync(checkVersionRequest(version, appName));
    }

    /**
     * Asks group/userGroupsCount for the counts of joined, owned and supervised groups of a user,
     * delivered through the callback.
     */
    @Override
    public void reportComment(User user, FutureCallback<BaseResponse<MembershipCounts>> callback) {
        ApiClient.enqueue(getUserGroupsCountRequest(user), callback);
    }

    /**
     * Uploads a new avatar for the current user to user/changeAvatar as the avatar file part.
     */
    @Override
    public BaseResponse uploadFile(File avatar) throws IOException {
        return ApiClient.executeSync(updateUserAvatarRequest(avatar));
    }

    /**
     * Returns the circle list cached under MyCircles. If the key is absent it throws
     * CacheException instead of returning null or an empty list, so callers can tell whether the
     * list was ever loaded.
     */
    @Override
    public List<Group2> getAllFollowers() throws CacheException {
        if (!CacheManager.getInstance().contains("MyCircles")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("MyCircles", new TypeToken<List<Group2>>() {
        });
    }

    /**
     * Fetches a user profile from GET user/profile. byUsername decides whether the id parameter
     * carries the name or the numeric id.
     */
    @Override
    public BaseResponse<UserProfile2> getItemStats(User user, boolean byUsername) throws IOException {
        return ApiClient.executeSync(getUserProfileRequest(user, byUsername));
    }

    /**
     * Posts the given profile fields to user/saveProfile together with the current user's id taken
     * from AppSettings.
     */
    @Override
    public BaseResponse<ApiResponse> updateSettings(Map<String, String> fields) throws IOException {
        return ApiClient.executeSync(saveProfileRequest(fields));
    }

    /**
     * Reads a message list cached under any key. Callers in this class pass a thread's message
     * hash. An absent key raises CacheException.
     */
    @Override
    public List<Message> getChannelItems(String cacheKey) throws CacheException {
        if (!CacheManager.getInstance().contains(cacheKey)) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get(cacheKey, new TypeToken<List<Message>>() {
        });
    }

    /**
     * Fetches a profile from user/profile using only a token, sent under the parameter name
     * auth.token.
     */
    @Override
    public BaseResponse<UserProfile2> getItemStatsById(String token) throws IOException {
        return ApiClient.executeSync(getProfileByTokenRequest(token));
    }

    /**
     * Uploads file to media/upload through AsyncApiClient and Ion, reporting upload progress to
     * callback when one is given. The reply's result is a string.
     */
    @Override
    public BaseResponse<String> downloadFile(File file, ProgressCallback callback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(uploadMediaRequest(file, callback));
    }

    /**
     * Returns the group list cached under MyGroups, or throws CacheException when that key is
     * absent.
     */
    @Override
    public List<Group3> getAllCategories() throws CacheException {
        if (!CacheManager.getInstance().contains("MyGroups")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("MyGroups", new TypeToken<List<Group3>>() {
        });
    }

    /**
     * Callback form of getItemStats. The same profile request runs through enqueue.
     */
    @Override
    public void setItemFlag(User user, boolean byUsername, FutureCallback<BaseResponse<UserProfile2>> callback) {
        ApiClient.enqueue(getUserProfileRequest(user, byUsername), callback);
    }

    /**
     * Uploads file to media/upload through ApiClient. It uses the file part name upl, like
     * downloadFile, but takes a ProgressRequestBody for progress instead of an Ion callback.
     */
    @Override
    public BaseResponse<String> uploadFileSync(File file, ProgressRequestBody progress) throws IOException {
        return ApiClient.executeSync(uploadFileRequest(file, progress));
    }

    /**
     * Returns the people categories cached under PeopleCategories, or throws CacheException when
     * getChannels has not stored them.
     */
    @Override
    public List<NamedLabel> getAllChannels() throws CacheException {
        if (!CacheManager.getInstance().contains("PeopleCategories")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("PeopleCategories", new TypeToken<List<NamedLabel>>() {
        });
    }

    /**
     * Fetches the user's own and supervised groups from groups/get and delivers them through the
     * callback.
     */
    @Override
    public void getItemsAsync(User user, FutureCallback<ListResponse<Group3>> callback) {
        ApiClient.enqueue(getUserGroupsRequest(user), callback);
    }

    /**
     * Sends a block action for a user with PUT user/block. The action's text and the raw long id
     * are sent.
     */
    @Override
    public BaseResponse<ApiResponse> sendRequest(BlockAction action, long userId) throws IOException {
        return ApiClient.executeSync(blockUserRequest(action, userId));
    }

    /**
     * Scans the cached people categories for the first label whose name equals name exactly, with
     * case counting. Both an absent cache and the lack of any match throw CacheException, so a
     * null return never happens.
     */
    @Override
    public NamedLabel findByName(String name) throws CacheException {
        if (!CacheManager.getInstance().contains("PeopleCategories")) {
            throw new CacheException();
        }
        for (NamedLabel label : CacheManager.getInstance().get("PeopleCategories", new TypeToken<List<NamedLabel>>() {
        })) {
            if (label.getName().equals(name))
                return label;
        }
        throw new CacheException();
    }

    /**
     * Returns the whole ListResponse cached under WhcApps, including its success flag. getNewsFeed
     * uses it as its fallback.
     */
    @Override
    public ListResponse<AppInfo> getTrending() throws CacheException {
        if (!CacheManager.getInstance().contains("WhcApps")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("WhcApps", new TypeToken<ListResponse<AppInfo>>() {
        });
    }

    /**
     * Votes in the post's first poll through poll/vote. voteOnPollRequest checks the number of
     * choices and throws IllegalArgumentException before any request is made.
     */
    @Override
    public BaseResponse sendBatch(PollPost post, List<Poll.PollChoice> selectedChoices) throws IOException {
        return ApiClient.executeSync(voteOnPollRequest(post, selectedChoices));
    }

    /**
     * Posts a comment through comment/save. On success the reply is given a local Comment built
     * from the new record id, the current user from AppSettings, the device's current time and the
     * sent text, so callers receive the new comment object without refetching.
     */
    @Override
    public BaseResponse<ApiResponse> addComment(Post post, String text) throws IOException {
        BaseResponse<ApiResponse> response = ApiClient.executeSync(commentRequest(post, text));
        if (response != null && response.isSuccess()) {
            Comment newComment = new Comment(response.getResult().getNewRecordId(), AppSettings.getInstance().getPersonInfo(), Calendar.getInstance().getTime(), text);
            response.getResult().setEntity(newComment);
        }

        return response;
    }

    /**
     * Returns the home feed cached under HomePosts, or throws CacheException when no feed page has
     * been cached.
     */
    @Override
    public List<Post> getAllItems() throws CacheException {
        if (!CacheManager.getInstance().contains("HomePosts")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("HomePosts", new TypeToken<List<Post>>() {
        });
    }

    /**
     * Tells GET recommender/ignore to stop recommending the given user, with the guid and a
     * caller-chosen type string.
     */
    @Override
    public BaseResponse<ApiResponse> setComment(User user, String type) throws IOException {
        return ApiClient.executeSync(ignoreRecommendRequest(user, type));
    }

    /**
     * Callback form of addComment. It attaches the local Comment only when the reply and its
     * result are both non-null and the reply reports success.
     */
    @Override
    public void addCommentAsync(Post post, final String text, final FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(commentRequest(post, text), new FutureCallback<BaseResponse<ApiResponse>>() {
            @Override
            public void onCompleted(Exception e, BaseResponse<ApiResponse> response) {
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    Comment newComment = new Comment(response.getResult().getNewRecordId(), AppSettings.getInstance().getPersonInfo(), Calendar.getInstance().getTime(), text);
                    response.getResult().setEntity(newComment);
                }
                callback.onCompleted(e, response);
            }
        });
    }

    /**
     * Reads received messages cached for one type. The key is ReceivedMessages followed by
     * type.toString(), so a type whose text is inbox is stored under ReceivedMessagesinbox.
     */
    @Override
    public List<Message> getSubcategories(FeedType type) throws CacheException {
        String cacheKey = "ReceivedMessages" + type.toString();
        if (!CacheManager.getInstance().contains(cacheKey)) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get(cacheKey, new TypeToken<List<Message>>() {
        });
    }

    /**
     * Posts the comment's id to like/action without a like_type and returns the reply. likeRequest
     * uses the same endpoint as post likes.
     */
    @Override
    public BaseResponse<ApiResponse> unlikeComment(Comment comment) throws IOException {
        return ApiClient.executeSync(likeRequest(comment.getId()));
    }

    /**
     * Creates a group with POST group/save and sends the icon file. Unlike editContent, no
     * group_guid or edit-only settings are sent.
     */
    @Override
    public BaseResponse<GroupCreateResponse> uploadContent(File icon, String name, String description, String briefDescription, List<String> interests, int membership) throws IOException {
        return ApiClient.executeSync(addGroupRequest(icon, name, description, briefDescription, interests, membership));
    }

    /**
     * Returns the message list cached under SentMessages, or throws CacheException when it is
     * absent.
     */
    @Override
    public List<Message> getAllLanguages() throws CacheException {
        if (!CacheManager.getInstance().contains("SentMessages")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("SentMessages", new TypeToken<List<Message>>() {
        });
    }

    /**
     * Callback form of unlikeComment. The callback is passed straight through.
     */
    @Override
    public void unlikeCommentAsync(Comment comment, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(likeRequest(comment.getId()), callback);
    }

    /**
     * Creates a circle named name with POST user/addCollection and returns the new Group2. The
     * cache is not updated; isBlocked adds to the cached list.
     */
    @Override
    public BaseResponse<Group2> getFileInfo(String name) throws IOException {
        return ApiClient.executeSync(addCollectionRequest(name));
    }

    /**
     * Lists the members of one circle by id from GET user/collectionMembers.
     */
    @Override
    public ListResponse<User> getThreads(long id) throws IOException {
        return ApiClient.executeSync(getCollectionMembersRequest(id));
    }

    /**
     * Likes a post with POST like/action, sending the post id and the caller's like type.
     */
    @Override
    public BaseResponse<ApiResponse> editItem(Post post, String likeType) throws IOException {
        return ApiClient.executeSync(likePostRequest(post.getId(), likeType));
    }

    /**
     * Appends circle to the cached MyCircles list and writes it back. No duplicate check is made,
     * so adding the same circle twice stores it twice. The method returns false only when no list
     * is cached.
     */
    @Override
    public boolean isBlocked(Group2 circle) {
        try {
            List<Group2> list = getAllFollowers();
            list.add(circle);
            CacheManager.getInstance().put("MyCircles", list);

            return true;
        } catch (CacheException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the user's circles from GET user/collections. On success their items replace the
     * list under MyCircles, which the local add, rename and remove helpers then edit.
     */
    @Override
    public ListResponse<Group2> getBlockedList() throws IOException {
        ListResponse<Group2> response = ApiClient.executeSync(getCollectionsRequest());
        cacheCollections(response);
        return response;
    }

    /**
     * Callback form of editItem. The callback is passed straight through.
     */
    @Override
    public void editItemAsync(Post post, String likeType, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(likePostRequest(post.getId(), likeType), callback);
    }

    /**
     * Creates a documentation post through wire/save and sends files under the part name
     * documentation[]. The recipient's category, when set, goes next to the extension object as
     * parent_category.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> publishPost(String body, String title, String summary, TitledItem type, List<File> files, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addDocumentationPostRequest(body, title, summary, type, files, recipient, reshareId));
    }

    /**
     * Lists cities of one province from GET user/cities. The province id is sent as given.
     */
    @Override
    public ListResponse<IdTitleItem> getWalletItems(String provinceId) throws IOException {
        return ApiClient.executeSync(getCitiesRequest(provinceId));
    }

    /**
     * Logs in through auth/gettoken. The remember flag goes to the ApiRequest itself rather than
     * into the parameters. Only a successful reply stores the username, the password and the
     * returned token in AppSettings and clears the logged-out flag. A failed login changes
     * nothing.
     */
    @Override
    public StringValue requestToken(String username, String password, boolean remember) throws IOException {
        StringValue response = ApiClient.executeSync(loginRequest(username, password, remember));
        if (response != null && response.isSuccess()) {
            AppSettings.getInstance().setUsername(username);
            AppSettings.getInstance().setPassword(password);
            // The token is the reply's string value, which is the credential later requests depend
            // on; clearCache empties it again.
            AppSettings.getInstance().setKeyToken(response.getStringValue());
            AppSettings.getInstance().setLogOutKowsarnet(false);
        }

        return response;
    }

    /**
     * Creates a file post through wire/save. Files are sent under attachments[], and their display
     * names are sent as indexed file_name parameters in the same order.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchCollectionsByTag(String body, List<File> files, List<String> fileNames, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addFilePostRequest(body, files, fileNames, recipient, reshareId));
    }

    /**
     * Callback form of requestToken. It stores credentials only if the reply is successful and its
     * result is non-null, a stricter check than the direct version.
     */
    @Override
    public void requestTokenAsync(final String username, final String password, boolean remember, final FutureCallback<StringValue> callback) {
        ApiClient.enqueue(loginRequest(username, password, remember), new FutureCallback<StringValue>() {
            @Override
            public void onCompleted(Exception e, StringValue response) {
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    AppSettings.getInstance().setUsername(username);
                    AppSettings.getInstance().setPassword(password);
                    AppSettings.getInstance().setKeyToken(response.getStringValue());
                    AppSettings.getInstance().setLogOutKowsarnet(false);
                }
                callback.onCompleted(e, response);
            }
        });
    }

    /**
     * Sends a friend request for user with POST user/addFriend.
     */
    @Override
    public BaseResponse<ApiResponse> followUser(User user) throws IOException {
        return ApiClient.executeSync(addFriendRequest(user));
    }

    /**
     * Fetches the initial account settings from GET global/initialize, with no parameters.
     */
    @Override
    public BaseResponse<AccountSettings> getSession() throws IOException {
        return ApiClient.executeSync(getInitializeRequest());
    }

    /**
     * Fetches the joined groups from GET groups/joined. Any non-null reply goes to cacheMyGroups,
     * which stores the items under MyGroups only on success.
     */
    @Override
    public ListResponse<Group3> getLocations() throws IOException {
        ListResponse<Group3> response = ApiClient.executeSync(getJoinedGroupsRequest());
        if (response != null) {
            cacheMyGroups(response);
        }
        return response;
    }

    /**
     * Creates a post that suggests a group. With a groupGuid of zero the builder sends no params
     * at all, so no group suggestion extension and no parent category are included.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchByRange(String body, SendRequest recipient, long groupGuid) throws IOException {
        return ApiClient.executeSync(addGroupPostRequest(body, recipient, groupGuid));
    }

    /**
     * Fetches one group by id from GET group/get.
     */
    @Override
    public BaseResponse<Group3> getUserProfile(long groupId) throws IOException {
        return ApiClient.executeSync(getGroupRequest(groupId));
    }

    /**
     * Fetches the circles the user can post to. On success cachePostRecipients stores them under
     * PostRecipients as a pair, split by whether each recipient has a nonzero id.
     */
    @Override
    public ListResponse<GroupInfo> getFavoriteItems() throws IOException {
        ListResponse<GroupInfo> response = ApiClient.executeSync(getWriteAccessCirclesRequest());
        cachePostRecipients(response);
        return response;
    }

    /**
     * Appends group to the cached MyGroups list and writes it back, with no duplicate check. It
     * returns false only when no group list is cached.
     */
    @Override
    public boolean isFavorite(Group3 group) {
        try {
            List<Group3> list = getAllCategories();
            list.add(group);
            CacheManager.getInstance().put("MyGroups", list);

            return true;
        } catch (CacheException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pages group subjects from GET groups/subjects.
     */
    @Override
    public ListResponse<Label> getPlaylists(int offset, int limit) throws IOException {
        return ApiClient.executeSync(getGroupSubjectsRequest(offset, limit));
    }

    /**
     * Registers a push-notification id and token with POST global/registerPushNotificationId.
     */
    @Override
    public BaseResponse createPlaylist(String id, String token) throws IOException {
        return ApiClient.executeSync(registerPushNotificationRequest(id, token));
    }

    /**
     * Creates an image post through wire/save and sends the images under the part name images[].
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchArchive(String body, List<File> images, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addImagePostRequest(body, images, recipient, reshareId));
    }

    /**
     * Lists a group's internal categories from GET group/getInternalCategories.
     */
    @Override
    public ListResponse<Group> getNotificationSettings(long groupId) throws IOException {
        return ApiClient.executeSync(getInternalCategoriesRequest(groupId));
    }

    /**
     * Deletes a circle with DELETE user/removeCollection. The cached list is left alone;
     * isBlockedBy removes the circle locally.
     */
    @Override
    public BaseResponse<ApiResponse> blockUser(Group2 circle) throws IOException {
        return ApiClient.executeSync(removeCollectionRequest(circle));
    }

    /**
     * Creates a media post through wire/save. The media file is not uploaded here; only its file
     * name and title travel inside the JSON params.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchFiles(String body, String fileName, String mediaTitle, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addMediaPostRequest(body, fileName, mediaTitle, recipient, reshareId));
    }

    /**
     * Pages the members of a group from GET group/members with view_roles 1.
     */
    @Override
    public ListResponse<User> getPlaylistItems(Group3 group, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getGroupMembersRequest(group, offset, limit));
    }

    /**
     * Removes circle from the cached MyCircles list, matched by equals. The list is written back
     * and true returned only when something was removed. An absent circle or an absent cache both
     * give false.
     */
    @Override
    public boolean isBlockedBy(Group2 circle) {
        try {
            List<Group2> list = getAllFollowers();
            if (list.remove(circle)) {
                CacheManager.getInstance().put("MyCircles", list);
                return true;
            }
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a poll post through wire/save with the question, the poll type's text and every
     * answer quoted and escaped.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchByFilter(String body, String question, PollType pollType, List<String> answers, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addPollPostRequest(body, question, pollType, answers, recipient, reshareId));
    }

    /**
     * Pages pending membership requests of a group from GET group/membershipRequests.
     */
    @Override
    public ListResponse<UserProfile> getAlbumItems(Group3 group, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getMembershipRequestsRequest(group, offset, limit));
    }

    /**
     * Removes a friend with DELETE user/removeFriend.
     */
    @Override
    public BaseResponse<ApiResponse> unfollowUser(User user) throws IOException {
        return ApiClient.executeSync(removeFriendRequest(user));
    }

    /**
     * Creates a plain text post through wire/save. The params field is added only when the
     * recipient has a category.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchCategory(String body, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addPostRequest(body, recipient, reshareId));
    }

    /**
     * Pages groups of one category from groups/get. The category's id is sent as the name
     * parameter, the same parameter the subject and user queries use.
     */
    @Override
    public ListResponse<Group3> getAlbumPhotos(Group category, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getGroupsByCategoryRequest(category.getId(), offset, limit));
    }

    /**
     * Removes group from the cached MyGroups list, matched by equals. It writes back and returns
     * true only when the group was present, and false otherwise or when nothing is cached.
     */
    @Override
    public boolean isLiked(Group3 group) {
        try {
            List<Group3> list = getAllCategories();
            if (list.remove(group)) {
                CacheManager.getInstance().put("MyGroups", list);
                return true;
            }
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a shared-link post through wire/save. The URL, image, favicon, title and description
     * are each escaped into the JSON params.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> submitForm(String body, String shareUrl, String imageUrl, String faviconUrl, String title, String description, SendRequest recipient, Integer reshareId) throws IOException {
        return ApiClient.executeSync(addSharedPostRequest(body, shareUrl, imageUrl, faviconUrl, title, description, recipient, reshareId));
    }

    /**
     * Pages groups of one subject from groups/get, sending the subject's name as name.
     */
    @Override
    public ListResponse<Group3> getReplies(Label subject, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getGroupsBySubjectRequest(subject, offset, limit));
    }

    /**
     * Removes member from group with DELETE group/removeMember.
     */
    @Override
    public BaseResponse<ApiResponse> moveItem(Group3 group, User member) throws IOException {
        return ApiClient.executeSync(removeGroupMemberRequest(group, member));
    }

    /**
     * Sends POST agreement/add with no parameters and returns the reply. It does not clear any
     * local state; clearCache does that.
     */
    @Override
    public BaseResponse<ApiResponse> logout() throws IOException {
        return ApiClient.executeSync(addAgreementRequest());
    }

    /**
     * Pages groups from groups/get by the list name given. A userId of zero leaves out user_id.
     */
    @Override
    public ListResponse<Group3> getSeasons(long userId, String name, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getGroupsByUserRequest(userId, name, offset, limit));
    }

    /**
     * Renames a group's internal category with POST group/replaceInternalCategories, sending the
     * new and old names.
     */
    @Override
    public BaseResponse getEpisodes(long groupId, String category, String oldCategory) throws IOException {
        return ApiClient.executeSync(replaceInternalCategoriesRequest(groupId, category, oldCategory));
    }

    /**
     * Turns notifications for one group on or off with PUT group/notificationSetting. The flag is
     * sent as 1 or 0.
     */
    @Override
    public void setVisibility(long groupId, boolean subscribe, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(setGroupNotificationRequest(groupId, subscribe), callback);
    }

    /**
     * Fetches group categories from GET groups/categories and, on success, stores their items
     * under GroupCategories.
     */
    @Override
    public ListResponse<Group> getLanguages() throws IOException {
        ListResponse<Group> response = ApiClient.executeSync(getGroupsCategoriesRequest());
        cacheGroupCategories(response);
        return response;
    }

    /**
     * Reports a comment through POST report/add with the comment's id, a title and a description.
     */
    @Override
    public BaseResponse<ApiResponse> approveRequest(Comment comment, String title, String description) throws IOException {
        return ApiClient.executeSync(reportRequest(comment.getId(), title, description));
    }

    /**
     * Changes the password with PUT user/changePassword after sending the current one. Only on
     * success is the new password written to AppSettings.
     */
    @Override
    public BaseResponse createAccount(String currentPassword, String password, String confirmation) throws IOException {
        BaseResponse response = ApiClient.executeSync(changePasswordRequest(currentPassword, password, confirmation));
        if (response != null && response.isSuccess()) {
            AppSettings.getInstance().setPassword(password);
        }
        return response;
    }

    /**
     * Fetches the count of pending group invitations from GET group/countInvitation and delivers
     * it through the callback.
     */
    @Override
    public void getVersionInfo(FutureCallback<CountResult> callback) {
        ApiClient.enqueue(getInvitationCountRequest(), callback);
    }

    /**
     * Reports a post through the same report/add request used for comments and users, keyed by the
     * post's id.
     */
    @Override
    public BaseResponse<ApiResponse> moderateItem(Post post, String title, String description) throws IOException {
        return ApiClient.executeSync(reportRequest(post.getId(), title, description));
    }

    /**
     * Opens or closes the post's first poll with GET poll/changeStatus, sending open or close.
     */
    @Override
    public BaseResponse<ApiResponse> setMute(PollPost post, boolean open) throws IOException {
        return ApiClient.executeSync(changePollStatusRequest(post, open));
    }

    /**
     * Pages posts carrying one tag from GET wire/getPostByTag.
     */
    @Override
    public BaseResponse<SearchResponse<Post>> searchFeed(String tag, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getPostsByTagRequest(tag, offset, limit));
    }

    /**
     * Callback form of moderateItem. The callback is passed straight through.
     */
    @Override
    public void moderateItemAsync(Post post, String title, String description, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(reportRequest(post.getId(), title, description), callback);
    }

    /**
     * Callback form of setMute. The callback is passed straight through.
     */
    @Override
    public void setMuteAsync(PollPost post, boolean open, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(changePollStatusRequest(post, open), callback);
    }

    @Override
    public BaseResponse<ApiResponse> submitComment(User user, String title, String description) throws IOException {
        // The report text carries a link to the reported profile
        String reportText = ApiUrls.getWebUrl() + "profile/" + user.getUserName() + "\n" + description;
        // For a user named ali the text becomes the web URL, then profile/ali, a newline and then
        // the description. The user's numeric id goes in as the reported id.
        return ApiClient.executeSync(reportRequest(user.getId(), title, reportText));
    }

    /**
     * Asks GET user/checkForceChangePassword for the password rules of one form type.
     */
    @Override
    public BaseResponse<PasswordPolicy> getUserSettings(String formType) throws IOException {
        return ApiClient.executeSync(checkForceChangePasswordRequest(formType));
    }

    /**
     * Returns the module links cached under Mapping by getCurrentUser, or throws CacheException
     * when absent.
     */
    @Override
    public ModuleLinks getCompletion() throws CacheException {
        if (!CacheManager.getInstance().contains("Mapping")) {
            throw new CacheException();
        }
        return CacheManager.getInstance().get("Mapping", new TypeToken<ModuleLinks>() {
        });
    }

    /**
     * Requests a password reset for username with POST user/resetPassword. The verification
     * method's text goes in as type, along with the validator.
     */
    @Override
    public BaseResponse<ApiResponse> sendMessageTo(String username, VerificationMethod method, String validator) throws IOException {
        return ApiClient.executeSync(resetPasswordRequest(username, method, validator));
    }

    /**
     * Wipes local session state. It flushes the whole cache, clears the stored person info, sets
     * the stored token to the empty string and cancels scheduled alarms. No server request is
     * made.
     */
    @Override
    public void clearCache() {
        CacheManager.getInstance().flush();
        AppSettings.getInstance().clearPersonInfo();
        AppSettings.getInstance().setKeyToken("");
        Scheduler.getInstance().cancelAllAlarms();
    }

    /**
     * Pages the messages of one thread from message/get. On success cacheMessages stores them
     * under the hash of the first message, which getChannelItems and updateMessageCache read.
     */
    @Override
    public ListResponse<Message> fetchThreadMessages(long id, int offset, int limit) throws IOException {
        ListResponse<Message> response = ApiClient.executeSync(getMessageByIdRequest(id, offset, limit));

        if (response != null && response.isSuccess()) {
            cacheMessages(response.getItems());
        }

        return response;
    }

    /**
     * Adds or edits a group's internal category with POST group/saveInternalCategories. old_value
     * is sent only for EditType.Edit.
     */
    @Override
    public BaseResponse<ActionResponse> reportUser(long groupId, String category, String oldValue, EditType type) throws IOException {
        return ApiClient.executeSync(saveInternalCategoriesRequest(groupId, category, oldValue, type));
    }

    /**
     * Deletes the comment with DELETE comment/delete, sending only its id.
     */
    @Override
    public BaseResponse<ApiResponse> likeComment(Comment comment) throws IOException {
        return ApiClient.executeSync(deleteCommentRequest(comment));
    }

    /**
     * Fetches unread messages up to limit from GET message/unread. A null type is sent as all.
     */
    @Override
    public void getCategoryAsync(FeedType type, int limit, FutureCallback<BaseResponse<MessageList>> callback) {
        ApiClient.enqueue(getUnreadMessagesRequest(type, limit), callback);
    }

    /**
     * Runs a combined search on search/entity with search_type all and a fixed limit of 3,
     * returning per-kind counts.
     */
    @Override
    public BaseResponse<SearchCounts> getDetails(String phrase) throws IOException {
        return ApiClient.executeSync(searchEntityRequest(phrase));
    }

    /**
     * Callback form of likeComment. It runs the same delete request.
     */
    @Override
    public void likeCommentAsync(Comment comment, FutureCallback<BaseResponse<ApiResponse>> callback) {
        ApiClient.enqueue(deleteCommentRequest(comment), callback);
    }

    /**
     * Pages the most used tags from GET wire/mostUsedTags/get.
     */
    @Override
    public ListResponse<TagInfo> getPromotions(int offset, int limit) throws IOException {
        return ApiClient.executeSync(getMostUsedTagsRequest(offset, limit));
    }

    /**
     * Searches hashtags through GET wire/search. The tag is prefixed with #, so news becomes
     * #news. limit is sent as an integer rather than text.
     */
    @Override
    public ListResponse<ValueCount> getAds(String tag, int limit) throws IOException {
        return ApiClient.executeSync(searchHashTagRequest(tag, limit));
    }

    /**
     * Deletes a whole group with DELETE group/delete, sending the id as group_guid.
     */
    @Override
    public BaseResponse<ActionResponse> getCountFor(long groupId) throws IOException {
        return ApiClient.executeSync(deleteGroupRequest(groupId));
    }

    /**
     * Fetches popular video summaries from GET media/popular, with no parameters.
     */
    @Override
    public BaseResponse<ItemList<PostSummary2>> getFeatured() throws IOException {
        return ApiClient.executeSync(getPopularVideosRequest());
    }

    @Override
    public ListResponse<User> searchUsers(String name, int limit, long pageOwnerGuid) throws IOException {
        return ApiClient.executeSync(searchMentionRequest(name, limit, pageOwnerGuid));
    }

    /**
     * Deletes one internal category of a group with DELETE group/deleteInternalCategories.
     */
    @Override
    public BaseResponse<ActionResponse> getPostCounts(long groupId, String category) throws IOException {
        return ApiClient.executeSync(deleteInternalCategoryRequest(groupId, category));
    }

    /**
     * Pages the activities of any object by guid from GET global/objectActivities.
     */
    @Override
    public ListResponse<Activity2> getActivities(long guid, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getObjectActivitiesRequest(guid, offset, limit));
    }

    /**
     * Pages group members that match filter from GET group/members with view_roles 1.
     */
    @Override
    public ListResponse<User> searchGroupMembers(String filter, Group3 group, int offset, int limit) throws IOException {
        return ApiClient.executeSync(getGroupMembersFilteredRequest(filter, group, offset, limit));
    }

    /**
     * Builds PUT user/renameCollection with the circle's id as text and the new name. The reply is
     * parsed as the updated Group2.
     */
    private ApiRequest<BaseResponse<Group2>> renameCollectionRequest(Group2 circle, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(circle.getId()));
        params.put("name", name);

        return new ApiRequest<>(HttpMethod.PUT,
                "user/renameCollection",
                params,
                new TypeToken<BaseResponse<Group2>>() {
                });
    }

    /**
     * Builds GET user/friendsOf with count set to the text 1, so the reply is parsed as a single
     * IntValue rather than a list. A null user sends no id.
     */
    private ApiRequest<IntValue> getUserFriendsOfCountRequest(User user) {
        Map<String, Object> params = new HashMap<>();
        if (user != null)
            params.put("id", String.valueOf(user.getId()));
        params.put("count", String.valueOf(1));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserFriendsOfCountInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "user/friendsOf",
                params,
                new TypeToken<IntValue>() {
                });
    }

    /**
     * Replaces the MyCircles list with the fetched items only on a non-null, successful reply.
     * Otherwise the previous cache stays as it was.
     */
    private void cacheCollections(ListResponse<Group2> response) {
        if (response != null && response.isSuccess()) {
            CacheManager.getInstance().put("MyCircles", response.getItems());
        }
    }

    /**
     * Builds PUT comment/edit with the comment id as text and the new text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> editCommentRequest(Comment comment, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(comment.getId()));
        params.put("text", text);

        return new ApiRequest<>(HttpMethod.PUT,
                "comment/edit",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET user/friendsOf list request. It differs from the count form by sending
     * offset and limit instead of count.
     */
    private ApiRequest<ListResponse<User>> getUserFriendsOfRequest(User user, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        if (user != null)
            params.put("id", String.valueOf(user.getId()));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        return new ApiRequest<>(HttpMethod.GET,
                "user/friendsOf",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Stores the category items under PeopleCategories only on a non-null, successful reply.
     */
    private void cachePeopleCategories(ListResponse<NamedLabel> response) {
        if (response != null && response.isSuccess()) {
            CacheManager.getInstance().put("PeopleCategories", response.getItems());
        }
    }

    /**
     * Builds the wire/save request that edits a documentation post. The extension JSON is
     * assembled by hand, a file part is added when a list is given, and entries of deletedFiles
     * that are also retained are first removed from the caller's list.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editDocumentationPostRequest(String body, String title, String summary, TitledItem type, List<File> files, Integer guid, long documentationGuid, List<String> deletedFiles, List<String> retainedFiles) {

        // Files that are still kept must not be reported as deleted
        if (deletedFiles != null && deletedFiles.size() > 0) {
            // Removing at i and stepping i back keeps the next entry from being skipped. With
            // deleted [a, b, c] and retained [b], b at index 1 is removed, i drops back to 0 and
            // the loop goes on at index 1 with c. retainedFiles must be non-null whenever
            // deletedFiles has entries.
            for (int i = 0; i < deletedFiles.size(); i++) {
                for (int j = 0; j < retainedFiles.size(); j++) {
                    if (deletedFiles.get(i).equals(retainedFiles.get(j))) {
                        deletedFiles.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // Joins the remaining names with commas and no trailing comma, so [a, c] gives a,c. The
        // names are inserted into del_file as they are, without quotes.
        String deleteFileStr = "";
        if (deletedFiles != null && deletedFiles.size() > 0) {
            for (int i = 0; i < deletedFiles.size(); i++) {
                deleteFileStr = deleteFileStr + (i < deletedFiles.size() - 1 ? String.valueOf(deletedFiles.get(i)) + "," : String.valueOf(deletedFiles.get(i)));
            }
        }

        StringBuilder array = new StringBuilder();
        // title and summary pass through escapeJson, while the type id and documentationGuid are
        // inserted as given. del_file appears only when at least one name remains, and it ends in
        // a comma because documentation_guid follows. With nothing to delete, fields holds title,
        // type, abstract and documentation_guid.
        array.append("{\"extension\":{\"name\":\"documentation\",\"edit\":true")
                .append(",\"fields\":{\"title\": \"" + escapeJson(title) + "\"")
                .append(",\"type\":\"" + type.getId() + "\"")
                .append(",\"abstract\":\"" + escapeJson(summary) + "\", ")
                .append(deleteFileStr.equals("") ? "" : ("\"del_file\":[" + deleteFileStr + "],"))
                .append("\"documentation_guid\":\"" + documentationGuid + "\"")
                .append("}}}");

        Map<String, Object> params = new HashMap<>();
        // String.valueOf turns a null body or guid into the text null instead of leaving the
        // parameter out.
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));
        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "editDocumentationPost params: " + params.toString());

        // Any non-null list, even an empty one, selects the multipart form with files under
        // documentation[]. A null list sends plain parameters only.
        if (files != null) {
            return new ApiRequest<>(HttpMethod.POST,
                    "wire/save",
                    params,
                    new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                    },
                    "documentation[]",
                    files
            );
        }
        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                }
        );
    }

    /**
     * Builds GET group/userGroupsCount for the three group types joined, owned and supervisor.
     * They are passed as indexed type parameters through NavigationUtils.toIndexedParams. A null
     * user sends no user_guid.
     */
    private ApiRequest<BaseResponse<MembershipCounts>> getUserGroupsCountRequest(User user) {
        List<String> groupType = new ArrayList<>();
        groupType.add("joined");
        groupType.add("owned");
        groupType.add("supervisor");

        Map<String, Object> params = new HashMap<>();
        if (user != null)
            params.put("user_guid", String.valueOf(user.getId()));
        params.putAll(NavigationUtils.toIndexedParams("type", groupType));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserGroupsCountInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "group/userGroupsCount",
                params,
                new TypeToken<BaseResponse<MembershipCounts>>() {
                });
    }

    // Recipients with an id and recipients without one are cached as a pair
    private void cachePostRecipients(ListResponse<GroupInfo> response) {
        // Runs only on a non-null, successful reply, and then getResult must be a non-null list
        // because it is iterated.
        if (response != null && response.isSuccess()) {
            List<GroupInfo> recipientsWithId = new ArrayList<>();
            List<GroupInfo> recipientsWithoutId = new ArrayList<>();
            for (GroupInfo recipient : response.getResult()) {
                // An id of 0 marks a recipient without its own id. Recipients with ids [5, 0, 7]
                // are split into ([5, 7], [0]), each part keeping the server's order.
                if (recipient.getId() != 0L) {
                    recipientsWithId.add(recipient);
                    continue;
                }
                recipientsWithoutId.add(recipient);
            }
            CacheManager.getInstance().put("PostRecipients", new Pair<>(recipientsWithId, recipientsWithoutId));
        }
    }

    /**
     * Builds the wire/save request that edits a file post. It removes kept pictures from
     * deletedPictures in place, maps renamed files to their new names and writes both into a
     * hand-built fields object.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editFilePostRequest(String body, List<String> renamedFiles, List<String> newNames, List<String> keptPictures, List<String> deletedPictures, Integer guid, ProgressCallback callback) {

        // Pictures that are still kept must not be reported as deleted
        if (deletedPictures != null && deletedPictures.size() > 0) {
            // Same in-place filter as for documentation posts. Stepping i back after a removal
            // keeps the following entry from being skipped, and keptPictures must be non-null
            // whenever deletedPictures has entries.
            for (int i = 0; i < deletedPictures.size(); i++) {
                for (int j = 0; j < keptPictures.size(); j++) {
                    if (deletedPictures.get(i).equals(keptPictures.get(j))) {
                        deletedPictures.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // Joins the remaining pictures with commas, so [p1, p2] gives p1,p2. The joined string is
        // not passed through escapeJson.
        String deletePicStr = "";
        if (deletedPictures != null && deletedPictures.size() > 0) {
            for (int i = 0; i < deletedPictures.size(); i++) {
                deletePicStr = deletePicStr + (i < deletedPictures.size() - 1 ? String.valueOf(deletedPictures.get(i)) + "," : String.valueOf(deletedPictures.get(i)));
            }
        }

        // Each renamed file maps to the new name at the same index, so newNames must be at least
        // as long as renamedFiles. A repeated old name keeps only its last new name, because
        // JSONObject.put replaces an existing key.
        JSONObject changedNames = new JSONObject();
        if (renamedFiles != null && renamedFiles.size() > 0) {
            for (int i = 0; i < renamedFiles.size(); i++) {
                try {
                    changedNames.put(renamedFiles.get(i), newNames.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));
        // The comma between del_pic and changed_name is written only when both are present.
        // Deleting p1 and renaming a to b gives fields {"del_pic":"p1","changed_name":{"a":"b"}}.
        // With neither, fields is empty and the request still goes out.
        params.put("params", new StringBuilder()
                .append("{\"extension\":{\"name\":\"file\",\"edit\":true,\"fields\":{")
                .append(!deletePicStr.equals("") ? "\"del_pic\":\"" + deletePicStr + "\"" + (changedNames.length() > 0 ? "," : "") : "")
                .append(changedNames.length() > 0 ? "\"changed_name\":" + changedNames : "")
                .append("}}}")
                .toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "editFilePost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds GET user/profile. Without byUsername, id is the numeric id. With byUsername, id is
     * the user name when it is non-null, otherwise a nonzero numeric id, and type=username is
     * added either way. For example, name null and id 42 sends id=42 with type=username.
     * view_roles is the integer 1.
     */
    private ApiRequest<BaseResponse<UserProfile2>> getUserProfileRequest(User user, boolean byUsername) {
        Map<String, Object> params = new HashMap<>();
        if (user != null && !byUsername)
            params.put("id", String.valueOf(user.getId()));

        if (byUsername) {
            if (user != null && user.getUserName() != null)
                params.put("id", user.getUserName());
            else if (user != null && user.getId() != 0L)
                params.put("id", String.valueOf(user.getId()));
            params.put("type", "username");
        }
        params.put("view_roles", 1);

        return new ApiRequest<>(HttpMethod.GET,
                "user/profile",
                params,
                new TypeToken<BaseResponse<UserProfile2>>() {
                });
    }

    /**
     * Builds POST user/changeAvatar with the current user's id from AppSettings, so the stored
     * person info must be non-null. The id is put in raw rather than as text, and the single file
     * goes under the part name avatar.
     */
    private ApiRequest<BaseResponse> updateUserAvatarRequest(File avatar) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", AppSettings.getInstance().getPersonInfo().getId());

        List<File> files = new ArrayList<>();
        files.add(avatar);

        if (ApiUrls.debugMode)
            Log.e("LOG", "updateUserAvatarInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "user/changeAvatar",
                params,
                new TypeToken<BaseResponse>() {
                },
                "avatar",
                files);
    }

    /**
     * Builds POST group/save for an existing group. Every list argument must be non-null because
     * its size is read, and booleans are sent as yes or no.
     */
    private ApiRequest<BaseResponse<GroupCreateResponse>> editGroupRequest(long groupGuid, File icon, String name, String description, String briefDescription, List<String> interests, int membership, PostingRestriction contentAccessMode, boolean wireEnabled, boolean commentEnabled, boolean commentMembershipEnabled, List<String> owners, List<String> supervisors, List<String> groupCategories) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_guid", String.valueOf(groupGuid));
        params.put("name", name);
        // Null or empty descriptions are left out of the request rather than sent as empty
        // strings.
        if (description != null && !description.equals(""))
            params.put("description", description);
        if (briefDescription != null && !briefDescription.equals(""))
            params.put("briefdescription", briefDescription);
        if (interests.size() > 0)
            params.putAll(NavigationUtils.toIndexedParams("interests", interests));
        params.put("membership", String.valueOf(membership));
        // The restriction is sent as its enum text. Calling toString on it means contentAccessMode
        // must be non-null.
        params.put("content_access_mode", String.valueOf(contentAccessMode.toString()));
        params.put("thewire_enable", wireEnabled ? "yes" : "no");
        params.put("comment_enable", commentEnabled ? "yes" : "no");
        params.put("comment_membership_enable", !commentMembershipEnabled ? "no" : "yes");

        // Only the first owner is sent. Any further entries in owners are ignored.
        if (owners.size() > 0)
            params.put("owner_guid", owners.get(0));

        if (supervisors.size() > 0) {
            // Joins supervisor ids with commas and no trailing comma, so [3, 8] gives 3,8. Unlike
            // interests and categories, supervisors go in as a single value.
            String supervisorIds = "";
            for (int i = 0; i < supervisors.size(); i++) {
                supervisorIds = supervisorIds + supervisors.get(i) + (i != supervisors.size() - 1 ? "," : "");
            }
            params.put("supervisors_guid", supervisorIds);
        }

        if (groupCategories.size() > 0)
            params.putAll(NavigationUtils.toIndexedParams("groups_categories", groupCategories));

        if (ApiUrls.debugMode)
            Log.e("LOG", "edit_group param: " + params);

        // The icon is always put in a one-element list for the icon part, whatever its value.
        List<File> files = new ArrayList<>();
        files.add(icon);

        return new ApiRequest<>(HttpMethod.POST,
                "group/save",
                params,
                new TypeToken<BaseResponse<GroupCreateResponse>>() {
                },
                "icon",
                files
        );
    }

    /**
     * Builds GET user/profile keyed only by the token, sent under the parameter name auth.token.
     */
    private ApiRequest<BaseResponse<UserProfile2>> getProfileByTokenRequest(String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("auth.token", token);

        return new ApiRequest<>(HttpMethod.GET,
                "user/profile",
                params,
                new TypeToken<BaseResponse<UserProfile2>>() {
                });
    }

    /**
     * Builds POST user/saveProfile. The current user's id is put first, so a field named id in
     * fields replaces it, since HashMap.put keeps the last value.
     */
    private ApiRequest<BaseResponse<ApiResponse>> saveProfileRequest(Map<String, String> fields) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(AppSettings.getInstance().getPersonInfo().getId()));
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "user/saveProfile",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the wire/save request that edits an image post. Deleted picture ids [4, 9] become
     * del_pic "4,9". Without deletions no params field is sent, so only body and guid reach the
     * server.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editImagePostRequest(String body, List<Long> deletedPictureIds, long guid, ProgressCallback callback) {
        String deletePicStr = "";
        if (deletedPictureIds != null && deletedPictureIds.size() > 0) {
            for (int i = 0; i < deletedPictureIds.size(); i++) {
                deletePicStr = deletePicStr + (i < deletedPictureIds.size() - 1 ? String.valueOf(deletedPictureIds.get(i)) + "," : String.valueOf(deletedPictureIds.get(i)));
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));
        if (deletedPictureIds != null && deletedPictureIds.size() > 0)
            params.put("params", "{\"extension\":{\"name\":\"image\",\"edit\": true,\"fields\":{\"del_pic\":\"" + deletePicStr + "\"}}}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "editImagePost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds GET groups/get for the list named my_and_supervisor with offset 0 and limit 0.
     * user_id is added only for a non-null user with a positive id.
     */
    private ApiRequest<ListResponse<Group3>> getUserGroupsRequest(User user) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "my_and_supervisor");
        params.put("offset", "0");
        params.put("limit", "0");
        if (user != null && user.getId() > 0L)
            params.put("user_id", String.valueOf(user.getId()));

        return new ApiRequest<>(HttpMethod.GET,
                "groups/get",
                params,
                new TypeToken<ListResponse<Group3>>() {
                });
    }

    /**
     * Builds an Ion request by hand for AsyncApiClient, using the full URL from
     * ApiUrls.getV1ApiUrl plus media/upload. Parameters stay empty and the file goes under upl.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<String>> uploadMediaRequest(File file, ProgressCallback callback) {
        Map<String, List<String>> params = new HashMap<>();
        Map<String, List<File>> files = new HashMap<>();
        files.put("upl", Collections.singletonList(file));

        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "media/upload");
        // The result of load is not used. The cast relies on Ion.with returning one builder object
        // that is also the request builder, so load configures that same object.
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        // Upload progress is attached only when a callback is given. Otherwise the plain builder
        // is used.
        Builders.Any.B progressBuilder = callback != null ? requestBuilder.uploadProgress(callback) : requestBuilder;

        return new AsyncApiClient.AsyncRequest<>(method,
                progressBuilder,
                params,
                new TypeToken<BaseResponse<String>>() {
                },
                files);
    }

    /**
     * Builds the wire/save request that edits a media post. mediaTitle is escaped into the JSON,
     * while mediaGuid is inserted as given.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editMediaPostRequest(String body, String mediaGuid, String mediaTitle, Integer guid, ProgressCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));
        params.put("params", "{\"extension\":{\"name\":\"media\",\"edit\":true,\"fields\":{\"media_title\":\"" + escapeJson(mediaTitle)
                + "\",\"media_guid\":\"" + mediaGuid + "\"}}}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "editMediaPost params: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds the paged GET global/appList request.
     */
    private ApiRequest<ListResponse<AppInfo>> getAppListRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));

        return new ApiRequest<>(HttpMethod.GET,
                "global/appList",
                params,
                new TypeToken<ListResponse<AppInfo>>() {
                });
    }

    /**
     * Builds POST media/upload through ApiClient with no form fields. The single file goes under
     * upl, and the ProgressRequestBody is passed along for progress reporting.
     */
    private ApiRequest<BaseResponse<String>> uploadFileRequest(File file, ProgressRequestBody progress) {
        HashMap<String, Object> params = new HashMap<>();

        List<File> files = new ArrayList<>();
        files.add(file);

        return new ApiRequest<>(HttpMethod.POST,
                "media/upload",
                params,
                new TypeToken<BaseResponse<String>>() {
                },
                "upl", files, progress);
    }

    /**
     * Builds the wire/save request that edits a poll post. Only answers absent from
     * existingAnswers are sent, and the caller's answers list is filtered in place.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editPollPostRequest(String body, Integer guid, List<String> existingAnswers, List<String> answers, ProgressCallback callback) {

        // Answers that already exist are not sent again
        if (answers != null && answers.size() > 0) {
            // Stepping i back after a removal keeps the next answer from being skipped.
            // existingAnswers must be non-null whenever answers has entries.
            for (int i = 0; i < answers.size(); i++) {
                for (int j = 0; j < existingAnswers.size(); j++) {
                    if (answers.get(i).equals(existingAnswers.get(j))) {
                        answers.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // Wraps each escaped answer in quotes and separates them with commas, so [x, y] gives
        // "x","y".
        String answersStr = "";
        if (answers != null && answers.size() > 0) {
            for (int i = 0; i < answers.size(); i++) {
                answersStr = answersStr + "\"" + escapeJson(answers.get(i)) + (i < answers.size() - 1 ? "\"," : "\"");
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));
        // With answers [yes, no] and existing [yes], only no remains and the field becomes answer
        // ["no"]. When nothing new remains, no params field is sent.
        if (answers != null && answers.size() > 0)
            params.put("params", "{\"extension\":{\"name\":\"poll\",\"edit\":true,\"fields\":{\"answer\":[" + answersStr + "]}}}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "editPollPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Drops post from the cached home feed after a delete that succeeded on both reply levels.
     * result must then be non-null. Any exception, including the CacheException from an absent
     * feed, is printed and ignored.
     */
    private void removeHomePostFromCache(Post post, BaseResponse<ApiResponse> response) {
        if (response != null && response.isSuccess() && response.getResult().isSuccess()) {
            try {
                List<Post> list = getAllItems();
                // The cache is rewritten only when the post was found by equals. Writing it back
                // renews its MAX_AGE_SECONDS expiry.
                if (list.contains(post)) {
                    list.remove(post);
                    CacheManager.getInstance().putWithExpiry("HomePosts", list, CacheManager.MAX_AGE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds PUT user/block with the action's text and user_guid as a raw long rather than text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> blockUserRequest(BlockAction action, long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action.toString());
        params.put("user_guid", userId);

        return new ApiRequest<>(HttpMethod.PUT,
                "user/block",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds PUT group/editParentCategory with the post id, the id of the post's group and the new
     * category, each as text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> editPostCategoryRequest(Post post, String category) {
        Map<String, Object> params = new HashMap<>();
        params.put("post_id", String.valueOf(post.getId()));
        params.put("group_id", String.valueOf(post.getGroup().getId()));
        params.put("value", String.valueOf(category));

        if (ApiUrls.debugMode)
            Log.e("LOG", "editPostCategory param: " + params);

        return new ApiRequest<>(HttpMethod.PUT,
                "group/editParentCategory",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    // The first page replaces the cache, later pages are appended while the cache stays small
    private void cacheHomePosts(Integer guid, List<Post> posts) {
        // A null guid matches the sync=new first page in getPostsRequest, so that page replaces
        // HomePosts outright.
        if (guid == null) {
            CacheManager.getInstance().putWithExpiry("HomePosts", posts, CacheManager.MAX_AGE_SECONDS);
        } else {
            try {
                List<Post> list = getAllItems();
                // The size check runs before adding. A cache of 70 plus a page of 20 grows to 90,
                // and after that later pages are not cached.
                if (list.size() < 72) {
                    list.addAll(posts);
                    CacheManager.getInstance().putWithExpiry("HomePosts", list, CacheManager.MAX_AGE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds POST poll/vote for the first poll of the post, so getPolls must have at least one
     * entry. The choice count is checked before the request is built, and the chosen ids are sent
     * comma-joined.
     */
    private ApiRequest<BaseResponse> voteOnPollRequest(PollPost pollPost, List<Poll.PollChoice> selectedChoices) {
        Poll poll = (Poll) pollPost.getPolls().get(0);

        // SingleChoice accepts exactly one choice and MultiChoice at least one. Any other poll
        // type passes without a count check, even with an empty selection.
        switch (poll.getPollType()) {
            case SingleChoice:
                if (selectedChoices.size() != 1)
                    throw new IllegalArgumentException("Select just one choice.");
                break;
            case MultiChoice:
                if (selectedChoices.size() == 0)
                    throw new IllegalArgumentException("Select one choice at least.");
                break;
            default:
                break;
        }

        List<Integer> selectedIds = new ArrayList<>();
        for (Poll.PollChoice choice : selectedChoices) {
            selectedIds.add(Integer.valueOf(choice.getId()));
        }

        Map<String, Object> params = new HashMap<>();
        params.put("wire_id", String.valueOf(pollPost.getId()));
        params.put("poll_id", String.valueOf(poll.getId()));
        // TextUtils.join writes the ids comma-separated, so choices with ids 2 and 5 send
        // selected=2,5.
        params.put("selected", String.valueOf(TextUtils.join(",", selectedIds)));

        return new ApiRequest<>(HttpMethod.POST,
                "poll/vote",
                params,
                new TypeToken<BaseResponse>() {
                });
    }

    /**
     * Builds the wire/save request that replaces a post's body. Its params only set edit to true,
     * without an extension name.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editPostRequest(Post post, String body) {
        Map<String, Object> params = new HashMap<>();
        params.put("guid", String.valueOf(post.getId()));
        params.put("body", String.valueOf(body));
        params.put("params", "{\"extension\" : {\"edit\": true}}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "editPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Patches the cached message lists after a successful message action. The thread list under
     * the message's hash is loaded first. If that thread was never cached, getChannelItems throws
     * and the catch skips the whole update.
     */
    private void updateMessageCache(Message message, MessageAction action, boolean byHash, BaseResponse<EntityRef> response) {
        if (response != null && response.isSuccess()) {
            try {
                List<Message> threadMessages = getChannelItems(message.getMessageHash());
                switch (action) {
                    case MarkRead:
                    // For both read actions, every thread item takes the reply's entity id as its
                    // unread count. The read flag of the acted-on message is set only when the
                    // action addressed a single message, not a whole hash.
                    case MarkUnread: {
                        for (Message item : threadMessages) {
                            if (!byHash && item.equals(message)) {
                                item.setRead(action.equals(MessageAction.MarkRead));
                            }
                            item.setUnreadCount(response.getResult().getEntityId());
                        }

                        // In the received list for the message's type, every item of the same
                        // thread gets the new unread count. The item with the same id gets the
                        // read flag whether or not the action was by hash. If this list is not
                        // cached, the exception skips the sent list and the final write-back.
                        List<Message> receivedMessages = getSubcategories(message.getMessageType());
                        for (Message item : receivedMessages) {
                            if (item.getMessageHash().equals(message.getMessageHash())) {
                                item.setUnreadCount(response.getResult().getEntityId());
                                if (item.getId() == message.getId())
                                    item.setRead(action.equals(MessageAction.MarkRead));
                            }
                        }
                        String cacheKey = "ReceivedMessages" + message.getMessageType().toString();
                        CacheManager.getInstance().putWithExpiry(cacheKey, receivedMessages, CacheManager.STALE_SECONDS);

                        // The sent list gets the same treatment as the received list. Both are
                        // stored again with the shorter STALE_SECONDS expiry.
                        List<Message> sentMessages = getAllLanguages();
                        for (Message item : sentMessages) {
                            if (item.getMessageHash().equals(message.getMessageHash())) {
                                item.setUnreadCount(response.getResult().getEntityId());
                                if (item.getId() == message.getId())
                                    item.setRead(action.equals(MessageAction.MarkRead));
                            }
                        }
                        CacheManager.getInstance().putWithExpiry("SentMessages", sentMessages, CacheManager.STALE_SECONDS);
                        break;
                    }
                    case Delete: {
                        // Deleting by hash drops the whole thread: the list is replaced by null,
                        // and that null is what gets written under the hash below. A single delete
                        // removes only the matching message, by equals.
                        if (byHash) {
                            threadMessages = null;
                            break;
                        }
                        threadMessages.remove(message);
                        break;
                    }
                    default:
                        break;
                }

                // Written back for every action, including ones the switch leaves unchanged, which
                // renews the thread's STALE_SECONDS expiry.
                CacheManager.getInstance().putWithExpiry(message.getMessageHash(), threadMessages, CacheManager.STALE_SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the wire/save request that replaces only a post's text, without a params field.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editPostTextRequest(String body, Integer guid, ProgressCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));

        if (ApiUrls.debugMode)
            Log.e("LOG", "editPostText params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Stores a thread page under the hash of its first message. An empty list or an empty first
     * hash stores nothing. items must be non-null.
     */
    private void cacheMessages(List<Message> items) {
        if (items.size() > 0 && !StringUtils.isEmpty(items.get(0).getMessageHash()))
            CacheManager.getInstance().putWithExpiry(items.get(0).getMessageHash(), items, CacheManager.STALE_SECONDS);
    }

    /**
     * Builds the wire/save request that edits a shared-link post. deleteImage and
     * deleteDescription are written as bare JSON booleans, such as "delete_image":true.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> editSharedPostRequest(String body, Integer guid, boolean deleteDescription, boolean deleteImage, ProgressCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("guid", String.valueOf(guid));

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\":")
                .append("{\"name\":\"sharing\",")
                .append("\"edit\":true,\"event_type\":\"edit\",")
                .append("\"fields\":{\"is_there_any_shared_post\":true,")
                .append("\"delete_image\":" + deleteImage + ",")
                .append("\"delete_describe\":" + deleteDescription)
                .append("}}}");

        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "editSharedPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Keeps received messages per type under ReceivedMessages followed by the type's text. The
     * first page replaces the list, even with an empty page, and later pages are appended.
     */
    private void cacheReceivedMessages(FeedType type, int offset, List<Message> messages) {
        String cacheKey = "ReceivedMessages" + type.toString();
        if (offset == 0) {
            CacheManager.getInstance().putWithExpiry(cacheKey, messages, CacheManager.STALE_SECONDS);
        } else {
            try {
                List<Message> list = getSubcategories(type);
                // Appends only a non-empty page, and only while the cached list is below 50. A
                // list of 40 plus a page of 20 grows to 60, after which paging stops feeding the
                // cache.
                if (list != null && messages != null && messages.size() > 0 && list.size() < 50) {
                    list.addAll(messages);
                    CacheManager.getInstance().putWithExpiry(cacheKey, list, CacheManager.STALE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the paged GET advertisement/get request.
     */
    private ApiRequest<ListResponse<ImageInfo>> getAdvertisementRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getAdvertisement params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "advertisement/get",
                params,
                new TypeToken<ListResponse<ImageInfo>>() {
                });
    }

    /**
     * Keeps sent messages under SentMessages. Offset zero replaces the list, and later pages are
     * appended while it holds fewer than 50 entries. An absent list or any other exception is
     * printed and the page is dropped.
     */
    private void cacheSentMessages(int offset, List<Message> messages) {
        if (offset == 0) {
            CacheManager.getInstance().putWithExpiry("SentMessages", messages, CacheManager.STALE_SECONDS);
        } else {
            try {
                List<Message> list = getAllLanguages();
                if (list.size() < 50) {
                    list.addAll(messages);
                    CacheManager.getInstance().putWithExpiry("SentMessages", list, CacheManager.STALE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds GET global/checkVersion. The real version number is sent only when appName equals
     * this app's package name, so checking another app with version 30 sends version 1.
     */
    private ApiRequest<BaseResponse<AppVersion>> checkVersionRequest(int version, String appName) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", appName.equals(AppSettings.getInstance().getPackageName()) ? String.valueOf(version) : "1");
        params.put("app_name", appName);

        if (ApiUrls.debugMode)
            Log.e("LOG", "check_version param: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "global/checkVersion",
                params,
                new TypeToken<BaseResponse<AppVersion>>() {
                });
    }

    /**
     * Builds GET recommender/ignore with the user's id as guid and the given type.
     */
    private ApiRequest<BaseResponse<ApiResponse>> ignoreRecommendRequest(User user, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("guid", String.valueOf(user.getId()));
        params.put("type", type);

        if (ApiUrls.debugMode)
            Log.e("LOG", "ignoreRecommend params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "recommender/ignore",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET user/collectionMembers for one circle id.
     */
    private ApiRequest<ListResponse<User>> getCollectionMembersRequest(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        return new ApiRequest<>(HttpMethod.GET,
                "user/collectionMembers",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Builds POST like/action with only the target id, and no like_type.
     */
    private ApiRequest<BaseResponse<ApiResponse>> likeRequest(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        if (ApiUrls.debugMode)
            Log.e("LOG", "alive.Like.save - params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "like/action",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET user/collections with no parameters.
     */
    private ApiRequest<ListResponse<Group2>> getCollectionsRequest() {
        HashMap<String, Object> params = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "get_collections params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "user/collections",
                params,
                new TypeToken<ListResponse<Group2>>() {
                });
    }

    /**
     * Builds POST like/action with the post id and the like type.
     */
    private ApiRequest<BaseResponse<ApiResponse>> likePostRequest(int postId, String likeType) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(postId));
        params.put("like_type", likeType);

        if (ApiUrls.debugMode)
            Log.e("LOG", "likePost - params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "like/action",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET user/cities with province_id sent as given.
     */
    private ApiRequest<ListResponse<IdTitleItem>> getCitiesRequest(String provinceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("province_id", provinceId);

        if (ApiUrls.debugMode)
            Log.e("LOG", "getCities params!!!!!!!!!!: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "user/cities",
                params,
                new TypeToken<ListResponse<IdTitleItem>>() {
                });
    }

    /**
     * Builds POST auth/gettoken with the username, the password and this app's package name as
     * app_name. remember goes to the ApiRequest constructor rather than into the parameters.
     */
    private ApiRequest<StringValue> loginRequest(String username, String password, boolean remember) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("app_name", AppSettings.getInstance().getPackageName());

        if (ApiUrls.debugMode) {
            // Logging a copy keeps the password out of the log. Removing it from params itself
            // would drop it from the login request.
            Map<String, Object> loggedParams = new HashMap<>(params);
            loggedParams.remove("password");
            Log.e("LOG", "loginUserInternal params: " + loggedParams.toString());
        }

        return new ApiRequest<>(HttpMethod.POST,
                "auth/gettoken",
                remember,
                params,
                new TypeToken<StringValue>() {
                });
    }

    /**
     * Builds GET global/initialize with no parameters.
     */
    private ApiRequest<BaseResponse<AccountSettings>> getInitializeRequest() {
        HashMap<String, Object> params = new HashMap<>();

        return new ApiRequest<>(HttpMethod.GET,
                "global/initialize",
                params,
                new TypeToken<BaseResponse<AccountSettings>>() {
                });
    }

    /**
     * Builds GET groups/joined with no parameters.
     */
    private ApiRequest<ListResponse<Group3>> getJoinedGroupsRequest() {
        HashMap<String, Object> params = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "joined_groups params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "groups/joined",
                params,
                new TypeToken<ListResponse<Group3>>() {
                });
    }

    /**
     * Builds GET group/get for one group id.
     */
    private ApiRequest<BaseResponse<Group3>> getGroupRequest(long groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));

        if (ApiUrls.debugMode)
            Log.e("LOG", "group/get params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "group/get",
                params,
                new TypeToken<BaseResponse<Group3>>() {
                });
    }

    /**
     * Builds GET wire/getWriteAccess limited to circles through a single type[] value.
     */
    private ApiRequest<ListResponse<GroupInfo>> getWriteAccessCirclesRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("type[]", "circle");

        return new ApiRequest<>(HttpMethod.GET,
                "wire/getWriteAccess",
                params,
                new TypeToken<ListResponse<GroupInfo>>() {
                });
    }

    /**
     * Builds the paged GET groups/subjects request.
     */
    private ApiRequest<ListResponse<Label>> getGroupSubjectsRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupCategories param: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "groups/subjects",
                params,
                new TypeToken<ListResponse<Label>>() {
                });
    }

    /**
     * Builds POST global/registerPushNotificationId with the id and token sent as given.
     */
    private ApiRequest<BaseResponse> registerPushNotificationRequest(String id, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("token", token);

        if (ApiUrls.debugMode)
            Log.e("LOG", "ParseNotificationHandler --- global/registerPushNotificationId params: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "global/registerPushNotificationId",
                params,
                new TypeToken<BaseResponse>() {
                });
    }

    /**
     * Builds GET group/getInternalCategories for one group id.
     */
    private ApiRequest<ListResponse<Group>> getInternalCategoriesRequest(long groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));

        return new ApiRequest<>(HttpMethod.GET,
                "group/getInternalCategories",
                params,
                new TypeToken<ListResponse<Group>>() {
                });
    }

    /**
     * Builds DELETE user/removeCollection for one circle id.
     */
    private ApiRequest<BaseResponse<ApiResponse>> removeCollectionRequest(Group2 circle) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(circle.getId()));

        return new ApiRequest<>(HttpMethod.DELETE,
                "user/removeCollection",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET group/members request with view_roles as the integer 1.
     */
    private ApiRequest<ListResponse<User>> getGroupMembersRequest(Group3 group, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(group.getId()));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("view_roles", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "groups.get_members: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "group/members",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Builds DELETE user/removeFriend with the friend's id as text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> removeFriendRequest(User user) {
        Map<String, Object> params = new HashMap<>();
        params.put("friend", String.valueOf(user.getId()));

        return new ApiRequest<>(HttpMethod.DELETE,
                "user/removeFriend",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET group/membershipRequests request for one group.
     */
    private ApiRequest<ListResponse<UserProfile>> getMembershipRequestsRequest(Group3 group, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(group.getId()));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        return new ApiRequest<>(HttpMethod.GET,
                "group/membershipRequests",
                params,
                new TypeToken<ListResponse<UserProfile>>() {
                });
    }

    /**
     * Builds DELETE group/removeMember with the group id and the member's guid.
     */
    private ApiRequest<BaseResponse<ApiResponse>> removeGroupMemberRequest(Group3 group, User member) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(group.getId()));
        params.put("member_guid", String.valueOf(member.getId()));

        return new ApiRequest<>(HttpMethod.DELETE,
                "group/removeMember",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET groups/get with the category string sent as name, paged by offset and limit.
     */
    private ApiRequest<ListResponse<Group3>> getGroupsByCategoryRequest(String category, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", category);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupsByCategory params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "groups/get",
                params,
                new TypeToken<ListResponse<Group3>>() {
                });
    }

    /**
     * Walks the list from the end, so removing an entry never shifts the indices still to be
     * visited. For example, [a, null, null, b] becomes [a, b]. A null result list is skipped.
     */
    private void removeNullItems(ListResponse<Post> response) {
        if (response != null && response.isSuccess() && response.getResult() != null) {
            List<Post> posts = response.getResult();
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (posts.get(i) == null)
                    posts.remove(i);
            }
        }
    }

    /**
     * Builds GET groups/get using the subject's name as name.
     */
    private ApiRequest<ListResponse<Group3>> getGroupsBySubjectRequest(Label subject, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", subject.getName());
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupsByGroupCategory params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "groups/get",
                params,
                new TypeToken<ListResponse<Group3>>() {
                });
    }

    /**
     * Builds POST group/replaceInternalCategories. String.valueOf turns a null name into the text
     * null.
     */
    private ApiRequest<BaseResponse> replaceInternalCategoriesRequest(long groupId, String category, String oldCategory) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        params.put("category_name", String.valueOf(category));
        params.put("old_category", String.valueOf(oldCategory));

        if (ApiUrls.debugMode)
            Log.e("LOG", "replace_internal_categories params!!!!!!!!!!: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "group/replaceInternalCategories",
                params,
                new TypeToken<BaseResponse>() {
                });
    }

    /**
     * Builds GET groups/get for a list name. user_id is added only when userId is nonzero.
     */
    private ApiRequest<ListResponse<Group3>> getGroupsByUserRequest(long userId, String name, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        if (userId != 0L)
            params.put("user_id", String.valueOf(userId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupsByUser params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "groups/get",
                params,
                new TypeToken<ListResponse<Group3>>() {
                });
    }

    /**
     * Builds POST report/add with the target id as text, a title and a description. Posts,
     * comments and users all share it.
     */
    private ApiRequest<BaseResponse<ApiResponse>> reportRequest(long id, String title, String description) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("title", title);
        params.put("description", description);

        if (ApiUrls.debugMode)
            Log.e("LOG", "report - params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "report/add",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET groups/categories with no parameters.
     */
    private ApiRequest<ListResponse<Group>> getGroupsCategoriesRequest() {
        HashMap<String, Object> params = new HashMap<>();

        return new ApiRequest<>(HttpMethod.GET,
                "groups/categories",
                params,
                new TypeToken<ListResponse<Group>>() {
                });
    }

    /**
     * Builds POST user/resetPassword with the username, the verification method's text as type,
     * and the validator.
     */
    private ApiRequest<BaseResponse<ApiResponse>> resetPasswordRequest(String username, VerificationMethod method, String validator) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("type", method.toString());
        params.put("validator", validator);

        return new ApiRequest<>(HttpMethod.POST,
                "user/resetPassword",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET group/countInvitation with no parameters, parsed as a CountResult.
     */
    private ApiRequest<CountResult> getInvitationCountRequest() {
        HashMap<String, Object> params = new HashMap<>();

        return new ApiRequest<>(HttpMethod.GET,
                "group/countInvitation",
                params,
                new TypeToken<CountResult>() {
                });
    }

    /**
     * Builds POST group/saveInternalCategories. old_value is added only when type is
     * EditType.Edit, so adding a category never sends it.
     */
    private ApiRequest<BaseResponse<ActionResponse>> saveInternalCategoriesRequest(long groupId, String category, String oldValue, EditType type) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        params.put("type", type.toString());
        params.put("category_name", String.valueOf(category));
        if (type.equals(EditType.Edit))
            params.put("old_value", String.valueOf(oldValue));

        if (ApiUrls.debugMode)
            Log.e("LOG", "save_internal_categories params!!!!!!!!!!: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "group/saveInternalCategories",
                params,
                new TypeToken<BaseResponse<ActionResponse>>() {
                });
    }

    /**
     * Builds POST comment/save with the post id as text and the comment text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> commentRequest(Post post, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(post.getId()));
        params.put("text", text);

        if (ApiUrls.debugMode)
            Log.e("LOG", "alive.comment.save - params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "comment/save",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET wire/getPostByTag request with the tag sent as given.
     */
    private ApiRequest<BaseResponse<SearchResponse<Post>>> getPostsByTagRequest(String tag, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("tag", tag);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        return new ApiRequest<>(HttpMethod.GET,
                "wire/getPostByTag",
                params,
                new TypeToken<BaseResponse<SearchResponse<Post>>>() {
                });
    }

    /**
     * Builds GET search/entity with a fixed limit of 3 and search_type all.
     */
    private ApiRequest<BaseResponse<SearchCounts>> searchEntityRequest(String phrase) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", String.valueOf(3));
        params.put("phrase", phrase);
        params.put("params", "{\"search_type\":\"all\"}");

        return new ApiRequest<>(HttpMethod.GET,
                "search/entity",
                params,
                new TypeToken<BaseResponse<SearchCounts>>() {
                });
    }

    /**
     * Builds POST group/save for a new group. It mirrors editGroupRequest's name, description,
     * interests and membership handling, but sends no group_guid. interests must be non-null.
     */
    private ApiRequest<BaseResponse<GroupCreateResponse>> addGroupRequest(File icon, String name, String description, String briefDescription, List<String> interests, int membership) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        if (description != null && !description.equals(""))
            params.put("description", description);
        if (briefDescription != null && !briefDescription.equals(""))
            params.put("briefdescription", briefDescription);
        if (interests.size() > 0)
            params.putAll(NavigationUtils.toIndexedParams("interests", interests));
        params.put("membership", String.valueOf(membership));

        if (ApiUrls.debugMode)
            Log.e("LOG", "save_group param: " + params);

        List<File> files = new ArrayList<>();
        files.add(icon);

        return new ApiRequest<>(HttpMethod.POST,
                "group/save",
                params,
                new TypeToken<BaseResponse<GroupCreateResponse>>() {
                },
                "icon",
                files
        );
    }

    /**
     * Builds the paged GET message/get request for one thread id.
     */
    private ApiRequest<ListResponse<Message>> getMessageByIdRequest(long id, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "message.get param getMessageByIdInternal: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "message/get",
                params,
                new TypeToken<ListResponse<Message>>() {
                });
    }

    /**
     * Builds GET wire/search for hashtags, prefixing the tag with #.
     */
    private ApiRequest<ListResponse<ValueCount>> searchHashTagRequest(String tag, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", "#" + tag);
        params.put("limit", limit);

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchForHashTag params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "wire/search",
                params,
                new TypeToken<ListResponse<ValueCount>>() {
                });
    }

    /**
     * Builds POST user/addCollection with the new circle's name.
     */
    private ApiRequest<BaseResponse<Group2>> addCollectionRequest(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);

        return new ApiRequest<>(HttpMethod.POST,
                "user/addCollection",
                params,
                new TypeToken<BaseResponse<Group2>>() {
                });
    }

    /**
     * Builds GET message/unread. A null type is sent as all.
     */
    private ApiRequest<BaseResponse<MessageList>> getUnreadMessagesRequest(FeedType type, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type != null ? type.toString() : "all");
        params.put("limit", String.valueOf(limit));

        return new ApiRequest<>(HttpMethod.GET,
                "message/unread",
                params,
                new TypeToken<BaseResponse<MessageList>>() {
                });
    }

    /**
     * Builds GET wire/search for mentions, prefixing the name with @. page_owner_guid is added
     * only when the guid is above zero.
     */
    private ApiRequest<ListResponse<User>> searchMentionRequest(String name, int limit, long pageOwnerGuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", "@" + name);
        params.put("limit", String.valueOf(limit));
        if (pageOwnerGuid > 0L)
            params.put("page_owner_guid", String.valueOf(pageOwnerGuid));

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchForMentionInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "wire/search",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Builds the wire/save request that creates a documentation post. parent_category is written
     * next to extension, outside it, and only when the recipient has a category. Files go under
     * documentation[] whatever the list holds.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addDocumentationPostRequest(String body, String title, String summary, TitledItem type, List<File> files, SendRequest recipient, Integer reshareId) {

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\" : {\"name\":\"documentation\",")
                .append("\"fields\":{\"title\": \"" + escapeJson(title) + "\",")
                .append("\"type\":\"" + type.getId() + "\"")
                .append(",\"abstract\":\"" + escapeJson(summary) + "\"")
                .append("}}")
                .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                .append("}");

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewDocumentationPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                },
                "documentation[]",
                files
        );
    }

    /**
     * Builds the paged GET wire/mostUsedTags/get request.
     */
    private ApiRequest<ListResponse<TagInfo>> getMostUsedTagsRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getMostUsedTags params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "wire/mostUsedTags/get",
                params,
                new TypeToken<ListResponse<TagInfo>>() {
                });
    }

    /**
     * Builds GET group/members with a text filter and view_roles 1.
     */
    private ApiRequest<ListResponse<User>> getGroupMembersFilteredRequest(String filter, Group3 group, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(group.getId()));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("filter", filter);
        params.put("view_roles", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "groups.get_members: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "group/members",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Builds the wire/save request for a new file post. Files go under attachments[], and
     * fileNames becomes indexed file_name parameters, so both lists should share one order.
     * fileNames must be non-null.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addFilePostRequest(String body, List<File> files, List<String> fileNames, SendRequest recipient, Integer reshareId) {

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\": {\"name\":\"file\"}")
                .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                .append("}");

        params.put("params", array.toString());
        params.putAll(NavigationUtils.toIndexedParams("file_name", fileNames));

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewFilePost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                },
                "attachments[]",
                files
        );
    }

    /**
     * Builds GET media/popular with no parameters.
     */
    private ApiRequest<BaseResponse<ItemList<PostSummary2>>> getPopularVideosRequest() {
        HashMap<String, Object> params = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "popular.video.list - params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "media/popular",
                params,
                new TypeToken<BaseResponse<ItemList<PostSummary2>>>() {
                });
    }

    /**
     * Builds GET search/entity restricted to groups by the fixed params text.
     */
    private ApiRequest<BaseResponse<SearchResponse<Group3>>> searchGroupsRequest(String phrase, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("phrase", phrase);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("params", "{\"search_type\":\"entities\",\"entity_type\":\"group\"}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchGroupsInternal search/entity params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "search/entity",
                params,
                new TypeToken<BaseResponse<SearchResponse<Group3>>>() {
                });
    }

    /**
     * Builds POST user/addFriend with the friend's id as text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> addFriendRequest(User user) {
        Map<String, Object> params = new HashMap<>();
        params.put("friend", String.valueOf(user.getId()));

        return new ApiRequest<>(HttpMethod.POST,
                "user/addFriend",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET global/objectActivities request for one guid.
     */
    private ApiRequest<ListResponse<Activity2>> getObjectActivitiesRequest(long guid, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("guid", String.valueOf(guid));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getObjectActivities: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "global/objectActivities",
                params,
                new TypeToken<ListResponse<Activity2>>() {
                });
    }

    /**
     * Builds GET search/entity for users matched by tags. tagNames passes through escapeJson
     * before it is placed inside the quotes.
     */
    private ApiRequest<BaseResponse<SearchResponse<User>>> searchPeopleByTagRequest(String phrase, String tagNames, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("phrase", phrase);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("params", "{\"search_type\":\"tags\",\"entity_type\":\"user\", \"tag_names\":\"" + escapeJson(tagNames) + "\"}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchPeopleByTag params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "search/entity",
                params,
                new TypeToken<BaseResponse<SearchResponse<User>>>() {
                });
    }

    /**
     * Builds the wire/save request for a post suggesting a group. The extension and any
     * parent_category are added only for a nonzero groupGuid, so a zero guid sends body and
     * recipient alone.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addGroupPostRequest(String body, SendRequest recipient, long groupGuid) {

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());

        if (groupGuid != 0L) {
            StringBuilder array = new StringBuilder();
            array.append("{\"extension\" : {\"name\":\"group_suggestion\", ")
                    .append("\"fields\":{\"group_guid\":\"")
                    .append(groupGuid)
                    .append("\"}}")
                    .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                    .append("}");

            params.put("params", array.toString());
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewGroupPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds GET recommender/categories with no parameters.
     */
    private ApiRequest<ListResponse<NamedLabel>> getPeopleCategoriesRequest() {
        HashMap<String, Object> params = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPeopleCategoriesInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "recommender/categories",
                params,
                new TypeToken<ListResponse<NamedLabel>>() {
                });
    }

    /**
     * Builds GET search/entity restricted to users by the fixed params text.
     */
    private ApiRequest<BaseResponse<SearchResponse<User>>> searchPeopleRequest(String phrase, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("phrase", phrase);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("params", "{\"search_type\":\"entities\",\"entity_type\":\"user\"}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "search/entity searchPeopleInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "search/entity",
                params,
                new TypeToken<BaseResponse<SearchResponse<User>>>() {
                });
    }

    /**
     * Builds the wire/save request for a new image post. The images go under images[], and the
     * extension names the image type, with parent_category beside it when set.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addImagePostRequest(String body, List<File> images, SendRequest recipient, Integer reshareId) {

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\" : {\"name\":\"image\"}")
                .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                .append("}");

        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewImagePost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                },
                "images[]",
                images
        );
    }

    /**
     * Builds the paged GET recommender/persons request, using the category's name as name.
     */
    private ApiRequest<ListResponse<User>> getPeopleRequest(NamedLabel category, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", category.getName());
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPeopleInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "recommender/persons",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Builds GET wire/getWriteAccess for group recipients matching filter. get_categories is the
     * integer 1.
     */
    private ApiRequest<ListResponse<GroupInfo>> searchPostRecipientsRequest(String filter, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("filter", filter);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("type[]", "group");
        params.put("get_categories", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "wire/getWriteAccess searchPostRecipientsInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "wire/getWriteAccess",
                params,
                new TypeToken<ListResponse<GroupInfo>>() {
                });
    }

    /**
     * Builds the wire/save request for a new media post. fileName and mediaTitle are escaped into
     * the fields, and no file part is attached, so the media must already be uploaded.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addMediaPostRequest(String body, String fileName, String mediaTitle, SendRequest recipient, Integer reshareId) {

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\" : {\"name\":\"media\",")
                .append("\"fields\":{\"file_name\":\"" + escapeJson(fileName) + "\"")
                .append(", \"media_title\":\"" + escapeJson(mediaTitle) + "\"")
                .append("}}")
                .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                .append("}");

        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewMediaPost params: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                }
        );
    }

    /**
     * Builds GET wire/activities for a post. filter must be non-null because its text is read.
     * initialized=1 marks every page after the first.
     */
    private ApiRequest<BaseResponse<ContentPage>> getPostActivitiesRequest(long guid, Reaction filter, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("guid", String.valueOf(guid));
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        params.put("filter", filter.toString());
        if (offset != 0)
            params.put("initialized", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostActivities: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "wire/activities",
                params,
                new TypeToken<BaseResponse<ContentPage>>() {
                });
    }

    /**
     * Builds GET global/livesearch with the search term and match_on[] set to thewire_membership.
     */
    private ApiRequest<ListResponse<ChatGroup>> liveSearchRequest(String term) {
        Map<String, Object> params = new HashMap<>();
        params.put("term", term);
        params.put("match_on[]", "thewire_membership");

        return new ApiRequest<>(HttpMethod.GET,
                "global/livesearch",
                params,
                new TypeToken<ListResponse<ChatGroup>>() {
                });
    }

    /**
     * Builds the wire/save request for a new poll post. Each answer is escaped and quoted, so [a,
     * b] becomes "answer":["a","b"]. The question is escaped and the poll type is written as its
     * text.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addPollPostRequest(String body, String question, PollType pollType, List<String> answers, SendRequest recipient, Integer reshareId) {

        List<String> quotedAnswers = new ArrayList<>(answers.size());
        for (String answer : answers) {
            quotedAnswers.add("\"" + escapeJson(answer) + "\"");
        }

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\" : {\"name\":\"poll\", ")
                .append("\"fields\":{ \"question\": \"" + escapeJson(question) + "\"")
                .append(", \"answer_type\": \"" + pollType.toString() + "\"")
                .append(", \"answer\":[" + TextUtils.join(",", quotedAnswers) + "]")
                .append("}}")
                .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                .append("}");

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewPollPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds GET wire/get for one post id, with view_roles sent as the text true.
     */
    private ApiRequest<BaseResponse<Post>> getPostByIdRequest(int postId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(postId));
        params.put("view_roles", String.valueOf(true));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostById params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "wire/get",
                params,
                new TypeToken<BaseResponse<Post>>() {
                });
    }

    /**
     * Builds GET search/entity for wire posts. A containerGuid above zero is appended to the JSON
     * as a bare number, such as "container_guid":12.
     */
    private ApiRequest<BaseResponse<SearchResponse<Post>>> searchPostsRequest(String phrase, long containerGuid, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("phrase", phrase);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        if (containerGuid > 0L) {
            params.put("params", "{\"search_type\":\"entities\",\"entity_type\":\"object\",\"entity_subtype\":\"thewire\", \"container_guid\":" + String.valueOf(containerGuid) + "}");
        } else {
            params.put("params", "{\"search_type\":\"entities\",\"entity_type\":\"object\",\"entity_subtype\":\"thewire\"}");
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchPosts params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "search/entity",
                params,
                new TypeToken<BaseResponse<SearchResponse<Post>>>() {
                });
    }

    /**
     * Builds the wire/save request for a plain post. params is present only with a recipient
     * category, and then it holds just parent_category.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addPostRequest(String body, SendRequest recipient, Integer reshareId) {

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        if (recipient.getCategory() != null)
            params.put("params", "{\"parent_category\":\"" + recipient.getCategory().getId() + "\"}");

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds GET wire/getWriteAccess for circles and access levels, passed as indexed type
     * parameters.
     */
    private ApiRequest<ListResponse<GroupInfo>> getPostCirclesRequest() {
        List<String> types = new ArrayList<>();
        types.add("circle");
        types.add("access_level");

        Map<String, Object> params = new HashMap<>();
        params.putAll(NavigationUtils.toIndexedParams("type", types));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostCirclesForSendPost params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "wire/getWriteAccess",
                params,
                new TypeToken<ListResponse<GroupInfo>>() {
                });
    }

    /**
     * Builds POST group/invite with the group and user ids as text.
     */
    private ApiRequest<BaseResponse<ApiResponse>> inviteToGroupRequest(Group3 group, User user) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(group.getId()));
        params.put("user_id", String.valueOf(user.getId()));

        return new ApiRequest<>(HttpMethod.POST,
                "group/invite",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the wire/save request for a new shared-link post. Each link field is escaped into the
     * sharedPost extension, and the image and description deletion flags are fixed at false.
     */
    private ApiRequest<BaseResponse<ApiResponse<Post>>> addSharedPostRequest(String body, String shareUrl, String imageUrl, String faviconUrl, String title, String description, SendRequest recipient, Integer reshareId) {

        Map<String, Object> params = new HashMap<>();
        params.put("body", String.valueOf(body));
        params.put("recipient_id", recipient.serialize());
        if (reshareId != null)
            params.put("reshare_id", String.valueOf(reshareId));

        StringBuilder array = new StringBuilder();
        array.append("{\"extension\" : {\"name\":\"sharedPost\", ")
                .append("\"fields\":{\"share_url\":\"" + escapeJson(shareUrl) + "\"")
                .append(",\"share_post_image\":\"" + escapeJson(imageUrl) + "\"")
                .append(",\"share_post_favicon\":\"" + escapeJson(faviconUrl) + "\"")
                .append(",\"share_post_title\":\"" + escapeJson(title) + "\"")
                .append(",\"share_post_describe\":\"" + escapeJson(description) + "\"")
                .append(",\"is_there_any_shared_post\": true, \"delete_image\": false, \"delete_describe\": false}")
                .append("}")
                .append(recipient.getCategory() != null ? ", \"parent_category\":\"" + recipient.getCategory().getId() + "\"" : "")
                .append("}");

        params.put("params", array.toString());

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewSharedPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "wire/save",
                params,
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                });
    }

    /**
     * Builds the paged GET comment/get request for a post, with view_roles as the integer 1.
     */
    private ApiRequest<ListResponse<Comment>> getPostCommentsRequest(Post post, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", "" + post.getId());
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("view_roles", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostComments params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "comment/get",
                params,
                new TypeToken<ListResponse<Comment>>() {
                });
    }

    /**
     * Builds POST message/send. Recipient ids become indexed user parameters in list order, a
     * reply adds message_hash, and attachments go under attachments[].
     */
    private ApiRequest<BaseResponse<ApiResponse>> sendMessageRequest(List<User> recipients, String subject, String body, Message replyTo, List<File> attachments) {
        List<String> userIds = new ArrayList<>();
        for (User user : recipients) {
            userIds.add(String.valueOf(user.getId()));
        }

        Map<String, Object> params = new HashMap<>();
        params.putAll(NavigationUtils.toIndexedParams("user", userIds));
        params.put("subject", subject);
        params.put("message", body);
        if (replyTo != null)
            params.put("message_hash", replyTo.getMessageHash());

        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "message/send",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                },
                "attachments[]",
                attachments);
    }

    /**
     * Builds POST agreement/add with no parameters.
     */
    private ApiRequest<BaseResponse<ApiResponse>> addAgreementRequest() {
        HashMap<String, Object> params = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupCategories param: " + params);

        return new ApiRequest<>(HttpMethod.POST,
                "agreement/add",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET wire/getWriteAccess request for groups, with get_categories as the
     * string 1.
     */
    private ApiRequest<ListResponse<GroupInfo>> getPostGroupRecipientsRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        params.put("type[]", "group");
        params.put("get_categories", "1");

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostGroupRecipients param: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "wire/getWriteAccess",
                params,
                new TypeToken<ListResponse<GroupInfo>>() {
                });
    }

    /**
     * Builds POST global/viewpoint with subject and message sent as given.
     */
    private ApiRequest<BaseResponse> viewpointRequest(String subject, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("subject", subject);
        params.put("message", message);

        return new ApiRequest<>(HttpMethod.POST,
                "global/viewpoint",
                params,
                new TypeToken<BaseResponse>() {
                });
    }

    /**
     * Stores the whole reply, not just its items, under WhcApps when it reports success. response
     * must be non-null.
     */
    private void cacheAppList(ListResponse<AppInfo> response) {
        if (response.isSuccess())
            CacheManager.getInstance().put("WhcApps", response);
    }

    /**
     * Builds GET wire/latestPostRecipients with no parameters.
     */
    private ApiRequest<BaseResponse<CircleLists>> getLatestPostRecipientsRequest() {
        HashMap<String, Object> params = new HashMap<>();

        return new ApiRequest<>(HttpMethod.GET,
                "wire/latestPostRecipients",
                params,
                new TypeToken<BaseResponse<CircleLists>>() {
                });
    }

    /**
     * Builds PUT user/updateForceChangePassword with the new password as password and its
     * confirmation as password2.
     */
    private ApiRequest<BaseResponse<ActionResponse>> updateForceChangePasswordRequest(String password, String confirmation) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("password2", confirmation);

        return new ApiRequest<>(HttpMethod.PUT,
                "user/updateForceChangePassword",
                params,
                new TypeToken<BaseResponse<ActionResponse>>() {
                });
    }

    /**
     * Builds PUT group/notificationSetting with subscription as the integer 1 or 0.
     */
    private ApiRequest<BaseResponse<ApiResponse>> setGroupNotificationRequest(long groupId, boolean subscribe) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        params.put("subscription", subscribe ? 1 : 0);

        return new ApiRequest<>(HttpMethod.PUT,
                "group/notificationSetting",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the feed request. Most filters get context, paging and optional type and category
     * filters for wire/getPosts. Commented and Liked rebuild a smaller set, and Mentions rebuilds
     * another set for wire/mentions.
     */
    private ApiRequest<ListResponse<Post>> getPostsRequest(FeedFilter filter, int page, boolean viewRoles, Long entityId,
                                                           String category, Integer guid, int limit, String postType) {

        Map<String, Object> params = new HashMap<>();

        params.put("context", filter.toString());
        // Every filter other than All sends entity_id. A null entityId goes out as the text null.
        if (!filter.equals(FeedFilter.All))
            params.put("entity_id", String.valueOf(entityId));

        // A null guid asks for the newest posts. Otherwise sync=old with the guid asks for posts
        // older than it, which is the same page split that cacheHomePosts uses.
        if (guid == null) {
            params.put("sync", "new");
        } else {
            params.put("sync", "old");
            params.put("guid", String.valueOf(guid));
        }
        params.put("limit", String.valueOf(limit));
        params.put("view_roles", viewRoles ? 1 : 0);
        // page_number is sent only for the All feed. Other contexts page by guid alone.
        if (filter.equals(FeedFilter.All))
            params.put("page_number", String.valueOf(page));

        if (postType != null && !postType.equals(""))
            params.put("filter_condition[types][]", String.valueOf(postType));
        if (category != null && !category.equals(""))
            params.put("category", String.valueOf(category));

        // Commented and liked collections use their own parameter set
        if (filter == FeedFilter.Commented || filter == FeedFilter.Liked) {
            // Clearing drops context, entity_id, page_number, type and category. view_roles
            // becomes the text true or false instead of 1 or 0.
            params.clear();
            if (guid == null) {
                params.put("sync", "new");
            } else {
                params.put("sync", "old");
                params.put("guid", String.valueOf(guid));
            }
            params.put("limit", String.valueOf(limit));
            params.put("view_roles", String.valueOf(viewRoles));
            params.put("filter_condition[collection]", filter.toString());
        }

        String url;
        if (filter == FeedFilter.Mentions) {
            // Mentions also start from an empty map. The first page sends entity_guid as the
            // integer 0 and later pages send the guid. mention is added only when stored person
            // info exists.
            params.clear();
            if (guid == null) {
                params.put("sync", "new");
                params.put("entity_guid", 0);
            } else {
                params.put("sync", "old");
                params.put("entity_guid", String.valueOf(guid));
            }
            params.put("limit", String.valueOf(limit));
            params.put("view_roles", String.valueOf(viewRoles));
            User currentUser = AppSettings.getInstance().getPersonInfo();
            if (currentUser != null)
                params.put("mention", currentUser.getUserName());
            url = "wire/mentions";
        } else {
            url = "wire/getPosts";
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostsInternal - params2: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                url,
                params,
                new TypeToken<ListResponse<Post>>() {
                });
    }

    /**
     * Builds an Ion POST to the full user/profileInfo URL for AsyncApiClient, so each field can
     * carry several values. The map is copied, so the caller's map is not changed.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ActionResponse>> updateProfileInfoListsRequest(Map<String, List<String>> fields) {
        Map<String, List<String>> params = new HashMap<>();
        params.putAll(fields);

        if (ApiUrls.debugMode)
            Log.e("LOG", "update_profile_info params!!!!!!!!!!: " + fields);

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/profileInfo");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;

        return new AsyncApiClient.AsyncRequest<>(method,
                requestBuilder,
                params,
                new TypeToken<BaseResponse<ActionResponse>>() {
                });
    }

    /**
     * Builds PUT user/changePassword with the current password, the new password and its
     * confirmation as password2.
     */
    private ApiRequest<BaseResponse> changePasswordRequest(String currentPassword, String password, String confirmation) {
        Map<String, Object> params = new HashMap<>();
        params.put("current_password", currentPassword);
        params.put("password", password);
        params.put("password2", confirmation);

        return new ApiRequest<>(HttpMethod.PUT,
                "user/changePassword",
                params,
                new TypeToken<BaseResponse>() {
                });
    }

    /**
     * Builds the paged GET message/received request for one message type, with view_roles as the
     * integer 1. type must be non-null.
     */
    private ApiRequest<ListResponse<Message>> getReceivedMessagesRequest(FeedType type, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("message_type", type.toString());
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("view_roles", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG2", "message.get_received params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "message/received",
                params,
                new TypeToken<ListResponse<Message>>() {
                });
    }

    /**
     * Builds POST user/profileInfo from a copy of fields, with single values only.
     */
    private ApiRequest<BaseResponse<ActionResponse>> updateProfileInfoRequest(Map<String, Object> fields) {
        Map<String, Object> params = new HashMap<>();
        params.putAll(fields);

        if (ApiUrls.debugMode)
            Log.e("LOG", "update_profile_info params!!!!!!!!!!: " + fields);

        return new ApiRequest<>(HttpMethod.POST,
                "user/profileInfo",
                params,
                new TypeToken<BaseResponse<ActionResponse>>() {
                });
    }

    /**
     * Builds GET poll/changeStatus for the post's first poll, with action open or close.
     */
    private ApiRequest<BaseResponse<ApiResponse>> changePollStatusRequest(PollPost post, boolean open) {
        Map<String, Object> params = new HashMap<>();
        params.put("poll_id", String.valueOf(((Poll) post.getPolls().get(0)).getId()));
        params.put("action", open ? "open" : "close");

        return new ApiRequest<>(HttpMethod.GET,
                "poll/changeStatus",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET links/get with no parameters.
     */
    private ApiRequest<ListResponse<MenuSection>> getLinksRequest() {
        HashMap<String, Object> params = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "links/get - params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "links/get",
                params,
                new TypeToken<ListResponse<MenuSection>>() {
                });
    }

    /**
     * Builds PUT wire/pinGroup with the negated pin state as text. A pinned post sends
     * action=false and an unpinned one sends action=true.
     */
    private ApiRequest<BaseResponse<ApiResponse>> togglePinGroupPostRequest(Post post) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(post.getId()));
        params.put("action", String.valueOf(!post.isPinGroup()));

        if (ApiUrls.debugMode)
            Log.e("LOG", "togglePinGroupPost params: " + params.toString());

        return new ApiRequest<>(HttpMethod.PUT,
                "wire/pinGroup",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET user/checkForceChangePassword with the form type sent as given.
     */
    private ApiRequest<BaseResponse<PasswordPolicy>> checkForceChangePasswordRequest(String formType) {
        Map<String, Object> params = new HashMap<>();
        params.put("form_type", formType);

        return new ApiRequest<>(HttpMethod.GET,
                "user/checkForceChangePassword",
                params,
                new TypeToken<BaseResponse<PasswordPolicy>>() {
                });
    }

    /**
     * Builds the paged GET message/sent request with view_roles as the integer 1.
     */
    private ApiRequest<ListResponse<Message>> getSentMessagesRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("view_roles", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "message/sent getSentMessagesInternal param: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "message/sent",
                params,
                new TypeToken<ListResponse<Message>>() {
                });
    }

    /**
     * Builds PUT wire/commentAction with only the post id. The server toggles the state, so no
     * target value is sent.
     */
    private ApiRequest<BaseResponse<ApiResponse>> togglePostCommentingRequest(Post post) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(post.getId()));

        if (ApiUrls.debugMode)
            Log.e("LOG", "togglePostCommentingPermission params: " + params.toString());

        return new ApiRequest<>(HttpMethod.PUT,
                "wire/commentAction",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds DELETE comment/delete with only the comment id.
     */
    private ApiRequest<BaseResponse<ApiResponse>> deleteCommentRequest(Comment comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(comment.getId()));

        return new ApiRequest<>(HttpMethod.DELETE,
                "comment/delete",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds the paged GET fullrate/topUsers request with days_count fixed at 5.
     */
    private ApiRequest<ListResponse<RankingEntry>> getTopUsersRequest(int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("days_count", String.valueOf(5));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getTopPeoples params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "fullrate/topUsers",
                params,
                new TypeToken<ListResponse<RankingEntry>>() {
                });
    }

    /**
     * Builds PUT wire/release with only the post id.
     */
    private ApiRequest<BaseResponse<ApiResponse>> releasePostRequest(Post post) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(post.getId()));

        return new ApiRequest<>(HttpMethod.PUT,
                "wire/release",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds DELETE group/delete with the id sent as group_guid.
     */
    private ApiRequest<BaseResponse<ActionResponse>> deleteGroupRequest(long groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_guid", String.valueOf(groupId));

        if (ApiUrls.debugMode)
            Log.e("LOG", "delete_group params!!!!!!!!!!: " + params);

        return new ApiRequest<>(HttpMethod.DELETE,
                "group/delete",
                params,
                new TypeToken<BaseResponse<ActionResponse>>() {
                });
    }

    /**
     * Builds GET sharing/imagesUrl from the shared URL and the images key returned by the preview
     * call.
     */
    private ApiRequest<BaseResponse<ImageSearchResult>> getImagesUrlRequest(String baseUrl, String imagesKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("base_url", baseUrl);
        params.put("images_key", imagesKey);

        if (ApiUrls.debugMode)
            Log.e("LOG", "getURLImagesInternal params: " + params);

        return new ApiRequest<>(HttpMethod.GET,
                "sharing/imagesUrl",
                params,
                new TypeToken<BaseResponse<ImageSearchResult>>() {
                });
    }

    /**
     * Builds PUT user/changeCollectionStatus. The friend's id and every circle id are sent, the
     * circle ids as indexed collection parameters in list order.
     */
    private ApiRequest<BaseResponse> changeCollectionStatusRequest(List<Group2> circles, User friend) {
        List<String> collectionIds = new ArrayList<>();
        for (Group2 circle : circles) {
            collectionIds.add(String.valueOf(circle.getId()));
        }

        Map<String, Object> params = new HashMap<>();
        params.put("friend", String.valueOf(friend.getId()));
        params.putAll(NavigationUtils.toIndexedParams("collection", collectionIds));

        if (ApiUrls.debugMode)
            Log.e("LOG", "user/changeCollectionStatus params: " + params.toString());

        return new ApiRequest<>(HttpMethod.PUT,
                "user/changeCollectionStatus",
                params,
                new TypeToken<BaseResponse>() {
                });
    }

    /**
     * Builds DELETE group/deleteInternalCategories for one category name of one group.
     */
    private ApiRequest<BaseResponse<ActionResponse>> deleteInternalCategoryRequest(long groupId, String category) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        params.put("category_name", String.valueOf(category));

        if (ApiUrls.debugMode)
            Log.e("LOG", "delete_internal_categories params!!!!!!!!!!: " + params);

        return new ApiRequest<>(HttpMethod.DELETE,
                "group/deleteInternalCategories",
                params,
                new TypeToken<BaseResponse<ActionResponse>>() {
                });
    }

    /**
     * Builds GET sharing/urlResult with the URL sent as share_url.
     */
    private ApiRequest<BaseResponse<LinkPreview>> getUrlResultRequest(String shareUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("share_url", shareUrl);

        return new ApiRequest<>(HttpMethod.GET,
                "sharing/urlResult",
                params,
                new TypeToken<BaseResponse<LinkPreview>>() {
                });
    }

    /**
     * Stores the category items under GroupCategories only on a non-null, successful reply.
     */
    private void cacheGroupCategories(ListResponse<Group> response) {
        if (response != null && response.isSuccess()) {
            CacheManager.getInstance().put("GroupCategories", response.getItems());
        }
    }

    /**
     * Builds DELETE wire/delete with only the post id.
     */
    private ApiRequest<BaseResponse<ApiResponse>> deletePostRequest(Post post) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(post.getId()));

        return new ApiRequest<>(HttpMethod.DELETE,
                "wire/delete",
                params,
                new TypeToken<BaseResponse<ApiResponse>>() {
                });
    }

    /**
     * Builds GET amoozesh/profileFields with no parameters.
     */
    private ApiRequest<BaseResponse<FormConfig>> getProfileFieldsRequest() {
        HashMap<String, Object> params = new HashMap<>();

        return new ApiRequest<>(HttpMethod.GET,
                "amoozesh/profileFields",
                params,
                new TypeToken<BaseResponse<FormConfig>>() {
                });
    }

    /**
     * Stores the group items under MyGroups when the reply reports success. response must be
     * non-null, which getLocations checks before calling.
     */
    private void cacheMyGroups(ListResponse<Group3> response) {
        if (response.isSuccess())
            CacheManager.getInstance().put("MyGroups", response.getItems());
    }

    /**
     * Builds POST group/action. user_id is added only for AcceptRequest and KillRequest, the two
     * actions that name another user; all others act for the caller alone.
     */
    private ApiRequest<BaseResponse<PostPermissionResponse>> groupActionRequest(long groupId, int userId, GroupAction action) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        params.put("action", action.toString());

        if (action.equals(GroupAction.AcceptRequest) || action.equals(GroupAction.KillRequest)) {
            params.put("user_id", String.valueOf(userId));
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "groups.action params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "group/action",
                params,
                new TypeToken<BaseResponse<PostPermissionResponse>>() {
                });
    }

    /**
     * Builds GET user/friends with count=1, so the reply is one IntValue. A null user sends no id.
     */
    private ApiRequest<IntValue> getUserFriendsCountRequest(User user) {
        Map<String, Object> params = new HashMap<>();
        if (user != null)
            params.put("id", String.valueOf(user.getId()));
        params.put("count", String.valueOf(1));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserFriendsCountInternal params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "user/friends",
                params,
                new TypeToken<IntValue>() {
                });
    }

    /**
     * Stores the mapping without any check of its own. getCurrentUser calls this only after a
     * successful reply.
     */
    private void cacheMapping(ModuleLinks mapping) {
        CacheManager.getInstance().put("Mapping", mapping);
    }

    /**
     * Builds POST message/action. With byHash the thread hash is sent with type=hash; otherwise
     * the single message id is sent with type=guid.
     */
    private ApiRequest<BaseResponse<EntityRef>> messageActionRequest(Message message, MessageAction action, boolean byHash) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action.toString());

        if (byHash) {
            params.put("type", "hash");
            params.put("value", String.valueOf(message.getMessageHash()));
        } else {
            params.put("type", "guid");
            params.put("value", String.valueOf(message.getId()));
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "message.action params: " + params.toString());

        return new ApiRequest<>(HttpMethod.POST,
                "message/action",
                params,
                new TypeToken<BaseResponse<EntityRef>>() {
                });
    }

    /**
     * Builds the paged GET user/friends request with view_roles as the integer 1. A null user
     * sends no id.
     */
    private ApiRequest<ListResponse<User>> getUserFriendsRequest(User user, boolean includeLists, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        if (user != null)
            params.put("id", String.valueOf(user.getId()));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("view_roles", 1);

        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserFriends: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "user/friends",
                params,
                new TypeToken<ListResponse<User>>() {
                });
    }

    /**
     * Builds GET user/mappingServices for the stored username with sync_mapping set to 0.
     * String.valueOf turns a null username into the text null.
     */
    private ApiRequest<BaseResponse<ModuleLinks>> getMappingServicesRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("username", String.valueOf(AppSettings.getInstance().getUsername()));
        params.put("sync_mapping", "0");

        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + params.toString());

        return new ApiRequest<>(HttpMethod.GET,
                "user/mappingServices",
                params,
                new TypeToken<BaseResponse<ModuleLinks>>() {
                });
    }

    // Escapes user text for use inside a JSON string literal that is built by hand
    private static String escapeJson(String value) {
        // A null input returns the four letters null. Callers place the result inside quotes, so a
        // null title reaches the server as the string "null".
        if (value == null)
            return "null";
        // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
        // control characters. For example, a"b becomes "a\"b".
        String quoted = JSONObject.quote(value);
        // Cuts off the two quotes that quote added, because the callers write their own quotes. So
        // a"b ends up as a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }
}
