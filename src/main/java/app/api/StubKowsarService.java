package app.api;

import android.util.Pair;

import f.h.a.h0.q;
import f.h.b.n_2;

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
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.service.domain.ContentPage;
import ir.lanveto.kowsarnet.service.domain.SearchCounts;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;
import ir.lanveto.kowsarnet.service.domain.PagedList;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.UploadResult;
import ir.lanveto.kowsarnet.service.domain.CatalogEntry;
import ir.lanveto.kowsarnet.service.domain.LookupResult;
import ir.lanveto.kowsarnet.service.domain.ResolvedEntry;
import ir.lanveto.kowsarnet.service.domain.SearchEntry;
import ir.lanveto.kowsarnet.service.retro.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Serves a few reads from JSON files in the app assets and sends the token request over the
 * network. Overrides with an empty body never invoke the callback they receive.
 */
public class StubKowsarService extends KowsarnetServiceApi {

	/**
	 * Returns "" when the asset cannot be opened or read. A failure while closing is only printed
	 * and does not change the result.
	 */
	private String readAsset(String filename) {
		InputStream input = null;
		try {
			input = context.getAssets().open(filename);
			// The stream is closed in the finally block after this call returns, so the text must
			// be fully produced here.
			return o.a.a.a.c_2.e(input);
		}
		catch (IOException ex) {}
		finally {
			try {
				if (input!=null)
					input.close();
			}
			catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Parses a JSON array asset into a list of clazz. The list comes from Arrays.asList, so it is
	 * fixed-size: set works, but add and remove throw.
	 */
	public <T> List<T> readJsonList(String path, Class<T> clazz) {
		String json = readAsset(path);
		// A Class<T> alone cannot name an array of T at runtime, so an empty array is built just
		// to take its class; for example, User.class gives User[].class.
		Class<T[]> arrayClass = (Class<T[]>) Array.newInstance(clazz, 0).getClass();
		// Any exception from the parse is not caught here and reaches the caller.
		return (Arrays.asList(KowsarnetServiceApi.gson.j(json, arrayClass)));
	}

	// Serves at most 100 items in total, repeating the sample data as needed.
	public <T> List<T> readPagedList(String path, Class<T> clazz, int offset, int limit) {
		// Caps the page at what is left of the 100 items. For example, offset 90 with limit 20
		// gives 10, and offset 100 or more gives zero or less, which returns null below.
		int count=Math.min(100-offset, limit);
		if (count>0) {
			// The asset is only read when at least one item will be returned.
			List<T> array = readJsonList(path, clazz);
			if (array != null) {
				List<T> result = new ArrayList<>();
				// Appends whole copies of the sample until at least 30 items exist. A 7-item
				// sample gives 35 items, so the repeats always come in complete passes over the
				// sample.
				while(result.size()<30)
					result.addAll(array);
				// The page always starts at the first sample item, whatever the offset. subList
				// returns a view backed by result, not a copy.
				return (result.subList(0, count));
			}
		}
		// Null means either nothing is left past the 100-item cap or the list could not be read.
		// Callers wrap it without telling these apart.
		return null;
	}

	/**
	 * Blocks the calling thread until the token request completes. InterruptedException and
	 * ExecutionException from the wait reach the caller unchanged.
	 */
	@Override
	public StringValue requestToken(String user, String password, boolean throwEx) throws InterruptedException, ExecutionException {
		// Both the blocking and the callback variant build the request through the same private
		// method, so they always send identical fields.
		return ((StringValue) requestToken(user, password).get());
	}

	/**
	 * Builds a form request to the auth.gettoken method and returns the pending result typed as
	 * StringValue.
	 */
	private f.h.b.v.a<StringValue> requestToken(String user, String password) {
		// The params map takes a list of values per field, so each credential is passed as a
		// one-element list.
		Map<String, List<String>> params=new HashMap<>();
		params.put("username", Collections.singletonList(user));
		params.put("password", Collections.singletonList(password));
		// The request builder is created from the context held by the base class.
		f.h.b.s.g_2 request = f.h.b.g_2.m(context);
		request.n("https://demo.service.example/services/api/rest/json?method="+"auth.gettoken");
		// The casts move from the builder to the body-carrying request and then to the typed
		// result; the order is fixed by those types.
		return (((f.h.b.s.d_2) ((f.h.b.s.b) request).f(params)).m(StringValue.class));
	}

	/**
	 * Returns without waiting; the callback is attached to the pending result from requestToken.
	 */
	@Override
	public void requestTokenAsync(String user, String password, boolean throwEx, q<StringValue> callback) {
		requestToken(user, password).h(callback);
	}

	@Override
	public BaseResponse<ApiResponse> likePost(Post item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * pageNo is passed on as the item offset into the 100-item sequence, and pageSize as the
	 * limit.
	 */
	@Override
	public ListResponse<User> fetchPagedList(NamedLabel catalog, int pageNo, int pageSize) {
		try {
			// A null list from readPagedList, like any exception below, ends up as a ListResponse
			// wrapping null.
			List<User> userList = readPagedList("test/people.txt", User.class, pageNo, pageSize);
			return (new ListResponse<>(userList));
		}
		catch (Exception ex) {
			// Exceptions are printed and not rethrown, so callers cannot tell a failure from an
			// empty page.
			ex.printStackTrace();
		}
		return (new ListResponse<>(null));
	}

	@Override
	public BaseResponse<PagedList<Group3>> searchGroups(String query, int pos, int count) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void likePostAsync(Post item, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<NamedLabel> getCatalogs() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<PagedList<User>> searchPage(String filter, int pos, int count) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * Looks up a post by itemId in the sample posts asset and reports it through the callback. The
	 * callback runs on the calling thread before this method returns.
	 */
	@Override
	public void loadUserAsync(int itemId, q<BaseResponse<Post>> callback) {
		try {
			List<Post> posts = readJsonList("test/simple_posts.txt", Post.class);
			if (posts!=null) {
				// If several sample posts share an id, the first one in file order is returned.
				for(Post post: posts)
					if (post.getId()==itemId) {
						Post item=post;
						// The callback takes the error first and the result second. On success the
						// error is null.
						callback.c(null, new BaseResponse<Post>(item));
						// Returning here keeps the not-found error below from also reaching the
						// callback.
						return;
					}
			}
			// Reached when no post matches, and also when the list is null.
			callback.c(new RuntimeException("Post id not found"), null);
		}
		catch (Exception error) {
			// Parse or asset errors go to the callback rather than to the caller.
			callback.c(error, null);
		}
	}

	@Override
	public BaseResponse<EntityRef> saveSettings(Message item, MessageAction action, boolean entry) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void saveSettingsAsync(Message item, MessageAction action, boolean entry, q<BaseResponse<EntityRef>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * offset and limit do not shape the result; every call returns the full repeated list.
	 */
	@Override
	public ListResponse<Comment> getComments(Post item, int offset, int limit) {
		try {
			List<Comment> comments = readJsonList("test/comments.txt", Comment.class);
			if (comments != null) {
				// Repeat the sample comments to get a long list.
				List<Comment> result = new ArrayList<>();
				// Twenty copies of the sample: 5 sample comments give 100 entries. An empty sample
				// gives an empty list, not null.
				for (int i = 0; i < 20; i++)
					result.addAll(comments);
				return (new ListResponse<>(result));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Only reached after an exception, since the parse result is never null once it returns.
		return (new ListResponse<>(null));
	}

	@Override
	public BaseResponse<ApiResponse> reportItem(Comment item, String reason) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> uploadMedia(List<User> recipients, String purpose, String title, Message message, List<File> files) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void reportItemAsync(Comment item, String reason, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse login(String username, String password) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Message> getCategoryItems(FeedType feedType, int pageSize, int startIndex) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Message> getHistory(int count, int start) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public Pair<BaseResponse<LinkPreview>, BaseResponse<ImageSearchResult>> getChatStreams(String text) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> unlikeItem(Post item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void unlikeItemAsync(Post item, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> editPost(Post item, String text) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<User> getFriends(User user, int count, int start) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse blockUsers(List<Group2> users, User blockInfo) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse uploadFile(File file) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Group2> getAllCategories() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<UserProfile2> getItemStats(User item, boolean fetchServer) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> updateSettings(Map<String, String> options) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Message> getChannelItems(String address) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<UserProfile2> getUserStatus(String siteAddress) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<String> downloadFile(File tmpFile, n_2 callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Group3> getAllGroups() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void setItemFlag(User item, boolean resolved, q<BaseResponse<UserProfile2>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<NamedLabel> getAllChannels() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public NamedLabel findByName(String channelName) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse sendBatch(PollPost commands, List<Poll.PollChoice> files) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> addComment(Post item, String commentText) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Post> getAllItems() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void addCommentAsync(Post item, String commentText, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Message> getSubcategories(FeedType feedType) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> cancelRequest(Comment item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Message> getAllLanguages() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void cancelRequestAsync(Comment item, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<Group2> getFileInfo(String fileName) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public boolean isBlocked(Group2 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Group2> getSession() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchMedia(String image, String audio, String video, TitledItem document, List<File> sorting, SendRequest searchBy, Integer startIndex) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> unfollow(User item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Group3> getFeatured() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<GroupInfo> getLocations() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public boolean isFavorite(Group3 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse createPlaylist(String name, String privacy) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchArchive(String keywords, List<File> limitToUsers, SendRequest limitToRecords, Integer startIndex) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> removeFollower(Group2 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<User> getGroupMembers(Group3 group, int count, int start) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public boolean isBlockedBy(Group2 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchByFilter(String category, String feedType, PollType pollType, List<String> subcategories, SendRequest media, Integer searchId) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> follow(User item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchCategory(String category, SendRequest media, Integer searchId) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * Uses the same 100-item paging as fetchPagedList. category does not select the data.
	 */
	@Override
	public ListResponse<Group3> getGroups(Group category, int offset, int limit) {
		try {
			// A null list, meaning the page is past the 100-item cap, is wrapped as is.
			List<Group3> groups = readPagedList("test/groups.txt", Group3.class, offset, limit);
			return (new ListResponse<>(groups));
		}
		catch (Exception ex) {
			// Exceptions are printed and turned into a ListResponse wrapping null.
			ex.printStackTrace();
		}
		return (new ListResponse<>(null));
	}

	@Override
	public boolean isLiked(Group3 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchAdvanced(String userName, String userId, String tag, String minCount, String maxCount, String sort, SendRequest media, Integer searchId) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> moveItem(Group3 item1, User item2) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Group> getLanguages() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> approveRequest(Comment item, String req_type, String seconds) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse createAccount(String firstName, String lastName, String data) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> moderateItem(Post item, String type, String comment) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> setMute(PollPost item, boolean mode) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void updateItemAsync(Post item, String message, String saveMode, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void setMuteAsync(PollPost item, boolean mode, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> sendMessageTo(String token, VerificationMethod destAddress, String tracker) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void clearCache() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Message> getBookmarks(long offset, int count, int startIndex) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> deleteItem(Comment item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void getCategoryAsync(FeedType feedType, int pageSize, q<BaseResponse<MessageList>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void deleteItemAsync(Comment item, q<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<ValueCount> getAds(String location, int width) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<GroupAction> getActions(long id, int count, EditType type) {
		return null;
	}

	@Override
	public BaseResponse<SearchCounts> getReactions(long id, Reaction reaction, int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<PagedList<User>> searchUsers(String query, String filter, int pos, int count) {
		return null;
	}

	@Override
	public void getActionsAsync(long id, int count, EditType type, q<BaseResponse<GroupAction>> callback) {}

	@Override
	public ListResponse<GroupInfo> searchGroupInfos(String query, int count, int start) {
		return null;
	}

	@Override
	public ListResponse<GroupInfo> getGroupInfos() {
		return null;
	}

	@Override
	public ListResponse<ChatGroup> getChatGroups(String query) {
		return null;
	}

	@Override
	public BaseResponse<PagedList<Post>> searchPosts(String query, long id, int pos, int count) {
		return null;
	}

	@Override
	public BaseResponse<Group2> renameCategory(Group2 category, String name) {
		return null;
	}

	@Override
	public ListResponse<GroupInfo> getGroupInfoPage(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> removeFromGroup(Group3 group, User user) {
		return null;
	}

	@Override
	public BaseResponse<CircleLists> getCircleLists() {
		return null;
	}

	@Override
	public ListResponse<Post> getFeed(FeedFilter filter, int count, boolean refresh, Long lastId, String type, Integer groupId, int start, String query) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendAlbumPost(String title, String text, String tags, TitledItem item, List<File> files, Integer groupId, long albumId,
			List<String> mentions, List<String> links) {
		return null;
	}

	@Override
	public BaseResponse confirmAccount(String user, String code) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendPollPost(String question, List<String> choices, List<String> images, List<String> mentions, List<String> links,
			Integer groupId, n_2 callback) {
		return null;
	}

	@Override
	public ListResponse<MenuSection> getMenuSections() {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> submitForm(Map<String, Object> fields) {
		return null;
	}

	@Override
	public BaseResponse<UploadResult> uploadAttachment(long id, File file, String title, String description, String tags, List<String> categories,
			int type, PostingRestriction restriction, boolean option1, boolean option2, boolean option3, List<String> list1, List<String> list2, List<String> list3) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> submitMultiForm(Map<String, List<String>> fields) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sharePosts(String text, List<Long> ids, long groupId, n_2 callback) {
		return null;
	}

	@Override
	public ListResponse<RankingEntry> getRankings(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> pinPost(Post item) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendLinkPost(String url, String title, String text, Integer groupId, n_2 callback) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendTaggedPost(String text, Integer groupId, List<String> tags, List<String> mentions, n_2 callback) {
		return null;
	}

	@Override
	public BaseResponse<FormConfig> getFormConfig() {
		return null;
	}

	@Override
	public ListResponse<User> getConnections(User user, boolean incoming, int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> unpinPost(Post item) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> reportPost(Post item, String reason) {
		return null;
	}

	@Override
	public void getConnectionsAsync(User user, boolean incoming, int count, int start, q<ListResponse<User>> callback) {}

	@Override
	public ListResponse<AppInfo> getApps(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendTextPost(String text, Integer groupId, n_2 callback) {
		return null;
	}

	@Override
	public void getFollowerCount(User user, q<IntValue> callback) {}

	@Override
	public boolean isMuted(Group2 item) {
		return false;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendOptionPost(String text, Integer groupId, boolean option1, boolean option2, n_2 callback) {
		return null;
	}

	@Override
	public ListResponse<CatalogEntry> getCatalogEntries(int count, int start) {
		return null;
	}

	@Override
	public void getFollowingCount(User user, q<IntValue> callback) {}

	@Override
	public BaseResponse<ModuleLinks> getModuleLinks() {
		return null;
	}

	@Override
	public BaseResponse<LookupResult> lookup(int type, String key) {
		return null;
	}

	@Override
	public void getMembershipCountsAsync(User user, q<BaseResponse<MembershipCounts>> callback) {}

	@Override
	public BaseResponse<String> uploadFileWithProgress(File file, UploadProgressListener listener) {
		return null;
	}

	@Override
	public void getUserGroupsAsync(User user, q<ListResponse<Group3>> callback) {}

	@Override
	public BaseResponse<ApiResponse> applyBlockAction(BlockAction action, long id) {
		return null;
	}

	@Override
	public ListResponse<AppInfo> getAllApps() {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> setUserNote(User user, String note) {
		return null;
	}

	@Override
	public BaseResponse<UploadResult> uploadMediaFile(File file, String title, String description, String tags, List<String> categories, int type) {
		return null;
	}

	@Override
	public ListResponse<User> getUsersById(long id) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> shareItem(Post item, String remark) {
		return null;
	}

	@Override
	public void shareItemAsync(Post item, String remark, q<BaseResponse<ApiResponse>> callback) {}

	@Override
	public ListResponse<SearchEntry> searchEntries(String query) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendFilePost(String text, List<File> files, List<String> captions, SendRequest media, Integer groupId) {
		return null;
	}

	@Override
	public BaseResponse<AccountSettings> getAccountSettings() {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendReplyPost(String text, SendRequest media, long replyTo) {
		return null;
	}

	@Override
	public BaseResponse<Group3> getGroupById(long id) {
		return null;
	}

	@Override
	public ListResponse<Label> getLabels(int count, int start) {
		return null;
	}

	@Override
	public ListResponse<Group> getGroupsFor(long id) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> sendArticlePost(String title, String text, String tags, SendRequest media, Integer groupId) {
		return null;
	}

	@Override
	public ListResponse<UserProfile> getMemberProfiles(Group3 group, int count, int start) {
		return null;
	}

	@Override
	public ListResponse<Group3> getGroupsByLabel(Label label, int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> logout() {
		return null;
	}

	@Override
	public ListResponse<Group3> getSeasons(long seriesId, String name, int count, int start) {
		return null;
	}

	@Override
	public BaseResponse getEpisodes(long seriesId, String text, String sort) {
		return null;
	}

	@Override
	public void setVisibility(long id, boolean visible, q<BaseResponse<ApiResponse>> callback) {}

	@Override
	public void getVersionInfo(q<CountResult> callback) {}

	@Override
	public BaseResponse<PagedList<Post>> searchAllPosts(String query, int pos, int count) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> sendUserReport(User user, String reason, String message) {
		return null;
	}

	@Override
	public BaseResponse<ResolvedEntry> resolve(String address) {
		return null;
	}

	@Override
	public ModuleLinks getCachedModuleLinks() {
		return null;
	}

	@Override
	public BaseResponse reportUser(long file_id, String reason, String message, ContentPage page) {
		return null;
	}

	@Override
	public BaseResponse<SearchResponse> search(String query) {
		return null;
	}

	@Override
	public ListResponse<TagInfo> getTags(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> performAction(long id) {
		return null;
	}

	@Override
	public BaseResponse<ItemList<PostSummary2>> getPostSummaries() {
		return null;
	}

	@Override
	public ListResponse<User> getNearby(String type, int skip, long timeout) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> performActionWithReason(long id, String reason) {
		return null;
	}

	@Override
	public ListResponse<Activity2> getActivities(long id, int count, int start) {
		return null;
	}

	@Override
	public ListResponse<User> searchGroupMembers(String query, Group3 group, int count, int start) {
		return null;
	}
}
