/*
 * Vertical, padded list of a media post's attachments, with one view per FileInfo built by
 * ItemViewFactory from that attachment's fields and the post.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.FileInfo;
import ir.lanveto.kowsarnet.service.domain.MediaPost;
import ir.lanveto.kowsarnet.service.domain.Post;

import java.util.List;

public class MediaItemsView extends LinearLayout {

    public MediaItemsView(Context context) {
        this(context, null);
    }

    public MediaItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_medium);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Any post that is not a MediaPost throws. Views are cleared first, so binding again replaces
     * the list rather than appending to it. Null attachments leave the list empty.
     */
    public void setData(Post item) {
        if (!(item instanceof MediaPost)) throw new IllegalArgumentException("this post is not a Media post");
        removeAllViews();

        List<FileInfo> attachments = ((MediaPost) item).getAttachments();
        if (attachments != null) {
            for (FileInfo a : attachments) {
                View attachmentView = ItemViewFactory.getInstance().createAttachmentView(getContext(),
                        a.getId(), a.getTitle(), a.getUrl(), a.getImageUrl(), a.getType(), a.getDownloadCount(),
                        a.getSize(), a.getImageWidth(), a.getImageHeight(), a.getSizeInBytes(), item, a.getFileName(), a.isInQueue());
                // Each attachment spans the full width and wraps its own height.
                addView(attachmentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
