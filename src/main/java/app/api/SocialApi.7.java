package app.api;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.util.Log;
import android.util.Pair;
import com.google.gson.reflect.TypeToken;

import f.h.a.h0.q;
import f.h.b.n_2;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.CircleLists;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ImageInfo;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.IntValue;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.MembershipCounts;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.service.domain.MenuSection;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.service.domain.RankingEntry;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Network calls made by the blocking methods run through AsyncApiClient.executeSync and wait for
 * the result on the calling thread, so they must not run on the main thread. Methods ending in
 * Async enqueue the request and report through the q callback instead. Methods that read only from
 * CacheManager throw CacheException when their key is absent, and callers are expected to catch it
 * and fall back.
 */
public class SocialApi extends KowsarnetServiceApi {

    // Renames the matching circle in the cached circle list
    @Override
    public boolean isFollowing(Group2 circle) {
        // Only CacheException is turned into false. A circle that is not in the cached list makes
        // indexOf return -1, and the get call then throws, and that exception is not caught here.
        try {
            List<Group2> circles = getAllFollowers();
            // The circle is matched through equals on Group2, not by name, so the argument can
            // carry the new name and still find its old entry.
            circles.get(circles.indexOf(circle)).setName(circle.getName());
            // The list is written back under the same "MyCircles" key that getAllFollowers reads,
            // so later reads see the new name.
            CacheManager.getInstance().put("MyCircles", circles);
            return true;
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public BaseResponse<ApiResponse<Post>> createComment(String title, String headline, String article, Integer group, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editMediaPost(title, headline, article, group, progress));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> followUsers(String title, List<Long> images, long category, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editImagePost(title, images, category, progress));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> publishPost(String title, String headline, String article, TitledItem category, List<File> files, Integer group, long id, List<String> labels, List<String> tags) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editDocumentationPost(title, headline, article, category, files, group, id, labels, tags));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchPeople(String title, Integer category, List<String> tags, List<String> labels, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPollPost(title, category, tags, labels, progress));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchGroups(String title, Integer category, boolean channels, boolean supergroups, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editSharedPost(title, category, channels, supergroups, progress));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> saveFilePost(String title, List<String> tags, List<String> labels, List<String> categories, List<String> files, Integer category, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editFilePost(title, tags, labels, categories, files, category, progress));
    }

    @Override
    public BaseResponse<GroupCreateResponse> updateGroup(long id, File icon, String name, String info, String packageName, List<String> labels, int package_type, PostingRestriction role, boolean channels, boolean supergroups, boolean external, List<String> tags, List<String> categories, List<String> extras) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editGroup(id, icon, name, info, packageName, labels, package_type, role, channels, supergroups, external, tags, categories, extras));
    }

    @Override
    public BaseResponse<EntityRef> saveSettings(Message key, MessageAction value, boolean isLocal) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        // The server action runs first, and its response is then handed to updateMessageState.
        // This happens even when the response is null or unsuccessful, so that method has to cope
        // with both.
        BaseResponse<EntityRef> res = AsyncApiClient.executeSync(messageAction(key, value, isLocal));
        updateMessageState(key, value, isLocal, res);
        return res;
    }

    @Override
    public ListResponse<ChatGroup> getProfile(String filter) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPostRecipients(filter));
    }

    @Override
    public BaseResponse<ApiResponse> setComment(User user, String content) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(ignoreRecommend(user, content));
    }

    @Override
    public ListResponse<RankingEntry> getFollowers(int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getTopUsers(offset, limit));
    }

    @Override
    public ListResponse<MenuSection> getDrafts() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getLinks());
    }

    @Override
    public ListResponse<ImageInfo> getBlockedUsers(int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getAdvertisement(offset, limit));
    }

    @Override
    public ListResponse<Message> getHistory(int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Message> res = AsyncApiClient.executeSync(getSentMessages(offset, limit));
        // Only a non-null, successful page is cached. The offset is passed along so the cache step
        // knows which page these items belong to.
        if (res != null && res.isSuccess()) {
            cacheSentMessages(offset, res.getItems2());
        }
        return res;
    }

    @Override
    public BaseResponse<ActionResponse> changePassword(Map<String, List<String>> passwords) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(updateProfileInfo(passwords));
    }

    @Override
    public BaseResponse<ModuleLinks> getCurrentUser() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ModuleLinks> res = AsyncApiClient.executeSync(getMappingServices());
        // The mapping is stored only on success, so a failed call leaves the previously saved
        // mapping in place.
        if (res != null && res.isSuccess()) {
            ModuleLinks result = res.getResult();
            saveMapping(result);
        }
        return res;

    }

    @Override
    public BaseResponse<AppVersion> getUserById(int versionCode, String packageName) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(checkVersion(versionCode, packageName));
    }

    @Override
    public BaseResponse login(String username, String password) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addGlobalViewpoint(username, password));
    }

    @Override
    public BaseResponse<ActionResponse> register(String password, String repeatPassword) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ActionResponse> response = AsyncApiClient.executeSync(updateForceChangePassword(password, repeatPassword));
        // The password is stored locally only after the server accepts the change. A failed or
        // null response keeps the old stored password.
        if (response != null && response.isSuccess())
            AppSettings.getInstance().setPassword(password);
        return response;
    }

    @Override
    public Pair<BaseResponse<LinkPreview>, BaseResponse<ImageSearchResult>> getChatStreams(String url) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<LinkPreview> result1 = AsyncApiClient.executeSync(getShareUrlResult(url));
        BaseResponse<ImageSearchResult> result2 = null;
        // The image request needs the images key from the first response, so it is sent only after
        // a successful preview. Otherwise the second element of the pair stays null. The pair
        // itself is never null, but its first element can be.
        if (result1 != null && result1.isSuccess()) {
            result2 = AsyncApiClient.executeSync(getImagesUrl(url, result1.getResult().getImagesKey()));
        }
        return new Pair<>(result1, result2);
    }

    @Override
    public void loadUserAsync(int id, q<BaseResponse<Post>> callback) {
        AsyncApiClient.enqueue(getPostById(id), callback);
    }

    @Override
    public void saveSettingsAsync(Message key, final MessageAction value, final boolean isLocal, final q<BaseResponse<EntityRef>> callback) {
        // The local state update runs before the caller's callback, so the caller already sees the
        // updated message. It also runs on error, when cause is set and result may be null.
        AsyncApiClient.enqueue(messageAction(key, value, isLocal), new q<BaseResponse<EntityRef>>() {
            @Override
            public void c(Exception cause, BaseResponse<EntityRef> result) {
                updateMessageState(key, value, isLocal, result);
                callback.c(cause, result);
            }
        });
    }

    @Override
    public void getItemsAsync(User account, q<ListResponse<Group3>> callback) {
        AsyncApiClient.enqueue(getMyAndSupervisorGroups(account), callback);
    }

    @Override
    public ListResponse<GroupInfo> fetchTags(String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsWriteAccess(query, offset, limit));
    }

    @Override
    public List<NamedLabel> getAllChannels() throws CacheException {
        if (CacheManager.getInstance().contains("PeopleCategories")) {
            return CacheManager.getInstance().get("PeopleCategories", new TypeToken<List<NamedLabel>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    @Override
    public NamedLabel findByName(String name) throws CacheException {
        // The first label whose name equals the argument exactly is returned, and the comparison
        // is case-sensitive.
        if (CacheManager.getInstance().contains("PeopleCategories")) {
            List<NamedLabel> labels = CacheManager.getInstance().get("PeopleCategories", new TypeToken<List<NamedLabel>>() {
            });
            for (NamedLabel label : labels)
                if (label.getName().equals(name))
                    return label;
        }
        // A missing cache entry and a cache with no matching name both end here, so callers cannot
        // tell the two cases apart.
        throw new CacheException();
    }

    @Override
    public void setItemFlag(User account, boolean value, q<BaseResponse<UserProfile2>> callback) {
        AsyncApiClient.enqueue(getUserProfile(account, value), callback);
    }

    @Override
    public BaseResponse<Group2> renameAccount(Group2 account, String firstName) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(renameCollection(account, firstName));
    }

    @Override
    public void getItemRepliesAsync(User account, boolean isFollowers, int retry, int pageSize, q<ListResponse<User>> callback) {
        // The retry argument is passed in the same position where getItemReplies passes pageIndex.
        AsyncApiClient.enqueue(getFriends(account, isFollowers, retry, pageSize), callback);
    }

    @Override
    public ListResponse<User> getItemReplies(User account, boolean isFollowers, int pageIndex, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getFriends(account, isFollowers, pageIndex, pageSize));
    }

    @Override
    public void removeItemAsync(User account, q<IntValue> callback) {
        AsyncApiClient.enqueue(getUserFriendsOfCount(account), callback);
    }

    @Override
    public List<Group2> getAllFollowers() throws CacheException {
        if (CacheManager.getInstance().contains("MyCircles")) {
            return CacheManager.getInstance().get("MyCircles", new TypeToken<List<Group2>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    @Override
    public List<Group3> getAllCategories() throws CacheException {
        if (CacheManager.getInstance().contains("MyGroups")) {
            return CacheManager.getInstance().get("MyGroups", new TypeToken<List<Group3>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    @Override
    public BaseResponse uploadFile(File data) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(changeAvatar(data));
    }

    @Override
    public BaseResponse blockUsers(List<Group2> users, User account) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(changeCollectionStatus(users, account));
    }

    @Override
    public BaseResponse<UserProfile2> getItemStats(User account, boolean requestDetails) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getUserProfile(account, requestDetails));
    }

    @Override
    public BaseResponse<UserProfile2> getUserStatus(String token) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getProfileByToken(token));
    }

    @Override
    public void addCommentAsync(final Post topic, final String content, final q<BaseResponse<ApiResponse>> callback) {
        // The callback is always invoked, also on failure, with the original cause and result.
        AsyncApiClient.enqueue(saveComment(topic, content), new q<BaseResponse<ApiResponse>>() {
            @Override
            public void c(Exception cause, BaseResponse<ApiResponse> result) {
                // Attach the new comment, authored by the current user, to the response
                if (result != null && result.isSuccess() && result.getResult() != null) {
                    // The comment is built locally from the new record id returned by the server,
                    // the stored person info and the device's current time. Its timestamp can
                    // therefore differ from the one the server records.
                    Comment comment = new Comment(result.getResult().getNewRecordId(), AppSettings.getInstance().getPersonInfo(), Calendar.getInstance().getTime(), content);
                    result.getResult().setEntity(comment);
                }
                callback.c(cause, result);
            }
        });
    }

    @Override
    public BaseResponse<ApiResponse> deleteItem(final Comment comment) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveLike(comment.getId()));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> updateTextPost(String filter, Integer category, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPostText(filter, category, progress));
    }

    @Override
    public ListResponse<Message> getCategoryItems(FeedType type, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Message> res = AsyncApiClient.executeSync(getReceivedMessages(type, offset, limit));
        // This logging runs only when ApiUrls.flagOne is set, and it prints the whole response as
        // JSON. A null response is logged as the text null.
        if (ApiUrls.flagOne)
            Log.e("LOG2", "getReceivedMessages: " + getGson().toJson(res));
        if (res != null && res.isSuccess()) {
            // Received messages are cached per feed type. getSubcategories reads them back under
            // "ReceivedMessages" followed by type.toString(). For example, a type whose toString
            // is "X" is read from "ReceivedMessagesX".
            cacheReceivedMessages(type, offset, res.getItems2());
        }
        return res;
    }

    @Override
    public List<Message> getSubcategories(FeedType type) throws CacheException {
        String key = "ReceivedMessages" + type.toString();
        if (CacheManager.getInstance().contains(key)) {
            return CacheManager.getInstance().get(key, new TypeToken<List<Message>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    @Override
    public List<Message> getChannelItems(String extra) throws CacheException {
        // The argument is used directly as the cache key, so callers must pass the full key, not a
        // feed type.
        if (CacheManager.getInstance().contains(extra)) {
            return CacheManager.getInstance().get(extra, new TypeToken<List<Message>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    @Override
    public BaseResponse<String> downloadFile(File data, n_2 progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(uploadMedia(data, progress));
    }

    @Override
    public ListResponse<AppInfo> getNewsFeed(int offset, int limit) throws AuthenticatorException, OperationCanceledException, CacheException, IOException, InterruptedException, ExecutionException {
        // Exceptions thrown by executeSync propagate, and only a null response leads to the cache
        // fallback. A non-null response is cached even when it is unsuccessful.
        ListResponse<AppInfo> res = AsyncApiClient.executeSync(getAppList(offset, limit));
        // Without a response the cached app list is returned instead
        if (res != null)
            cacheWhcApps(res);
        else
            res = getTrending();
        return res;
    }

    @Override
    public ListResponse<AppInfo> getTrending() throws CacheException {
        // The whole ListResponse is stored under "WhcApps", not just its items, so a cached read
        // returns the same shape as a live one.
        if (CacheManager.getInstance().contains("WhcApps"))
            return CacheManager.getInstance().get("WhcApps", new TypeToken<ListResponse<AppInfo>>() {
            });
        throw new CacheException();
    }

    @Override
    public BaseResponse sendBatch(PollPost poll, List<Poll.PollChoice> selected) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(votePoll(poll, selected));
    }

    @Override
    public ListResponse<Comment> getRelatedItems(Post post, int retry, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostComments(post, retry, pageSize));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> shareItem(Post post, String groups) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPost(post, groups));
    }

    @Override
    public BaseResponse<ApiResponse> changePostCategory(Post post, String category) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPostCategory(post, category));
    }

    @Override
    public BaseResponse<ApiResponse> addComment(Post post, String content) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ApiResponse> res = AsyncApiClient.executeSync(saveComment(post, content));
        // Unlike addCommentAsync, this does not check getResult() for null before using it.
        if (res != null && res.isSuccess()) {
            // Attach the new comment, authored by the current user, to the response
            Comment comment = new Comment(res.getResult().getNewRecordId(), AppSettings.getInstance().getPersonInfo(), Calendar.getInstance().getTime(), content);
            res.getResult().setEntity(comment);
        }
        return res;
    }

    @Override
    public BaseResponse<ApiResponse> likeItem(Post post) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ApiResponse> res = AsyncApiClient.executeSync(togglePinGroupPost(post));
        if (ApiUrls.flagOne)
            Log.e("LOG", "togglePinGroupPost res: " + getGson().toJson(res));
        return res;
    }

    @Override
    public BaseResponse<ApiResponse> dislikeItem(Post post) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(releasePost(post));
    }

    @Override
    public BaseResponse<ApiResponse> unlikeItem(Post post) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(togglePostCommentingPermission(post));
    }

    @Override
    public void unlikeItemAsync(Post post, q<BaseResponse<ApiResponse>> callback) {
        AsyncApiClient.enqueue(togglePostCommentingPermission(post), callback);
    }

    @Override
    public BaseResponse<ApiResponse> reportItem(Comment comment, String reason) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editComment(comment, reason));
    }

    @Override
    public void reportItemAsync(Comment comment, String reason, q<BaseResponse<ApiResponse>> callback) {
        AsyncApiClient.enqueue(editComment(comment, reason), callback);
    }

    @Override
    public void reportCommentAsync(User account, q<BaseResponse<MembershipCounts>> callback) {
        AsyncApiClient.enqueue(getUserGroupsCount(account), callback);
    }

    @Override
    public void deleteItemAsync(User account, q<IntValue> callback) {
        AsyncApiClient.enqueue(getUserFriendsCount(account), callback);
    }

    @Override
    public List<Post> getAllItems() throws CacheException {
        if (CacheManager.getInstance().contains("HomePosts")) {
            return CacheManager.getInstance().get("HomePosts", new TypeToken<List<Post>>() {
            });
        } else
            throw new CacheException();
    }

    @Override
    public ListResponse<Post> filterItems(FeedFilter filter, int offset, boolean isUp, Long upTo, String extra, Integer groupId, int limit, String query) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Post> result = AsyncApiClient.executeSync(getPostsInternal(filter, offset, isUp, upTo, extra, groupId, limit, query));
        // removeNullEntries runs before the null and success checks below, so it receives the
        // result as returned, which may be null.
        removeNullEntries(result);
        // filter.equals is called on the argument, so filter must not be null. Only the unfiltered
        // All feed is cached, keyed together with groupId, and the cached posts are what
        // getAllItems reads back from "HomePosts".
        if (filter.equals(FeedFilter.All) && result != null && result.isSuccess())
            cacheHomePosts(groupId, result.getResult());
        return result;
    }

    @Override
    public ListResponse<GroupInfo> getFavorites() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostCirclesForSendPost());
    }

    @Override
    public ListResponse<GroupInfo> getNotifications(int retry, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostGroupRecipients(retry, pageSize));
    }

    @Override
    public BaseResponse<ApiResponse> sendMessageToUsers(List<User> users, String title, String content, Message message, List<File> attachments) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendMessage(users, title, content, message, attachments));
    }

    @Override
    public BaseResponse<CircleLists> getBanners() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getLatestPostRecipients());
    }

    @Override
    public BaseResponse<ApiResponse> inviteUser(Group3 group, User user) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(inviteToGroup(group, user));
    }

    @Override
    public ListResponse<User> getGroupMembers(User account, int retry, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getUserFriends(account, retry, pageSize));
    }

    @Override
    public BaseResponse<ApiResponse> updateSettings(Map<String, String> settings) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveProfile(settings));
    }

    @Override
    public BaseResponse<ActionResponse> updateProfile(Map<String, Object> profile) throws IOException {
        // This uses ApiClient.execute instead of AsyncApiClient.executeSync, so IOException is the
        // only checked exception it declares.
        return ApiClient.execute(updateProfileInfo2(profile));
    }

    @Override
    public BaseResponse<FormConfig> getSettings() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getProfileFields());
    }

    @Override
    public BaseResponse<SearchResponse<Post>> searchCollections(String phrase, long category, int pageIndex, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPosts(phrase, category, pageIndex, pageSize));
    }
}
