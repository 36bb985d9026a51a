/*
 * Builds and submits a new post or a post edit through KowsarnetServiceApi, then announces the
 * result. A static factory picks a PostType and fills only the fields that type uses, and
 * setPriority may follow. doInBackground switches on the PostType to call one API method and
 * records the server or exception message in resultMessage. It sets editing and, on success, posts
 * a PostActionEntry on the default EventBus. onPostExecute supplies a default success text when
 * resultMessage is empty and toasts any non-empty message.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.PostType;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.List;

public class PostBuilder extends DialogTask<Boolean> {
    private PostType postType;
    private String text;
    private SendRequest privacy;
    /**
     * Boxed so it stays null unless setPriority is called; the new-post calls receive it as is,
     * and neither GroupSuggestion nor any edit type reads it.
     */
    private Integer priority;
    /**
     * Required by every edit type, whose call reads existingPost.getId(); a null here throws
     * inside doInBackground and ends as a false result.
     */
    private Post existingPost;
    private TitledItem documentType;
    private String documentTitle;
    private String documentDescription;
    /**
     * Read only for Edit_Documentation, next to existingPost.getId(); any other factory leaves it
     * 0.
     */
    private long editedPostId;
    private List<File> attachedFiles;
    /**
     * Tags and keywords used only by the Edit_Documentation call.
     */
    private List<String> editDocTags, editDocKeywords;
    /**
     * mediaUrl and mediaTitle serve both Media and Edit_Media.
     */
    private String mediaUrl;
    private String mediaTitle;
    /**
     * These four file lists are passed unchanged to the Edit_File call; nothing checks that their
     * sizes match.
     */
    private List<String> addedFileNames;
    private List<String> removedFileNames;
    private List<String> editFileTitles;
    private List<String> editFileDescriptions;
    private List<String> editPollOptions;
    private List<String> editPollAnswers;
    private List<Long> imageIds;
    private boolean commentsEnabled;
    private boolean sharingEnabled;
    /**
     * SharedPost reads its URL, favicon URL, title and description, so a null preview throws and
     * the task returns false.
     */
    private LinkPreview sharedPostInfo;
    private String sharedPostText;
    /**
     * Sent with text and privacy only for GroupSuggestion; 0 for every other type.
     */
    private long groupId;
    private List<String> fileTags;
    private String pollQuestion;
    private List<String> pollOptions;
    private PollType poll;
    /**
     * Shared between doInBackground and onPostExecute: it holds the server message or an exception
     * message, or, on success with no server text, a default string filled in later.
     */
    private String resultMessage;
    /**
     * Set by each switch case and read afterwards to choose EDIT or ADD and the default success
     * string; stays false when no case runs.
     */
    private boolean editing;

    /**
     * Private so that instances come only from the static factories, each of which fixes postType.
     */
    private PostBuilder(PostType postType, String text, SendRequest privacy) {
        this.postType = postType;
        this.text = text;
        this.privacy = privacy;
    }

    /**
     * Attached files and document metadata are stored as given; priority comes only from
     * setPriority.
     */
    public static PostBuilder forDocumentation(String text, SendRequest privacy, TitledItem documentType,
                                String documentTitle, String documentDescription, List<File> attachedFiles) {
        PostBuilder builder = new PostBuilder(PostType.Documentation, text, privacy);
        builder.documentType = documentType;
        builder.documentTitle = documentTitle;
        builder.documentDescription = documentDescription;
        builder.attachedFiles = attachedFiles;
        return builder;
    }

    /**
     * fileTags go only to the File call, alongside the attached files.
     */
    public static PostBuilder forFile(String text, SendRequest privacy, List<File> attachedFiles, List<String> fileTags) {
        PostBuilder builder = new PostBuilder(PostType.File, text, privacy);
        builder.attachedFiles = attachedFiles;
        builder.fileTags = fileTags;
        return builder;
    }

    /**
     * groupId is the only extra field; priority is never sent for this type.
     */
    public static PostBuilder forGroupSuggestion(String text, long groupId, SendRequest privacy) {
        PostBuilder builder = new PostBuilder(PostType.GroupSuggestion, text, privacy);
        builder.groupId = groupId;
        return builder;
    }

    public static PostBuilder forImage(String text, SendRequest privacy, List<File> attachedFiles) {
        PostBuilder builder = new PostBuilder(PostType.Image, text, privacy);
        builder.attachedFiles = attachedFiles;
        return builder;
    }

    /**
     * preview must be non-null, since doInBackground reads four of its getters.
     */
    public static PostBuilder forSharedPost(String text, SendRequest privacy, LinkPreview preview, String sharedText) {
        PostBuilder builder = new PostBuilder(PostType.SharedPost, text, privacy);
        builder.sharedPostInfo = preview;
        builder.sharedPostText = sharedText;
        return builder;
    }

    public static PostBuilder forMedia(String text, SendRequest privacy, String url, String title) {
        PostBuilder builder = new PostBuilder(PostType.Media, text, privacy);
        builder.mediaUrl = url;
        builder.mediaTitle = title;
        return builder;
    }

    /**
     * The question, PollType and options are stored as given; neither the question nor the option
     * list is checked.
     */
    public static PostBuilder forPoll(String text, SendRequest privacy, String question, PollType pollType, List<String> options) {
        PostBuilder builder = new PostBuilder(PostType.Poll, text, privacy);
        builder.pollQuestion = question;
        builder.poll = pollType;
        builder.pollOptions = options;
        return builder;
    }

    /**
     * Only text and privacy are set; every other field keeps its default.
     */
    public static PostBuilder forText(String text, SendRequest privacy) {
        PostBuilder builder = new PostBuilder(PostType.Text, text, privacy);
        return builder;
    }

    /**
     * Edit factories pass a fresh SendRequest as privacy, which none of the edit calls sends;
     * postId travels as editedPostId beside existingPost's own id.
     */
    public static PostBuilder forEditDocumentation(String text, Post existingPost, long postId, TitledItem documentType, String documentTitle,
                                String documentDescription, List<File> attachedFiles, List<String> tags, List<String> keywords) {
        PostBuilder builder = new PostBuilder(PostType.Edit_Documentation, text, new SendRequest());
        builder.existingPost = existingPost;
        builder.documentType = documentType;
        builder.documentTitle = documentTitle;
        builder.documentDescription = documentDescription;
        builder.attachedFiles = attachedFiles;
        builder.editDocTags = tags;
        builder.editDocKeywords = keywords;
        builder.editedPostId = postId;
        return builder;
    }

    public static PostBuilder forEditFile(String text, Post existingPost, List<String> addedFileNames, List<String> removedFileNames,
                                List<String> editFileTitles, List<String> editFileDescriptions) {
        PostBuilder builder = new PostBuilder(PostType.Edit_File, text, new SendRequest());
        builder.addedFileNames = addedFileNames;
        builder.removedFileNames = removedFileNames;
        builder.editFileTitles = editFileTitles;
        builder.editFileDescriptions = editFileDescriptions;
        builder.existingPost = existingPost;
        return builder;
    }

    /**
     * imageIds goes to the EditImage call together with the existing post's id.
     */
    public static PostBuilder forEditImage(String text, Post existingPost, List<Long> imageIds) {
        PostBuilder builder = new PostBuilder(PostType.EditImage, text, new SendRequest());
        builder.imageIds = imageIds;
        builder.existingPost = existingPost;
        return builder;
    }

    /**
     * The two flags are read only by the EditSharedPost call.
     */
    public static PostBuilder forEditSharedPost(String text, Post existingPost, boolean commentsEnabled, boolean sharingEnabled) {
        PostBuilder builder = new PostBuilder(PostType.EditSharedPost, text, new SendRequest());
        builder.commentsEnabled = commentsEnabled;
        builder.sharingEnabled = sharingEnabled;
        builder.existingPost = existingPost;
        return builder;
    }

    public static PostBuilder forEditMedia(String text, Post existingPost, String url, String title) {
        PostBuilder builder = new PostBuilder(PostType.Edit_Media, text, new SendRequest());
        builder.mediaUrl = url;
        builder.mediaTitle = title;
        builder.existingPost = existingPost;
        return builder;
    }

    /**
     * The answer argument becomes text, the first value sent to searchPeople for EditPoll.
     */
    public static PostBuilder forEditPoll(String answer, Post existingPost, List<String> options, List<String> answers) {
        PostBuilder builder = new PostBuilder(PostType.EditPoll, answer, new SendRequest());
        builder.existingPost = existingPost;
        builder.editPollOptions = options;
        builder.editPollAnswers = answers;
        return builder;
    }

    public static PostBuilder forEditText(String text, Post existingPost) {
        PostBuilder builder = new PostBuilder(PostType.Edit_Text, text, new SendRequest());
        builder.existingPost = existingPost;
        return builder;
    }

    /**
     * Returns true only when the selected call gives a non-null successful response. A null
     * postType throws inside the try, and a type with no case leaves res null, so both return
     * false.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            KowsarnetServiceApi api = KowsarnetServiceApi.getInstance();
            BaseResponse<ApiResponse<Post>> res = null;
            switch (postType) {
                case Documentation:
                    editing = false;
                    res = api.publishPost(text, documentTitle, documentDescription,
                            documentType, attachedFiles, privacy, priority);
                    break;
                // Each edit case passes existingPost.getId() and, except for Edit_Documentation, a
                // trailing null argument.
                case EditImage:
                    editing = true;
                    res = api.followUsers(text, imageIds, existingPost.getId(), null);
                    break;
                case Edit_Documentation:
                    editing = true;
                    res = api.publishPost(text, documentTitle, documentDescription,
                            documentType, attachedFiles, existingPost.getId(),
                            editedPostId, editDocTags, editDocKeywords);
                    break;
                case SharedPost:
                    editing = false;
                    res = api.submitForm(text, sharedPostInfo.getUrl(), sharedPostText,
                            sharedPostInfo.getFavoriteIconUrl(), sharedPostInfo.getTitle(), sharedPostInfo.getDescription(),
                            privacy, priority);
                    break;
                case EditSharedPost:
                    editing = true;
                    res = api.searchGroups(text, existingPost.getId(),
                            commentsEnabled, sharingEnabled, null);
                    break;
                case Edit_File:
                    editing = true;
                    res = api.searchPosts(text, addedFileNames, removedFileNames,
                            editFileTitles, editFileDescriptions, existingPost.getId(), null);
                    break;
                case Image:
                    editing = false;
                    res = api.searchArchive(text, attachedFiles, privacy, priority);
                    break;
                case File:
                    editing = false;
                    res = api.searchCollectionsByTag(text, attachedFiles, fileTags, privacy, priority);
                    break;
                case Edit_Media:
                    editing = true;
                    res = api.createComment(text, mediaUrl, mediaTitle, existingPost.getId(), null);
                    break;
                case Media:
                    editing = false;
                    res = api.searchFiles(text, mediaUrl, mediaTitle, privacy, priority);
                    break;
                case EditPoll:
                    editing = true;
                    res = api.searchPeople(text, existingPost.getId(), editPollOptions,
                            editPollAnswers, null);
                    break;
                case Poll:
                    editing = false;
                    res = api.searchByFilter(text, pollQuestion, poll, pollOptions, privacy, priority);
                    break;
                case Text:
                    editing = false;
                    res = api.searchCategory(text, privacy, priority);
                    break;
                case Edit_Text:
                    editing = true;
                    res = api.searchItems(text, existingPost.getId(), null);
                    break;
                // GroupSuggestion sends groupId and no priority.
                case GroupSuggestion:
                    editing = false;
                    res = api.searchByRange(text, privacy, groupId);
                    break;
            }

            // The server message is kept for failure and success alike. onPostExecute fills in the
            // default success text only when StringUtils.isEmpty(resultMessage) holds.
            if (res != null && res.getMessage() != null) {
                resultMessage = res.getMessage();
            }
            // A failed response returns false without posting an event, and resultMessage then
            // carries the server text stored just above.
            if (res != null && res.isSuccess()) {
                // A null getResult() throws here and is caught below, so the task yields false and
                // posts no event.
                Post post = res.getResult().getEntity();
                // Edits are wrapped in a PostActionEntry with EDIT and new posts with ADD, each
                // handed to EventBus.getDefault().post.
                if (editing) {
                    PostActionEntry actionEntry = new PostActionEntry(post, EventType.EDIT);
                    EventBus.getDefault().post(actionEntry);
                } else {
                    PostActionEntry actionEntry = new PostActionEntry(post, EventType.ADD);
                    EventBus.getDefault().post(actionEntry);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Overwrites any server message already stored, so the exception text is what gets
            // shown.
            resultMessage = ErrorType.fromException(e).getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Worked case: a successful forText post whose server message is null or empty leaves
        // resultMessage empty, so sending_post_successfully is shown; a non-empty server message
        // is shown instead.
        if (aBoolean) {
            if (StringUtils.isEmpty(resultMessage)) {
                // editing was set by the switch case that ran, so the default text matches an edit
                // or a new post.
                if (editing) {
                    resultMessage = KowsarnetApplication.getAppContext().
                            getString(R.string.editing_post_successfully);
                } else {
                    resultMessage = KowsarnetApplication.getAppContext().
                            getString(R.string.sending_post_successfully);
                }
            }

        }

        // Also reached on failure, where resultMessage is the server or exception text; a failure
        // with no message shows nothing.
        if (!StringUtils.isEmpty(resultMessage))
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), resultMessage).show();


    }

    /**
     * Must be called before the task runs, since doInBackground reads priority; returning this
     * allows chaining after a factory, as in forText(text, privacy).setPriority(2).
     */
    public PostBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

}
