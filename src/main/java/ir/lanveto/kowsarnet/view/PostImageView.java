/*
 * Shows the images of an image post in a flipper, one child view per image: animated GIFs get a
 * GifDownloadView and all other images a plain ImageView. setData fills the flipper and records
 * the first image's width and height, which onMeasure uses to give the whole view that image's
 * proportions. A page counter such as "2/5" is refreshed after each flip. Tapping the flipper
 * opens FullPostImageActivity with the serialized post and each image's fields passed as parallel
 * string arrays.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.FullPostImageActivity;
import ir.lanveto.kowsarnet.service.domain.Image;
import ir.lanveto.kowsarnet.service.domain.ImageContent;
import ir.lanveto.kowsarnet.service.domain.ImageExtension;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.widget.ImageFlipper;

import java.util.ArrayList;
import java.util.List;

public class PostImageView extends FrameLayout {

    private ImageFlipper imageFlipper;
    /**
     * Set from the first image's height in setData; together with imageWidth it forms the
     * height-to-width ratio.
     */
    private int aspectRatio;
    private int imageWidth;
    private Post post;
    private TextView pageCounter;
    private ImageFlipper.OnFlipListener flipListener = new ImageFlipper.OnFlipListener() {
        @Override
        public void onFlipFinished() {
            updatePageCount();
        }
    };

    /**
     * The counter is one-based, so the second of five children shows "2/5"; any failure clears the
     * text.
     */
    private void updatePageCount() {
        try {
            int count = imageFlipper.getChildCount();
            int currentPage = imageFlipper.getDisplayedChild() + 1;
            pageCounter.setText(
                    (currentPage) + "/" + (count) + "");

        } catch (Exception e) {
            pageCounter.setText("");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the first image's proportions: height 400 and width 600 at a width of
        // 1080 give 0.667 × 1080 = 720. Before setData both fields are 0, so the float division
        // gives NaN and the cast yields height 0.
        float ratio = (float) aspectRatio / imageWidth;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (ratio * width);
        // EXACTLY fixes the height whatever height the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public PostImageView(Context context) {
        this(context, null);
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only on flipper taps when at least one child exists; post is an ImageContent
            // here because setData rejects anything else.
            if (v.getId() == R.id.image_flipper && imageFlipper.getChildCount() > 0) {
                List<Image> images = ((ImageContent) post).getImages();
                String[] imageList = new String[images.size()];
                String[] imageIdsList = new String[images.size()];
                String[] imageTypesList = new String[images.size()];
                String[] imageAnimateList = new String[images.size()];
                String[] imageSizesList = new String[images.size()];
                int index = 0;
                // The five arrays share indexes, so entry i in each one describes the same image.
                for (Image image : images) {
                    imageList[index] = image.getImageUrl();
                    imageIdsList[index] = String.valueOf(image.getId());
                    imageTypesList[index] = String.valueOf(image.getExtension());
                    imageAnimateList[index] = String.valueOf(image.isAnimated());
                    imageSizesList[index] = String.valueOf(image.getSizeInBytes());
                    index++;
                }
                // The post travels as Gson JSON, while the arrays carry each image's URL, id,
                // extension, animated flag and size as strings.
                Intent intent = new Intent(getContext(),
                        FullPostImageActivity.class)
                        .putExtra("post_post", KowsarnetServiceApi.getGson().toJson(post))
                        .putExtra("post_images", imageList)
                        .putExtra("post_images_id", imageIdsList)
                        .putExtra("post_images_type", imageTypesList)
                        .putExtra("post_images_gif_animate", imageAnimateList)
                        .putExtra("post_images_size", imageSizesList);
                getContext().startActivity(intent);
            }
        }
    };

    public PostImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PostImageView.inflate(context, R.layout.post_image_view, this);
        this.imageFlipper = (ImageFlipper) findViewById(R.id.image_flipper);
        this.pageCounter = (TextView) findViewById(R.id.picture_count);
        // The flip listener keeps the page counter current.
        imageFlipper.setOnFlipListener(flipListener);
        imageFlipper.setAutoPlay(false);
        imageFlipper.setOnScrollView(true);
        imageFlipper.setOnClickListener(clickListener);
    }

    /**
     * Replaces all children with views for the post's images. The old children are removed before
     * the empty check, so a post with no images leaves the flipper empty while the measured
     * proportions stay those of the previous post.
     */
    public void setData(Post post) {
        // Throws IllegalArgumentException for any post that is not an ImageContent.
        if (!(post instanceof ImageContent))
            throw new IllegalArgumentException("this post is not an image post");

        try {
            this.post = post;
            imageFlipper.removeAllViews();
            List<Image> images = ((ImageContent) post).getImages();
            if (images.size() == 0)
                return;

            List<String> image_urls = new ArrayList<>();
            List<String> image_types = new ArrayList<>();
            List<String> image_ids = new ArrayList<>();
            List<Boolean> image_animates = new ArrayList<>();
            List<Long> image_sizes = new ArrayList<>();
            for (int ii = 0; ii < images.size(); ii++) {
                image_types.add(images.get(ii).getExtension());
                image_ids.add(String.valueOf(images.get(ii).getId()));
                image_animates.add(images.get(ii).isAnimated());
                image_sizes.add(images.get(ii).getSizeInBytes());
                image_urls.add(images.get(ii).getImageUrl());
            }

            Image firstImage = images.get(0);
            imageWidth = firstImage.getWidth();
            aspectRatio = firstImage.getHeight();
            imageFlipper.setAutoPlay(false);


            for (int ii = 0; ii < image_urls.size(); ii++) {
                // Only GIFs flagged as animated get the download view; a still GIF is shown like
                // any other image.
                if (image_types.get(ii).equals(ImageExtension.GIF.toString()) && image_animates.get(ii)) {
                    GifDownloadView gifDownloadView = new GifDownloadView(getContext());
                    gifDownloadView.bind(image_urls.get(ii), image_ids.get(ii), String.valueOf(image_sizes.get(ii)), post);
                    gifDownloadView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    imageFlipper.addView(gifDownloadView, new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    ImageView postImage = new ImageView(getContext());
                    postImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // Adjusted bounds with FIT_CENTER keep each image's proportions within the
                    // full width.
                    postImage.setAdjustViewBounds(true);
                    postImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.loadImage(getContext(), postImage, image_urls.get(ii), -1);
                    imageFlipper.addView(postImage, new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
            // The counter shows only when there is more than one image.
            if (image_urls.size() > 1)
                pageCounter.setVisibility(VISIBLE);
            else
                pageCounter.setVisibility(GONE);

            updatePageCount();

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
