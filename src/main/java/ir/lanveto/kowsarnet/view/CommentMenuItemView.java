/*
 * CommentMenuItemView is one entry of a comment's action menu. bind stores the comment and the
 * action, then asks the action for its display name for that comment; that name becomes the
 * entry's title, or the entry hides itself when the name is null or empty.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.CommentAction;
import ir.lanveto.kowsarnet.service.domain.Post;

public class CommentMenuItemView extends FrameLayout {

    private Comment comment;
    private CommentAction author;
    private TextView titleView;

    /**
     * A null action or an empty name sets the whole view GONE. If getDisplayName throws, the
     * exception is only printed and the visibility stays as it was.
     */
    private void updateTitle() {
        String text = null;
        try {

            if (author != null)
                text = author.getDisplayName(comment);

            if (text != null && !text.equals("")) {
                titleView.setText(text);
                setVisibility(VISIBLE);
            } else
                setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommentMenuItemView(Context context) {
        this(context, null);
    }

    public CommentMenuItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommentMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context = getContext();
        inflate(context, R.layout.comment_menu_item_view, this);
        titleView = (TextView) findViewById(R.id.item_title);

    }

    /**
     * Only the comment and the action feed the title. The post argument is not stored.
     */
    public void bind(Post post, Comment comment, CommentAction action) {
        this.comment = comment;
        this.author = action;
        updateTitle();
    }


}
