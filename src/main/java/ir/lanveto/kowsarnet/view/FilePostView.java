/*
 * Lists the attachments of any post implementing AttachmentsHolder as a vertical column. Each
 * setData call clears the children, then adds one full-width row per image, built from its
 * master-size URL, followed by one row per file. ItemViewFactory builds every row.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.AttachmentsHolder;
import ir.lanveto.kowsarnet.service.domain.FileAttachment;
import ir.lanveto.kowsarnet.service.domain.Image;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.Post;

import java.util.List;

public class FilePostView extends LinearLayout {

    /**
     * Holds the post from the latest setData call.
     */
    private AttachmentsHolder filePost;

    public FilePostView(Context context) {
        this(context, null);
    }

    /**
     * Set up in code rather than inflated: a vertical column with equal medium item padding on
     * every side.
     */
    public FilePostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_medium);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Throws IllegalArgumentException for posts that are not AttachmentsHolder; a null image or
     * file list is simply skipped.
     */
    public void setData(Post post) {
        if (!(post instanceof AttachmentsHolder)) {
            throw new IllegalArgumentException("this post is not a File post");
        }

        filePost = (AttachmentsHolder) post;
        // Clearing first stops a second setData call from stacking rows under the first.
        removeAllViews();

        List<Image> imageAttachments = filePost.getImageAttachments();
        if (imageAttachments != null) {
            for (Image image : imageAttachments) {
                addView(ItemViewFactory.getInstance().createLinkView(getContext(), image.getTitle(), image.getId(), image.getUrl(ImageSize.Master),
                        image.getWidth(), image.getHeight(), image.getExtension(), image.getName(),
                        image.getMimeType(), image.getSizeInBytes()),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        List<FileAttachment> fileAttachments = filePost.getFileAttachments();
        if (fileAttachments != null) {
            for (FileAttachment file : fileAttachments) {
                addView(ItemViewFactory.getInstance().createTextPostView(getContext(), file.getTitle(),
                        file.getId(), file.getUrl(), file.getSize(),
                        file.getDownloadCount(), file.getIcon(), file.getType(), file.getName(),
                        file.getMimeType(), file.getSizeInBytes(), post, file.getName()),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
