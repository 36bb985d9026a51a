/*
 * Declares the abstract contract for the app's service layer: one shared Gson, a factory that
 * picks a concrete implementation from a settings flag, and a long list of abstract operations
 * that every concrete subclass must supply. The operations come in a few shapes. Blocking calls
 * declare AuthenticatorException, OperationCanceledException, IOException, InterruptedException
 * and ExecutionException. Void calls hand their result to an Ion FutureCallback. A last group
 * declares only CacheException, only IOException, or nothing at all. Many blocking calls have a
 * callback counterpart that takes the same leading parameters plus a trailing callback, and
 * callers get an implementation through getInstance.
 */
package app.api;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.IdTitleItem;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.service.domain.PostTypeDeserializer;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.CountResult;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.CircleLists;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import ir.lanveto.kowsarnet.service.domain.ItemList;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.MessageList;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.IntValue;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.service.domain.BlockAction;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.MembershipCounts;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.MenuSection;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.PostPermissionResponse;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.service.domain.ContentPage;
import ir.lanveto.kowsarnet.service.domain.SearchCounts;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Abstract, so it is never instantiated directly. Any abstract method added here must also be
 * implemented in every concrete subclass, including the two that getInstance creates, or those
 * subclasses stop compiling.
 */
public abstract class KowsarnetServiceApi {
    /**
     * Holds whichever implementation getInstance built most recently. Each getInstance call
     * replaces it, so a reference read earlier can point at a different object than the one the
     * latest call stored.
     */
    public static KowsarnetServiceApi instance;
    /**
     * This initializer runs each time a subclass instance is constructed, before the subclass
     * constructor body, so subclass constructors can already read context. It holds whatever
     * KowsarnetApplication.getAppContext returns at that moment.
     */
    protected Context context = KowsarnetApplication.getAppContext();
    /**
     * Assigned exactly once, in the static block below, and shared by all implementations. Any
     * code that reads it first triggers class initialization, so the configured instance is in
     * place before the first use.
     */
    public static final Gson gson;

    static {
        new StubKowsarService();
        // The builder must be fully configured before create(), because a Gson built from it does
        // not see builder changes made afterwards.
        final GsonBuilder builder = new GsonBuilder();
        // Wherever Gson meets a value whose declared type is Post, including Post fields inside
        // response wrappers, it decodes that value through PostTypeDeserializer instead of the
        // default reflective mapping.
        builder.registerTypeAdapter(Post.class, new PostTypeDeserializer());
        // Date fields use this pattern: a literal T separates the date from the time, and the
        // trailing z is read by SimpleDateFormat as a general time zone.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        // The resulting Gson is thread-safe, so one instance can serve every implementation and
        // thread.
        gson = builder.create();
    }

    /**
     * Returns the same object as the public gson field; both names refer to the one instance built
     * in the static block.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Reads AppSettings on every call instead of caching the result: true from isUseRetrofit
     * yields a new ApiService, false a new SocialApi. Each call builds a fresh object, stores it
     * in instance and returns it. A change to the setting therefore affects the next call, while
     * callers holding an earlier result keep the old implementation.
     */
    public static KowsarnetServiceApi getInstance() {
        if (AppSettings.getInstance().isUseRetrofit())
            instance = new ApiService();
        else
            instance = new SocialApi();
        return instance;
    }

    /**
     * Callers must handle or propagate all five declared checked exceptions. submitItemAsync takes
     * the same Post and delivers the result through a callback instead.
     */
    public abstract BaseResponse<ApiResponse> submitItem(Post item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Paging is given as an offset and a size, in that order. Other methods here use page and
     * pageSize, offset and page, or start and page, so check each signature before passing the
     * arguments.
     */
    public abstract ListResponse<User> fetchPagedList(NamedLabel item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The result is wrapped twice, a BaseResponse around a SearchResponse of Group3, whereas
     * fetchPagedList returns a ListResponse directly.
     */
    public abstract BaseResponse<SearchResponse<Group3>> searchPage(String query, int page, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * This is the callback form of submitItem, and the BaseResponse<ApiResponse> that submitItem
     * returns arrives through the callback. It declares no checked exceptions, so an
     * implementation cannot throw the five that submitItem declares and has to report such
     * failures another way, for example through the callback's exception argument.
     */
    public abstract void submitItemAsync(Post item, FutureCallback<BaseResponse<ApiResponse>> result);

    /**
     * Returns channel labels from a blocking call. getAllChannels returns the same element type
     * but declares only CacheException.
     */
    public abstract ListResponse<NamedLabel> getChannels() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * This is the first of two searchPeople overloads: int offset and size, returning
     * SearchResponse<User>. The other takes an Integer page, two string lists and a
     * ProgressCallback, and returns ApiResponse<Post>. Java chooses by argument types, so a call
     * with (String, int, int) binds here.
     */
    public abstract BaseResponse<SearchResponse<User>> searchPeople(String query, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * fetchCommentsAsync takes the same id, page and GroupAction and hands this same
     * PostPermissionResponse type to its callback.
     */
    public abstract BaseResponse<PostPermissionResponse> fetchComments(long id, int page, GroupAction groupAction) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * This method and searchPage are the only ones that pair page with pageSize. Here a Reaction
     * also narrows the request.
     */
    public abstract BaseResponse<ContentPage> fetchSubItems(long id, Reaction reaction, int page, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns the same type as the first searchPeople overload, with an extra leading title string
     * before the query.
     */
    public abstract BaseResponse<SearchResponse<User>> searchByTitle(String title, String query, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void fetchCommentsAsync(long id, int page, GroupAction groupAction, FutureCallback<BaseResponse<PostPermissionResponse>> result);

    /**
     * Has no blocking counterpart. It takes an int id, while most ids elsewhere are long or
     * String, and yields a BaseResponse<Post> to the callback.
     */
    public abstract void loadUserAsync(int userId, FutureCallback<BaseResponse<Post>> result);

    public abstract ListResponse<GroupInfo> getTagItems(String tag, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * saveSettingsAsync takes the same Message, MessageAction and boolean, and delivers the same
     * EntityRef response to its callback.
     */
    public abstract BaseResponse<EntityRef> saveSettings(Message item, MessageAction action, boolean flag) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<GroupInfo> getFavoriteItems() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Takes the id as a String, so a caller holding a numeric id must convert it first.
     */
    public abstract ListResponse<ChatGroup> getChatGroups(String id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void saveSettingsAsync(Message item, MessageAction action, boolean flag, FutureCallback<BaseResponse<EntityRef>> callback);

    /**
     * Comment is written fully qualified because it is not among the imports. Group2 and ImageInfo
     * are qualified the same way further down.
     */
    public abstract ListResponse<ir.lanveto.kowsarnet.service.domain.Comment> getRelatedItems(Post item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<SearchResponse<Post>> searchCollections(String query, long id, int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Takes and returns a Group2, with an extra contentType string.
     */
    public abstract BaseResponse<ir.lanveto.kowsarnet.service.domain.Group2> updateAccount(ir.lanveto.kowsarnet.service.domain.Group2 group2, String contentType) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<GroupInfo> getNotifications(int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> sendMessage(Group3 group, User user) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> editComment(ir.lanveto.kowsarnet.service.domain.Comment comment, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<CircleLists> getBanners() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Recipients and attachments are both lists. The subject, text and a Message go alongside
     * them, and the call declares the same five exceptions.
     */
    public abstract BaseResponse<ApiResponse> sendMessageToUsers(List<User> users, String subject, String text, Message message, List<File> files) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The callback counterpart of editComment; the same Comment and text produce the same response
     * type.
     */
    public abstract void editCommentAsync(ir.lanveto.kowsarnet.service.domain.Comment comment, String text, FutureCallback<BaseResponse<ApiResponse>> result);

    /**
     * id and rating are boxed Long and Integer, so callers may pass null for them. status, flag
     * and page are primitives and cannot be null.
     */
    public abstract ListResponse<Post> filterItems(FeedFilter filter, int status, boolean flag, Long id, String text, Integer rating, int page, String sort) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns a raw BaseResponse, so the signature does not fix the payload type and callers must
     * cast what they read from it. blockUsers, uploadFile, sendBatch, login, getEpisodes and
     * createAccount are declared the same way.
     */
    public abstract BaseResponse createPlaylist(String name, String description) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * This is the first publishPost overload. Both overloads start with (String, String, String,
     * TitledItem, List<File>); this one then takes Integer, long and two string lists, the other
     * SendRequest and Integer. Passing a SendRequest in the sixth position therefore selects the
     * other overload.
     */
    public abstract BaseResponse<ApiResponse<Post>> publishPost(String category, String language, String description, TitledItem country, List<File> files, Integer type, long id, List<String> tags, List<String> mentions) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<Message> getCategoryItems(FeedType type, int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns an ActionResponse, the same wrapper that updateProfile, changePassword, reportUser,
     * getCountFor and getPostCounts use.
     */
    public abstract BaseResponse<ActionResponse> register(String username, String password) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The final modifier on progressCallback has no effect on overriding methods, so
     * implementations may declare the parameter without it. page is boxed and may be null.
     */
    public abstract BaseResponse<ApiResponse<Post>> searchPosts(String query, List<String> activityTypes, List<String> users, List<String> groups, List<String> scores, Integer page, final ProgressCallback progressCallback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<MenuSection> getDrafts() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Declares only IOException, unlike most operations here. Its map values are Object, whereas
     * updateSettings takes String values and changePassword takes List<String> values.
     */
    public abstract BaseResponse<ActionResponse> updateProfile(Map<String, Object> newProfile) throws IOException;

    /**
     * Several parameters share a type: three booleans, three string lists and four strings.
     * Swapping two of them, for example firstIds and secondIds, still compiles. uploadContent
     * takes the same parameters as this method's second through seventh, without id or the rest.
     */
    public abstract BaseResponse<GroupCreateResponse> editContent(long id, File file, String title, String description, String text, List<String> tags, int type, PostingRestriction restriction, boolean firstFlag, boolean secondFlag, boolean thirdFlag, List<String> firstIds, List<String> secondIds, List<String> thirdIds) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<Message> getHistory(int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The map values are lists of strings, so a single value must be wrapped in a one-element
     * list.
     */
    public abstract BaseResponse<ActionResponse> changePassword(Map<String, List<String>> newProfile) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Takes a list of long ids plus a single long id, and reports progress through the callback.
     */
    public abstract BaseResponse<ApiResponse<Post>> followUsers(String text, List<Long> ids, long id, final ProgressCallback progressCallback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<RankingEntry> getRankings(int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> likeItem(Post item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * type is boxed and may be null; the progress callback comes last.
     */
    public abstract BaseResponse<ApiResponse<Post>> createComment(String text, String title, String link, Integer type, ProgressCallback progressCallback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * One call yields two separate responses, packed into an android.util.Pair: the LinkPreview
     * response in first and the ImageSearchResult response in second. Callers must check each
     * BaseResponse on its own.
     */
    public abstract Pair<BaseResponse<LinkPreview>, BaseResponse<ImageSearchResult>> getChatStreams(String chatId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> unlikeItem(Post item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The second searchPeople overload. It returns ApiResponse<Post> rather than users, and its
     * Integer page may be null.
     */
    public abstract BaseResponse<ApiResponse<Post>> searchPeople(String query, Integer page, List<String> ids, List<String> channels, ProgressCallback callback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<FormConfig> getSettings() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The callback counterpart of unlikeItem; it takes the same Post.
     */
    public abstract void unlikeItemAsync(Post item, FutureCallback<BaseResponse<ApiResponse>> result);

    public abstract BaseResponse<ApiResponse<Post>> shareItem(Post item, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<User> getItemReplies(User item, boolean reverse, int start, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> deleteItem(Post item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> reportItem(Post item, String reason) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The callback counterpart of getItemReplies. The callback receives the same
     * ListResponse<User> that the blocking method returns.
     */
    public abstract void getItemRepliesAsync(User item, boolean reverse, int start, int page, FutureCallback<ListResponse<User>> callback);

    /**
     * The only method here that declares CacheException together with the five blocking-call
     * exceptions; every other method that lists CacheException declares it alone.
     */
    public abstract ListResponse<AppInfo> getNewsFeed(int offset, int count) throws AuthenticatorException, OperationCanceledException, CacheException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse<Post>> searchItems(String query, Integer page, ProgressCallback callback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Has the same parameter and callback shape as deleteItemAsync: a User, and an IntValue
     * delivered to the callback.
     */
    public abstract void removeItemAsync(User item, FutureCallback<IntValue> result);

    /**
     * Returns a plain boolean and declares no checked exceptions, as do isBlockedBy, isRestricted,
     * isLiked and isFavorite, so callers have nothing to catch.
     */
    public abstract boolean isBlocked(ir.lanveto.kowsarnet.service.domain.Group2 group2);

    /**
     * Has two boolean flags, flag and loadAll, next to each other, so swapping them still
     * compiles.
     */
    public abstract BaseResponse<ApiResponse<Post>> searchGroups(String query, Integer page, boolean flag, boolean loadAll, ProgressCallback callback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Pages the members of a User with offset and size. searchGroupMembers adds a query and takes
     * a Group3 instead.
     */
    public abstract ListResponse<User> getGroupMembers(User item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse blockUsers(List<ir.lanveto.kowsarnet.service.domain.Group2> group2s, User item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Pages with offset and size and returns ImageInfo elements. getBlockedList takes no paging
     * and returns Group2 elements.
     */
    public abstract ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo> getBlockedUsers(int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void deleteItemAsync(User item, FutureCallback<IntValue> result);

    /**
     * getCompletion also yields ModuleLinks, but without the BaseResponse wrapper and declaring
     * only CacheException.
     */
    public abstract BaseResponse<ModuleLinks> getCurrentUser() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<AppVersion> getAd(int id, String title) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Despite the lack of an Async suffix, this method is callback-only: it returns void and
     * delivers a MembershipCounts response.
     */
    public abstract void reportComment(User item, FutureCallback<BaseResponse<MembershipCounts>> result);

    public abstract BaseResponse uploadFile(File file) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns a plain List rather than a ListResponse, and declares only CacheException, like the
     * other getAll methods.
     */
    public abstract List<ir.lanveto.kowsarnet.service.domain.Group2> getAllFollowers() throws CacheException;

    /**
     * getItemStatsById returns the same UserProfile2 type, keyed by a String id instead of a User
     * and a flag.
     */
    public abstract BaseResponse<UserProfile2> getItemStats(User item, boolean edited) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> updateSettings(Map<String, String> newProfile) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract List<Message> getChannelItems(String channel) throws CacheException;

    public abstract BaseResponse<UserProfile2> getItemStatsById(String id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Reports progress through an Ion ProgressCallback and returns a BaseResponse whose payload is
     * a String.
     */
    public abstract BaseResponse<String> downloadFile(File file, ProgressCallback progressCallback) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract List<Group3> getAllCategories() throws CacheException;

    /**
     * Has no blocking counterpart; the callback receives the same UserProfile2 response type as
     * getItemStats.
     */
    public abstract void setItemFlag(User item, boolean onOffSwitch, FutureCallback<BaseResponse<UserProfile2>> result);

    /**
     * Takes a ProgressRequestBody as its progress argument and declares only IOException.
     * downloadFile instead takes a ProgressCallback and declares the full exception set.
     */
    public abstract BaseResponse<String> uploadFileSync(File file, ProgressRequestBody listener) throws IOException;

    /**
     * findByName returns a single NamedLabel and also declares only CacheException.
     */
    public abstract List<NamedLabel> getAllChannels() throws CacheException;

    public abstract void getItemsAsync(User item, FutureCallback<ListResponse<Group3>> result);

    /**
     * Declares only IOException, like updateProfile and uploadFileSync.
     */
    public abstract BaseResponse<ApiResponse> sendRequest(BlockAction action, long value) throws IOException;

    public abstract NamedLabel findByName(String channel) throws CacheException;

    /**
     * Returns the same ListResponse<AppInfo> as getNewsFeed, but takes no paging arguments and
     * declares only CacheException.
     */
    public abstract ListResponse<AppInfo> getTrending() throws CacheException;

    /**
     * The choices are typed as the nested Poll.PollChoice class, and the response is raw.
     */
    public abstract BaseResponse sendBatch(PollPost item, List<Poll.PollChoice> items) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * addCommentAsync takes the same Post and text and delivers this response type to its
     * callback.
     */
    public abstract BaseResponse<ApiResponse> addComment(Post item, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract List<Post> getAllItems() throws CacheException;

    public abstract BaseResponse<ApiResponse> setComment(User item, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void addCommentAsync(Post item, String text, FutureCallback<BaseResponse<ApiResponse>> result);

    /**
     * Keyed by FeedType, like getCategoryItems, but returns a plain List and declares only
     * CacheException.
     */
    public abstract List<Message> getSubcategories(FeedType type) throws CacheException;

    /**
     * unlikeCommentAsync is the callback counterpart; likeComment and likeCommentAsync mirror this
     * pair.
     */
    public abstract BaseResponse<ApiResponse> unlikeComment(ir.lanveto.kowsarnet.service.domain.Comment comment) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<GroupCreateResponse> uploadContent(File file, String title, String description, String text, List<String> tags, int type) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract List<Message> getAllLanguages() throws CacheException;

    public abstract void unlikeCommentAsync(ir.lanveto.kowsarnet.service.domain.Comment comment, FutureCallback<BaseResponse<ApiResponse>> result);

    /**
     * Takes a String id and returns a BaseResponse wrapping a Group2.
     */
    public abstract BaseResponse<ir.lanveto.kowsarnet.service.domain.Group2> getFileInfo(String id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<User> getThreads(long id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * editItemAsync takes the same Post and text and delivers this response type to its callback.
     */
    public abstract BaseResponse<ApiResponse> editItem(Post item, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract boolean isBlockedBy(ir.lanveto.kowsarnet.service.domain.Group2 group2);

    public abstract ListResponse<ir.lanveto.kowsarnet.service.domain.Group2> getBlockedList() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void editItemAsync(Post item, String text, FutureCallback<BaseResponse<ApiResponse>> result);

    /**
     * The second publishPost overload: after the five shared parameters it takes a SendRequest and
     * a nullable Integer page.
     */
    public abstract BaseResponse<ApiResponse<Post>> publishPost(String category, String language, String description, TitledItem country, List<File> files, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<IdTitleItem> getWalletItems(String id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns a StringValue directly, not wrapped in BaseResponse. requestTokenAsync delivers the
     * same type to its callback.
     */
    public abstract StringValue requestToken(String username, String password, boolean recaptchaValidated) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse<Post>> searchCollectionsByTag(String keyword, List<File> files, List<String> tags, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void requestTokenAsync(String username, String password, boolean recaptchaValidated, FutureCallback<StringValue> result);

    public abstract BaseResponse<ApiResponse> followUser(User user) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<AccountSettings> getSession() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<Group3> getLocations() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The only SendRequest-taking search here without an Integer page; it takes a long id instead.
     */
    public abstract BaseResponse<ApiResponse<Post>> searchByRange(String field, SendRequest sendRequest, long id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Looks up by long id and returns a Group3 wrapped in BaseResponse.
     */
    public abstract BaseResponse<Group3> getUserProfile(long id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<GroupInfo> getFavorites() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract boolean isLiked(Group3 item);

    public abstract ListResponse<Label> getPlaylists(int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse login(String username, String password) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Like the other SendRequest searches, the Integer page may be null.
     */
    public abstract BaseResponse<ApiResponse<Post>> searchArchive(String tag, List<File> files, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * getCountFor takes the same long account parameter.
     */
    public abstract ListResponse<Group> getNotificationSettings(long account) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The single-target form of blockUsers; unlike that raw method, it returns a typed
     * BaseResponse<ApiResponse>.
     */
    public abstract BaseResponse<ApiResponse> blockUser(ir.lanveto.kowsarnet.service.domain.Group2 group2) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse<Post>> searchFiles(String query, String url, String title, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<User> getPlaylistItems(Group3 item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract boolean isRestricted(ir.lanveto.kowsarnet.service.domain.Group2 group2);

    /**
     * The PollType and list of names sit between the two leading strings and the SendRequest.
     */
    public abstract BaseResponse<ApiResponse<Post>> searchByFilter(String channel, String sourceRef, PollType pollType, List<String> names, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Takes a Group3 and returns UserProfile elements. getAlbumPhotos takes a Group and returns
     * Group3 elements.
     */
    public abstract ListResponse<UserProfile> getAlbumItems(Group3 item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * followUser has the same shape and takes the same User.
     */
    public abstract BaseResponse<ApiResponse> unfollowUser(User user) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse<Post>> searchCategory(String query, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<Group3> getAlbumPhotos(Group item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract boolean isFavorite(Group3 item);

    /**
     * Six positional String parameters precede the SendRequest, so any swap among them still
     * compiles.
     */
    public abstract BaseResponse<ApiResponse<Post>> submitForm(String first, String second, String third, String fourth, String fifth, String sixth, SendRequest sendRequest, Integer page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<Group3> getReplies(Label item, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> moveItem(Group3 group, User item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> logout() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * getEpisodes shares the id and text parameters, but replaces paging with a String date and
     * returns a raw BaseResponse.
     */
    public abstract ListResponse<Group3> getSeasons(long id, String text, int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse getEpisodes(long id, String text, String date) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Has no blocking counterpart; it takes a long id and a boolean and delivers an ApiResponse to
     * its callback.
     */
    public abstract void setVisibility(long id, boolean visible, FutureCallback<BaseResponse<ApiResponse>> result);

    public abstract ListResponse<Group> getLanguages() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * status and description are both Strings, so passing them in the wrong order still compiles.
     */
    public abstract BaseResponse<ApiResponse> approveRequest(ir.lanveto.kowsarnet.service.domain.Comment comment, String status, String description) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse createAccount(String name, String username, String password) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Takes no input and delivers a CountResult to the callback.
     */
    public abstract void getVersionInfo(FutureCallback<CountResult> callback);

    /**
     * id and enabled are both Strings. moderateItemAsync takes the same three values plus a
     * callback.
     */
    public abstract BaseResponse<ApiResponse> moderateItem(Post item, String id, String enabled) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * setMuteAsync takes the same PollPost and boolean and delivers this response type to its
     * callback.
     */
    public abstract BaseResponse<ApiResponse> setMute(PollPost item, boolean mute) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<SearchResponse<Post>> searchFeed(String query, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void moderateItemAsync(Post item, String id, String enabled, FutureCallback<BaseResponse<ApiResponse>> result);

    public abstract void setMuteAsync(PollPost item, boolean mute, FutureCallback<BaseResponse<ApiResponse>> result);

    public abstract BaseResponse<ApiResponse> submitComment(User item, String title, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<PasswordPolicy> getUserSettings(String id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns ModuleLinks directly rather than wrapped in BaseResponse, and declares only
     * CacheException.
     */
    public abstract ModuleLinks getCompletion() throws CacheException;

    /**
     * Takes a VerificationMethod together with a code string; both travel with the text.
     */
    public abstract BaseResponse<ApiResponse> sendMessageTo(String text, VerificationMethod verificationMethod, String code) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Returns nothing and declares no checked exceptions, so callers need no try block.
     */
    public abstract void clearCache();

    public abstract ListResponse<Message> fetchThreadMessages(long id, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Identifies the target by a long postingId and classifies the report with an EditType.
     */
    public abstract BaseResponse<ActionResponse> reportUser(long postingId, String title, String description, EditType type) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ApiResponse> likeComment(ir.lanveto.kowsarnet.service.domain.Comment comment) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Callback-only. It yields BaseResponse<MessageList>, while getCategoryItems returns
     * ListResponse<Message> and takes an extra page argument after the offset.
     */
    public abstract void getCategoryAsync(FeedType type, int offset, FutureCallback<BaseResponse<MessageList>> callback);

    /**
     * Takes only a query and returns SearchCounts rather than a page of results.
     */
    public abstract BaseResponse<SearchCounts> getDetails(String query) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract void likeCommentAsync(ir.lanveto.kowsarnet.service.domain.Comment comment, FutureCallback<BaseResponse<ApiResponse>> result);

    public abstract ListResponse<TagInfo> getPromotions(int offset, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Takes a String id and an offset with no size. getAd takes an int id and a title, and returns
     * a single AppVersion response.
     */
    public abstract ListResponse<ValueCount> getAds(String id, int offset) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ActionResponse> getCountFor(long account) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * Wraps results in ItemList, a list wrapper separate from both ListResponse and
     * SearchResponse.
     */
    public abstract BaseResponse<ItemList<PostSummary2>> getFeatured() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The third parameter is a long id, not a page size, even though it follows the offset.
     */
    public abstract ListResponse<User> searchUsers(String query, int offset, long id) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract BaseResponse<ActionResponse> getPostCounts(long id, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    public abstract ListResponse<Activity2> getActivities(long id, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    /**
     * The Group3 sits between the query and the offset/size paging; getGroupMembers pages members
     * without a query and takes a User instead.
     */
    public abstract ListResponse<User> searchGroupMembers(String query, Group3 group, int offset, int size) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;
}
