/*
 * Builds a full-screen gallery from the intent's parallel arrays. Each url becomes one child of
 * the ImageFlipper, in array order. The flipper's flip callback keeps a "position/total" counter
 * in step with the child on screen. The activity closes at once when no url array came with the
 * intent.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageExtension;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.view.GifDownloadView;
import ir.lanveto.kowsarnet.widget.ImageFlipper;

/**
 * Shows the pictures of an image post over the whole screen, one at a time. PostImageView passes
 * them as parallel arrays: "post_images" (urls), "post_images_id", "post_images_type" (extensions),
 * "post_images_gif_animate", "post_images_size", and the post itself as JSON in "post_post".
 * Animated GIFs are shown by GifDownloadView, which downloads them before playing.
 */
public class FullPostImageActivity extends BaseActivity {

    private ImageFlipper imageFlipper;
    private TextView pageCounter;

    /**
     * Runs when a flip has finished, so the counter reads the child that is now displayed rather
     * than the one being left.
     */
    private ImageFlipper.OnFlipListener flipListener = new ImageFlipper.OnFlipListener() {
        @Override
        public void onFlipFinished() {
            updatePageCount();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_full_post_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageFlipper = (ImageFlipper) findViewById(R.id.image_flipper);
        pageCounter = (TextView) findViewById(R.id.picture_count);
        imageFlipper.setAutoPlay(false);
        imageFlipper.setOnFlipListener(flipListener);

        String[] urls = getIntent().getStringArrayExtra("post_images");
        String[] ids = getIntent().getStringArrayExtra("post_images_id");
        String[] types = getIntent().getStringArrayExtra("post_images_type");
        String[] animated = getIntent().getStringArrayExtra("post_images_gif_animate");
        String[] sizes = getIntent().getStringArrayExtra("post_images_size");
        Post post = KowsarnetServiceApi.getGson().fromJson(getIntent().getStringExtra("post_post"), Post.class);

        // Only the url array is checked; the others are read at the same index, so each needs at
        // least urls.length entries.
        if (urls == null) {
            finish();
            return;
        }
        for (int i = 0; i < urls.length; i++) {
            // A GIF goes to GifDownloadView only when its animate flag parses as true. A null or
            // any other flag string gives false, so a still GIF is loaded like any other picture.
            if (ImageExtension.GIF.toString().equals(types[i]) && Boolean.parseBoolean(animated[i])) {
                GifDownloadView gifView = new GifDownloadView(this);
                gifView.bind(urls[i], ids[i], sizes[i], post);
                imageFlipper.addView(gifView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImage(this, image, urls[i], -1);
                imageFlipper.addView(image, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        // With one picture a counter of "1/1" says nothing, so it is hidden.
        pageCounter.setVisibility(urls.length > 1 ? TextView.VISIBLE : TextView.GONE);
        // Sets the counter for the child shown at start; each later change comes from
        // flipListener.
        updatePageCount();
    }

    /**
     * Shows a 1-based position, e.g. the second of three shows "2/3".
     */
    private void updatePageCount() {
        pageCounter.setText((imageFlipper.getDisplayedChild() + 1) + "/" + imageFlipper.getChildCount());
    }
}
