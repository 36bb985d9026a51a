/*
 * Shows one post with its comments and a comment box that supports @mention completion and an
 * emoji panel. onCreate sets a layout, then loadPost replaces it with a ContentLayout around a
 * PostCompleteView, shows a loading state and requests the post. The post id comes from the
 * "post_id" extra, or otherwise from the third path segment of the intent's data URI. postCallback
 * fills the view and only then calls initEmojiInput, so the comment box is wired after the first
 * successful load. The eventSubscriber reacts to mention picks, post edits or removals and comment
 * changes for the shown post. It is registered in loadPost and unregistered in onDestroy.
 */
package ir.lanveto.kowsarnet.app;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.SelectionHolder;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.PostCompleteView;
import ir.lanveto.kowsarnet.widget.ContentLayout;
import ir.lanveto.kowsarnet.widget.MultiAutoCompleteTextViewEx;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import java.util.List;
import org.apache.commons.lang3.StringUtils;

public class PostActivity extends BaseDrawerActivity {

    /**
     * A value below 1 after reading the extra means the id must come from the data URI.
     */
    private int postId;
    private ContentLayout stateLayout;
    private PostCompleteView postView;
    private Button retryButton;
    private MultiAutoCompleteTextViewEx commentInput;
    private UserSuggestionAdapter mentionAdapter;
    public Uri postUri;
    private EmojIconActions emojiActions;
    /**
     * Success requires all four conditions: no exception, a non-null response, isSuccess, and a
     * non-null result.
     */
    private FutureCallback<BaseResponse<Post>> postCallback = new
            FutureCallback<BaseResponse<Post>>() {
                @Override
                public void onCompleted(Exception ex, BaseResponse<Post> response) {

                    try {
                        if (ex == null && response != null && response.isSuccess() && response.getResult() != null) {
                            postView.setData(response.getResult());
                            // The comment input and emoji panel are set up here, after the data
                            // arrives, so commentInput stays null until the first successful load.
                            initEmojiInput();
                            postView.setSourceAndContext(postId, PostActivity.this);

                            stateLayout.showContent();
                        } else {
                            // When there is no response or no server message, a generic connection
                            // error is shown, and a toast appears only if an exception yields a
                            // non-empty message. A server message is shown in the layout without a
                            // toast, because message stays null.
                            String message = null;
                            if (response == null || response.getMessage() == null) {
                                stateLayout.showError(getString(R.string.connection_fail), true, true, false);
                                if (ex != null) {
                                    message = ErrorType.fromException(ex).getMessage();
                                }
                            } else {
                                stateLayout.showError(response.getMessage(), false, true, false);
                            }
                            if (!StringUtils.isEmpty(message)) {
                                AppUtils.showShortToast(PostActivity.this, message)
                                        .show();
                            }
                        }
                    } catch (Exception ex1) {
                        // Failures while binding the result are printed and swallowed, so the
                        // callback never throws back into the networking library.
                        ex1.printStackTrace();
                    }
                }

            };


    /**
     * Mention tokens run from the character after '@' up to the next space.
     */
    private MultiAutoCompleteTextView.Tokenizer mentionTokenizer = new MultiAutoCompleteTextView.Tokenizer() {

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }
            //Check if token really started with @, else we don't have a valid token
            if (i < 1 || text.charAt(i - 1) != '@') {
                return cursor;
            }

            // The mention suggestion adapter is attached the first time a real '@' token is found,
            // so suggestions are tied to starting a mention.
            if (text.charAt(i - 1) == '@' && !mentionAdapter.equals(commentInput.getAdapter())) {
                commentInput.setAdapter(mentionAdapter);
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text;
            } else {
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
     * Binds the tokenizer and the emoji panel to the comment input inside fl_root. It runs on
     * every successful load, so the EmojIconActions and listeners are rebuilt each time.
     */
    private void initEmojiInput() {

        ImageView emojiButton = (ImageView) findViewById(R.id.emojicons);
        FrameLayout rootView = (FrameLayout) findViewById(R.id.fl_root);
        commentInput = (MultiAutoCompleteTextViewEx) findViewById(R.id.comment_input);
        commentInput.setTokenizer(mentionTokenizer);
        emojiActions =
                new EmojIconActions(this, rootView, commentInput, emojiButton, getResources()
                        .getColor(R.color.emojIcon_actions_icon_pressed_color), getResources()
                        .getColor(R.color.emojIcon_actions_tabs_color), getResources().getColor(R
                        .color.emojIcon_actions_background_color));
        emojiActions.setUseSystemEmoji(false);
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                emojiActions.closeEmojIcon();
                // Returning false lets the text view still handle the touch itself, such as focus
                // and cursor placement.
                return false;
            }
        });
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
                // The keyboard is requested before the emoji panel is shown.
                showKeyboard();
                emojiActions.ShowEmojIcon();
            }
        });
    }

    private void loadPost() {
        // The view and layout are created once and reused. setContentView here replaces the layout
        // set in onCreate, so retry_btn is looked up in the new hierarchy.
        if (postView == null) {
            postView = new PostCompleteView(this);
        }
        if (stateLayout == null) {
            stateLayout = new ContentLayout(this);
            stateLayout.setContentView(postView);
            setContentView(stateLayout);
        }

        retryButton = (Button) findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry re-sends the same request with the current postId through the same
                // callback.
                KowsarnetServiceApi.getInstance().loadUserAsync(postId, postCallback);
            }
        });

        if (mentionAdapter == null) {
            mentionAdapter = new UserSuggestionAdapter(this);
        }

        stateLayout.showLoading("");

        try {
            // The id falls back to the URI path. For a path /a/b/123, the segments are [a, b, 123]
            // and postId becomes 123. Fewer than three segments or a non-numeric third segment
            // throws, which is caught and closes the activity.
            postId = getIntent().getIntExtra("post_id", 0);
            if (postId < 1) {

                postUri = getIntent().getData();

                if (postUri != null) {
                    String scheme = postUri.getScheme();
                    String host = postUri.getHost();
                    List<String> params = postUri.getPathSegments();
                    String staticPost = params.get(0);
                    String publicSign = params.get(1);
                    // the third path segment holds the post id
                    String postIdStore = params.get(2);
                    postId = new Integer(postIdStore);

                }

            }
            // Without an extra or a URI, the request is still sent with postId 0.
            KowsarnetServiceApi.getInstance().loadUserAsync(postId, postCallback);

        } catch (Exception ex) {
            finish();
            ex.printStackTrace();
        }
        if (ApiUrls.debugMode)
            Log.e("LOG", "postId: " + postId);
        try {
            // EventBus throws if the subscriber is registered twice or has no handler methods; the
            // catch keeps that from crashing the screen.
            EventBus.getDefault().register(eventSubscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before the first successful load because commentInput is still null then.
     * SHOW_IMPLICIT asks for the soft keyboard as a non-forced request.
     */
    private void showKeyboard() {
        try {
            if (commentInput != null) {
                commentInput.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shown only until loadPost swaps in the ContentLayout.
        setContentView(R.layout.grid_list_with_loading_footer);
        loadPost();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_overflow, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(eventSubscriber);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu) {
            // The menu acts on the post currently held by postView and is anchored to the view
            // whose id matches the menu item.
            NavigationUtils.showPostMenu(this, postView.getData(), findViewById(item.getItemId()));
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * EventBus delivers onEventMainThread calls on the UI thread. Each handler first compares ids
     * with the displayed post, so events about other posts are ignored.
     */
    private Object eventSubscriber = new Object() {
        @SuppressLint("SetTextI18n")
        public void onEventMainThread(SelectionHolder entry) {
            try {
                if (entry.getPost().getId() == postView.getData().getId()) {
                    switch (entry.getAction()) {
                        case ADD:
                            if (entry.getTarget() != null && entry.getTarget()
                                    .getUserName() != null) {
                                // Appends the picked user as a mention and moves the cursor to the
                                // end. For example, text "hi" and user "ali" become "hi @ali ".
                                String mention = "@" + entry.getTarget().getUserName();
                                commentInput.setText(commentInput.getText() + " " + mention + " ");
                                commentInput.setSelection(
                                        commentInput.getText().toString().length());
                            }
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onEventMainThread(PostActionEntry entry) {
            if (entry.getPost().getId() == postView.getData().getId()) {
                switch (entry.getAction()) {
                    // Removal of this post closes the screen, while an edit redraws it with the
                    // event's post.
                    case REMOVE:
                        finish();
                        break;
                    case EDIT:
                        postView.updatePost(entry.getPost());
                        break;
                    default:
                        break;
                }
            }
        }

        public void onEventMainThread(ItemEdit entry) {
            // Comment-level changes arrive here. The event's owner is handed to the view to add,
            // refresh or drop the matching comment.
            if (entry.getItem().getId() == postView.getData().getId()) {
                switch (entry.getMode()) {
                    case ADD:
                        postView.onCommentChanged(entry.getOwner());
                        break;
                    case EDIT:
                        postView.refreshCommentView(entry.getOwner());
                        break;
                    case REMOVE:
                        postView.onCommentRemoved(entry.getOwner());
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
