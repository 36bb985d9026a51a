/*
 * Implements the KowsarnetServiceApi operations mostly without a server. A few list calls parse
 * JSON arrays from the app's asset files: readAsset reads the text, readJsonList turns it into a
 * typed list, and readPagedList builds a capped, repeated page from it. The token request is the
 * only one that goes over HTTP, through Ion; its sync and async forms share one private builder.
 * Every other operation throws UnsupportedOperationException, returns null or false, or ignores
 * its callback. The only state involved is the inherited context, used for assets and HTTP, and
 * the inherited static gson, used for parsing.
 */
package app.api;

import android.util.Pair;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.future.ResponseFuture;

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
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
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
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;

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

import org.apache.commons.io.IOUtils;

/**
 * Has no fields of its own, so instances keep no state between calls; each sample-data call reads
 * and parses its asset file again.
 */
public class StubKowsarService extends KowsarnetServiceApi {

	/**
	 * Opens the named asset through the inherited context and reads the whole stream into a String
	 * with commons-io, which decodes using the platform default charset. An IOException from
	 * opening or reading is swallowed, and control falls through to the final return. The stream
	 * is closed in finally on both paths.
	 */
	private String readAsset(String filename) {
		InputStream input = null;
		try {
			input = context.getAssets().open(filename);
			return IOUtils.toString(input);
		}
		catch (IOException ex) {}
		finally {
			// input stays null when open() itself threw, so the check keeps close() from raising a
			// NullPointerException inside finally.
			try {
				if (input!=null)
					input.close();
			}
			catch (IOException ex2) {
				// A failure while closing is only printed; it does not replace a result that has
				// already been read.
				ex2.printStackTrace();
			}
		}
		// Reached only after a caught IOException, because the successful path returns from inside
		// the try; callers get no other sign that the asset was missing or unreadable.
		return "";
	}

	/**
	 * Parses the asset text as a JSON array of clazz elements. Generic types are erased at run
	 * time, so the method obtains the concrete array class (for example User[].class for clazz
	 * User) that Gson needs to build typed elements. Arrays.asList then wraps the parsed array in
	 * a fixed-size list backed by it, so add or remove on the returned list throws
	 * UnsupportedOperationException.
	 */
	public <T> List<T> readJsonList(String path, Class<T> clazz) {
		String json = readAsset(path);
		// A zero-length array is created only so getClass() can supply the array type; the
		// unchecked cast matches because that class is exactly T[] for the given clazz.
		Class<T[]> arrayClass = (Class<T[]>) Array.newInstance(clazz, 0).getClass();
		return (Arrays.asList(KowsarnetServiceApi.gson.fromJson(json, arrayClass)));
	}

	// Serves at most 100 items in total, repeating the sample data as needed.
	public <T> List<T> readPagedList(String path, Class<T> clazz, int offset, int limit) {
		// Worked values: offset 0 and limit 20 give 20; offset 90 and limit 20 give 10; an offset
		// of 100 or more, or a limit of 0 or less, gives 0 or a negative count, so the method
		// returns null without reading the asset.
		int count=Math.min(100-offset, limit);
		if (count>0) {
			List<T> array = readJsonList(path, clazz);
			if (array != null) {
				List<T> result = new ArrayList<>();
				// Appends whole copies of the sample until at least 30 items, and at least count
				// items, exist. A 7-item sample gives 35 items, so the repeats always come in
				// complete passes over the sample.
				while(result.size()<Math.max(30, count))
					result.addAll(array);
				// The slice always starts at index 0, so offset only narrows the count and never
				// shifts which items come back. With a 7-item sample, offset 90 and limit 20:
				// count is 10, the list grows to 35, and items 0–9 are returned, that is, the
				// whole sample once plus its first three again. The result is a view backed by the
				// local list.
				return (result.subList(0, count));
			}
		}
		// Null, not an empty list, is what callers get past the 100-item cap or when no list was
		// parsed; the callers below wrap it in a ListResponse unchanged.
		return null;
	}

	/**
	 * Blocks the calling thread until the shared token future completes. A failed request surfaces
	 * from get() as ExecutionException, and throwEx is not read here.
	 */
	@Override
	public StringValue requestToken(String user, String password, boolean throwEx) throws InterruptedException, ExecutionException {
		return ((StringValue) requestToken(user, password).get());
	}

	/**
	 * Builds a new request on each call, so the sync and async wrappers each send their own HTTP
	 * request. Username and password go in as body parameters, each in a one-element list because
	 * setBodyParameters takes a multimap, and Ion parses the response body into a StringValue.
	 */
	private ResponseFuture<StringValue> requestToken(String user, String password) {
		Map<String, List<String>> params=new HashMap<>();
		params.put("username", Collections.singletonList(user));
		params.put("password", Collections.singletonList(password));
		// Only the LoadBuilder from Ion.with is kept, and the return value of load() is dropped,
		// so the cast below depends on that same object being the request builder that load()
		// configured.
		LoadBuilder<Builders.Any.B> request = Ion.with(context);
		// The method name is carried in the query string, not in the body, so changing it does not
		// touch the posted parameters.
		request.load("https://demo.service.example/services/api/rest/json?method="+"auth.gettoken");
		return (((Builders.Any.U) ((Builders.Any.B) request).setBodyParameters(params)).as(StringValue.class));
	}

	@Override
	public void requestTokenAsync(String user, String password, boolean throwEx, FutureCallback<StringValue> callback) {
		// Returns at once; the callback later receives either the exception or the parsed
		// StringValue from the same future type the sync method waits on. throwEx is not read.
		requestToken(user, password).setCallback(callback);
	}

	@Override
	public BaseResponse<ApiResponse> submitItem(Post item) {
		// Throwing operations fail at the call site with an unchecked exception. Any caller that
		// can reach one must either avoid it or catch RuntimeException, because no response object
		// is produced.
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * catalog is not read, and pageNo is passed straight in as readPagedList's offset. For
	 * example, pageNo 3 and pageSize 20 give min(97, 20) = 20 users taken from the start of the
	 * sample. pageNo 100 or more gives a ListResponse wrapping null.
	 */
	@Override
	public ListResponse<User> fetchPagedList(NamedLabel catalog, int pageNo, int pageSize) {
		try {
			List<User> userList = readPagedList("test/people.txt", User.class, pageNo, pageSize);
			return (new ListResponse<>(userList));
		}
		catch (Exception ex) {
			// A parse or asset error is only printed and then falls through to the same
			// null-wrapping response as a page past the cap, so callers cannot tell the two apart.
			ex.printStackTrace();
		}
		return (new ListResponse<>(null));
	}

	@Override
	public BaseResponse<SearchResponse<Group3>> searchPage(String query, int pos, int count) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void submitItemAsync(Post item, FutureCallback<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<NamedLabel> getChannels() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<SearchResponse<User>> searchPeople(String filter, int pos, int count) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * Looks the id up in the sample posts with a linear scan and runs the callback synchronously
	 * on the calling thread, before this method returns. It does not read from the network.
	 */
	@Override
	public void loadUserAsync(int itemId, FutureCallback<BaseResponse<Post>> callback) {
		try {
			List<Post> posts = readJsonList("test/simple_posts.txt", Post.class);
			if (posts!=null) {
				for(Post post: posts)
					if (post.getId()==itemId) {
						Post item=post;
						// Success is signalled by a null exception together with the wrapped post;
						// the return stops the scan at the first matching id, so a later post with
						// the same id is never delivered.
						callback.onCompleted(null, new BaseResponse<Post>(item));
						return;
					}
			}
			// Reached when the list is null or no post matches, so a missing id arrives as an
			// error, not as an empty response.
			callback.onCompleted(new RuntimeException("Post id not found"), null);
		}
		catch (Exception error) {
			// This catch also wraps the earlier callback calls, so an exception thrown by the
			// callback itself is delivered back to that same callback as an error.
			callback.onCompleted(error, null);
		}
	}

	@Override
	public BaseResponse<EntityRef> saveSettings(Message item, MessageAction action, boolean entry) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void saveSettingsAsync(Message item, MessageAction action, boolean entry, FutureCallback<BaseResponse<EntityRef>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * item, offset and limit are not read, so every call returns the same full list. Unlike
	 * readPagedList, there is no 100-item cap and no slicing.
	 */
	@Override
	public ListResponse<Comment> getRelatedItems(Post item, int offset, int limit) {
		try {
			List<Comment> comments = readJsonList("test/comments.txt", Comment.class);
			if (comments != null) {
				// Repeat the sample comments to get a long list.
				List<Comment> result = new ArrayList<>();
				// Twenty copies are appended. A 5-comment sample, for example, gives 100 entries,
				// and the same Comment instances appear twenty times each.
				for (int i = 0; i < 20; i++)
					result.addAll(comments);
				return (new ListResponse<>(result));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached after a printed exception, or if the parsed list is null; either way the
		// response wraps null.
		return (new ListResponse<>(null));
	}

	@Override
	public BaseResponse<ApiResponse> editComment(Comment item, String reason) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> sendMessageToUsers(List<User> recipients, String purpose, String title, Message message, List<File> files) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void editCommentAsync(Comment item, String reason, FutureCallback<BaseResponse<ApiResponse>> callback) {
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
	public void unlikeItemAsync(Post item, FutureCallback<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> shareItem(Post item, String text) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<User> getGroupMembers(User user, int count, int start) {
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
	public List<Group2> getAllFollowers() {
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
	public BaseResponse<UserProfile2> getItemStatsById(String siteAddress) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<String> downloadFile(File tmpFile, ProgressCallback callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Group3> getAllCategories() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void setItemFlag(User item, boolean resolved, FutureCallback<BaseResponse<UserProfile2>> callback) {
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
	public void addCommentAsync(Post item, String commentText, FutureCallback<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Message> getSubcategories(FeedType feedType) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> likeComment(Comment item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public List<Message> getAllLanguages() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void likeCommentAsync(Comment item, FutureCallback<BaseResponse<ApiResponse>> callback) {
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
	public ListResponse<Group2> getBlockedList() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * Overload of publishPost chosen by parameter list; this seven-argument form throws, while the
	 * nine-argument form further down returns null.
	 */
	@Override
	public BaseResponse<ApiResponse<Post>> publishPost(String image, String audio, String video, TitledItem document, List<File> sorting, SendRequest searchBy, Integer startIndex) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> unfollowUser(User item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Group3> getLocations() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<GroupInfo> getFavoriteItems() {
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
	public BaseResponse<ApiResponse> blockUser(Group2 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<User> getPlaylistItems(Group3 group, int count, int start) {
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
	public BaseResponse<ApiResponse> followUser(User item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchCategory(String category, SendRequest media, Integer searchId) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * category is not read. Paging follows readPagedList, so offset 95 and limit 10 give min(5,
	 * 10) = 5 groups from the start of the sample, and offset 100 gives a null list.
	 */
	@Override
	public ListResponse<Group3> getAlbumPhotos(Group category, int offset, int limit) {
		try {
			List<Group3> groups = readPagedList("test/groups.txt", Group3.class, offset, limit);
			return (new ListResponse<>(groups));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return (new ListResponse<>(null));
	}

	@Override
	public boolean isLiked(Group3 item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse<Post>> submitForm(String userName, String userId, String tag, String minCount, String maxCount, String sort, SendRequest media, Integer searchId) {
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
	public void moderateItemAsync(Post item, String message, String saveMode, FutureCallback<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void setMuteAsync(PollPost item, boolean mode, FutureCallback<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> sendMessageTo(String token, VerificationMethod destAddress, String tracker) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * Throws like the other unsupported calls, so any code path that clears caches through this
	 * service fails immediately.
	 */
	@Override
	public void clearCache() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<Message> fetchThreadMessages(long offset, int count, int startIndex) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public BaseResponse<ApiResponse> unlikeComment(Comment item) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void getCategoryAsync(FeedType feedType, int pageSize, FutureCallback<BaseResponse<MessageList>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void unlikeCommentAsync(Comment item, FutureCallback<BaseResponse<ApiResponse>> callback) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public ListResponse<ValueCount> getAds(String location, int width) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * From here on, most synchronous operations return null instead of a response wrapper, so a
	 * caller that reads a field or calls a method on the result gets a NullPointerException.
	 */
	@Override
	public BaseResponse<PostPermissionResponse> fetchComments(long id, int count, GroupAction type) {
		return null;
	}

	@Override
	public BaseResponse<ContentPage> fetchSubItems(long id, Reaction reaction, int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<SearchResponse<User>> searchByTitle(String query, String filter, int pos, int count) {
		return null;
	}

	/**
	 * The callback is never called, so anything waiting for its completion never receives a result
	 * or an error.
	 */
	@Override
	public void fetchCommentsAsync(long id, int count, GroupAction type, FutureCallback<BaseResponse<PostPermissionResponse>> callback) {}

	@Override
	public ListResponse<GroupInfo> getTagItems(String query, int count, int start) {
		return null;
	}

	@Override
	public ListResponse<GroupInfo> getFavorites() {
		return null;
	}

	@Override
	public ListResponse<ChatGroup> getChatGroups(String query) {
		return null;
	}

	@Override
	public BaseResponse<SearchResponse<Post>> searchCollections(String query, long id, int pos, int count) {
		return null;
	}

	@Override
	public BaseResponse<Group2> updateAccount(Group2 category, String name) {
		return null;
	}

	@Override
	public ListResponse<GroupInfo> getNotifications(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> sendMessage(Group3 group, User user) {
		return null;
	}

	@Override
	public BaseResponse<CircleLists> getBanners() {
		return null;
	}

	@Override
	public ListResponse<Post> filterItems(FeedFilter filter, int count, boolean refresh, Long lastId, String type, Integer groupId, int start, String query) {
		return null;
	}

	/**
	 * This nine-argument overload returns null instead of throwing like the seven-argument form,
	 * so which behaviour a caller sees depends only on the arguments it passes.
	 */
	@Override
	public BaseResponse<ApiResponse<Post>> publishPost(String title, String text, String tags, TitledItem item, List<File> files, Integer groupId, long albumId,
			List<String> mentions, List<String> links) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> register(String user, String code) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchPosts(String question, List<String> choices, List<String> images, List<String> mentions, List<String> links,
			Integer groupId, ProgressCallback callback) {
		return null;
	}

	@Override
	public ListResponse<MenuSection> getDrafts() {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> updateProfile(Map<String, Object> fields) {
		return null;
	}

	@Override
	public BaseResponse<GroupCreateResponse> editContent(long id, File file, String title, String description, String tags, List<String> categories,
			int type, PostingRestriction restriction, boolean option1, boolean option2, boolean option3, List<String> list1, List<String> list2, List<String> list3) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> changePassword(Map<String, List<String>> fields) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> followUsers(String text, List<Long> ids, long groupId, ProgressCallback callback) {
		return null;
	}

	@Override
	public ListResponse<RankingEntry> getRankings(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> likeItem(Post item) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> createComment(String url, String title, String text, Integer groupId, ProgressCallback callback) {
		return null;
	}

	/**
	 * Shares its name with the four-argument searchPeople, which throws; this five-argument
	 * overload returns null and never reads the ProgressCallback.
	 */
	@Override
	public BaseResponse<ApiResponse<Post>> searchPeople(String text, Integer groupId, List<String> tags, List<String> mentions, ProgressCallback callback) {
		return null;
	}

	@Override
	public BaseResponse<FormConfig> getSettings() {
		return null;
	}

	@Override
	public ListResponse<User> getItemReplies(User user, boolean incoming, int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> deleteItem(Post item) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> reportItem(Post item, String reason) {
		return null;
	}

	/**
	 * No call is made on the callback, so a caller that waits for the replies list is never
	 * notified.
	 */
	@Override
	public void getItemRepliesAsync(User user, boolean incoming, int count, int start, FutureCallback<ListResponse<User>> callback) {}

	@Override
	public ListResponse<AppInfo> getNewsFeed(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchItems(String text, Integer groupId, ProgressCallback callback) {
		return null;
	}

	/**
	 * The IntValue callback is never invoked, and nothing is deleted.
	 */
	@Override
	public void deleteItemAsync(User user, FutureCallback<IntValue> callback) {}

	/**
	 * Answers false for every item, including null, without reading the argument.
	 */
	@Override
	public boolean isRestricted(Group2 item) {
		return false;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchGroups(String text, Integer groupId, boolean option1, boolean option2, ProgressCallback callback) {
		return null;
	}

	@Override
	public ListResponse<ImageInfo> getBlockedUsers(int count, int start) {
		return null;
	}

	/**
	 * Same as deleteItemAsync: the callback stays untouched, so completion is never reported.
	 */
	@Override
	public void removeItemAsync(User user, FutureCallback<IntValue> callback) {}

	@Override
	public BaseResponse<ModuleLinks> getCurrentUser() {
		return null;
	}

	@Override
	public BaseResponse<AppVersion> getAd(int type, String key) {
		return null;
	}

	/**
	 * Takes a callback but never calls it, so the MembershipCounts result never arrives.
	 */
	@Override
	public void reportComment(User user, FutureCallback<BaseResponse<MembershipCounts>> callback) {}

	/**
	 * The ProgressRequestBody listener is never read, so no progress is reported and the returned
	 * value is null.
	 */
	@Override
	public BaseResponse<String> uploadFileSync(File file, ProgressRequestBody listener) {
		return null;
	}

	@Override
	public void getItemsAsync(User user, FutureCallback<ListResponse<Group3>> callback) {}

	@Override
	public BaseResponse<ApiResponse> sendRequest(BlockAction action, long id) {
		return null;
	}

	@Override
	public ListResponse<AppInfo> getTrending() {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> setComment(User user, String note) {
		return null;
	}

	@Override
	public BaseResponse<GroupCreateResponse> uploadContent(File file, String title, String description, String tags, List<String> categories, int type) {
		return null;
	}

	@Override
	public ListResponse<User> getThreads(long id) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> editItem(Post item, String remark) {
		return null;
	}

	/**
	 * Unlike the synchronous editItem, which returns null, this variant gives no result at all,
	 * because the callback is never run.
	 */
	@Override
	public void editItemAsync(Post item, String remark, FutureCallback<BaseResponse<ApiResponse>> callback) {}

	@Override
	public ListResponse<IdTitleItem> getWalletItems(String query) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchCollectionsByTag(String text, List<File> files, List<String> captions, SendRequest media, Integer groupId) {
		return null;
	}

	@Override
	public BaseResponse<AccountSettings> getSession() {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchByRange(String text, SendRequest media, long replyTo) {
		return null;
	}

	@Override
	public BaseResponse<Group3> getUserProfile(long id) {
		return null;
	}

	@Override
	public ListResponse<Label> getPlaylists(int count, int start) {
		return null;
	}

	@Override
	public ListResponse<Group> getNotificationSettings(long id) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse<Post>> searchFiles(String title, String text, String tags, SendRequest media, Integer groupId) {
		return null;
	}

	@Override
	public ListResponse<UserProfile> getAlbumItems(Group3 group, int count, int start) {
		return null;
	}

	@Override
	public ListResponse<Group3> getReplies(Label label, int count, int start) {
		return null;
	}

	/**
	 * Returns null, not a response wrapper, and has no other effect.
	 */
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

	/**
	 * The visibility change is neither applied nor confirmed; the callback is not called.
	 */
	@Override
	public void setVisibility(long id, boolean visible, FutureCallback<BaseResponse<ApiResponse>> callback) {}

	/**
	 * The CountResult callback is never invoked, so version information never arrives.
	 */
	@Override
	public void getVersionInfo(FutureCallback<CountResult> callback) {}

	@Override
	public BaseResponse<SearchResponse<Post>> searchFeed(String query, int pos, int count) {
		return null;
	}

	@Override
	public BaseResponse<ApiResponse> submitComment(User user, String reason, String message) {
		return null;
	}

	@Override
	public BaseResponse<PasswordPolicy> getUserSettings(String address) {
		return null;
	}

	/**
	 * Returns a bare null ModuleLinks with no BaseResponse wrapper around it, unlike
	 * getCurrentUser, which returns a null wrapper.
	 */
	@Override
	public ModuleLinks getCompletion() {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> reportUser(long file_id, String reason, String message, EditType page) {
		return null;
	}

	@Override
	public BaseResponse<SearchCounts> getDetails(String query) {
		return null;
	}

	@Override
	public ListResponse<TagInfo> getPromotions(int count, int start) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> getCountFor(long id) {
		return null;
	}

	@Override
	public BaseResponse<ItemList<PostSummary2>> getFeatured() {
		return null;
	}

	@Override
	public ListResponse<User> searchUsers(String type, int skip, long timeout) {
		return null;
	}

	@Override
	public BaseResponse<ActionResponse> getPostCounts(long id, String reason) {
		return null;
	}

	@Override
	public ListResponse<Activity2> getActivities(long id, int count, int start) {
		return null;
	}

	/**
	 * Last of the null-returning list queries; query, group, count and start are not read.
	 */
	@Override
	public ListResponse<User> searchGroupMembers(String query, Group3 group, int count, int start) {
		return null;
	}
}
