/*
 * Lets the user rewrite the text of an existing post. onCreate sets the layout and calls
 * initViews2 to wire the send button, the mention tokenizer and the emoji panel. It then parses
 * the post from the JSON "post" extra, puts its pure content in the text box and keeps it as
 * originalText. A TextWatcher added after that enables send only while the text differs from
 * originalText. Sending runs an EditPost PostActionTask with the new text and closes the screen
 * when the task reports true.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PostActionTask;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostAction;
import ir.lanveto.kowsarnet.widget.MultiAutoCompleteTextViewEx;

import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

public class PostEditActivity extends BaseDrawerActivity {

    private MultiAutoCompleteTextViewEx commentInput;
    private EmojIconActions emojiActions;
    private UserSuggestionAdapter mentionAdapter;
    private ImageView sendButton;
    private Post post;
    /**
     * Baseline for both the send button state and the submit check; it is set once in onCreate.
     */
    private String originalText;
    /**
     * Mention tokenizer: a token starts just after the nearest '@' before the cursor and ends at
     * the next space.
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
            // Walks back to the character after the nearest '@'. For "ok @sa" with the cursor at
            // 6, it returns 4. Without an '@', it returns the cursor, so there is no token.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }
            //Check if token really started with @, else we don't have a valid token
            if (i < 1 || text.charAt(i - 1) != '@') {
                return cursor;
            }

            // mentionAdapter is created in initViews2 before this tokenizer is set, so it is
            // non-null by the time typing triggers this.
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
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the send_post view triggers a submit.
            if (v.getId() == R.id.send_post) {
                submitEdit();
            }
        }
    };

    private void submitEdit() {
        // Unchanged text sends nothing, so an edit request goes out only for real changes.
        if (!commentInput.getText().toString().equals(originalText)) {
            Bundle extras = new Bundle();
            extras.putString("post_content", commentInput.getText().toString());
            PostAction action;
            // action is assigned inline so the progress message comes from the same EditPost
            // action that the task runs.
            new PostActionTask(post,
                    action = PostAction.EditPost,
                    extras).runWithMessageAndCallback(this, action.getProgressMessage(null),
                    new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception ex, Boolean result) {
                            // The screen closes only on a true result; otherwise it stays open
                            // with the edited text for another try.
                            if (result) {
                                finish();
                            }
                        }
                    });
        }
    }


    /**
     * Wires the send button, mention tokenizer and emoji panel. It must run before the post text
     * is set in onCreate, since that uses commentInput.
     */
    private void initViews2() {
        commentInput = (MultiAutoCompleteTextViewEx) findViewById(R.id.comment_input);
        sendButton = (ImageView) findViewById(R.id.send_post);
        sendButton.setOnClickListener(sendClickListener);

        // The adapter must exist before typing starts, because the tokenizer attaches it on the
        // first '@' token.
        mentionAdapter = new UserSuggestionAdapter(this);
        ImageView emojiButton = (ImageView) findViewById(R.id.emojicons);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.ln_root);
        // This second lookup replaces the earlier one, so the tokenizer, emoji panel, watcher and
        // text all bind to post_text.
        commentInput = (MultiAutoCompleteTextViewEx) findViewById(R.id.post_text);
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
                // Returning false leaves the touch to the text view's own handling.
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
                emojiActions.ShowEmojIcon();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.edit_post);

        setContentView(R.layout.post_edit_activity);

        initViews2();
        // A missing "post" extra or bad JSON would make the next line fail, so the activity
        // expects a serialized Post in the intent.
        post = KowsarnetServiceApi.getGson().fromJson(
                getIntent().getStringExtra("post"),
                Post.class);
        originalText = post.getPureContent();
        // The text is set before the TextWatcher is added, so loading it does not trigger the
        // watcher. The button's first state comes from the layout.
        commentInput.setText(originalText);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing back to exactly the original text disables send again; any other change
                // enables it.
                if (!s.toString().equals(originalText)) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

}
