package app.api;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import com.google.gson.reflect.TypeToken;

import f.h.a.h0.q;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.Attachment;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.BlockAction;
import ir.lanveto.kowsarnet.service.domain.City;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.FilterType;
import ir.lanveto.kowsarnet.service.domain.GeneralInfo;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.GroupCategory;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.IdTitleItem;
import ir.lanveto.kowsarnet.service.domain.ItemList;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.MembershipRequest;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageList;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.service.domain.SearchItem;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserAction;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;
import ir.lanveto.schedule.Scheduler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SocialApi extends KowsarnetServiceApi {

    @Override
    public boolean isFavorite(Group itemList) {
        try {
            List<Group> items = getAllCategories();
            items.add(itemList);
            CacheManager.getInstance().put("MyGroups", items);
            return true;
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isLiked(Group itemList) {
        try {
            List<Group> items = getAllCategories();
            if (items.remove(itemList)) {
                CacheManager.getInstance().put("MyGroups", items);
                return true;
            }
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isBlocked(Group2 itemList) {
        try {
            List<Group2> items = getAllFollowers();
            items.add(itemList);
            CacheManager.getInstance().put("MyCircles", items);
            return true;
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isBlockedBy(Group2 itemList) {
        try {
            List<Group2> items = getAllFollowers();
            if (items.remove(itemList)) {
                CacheManager.getInstance().put("MyCircles", items);
                return true;
            }
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public BaseResponse<Attachment> createMedia(File file, String title, String description,
                                          String mimeType, List<String> tags,
                                          int length) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveGroup(file, title, description, mimeType, tags, length));
    }

    @Override
    public BaseResponse<ApiResponse> sendRequest(BlockAction blockAction, long cityId) {
        return null;
    }

    @Override
    public List<Message> getAllLanguages() throws CacheException {
        if (CacheManager.getInstance().contains("SentMessages"))
            return CacheManager.getInstance().get("SentMessages", new TypeToken<List<Message>>() {
            });
        else
            throw new CacheException();
    }

    @Override
    public void deleteItemAsync(Comment entry, q<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(saveLike(entry.getId()), resultCallback);
    }

    @Override
    public ListResponse<GroupCategory> getLanguages() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<GroupCategory> response = AsyncApiClient.executeSync(getCategories());
        saveGroupCategories(response);
        return response;
    }

    @Override
    public BaseResponse<Group2> getFileInfo(String title) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addCollection(title));
    }

    @Override
    public ListResponse<User> getThreads(long entryID) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getCollectionMembers(entryID));
    }

    @Override
    public BaseResponse<ApiResponse> editItem(Post entry, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(likePost(entry.getId(), text));
    }

    @Override
    public void editItemAsync(Post entry, String text, q<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(likePost(entry.getId(), text), resultCallback);
    }

    @Override
    public void requestTokenAsync(final String username, final String password, boolean rememberMe, final q<StringValue> resultCallback) {
        AsyncApiClient.enqueue(loginUserInternal(username, password, rememberMe), new q<StringValue>() {
            @Override
            public void c(Exception exception, StringValue tokenResponse) {
                if (tokenResponse != null && tokenResponse.isSuccess()) {
                    AppSettings.getInstance().setUsername(username);
                    AppSettings.getInstance().setPassword(password);
                    AppSettings.getInstance().setKeyToken(tokenResponse.getStringValue());
                    AppSettings.getInstance().setLogOutKowsarnet(false);
                }
                resultCallback.c(exception, tokenResponse);
            }
        });
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchMedia(String query, String cats, String lang, FilterType filterType, List<File> files, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addDocumentationPost(query, cats, lang, filterType, files, sendRequest, targetId));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> sendGalleryPost(String query, List<File> files, List<String> captions, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addGalleryPost(query, files, captions, sendRequest, targetId));
    }

    @Override
    public ListResponse<City> getWalletItems(String countryCode) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getCities(countryCode));
    }

    @Override
    public StringValue requestToken(String username, String password, boolean rememberMe) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        StringValue tokenResponse = AsyncApiClient.executeSync(loginUserInternal(username, password, rememberMe));
        if (tokenResponse != null && tokenResponse.isSuccess()) {
            AppSettings.getInstance().setUsername(username);
            AppSettings.getInstance().setPassword(password);
            AppSettings.getInstance().setKeyToken(tokenResponse.getStringValue());
            AppSettings.getInstance().setLogOutKowsarnet(false);
        }
        return tokenResponse;
    }

    @Override
    public BaseResponse<ApiResponse> follow(User value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addFriend(value));
    }

    @Override
    public BaseResponse<AccountSettings> getSession() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(initializeGlobal());
    }

    @Override
    public ListResponse<Group> getLocations() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Group> response = AsyncApiClient.executeSync(getJoinedGroups());
        if (response != null)
            saveMyGroups(response);
        return response;
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchByRange(String text, SendRequest sendRequest, long selectedCityID) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addGroupPost(text, sendRequest, selectedCityID));
    }

    @Override
    public BaseResponse<Group> getUserProfile(long userId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroup(userId));
    }

    @Override
    public ListResponse<GroupInfo> getFavoriteItems() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<GroupInfo> response = AsyncApiClient.executeSync(getWriteAccessCircles());
        savePostRecipients(response);
        return response;
    }

    @Override
    public ListResponse<Label> getPlaylists(int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupSubjects(start, cnt));
    }

    @Override
    public BaseResponse createPlaylist(String title, String description) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(registerPushNotification(title, description));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchArchive(String query, List<File> files, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addImagePost(query, files, sendRequest, targetId));
    }

    @Override
    public ListResponse<GroupCategory> getNotificationSettings(long userId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getInternalCategories(userId));
    }

    @Override
    public BaseResponse<ApiResponse> approveRequest(Comment entry, String avatarType, String contentRate) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendReport(entry.getId(), avatarType, contentRate));
    }

    @Override
    public BaseResponse<ApiResponse> removeFollower(Group2 value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(removeCollection(value));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchFiles(String query, String lang, String filterType, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addMediaPost(query, lang, filterType, sendRequest, targetId));
    }

    @Override
    public ListResponse<User> getPlaylistItems(Group itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupMembers(itemList, start, cnt));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchByFilter(String query, String filterType, PollType pollType, List<String> voterTitles, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addNewPollPost(query, filterType, pollType, voterTitles, sendRequest, targetId));
    }

    @Override
    public ListResponse<MembershipRequest> getAlbumItems(Group itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getMembershipRequests(itemList, start, cnt));
    }

    @Override
    public BaseResponse<ApiResponse> unfollow(User value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(removeFriend(value));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchCategory(String query, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addNewPost(query, sendRequest, targetId));
    }

    @Override
    public ListResponse<Group2> getBlockedList() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Group2> response = AsyncApiClient.executeSync(getCollections());
        saveMyCircles(response);
        return response;
    }

    @Override
    public ListResponse<Group> getAlbumPhotos(GroupCategory itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsByName(itemList.getId(), start, cnt));
    }

    @Override
    public BaseResponse<ApiResponse<Post>> searchAdvanced(String query, String cats, String lang, String fileTypes, String level, String region, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addNewSharedPost(query, cats, lang, fileTypes, level, region, sendRequest, targetId));
    }

    @Override
    public ListResponse<IdTitleItem> getPromotions(int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getMostUsedTags(start, cnt));
    }

    @Override
    public ListResponse<Group> getReplies(Label value, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsByGroupCategory(value, start, cnt));
    }

    @Override
    public BaseResponse<ApiResponse> moveItem(Group itemList, User value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(removeGroupMember(itemList, value));
    }

    @Override
    public BaseResponse<ApiResponse> refresh() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addAgreement());
    }

    @Override
    public ListResponse<Group> getSeasons(long entryID, String title, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsByUser(entryID, title, start, cnt));
    }

    @Override
    public BaseResponse getEpisodes(long entryID, String title, String comment) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(replaceInternalCategories(entryID, title, comment));
    }

    @Override
    public void setVisibility(long entryId, boolean visibile, q<BaseResponse<ApiResponse>> resultCallback) {
        ApiClient.enqueue(setGroupNotification(entryId, visibile), resultCallback);
    }

    @Override
    public BaseResponse changePassword(String oldPassword, String newPassword, String confirmPassword) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse response = AsyncApiClient.executeSync(requestPasswordChange(oldPassword, newPassword, confirmPassword));
        if (response != null && response.isSuccess())
            AppSettings.getInstance().setPassword(newPassword);
        return response;
    }

    @Override
    public void getGeneralInfoAsync(q<GeneralInfo> resultCallback) {
        AsyncApiClient.enqueue(fetchGeneralInfo(), resultCallback);
    }

    @Override
    public BaseResponse<ApiResponse> applyUserAction(UserAction action, boolean enabled) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendUserAction(action, enabled));
    }

    @Override
    public void applyUserActionAsync(UserAction action, boolean enabled, q<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(sendUserAction(action, enabled), resultCallback);
    }

    @Override
    public BaseResponse<ApiResponse> moderateItem(Post entry, String avatarType, String contentRate) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendReport(entry.getId(), avatarType, contentRate));
    }

    @Override
    public BaseResponse<ApiResponse> getItemDetails(User userProfile, String reason, String description) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        // The reported user's profile link is put before the description.
        String details = ApiUrls.getWebUrl() + "profile/" + userProfile.getUserName() + "\n" + description;
        return AsyncApiClient.executeSync(sendReport(userProfile.getId(), reason, details));
    }

    @Override
    public BaseResponse<ActionResponse> reportUser(long value, String groupName, String message, EditType editType) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveInternalCategories(value, groupName, message, editType));
    }

    @Override
    public BaseResponse<PasswordPolicy> getPlaces(String questionId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(checkForceChangePassword(questionId));
    }

    @Override
    public ModuleLinks getCompletion() throws CacheException {
        if (CacheManager.getInstance().contains("Mapping"))
            return CacheManager.getInstance().get("Mapping", new TypeToken<ModuleLinks>() {
            });
        else
            throw new CacheException();
    }

    @Override
    public BaseResponse<ApiResponse> sendMessageTo(String identifier, VerificationMethod method, String timeZone) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(resetPassword(identifier, method, timeZone));
    }

    @Override
    public void clearCache() {
        CacheManager.getInstance().flush();
        AppSettings.getInstance().clearPersonInfo();
        AppSettings.getInstance().setKeyToken("");
        Scheduler.getInstance().cancelAllAlarms();
    }

    @Override
    public BaseResponse<ApiResponse> cancelRequest(Comment entry) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(deleteComment(entry));
    }

    @Override
    public ListResponse<Message> getBookmarks(long circleId, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Message> bookmarks = AsyncApiClient.executeSync(getMessages(circleId, start, cnt));
        if (bookmarks != null && bookmarks.isSuccess())
            cacheMessages(bookmarks.getItems2());
        return bookmarks;
    }

    @Override
    public BaseResponse<SearchResponse<Post>> getCountryCodes(String title, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostsByTag(title, start, cnt));
    }

    @Override
    public void getCategoryAsync(FeedType feedType, int page, q<BaseResponse<MessageList>> resultCallback) {
        AsyncApiClient.enqueue(getUnreadMessages(feedType, page), resultCallback);
    }

    @Override
    public void updateItemAsync(Post entry, String avatarType, String contentRate, q<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(sendReport(entry.getId(), avatarType, contentRate), resultCallback);
    }

    @Override
    public void cancelRequestAsync(Comment entry, q<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(deleteComment(entry), resultCallback);
    }

    @Override
    public BaseResponse<TitledItem> getDetails(String imageTitle) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchEntities(imageTitle));
    }

    @Override
    public ListResponse<SearchItem> search(String query, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchItems(query, page));
    }

    @Override
    public BaseResponse<String> uploadFileSync(File file, ProgressRequestBody requestBody) {
        return null;
    }

    @Override
    public BaseResponse<ActionResponse> getCountFor(long userId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(deleteGroup(userId));
    }

    @Override
    public BaseResponse<ItemList<PostSummary2>> getFeatured() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPopularVideos());
    }

    @Override
    public ListResponse<User> getNearby(String searchString, int start, long selectedCityID) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchMentions(searchString, start, selectedCityID));
    }

    @Override
    public BaseResponse<ActionResponse> getPostCounts(long entryId, String pageType) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(deleteInternalCategories(entryId, pageType));
    }

    @Override
    public ListResponse<Activity2> getAttachments(long entryId, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getObjectActivities(entryId, start, cnt));
    }

    @Override
    public ListResponse<User> searchInChannel(String query, Group itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchGroupMembers(query, itemList, start, cnt));
    }
}
