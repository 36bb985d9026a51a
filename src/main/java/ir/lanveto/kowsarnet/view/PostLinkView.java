/*
 * Previews a link attached to a post: title, description, favicon, and a switcher over candidate
 * images. The switcher is stepped with left and right arrows and labeled with a current/total
 * counter. setData fills the view from a LinkPreview paired with an ImageSearchResult.
 * setDataForEdit fills it from a LinkPreview2 with a single image and a separate web image
 * section. The description and the web image can each be removed after a confirm dialog; flags
 * read through isDescriptionRemoved and isImgWebRemoved record the removals, and getImageUrl
 * reports the image the switcher currently shows.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.service.domain.LinkPreview2;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.widget.ImageSwitcher;
import ir.lanveto.kowsarnet.widget.RespectiveImageView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

public class PostLinkView extends FrameLayout {

    private final TextView titleView;
    private final TextView descriptionView;
    private final ImageSwitcher imageSwitcher;
    private final ImageView iconView;
    /**
     * Set only by setData and returned by getData. setDataForEdit leaves it untouched, so it stays
     * null for a view filled only that way.
     */
    private Pair<LinkPreview, ImageSearchResult> data;

    private Context context;

    private ImageButton removeDescriptionButton;
    private ImageButton removeImgWebButton;
    private LinearLayout descriptionLayout;
    private LinearLayout imgWebLayout;
    private RespectiveImageView imgWebView;
    private TextViewEx pictureCountView;

    public boolean isDescriptionRemoved() {
        return descriptionRemoved;
    }

    public boolean isImgWebRemoved() {
        return imgWebRemoved;
    }

    /**
     * These flags are only ever set to true, after a positive confirmation. Nothing here clears
     * them, so a view that is filled again keeps its earlier removals.
     */
    private boolean descriptionRemoved;
    private boolean imgWebRemoved;

    public PostLinkView(Context context) {
        this(context, null);
    }

    public PostLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.post_link_view, this);
        this.context = this.getContext();
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.attachment_description);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
        iconView = (ImageView) findViewById(R.id.attachment_icon_view);
        removeDescriptionButton = (ImageButton) findViewById(R.id.remove_description);
        removeImgWebButton = (ImageButton) findViewById(R.id.remove_img_web);
        descriptionLayout = (LinearLayout) findViewById(R.id.ln_description);
        imgWebLayout = (LinearLayout) findViewById(R.id.ln_img_web);
        imgWebView = (RespectiveImageView) findViewById(R.id.img_web);
        pictureCountView = (TextViewEx) findViewById(R.id.picture_count);

        // The arrows are not kept in fields; updatePictureControls looks them up by id each time.
        findViewById(R.id.imgLeft).setOnClickListener(clickListener);
        findViewById(R.id.imgRight).setOnClickListener(clickListener);
        removeDescriptionButton.setOnClickListener(clickListener);
        removeImgWebButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imgLeft:
                    setSwitcherNextItem(false);
                    break;
                case R.id.imgRight:
                    setSwitcherNextItem(true);
                    break;
                case R.id.remove_description:
                    // The dialog is dismissed for any button, but the description is hidden and
                    // flagged only for the positive one.
                    AlertDialogs.showConfirmDialogById(context, R.string.delete_item_confirm_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        descriptionRemoved = true;
                                        descriptionLayout.setVisibility(GONE);
                                    }
                                }
                            })
                            .show();
                    break;
                case R.id.remove_img_web:
                    // Same confirm flow as for the description, applied to the web image section.
                    AlertDialogs.showConfirmDialogById(context, R.string.delete_item_confirm_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        imgWebRemoved = true;
                                        imgWebLayout.setVisibility(GONE);
                                    }
                                }
                            })
                            .show();
                    break;
            }
        }
    };

    private void updatePictureControls(List<String> imageUrls) {
        // The arrows and the counter appear only when there is more than one URL. With zero or one
        // URL they are GONE, though the counter text is still refreshed.
        if (imageUrls.size() > 1) {
            this.findViewById(R.id.imgLeft).setVisibility(VISIBLE);
            this.findViewById(R.id.imgRight).setVisibility(VISIBLE);
            pictureCountView.setVisibility(VISIBLE);
        } else {
            this.findViewById(R.id.imgLeft).setVisibility(GONE);
            this.findViewById(R.id.imgRight).setVisibility(GONE);
            pictureCountView.setVisibility(GONE);
        }
        updatePictureCount();
    }

    private void updatePictureCount() {
        // Built from the switcher's own index and size; for example, index 2 with 5 images gives
        // "2/5".
        pictureCountView.setText(imageSwitcher.getCurrentIndex() + "/" + imageSwitcher.getSize());
    }

    private void setSwitcherNextItem(boolean vl) {
        // true steps forward and false steps back, and the counter is refreshed after either. Any
        // exception is printed and swallowed, so a failed step skips the counter update.
        try {
            if (imageSwitcher != null) {
                if (vl)
                    imageSwitcher.showNextImage();
                else
                    imageSwitcher.showPreviousImage();
                updatePictureCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Pair<LinkPreview, ImageSearchResult> getData() {
        return data;
    }

    public void setData(Pair<LinkPreview, ImageSearchResult> data) {
        // data.second must be non-null, since its URLs go to the switcher first. Title and
        // description are shown and filled only when data.first reports success; otherwise both
        // are GONE and the favicon is not loaded. The pair is stored last.
        List<String> urls = data.second.getImageUrls();
        imageSwitcher.setData(urls);
        updatePictureControls(urls);
        if (data.first.isSuccess()) {
            titleView.setVisibility(VISIBLE);
            descriptionView.setVisibility(VISIBLE);
            titleView.setText(data.first.getTitle());
            descriptionView.setText(data.first.getDescription());
            ImageLoader.loadImage(context, iconView, data.first.getFavoriteIconUrl(), -1);
        } else {
            titleView.setVisibility(GONE);
            descriptionView.setVisibility(GONE);
        }
        this.data = data;
    }


    public void setDataForEdit(LinkPreview2 data) {
        // Wraps the one image URL in a list, so the switcher holds exactly one entry here, even
        // when the URL is null or empty, and the arrows and counter stay hidden.
        List<String> urls = new ArrayList<>();
        urls.add(data.getImageUrl());
        imageSwitcher.setData(urls);
        updatePictureControls(urls);
        titleView.setText(data.getLinkTitle());
        ImageLoader.loadImage(context, iconView, data.getFaviconUrl(), -1);
        String temp = data.getDescription();
        // With a null or empty description, only the remove button is hidden; descriptionView
        // keeps whatever text it had before.
        if (temp == null || temp.equals("")) {
            removeDescriptionButton.setVisibility(GONE);

        } else {
            descriptionView.setText(temp);
            removeDescriptionButton.setVisibility(VISIBLE);
        }

        temp = data.getImageUrl();
        // With no image URL the whole web image section is hidden. Otherwise the image view gets
        // its size before the Master-size image loads, and the favicon is loaded again from its
        // Master-size URL.
        if (temp == null || temp.equals("")) {
            imgWebLayout.setVisibility(GONE);
        } else {
            imgWebView.setImageSize(data.getImageWidth(), data.getImageHeight());
            ImageLoader.loadImage(context, imgWebView, data.getImageUrl(ImageSize.Master), -1);
            ImageLoader.loadImage(context, iconView, data.getFaviconUrl(ImageSize.Master), -1);
            imgWebLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the URL the switcher currently shows, which changes as the arrows are used.
     */
    public String getImageUrl() {
        return imageSwitcher.getCurrentImageUrl();
    }


}
