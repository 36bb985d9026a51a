/*
 * Builds and runs the client's calls to a social-network REST service on top of two request
 * clients. Private builder methods turn arguments into form parameters, an HTTP method, an
 * endpoint under ApiUrls.getV1ApiUrl() and a Gson TypeToken. The public overrides pass those
 * requests to AsyncApiClient.executeSync, AsyncApiClient.enqueue or ApiClient.executeSync/enqueue.
 * Several overrides also read or write CacheManager entries under fixed keys such as HomePosts,
 * SentMessages, ReceivedMessages plus a feed type, MyCircles, MyGroups and per-thread message
 * hashes, and the cache readers throw CacheException whenever their key has not been stored. The
 * constructor installs the Gson that parses Post, so it must run before any Ion request built here
 * is executed.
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
import app.api.AsyncApiClient.AsyncHttpMethod;
import app.api.AsyncApiClient.AsyncRequest;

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
import ir.lanveto.kowsarnet.service.domain.UserProfile;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;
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

public class SocialApi extends KowsarnetServiceApi {
    /**
     * Configures JSON parsing once for every Ion request this class builds. Because the Gson is
     * set on Ion's default instance for the shared context, any other code that uses that default
     * instance parses with it too.
     */
    protected SocialApi() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Post responses go through PostTypeDeserializer instead of plain reflection, so whatever
        // concrete Post type it picks is what callers receive inside BaseResponse, ListResponse
        // and SearchResponse.
        gsonBuilder.registerTypeAdapter(Post.class, new PostTypeDeserializer());
        // Dates in responses must match this pattern (seconds, then a time-zone suffix). A value
        // in another layout makes Gson's date parsing fail for the whole response.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        Gson gson = gsonBuilder.create();

        // Without this step Ion would keep its own default Gson, the Post deserializer would not
        // run, and the date pattern above would not apply.
        Ion.getDefault(context).configure().setGson(gson);
    }

    /**
     * Builds a PUT to user/renameCollection that sends the collection's id and the new name. The
     * collection must not be null. updateAccount runs the request synchronously.
     */
    private AsyncRequest<BaseResponse<Group2>> renameCollection(Group2 collection, String newName){
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(collection.getId())));
        params.put("name", Collections.singletonList(newName));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/renameCollection");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<Group2>> requestType = new TypeToken<BaseResponse<Group2>>() {
        };
        AsyncRequest<BaseResponse<Group2>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a GET to user/friendsOf with count=1, so the response is parsed as a single IntValue
     * and not as a list. When user is null the id parameter is left out, and the server picks the
     * subject. removeItemAsync enqueues this request.
     */
    private AsyncRequest<IntValue> getUserFriendsOfCount(User user) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null) {
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        }
        params.put("count", Collections.singletonList(String.valueOf(1)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserFriendsOfCountInternal params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/friendsOf");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<IntValue> requestType = new TypeToken<IntValue>() {
        };
        AsyncRequest<IntValue> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Stores only the item list (getItems2), not the whole response, under MyCircles. A null or
     * unsuccessful response leaves the cached circles untouched, so getAllFollowers keeps
     * returning the earlier list.
     */
    private void saveMyCircles(ListResponse<Group2> circles) {
        if (circles != null && circles.isSuccess()) {
            CacheManager.getInstance().put("MyCircles", circles.getItems2());
        }
    }

    /**
     * Builds a PUT to comment/edit carrying the comment id and the replacement text. editComment
     * and editCommentAsync share this request.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> editCommentRequest(Comment comment, String text) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(comment.getId())));
        params.put("text", Collections.singletonList(text));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "comment/edit");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<ApiResponse>> requestType = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        AsyncRequest<BaseResponse<ApiResponse>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a paged GET to user/friendsOf. It uses the same endpoint as getUserFriendsOfCount,
     * but without count it expects a ListResponse of users. A null user omits id.
     * getGroupMembers(User, int, int) runs it.
     */
    private AsyncRequest<ListResponse<User>> getUserFriends(User user, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null) {
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        }
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/friendsOf");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<ListResponse<User>> requestType = new TypeToken<ListResponse<User>>() {
        };
        AsyncRequest<ListResponse<User>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Caches the label list under PeopleCategories only for a non-null successful response.
     * getAllChannels and findByName read that key back.
     */
    private void savePeopleCategories(ListResponse<NamedLabel> peopleCategories) {
        if (peopleCategories != null && peopleCategories.isSuccess()) {
            CacheManager.getInstance().put("PeopleCategories", peopleCategories.getItems2());
        }
    }

    /**
     * Builds the edit request for a documentation post. DeleteFiles is changed in place, so the
     * caller's list loses any entries that also appear in keptFiles. keptFiles must be non-null
     * whenever DeleteFiles has entries. The request is multipart when uploadFiles is non-null,
     * even if it is empty, and a plain form POST otherwise. Both go to wire/save.
     */
    private AsyncRequest<BaseResponse<ApiResponse<Post>>> editDocumentationPost(String text, String title, String abstract_,
                                                                                TitledItem item, List<File> uploadFiles,
                                                                                Integer toOwnerGuid, long guid, List<String> DeleteFiles,
                                                                                List<String> keptFiles) {
        // files that are still kept are not deleted
        if(DeleteFiles != null && DeleteFiles.size()>0) {
            // After an entry is removed, i-- makes the loop look again at the same index, which
            // now holds the next element. Example: DeleteFiles [a,b,c] with keptFiles [b] removes
            // b at index 1, rechecks c at index 1, and ends as [a,c].
            for (int i = 0; i < DeleteFiles.size(); i++) {
                // The inner loop stops at the first match through the break, so each delete entry
                // is removed at most once per pass.
                for (int j = 0; j < keptFiles.size(); j++) {
                    if (DeleteFiles.get(i).equals(keptFiles.get(j))) {
                        DeleteFiles.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // del becomes a comma-separated id list with no trailing comma. Example: [12,15] gives
        // "12,15" and an empty or null list gives "".
        String del = "";
        if(DeleteFiles != null && DeleteFiles.size()>0){
            for (int i = 0; i < DeleteFiles.size(); i++) {
                del = del + (i < DeleteFiles.size()-1 ? String.valueOf(DeleteFiles.get(i))+ "," :
                        String.valueOf(DeleteFiles.get(i)));
            }
        }
        // The JSON is built by hand. Title and abstract go through JSONObject.quote, so quotes and
        // backslashes in them are escaped. del_file is inserted unquoted inside brackets, so its
        // entries are expected to be numeric ids: "12,15" becomes "del_file":[12,15]. When del is
        // empty the key is left out and the abstract's trailing comma is followed directly by
        // documentation_guid.
        String parrams = "{" +
                "\"extension\":" +
                "{" +
                "\"name\":\"documentation\"," +
                "\"edit\":true," +
                "\"fields\":" +
                "{" +
                "\"title\": " + JSONObject.quote(title) + "," +
                "\"type\":\"" + item.getId() + "\"," +
                "\"abstract\":" + JSONObject.quote(abstract_) + ", " +
                (del.equals("") ? "" : "\"del_file\":["+del+"],") +
                "\"documentation_guid\":\""+guid+"\"" +
                "}" +
                "}" +
                "}";
        // Form parameters for the post edit: body is the text, guid is toOwnerGuid, and params
        // carries the JSON above, whose documentation_guid is the separate guid argument.
        Map<String, List<String>> params = new HashMap<>();
        // String.valueOf turns a null text into the four-letter string "null", so the body
        // parameter is always present.
        params.put("body", Collections.singletonList(String.valueOf(text)));
        params.put("guid", Collections.singletonList(String.valueOf(toOwnerGuid)));
        params.put("params", Collections.singletonList(parrams));
        if (ApiUrls.debugMode)
            Log.e("LOG", "editDocumentationPost params: " + params.toString());
        // Only a non-null upload list switches to the constructor that takes a file map. The same
        // parameters are sent either way.
        if (uploadFiles != null) {
            Map<String, List<File>> files = new HashMap<>();
            // All new documents share the repeated part name documentation[], so the server
            // receives them as one array.
            files.put("documentation[]", uploadFiles);
            LoadBuilder<Builders.Any.B> builder = Ion.with(context);
            builder.load(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
            Builders.Any.B request = (Builders.Any.B) builder;
            TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                    new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                    };
            AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                    new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
            return asyncRequest;
        } else {
            AsyncHttpMethod method = AsyncHttpMethod.POST;
            LoadBuilder<Builders.Any.B> builder = Ion.with(context);
            builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
            Builders.Any.B request = (Builders.Any.B) builder;
            TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                    new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                    };
            AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                    new AsyncRequest<>(method, request, params, requestType);
            return asyncRequest;
        }
    }

    /**
     * Builds a GET to group/userGroupsCount asking for counts of three membership kinds at once.
     * The three values go out as a repeated type[] parameter. A null user omits user_guid.
     * reportComment enqueues it.
     */
    private AsyncRequest<BaseResponse<MembershipCounts>> getUserGroupsCount(User user) {
        List<String> types = new ArrayList<>();
        types.add("joined");
        types.add("owned");
        types.add("supervisor");
        Map<String, List<String>> params = new HashMap<>();
        if (user != null) {
            params.put("user_guid", Collections.singletonList(String.valueOf(user.getId())));
        }
        params.put("type[]", types);
        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserGroupsCountInternal params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/userGroupsCount");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<MembershipCounts>> requestType = new TypeToken<BaseResponse<MembershipCounts>>() {
        };
        AsyncRequest<BaseResponse<MembershipCounts>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Splits the write-access recipients into circles, meaning entries whose groupId is non-zero,
     * and people, meaning groupId 0, then caches them as a Pair under PostRecipients. recipients
     * must be non-null here. An unsuccessful response stores nothing.
     */
    private void savePostRecipients(ListResponse<GroupInfo> recipients) {
        if (recipients.isSuccess()) {
            List<GroupInfo> circles = new ArrayList<>();
            List<GroupInfo> people = new ArrayList<>();
            for (GroupInfo groupInfo : recipients.getItems2()) {
                // A groupId of exactly 0 sends the entry to people. Every other value, including
                // negative ones, counts as a circle.
                if (groupInfo.getGroupId() != 0)
                    circles.add(groupInfo);
                else
                    people.add(groupInfo);
            }
            // The Pair is built without type arguments. Readers of PostRecipients get the first
            // list as circles and the second as people.
            Pair<List<GroupInfo>, List<GroupInfo>> pair = new Pair(circles, people);
            CacheManager.getInstance().put("PostRecipients", pair);
        }
    }

    /**
     * Builds the edit request for a file post. It reuses the kept-file filter from
     * editDocumentationPost, which changes DeleteFiles in place and needs keptFiles to be non-null
     * when DeleteFiles has entries. keys and values are paired by index into a changed_name JSON
     * object. The request always goes as a plain POST to wire/save with no file parts.
     */
    private AsyncRequest<BaseResponse<ApiResponse<Post>>> editFilePost(String text, List<String> keys, List<String> values,
                                                                       List<String> keptFiles, List<String> DeleteFiles,
                                                                       Integer fileGuid, ProgressCallback callback) {
        // files that are still kept are not deleted
        if(DeleteFiles != null && DeleteFiles.size()>0) {
            // Same in-place filter as in editDocumentationPost. The i-- after a removal rechecks
            // the element that slid into index i.
            for (int i = 0; i < DeleteFiles.size(); i++) {
                for (int j = 0; j < keptFiles.size(); j++) {
                    if (DeleteFiles.get(i).equals(keptFiles.get(j))) {
                        DeleteFiles.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // Joins the remaining ids with commas. Unlike del_file above, this list is later sent as
        // one quoted string, for example "3,4".
        String del = "";
        if(DeleteFiles != null && DeleteFiles.size()>0){
            for (int i = 0; i < DeleteFiles.size(); i++) {
                del = del + (i < DeleteFiles.size()-1 ? String.valueOf(DeleteFiles.get(i))+ "," :
                        String.valueOf(DeleteFiles.get(i)));
            }
        }

        // Each key is paired with the value at the same index, so values must have at least
        // keys.size() elements or get(i) throws IndexOutOfBoundsException. A pair that JSONObject
        // rejects (for example a null key) is logged and skipped, and the others are still added.
        JSONObject obj = new JSONObject();
        if (keys != null && keys.size() > 0) {
            for (int i = 0; i < keys.size(); i++) {
                try {
                    obj.put(keys.get(i), values.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(text)));
        params.put("guid", Collections.singletonList(String.valueOf(fileGuid)));
        // The fields object holds del_pic, changed_name, both or neither. A comma is written only
        // when both are present. Example: del "3,4" with keys ["7"] and values ["a.pdf"] gives
        // {"del_pic":"3,4","changed_name":{"7":"a.pdf"}}, and with nothing to change fields is {}.
        params.put("params", Collections.singletonList("{" +
                "\"extension\":" +
                "{" +
                "\"name\":\"file\"," +
                "\"edit\":true," +
                "\"fields\":" +
                "{" +
                (del.equals("") ? "" : "\"del_pic\":\""+del+"\"" + (obj.length() > 0 ? "," : "")) +
                (obj.length() > 0 ? "\"changed_name\":" + obj : "") +
                "}" +
                "}" +
                "}"));
        if (ApiUrls.debugMode)
            Log.e("LOG", "editFilePost params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                };
        AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a GET to user/profile. With byUsername false, id is the numeric user id when user is
     * non-null. With byUsername true, id is the username when it is set, or else the non-zero
     * numeric id, and type=username is added in both cases, even when no id was put.
     * view_roles=true is always sent.
     */
    private AsyncRequest<BaseResponse<UserProfile2>> getUserProfile(User user, boolean byUsername) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null && !byUsername) {
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        }
        // When byUsername is true, this branch decides what goes into id. A user with a null
        // username and id 0 ends up with no id parameter, but type=username is still sent.
        if (byUsername){
            if (user != null && user.getUserName() != null) {
            params.put("id", Collections.singletonList(user.getUserName()));
            }else if (user != null && user.getId() != 0) {
                params.put("id", Collections.singletonList(String.valueOf(user.getId())));
            }
            params.put("type", Collections.singletonList("username"));
        }
        params.put("view_roles", Collections.singletonList("true"));
        Log.e("LOG", "getUserProfileInternal params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/profile");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<UserProfile2>> requestType = new TypeToken<BaseResponse<UserProfile2>>() {
        };
        AsyncRequest<BaseResponse<UserProfile2>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a multipart POST to user/changeAvatar. The id comes from AppSettings' stored person
     * info, which must be present, so the call depends on a logged-in user; after clearCache
     * clears that info this line has nothing to read. The image goes under the part name avatar.
     */
    private AsyncRequest<BaseResponse> changeAvatar(File choosedImage) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(AppSettings.getInstance().getPersonInfo().getId())));
        Map<String, List<File>> files = new HashMap<>();
        files.put("avatar", Collections.singletonList(choosedImage));
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "user/changeAvatar");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse> requestType = new TypeToken<BaseResponse>() {
        };
        AsyncRequest<BaseResponse> asyncRequest = new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
        return asyncRequest;
    }

    /**
     * Builds the multipart POST to group/save for an existing group. interests, owners,
     * supervisors and groups_categories must be non-null, because size() is called on each. Empty
     * lists and empty descriptions are left out. icon is sent only when it is non-null.
     * editContent runs it.
     */
    private AsyncRequest<BaseResponse<GroupCreateResponse>> editGroup(long group_guid, File icon, String name, String desc,
                                                         String mini_desc, List<String> interests, int membership,
                                                         PostingRestriction post_accessMode, boolean threadIsOn,
                                                                      boolean canComment,
                                                         boolean canEachMemberCommentOnTheWire,
                                                         List<String> owners,List<String> supervisors,
                                                         List<String> groups_categories
                                                        ) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("group_guid", Collections.singletonList(String.valueOf(group_guid)));
        params.put("name", Collections.singletonList(name));
        // A null or empty description is not sent at all. The server gets no description field,
        // not an empty one.
        if (desc != null && !desc.equals(""))
            params.put("description", Collections.singletonList(desc));
        if (mini_desc != null && !mini_desc.equals(""))
            params.put("briefdescription", Collections.singletonList(mini_desc));
        // interests is sent as a repeated interests[] parameter, one value per list entry.
        if (interests.size() > 0)
            params.put("interests[]", interests);
        params.put("membership", Collections.singletonList(String.valueOf(membership)));
        params.put("content_access_mode", Collections.singletonList(String.valueOf(post_accessMode.toString())));
        // These three booleans are encoded as the strings yes and no, not true and false.
        params.put("thewire_enable", Collections.singletonList((threadIsOn ? "yes" : "no")));
        params.put("comment_enable", Collections.singletonList((canComment ? "yes" : "no")));
        params.put("comment_membership_enable", Collections.singletonList((canEachMemberCommentOnTheWire ? "yes" : "no")));
        // owners goes out as a repeated owner_guid parameter without brackets, unlike the
        // supervisors below.
        if(owners.size() > 0)
            params.put("owner_guid", owners);
        // Supervisors are joined into one comma-separated value. Example: ["5","9"] becomes "5,9",
        // and a single entry gets no comma.
        if(supervisors.size() > 0) {
            String allSupervisors = "";
            for (int i = 0; i < supervisors.size(); i++) {
                allSupervisors = allSupervisors + supervisors.get(i) + (i != supervisors.size() - 1 ?  "," : "");
            }
            params.put("supervisors_guid", Collections.singletonList(allSupervisors));
        }
        if(groups_categories.size() > 0)
            params.put("groups_categories[]", groups_categories);
        // The file map is always passed, even when it is empty, so the request always takes the
        // file-capable constructor.
        Map<String, List<File>> files = new HashMap<>();
        if(icon != null)
            files.put("icon", Collections.singletonList(icon));
        if (ApiUrls.debugMode)
            Log.e("LOG", "edit_group param: " + params);
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "group/save");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<GroupCreateResponse>> requestType = new TypeToken<BaseResponse<GroupCreateResponse>>() {
        };
        AsyncRequest<BaseResponse<GroupCreateResponse>> asyncRequest =
                new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
        return asyncRequest;
    }

    /**
     * Builds a GET to user/profile that names the user by an auth.token parameter and not by id.
     * getItemStatsById runs it.
     */
    private AsyncRequest<BaseResponse<UserProfile2>> getProfileByToken(String token){
        Map<String, List<String>> params = new HashMap<>();
        params.put("auth.token",Collections.singletonList(token));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/profile");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<UserProfile2>> requestType = new TypeToken<BaseResponse<UserProfile2>>() {
        };
        AsyncRequest<BaseResponse<UserProfile2>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a POST to user/saveProfile. It first puts id, taken from AppSettings' person info,
     * then copies each caller entry as a single-value list. Because put replaces existing keys, a
     * caller entry named id overrides the stored id.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> saveProfile(Map<String, String> params){
        Map<String, List<String>> output_params= new HashMap<>();
        output_params.put("id",Collections.singletonList(String.valueOf(AppSettings.getInstance().getPersonInfo().getId())));
        for (Map.Entry<String, String> e : params.entrySet()) {
            output_params.put(e.getKey(),Collections.singletonList(e.getValue()));
        }
        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + output_params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/saveProfile");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<ApiResponse>> requestType = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        AsyncRequest<BaseResponse<ApiResponse>> asyncRequest = new AsyncRequest<>(method, request, output_params, requestType);
        return asyncRequest;
    }

    /**
     * Builds the edit request for an image post as a plain POST to wire/save. The deleted image
     * ids are sent as a quoted comma string in del_pic. When nothing is deleted the params field
     * is left out, so only body and guid change.
     */
    private AsyncRequest<BaseResponse<ApiResponse<Post>>> editImagePost(String text, List<Long> DeleteFiles, long guid,
                                                                     ProgressCallback callback) {
        String del = "";
        // Long ids are turned into text one by one. Example: [101,102] becomes "101,102".
        if(DeleteFiles != null && DeleteFiles.size()>0){
            for (int i = 0; i < DeleteFiles.size(); i++) {
                del = del + (i < DeleteFiles.size()-1 ? String.valueOf(DeleteFiles.get(i))+ "," :
                        String.valueOf(DeleteFiles.get(i)));
            }
        }
        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(text)));
        params.put("guid", Collections.singletonList(String.valueOf(guid)));
        // The extension block is attached only when at least one id is listed. An empty or null
        // list sends the edit without params.
        if (DeleteFiles != null && DeleteFiles.size() > 0) {
            params.put("params", Collections.singletonList("{" +
                    "\"extension\":" +
                    "{" +
                    "\"name\":\"image\"," +
                    "\"edit\": true," +
                    "\"fields\":" +
                    "{" +
                    "\"del_pic\":\"" + del + "\"" +
                    "}" +
                    "}" +
                    "}"));
        }
        if (ApiUrls.debugMode)
            Log.e("LOG", "editImagePost params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<BaseResponse<ApiResponse<Post>>> requestType =
                new TypeToken<BaseResponse<ApiResponse<Post>>>() {
                };

        AsyncRequest<BaseResponse<ApiResponse<Post>>> asyncRequest =
                new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a GET to groups/get with name my_and_supervisor, offset 0 and limit 0. user_id is
     * sent only for a user with a positive id, so a null user or id 0 lets the server choose.
     * getItemsAsync enqueues it.
     */
    private AsyncRequest<ListResponse<Group3>> getMyAndSupervisorGroups(User user) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("name", Collections.singletonList("my_and_supervisor"));
        params.put("offset", Collections.singletonList("0"));
        params.put("limit", Collections.singletonList("0"));
        if (user != null && user.getId() > 0)
            params.put("user_id", Collections.singletonList(String.valueOf(user.getId())));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        Builders.Any.B request = (Builders.Any.B) builder;
        TypeToken<ListResponse<Group3>> requestType = new TypeToken<ListResponse<Group3>>() {
        };
        AsyncRequest<ListResponse<Group3>> asyncRequest = new AsyncRequest<>(method, request, params, requestType);
        return asyncRequest;
    }

    /**
     * Builds a multipart POST to media/upload that carries no form fields and sends the file under
     * upl. downloadFile runs it.
     */
    private AsyncRequest<BaseResponse<String>> uploadMedia(File uploadFile, ProgressCallback progressCallback) {
        Map<String, List<String>> params = new HashMap<>();
        Map<String, List<File>> files = new HashMap<>();
        files.put("upl", Collections.singletonList(uploadFile));
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "media/upload");
        Builders.Any.B request = (Builders.Any.B) builder;
        // uploadProgress returns the builder to use next, so request is reassigned. Without a
        // callback the request carries no progress listener.
        if (progressCallback != null)
            request = request.uploadProgress(progressCallback);
        TypeToken<BaseResponse<String>> requestType = new TypeToken<BaseResponse<String>>() {
        };
        AsyncRequest<BaseResponse<String>> asyncRequest =
                new AsyncRequest<>(AsyncHttpMethod.POST, request, params, requestType, files);
        return asyncRequest;
    }

    /**
     * Keeps the cached home feed, key HomePosts, in step with paging. In filterItems the offset
     * argument is the same Integer that getPostsInternal sends as guid with sync=old, so null
     * means the newest page, which replaces the cache. Any other value appends to it. Both writes
     * use MAX_AGE_SECONDS as expiry.
     */
    private void cacheHomePosts(Integer offset, List<Post> items) {
        if (offset == null) {
            CacheManager.getInstance().putWithExpiry("HomePosts", items, CacheManager.MAX_AGE_SECONDS);
        } else {
            try {
                // When nothing is cached, getAllItems throws CacheException. The catch below only
                // logs it, so an older page is never cached on its own.
                List<Post> posts = getAllItems();
                // the cached home feed only grows up to a fixed size
                if (posts.size() < 72) {
                    // Appends only while fewer than 72 posts are cached, so the list can pass 72
                    // once but does not grow after that. Example: 60 cached plus 20 new gives 80,
                    // and the next page sees 80 and is dropped.
                    posts.addAll(items);
                    CacheManager.getInstance().putWithExpiry("HomePosts", posts, CacheManager.MAX_AGE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same paging rule as cacheHomePosts for the SentMessages key, but it is keyed on offset 0 and
     * uses STALE_SECONDS as expiry. Page 0 replaces the cache. A later page is appended only while
     * fewer than 50 messages are cached, and only if a list already exists.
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
     * Caches received messages per folder. The key is ReceivedMessages followed by the FeedType's
     * toString, so each type has its own list. Offset 0 replaces that list. Later pages are
     * appended while it holds fewer than 50 items.
     */
    private void cacheReceivedMessages(FeedType messageType, int offset, List<Message> items) {
        String key = "ReceivedMessages" + messageType.toString();
        if (offset == 0) {
            CacheManager.getInstance().putWithExpiry(key, items, CacheManager.STALE_SECONDS);
        } else {
            try {
                // Reads the list for this same type. A missing key throws CacheException, which is
                // caught below, so nothing is stored for a later page.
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

    /**
     * Caches a message thread under the hash of its first message. The other items are assumed to
     * share that hash, which is not checked. An empty list, or a first message with a null or
     * empty hash, caches nothing. getChannelItems reads the thread back by that hash.
     */
    private void cacheMessages(List<Message> items) {
        if (items.size() > 0 && !StringUtils.isEmpty(items.get(0).getMessageHash())) {
            CacheManager.getInstance().putWithExpiry(items.get(0).getMessageHash(), items, CacheManager.STALE_SECONDS);
        }
    }

    /**
     * Updates the cached message lists after a successful message/action call. In saveSettings and
     * saveSettingsAsync, local is the same flag that messageAction used to act by hash, so true
     * means the whole thread was targeted. A failed or null response changes nothing. The server's
     * EntityRef entity id is used as the thread's new unread count.
     */
    private void updateMessageState(Message message, MessageAction action, boolean local, BaseResponse<EntityRef> baseResponse) {
        if (baseResponse != null && baseResponse.isSuccess()) {
            try {
                // The thread list is read first. If the thread is not cached, CacheException lands
                // in the catch below and none of the lists are updated.
                List<Message> groupMessages = getChannelItems(message.getMessageHash());
                switch (action) {
                    case MarkRead:
                    case MarkUnread: {
                        // In the per-message case (local false), only the item equal to the
                        // message gets its read flag set. Every item in the thread gets the
                        // returned unread count.
                        for (Message item : groupMessages) {
                            if (local == false)
                                if (item.equals(message))
                                    item.setRead(action.equals(MessageAction.MarkRead));

                            item.setUnreadCount(baseResponse.getResult().getEntityId());
                        }

                        // Received and sent lists are matched by hash for the unread count and by
                        // id for the read flag. If the received list for this type is not cached,
                        // the exception skips the sent list and the final thread write below as
                        // well.
                        List<Message> receivedMessages = getSubcategories(message.getMessageType());
                        for (Message item : receivedMessages) {
                            if (item.getMessageHash().equals(message.getMessageHash())) {
                                item.setUnreadCount(baseResponse.getResult().getEntityId());
                                if (item.getId() == message.getId())
                                    item.setRead(action.equals(MessageAction.MarkRead));
                            }
                        }
                        String key = "ReceivedMessages" + message.getMessageType().toString();
                        CacheManager.getInstance().putWithExpiry(key, receivedMessages, CacheManager.STALE_SECONDS);

                        // Sent messages get the same hash and id matching. This runs only when the
                        // received lookup above succeeded.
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
                    // A hash-based delete drops the whole thread by storing null under its hash. A
                    // per-message delete removes only the matching entry.
                    case Delete: {
                        if (local)
                            groupMessages = null;
                        else
                            groupMessages.remove(message);
                    }
                    break;
                }
                // The thread is written back after the switch. In the mark cases this happens
                // after the received and sent lists, so an exception earlier on leaves the
                // in-memory thread changes unsaved.
                CacheManager.getInstance().putWithExpiry(message.getMessageHash(), groupMessages, CacheManager.STALE_SECONDS);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Removes a deleted post from the cached home feed. Both the outer response and the inner
     * ApiResponse must report success. The list is written back only when the post was found by
     * equals, and a missing cache is caught and logged.
     */
    private void removeHomePost(Post post, BaseResponse<ApiResponse> baseResponse) {
        if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getResult().isSuccess()) {
            try {
                List<Post> posts = getAllItems();
                if (posts.contains(post)) {
                    posts.remove(post);
                    CacheManager.getInstance().putWithExpiry("HomePosts", posts, CacheManager.MAX_AGE_SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a plain POST to wire/save that edits a media post. guid is target. media_title and
     * media_guid go through String.valueOf and then JSONObject.quote, so a null value is sent as
     * the quoted text "null" and quotes inside are escaped. createComment runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editMediaPost(String body, String media_guid, String media_title,
                                                                                       Integer target, ProgressCallback progressCallback) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(target)));
        queryParams.put("params", Collections.singletonList("{\"extension\":{\"name\":\"media\",\"edit\":true,\"fields\":{\"media_title\":" +
                JSONObject.quote(String.valueOf(media_title)) + ",\"media_guid\":" + JSONObject.quote(String.valueOf(media_guid)) + "}}}"));
        if (ApiUrls.debugMode)
            Log.e("LOG", "editMediaPost params: " + queryParams);

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds the simplest wire/save edit: only body and guid, with no extension params, so the
     * server changes only the text. searchItems runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editPostText(String body, Integer target, ProgressCallback progressCallback) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(target)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "editPostText params: " + queryParams.toString());

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a wire/save edit for a shared post. The two booleans go into the JSON unquoted as
     * true or false, and is_there_any_shared_post is always true. searchGroups(String, Integer,
     * boolean, boolean, ProgressCallback) runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editSharedPost(String body, Integer attachmentId, boolean delete_describe,
                                                                                        boolean delete_image, ProgressCallback progressCallback) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(attachmentId)));
        queryParams.put("params", Collections.singletonList("{\"extension\":{\"name\":\"sharing\",\"edit\":true,\"event_type\":\"edit\",\"fields\":" +
                "{\"is_there_any_shared_post\":true" + "," + "\"delete_image\":" + delete_image + "," + "\"delete_describe\":" + delete_describe + "}}}"));
        if (ApiUrls.debugMode)
            Log.e("LOG", "editSharedPost params: " + queryParams.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a wire/save edit for a poll that sends only the answers the poll does not already
     * have. The answer list is changed in place, and existingAnswer must be non-null whenever
     * answer has entries. If no new answer remains, params is left out and only the body is
     * edited.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editPollPost(String body, Integer target, List<String> existingAnswer,
                                                                                      List<String> answer, ProgressCallback progressCallback) {
        String answers = "";
        // drop answers that the poll already has
        if (answer != null && answer.size() > 0)
            for (int j = 0; j < answer.size(); j++)
                for (int ii = 0; ii < existingAnswer.size(); ii++)
                    if (answer.get(j).equals(existingAnswer.get(ii))) {
                        // remove(j--) removes the entry and steps back, so the element that moved
                        // into index j is checked on the next pass. Example: answer [A,B,C] with
                        // existing [B] leaves [A,C].
                        answer.remove(j--);
                        break;
                    }

        // Each remaining answer is quoted and escaped with JSONObject.quote and joined with
        // commas. Example: [A,C] becomes "A","C" inside the answer array.
        if (answer != null && answer.size() > 0)
            for (int index = 0; index < answer.size(); index++)
                if (index < answer.size() - 1)
                    answers = answers + JSONObject.quote(String.valueOf(answer.get(index))) + ",";
                else
                    answers = answers + JSONObject.quote(String.valueOf(answer.get(index)));

        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("body", Collections.singletonList(String.valueOf(body)));
        queryParams.put("guid", Collections.singletonList(String.valueOf(target)));
        if (answer != null && answer.size() > 0)
            queryParams.put("params", Collections.singletonList(("{\"extension\":{\"name\":\"poll\",\"edit\":true,\"fields\":{\"answer\":[" + answers + "]}}}")));

        if (ApiUrls.debugMode)
            Log.e("LOG", "editPollPost params: " + queryParams.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Validates the vote against the first poll's type before any request is built, so a bad
     * selection throws IllegalArgumentException and nothing is sent. pollPost must have at least
     * one poll. Types other than the two shown are not checked. sendBatch runs the request.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse> votePoll(PollPost pollPost, List<Poll.PollChoice> result) {
        switch (pollPost.getPolls().get(0).getPollType()) {
            case SingleChoice:
                // A single-choice poll needs exactly one selection. Zero or two both throw.
                if (result.size() != 1)
                    throw new IllegalArgumentException("Select just one choice.");
                break;
            case MultiChoice:
                if (result.size() == 0)
                    throw new IllegalArgumentException("Select one choice at least.");
                break;
            default:
                break;
        }

        List<Integer> values = new ArrayList<>();
        // Only the choice ids are sent. For example, choices with ids 4 and 7 become selected=4,7
        // through TextUtils.join.
        for (Poll.PollChoice item : result) values.add(item.getId());
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("wire_id", Collections.singletonList(String.valueOf(pollPost.getId())));
        queryParams.put("poll_id", Collections.singletonList(String.valueOf(pollPost.getPolls().get(0).getId())));
        queryParams.put("selected", Collections.singletonList(String.valueOf(TextUtils.join(",", values))));

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "poll/vote");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a wire/save edit that replaces the post's text. params carries an extension with
     * edit=true but no name, unlike the typed edit builders above. shareItem runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> editPost(Post post, String text) {
        Map<String, List<String>> queryParams = new HashMap<String, List<String>>();
        queryParams.put("guid", Collections.singletonList(String.valueOf(post.getId())));
        queryParams.put("body", Collections.singletonList(String.valueOf(text)));
        queryParams.put("params", Collections.singletonList("{\"extension\" : {\"edit\": true}}"));

        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(AsyncApiClient.AsyncHttpMethod.POST.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        if (ApiUrls.debugMode)
            Log.e("LOG", "editPost params: " + queryParams.toString());

        TypeToken<BaseResponse<ApiResponse<Post>>> typeToken = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>>(AsyncApiClient.AsyncHttpMethod.POST, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds the POST to auth/gettoken with the username, password and the app's package name as
     * app_name. Only the username is logged in debug mode. noHeader is passed to the AsyncRequest
     * overload that accepts it. requestToken and requestTokenAsync pass their rememberMe argument
     * here.
     */
    private AsyncApiClient.AsyncRequest<StringValue> loginUserInternal(String username, String password, boolean noHeader) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("username", Collections.singletonList(username));
        params.put("password", Collections.singletonList(password));
        params.put("app_name", Collections.singletonList(AppSettings.getInstance().getPackageName()));
        if (ApiUrls.debugMode)
            Log.e("LOG", "loginUserInternal username: " + username);

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "auth/gettoken");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<StringValue> typeToken = new TypeToken<StringValue>() {
        };
        return new AsyncApiClient.AsyncRequest<StringValue>(httpMethod, downloadRequest, noHeader, params, typeToken);
    }

    /**
     * Builds a POST to like/action with the entity id and like_type. editItem and editItemAsync
     * pass a post's id and their text argument as like_type.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> likePost(int id, String like_type) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(id)));
        params.put("like_type", Collections.singletonList(like_type));
        if (ApiUrls.debugMode)
            Log.e("LOG", "likePost - params: " + params.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "like/action");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Same like/action endpoint as likePost but without like_type. unlikeComment and
     * unlikeCommentAsync call it with a comment id.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> saveLike(int id) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(id)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "alive.Like.save - params: " + params.toString());
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "like/action");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Builds a GET to recommender/ignore with the user's id as guid and a caller-given type. The
     * user must not be null. setComment runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> ignoreRecommend(User user, String type) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("guid", Collections.singletonList(String.valueOf(user.getId())));
        params.put("type", Collections.singletonList(type));
        if (ApiUrls.debugMode)
            Log.e("LOG", "ignoreRecommend params: " + params);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "recommender/ignore");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Builds a GET to user/collections with no parameters, so the debug log prints an empty map.
     * getBlockedList runs it and caches the result under MyCircles.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>> getCollections() {
        Map<String, List<String>> params = new HashMap<>();
        if (ApiUrls.debugMode)
            Log.e("LOG", "get_collections params: " + params);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/collections");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>> typeToken = new TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.Group2>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Builds a GET to user/cities for one province id. getWalletItems passes its countryCode
     * argument here.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>> getCities(String p_id) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("province_id", Collections.singletonList(p_id));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getCities params!!!!!!!!!!: " + params);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/cities");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;

        TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>> typeToken = new TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.IdTitleItem>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Builds a GET to user/collectionMembers for a collection id. getThreads runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<User>> getCollectionMembers(long id) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(id)));
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/collectionMembers");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<ListResponse<User>> typeToken = new TypeToken<ListResponse<User>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<User>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Builds a paged GET to global/appList. getNewsFeed runs it and caches the whole response
     * under WhcApps.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<AppInfo>> getAppList(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "global/appList");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<ListResponse<AppInfo>> typeToken = new TypeToken<ListResponse<AppInfo>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<AppInfo>>(httpMethod, downloadRequest, params, typeToken);
    }

    /**
     * Builds a PUT to group/editParentCategory. post.getGroup() must be non-null, and a null
     * category is sent as the text "null" because of String.valueOf. reportItem runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> editPostCategory(Post post, String category) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("post_id", Collections.singletonList(String.valueOf(post.getId())));
        // The group_id field is filled from the group's id.
        queryParams.put("group_id", Collections.singletonList(String.valueOf(post.getGroup().getId())));
        queryParams.put("value", Collections.singletonList(String.valueOf(category)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "editPostCategory param: " + queryParams);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/editParentCategory");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ApiResponse>> typeToken = new TypeToken<BaseResponse<ApiResponse>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a GET to global/initialize with no parameters. getSession runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<AccountSettings>> initializeGlobal() {
        Map<String, List<String>> queryParams = new HashMap<String, List<String>>();

        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "global/initialize");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<AccountSettings>> typeToken = new TypeToken<BaseResponse<AccountSettings>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<AccountSettings>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a GET to global/checkVersion. appName must be non-null because equals is called on
     * it. Example: this app's own package with version 42 sends version=42, any other package
     * sends version=1, and app_name is the given name either way.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>> checkVersion(int version, String appName) {
        Map<String, List<String>> queryParams = new HashMap<>();

        // other apps are always checked against version 1
        queryParams.put("version", Collections.singletonList(appName.equals(AppSettings.getInstance().getPackageName()) ? String.valueOf(version) : String.valueOf("1")));
        queryParams.put("app_name", Collections.singletonList(appName));
        if (ApiUrls.debugMode)
            Log.e("LOG", "check_version param: " + queryParams);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "global/checkVersion");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>> typeToken = new TypeToken<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>>() {
        };
        return new AsyncApiClient.AsyncRequest<BaseResponse<ir.lanveto.kowsarnet.service.domain.AppVersion>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a paged GET to advertisement/get that returns image entries. getBlockedUsers runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>> getAdvertisement(int offset, int limit) {
        Map<String, List<String>> queryParams = new HashMap<>();
        queryParams.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParams.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getAdvertisement params: " + queryParams);
        AsyncApiClient.AsyncHttpMethod httpMethod = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "advertisement/get");
        Builders.Any.B downloadRequest = (Builders.Any.B) loadBuilder;
        TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>> typeToken = new TypeToken<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>>() {
        };
        return new AsyncApiClient.AsyncRequest<ListResponse<ir.lanveto.kowsarnet.service.domain.ImageInfo>>(httpMethod, downloadRequest, queryParams, typeToken);
    }

    /**
     * Builds a GET to groups/joined with no parameters. getLocations runs it and caches the result
     * under MyGroups.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Group3>> getJoinedGroups() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (ApiUrls.debugMode)
            Log.e("LOG", "joined_groups params: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/joined");
        // once loaded, the builder itself serves as the request
        Builders.Any.B request = (Builders.Any.B) builder;
        // The empty braces make an anonymous TypeToken subclass. Gson needs this to keep the
        // generic type ListResponse<Group3> at runtime; without it only the raw type would
        // be known. The same pattern is used in every method below.
        return new AsyncApiClient.AsyncRequest<ListResponse<Group3>>(method, request, params, new TypeToken<ListResponse<Group3>>() {
        });
    }

    /**
     * Builds a GET to group/get for one group id. getUserProfile(long) passes its id here.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<Group3>> getGroup(long groupId) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(groupId)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "get_group params: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/get");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<Group3>>(method, request, params, new TypeToken<BaseResponse<Group3>>() {
        });
    }

    /**
     * Builds a GET to wire/getWriteAccess limited to type[]=circle. getFavoriteItems runs it and
     * splits the result in savePostRecipients.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<GroupInfo>> getWriteAccessCircles() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("type[]", Collections.singletonList("circle"));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getWriteAccess");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<GroupInfo>>(method, request, params, new TypeToken<ListResponse<GroupInfo>>() {
        });
    }

    /**
     * Builds a paged GET to groups/subjects. getPlaylists runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Label>> getGroupSubjects(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupCategories param: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/subjects");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Label>>(method, request, params, new TypeToken<ListResponse<Label>>() {
        });
    }

    /**
     * Builds a POST to global/registerPushNotificationId with id and token. createPlaylist passes
     * its title and description here as id and token.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse> registerPushNotification(String id, String token) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(id));
        params.put("token", Collections.singletonList(token));
        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "global/registerPushNotificationId");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse>(method, request, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * Builds a GET to group/getInternalCategories for a group id. getNotificationSettings runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Group>> getInternalCategories(long groupId) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(groupId)));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/getInternalCategories");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group>>(method, request, params, new TypeToken<ListResponse<Group>>() {
        });
    }

    /**
     * Builds a DELETE to user/removeCollection with the collection id. blockUser(Group2) runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> removeCollection(Group2 collection) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(collection.getId())));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/removeCollection");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a paged GET to group/members with view_roles=true and no role filter. The overload at
     * getGroupMembers(String, Group3, int, int) adds a filter. getPlaylistItems runs this one.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<User>> getGroupMembers(Group3 group, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        if (ApiUrls.debugMode)
            Log.e("LOG", "groups.get_members: " + params.toString());
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/members");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<User>>(method, request, params, new TypeToken<ListResponse<User>>() {
        });
    }

    /**
     * Builds a DELETE to user/removeFriend, naming the user in the friend parameter. unfollowUser
     * runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> removeFriend(User user) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("friend", Collections.singletonList(String.valueOf(user.getId())));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/removeFriend");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a paged GET to group/membershipRequests for one group. getAlbumItems runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<UserProfile>> getMembershipRequests(Group3 group, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/membershipRequests");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<UserProfile>>(method, request, params, new TypeToken<ListResponse<UserProfile>>() {
        });
    }

    /**
     * Builds a DELETE to group/removeMember with the group id and the member's id. moveItem runs
     * it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> removeGroupMember(Group3 group, User user) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("group_id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("member_guid", Collections.singletonList(String.valueOf(user.getId())));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/removeMember");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a paged GET to groups/get selected by the name parameter, the same endpoint used with
     * other names in getMyAndSupervisorGroups and getGroupsByUser. getAlbumPhotos passes a Group's
     * getId() value as the name.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Group3>> getGroupsByName(String name, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(name));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupsByCategory params: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group3>>(method, request, params, new TypeToken<ListResponse<Group3>>() {
        });
    }

    /**
     * Strips null entries from a successful feed response in place. A null, failed or result-less
     * response is left as it is.
     */
    private void removeNullEntries(ListResponse<Post> response) {
        if (response == null || !response.isSuccess() || response.getResult() == null)
            return;
        List<Post> list = response.getResult();
        // Walking backwards keeps indices that are still to be visited valid after a removal.
        // Example: [p1,null,p3,null] removes index 3, then index 1, and leaves [p1,p3].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    /**
     * Builds the same groups/get query as getGroupsByName, with name taken from the label.
     * getReplies runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Group3>> getGroupsByGroupCategory(Label label, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(label.getName()));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupsByGroupCategory params: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group3>>(method, request, params, new TypeToken<ListResponse<Group3>>() {
        });
    }

    /**
     * Builds a POST to group/replaceInternalCategories that renames oldCat to newCat inside a
     * group. Null names are sent as the text "null". getEpisodes runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse> replaceInternalCategories(long parentId, String newCat, String oldCat) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("group_id", Collections.singletonList(String.valueOf(parentId)));
        params.put("category_name", Collections.singletonList(String.valueOf(newCat)));
        params.put("old_category", Collections.singletonList(String.valueOf(oldCat)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "replace_internal_categories params!!!!!!!!!!: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/replaceInternalCategories");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse>(method, request, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * Builds a paged groups/get query for the given name. user_id is added only for a non-zero
     * guid, so 0 lets the server choose the user. getSeasons runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Group3>> getGroupsByUser(long guid, String name, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(name));
        if (guid != 0)
            params.put("user_id", Collections.singletonList(String.valueOf(guid)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getGroupsByUser params: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/get");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group3>>(method, request, params, new TypeToken<ListResponse<Group3>>() {
        });
    }

    /**
     * Builds a POST to report/add with the reported entity id, a title (type) and a description
     * (reason). approveRequest, moderateItem, moderateItemAsync and submitComment all go through
     * it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> sendReport(long guid, String type, String reason) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(guid)));
        params.put("title", Collections.singletonList(type));
        params.put("description", Collections.singletonList(reason));
        if (ApiUrls.debugMode)
            Log.e("LOG", "report - params: " + params.toString());
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "report/add");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a GET to groups/categories with no parameters. getLanguages runs it and caches the
     * items under GroupCategories.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Group>> getCategories() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "groups/categories");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Group>>(method, request, params, new TypeToken<ListResponse<Group>>() {
        });
    }

    /**
     * Builds a POST to user/resetPassword with username, verification type and validator. type
     * must be non-null because toString is called on it. sendMessageTo runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> resetPassword(String username, VerificationMethod type, String validator) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("username", Collections.singletonList(username));
        params.put("type", Collections.singletonList(type.toString()));
        params.put("validator", Collections.singletonList(validator));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/resetPassword");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a GET to group/countInvitation with no parameters, parsed into a CountResult.
     * getVersionInfo enqueues it.
     */
    private AsyncApiClient.AsyncRequest<CountResult> getInvitationCount() {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/countInvitation");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<CountResult>(method, request, params, new TypeToken<CountResult>() {
        });
    }

    /**
     * Builds a POST to group/saveInternalCategories. The old name is sent only for EditType.Edit,
     * so other types send just the new name. reportUser runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ActionResponse>> saveInternalCategories(long parentId, String label, String oldLabel, EditType type) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("group_id", Collections.singletonList(String.valueOf(parentId)));
        params.put("type", Collections.singletonList(type.toString()));
        params.put("category_name", Collections.singletonList(String.valueOf(label)));
        if (type.equals(EditType.Edit))
            params.put("old_value", Collections.singletonList(String.valueOf(oldLabel)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "save_internal_categories params!!!!!!!!!!: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/saveInternalCategories");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ActionResponse>>(method, request, params, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Builds a POST to comment/save with the post id and comment text. addComment and
     * addCommentAsync run it and then attach a locally built Comment to the result.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> saveComment(Post post, String text) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(post.getId())));
        params.put("text", Collections.singletonList(text));
        if (ApiUrls.debugMode)
            Log.e("LOG", "alive.comment.save - params: " + params.toString());
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "comment/save");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>>(method, request, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a paged GET to wire/getPostByTag. searchFeed runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<Post>>> getPostsByTag(String name, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("tag", Collections.singletonList(name));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getPostByTag");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<Post>>>(method, request, params, new TypeToken<BaseResponse<SearchResponse<Post>>>() {
        });
    }

    /**
     * Builds a GET to search/entity over all entity kinds, with the limit fixed at 3, and parses
     * it into SearchCounts. getDetails runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<SearchCounts>> searchEntities(String query) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("limit", Collections.singletonList(String.valueOf(3)));
        params.put("phrase", Collections.singletonList(query));
        params.put("params", Collections.singletonList("{\"search_type\":\"all\"}"));
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<SearchCounts>>(method, request, params, new TypeToken<BaseResponse<SearchCounts>>() {
        });
    }

    /**
     * Builds the multipart POST to group/save for a new group, with no group_guid, unlike
     * editGroup. categories must be non-null. Empty descriptions are left out. The icon part is
     * always put in the file map. uploadContent runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<GroupCreateResponse>> saveGroup(File file, String name, String description, String briefDescription, List<String> categories, int membership) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("name", Collections.singletonList(name));
        if (description != null && !description.equals(""))
            params.put("description", Collections.singletonList(description));
        if (briefDescription != null && !briefDescription.equals(""))
            params.put("briefdescription", Collections.singletonList(briefDescription));
        if (categories.size() > 0)
            params.put("interests[]", categories);
        params.put("membership", Collections.singletonList(String.valueOf(membership)));
        Map<String,List<File>> fileMap = new HashMap<String, List<File>>();
        fileMap.put("icon", Collections.singletonList(file));
        if (ApiUrls.debugMode)
            Log.e("LOG", "save_group param: " + params);
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/save");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<BaseResponse<GroupCreateResponse>>(
                method,
                request,
                params,
                new TypeToken<BaseResponse<GroupCreateResponse>>() {
                },
                fileMap
        );
    }

    /**
     * Builds a paged GET to message/get for one conversation id. fetchThreadMessages runs it and
     * caches the page under the first message's hash.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Message>> getMessages(long conversationTempId, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("id", Collections.singletonList(String.valueOf(conversationTempId)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "message.get param: " + params);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        builder.load(method.toString(), ApiUrls.getV1ApiUrl() + "message/get");
        Builders.Any.B request = (Builders.Any.B) builder;
        return new AsyncApiClient.AsyncRequest<ListResponse<Message>>(method, request, params, new TypeToken<ListResponse<Message>>() {
        });
    }

    /**
     * Builds a GET to wire/search for hashtags. The phrase is prefixed with #, so "news" is sent
     * as q=#news. getAds passes its page argument here as limit.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<ValueCount>> searchHashTags(String phrase, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("q", Collections.singletonList("#" + phrase));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        // Parameters are logged only when ApiUrls.debugMode is set. In the post builders this log
        // includes the message body.
        if (ApiUrls.debugMode)
            Log.e("LOG", "searchForHashTag params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        // The HTTP method name given to Ion is the same value passed to AsyncRequest below.
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/search");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<ValueCount>> type = new TypeToken<ListResponse<ValueCount>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a POST to user/addCollection that creates a collection with the given name.
     * getFileInfo runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<Group2>> addCollection(String phrase) {
        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("name", Collections.singletonList(phrase));

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/addCollection");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<Group2>> type = new TypeToken<BaseResponse<Group2>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a GET to message/unread. A null FeedType is sent as type=all. getCategoryAsync passes
     * its page argument here as limit.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<MessageList>> getUnreadMessages(FeedType type, int limit) {
        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("type", Collections.singletonList(type != null ? type.toString() : "all"));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "message/unread");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<MessageList>> respType = new TypeToken<BaseResponse<MessageList>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, respType);
    }

    /**
     * Builds a GET to wire/search for user mentions. The phrase is prefixed with @, and
     * page_owner_guid is sent only for a positive groupGuid. searchUsers passes its start argument
     * as limit and its city id as groupGuid.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<User>> searchMentions(String phrase, int limit, long groupGuid) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();

        queryParamsMap.put("q", Collections.singletonList("@" + phrase));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        if (groupGuid > 0)
            queryParamsMap.put("page_owner_guid", Collections.singletonList(String.valueOf(groupGuid)));

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchForMentionInternal params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(ApiClient.HttpMethod.GET.toString(), ApiUrls.getV1ApiUrl() + "wire/search");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<User>> type = new TypeToken<ListResponse<User>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }


    /**
     * Builds the multipart POST to wire/save for a new documentation post. Title, description and
     * category id are written into the JSON between plain quotes, without escaping. recipient_id
     * is the SendRequest's serialized form, and reshare_id is sent only when it is non-null.
     * publishPost with seven arguments runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> addDocumentationPost(String msg, String title, String description, TitledItem category, List<File> files,
                                                                      SendRequest sendRequest,
                                                                      Integer reshareId) {


        // parent_category, when present, sits beside extension at the top level of the JSON and
        // not inside fields.
        String params = "{\"extension\" : {\"name\":\"documentation\"" + ",\"fields\":{\"title\": " +
                "\"" + title + "\"," + "\"type\":" + "\"" + category.getId() + "\","
                + "\"abstract\":" + "\"" + description + "\"}}" +
                (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));
        queryParamsMap.put("params", Collections.singletonList(params));

        Map<String, List<File>> fileMap = new HashMap<>();
        // Every document shares the part name documentation[], the same name the edit path in
        // editDocumentationPost uses.
        fileMap.put("documentation[]", files);

        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> type = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewDocumentationPost params: " + queryParamsMap.toString());

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type, fileMap);
    }

    /**
     * Builds a paged GET to wire/mostUsedTags/get. getPromotions runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<TagInfo>> getMostUsedTags(int offset, int limit) {
        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getMostUsedTags params: " + queryParamsMap);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/mostUsedTags/get");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<TagInfo>> type = new TypeToken<ListResponse<TagInfo>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * The role-filtered version of getGroupMembers: it sends the same query plus filter=role.
     * searchGroupMembers runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<User>> getGroupMembers(String role, Group3 group, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("id", Collections.singletonList(String.valueOf(group.getId())));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("filter", Collections.singletonList(role));
        queryParamsMap.put("view_roles", Collections.singletonList("true"));

        if (ApiUrls.debugMode)
            Log.e("LOG", "groups.get_members: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/members");
        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<User>> respType = new TypeToken<ListResponse<User>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, respType);
    }

    /**
     * Builds the multipart POST to wire/save for a file post. Display names go as a repeated
     * file_name[] parameter and the files as repeated attachments[] parts. The JSON names only the
     * file extension, plus parent_category when a category is set. searchCollectionsByTag runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> addFilePost(String msg, List<File> attachedFiles,
                                                                  List<String> fileNames,
                                                                  SendRequest sendRequest,
                                                                  Integer reshareId) {

        String params = "{\"extension\": {\"name\":\"file\"}" + (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";


        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));

        queryParamsMap.put("params", Collections.singletonList(params));
        queryParamsMap.put("file_name[]", fileNames);


        Map<String, List<File>> fileMap = new HashMap<>();
        fileMap.put("attachments[]", attachedFiles);


        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> type = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewFilePost params: " + queryParamsMap.toString());

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type, fileMap);
    }


    /**
     * Builds a GET to media/popular with no parameters, parsed into a list of PostSummary2.
     * getFeatured runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ItemList<PostSummary2>>> getPopularVideos() {

        Map<String, List<String>> params = new HashMap<>();

        if (ApiUrls.debugMode) {
            Log.e("LOG", "popular.video.list - params: " + params.toString());
        }

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(ApiClient.HttpMethod.GET.toString(), ApiUrls.getV1ApiUrl() + "media/popular");
        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ItemList<PostSummary2>>> respType = new TypeToken<BaseResponse<ItemList<PostSummary2>>>() {
        };
        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, params, respType);
    }

    /**
     * Builds a paged GET to search/entity restricted to groups through the params JSON. searchPage
     * runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<Group3>>> searchGroups(String phrase, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("phrase", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("params", Collections.singletonList("{\"search_type\":\"entities\",\"entity_type\":\"group\"}"));

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchGroups params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<SearchResponse<Group3>>> type = new TypeToken<BaseResponse<SearchResponse<Group3>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a POST to user/addFriend, naming the user in the friend parameter. followUser runs
     * it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse>> addFriend(User user) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("friend", Collections.singletonList(String.valueOf(user.getId())));

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/addFriend");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ApiResponse>> type = new TypeToken<BaseResponse<ApiResponse>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a paged GET to global/objectActivities for one guid. getActivities runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<Activity2>> getObjectActivities(long guid, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("guid", Collections.singletonList(String.valueOf(guid)));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getObjectActivities: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "global/objectActivities");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<Activity2>> type = new TypeToken<ListResponse<Activity2>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a paged search/entity query for users carrying a tag. The tag is written into
     * tag_names between plain quotes, without escaping. searchByTitle passes its title as phrase
     * and its query as the tag.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<User>>> searchPeopleByTag(String phrase, String tag, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("phrase", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("params", Collections.singletonList("{\"search_type\":\"tags\",\"entity_type\":\"user\", \"tag_names\":\"" + tag + "\"}"));

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchPeopleByTag params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<SearchResponse<User>>> type = new TypeToken<BaseResponse<SearchResponse<User>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a plain POST to wire/save that suggests a group. The params JSON, including any
     * parent_category, is added only for a non-zero groupGuid, so with 0 the post goes out with
     * body and recipient_id alone, even when a category is set. searchByRange runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> addGroupPost(String msg, SendRequest sendRequest,
                                                                            long groupGuid) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (groupGuid != 0) {
            String params = "{\"extension\" : {\"name\":\"group_suggestion\"" + ", \"fields\":{\"group_guid\":" + "\"" + groupGuid + "\"" + "}}" +
                    (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";
            queryParamsMap.put("params", Collections.singletonList(params));
        }

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewGroupPost params: " + queryParamsMap.toString());

        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> type = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a GET to recommender/categories with no parameters. getChannels runs it and caches
     * the labels under PeopleCategories.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<NamedLabel>> getPeopleCategories2() {

        Map<String, List<String>> queryParamsMap = new HashMap<>();

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPeopleCategoriesInternal params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "recommender/categories");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<NamedLabel>> type = new TypeToken<ListResponse<NamedLabel>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a paged search/entity query restricted to users. searchPeople(String, int, int) runs
     * it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<SearchResponse<User>>> searchPeopleRequest(String phrase, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("phrase", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("params", Collections.singletonList("{\"search_type\":\"entities\",\"entity_type\":\"user\"}"));

        if (ApiUrls.debugMode)
            Log.e("LOG", "search.entity params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<SearchResponse<User>>> type = new TypeToken<BaseResponse<SearchResponse<User>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds the multipart POST to wire/save for an image post. Images go under the repeated part
     * name images[], and the JSON names only the image extension, plus parent_category when set.
     * searchArchive runs it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> addImagePost(String msg, List<File> attachedFiles,
                                                                  SendRequest sendRequest,
                                                                  Integer reshareId) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));

        String params = "{\"extension\" : {\"name\":\"image\"}" + (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";
        queryParamsMap.put("params", Collections.singletonList(params));

        Map<String, List<File>> fileMap = new HashMap<>();
        fileMap.put("images[]", attachedFiles);


        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");


        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> type = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };

        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewImagePost params: " + queryParamsMap.toString());

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type, fileMap);
    }

    /**
     * Builds a paged GET to recommender/persons for one people category, chosen by its name.
     * fetchPagedList runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<User>> getPeople(NamedLabel category, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("name", Collections.singletonList(category.getName()));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));

        if (ApiUrls.debugMode)
            Log.e("LOG", "getPeopleInternal params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "recommender/persons");

        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<User>> type = new TypeToken<ListResponse<User>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a paged GET to wire/getWriteAccess for groups matching a filter phrase. This variant
     * sends get_categories=true, while getPostGroupRecipients sends "1". getTagItems runs it.
     */
    private AsyncApiClient.AsyncRequest<ListResponse<GroupInfo>> getGroupsWriteAccess(String phrase, int offset, int limit) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("filter", Collections.singletonList(phrase));
        queryParamsMap.put("offset", Collections.singletonList(String.valueOf(offset)));
        queryParamsMap.put("limit", Collections.singletonList(String.valueOf(limit)));
        queryParamsMap.put("type[]", Collections.singletonList("group"));
        queryParamsMap.put("get_categories", Collections.singletonList("true"));


        if (ApiUrls.debugMode)
            Log.e("LOG", "searchGroups params: " + queryParamsMap.toString());

        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getWriteAccess");
        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<ListResponse<GroupInfo>> type = new TypeToken<ListResponse<GroupInfo>>() {
        };
        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a plain POST to wire/save for a media post with no file part. videoTitle becomes
     * file_name and mediaTitle becomes media_title, both between plain quotes. searchFiles runs
     * it.
     */
    private AsyncApiClient.AsyncRequest<BaseResponse<ApiResponse<Post>>> addMediaPost(String msg, String videoTitle, String mediaTitle, SendRequest sendRequest,
                                                                   Integer reshareId) {

        Map<String, List<String>> queryParamsMap = new HashMap<>();
        queryParamsMap.put("body", Collections.singletonList(String.valueOf(msg)));
        queryParamsMap.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (reshareId != null)
            queryParamsMap.put("reshare_id", Collections.singletonList(String.valueOf(reshareId)));

        String params = "{\"extension\" : {\"name\":\"media\"" + ",\"fields\":{\"file_name\":" + "\"" + videoTitle + "\", " + "\"media_title\":" + "\"" + mediaTitle + "\"" + "}}" +
                (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";

        queryParamsMap.put("params", Collections.singletonList(params));
        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewMediaPost params: " + queryParamsMap);

        LoadBuilder<Builders.Any.B> downloadBuilder = Ion.with(context);
        AsyncApiClient.AsyncHttpMethod method = AsyncApiClient.AsyncHttpMethod.POST;
        downloadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B downloadRequest = (Builders.Any.B) downloadBuilder;
        TypeToken<BaseResponse<ApiResponse<Post>>> type = new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        };

        return new AsyncApiClient.AsyncRequest<>(method, downloadRequest, queryParamsMap, type);
    }

    /**
     * Builds a paged GET to comment/get for one post, with view_roles=true. getRelatedItems passes
     * its retry argument as offset.
     */
    private AsyncRequest<ListResponse<Comment>> getPostComments(Post post, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList("" + post.getId()));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        // Parameters are logged only when ApiUrls.debugMode is on. Release builds skip the log.
        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostComments params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "comment/get");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<Comment>>() {
        });
    }

    /**
     * Builds a GET to wire/get for one post with view_roles=true. loadUserAsync enqueues it.
     */
    private AsyncRequest<BaseResponse<Post>> getPostById(int postId) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("id", Collections.singletonList(String.valueOf(postId)));
        params.put("view_roles", Collections.singletonList(String.valueOf(true)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostById params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/get");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<Post>>() {
        });
    }

    /**
     * Builds the feed query sent to wire/getPosts. feedFilter must be non-null. filterItems maps
     * its arguments here: isUp becomes isInitialize, upTo becomes containerGuid, extra becomes
     * containerName, groupId becomes latestReadGuid and query becomes tag. Example: FeedFilter.All
     * with offset 2 and a null latestReadGuid sends sync=new and page_number=2 and no entity_id.
     */
    private AsyncRequest<ListResponse<Post>> getPostsInternal(FeedFilter feedFilter, int offset, boolean isInitialize, Long containerGuid, String containerName, Integer latestReadGuid, int limit, String tag) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("context", Collections.singletonList(feedFilter.toString()));
        // Every filter other than All is scoped by entity_id. A null containerGuid is then sent as
        // the text "null".
        if (!feedFilter.equals(FeedFilter.All))
            params.put("entity_id", Collections.singletonList(String.valueOf(containerGuid)));
        // With no last-read guid the server is asked for the newest posts (sync=new). Otherwise it
        // is asked for posts older than that guid (sync=old plus guid).
        if (latestReadGuid == null) {
            params.put("sync", Collections.singletonList("new"));
        } else {
            params.put("sync", Collections.singletonList("old"));
            params.put("guid", Collections.singletonList(String.valueOf(latestReadGuid)));
        }
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // view_roles carries isInitialize as true or false, unlike the other builders, which
        // hard-code true.
        params.put("view_roles", Collections.singletonList(String.valueOf(isInitialize)));
        // Only the All feed is paged by page_number. Other filters send no offset at all.
        if (feedFilter.equals(FeedFilter.All))
            params.put("page_number", Collections.singletonList(String.valueOf(offset)));
        if (tag != null && !tag.equals(""))
            params.put("filter_condition[types][]", Collections.singletonList(String.valueOf(tag)));
        if (containerName != null && !containerName.equals(""))
            params.put("category", Collections.singletonList(String.valueOf(containerName)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostsInternal - params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getPosts");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<Post>>() {
        });
    }

    /**
     * Builds a plain POST to wire/save for a shared link. URL, image, favicon, title and
     * description are written between plain quotes without escaping. The flags for an existing
     * shared post and for delete_image and delete_describe are fixed at true, false and false.
     * submitForm runs it.
     */
    private AsyncRequest<BaseResponse<ApiResponse<Post>>> addNewSharedPost(String postText, String linkUrl, String imageUrl, String favicon, String title, String description, SendRequest sendRequest, Integer referencePostId) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(postText)));
        params.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (referencePostId != null)
            params.put("reshare_id", Collections.singletonList(String.valueOf(referencePostId)));
        params.put("params", Collections.singletonList("{\"extension\" : {\"name\":\"sharedPost\", \"fields\":{\"share_url\":\"" + linkUrl +
                "\",\"share_post_image\":\""
                + imageUrl + "\",\"share_post_favicon\":\"" + favicon + "\",\"share_post_title\":\"" + title + "\",\"share_post_describe\":\"" +
                description + "\"," + "\"is_there_any_shared_post\": true, \"delete_image\": false, \"delete_describe\": false}}" +
                (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}"));

        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewSharedPost params: " + params.toString());
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        });
    }

    /**
     * Builds a plain POST to wire/save for a new poll. answers must be non-null. Each answer is
     * wrapped in plain quotes without escaping and joined with commas. Example: ["Yes","No"] gives
     * "answer":["Yes","No"]. searchByFilter runs it.
     */
    private AsyncRequest<BaseResponse<ApiResponse<Post>>> addNewPollPost(String postText, String pollTitle, PollType pollAnswerType, List<String> answers, SendRequest sendRequest, Integer referencePostId) {
        List<String> quotedWords = new ArrayList<>(answers.size());
        for (String answer : answers) {
            quotedWords.add("\"" + answer + "\"");
        }
        Map<String, List<String>> params = new HashMap<>();
        String paramQuery = "{\"extension\" : {\"name\":\"poll\", \"fields\":{ \"question\": \"" + pollTitle + "\", " +
                "\"answer_type\": \"" + pollAnswerType.toString() + "\", " +
                "\"answer\":[" + TextUtils.join(",", quotedWords) + "]}}" + (sendRequest.getCategory() != null ? ", \"parent_category\":\"" + sendRequest.getCategory().getId() + "\"" : "") + "}";

        params.put("body", Collections.singletonList(String.valueOf(postText)));
        params.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (referencePostId != null)
            params.put("reshare_id", Collections.singletonList(String.valueOf(referencePostId)));
        params.put("params", Collections.singletonList(paramQuery));

        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewPollPost params: " + params.toString());
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        });
    }

    /**
     * Builds a plain-text POST to wire/save. params is sent only when the SendRequest has a
     * category, and then holds parent_category alone, without an extension. searchCategory runs
     * it.
     */
    private AsyncRequest<BaseResponse<ApiResponse<Post>>> addNewPost(String postText, SendRequest sendRequest, Integer referencePostId) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("body", Collections.singletonList(String.valueOf(postText)));
        params.put("recipient_id", Collections.singletonList(sendRequest.serialize()));
        if (referencePostId != null)
            params.put("reshare_id", Collections.singletonList(String.valueOf(referencePostId)));
        if (sendRequest.getCategory() != null) {
            params.put("params", Collections.singletonList("{\"parent_category\":\"" + sendRequest.getCategory().getId() + "\"}"));
        }
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/save");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        if (ApiUrls.debugMode)
            Log.e("LOG", "addNewPost params: " + params.toString());
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse<Post>>>() {
        });
    }

    /**
     * Builds a paged GET to wire/getWriteAccess for groups with get_categories=1. getNotifications
     * passes its retry argument as offset.
     */
    private AsyncRequest<ListResponse<GroupInfo>> getPostGroupRecipients(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("type[]", Collections.singletonList("group"));
        params.put("get_categories", Collections.singletonList("1"));
        if (ApiUrls.debugMode) {
            Log.e("LOG", "getPostGroupRecipients param: " + params);
        }
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getWriteAccess");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<GroupInfo>>() {
        });
    }

    /**
     * Builds a GET to wire/getWriteAccess for two recipient kinds at once, circle and
     * access_level, as a repeated type[] parameter. getFavorites runs it.
     */
    private AsyncRequest<ListResponse<GroupInfo>> getPostCirclesForSendPost
            () {
        List<String> types = new ArrayList<>();
        types.add("circle");
        types.add("access_level");
        Map<String, List<String>> params = new HashMap<>();
        params.put("type[]", types);
        if (ApiUrls.debugMode) {
            Log.e("LOG", "getPostCirclesForSendPost params: " + params);
        }
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/getWriteAccess");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<GroupInfo>>() {
        });
    }

    /**
     * Builds a paged search/entity query for wire posts. A positive groupGuid restricts the search
     * to that container, and 0 or less searches everything. searchCollections runs it.
     */
    private AsyncRequest<BaseResponse<SearchResponse<Post>>> searchPosts(String query, long groupGuid, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("phrase", Collections.singletonList(query));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        // The container id is formatted through a singleton list's toString, which writes it in
        // brackets. Example: groupGuid 12 gives "container_guid":[12], a one-element JSON array.
        if (groupGuid > 0)
            params.put("params",
                    Collections.singletonList("{\"search_type\":\"entities\",\"entity_type\":\"object\"," +
                            "\"entity_subtype\":\"thewire\", \"container_guid\":" +
                            String.valueOf(Collections.singletonList(String.valueOf(groupGuid))) +
                            "}"));
        else
            params.put("params", Collections.singletonList(
                    "{\"search_type\":\"entities\",\"entity_type\":\"object\",\"entity_subtype\":\"thewire\"}"));

        if (ApiUrls.debugMode)
            Log.e("LOG", "searchPosts params: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "search/entity");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<SearchResponse<Post>>>() {
        });
    }

    /**
     * Builds a PUT to user/changePassword with the current password and the new one twice.
     * createAccount runs it and stores the new password only on success.
     */
    private AsyncRequest<BaseResponse> requestPasswordChange(String currentPassword, String password, String confirmPassword) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("current_password", Collections.singletonList(currentPassword));
        params.put("password", Collections.singletonList(password));
        params.put("password2", Collections.singletonList(confirmPassword));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/changePassword");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * Builds a POST to agreement/add with no parameters. logout runs it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> addAgreement() {
        Map<String, List<String>> params = new HashMap<>();
        if (ApiUrls.debugMode) {
            Log.e("LOG", "getGroupCategories param: " + params);
        }
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "agreement/add");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a POST to group/invite with the group and user ids. sendMessage(Group3, User) runs
     * it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> inviteToGroup(Group3 group, User user) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("group_id", Collections.singletonList(String.valueOf(group.getId())));
        params.put("user_id", Collections.singletonList(String.valueOf(user.getId())));
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "group/invite");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a POST to user/profileInfo from a caller-built parameter map. changePassword runs it.
     */
    private AsyncRequest<BaseResponse<ActionResponse>> updateProfileInfo(Map<String, List<String>> params) {
        Map<String, List<String>> params2 = new HashMap<>();
        // The entries are copied into a new map, so later puts or removes on the caller's map do
        // not reach the request. The value lists themselves are shared.
        params2.putAll(params);
        if (ApiUrls.debugMode) {
            Log.e("LOG", "update_profile_info params!!!!!!!!!!: " + params.toString());
        }
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/profileInfo");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params2, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Builds a PUT to user/updateForceChangePassword with the new password twice. register runs it
     * and stores the password on success.
     */
    private AsyncRequest<BaseResponse<ActionResponse>> updateForceChangePassword(String password, String confirmPassword) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("password", Collections.singletonList(password));
        params.put("password2", Collections.singletonList(confirmPassword));
        AsyncHttpMethod method = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "user/updateForceChangePassword");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Caches the whole ListResponse under WhcApps, not just its items, because getTrending reads
     * the key back as a ListResponse. appInfos must be non-null, and a failed response is not
     * cached.
     */
    private void cacheWhcApps(ListResponse<AppInfo> appInfos) {
        if (appInfos.isSuccess()) {
            CacheManager.getInstance().put("WhcApps", appInfos);
        }
    }

    /**
     * Builds a plain ApiRequest for ApiClient, not an Ion request. Its map holds String values,
     * not lists, and its path is relative, not prefixed by ApiUrls.getV1ApiUrl(). subscription is
     * 1 to enable and 0 to disable. setVisibility enqueues it.
     */
    private ApiRequest<BaseResponse<ApiResponse>> setGroupNotification(long groupGuid, boolean isEnable) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupGuid));
        params.put("subscription", isEnable ? "1" : "0");
        return new ApiRequest<>(HttpMethod.PUT, "group/notificationSetting", params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Built like setGroupNotification, as a plain ApiRequest: the caller declares only IOException.
     */
    private ApiRequest<BaseResponse<ApiResponse>> blockUser(BlockAction action, long userId) {
        // Same shape as setGroupNotification: action is the BlockAction's toString and user_guid
        // is the id as text. sendRequest runs it through ApiClient.executeSync.
        Map<String, Object> params = new HashMap<>();
        params.put("action", action.toString());
        params.put("user_guid", String.valueOf(userId));
        return new ApiRequest<>(HttpMethod.PUT, "user/block", params, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * The file goes under "upl" like uploadMedia, with the progress body written in its place.
     */
    private ApiRequest<BaseResponse<String>> uploadFile(File file, ProgressRequestBody requestBody) {
        // No form fields are sent. The file list and the progress body are passed separately to
        // the ApiRequest overload. uploadFileSync runs it.
        Map<String, Object> params = new HashMap<>();
        return new ApiRequest<>(HttpMethod.POST, "media/upload", params, new TypeToken<BaseResponse<String>>() {
        }, "upl", Collections.singletonList(file), requestBody);
    }

    /**
     * Builds a paged GET to message/received for one folder type, with view_roles=true.
     * getCategoryItems runs it and caches the page per type.
     */
    private AsyncRequest<ListResponse<Message>> getReceivedMessages(FeedType folderType, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("message_type", Collections.singletonList(folderType.toString()));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        if (ApiUrls.debugMode)
            Log.e("LOG2", "message.get_received params: " + params);
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "message/received");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<Message>>() {
        });
    }

    /**
     * Builds a GET to global/livesearch matching the term against thewire_membership.
     * getChatGroups runs it.
     */
    private AsyncRequest<ListResponse<ChatGroup>> searchPostRecipients(String phrase) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("term", Collections.singletonList(phrase));
        params.put("match_on[]", Collections.singletonList("thewire_membership"));
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "global/livesearch");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<ListResponse<ChatGroup>>() {
        });
    }

    /**
     * Builds a POST to message/send with one user[] value per recipient. recipients must be
     * non-null. A reply carries message_hash. getChatStreams is unrelated; sendMessageToUsers runs
     * this one.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> sendMessage(List<User> recipients, String subject, String message, Message reply, List<File> attachments) {
        List<String> userIds = new ArrayList<>();
        for (User recipient : recipients) {
            userIds.add(String.valueOf(recipient.getId()));
        }
        Map<String, List<String>> params = new HashMap<>();
        params.put("user[]", userIds);
        params.put("subject", Collections.singletonList(subject));
        params.put("message", Collections.singletonList(message));

        if (reply != null)
            params.put("message_hash", Collections.singletonList(reply.getMessageHash()));

        // The file map stays null when there are no attachments, and that null is passed as is to
        // the AsyncRequest constructor.
        Map<String, List<File>> files = null;
        if (attachments != null) {
            files = new HashMap<>();
            files.put("attachments[]", attachments);
        }
        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + params);
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "message/send");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ApiResponse>>() {
        }, files);
    }

    /**
     * Builds a POST to global/viewpoint with subject and message. login passes its username and
     * password here as subject and message.
     */
    private AsyncRequest<BaseResponse> addGlobalViewpoint(String subject, String text) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("subject", Collections.singletonList(subject));
        params.put("message", Collections.singletonList(text));
        AsyncHttpMethod method = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "global/viewpoint");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * Builds a GET to wire/latestPostRecipients with no parameters. getBanners runs it.
     */
    private AsyncRequest<BaseResponse<CircleLists>> getLatestPostRecipients() {
        Map<String, List<String>> params = new HashMap<>();
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/latestPostRecipients");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<CircleLists>>() {
        });
    }

    /**
     * Builds a paged GET to wire/activities for one container, filtered by the reaction's
     * toString. fetchSubItems runs it.
     */
    private AsyncRequest<BaseResponse<ContentPage>> getPostActivities(long containerGuid, Reaction activityFilter, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("guid", Collections.singletonList(String.valueOf(containerGuid)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("filter", Collections.singletonList(activityFilter.toString()));
        // Any page after the first adds initialized=true. Example: offset 20 sends it and offset 0
        // does not.
        if (offset != 0)
            params.put("initialized", Collections.singletonList("true"));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getPostActivities: " + params.toString());
        AsyncHttpMethod method = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(context);
        loadBuilder.load(method.toString(), ApiUrls.getV1ApiUrl() + "wire/activities");
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;
        return new AsyncRequest<>(method, requestBuilder, params, new TypeToken<BaseResponse<ContentPage>>() {
        });
    }

    // Builds the requests for polls, links, groups, messages, comments and user lists,
    // and runs them through the request clients.
    private ApiRequest<BaseResponse<ActionResponse>> updateProfileInfo2(Map<String, Object> params) {
        // The ApiClient counterpart of updateProfileInfo: the same endpoint, with Object values
        // and no Ion request. updateProfile runs it. The entries are copied, so later changes to
        // the caller's map do not reach the request.
        Map<String, Object> rParams = new HashMap<>();
        rParams.putAll(params);
        if (ApiUrls.debugMode)
            Log.e("LOG", "update_profile_info params!!!!!!!!!!: " + params);
        return new ApiRequest<>(HttpMethod.POST, "user/profileInfo", rParams, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Builds a GET to poll/changeStatus for the post's first poll, with action open or close. post
     * must have at least one poll. setMute and setMuteAsync run it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> changePollStatus(PollPost post, boolean isOpen) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("poll_id", Collections.singletonList(String.valueOf(post.getPolls().get(0).getId())));
        rParams.put("action", Collections.singletonList(isOpen ? "open" : "close"));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "poll/changeStatus");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a GET to links/get with no parameters, parsed into menu sections. getDrafts runs it.
     */
    private AsyncRequest<ListResponse<MenuSection>> getLinks() {
        HashMap<String, List<String>> rParams = new HashMap<>();
        if (ApiUrls.debugMode)
            Log.e("LOG", "links.list - params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "links/get");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<ListResponse<MenuSection>>() {
        });
    }

    /**
     * Builds a PUT to wire/pinGroup whose action is the opposite of the post's current pin state.
     * Example: a pinned post (isPinGroup true) sends action=false. likeItem runs it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> togglePinGroupPost(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        rParams.put("action", Collections.singletonList(String.valueOf(!post.isPinGroup())));
        if (ApiUrls.debugMode)
            Log.e("LOG", "togglePinGroupPost params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/pinGroup");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a GET to user/checkForceChangePassword for one form type. getUserSettings runs it.
     */
    private AsyncRequest<BaseResponse<PasswordPolicy>> checkForceChangePassword(String formType) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("form_type", Collections.singletonList(formType));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/checkForceChangePassword");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<PasswordPolicy>>() {
        });
    }

    /**
     * Builds a paged GET to message/sent with view_roles=true. getHistory runs it and caches the
     * page under SentMessages.
     */
    private AsyncRequest<ListResponse<Message>> getSentMessages(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        if (ApiUrls.debugMode) {
            Log.e("LOG", "message.get param: " + params);
        }
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "message/sent");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<ListResponse<Message>>() {
        });
    }

    /**
     * Builds a PUT to wire/commentAction with only the post id. No target state is sent.
     * unlikeItem and unlikeItemAsync run it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> togglePostCommentingPermission(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        if (ApiUrls.debugMode)
            Log.e("LOG", "togglePostCommentingPermission params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/commentAction");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a DELETE to comment/delete for one comment. likeComment and likeCommentAsync run it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> deleteComment(Comment comment) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(comment.getId())));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "comment/delete");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a paged GET to fullrate/topUsers with days_count fixed at 5. getRankings runs it.
     */
    private AsyncRequest<ListResponse<RankingEntry>> getTopUsers(int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("days_count", Collections.singletonList(String.valueOf(5)));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        if (ApiUrls.debugMode) {
            Log.e("LOG", "getTopPeoples params: " + params);
        }
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "fullrate/topUsers");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<ListResponse<RankingEntry>>() {
        });
    }

    /**
     * Builds a PUT to wire/release for one post. deleteItem runs it.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> releasePost(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/release");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a DELETE to group/delete for one group guid. getCountFor runs it.
     */
    private AsyncRequest<BaseResponse<ActionResponse>> deleteGroup(long groupGuid) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("group_guid", Collections.singletonList(String.valueOf(groupGuid)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "delete_group params!!!!!!!!!!: " + rParams);
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/delete");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Builds a GET to sharing/imagesUrl that takes the page URL and the images key returned by
     * sharing/urlResult. getChatStreams calls it only after that first call succeeds.
     */
    private AsyncRequest<BaseResponse<ImageSearchResult>> getImagesUrl(String baseUrl, String imagesKey) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("base_url", Collections.singletonList(baseUrl));
        params.put("images_key", Collections.singletonList(imagesKey));
        if (ApiUrls.debugMode) {
            Log.e("LOG", "getURLImagesInternal params: " + params);
        }
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "sharing/imagesUrl");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse<ImageSearchResult>>() {
        });
    }

    /**
     * Builds a PUT to user/changeCollectionStatus that sends the friend's id and one collection[]
     * value per group. blockUsers runs it.
     */
    private AsyncRequest<BaseResponse> changeCollectionStatus(List<Group2> groups, User user) {
        List<String> collection = new ArrayList<>();
        for (Group2 group : groups) {
            collection.add(String.valueOf(group.getId()));
        }
        Map<String, List<String>> params = new HashMap<>();
        params.put("friend", Collections.singletonList(String.valueOf(user.getId())));
        params.put("collection[]", collection);
        AsyncHttpMethod httpMethod = AsyncHttpMethod.PUT;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/changeCollectionStatus");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse>() {
        });
    }

    /**
     * Builds a DELETE to group/deleteInternalCategories for one category name in a group. A null
     * name is sent as "null". getPostCounts runs it.
     */
    private AsyncRequest<BaseResponse<ActionResponse>> deleteInternalCategories(long guid, String categoryName) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("group_id", Collections.singletonList(String.valueOf(guid)));
        rParams.put("category_name", Collections.singletonList(String.valueOf(categoryName)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "delete_internal_categories params!!!!!!!!!!: " + rParams);
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/deleteInternalCategories");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ActionResponse>>() {
        });
    }

    /**
     * Builds a GET to sharing/urlResult for a link preview. getChatStreams runs it first.
     */
    private AsyncRequest<BaseResponse<LinkPreview>> getShareUrlResult(String url) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("share_url", Collections.singletonList(url));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "sharing/urlResult");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<LinkPreview>>() {
        });
    }

    /**
     * Caches the category items (getItems, not getItems2) under GroupCategories, only for a
     * non-null successful response.
     */
    private void saveGroupCategories(ListResponse<Group> model) {
        if (model != null && model.isSuccess()) {
            CacheManager.getInstance().put("GroupCategories", model.getItems());
        }
    }

    /**
     * Builds a DELETE to wire/delete for one post. submitItem and submitItemAsync run it and then
     * remove the post from the cached home feed.
     */
    private AsyncRequest<BaseResponse<ApiResponse>> requestDeletePost(Post post) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("id", Collections.singletonList(String.valueOf(post.getId())));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.DELETE;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "wire/delete");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ApiResponse>>() {
        });
    }

    /**
     * Builds a GET to amoozesh/profileFields with no parameters, parsed into a FormConfig.
     * getSettings runs it.
     */
    private AsyncRequest<BaseResponse<FormConfig>> getProfileFields() {
        HashMap<String, List<String>> params = new HashMap<>();
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "amoozesh/profileFields");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse<FormConfig>>() {
        });
    }

    /**
     * Caches the group items under MyGroups when the response succeeded. model must be non-null,
     * and getLocations checks this before calling.
     */
    private void saveMyGroups(ListResponse<Group3> model) {
        if (model.isSuccess()) {
            CacheManager.getInstance().put("MyGroups", model.getItems());
        }
    }

    /**
     * Builds a POST to group/action. user_id is sent only for AcceptRequest and KillRequest, so
     * for other actions the userId argument is ignored. fetchComments and fetchCommentsAsync run
     * it.
     */
    private AsyncRequest<BaseResponse<PostPermissionResponse>> groupAction(long id, int userId, GroupAction action) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("group_id", Collections.singletonList(String.valueOf(id)));
        params.put("action", Collections.singletonList(action.toString()));
        if (action.equals(GroupAction.AcceptRequest) ||
                action.equals(GroupAction.KillRequest)) {
            params.put("user_id", Collections.singletonList(String.valueOf(userId)));
        }
        if (ApiUrls.debugMode)
            Log.e("LOG", "groups.action params: " + params.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "group/action");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<BaseResponse<PostPermissionResponse>>() {
        });
    }

    /**
     * Builds a GET to user/friends with count=1, parsed as a single IntValue. It is the friends
     * counterpart of getUserFriendsOfCount. deleteItemAsync enqueues it.
     */
    private AsyncRequest<IntValue> getUserFriendsCount(User user) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null)
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        params.put("count", Collections.singletonList(String.valueOf(1)));
        if (ApiUrls.debugMode)
            Log.e("LOG", "getUserFriendsCountInternal params: " + params.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/friends");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<IntValue>() {
        });
    }

    /**
     * Stores the module links under Mapping unconditionally. getCurrentUser calls it only after a
     * successful response.
     */
    private void saveMapping(ModuleLinks model) {
        CacheManager.getInstance().put("Mapping", model);
    }

    /**
     * Builds a POST to message/action. With isLoadAsHash the target is the whole thread, named by
     * its hash. Otherwise it is the single message, named by its id. The same flag later decides
     * how updateMessageState edits the caches.
     */
    private AsyncRequest<BaseResponse<EntityRef>> messageAction(Message message, MessageAction action, boolean isLoadAsHash) {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("action", Collections.singletonList(action.toString()));
        if (isLoadAsHash) {
            rParams.put("type", Collections.singletonList("hash"));
            rParams.put("value", Collections.singletonList(String.valueOf(message.getMessageHash())));
        } else {
            rParams.put("type", Collections.singletonList("guid"));
            rParams.put("value", Collections.singletonList(String.valueOf(message.getId())));
        }
        if (ApiUrls.debugMode)
            Log.e("LOG", "message.action params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.POST;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "message/action");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<EntityRef>>() {
        });
    }

    /**
     * Builds a paged GET to user/friends with view_roles=true. A null user omits id. isOnlyFemales
     * is not added to the parameters. getItemReplies and getItemRepliesAsync run it.
     */
    private AsyncRequest<ListResponse<User>> getFriends(User user, boolean isOnlyFemales, int offset, int limit) {
        Map<String, List<String>> params = new HashMap<>();
        if (user != null)
            params.put("id", Collections.singletonList(String.valueOf(user.getId())));
        params.put("offset", Collections.singletonList(String.valueOf(offset)));
        params.put("limit", Collections.singletonList(String.valueOf(limit)));
        params.put("view_roles", Collections.singletonList("true"));
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/friends");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, params, new TypeToken<ListResponse<User>>() {
        });
    }

    /**
     * Builds a GET to user/mappingServices for the stored username with sync_mapping=0.
     * String.valueOf turns a missing username into "null". getCurrentUser runs it.
     */
    private AsyncRequest<BaseResponse<ModuleLinks>> getMappingServices() {
        Map<String, List<String>> rParams = new HashMap<>();
        rParams.put("username", Collections.singletonList(String.valueOf(AppSettings.getInstance().getUsername())));
        rParams.put("sync_mapping", Collections.singletonList("0"));
        if (ApiUrls.debugMode)
            Log.e("LOG", "params: " + rParams.toString());
        AsyncHttpMethod httpMethod = AsyncHttpMethod.GET;
        LoadBuilder<Builders.Any.B> loader = Ion.with(context);
        loader.load(httpMethod.toString(), ApiUrls.getV1ApiUrl() + "user/mappingServices");
        Builders.Any.B r = (Builders.Any.B) loader;
        return new AsyncRequest<>(httpMethod, r, rParams, new TypeToken<BaseResponse<ModuleLinks>>() {
        });
    }

    /**
     * Deletes the post on the server through wire/delete, then drops it from the cached home feed.
     * removeHomePost ignores a null or failed response, so the cache changes only after a
     * confirmed delete.
     */
    @Override
    public BaseResponse<ApiResponse> submitItem(Post item) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ApiResponse> response = AsyncApiClient.executeSync(requestDeletePost(item));
        removeHomePost(item, response);
        return response;
    }

    /**
     * Fetches one page of people for a recommender category through getPeople.
     */
    @Override
    public ListResponse<User> fetchPagedList(NamedLabel label, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPeople(label, offset, limit));
    }

    /**
     * Runs a group search page through search/entity.
     */
    @Override
    public BaseResponse<SearchResponse<Group3>> searchPage(String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchGroups(query, offset, limit));
    }

    /**
     * Asynchronous form of submitItem. The cache is updated before the caller's callback runs, so
     * the callback already sees the post removed. On an exception the result is usually null and
     * removeHomePost does nothing.
     */
    @Override
    public void submitItemAsync(final Post item, final FutureCallback<BaseResponse<ApiResponse>> callback) {
        // The wrapper callback captures the final item, so the post removed from the cache is the
        // one that was deleted.
        AsyncApiClient.enqueue(requestDeletePost(item), new FutureCallback<BaseResponse<ApiResponse>>() {
            @Override
            public void onCompleted(Exception exception, BaseResponse<ApiResponse> result) {
                removeHomePost(item, result);
                callback.onCompleted(exception, result);
            }
        });
    }

    /**
     * Fetches the people categories and caches them under PeopleCategories for getAllChannels and
     * findByName. savePeopleCategories skips a null or failed response.
     */
    @Override
    public ListResponse<NamedLabel> getChannels() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<NamedLabel> response = AsyncApiClient.executeSync(getPeopleCategories2());
        savePeopleCategories(response);
        return response;
    }

    /**
     * Runs a user search page through search/entity.
     */
    @Override
    public BaseResponse<SearchResponse<User>> searchPeople(String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPeopleRequest(query, offset, limit));
    }

    /**
     * Sends a group/action request, with userId used only for accept and kill requests, and waits
     * for the permission response.
     */
    @Override
    public BaseResponse<PostPermissionResponse> fetchComments(long groupId, int userId, GroupAction action) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(groupAction(groupId, userId, action));
    }

    /**
     * Fetches a page of a post's activities filtered by reaction. page is the offset, and any
     * non-zero value also sends initialized=true.
     */
    @Override
    public BaseResponse<ContentPage> fetchSubItems(long postId, Reaction reaction, int page, int itemsCount) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostActivities(postId, reaction, page, itemsCount));
    }

    /**
     * Searches users by tag: title becomes the search phrase and query becomes tag_names.
     */
    @Override
    public BaseResponse<SearchResponse<User>> searchByTitle(String title, String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPeopleByTag(title, query, offset, limit));
    }

    /**
     * Enqueues the same group/action request as fetchComments and hands the callback straight to
     * AsyncApiClient.
     */
    @Override
    public void fetchCommentsAsync(long groupId, int userId, GroupAction action, FutureCallback<BaseResponse<PostPermissionResponse>> callback) {
        AsyncApiClient.enqueue(groupAction(groupId, userId, action), callback);
    }

    /*
     * Network calls made by the blocking methods run through AsyncApiClient.executeSync and wait for
     * the result on the calling thread, so they must not run on the main thread. Methods ending in
     * Async enqueue the request and report through the FutureCallback instead. Methods that read only from
     * CacheManager throw CacheException when their key is absent, and callers are expected to catch it
     * and fall back.
     */
    // Renames the matching circle in the cached circle list
    @Override
    public boolean isRestricted(Group2 circle) {
        // The circle must already be in the cached list. Otherwise indexOf returns -1 and get(-1)
        // throws IndexOutOfBoundsException, which this catch does not cover. A missing MyCircles
        // key returns false.
        try {
            List<Group2> circles = getAllFollowers();
            circles.get(circles.indexOf(circle)).setName(circle.getName());
            CacheManager.getInstance().put("MyCircles", circles);
            return true;
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the media-post edit. title becomes the body, headline the media_guid, article the
     * media_title, and group the post guid. The progress callback is handed on unchanged.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> createComment(String title, String headline, String article, Integer group, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editMediaPost(title, headline, article, group, progress));
    }

    /**
     * Runs the image-post edit. title becomes the body, images are the ids to delete, and category
     * is the post guid.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> followUsers(String title, List<Long> images, long category, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editImagePost(title, images, category, progress));
    }

    /**
     * Runs the documentation-post edit. title becomes the body, headline the title, article the
     * abstract, group the guid parameter and id the documentation_guid. labels are the files to
     * delete and are filtered in place against tags, the kept files.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> publishPost(String title, String headline, String article, TitledItem category, List<File> files, Integer group, long id, List<String> labels, List<String> tags) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editDocumentationPost(title, headline, article, category, files, group, id, labels, tags));
    }

    /**
     * Runs the poll edit. title becomes the body and category the post guid. tags are the existing
     * answers, and labels are the proposed answers, which lose in place any entry already present
     * in tags.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchPeople(String title, Integer category, List<String> tags, List<String> labels, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPollPost(title, category, tags, labels, progress));
    }

    /**
     * Runs the shared-post edit. channels becomes delete_describe and supergroups becomes
     * delete_image.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchGroups(String title, Integer category, boolean channels, boolean supergroups, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editSharedPost(title, category, channels, supergroups, progress));
    }

    /**
     * Runs the file-post edit. tags and labels are paired by index as keys and values for
     * changed_name. categories are kept files, and files are the delete list, filtered in place.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchPosts(String title, List<String> tags, List<String> labels, List<String> categories, List<String> files, Integer category, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editFilePost(title, tags, labels, categories, files, category, progress));
    }

    /**
     * Runs editGroup with the arguments passed through in order: info and packageName are the long
     * and short descriptions, labels the interests, package_type the membership, and the last
     * three lists the owners, supervisors and categories.
     */
    @Override
    public BaseResponse<GroupCreateResponse> editContent(long id, File icon, String name, String info, String packageName, List<String> labels, int package_type, PostingRestriction role, boolean channels, boolean supergroups, boolean external, List<String> tags, List<String> categories, List<String> extras) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editGroup(id, icon, name, info, packageName, labels, package_type, role, channels, supergroups, external, tags, categories, extras));
    }

    /**
     * Runs message/action synchronously, then updates the cached thread, received and sent lists.
     * isLocal is used both to target the request by hash and to choose the cache update path.
     */
    @Override
    public BaseResponse<EntityRef> saveSettings(Message key, MessageAction value, boolean isLocal) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<EntityRef> res = AsyncApiClient.executeSync(messageAction(key, value, isLocal));
        updateMessageState(key, value, isLocal, res);
        return res;
    }

    /**
     * Runs the live recipient search for the given term.
     */
    @Override
    public ListResponse<ChatGroup> getChatGroups(String filter) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPostRecipients(filter));
    }

    /**
     * Asks the recommender to ignore the user, with content passed as the ignore type.
     */
    @Override
    public BaseResponse<ApiResponse> setComment(User user, String content) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(ignoreRecommend(user, content));
    }

    /**
     * Fetches a page of top users, with the day window fixed at 5 by getTopUsers.
     */
    @Override
    public ListResponse<RankingEntry> getRankings(int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getTopUsers(offset, limit));
    }

    /**
     * Fetches the menu links from links/get.
     */
    @Override
    public ListResponse<MenuSection> getDrafts() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getLinks());
    }

    /**
     * Fetches a page of advertisement images.
     */
    @Override
    public ListResponse<ImageInfo> getBlockedUsers(int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getAdvertisement(offset, limit));
    }

    /**
     * Fetches a page of sent messages and, when it succeeds, caches it. Offset 0 replaces
     * SentMessages and later pages are appended while fewer than 50 are cached.
     */
    @Override
    public ListResponse<Message> getHistory(int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Message> res = AsyncApiClient.executeSync(getSentMessages(offset, limit));
        if (res != null && res.isSuccess()) {
            cacheSentMessages(offset, res.getItems2());
        }
        return res;
    }

    /**
     * Posts the given map to user/profileInfo. The caller supplies the parameter names.
     */
    @Override
    public BaseResponse<ActionResponse> changePassword(Map<String, List<String>> passwords) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(updateProfileInfo(passwords));
    }

    /**
     * Fetches the module link mapping and caches it under Mapping for getCompletion. getResult is
     * stored even if it is null, as long as the response reported success.
     */
    @Override
    public BaseResponse<ModuleLinks> getCurrentUser() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ModuleLinks> res = AsyncApiClient.executeSync(getMappingServices());
        if (res != null && res.isSuccess()) {
            ModuleLinks result = res.getResult();
            saveMapping(result);
        }
        return res;

    }

    /**
     * Checks the app version. For any package other than this app's own, version 1 is sent in
     * place of versionCode.
     */
    @Override
    public BaseResponse<AppVersion> getAd(int versionCode, String packageName) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(checkVersion(versionCode, packageName));
    }

    /**
     * Sends the username and password as subject and message to global/viewpoint. No token or
     * AppSettings state is changed here.
     */
    @Override
    public BaseResponse login(String username, String password) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addGlobalViewpoint(username, password));
    }

    /**
     * Submits a forced password change. Only a successful response stores the new password in
     * AppSettings, so a failure keeps the old stored value.
     */
    @Override
    public BaseResponse<ActionResponse> register(String password, String repeatPassword) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ActionResponse> response = AsyncApiClient.executeSync(updateForceChangePassword(password, repeatPassword));
        if (response != null && response.isSuccess())
            AppSettings.getInstance().setPassword(password);
        return response;
    }

    /**
     * Runs two calls in order on the calling thread: a link preview first, then the images for
     * that link using the preview's images key. The second runs only when the first succeeded, so
     * the pair's second value is null otherwise. On success result1.getResult() must be non-null.
     */
    @Override
    public Pair<BaseResponse<LinkPreview>, BaseResponse<ImageSearchResult>> getChatStreams(String url) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<LinkPreview> result1 = AsyncApiClient.executeSync(getShareUrlResult(url));
        BaseResponse<ImageSearchResult> result2 = null;
        if (result1 != null && result1.isSuccess()) {
            result2 = AsyncApiClient.executeSync(getImagesUrl(url, result1.getResult().getImagesKey()));
        }
        return new Pair<>(result1, result2);
    }

    /**
     * Enqueues a wire/get for one post id. The callback receives the raw response.
     */
    @Override
    public void loadUserAsync(int id, FutureCallback<BaseResponse<Post>> callback) {
        AsyncApiClient.enqueue(getPostById(id), callback);
    }

    /**
     * Asynchronous form of saveSettings. The caches are updated before the caller's callback runs.
     * key is not declared final but is not reassigned, so the anonymous class can capture it.
     */
    @Override
    public void saveSettingsAsync(Message key, final MessageAction value, final boolean isLocal, final FutureCallback<BaseResponse<EntityRef>> callback) {
        AsyncApiClient.enqueue(messageAction(key, value, isLocal), new FutureCallback<BaseResponse<EntityRef>>() {
            @Override
            public void onCompleted(Exception cause, BaseResponse<EntityRef> result) {
                updateMessageState(key, value, isLocal, result);
                callback.onCompleted(cause, result);
            }
        });
    }

    /**
     * Enqueues the my_and_supervisor group list for the account, or the server's default user when
     * the account is null or has no positive id.
     */
    @Override
    public void getItemsAsync(User account, FutureCallback<ListResponse<Group3>> callback) {
        AsyncApiClient.enqueue(getMyAndSupervisorGroups(account), callback);
    }

    /**
     * Fetches a page of groups the user can post to, filtered by query.
     */
    @Override
    public ListResponse<GroupInfo> getTagItems(String query, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsWriteAccess(query, offset, limit));
    }

    /**
     * Returns the cached people categories, or throws CacheException when getChannels has not
     * stored them.
     */
    @Override
    public List<NamedLabel> getAllChannels() throws CacheException {
        if (CacheManager.getInstance().contains("PeopleCategories")) {
            return CacheManager.getInstance().get("PeopleCategories", new TypeToken<List<NamedLabel>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    /**
     * Linear search of the cached people categories by exact name; the first match wins.
     * CacheException is thrown both when nothing is cached and when no label has that name. Every
     * cached label needs a non-null name, or getName().equals throws.
     */
    @Override
    public NamedLabel findByName(String name) throws CacheException {
        if (CacheManager.getInstance().contains("PeopleCategories")) {
            List<NamedLabel> labels = CacheManager.getInstance().get("PeopleCategories", new TypeToken<List<NamedLabel>>() {
            });
            for (NamedLabel label : labels)
                if (label.getName().equals(name))
                    return label;
        }
        throw new CacheException();
    }

    /**
     * Enqueues a user/profile request. value chooses lookup by username (true) or by id (false).
     */
    @Override
    public void setItemFlag(User account, boolean value, FutureCallback<BaseResponse<UserProfile2>> callback) {
        AsyncApiClient.enqueue(getUserProfile(account, value), callback);
    }

    /**
     * Renames a collection and returns the updated Group2 response. The cached MyCircles list is
     * not touched here; isRestricted updates it separately.
     */
    @Override
    public BaseResponse<Group2> updateAccount(Group2 account, String firstName) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(renameCollection(account, firstName));
    }

    /**
     * Enqueues a page of the account's friends. retry is the offset and pageSize the limit.
     * isFollowers goes to getFriends, which does not send it.
     */
    @Override
    public void getItemRepliesAsync(User account, boolean isFollowers, int retry, int pageSize, FutureCallback<ListResponse<User>> callback) {
        AsyncApiClient.enqueue(getFriends(account, isFollowers, retry, pageSize), callback);
    }

    /**
     * Synchronous form of getItemRepliesAsync, with the same parameter mapping.
     */
    @Override
    public ListResponse<User> getItemReplies(User account, boolean isFollowers, int pageIndex, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getFriends(account, isFollowers, pageIndex, pageSize));
    }

    /**
     * Enqueues the account's friendsOf count as an IntValue.
     */
    @Override
    public void removeItemAsync(User account, FutureCallback<IntValue> callback) {
        AsyncApiClient.enqueue(getUserFriendsOfCount(account), callback);
    }

    /**
     * Returns the cached circle list stored by getBlockedList or by the local add, remove and
     * rename helpers. Throws CacheException when nothing is stored.
     */
    @Override
    public List<Group2> getAllFollowers() throws CacheException {
        if (CacheManager.getInstance().contains("MyCircles")) {
            return CacheManager.getInstance().get("MyCircles", new TypeToken<List<Group2>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    /**
     * Returns the cached group list stored by getLocations or changed by isFavorite and isLiked.
     * Throws CacheException when nothing is stored.
     */
    @Override
    public List<Group3> getAllCategories() throws CacheException {
        if (CacheManager.getInstance().contains("MyGroups")) {
            return CacheManager.getInstance().get("MyGroups", new TypeToken<List<Group3>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    /**
     * Uploads the file as the current user's avatar. Person info must be present in AppSettings.
     */
    @Override
    public BaseResponse uploadFile(File data) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(changeAvatar(data));
    }

    /**
     * Sets which of the given collections contain the account, through
     * user/changeCollectionStatus.
     */
    @Override
    public BaseResponse blockUsers(List<Group2> users, User account) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(changeCollectionStatus(users, account));
    }

    /**
     * Fetches a user profile. requestDetails chooses lookup by username (true) or by id (false).
     */
    @Override
    public BaseResponse<UserProfile2> getItemStats(User account, boolean requestDetails) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getUserProfile(account, requestDetails));
    }

    /**
     * Fetches a profile by auth token, with the token string sent as auth.token.
     */
    @Override
    public BaseResponse<UserProfile2> getItemStatsById(String token) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getProfileByToken(token));
    }

    /**
     * Posts a comment asynchronously. Before forwarding, a successful result gets a locally built
     * Comment with the returned record id, the stored person info, the current time and the
     * submitted text, so the UI can show it without a reload.
     */
    @Override
    public void addCommentAsync(final Post topic, final String content, final FutureCallback<BaseResponse<ApiResponse>> callback) {
        AsyncApiClient.enqueue(saveComment(topic, content), new FutureCallback<BaseResponse<ApiResponse>>() {
            @Override
            public void onCompleted(Exception cause, BaseResponse<ApiResponse> result) {
                // Attach the new comment, authored by the current user, to the response
                if (result != null && result.isSuccess() && result.getResult() != null) {
                    Comment comment = new Comment(result.getResult().getNewRecordId(), AppSettings.getInstance().getPersonInfo(), Calendar.getInstance().getTime(), content);
                    result.getResult().setEntity(comment);
                }
                callback.onCompleted(cause, result);
            }
        });
    }

    /**
     * Sends like/action for the comment's id with no like type.
     */
    @Override
    public BaseResponse<ApiResponse> unlikeComment(final Comment comment) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveLike(comment.getId()));
    }

    /**
     * Edits only a post's text. filter becomes the body and category the post guid.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchItems(String filter, Integer category, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPostText(filter, category, progress));
    }

    /**
     * Fetches a page of received messages for one folder type and caches a successful page under
     * that type's key. Offset 0 replaces the cache and later pages append while fewer than 50 are
     * cached.
     */
    @Override
    public ListResponse<Message> getCategoryItems(FeedType type, int offset, int limit) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Message> res = AsyncApiClient.executeSync(getReceivedMessages(type, offset, limit));
        // This logging runs only when ApiUrls.debugMode is set, and it prints the whole response as
        // JSON. A null response is logged as the text null.
        if (ApiUrls.debugMode)
            Log.e("LOG2", "getReceivedMessages: " + getGson().toJson(res));
        if (res != null && res.isSuccess()) {
            cacheReceivedMessages(type, offset, res.getItems2());
        }
        return res;
    }

    /**
     * Returns the cached received messages for one folder type, using the same key layout as
     * cacheReceivedMessages. Throws CacheException when that type has no list.
     */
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

    /**
     * Returns the messages cached under an arbitrary key. Callers pass a thread's message hash, as
     * stored by cacheMessages and updateMessageState. Throws CacheException when the key is
     * absent.
     */
    @Override
    public List<Message> getChannelItems(String extra) throws CacheException {
        if (CacheManager.getInstance().contains(extra)) {
            return CacheManager.getInstance().get(extra, new TypeToken<List<Message>>() {
            });
        } else {
            throw new CacheException();
        }
    }

    /**
     * Uploads one file to media/upload with optional progress reporting. The response's string
     * result is returned as is.
     */
    @Override
    public BaseResponse<String> downloadFile(File data, ProgressCallback progress) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(uploadMedia(data, progress));
    }

    /**
     * Any non-null response is returned, successful or not, but only a successful one is cached.
     * The cache fallback itself throws CacheException when WhcApps was never stored.
     */
    @Override
    public ListResponse<AppInfo> getNewsFeed(int offset, int limit) throws AuthenticatorException, OperationCanceledException, CacheException, IOException, InterruptedException, ExecutionException {
        ListResponse<AppInfo> res = AsyncApiClient.executeSync(getAppList(offset, limit));
        // Without a response the cached app list is returned instead
        if (res != null)
            cacheWhcApps(res);
        else
            res = getTrending();
        return res;
    }

    /**
     * Returns the app list cached by getNewsFeed, or throws CacheException.
     */
    @Override
    public ListResponse<AppInfo> getTrending() throws CacheException {
        if (CacheManager.getInstance().contains("WhcApps"))
            return CacheManager.getInstance().get("WhcApps", new TypeToken<ListResponse<AppInfo>>() {
            });
        throw new CacheException();
    }

    /**
     * Votes on the post's first poll. A wrong number of selections throws IllegalArgumentException
     * before anything is sent.
     */
    @Override
    public BaseResponse sendBatch(PollPost poll, List<Poll.PollChoice> selected) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(votePoll(poll, selected));
    }

    /**
     * Fetches a page of a post's comments. retry is the offset and pageSize the limit.
     */
    @Override
    public ListResponse<Comment> getRelatedItems(Post post, int retry, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostComments(post, retry, pageSize));
    }

    /**
     * Replaces the post's text with groups through the untyped wire/save edit.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> shareItem(Post post, String groups) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPost(post, groups));
    }

    /**
     * Moves the post to another parent category inside its group. The post must have a group.
     */
    @Override
    public BaseResponse<ApiResponse> reportItem(Post post, String category) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editPostCategory(post, category));
    }

    /**
     * Synchronous form of addCommentAsync. After a successful response it attaches the same
     * locally built Comment. This path assumes getResult() is non-null whenever the response
     * succeeds.
     */
    @Override
    public BaseResponse<ApiResponse> addComment(Post post, String content) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ApiResponse> res = AsyncApiClient.executeSync(saveComment(post, content));
        if (res != null && res.isSuccess()) {
            // Attach the new comment, authored by the current user, to the response
            Comment comment = new Comment(res.getResult().getNewRecordId(), AppSettings.getInstance().getPersonInfo(), Calendar.getInstance().getTime(), content);
            res.getResult().setEntity(comment);
        }
        return res;
    }

    /**
     * Flips the post's group pin through wire/pinGroup. In debug mode the whole response is logged
     * as JSON.
     */
    @Override
    public BaseResponse<ApiResponse> likeItem(Post post) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse<ApiResponse> res = AsyncApiClient.executeSync(togglePinGroupPost(post));
        if (ApiUrls.debugMode)
            Log.e("LOG", "togglePinGroupPost res: " + getGson().toJson(res));
        return res;
    }

    /**
     * Sends wire/release for the post and returns the server's answer. No cache is changed.
     */
    @Override
    public BaseResponse<ApiResponse> deleteItem(Post post) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(releasePost(post));
    }

    /**
     * Sends wire/commentAction for the post, which carries no target state.
     */
    @Override
    public BaseResponse<ApiResponse> unlikeItem(Post post) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(togglePostCommentingPermission(post));
    }

    /**
     * Asynchronous form of unlikeItem.
     */
    @Override
    public void unlikeItemAsync(Post post, FutureCallback<BaseResponse<ApiResponse>> callback) {
        AsyncApiClient.enqueue(togglePostCommentingPermission(post), callback);
    }

    /**
     * Replaces a comment's text with reason through comment/edit.
     */
    @Override
    public BaseResponse<ApiResponse> editComment(Comment comment, String reason) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(editCommentRequest(comment, reason));
    }

    /**
     * Asynchronous form of editComment.
     */
    @Override
    public void editCommentAsync(Comment comment, String reason, FutureCallback<BaseResponse<ApiResponse>> callback) {
        AsyncApiClient.enqueue(editCommentRequest(comment, reason), callback);
    }

    /**
     * Enqueues the account's joined, owned and supervisor group counts.
     */
    @Override
    public void reportComment(User account, FutureCallback<BaseResponse<MembershipCounts>> callback) {
        AsyncApiClient.enqueue(getUserGroupsCount(account), callback);
    }

    /**
     * Enqueues the account's friend count from user/friends.
     */
    @Override
    public void deleteItemAsync(User account, FutureCallback<IntValue> callback) {
        AsyncApiClient.enqueue(getUserFriendsCount(account), callback);
    }

    /**
     * Returns the cached home feed kept by cacheHomePosts and removeHomePost. Throws
     * CacheException when nothing is cached.
     */
    @Override
    public List<Post> getAllItems() throws CacheException {
        if (CacheManager.getInstance().contains("HomePosts")) {
            return CacheManager.getInstance().get("HomePosts", new TypeToken<List<Post>>() {
            });
        } else
            throw new CacheException();
    }

    /**
     * Fetches one feed page and strips null posts. For the All filter, a successful page also
     * updates the home-feed cache, where a null groupId, which sends sync=new, replaces it and any
     * other value appends. The argument mapping is described at getPostsInternal.
     */
    @Override
    public ListResponse<Post> filterItems(FeedFilter filter, int offset, boolean isUp, Long upTo, String extra, Integer groupId, int limit, String query) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Post> result = AsyncApiClient.executeSync(getPostsInternal(filter, offset, isUp, upTo, extra, groupId, limit, query));
        // Nulls are removed before caching, so HomePosts never gains null entries from this path.
        removeNullEntries(result);
        if (filter.equals(FeedFilter.All) && result != null && result.isSuccess())
            cacheHomePosts(groupId, result.getResult());
        return result;
    }

    /**
     * Fetches the circle and access_level recipients for a new post.
     */
    @Override
    public ListResponse<GroupInfo> getFavorites() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostCirclesForSendPost());
    }

    /**
     * Fetches a page of group recipients. retry is the offset and pageSize the limit.
     */
    @Override
    public ListResponse<GroupInfo> getNotifications(int retry, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostGroupRecipients(retry, pageSize));
    }

    /**
     * Sends a message to the users, as a reply when message is non-null and with attachments when
     * the list is non-null.
     */
    @Override
    public BaseResponse<ApiResponse> sendMessageToUsers(List<User> users, String title, String content, Message message, List<File> attachments) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendMessage(users, title, content, message, attachments));
    }

    /**
     * Fetches the latest post recipients as circle lists.
     */
    @Override
    public BaseResponse<CircleLists> getBanners() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getLatestPostRecipients());
    }

    /**
     * Invites the user to the group through group/invite.
     */
    @Override
    public BaseResponse<ApiResponse> sendMessage(Group3 group, User user) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(inviteToGroup(group, user));
    }

    /**
     * Fetches a page of users from user/friendsOf for the account, not group/members.
     */
    @Override
    public ListResponse<User> getGroupMembers(User account, int retry, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getUserFriends(account, retry, pageSize));
    }

    /**
     * Saves profile fields through user/saveProfile. The stored user id is added unless settings
     * contains its own id entry.
     */
    @Override
    public BaseResponse<ApiResponse> updateSettings(Map<String, String> settings) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveProfile(settings));
    }

    /**
     * Runs through ApiClient, which is why only IOException is declared, unlike the
     * AsyncApiClient-backed methods.
     */
    @Override
    public BaseResponse<ActionResponse> updateProfile(Map<String, Object> profile) throws IOException {
        return ApiClient.executeSync(updateProfileInfo2(profile));
    }

    /**
     * Fetches the profile form configuration.
     */
    @Override
    public BaseResponse<FormConfig> getSettings() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getProfileFields());
    }

    /**
     * Searches wire posts. A positive category is used as the container guid, and 0 or less
     * searches everywhere.
     */
    @Override
    public BaseResponse<SearchResponse<Post>> searchCollections(String phrase, long category, int pageIndex, int pageSize) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchPosts(phrase, category, pageIndex, pageSize));
    }

    /**
     * Appends the group to the cached MyGroups list and writes it back. Duplicates are not
     * checked. Returns false only when no list is cached.
     */
    @Override
    public boolean isFavorite(Group3 itemList) {
        try {
            List<Group3> items = getAllCategories();
            items.add(itemList);
            CacheManager.getInstance().put("MyGroups", items);
            return true;
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the first entry equal to the group from MyGroups. Returns true only when something
     * was removed and the list rewritten.
     */
    @Override
    public boolean isLiked(Group3 itemList) {
        try {
            List<Group3> items = getAllCategories();
            if (items.remove(itemList)) {
                CacheManager.getInstance().put("MyGroups", items);
                return true;
            }
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends the circle to cached MyCircles without a duplicate check. Returns false when nothing
     * is cached.
     */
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

    /**
     * Removes the first equal circle from MyCircles. Returns true only when one was found and the
     * list rewritten.
     */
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

    /**
     * Creates a new group. title is the name, mimeType the brief description, tags the interests
     * and length the membership value. The file is sent as the icon.
     */
    @Override
    public BaseResponse<GroupCreateResponse> uploadContent(File file, String title, String description,
                                          String mimeType, List<String> tags,
                                          int length) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveGroup(file, title, description, mimeType, tags, length));
    }

    /**
     * Runs a user block or unblock through ApiClient. cityId is sent as user_guid.
     */
    @Override
    public BaseResponse<ApiResponse> sendRequest(BlockAction blockAction, long cityId) throws IOException {
        return ApiClient.executeSync(blockUser(blockAction, cityId));
    }

    /**
     * Returns the cached sent messages kept by cacheSentMessages and updateMessageState. Throws
     * CacheException when absent.
     */
    @Override
    public List<Message> getAllLanguages() throws CacheException {
        if (CacheManager.getInstance().contains("SentMessages"))
            return CacheManager.getInstance().get("SentMessages", new TypeToken<List<Message>>() {
            });
        else
            throw new CacheException();
    }

    /**
     * Asynchronous like/action for the comment's id, with no like type.
     */
    @Override
    public void unlikeCommentAsync(Comment entry, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(saveLike(entry.getId()), resultCallback);
    }

    /**
     * Fetches the group categories and caches their items under GroupCategories when the response
     * succeeds.
     */
    @Override
    public ListResponse<Group> getLanguages() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Group> response = AsyncApiClient.executeSync(getCategories());
        saveGroupCategories(response);
        return response;
    }

    /**
     * Creates a collection named title and returns it.
     */
    @Override
    public BaseResponse<Group2> getFileInfo(String title) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addCollection(title));
    }

    /**
     * Fetches the members of the collection with id entryID.
     */
    @Override
    public ListResponse<User> getThreads(long entryID) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getCollectionMembers(entryID));
    }

    /**
     * Sends like/action for the post with text as like_type.
     */
    @Override
    public BaseResponse<ApiResponse> editItem(Post entry, String text) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(likePost(entry.getId(), text));
    }

    /**
     * Asynchronous form of editItem.
     */
    @Override
    public void editItemAsync(Post entry, String text, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(likePost(entry.getId(), text), resultCallback);
    }

    /**
     * Requests a login token asynchronously. On success the username, password and token are
     * stored, and the logout flag is set to false before the caller's callback runs, so the
     * callback can use the new token at once.
     */
    @Override
    public void requestTokenAsync(final String username, final String password, boolean rememberMe, final FutureCallback<StringValue> resultCallback) {
        AsyncApiClient.enqueue(loginUserInternal(username, password, rememberMe), new FutureCallback<StringValue>() {
            @Override
            public void onCompleted(Exception exception, StringValue tokenResponse) {
                // A response that exists but reports failure stores nothing, and the callback
                // still gets it.
                if (tokenResponse != null && tokenResponse.isSuccess()) {
                    AppSettings.getInstance().setUsername(username);
                    AppSettings.getInstance().setPassword(password);
                    AppSettings.getInstance().setKeyToken(tokenResponse.getStringValue());
                    AppSettings.getInstance().setLogOutKowsarnet(false);
                }
                resultCallback.onCompleted(exception, tokenResponse);
            }
        });
    }

    /**
     * Creates a documentation post. query becomes the body, cats the title, lang the abstract and
     * filterType the category. files are uploaded under documentation[].
     */
    @Override
    public BaseResponse<ApiResponse<Post>> publishPost(String query, String cats, String lang, TitledItem filterType, List<File> files, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addDocumentationPost(query, cats, lang, filterType, files, sendRequest, targetId));
    }

    /**
     * Creates a file post from the files and their display names. captions becomes file_name[].
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchCollectionsByTag(String query, List<File> files, List<String> captions, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addFilePost(query, files, captions, sendRequest, targetId));
    }

    /**
     * Fetches the cities for a province id, passed here as countryCode.
     */
    @Override
    public ListResponse<IdTitleItem> getWalletItems(String countryCode) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getCities(countryCode));
    }

    /**
     * Synchronous form of requestTokenAsync: the same success check, and AppSettings is updated
     * before the response is returned.
     */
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

    /**
     * Sends a friend request to the user.
     */
    @Override
    public BaseResponse<ApiResponse> followUser(User value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addFriend(value));
    }

    /**
     * Fetches the global account settings from global/initialize.
     */
    @Override
    public BaseResponse<AccountSettings> getSession() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(initializeGlobal());
    }

    /**
     * Fetches the joined groups and caches them under MyGroups when the response is non-null.
     * saveMyGroups then skips a failed one.
     */
    @Override
    public ListResponse<Group3> getLocations() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Group3> response = AsyncApiClient.executeSync(getJoinedGroups());
        if (response != null)
            saveMyGroups(response);
        return response;
    }

    /**
     * Posts a group suggestion. selectedCityID is used as the suggested group's guid, and 0 drops
     * the suggestion params.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchByRange(String text, SendRequest sendRequest, long selectedCityID) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addGroupPost(text, sendRequest, selectedCityID));
    }

    /**
     * Fetches one group by id through group/get.
     */
    @Override
    public BaseResponse<Group3> getUserProfile(long userId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroup(userId));
    }

    /**
     * Fetches the writable circles and caches them split into circles and people.
     * savePostRecipients needs a non-null response.
     */
    @Override
    public ListResponse<GroupInfo> getFavoriteItems() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<GroupInfo> response = AsyncApiClient.executeSync(getWriteAccessCircles());
        savePostRecipients(response);
        return response;
    }

    /**
     * Fetches a page of group subjects.
     */
    @Override
    public ListResponse<Label> getPlaylists(int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupSubjects(start, cnt));
    }

    /**
     * Registers a push notification id. title is the id and description the token.
     */
    @Override
    public BaseResponse createPlaylist(String title, String description) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(registerPushNotification(title, description));
    }

    /**
     * Creates an image post with the given files under images[].
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchArchive(String query, List<File> files, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addImagePost(query, files, sendRequest, targetId));
    }

    /**
     * Fetches the internal categories of the group with id userId.
     */
    @Override
    public ListResponse<Group> getNotificationSettings(long userId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getInternalCategories(userId));
    }

    /**
     * Reports a comment. avatarType becomes the report title and contentRate the description.
     */
    @Override
    public BaseResponse<ApiResponse> approveRequest(Comment entry, String avatarType, String contentRate) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendReport(entry.getId(), avatarType, contentRate));
    }

    /**
     * Deletes the collection through user/removeCollection. The MyCircles cache is not changed
     * here.
     */
    @Override
    public BaseResponse<ApiResponse> blockUser(Group2 value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(removeCollection(value));
    }

    /**
     * Creates a media post. lang becomes file_name and filterType becomes media_title.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchFiles(String query, String lang, String filterType, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addMediaPost(query, lang, filterType, sendRequest, targetId));
    }

    /**
     * Fetches a page of the group's members without a role filter.
     */
    @Override
    public ListResponse<User> getPlaylistItems(Group3 itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupMembers(itemList, start, cnt));
    }

    /**
     * Creates a poll post. filterType becomes the question and voterTitles the answers.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchByFilter(String query, String filterType, PollType pollType, List<String> voterTitles, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addNewPollPost(query, filterType, pollType, voterTitles, sendRequest, targetId));
    }

    /**
     * Fetches a page of pending membership requests for the group.
     */
    @Override
    public ListResponse<UserProfile> getAlbumItems(Group3 itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getMembershipRequests(itemList, start, cnt));
    }

    /**
     * Removes the user as a friend.
     */
    @Override
    public BaseResponse<ApiResponse> unfollowUser(User value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(removeFriend(value));
    }

    /**
     * Creates a plain text post, with parent_category added when the SendRequest has a category.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> searchCategory(String query, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addNewPost(query, sendRequest, targetId));
    }

    /**
     * Fetches the user's collections and caches a successful list under MyCircles.
     */
    @Override
    public ListResponse<Group2> getBlockedList() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Group2> response = AsyncApiClient.executeSync(getCollections());
        saveMyCircles(response);
        return response;
    }

    /**
     * Lists groups whose groups/get name is the given Group's id.
     */
    @Override
    public ListResponse<Group3> getAlbumPhotos(Group itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsByName(itemList.getId(), start, cnt));
    }

    /**
     * Creates a shared-link post. query becomes the body, then cats the URL, lang the image,
     * fileTypes the favicon, level the title and region the description.
     */
    @Override
    public BaseResponse<ApiResponse<Post>> submitForm(String query, String cats, String lang, String fileTypes, String level, String region, SendRequest sendRequest, Integer targetId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addNewSharedPost(query, cats, lang, fileTypes, level, region, sendRequest, targetId));
    }

    /**
     * Fetches a page of the most used tags.
     */
    @Override
    public ListResponse<TagInfo> getPromotions(int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getMostUsedTags(start, cnt));
    }

    /**
     * Lists groups in the category named by the label.
     */
    @Override
    public ListResponse<Group3> getReplies(Label value, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsByGroupCategory(value, start, cnt));
    }

    /**
     * Removes the user from the group's members.
     */
    @Override
    public BaseResponse<ApiResponse> moveItem(Group3 itemList, User value) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(removeGroupMember(itemList, value));
    }

    /**
     * Sends an empty POST to agreement/add. No local session state is cleared here; clearCache
     * does that.
     */
    @Override
    public BaseResponse<ApiResponse> logout() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(addAgreement());
    }

    /**
     * Lists groups for a user guid and name. entryID 0 omits user_id.
     */
    @Override
    public ListResponse<Group3> getSeasons(long entryID, String title, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupsByUser(entryID, title, start, cnt));
    }

    /**
     * Renames an internal category of a group from comment to title.
     */
    @Override
    public BaseResponse getEpisodes(long entryID, String title, String comment) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(replaceInternalCategories(entryID, title, comment));
    }

    /**
     * Enables or disables notifications for group entryId through ApiClient.enqueue.
     */
    @Override
    public void setVisibility(long entryId, boolean visibile, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        ApiClient.enqueue(setGroupNotification(entryId, visibile), resultCallback);
    }

    /**
     * Changes the password. The new password is stored in AppSettings only after a successful
     * response.
     */
    @Override
    public BaseResponse createAccount(String oldPassword, String newPassword, String confirmPassword) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        BaseResponse response = AsyncApiClient.executeSync(requestPasswordChange(oldPassword, newPassword, confirmPassword));
        if (response != null && response.isSuccess())
            AppSettings.getInstance().setPassword(newPassword);
        return response;
    }

    /**
     * Enqueues the pending group invitation count.
     */
    @Override
    public void getVersionInfo(FutureCallback<CountResult> resultCallback) {
        AsyncApiClient.enqueue(getInvitationCount(), resultCallback);
    }

    /**
     * Opens or closes the post's first poll, depending on enabled.
     */
    @Override
    public BaseResponse<ApiResponse> setMute(PollPost action, boolean enabled) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(changePollStatus(action, enabled));
    }

    /**
     * Asynchronous form of setMute.
     */
    @Override
    public void setMuteAsync(PollPost action, boolean enabled, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(changePollStatus(action, enabled), resultCallback);
    }

    /**
     * Reports a post. The arguments map as in approveRequest, but the post's id is used.
     */
    @Override
    public BaseResponse<ApiResponse> moderateItem(Post entry, String avatarType, String contentRate) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(sendReport(entry.getId(), avatarType, contentRate));
    }

    /**
     * Example: a user whose username is sam and a description "spam" produce the profile URL for
     * sam, a newline, and then "spam" as the report description.
     */
    @Override
    public BaseResponse<ApiResponse> submitComment(User userProfile, String reason, String description) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        // The reported user's profile link is put before the description.
        String details = ApiUrls.getWebUrl() + "profile/" + userProfile.getUserName() + "\n" + description;
        return AsyncApiClient.executeSync(sendReport(userProfile.getId(), reason, details));
    }

    /**
     * Adds or renames an internal group category. message is used as the old name only for
     * EditType.Edit.
     */
    @Override
    public BaseResponse<ActionResponse> reportUser(long value, String groupName, String message, EditType editType) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(saveInternalCategories(value, groupName, message, editType));
    }

    /**
     * Checks whether a forced password change applies to the given form type.
     */
    @Override
    public BaseResponse<PasswordPolicy> getUserSettings(String questionId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(checkForceChangePassword(questionId));
    }

    /**
     * Returns the module links cached by getCurrentUser, or throws CacheException.
     */
    @Override
    public ModuleLinks getCompletion() throws CacheException {
        if (CacheManager.getInstance().contains("Mapping"))
            return CacheManager.getInstance().get("Mapping", new TypeToken<ModuleLinks>() {
            });
        else
            throw new CacheException();
    }

    /**
     * Requests a password reset. timeZone is sent as the validator.
     */
    @Override
    public BaseResponse<ApiResponse> sendMessageTo(String identifier, VerificationMethod method, String timeZone) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(resetPassword(identifier, method, timeZone));
    }

    /**
     * Clears local session state. The whole cache is flushed, so every cache reader throws
     * CacheException until it is filled again, and the stored person info, the token (set to
     * empty) and scheduled alarms are cleared. changeAvatar and saveProfile need person info again
     * before they can run.
     */
    @Override
    public void clearCache() {
        CacheManager.getInstance().flush();
        AppSettings.getInstance().clearPersonInfo();
        AppSettings.getInstance().setKeyToken("");
        Scheduler.getInstance().cancelAllAlarms();
    }

    /**
     * Deletes the comment through comment/delete.
     */
    @Override
    public BaseResponse<ApiResponse> likeComment(Comment entry) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(deleteComment(entry));
    }

    /**
     * Fetches a page of one conversation and caches it under the first message's hash when it
     * succeeds. Each page replaces the earlier cached page for that thread, with no appending.
     */
    @Override
    public ListResponse<Message> fetchThreadMessages(long circleId, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        ListResponse<Message> bookmarks = AsyncApiClient.executeSync(getMessages(circleId, start, cnt));
        if (bookmarks != null && bookmarks.isSuccess())
            cacheMessages(bookmarks.getItems2());
        return bookmarks;
    }

    /**
     * Fetches wire posts tagged with title, paged by start and cnt.
     */
    @Override
    public BaseResponse<SearchResponse<Post>> searchFeed(String title, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPostsByTag(title, start, cnt));
    }

    /**
     * Enqueues the unread messages for a feed type. page is sent as the limit, and a null type
     * asks for all.
     */
    @Override
    public void getCategoryAsync(FeedType feedType, int page, FutureCallback<BaseResponse<MessageList>> resultCallback) {
        AsyncApiClient.enqueue(getUnreadMessages(feedType, page), resultCallback);
    }

    /**
     * Asynchronous form of moderateItem.
     */
    @Override
    public void moderateItemAsync(Post entry, String avatarType, String contentRate, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(sendReport(entry.getId(), avatarType, contentRate), resultCallback);
    }

    /**
     * Asynchronous form of likeComment, which deletes the comment.
     */
    @Override
    public void likeCommentAsync(Comment entry, FutureCallback<BaseResponse<ApiResponse>> resultCallback) {
        AsyncApiClient.enqueue(deleteComment(entry), resultCallback);
    }

    /**
     * Runs an all-kinds entity search for imageTitle, with at most 3 results.
     */
    @Override
    public BaseResponse<SearchCounts> getDetails(String imageTitle) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchEntities(imageTitle));
    }

    /**
     * Searches hashtags starting with query. page is the result limit.
     */
    @Override
    public ListResponse<ValueCount> getAds(String query, int page) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchHashTags(query, page));
    }

    /**
     * Uploads a file through ApiClient with a progress-reporting body, so only IOException is
     * declared.
     */
    @Override
    public BaseResponse<String> uploadFileSync(File file, ProgressRequestBody requestBody) throws IOException {
        return ApiClient.executeSync(uploadFile(file, requestBody));
    }

    /**
     * Deletes the group whose guid is userId.
     */
    @Override
    public BaseResponse<ActionResponse> getCountFor(long userId) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(deleteGroup(userId));
    }

    /**
     * Fetches the popular media summaries.
     */
    @Override
    public BaseResponse<ItemList<PostSummary2>> getFeatured() throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getPopularVideos());
    }

    /**
     * Searches mentionable users. start is the limit, and a positive selectedCityID scopes the
     * search to that page owner.
     */
    @Override
    public ListResponse<User> searchUsers(String searchString, int start, long selectedCityID) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(searchMentions(searchString, start, selectedCityID));
    }

    /**
     * Deletes the internal category pageType from group entryId.
     */
    @Override
    public BaseResponse<ActionResponse> getPostCounts(long entryId, String pageType) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(deleteInternalCategories(entryId, pageType));
    }

    /**
     * Fetches a page of activities for object entryId.
     */
    @Override
    public ListResponse<Activity2> getActivities(long entryId, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getObjectActivities(entryId, start, cnt));
    }

    /**
     * Fetches a page of the group's members filtered by the role given as query.
     */
    @Override
    public ListResponse<User> searchGroupMembers(String query, Group3 itemList, int start, int cnt) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        return AsyncApiClient.executeSync(getGroupMembers(query, itemList, start, cnt));
    }
}
