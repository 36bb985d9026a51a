/*
 * Shows the link preview of a shared post: image, favicon, clickable title and description, all
 * taken from the post's first attachment. setData() fills the views and stores the link in url,
 * which both the image's click listener and the title's URLSpan open. A post without attachments
 * leaves the views as they were.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.LinkPreview2;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.SharedPost;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.widget.RespectiveImageView;

import java.util.List;

public class SharedPostView extends FrameLayout {

    private RespectiveImageView attachmentImage;
    private ImageView attachmentIcon;
    private TextView linkTitle;
    private TextView description;
    /**
     * Link of the first attachment from the last setData() call; read when the image is tapped.
     */
    private String url;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.attachment_image:
                    // Opens the link with an ACTION_VIEW intent, so whichever app handles the URI
                    // scheme receives it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(browserIntent);
                    break;
            }
        }
    };

    public SharedPostView(Context context) {
        this(context, null);
    }

    public SharedPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharedPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.post_shared_view, this);

        attachmentImage = (RespectiveImageView) findViewById(R.id.attachment_image);
        attachmentImage.setOnClickListener(clickListener);

        attachmentIcon = (ImageView) findViewById(R.id.attachment_icon_view);
        linkTitle = (TextView) findViewById(R.id.attachment_link_title);
        linkTitle.setMovementMethod(LinkMovementMethod.getInstance());
        linkTitle.setLinksClickable(true);

        description = (TextView) findViewById(R.id.attachment_description);
    }

    public void setData(Post post) {
        // Only SharedPost instances are accepted; any other post type throws
        // IllegalArgumentException.
        if (!(post instanceof SharedPost))
            throw new IllegalArgumentException("this post is not shared post");

        List<LinkPreview2> attachments = ((SharedPost) post).getAttachments();
        if (attachments != null && attachments.size() > 0) {
            // Only the first attachment is shown; any others are ignored.
            LinkPreview2 linkPreview = attachments.get(0);
            url = linkPreview.getLink();

            // The image is shown only for a non-null, non-empty image URL. Its declared width and
            // height are passed to the view before the load starts.
            if (linkPreview.getImageUrl() != null && !linkPreview.getImageUrl().equals("")) {
                attachmentImage.setImageSize(linkPreview.getImageWidth(), linkPreview.getImageHeight());
                ImageLoader.loadImage(getContext(), attachmentImage, linkPreview.getImageUrl(ImageSize.Master), -1);
                attachmentImage.setVisibility(VISIBLE);
            } else {
                attachmentImage.setVisibility(GONE);
            }

            // Without a favicon URL the icon is not reloaded and keeps whatever image it already
            // had.
            if (linkPreview.getFaviconUrl() != null) {
                ImageLoader.loadImage(getContext(), attachmentIcon, linkPreview.getFaviconUrl(ImageSize.Master), -1);
            }

            // A null title becomes empty text, and the URLSpan then covers zero characters, so
            // nothing is clickable. With a title, the whole title is one link to url, made
            // tappable by the movement method set in the constructor.
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(linkPreview.getLinkTitle() != null ? linkPreview.getLinkTitle() : "");

            ClickableSpan clickSpan = new URLSpan(url);
            spanBuilder.setSpan(clickSpan, 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkTitle.setText(spanBuilder);

            description.setText(linkPreview.getDescription());
        }
    }
}
