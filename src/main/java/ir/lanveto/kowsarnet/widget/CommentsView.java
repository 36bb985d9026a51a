package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.view.CommentSimpleView;

/**
 * The comments shown under a post in the feed: one CommentSimpleView per comment, top to bottom.
 */
public class CommentsView extends LinearLayout {

    public CommentsView(Context context) {
        super(context);

        setOrientation(VERTICAL);
    }

    /**
     * Replaces the comments shown before.
     */
    public void setData(List<Comment> comments) {
        removeAllViews();
        for (Comment comment : comments) {
            CommentSimpleView commentView = new CommentSimpleView(getContext());
            commentView.setComment(comment);
            addView(commentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
