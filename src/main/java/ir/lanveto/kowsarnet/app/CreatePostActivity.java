/*
 * Collects a post's text, recipient and type-specific content, checks it, and hands a PostBuilder
 * to the server. onCreate wires the views and then reads the Intent, which sets the mode fields
 * (editedPost, resharedPostId, suggestedGroup, targetGroup). showEditor, submit and submitEdit
 * later branch on those fields. Chosen recipients, picked files and media come back through
 * onActivityResult, which stores them in fields or in the type editors. submit reads the editors,
 * builds the request, and send closes the screen once the server reports success.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.FetchDetailsPairTask;
import ir.lanveto.kowsarnet.content.PostBuilder;
import ir.lanveto.kowsarnet.content.UploadFileTask;
import ir.lanveto.kowsarnet.content.UserListTask;
import ir.lanveto.kowsarnet.service.domain.AttachmentsHolder;
import ir.lanveto.kowsarnet.service.domain.Audience;
import ir.lanveto.kowsarnet.service.domain.ChatGroup;
import ir.lanveto.kowsarnet.service.domain.Document;
import ir.lanveto.kowsarnet.service.domain.FileAttachment;
import ir.lanveto.kowsarnet.service.domain.FileInfo;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.GroupList;
import ir.lanveto.kowsarnet.service.domain.Image;
import ir.lanveto.kowsarnet.service.domain.ImageContent;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.MediaPost;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostType;
import ir.lanveto.kowsarnet.service.domain.SendRequest;
import ir.lanveto.kowsarnet.service.domain.SharedPost;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.view.CreatPostGroupSuggestionView;
import ir.lanveto.kowsarnet.view.CreatePostDocumentView;
import ir.lanveto.kowsarnet.view.CreatePostFileView;
import ir.lanveto.kowsarnet.view.CreatePostImageView;
import ir.lanveto.kowsarnet.view.CreatePostMediaView;
import ir.lanveto.kowsarnet.view.CreatePostPollView;
import ir.lanveto.kowsarnet.view.PostLinkView;
import ir.lanveto.kowsarnet.view.ReceiverListAdapter;
import ir.lanveto.kowsarnet.widget.MultiAutoCompleteTextViewEx;

import app.api.KowsarnetServiceApi;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes a post and sends it through PostBuilder. With no extras the user picks the post type and
 * the recipient (NewPostRecipientsActivity). "post_id" with "reshare_info" reshares that post;
 * "group" (Group3 JSON) suggests that group; "groupForPost" (Group3 JSON) with "group_category"
 * (GroupList JSON) writes into that group under one of its categories; "post_is_edit" with "post"
 * (Post JSON) edits that post in the editor of its type. The screen closes once the post is sent;
 * PostBuilder posts the PostActionEntry that the feeds listen to.
 */
public class CreatePostActivity extends BaseDrawerActivity {

    /**
     * 10 is the request code PhotoPicker uses for the camera and the gallery.
     */
    private static final int REQUEST_IMAGE = 10;
    /**
     * Request codes for the other results. They must differ from each other and from
     * REQUEST_IMAGE, because onActivityResult routes results by the code alone.
     */
    private static final int REQUEST_RECIPIENT = 11;
    private static final int REQUEST_FILE = 12;
    private static final int REQUEST_DOCUMENT = 13;
    private static final int REQUEST_MEDIA = 14;

    private MultiAutoCompleteTextViewEx postText;
    private EmojIconActions emojiActions;
    /**
     * Attached to postText only by the tokenizer, once an '@' mention is being typed.
     */
    private UserSuggestionAdapter mentionAdapter;
    private View recipientLayout;
    private TextView recipientView;
    private Spinner typeSpinner;
    private TextView reshareView;
    private View linkInputLayout;
    private EditText linkInput;
    private CreatePostImageView imageView;
    private CreatePostFileView fileView;
    private CreatePostDocumentView documentView;
    private CreatePostMediaView mediaView;
    private CreatePostPollView pollView;
    private PostLinkView linkView;
    private CreatPostGroupSuggestionView groupSuggestionView;

    /**
     * Set only through showEditor. submit picks its builder by this value, so it must match the
     * visible editor.
     */
    private PostType postType = PostType.Text;
    /**
     * The wire names of the types the spinner offers, in its order.
     */
    private List<String> typeKeys = new ArrayList<>();
    /**
     * Non-null puts the screen in edit mode: submit goes to submitEdit and skips the recipient
     * checks.
     */
    private Post editedPost;
    /**
     * 0 means no reshare. submit passes it on only when it is above 0.
     */
    private int resharedPostId;
    /**
     * Set only in the "group" mode, the only mode that shows the GroupSuggestion editor; submit
     * reads its id there.
     */
    private Group3 suggestedGroup;
    /**
     * Set when writing into one group: the recipient is that group and only its category is
     * chosen here.
     */
    private Group3 targetGroup;
    /**
     * Null or empty makes chooseGroupCategory fetch the list from the server. A fetched list is
     * kept here, so later taps skip the request.
     */
    private List<Group> targetCategories;
    /**
     * Filled from NewPostRecipientsActivity. submit refuses to send while both this and
     * targetGroup are null.
     */
    private ChatGroup recipient;
    /**
     * The category inside the chosen group, set by the category dialog or by the recipient
     * screen's result. It may stay null for a plain recipient.
     */
    private GroupInfo.GroupCategory recipientCategory;
    /**
     * Ids of the attachments an edited file post had, and the answers an edited poll had. The
     * edit requests send them so the server can tell what was removed or added.
     */
    private List<String> firstFileIds = new ArrayList<>();
    private List<String> firstPollAnswers = new ArrayList<>();

    /**
     * Mention tokenizer. A token spans from just after the nearest '@' before the cursor to the
     * next space. With no such '@', the start equals the cursor, so the token is empty.
     */
    private MultiAutoCompleteTextView.Tokenizer mentionTokenizer = new MultiAutoCompleteTextView.Tokenizer() {

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Scans forward from the cursor to the first space. For "hi @ali there" with the
            // cursor at 4, it returns 7, the space after "ali".
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            // With no space after the cursor, the token runs to the end of the text.
            return len;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            // Walks back until the character before i is '@'. For "hi @al" with the cursor at 6, i
            // goes 6, 5, 4 and stops because index 3 is '@'.
            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }
            // The loop can also stop at 0 without meeting an '@'. Returning the cursor then yields
            // an empty token, so no suggestions appear.
            if (i < 1 || text.charAt(i - 1) != '@') {
                return cursor;
            }

            // Attaches the mention adapter only once a mention is found, and only when it is not
            // already the field's adapter.
            if (!mentionAdapter.equals(postText.getAdapter())) {
                postText.setAdapter(mentionAdapter);
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // Counts back over trailing spaces of the chosen suggestion.
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
                // Appends one space so typing continues after the mention. Spans from the
                // suggestion are copied onto the new string at offset 0, so any styling the
                // adapter gave it is kept.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    };

    /**
     * One listener for several views, dispatched by view id. The file, document and media editors
     * receive it as their external listener, so their add buttons also land here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_post:
                    submit();
                    break;
                case R.id.recipient_layout:
                    // With a fixed group, the recipient row chooses only that group's category.
                    if (targetGroup != null) {
                        chooseGroupCategory();
                    } else {
                        startActivityForResult(new Intent(CreatePostActivity.this, NewPostRecipientsActivity.class),
                                REQUEST_RECIPIENT);
                    }
                    break;
                case R.id.link_fetch:
                    fetchLinkPreview();
                    break;
                case R.id.add_new_file:
                    pickFile(REQUEST_FILE, null);
                    break;
                case R.id.add_new_document_file:
                    pickFile(REQUEST_DOCUMENT, null);
                    break;
                case R.id.add_new_media_file:
                    pickFile(REQUEST_MEDIA, new String[]{"audio/*", "video/*"});
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes typeKeys, which setupTypeSpinner fills in the same order as the
            // spinner's titles.
            showEditor(PostType.fromName(typeKeys.get(position)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        // initViews must run first, because readIntent writes into the views it looks up.
        initViews();
        readIntent();
    }

    private void initViews() {
        recipientLayout = findViewById(R.id.recipient_layout);
        recipientView = (TextView) findViewById(R.id.recipient);
        typeSpinner = (Spinner) findViewById(R.id.post_type);
        reshareView = (TextView) findViewById(R.id.reshare_info);
        postText = (MultiAutoCompleteTextViewEx) findViewById(R.id.post_text);
        imageView = (CreatePostImageView) findViewById(R.id.create_post_image);
        fileView = (CreatePostFileView) findViewById(R.id.create_post_file);
        documentView = (CreatePostDocumentView) findViewById(R.id.create_post_document);
        mediaView = (CreatePostMediaView) findViewById(R.id.create_post_media);
        pollView = (CreatePostPollView) findViewById(R.id.create_post_poll);
        linkInputLayout = findViewById(R.id.link_input_layout);
        linkInput = (EditText) findViewById(R.id.link_url);
        linkView = (PostLinkView) findViewById(R.id.post_link);
        groupSuggestionView = (CreatPostGroupSuggestionView) findViewById(R.id.group_suggestion);

        recipientLayout.setOnClickListener(clickListener);
        findViewById(R.id.send_post).setOnClickListener(clickListener);
        findViewById(R.id.link_fetch).setOnClickListener(clickListener);
        fileView.setExternalListener(clickListener);
        documentView.setExternalListener(clickListener);
        mediaView.setExternalListener(clickListener);

        // Created before the tokenizer is set, because findTokenStart uses it and would fail on
        // null.
        mentionAdapter = new UserSuggestionAdapter(this);
        postText.setTokenizer(mentionTokenizer);
        ImageView emojiButton = (ImageView) findViewById(R.id.emojicons);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.ln_root);
        emojiActions =
                new EmojIconActions(this, rootView, postText, emojiButton, getResources()
                        .getColor(R.color.emojIcon_actions_icon_pressed_color), getResources()
                        .getColor(R.color.emojIcon_actions_tabs_color), getResources().getColor(R
                        .color.emojIcon_actions_background_color));
        emojiActions.setUseSystemEmoji(false);
        // Touching the text closes the emoji panel. Returning false leaves the touch unconsumed,
        // so the field still places the cursor and opens the keyboard as usual.
        postText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                emojiActions.closeEmojIcon();
                return false;
            }
        });
        // Keeps the emoji panel and the soft keyboard from showing at the same time.
        emojiActions.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                emojiActions.closeEmojIcon();
            }

            @Override
            public void onKeyboardClose() {

            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiActions.ShowEmojIcon();
            }
        });
    }

    /**
     * Chooses the screen's mode from the extras. Only a plain new post, alone or into a group,
     * lets the user change the post type.
     */
    private void readIntent() {
        Intent intent = getIntent();
        Gson gson = KowsarnetServiceApi.getGson();
        // The checks run in order: edit, then reshare, then group suggestion, then a plain or
        // group-targeted post. An Intent carrying several of these extras takes the first matching
        // mode.
        if (intent.getBooleanExtra("post_is_edit", false)) {
            setTitle(R.string.edit_post);
            // An edit keeps the post's audience and type, so neither can be chosen.
            recipientLayout.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            bindEditedPost(gson.fromJson(intent.getStringExtra("post"), Post.class));
        } else if (intent.hasExtra("reshare_info")) {
            setTitle(R.string.reshare);
            typeSpinner.setVisibility(View.GONE);
            // A missing "post_id" gives 0, which submit treats as no reshare.
            resharedPostId = intent.getIntExtra("post_id", 0);
            reshareView.setText(intent.getStringExtra("reshare_info"));
            reshareView.setVisibility(View.VISIBLE);
            // A reshare always uses the text editor, whatever the original post's type.
            showEditor(PostType.Text);
        } else if (intent.hasExtra("group")) {
            setTitle(R.string.create_post);
            typeSpinner.setVisibility(View.GONE);
            suggestedGroup = gson.fromJson(intent.getStringExtra("group"), Group3.class);
            groupSuggestionView.setData(suggestedGroup);
            showEditor(PostType.GroupSuggestion);
        } else {
            setTitle(R.string.create_post);
            if (intent.hasExtra("groupForPost")) {
                targetGroup = gson.fromJson(intent.getStringExtra("groupForPost"), Group3.class);
                GroupList categories = gson.fromJson(intent.getStringExtra("group_category"), GroupList.class);
                // A missing "group_category" extra leaves this null, because Gson returns null for
                // a null string. chooseGroupCategory then asks the server for the categories.
                targetCategories = categories != null ? categories.getGroups() : null;
                // Shows the group's name in the recipient row before any category is chosen.
                updateRecipientView();
            }
            setupTypeSpinner();
        }
    }

    /**
     * Offers every post type of the feed filter list but the group suggestion, which only comes
     * from a group's reshare button.
     */
    private void setupTypeSpinner() {
        String[] keys = getResources().getStringArray(R.array.array_post_type_key);
        String[] titles = getResources().getStringArray(R.array.array_post_type_value);
        List<String> typeTitles = new ArrayList<>();
        // The key and title arrays are read in parallel by index. Each kept pair goes into both
        // lists at once, so positions stay aligned. For example, 8 keys with one group suggestion
        // give a spinner of 7 entries and a typeKeys of 7.
        for (int i = 0; i < keys.length; i++) {
            if (PostType.fromName(keys[i]) != PostType.GroupSuggestion) {
                typeKeys.add(keys[i]);
                typeTitles.add(titles[i]);
            }
        }
        typeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_simple_dropdown_item, typeTitles));
        typeSpinner.setOnItemSelectedListener(typeSelectedListener);
    }

    /**
     * Shows the editor of one post type and hides the others. Text, reshares and edits of text
     * posts use none.
     */
    private void showEditor(PostType type) {
        postType = type;
        imageView.setVisibility(type == PostType.Image ? View.VISIBLE : View.GONE);
        fileView.setVisibility(type == PostType.File ? View.VISIBLE : View.GONE);
        documentView.setVisibility(type == PostType.Documentation ? View.VISIBLE : View.GONE);
        mediaView.setVisibility(type == PostType.Media ? View.VISIBLE : View.GONE);
        pollView.setVisibility(type == PostType.Poll ? View.VISIBLE : View.GONE);
        // The URL input appears only for a new link post. An edited link post keeps its link.
        linkInputLayout.setVisibility(type == PostType.SharedPost && editedPost == null ? View.VISIBLE : View.GONE);
        // The preview shows for an edit, or for a new post once a preview has been fetched.
        linkView.setVisibility(type == PostType.SharedPost && (editedPost != null || linkView.getData() != null) ? View.VISIBLE : View.GONE);
        groupSuggestionView.setVisibility(type == PostType.GroupSuggestion ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the editor of the post's type with what the post holds.
     */
    private void bindEditedPost(Post post) {
        // Must be set before showEditor runs, because its SharedPost visibility checks editedPost.
        editedPost = post;
        postText.setText(post.getPureContent());
        // Switches postType and the visible editor to the post's own type before that editor is
        // filled.
        showEditor(post.getPostType());
        switch (post.getPostType()) {
            case Image:
                // An image edit can only remove pictures.
                imageView.hideAddButton();
                for (Image image : ((ImageContent) post).getImages()) {
                    imageView.addImageById(image.getId(), image.getImageUrl());
                }
                break;
            case File:
                // A file post holds two attachment lists, each of which may be null. Ids from both
                // go into firstFileIds, file attachments first, then images.
                AttachmentsHolder holder = (AttachmentsHolder) post;
                if (holder.getFileAttachments() != null) {
                    for (FileAttachment attachment : holder.getFileAttachments()) {
                        firstFileIds.add(String.valueOf(attachment.getId()));
                        fileView.addFileWithId(attachment.getId(), attachment.getName());
                    }
                }
                if (holder.getImageAttachments() != null) {
                    for (Image image : holder.getImageAttachments()) {
                        firstFileIds.add(String.valueOf(image.getId()));
                        fileView.addFileWithId(image.getId(), image.getName());
                    }
                }
                break;
            case Documentation:
                documentView.setDocumentTypeForEdit((Document) post);
                break;
            case Media:
                // The media editor binds only the first attachment. Its title falls back to the
                // file name when the title is null.
                FileInfo media = ((MediaPost) post).getAttachments().get(0);
                mediaView.setRemoteFile(String.valueOf(media.getId()),
                        media.getTitle() != null ? media.getTitle() : media.getFileName());
                break;
            case Poll:
                // Only the first poll is edited. Its answer texts are kept as the originals for
                // the edit request.
                Poll poll = ((PollPost) post).getPolls().get(0);
                pollView.setPoll(poll);
                for (Poll.PollChoice choice : poll.getChoices()) {
                    firstPollAnswers.add(choice.getText());
                }
                break;
            case SharedPost:
                // Only the first attachment of a link post is bound.
                linkView.setDataForEdit(((SharedPost) post).getAttachments().get(0));
                break;
            default:
                break;
        }
    }

    private void updateRecipientView() {
        String name = null;
        if (targetGroup != null) {
            name = targetGroup.getName();
        } else if (recipient != null) {
            // A group audience shows the group's title; other recipients show their name.
            name = recipient.getType() == Audience.Group ? recipient.getGroupTitle() : recipient.getName();
        }
        if (name != null && recipientCategory != null) {
            // With a group "Math" and a category "News", the row reads "Math - News". With no name
            // at all, the row is set to null text.
            name = name + " - " + recipientCategory.getTitle();
        }
        recipientView.setText(name);
    }

    /**
     * The categories come from the group screen; when it had none, they are asked from the
     * server, as NewPostRecipientsActivity does for the groups it offers.
     */
    private void chooseGroupCategory() {
        if (targetCategories != null && targetCategories.size() > 0) {
            showCategoryDialog(targetCategories);
        } else {
            // Fetches the categories of the target group. On an error or an empty result, nothing
            // opens and targetCategories stays as it was.
            new UserListTask(targetGroup.getId()).runWithResourceAndCallback(this,
                    R.string.message_get_group_internal_category, new FutureCallback<List<Group>>() {
                        @Override
                        public void onCompleted(Exception e, List<Group> result) {
                            if (e == null && result != null && result.size() > 0) {
                                targetCategories = result;
                                showCategoryDialog(targetCategories);
                            }
                        }
                    });
        }
    }

    private void showCategoryDialog(List<Group> groups) {
        // Wraps each Group as a GroupCategory with the same id and title. The dialog's
        // selectedIndex indexes this list, which the adapter shows in the same order.
        final List<GroupInfo.GroupCategory> categories = new ArrayList<>();
        for (Group group : groups) {
            // GroupCategory is an inner class, so each one needs a GroupInfo instance to be
            // created from.
            categories.add(new GroupInfo().new GroupCategory(group.getId(), group.getTitle()));
        }
        final SubGroupDialog dialog = new SubGroupDialog(this, R.style.Theme_Kowsarnet_Dialog_Alert);
        ReceiverListAdapter adapter = new ReceiverListAdapter(this,
                R.layout.single_choice_view_without_radiobutton, R.id.text_view);
        adapter.setItems(categories);
        adapter.setCheckable(false);
        dialog.setTypeface2(AppUtils.getDefaultTypeface());
        dialog.setOnSubGroupSelectListener(new SubGroupDialog.SubGroupSelectListener() {
            @Override
            public void onSelected(int selectedIndex) {
                dialog.dismiss();
                // Only the category is stored. The recipient itself stays targetGroup or
                // recipient.
                recipientCategory = categories.get(selectedIndex);
                updateRecipientView();
            }
        });
        dialog.setAdapter2(adapter);
        dialog.show();
    }

    private void fetchLinkPreview() {
        // The URL is trimmed first. An empty one only moves focus back to the input.
        String url = linkInput.getText().toString().trim();
        if (StringUtils.isEmpty(url)) {
            linkInput.requestFocus();
            return;
        }
        new FetchDetailsPairTask(url).runWithResourceAndCallback(this, R.string.receiving,
                new FutureCallback<Pair<LinkPreview, ImageSearchResult>>() {
                    @Override
                    public void onCompleted(Exception e, Pair<LinkPreview, ImageSearchResult> result) {
                        // A preview is used only when both the link data and the image result
                        // arrived. Otherwise nothing changes, so a preview fetched earlier stays
                        // shown.
                        if (result != null && result.first != null && result.second != null) {
                            linkView.setData(result);
                            linkView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Opens the system picker for any file, or for the given MIME types.
     */
    private void pickFile(int requestCode, String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * A media file is uploaded as soon as it is picked; the post then names the stored file.
     */
    private void attachMedia(final File file) {
        new UploadFileTask(this, file, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String fileId) {
                // An empty id leaves the media editor as it was.
                if (!StringUtils.isEmpty(fileId)) {
                    mediaView.setFile(file, fileId);
                }
            }
        }).execute();
    }

    private SendRequest buildSendRequest() {
        // A fixed group is sent as a one-element list, built from the Group3 with its id used as
        // both id and group id, together with the chosen category.
        if (targetGroup != null) {
            GroupInfo group = new GroupInfo();
            group.setId((int) targetGroup.getId());
            group.setGroupId(targetGroup.getId());
            group.setTitle(targetGroup.getName());
            return new SendRequest(Collections.singletonList(group), null, recipientCategory);
        }
        // Otherwise the recipient picked on NewPostRecipientsActivity is sent with its category,
        // which may be null.
        return new SendRequest(recipient, recipientCategory);
    }

    /**
     * Checks the recipient and the editor of the chosen type, then sends. Each failed check shows
     * its message and sends nothing.
     */
    private void submit() {
        String text = postText.getText().toString();
        // Edits skip the recipient checks because the audience cannot change.
        if (editedPost != null) {
            submitEdit(text);
            return;
        }
        if (targetGroup == null && recipient == null) {
            AppUtils.showShortToastRes(this, R.string.select_a_recipient).show();
            return;
        }
        if (targetGroup != null && recipientCategory == null) {
            // The category list that opens is the prompt.
            chooseGroupCategory();
            return;
        }
        // Built once and shared by every new-post builder below, except where noted.
        SendRequest privacy = buildSendRequest();
        PostBuilder builder;
        switch (postType) {
            case Image:
                if (imageView.getImages().size() == 0) {
                    AppUtils.showShortToastRes(this, R.string.message_add_picture).show();
                    return;
                }
                builder = PostBuilder.forImage(text, privacy, imageView.getImages());
                break;
            case File:
                if (!fileView.validateFiles()) {
                    return;
                }
                builder = PostBuilder.forFile(text, privacy, fileView.getFiles(), fileView.getFileNames());
                break;
            case Documentation:
                if (documentView.getDocumentType() == null) {
                    AppUtils.showShortToast(this, String.format(getString(R.string.message_complete_input_unformatted),
                            getString(R.string.document_type_label))).show();
                    return;
                }
                if (!documentView.validate()) {
                    return;
                }
                builder = PostBuilder.forDocumentation(text, privacy, documentView.getDocumentType(),
                        documentView.getTitle(), documentView.getAbstract(), documentView.getFiles());
                break;
            case Media:
                if (!mediaView.validateMedia()) {
                    return;
                }
                builder = PostBuilder.forMedia(text, privacy, mediaView.getMediaFileId(), mediaView.getMediaFileTitle());
                break;
            case Poll:
                if (!pollView.isValid()) {
                    return;
                }
                builder = PostBuilder.forPoll(text, privacy, pollView.getQuestion(), pollView.getPollType(),
                        pollView.getChocies());
                break;
            case SharedPost:
                if (linkView.getData() == null) {
                    AppUtils.showShortToastRes(this, R.string.message_add_link_preview).show();
                    linkInput.requestFocus();
                    return;
                }
                builder = PostBuilder.forSharedPost(text, privacy, linkView.getData().first, linkView.getImageUrl());
                break;
            case GroupSuggestion:
                // suggestedGroup is set whenever this type is active, since only the "group" mode
                // selects it.
                builder = PostBuilder.forGroupSuggestion(text, suggestedGroup.getId(), privacy);
                break;
            default:
                // A reshare may go without words of its own.
                if (StringUtils.isBlank(text) && resharedPostId == 0) {
                    AppUtils.showShortToastRes(this, R.string.message_invalid_text).show();
                    postText.requestFocus();
                    return;
                }
                builder = PostBuilder.forText(text, privacy);
                break;
        }
        // The new-post requests send this number as the id of the post being reshared.
        if (resharedPostId > 0) {
            builder.setPriority(resharedPostId);
        }
        // Reached only after every check above passed for the chosen type.
        send(builder);
    }

    private void submitEdit(String text) {
        PostBuilder builder;
        switch (editedPost.getPostType()) {
            case Image:
                // An image edit sends only the ids of the removed pictures and needs no check.
                builder = PostBuilder.forEditImage(text, editedPost, imageView.getDeletedImagesIds());
                break;
            case File:
                if (!fileView.validateFiles()) {
                    return;
                }
                // The request drops the kept ids from the first ids itself, so it gets a copy.
                builder = PostBuilder.forEditFile(text, editedPost, fileView.getFilesIds(), fileView.getFileNames(),
                        fileView.getNotDeletedFilesIds(), new ArrayList<>(firstFileIds));
                break;
            case Documentation:
                if (!documentView.validate()) {
                    return;
                }
                // The document info id names the record to update. The first file ids go as a
                // copy, as with file posts.
                builder = PostBuilder.forEditDocumentation(text, editedPost, ((Document) editedPost).getInfo().getId(),
                        documentView.getDocumentType(), documentView.getTitle(), documentView.getAbstract(),
                        documentView.getFiles(), new ArrayList<>(documentView.getAllFirstFileIds()),
                        documentView.getFilesForEditDontDelete());
                break;
            case Media:
                if (!mediaView.validateMedia()) {
                    return;
                }
                builder = PostBuilder.forEditMedia(text, editedPost, mediaView.getMediaFileId(), mediaView.getMediaFileTitle());
                break;
            case Poll:
                if (!pollView.isValid()) {
                    return;
                }
                // Sends the original answer texts with the current choices, so the request can
                // compare them.
                builder = PostBuilder.forEditPoll(text, editedPost, firstPollAnswers, pollView.getChocies());
                break;
            case SharedPost:
                // A link edit reports only whether the description and the web image were removed.
                builder = PostBuilder.forEditSharedPost(text, editedPost, linkView.isDescriptionRemoved(),
                        linkView.isImgWebRemoved());
                break;
            default:
                // Unlike a new post, an edit never allows blank text, even for a reshare.
                if (StringUtils.isBlank(text)) {
                    AppUtils.showShortToastRes(this, R.string.message_invalid_text).show();
                    postText.requestFocus();
                    return;
                }
                builder = PostBuilder.forEditText(text, editedPost);
                break;
        }
        send(builder);
    }

    private void send(PostBuilder builder) {
        builder.runWithResourceAndCallback(this, R.string.sending, new FutureCallback<Boolean>() {
            @Override
            public void onCompleted(Exception e, Boolean result) {
                // On failure the screen stays, so the user can send again.
                if (result != null && result) {
                    finish();
                }
            }
        });
    }

    /**
     * A picked file is used in place when the picker reports a readable path, else through a
     * copy that FileUtils makes.
     */
    private File getPickedFile(Uri uri) {
        String path = FileUtils.getPath(this, uri);
        return path != null ? new File(path) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image results go to the image editor before the RESULT_OK check, so it receives cancels
        // as well.
        if (requestCode == REQUEST_IMAGE) {
            imageView.onActivityResultImage(resultCode, data);
            return;
        }
        // Every other result needs RESULT_OK and an Intent.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_RECIPIENT) {
            Gson gson = KowsarnetServiceApi.getGson();
            // Both extras are parsed. A missing category extra gives null, which clears any
            // category chosen before.
            recipient = gson.fromJson(data.getStringExtra("recipient_new"), ChatGroup.class);
            recipientCategory = gson.fromJson(data.getStringExtra("recipient_new_group_internal_category"),
                    GroupInfo.GroupCategory.class);
            updateRecipientView();
            return;
        }
        // File, document and media results need a URI from the picker.
        if (data.getData() == null) {
            return;
        }
        File file = getPickedFile(data.getData());
        // When no path is resolved for the URI, the pick is dropped silently.
        if (file == null) {
            return;
        }
        // Each code routes the file to its own editor. Media is uploaded first and shown only once
        // the upload returns an id.
        switch (requestCode) {
            case REQUEST_FILE:
                fileView.addFile(file);
                break;
            case REQUEST_DOCUMENT:
                documentView.addFile(file);
                break;
            case REQUEST_MEDIA:
                attachMedia(file);
                break;
        }
    }
}
