/*
 * Shows one advertisement image, either as a downloadable animated GIF view or as a plain fitted
 * image, inside a container that is rebuilt on every setData call. Tapping the root layout or the
 * link icon routes the ad's link through NavigationUtils and starts the resulting activity. The
 * link icon is shown only when the ad has a non-empty link. The ad stored by setData is the state
 * that the click path later reads, so setData must run before a tap can do anything.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageInfo;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class AdvertisementView extends FrameLayout implements DataView<ImageInfo> {

    private LinearLayout rootLayout;
    private LinearLayout imageContainer;
    private ImageView imageView;
    private GifDownloadView postView;
    private ImageView linkImage;
    /**
     * Set by setData and read by openLink on click; null until the first bind.
     */
    private ImageInfo adData;
    private Context context;


    public AdvertisementView(Context context) {
        this(context, null);
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertisementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        this.context = context;

        // Inflates the layout into this FrameLayout itself, so the findViewById calls below search
        // the inflated children.
        inflate(context, R.layout.advertisement_view, this);

        rootLayout = (LinearLayout) findViewById(R.id.ln_root);
        imageContainer = (LinearLayout) findViewById(R.id.lnImage);
        linkImage = (ImageView) findViewById(R.id.imgLink);
        TextViewEx moreTextView = (TextViewEx) findViewById(R.id.txtMore);

        rootLayout.setOnClickListener(clickListener);
        linkImage.setOnClickListener(clickListener);
    }

    /**
     * Shared by the root layout and the link icon. Both ids lead to openLink, so the whole ad is
     * tappable, not just the icon.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ln_root:
                case R.id.imgLink:
                    openLink();
                    break;

            }
        }
    };

    /**
     * Any exception is printed and swallowed, so a failed route leaves the screen unchanged. This
     * includes a tap before setData has stored an ad. A null intent from NavigationUtils also
     * means nothing is started.
     */
    private void openLink() {

        try {

            Intent intent = NavigationUtils.getIntentFromRouteLink(context, adData.getLink());
            if (intent != null) {
                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setData(ImageInfo adData) {
        this.adData = adData;
        // Clears the previous image view first so a reused view does not stack one image per bind.
        imageContainer.removeAllViews();
        // Animated images are shown through a downloadable GIF view, others as a plain image
        if (this.adData.isAnimated()) {
            // The Post passed to the GIF view carries only the ad's id; the id and byte size are
            // handed over as strings.
            Post p = new Post();
            p.setId(this.adData.getId());
            postView = new GifDownloadView(context);
            postView.bind(this.adData.getImageLink(), String.valueOf(this.adData.getId()), String.valueOf(
                    this.adData.getSizeInBytes()), p);
            imageContainer.addView(postView);
        } else {
            imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageContainer.addView(imageView);
            ImageLoader.loadImageAlt(context, imageView, this.adData.getImageLink(), -1);
        }

        // Null and empty links are treated alike: both hide the link icon.
        if (this.adData.getLink() == null || this.adData.getLink().equals(""))
            linkImage.setVisibility(View.GONE);
        else
            linkImage.setVisibility(View.VISIBLE);
    }

}
