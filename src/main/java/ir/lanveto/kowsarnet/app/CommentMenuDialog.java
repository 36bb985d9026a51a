/*
 * Shows a menu of actions for one comment on a post and runs the chosen one. A caller builds the
 * dialog, then calls bindActions with the post, the comment and an action list. bindActions copies
 * that list, appends Report, and fills typesLayout with one row per action; a row's click
 * dismisses the dialog and branches on the action id. While the dialog is registered, an EventBus
 * listener swaps in newer post and comment objects that are equal to the held ones, so the click
 * handlers act on the latest instances.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.DomainActionTask;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.SelectionHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.CommentAction;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.CountlyParams;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CommentMenuItemView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public class CommentMenuDialog extends ButtonAlertDialog {

    private Context context;
    private LinearLayout typesLayout;

    private Post post;
    private Comment selectedComment;
    private List<CommentAction> actions = new ArrayList<>();

    /**
     * Both subscriber methods run on the main thread. Equality decides a match, and the event's
     * object then replaces the held one, so a later copy, report or edit uses its current state;
     * events for other posts or comments are ignored.
     */
    private Object eventListener = new Object() {
        public void onEventMainThread(PostActionEntry value) {
            if (value.getPost().equals(post)) {
                CommentMenuDialog.this.post = value.getPost();
            }
        }

        public void onEventMainThread(ItemEdit value) {
            if (value.getOwner().equals(selectedComment))
                selectedComment = value.getOwner();
        }
    };


    /**
     * This is called after creation, to bind the menu choices
     */
    public CommentMenuDialog bindActions(Post post, Comment comment, List<CommentAction> actions) {
        // A fresh list is used for each bind, so the caller's list is never modified here.
        this.post = null;
        this.selectedComment = null;
        this.actions = new ArrayList<>();

        this.post = post;
        this.selectedComment = comment;
        // The caller's entries are copied, so the Report entry added below stays in this dialog's
        // own list.
        if (actions != null) this.actions.addAll(actions);

        // Logs the caller's list as JSON, before Report is appended.
        if (ApiUrls.debugMode) {
            Log.e("LOG", "commentActions!!!!!!!!: " + KowsarnetServiceApi.getGson().toJson(actions));
        }

        // Rows from an earlier bind are removed, so rebinding does not stack menus.
        typesLayout.removeAllViews();
        //add compulsory action
        addReportAction();
        if (this.actions != null && this.actions.size() > 0) {

            for (int i = 0; i < this.actions.size(); i++) {
                CommentMenuItemView item = new CommentMenuItemView(getContext());
                item.bind(this.post, this.selectedComment, this.actions.get(i));
                typesLayout.addView(item);
                // The handler looks the action up in this.actions by this index at click time.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first stops the dialog, which unregisters the event listener;
                        // an id not matched below only closes the menu.
                        CommentMenuDialog.this.dismiss();
                        switch (CommentMenuDialog.this.actions.get(position).getId()) {
                            case R.id.action_report:
                                NavigationUtils.reportComment(context, selectedComment);
                                break;

                            case R.id.action_copy:
                                Countly.sharedInstance().recordEvent(
                                        context.getResources().getString(R.string.copy_text),
                                        CountlyParams.getCountlyParams(context), 1);
                                // The legacy android.text clipboard service takes plain text; the
                                // copied text is the comment's getTextForEdit value.
                                ClipboardManager clipboard = (ClipboardManager)
                                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(selectedComment.getTextForEdit());
                                Toast toast = AppUtils.showLongToast(
                                        context,
                                        context.getResources().getString(R.string.copy_to_clipboard_msg));
                                toast.show();
                                break;
                            case R.id.action_edit:
                                NavigationUtils.editComment(context, post, selectedComment);
                                break;

                            case R.id.action_reply:
                                // Reply only posts a SelectionHolder for the post and the
                                // comment's owner with EventType.ADD; any subscriber to that event
                                // does the rest.
                                EventBus.getDefault().post(new SelectionHolder(post, selectedComment.getOwner(), EventType.ADD));
                                break;

                            case R.id.action_delete:
                                NavigationUtils.deleteComment(context, post, selectedComment);
                                break;

                            case R.id.action_comment_activity:
                                CommentsDialog.show(context, selectedComment.getId());
                                break;

                            case R.id.action_like:
                                // Like runs the action itself as a DomainActionTask, showing the
                                // action's own progress message for this comment.
                                DomainActionTask task = new DomainActionTask(
                                        post,
                                        selectedComment,
                                        CommentMenuDialog.this.actions.get(position)
                                );
                                task.runWithMessage(context, CommentMenuDialog.this.actions.get(position).getProgressMessage(selectedComment));
                                break;
                        }
                    }
                });
            }
        }
        return this;
    }

    /**
     * Report action is a compulsory action for all comments
     */
    private void addReportAction() {
        actions.add(CommentAction.Report);

    }

    /**
     * This constructor does not register eventListener.
     * bindActions depends on typesLayout.
     */
    public CommentMenuDialog(Context context) {
        // Unlike the themed constructor, this one sets no typeface, title text or cancel settings,
        // and the listener is first registered when the dialog starts.
        super(context);
        setContentView(R.layout.comment_menu_dialog);
        this.context = getContext();
        typesLayout = (LinearLayout) findViewById(R.id.types_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard is needed because the themed constructor already registered the listener, and
        // EventBus throws on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(eventListener)) EventBus.getDefault().register(eventListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Events posted while the dialog is stopped are missed; the next onStart registers again.
        EventBus.getDefault().unregister(eventListener);
    }

    public CommentMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.comment_menu_dialog);
        this.context = getContext();
        setTypeface2(AppUtils.getDefaultTypeface());
        // Registering at construction lets events arrive before the dialog first shows; onStart's
        // guard keeps this from doubling.
        EventBus.getDefault().register(eventListener);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        typesLayout = (LinearLayout) findViewById(R.id.types_layout);
        TextViewEx txtTitle = (TextViewEx) findViewById(R.id.txt_key);
        txtTitle.setText(this.context.getResources().getString(R.string.comment_menu_dialog_title) + "                 ");
    }

}
