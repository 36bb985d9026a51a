/*
 * Shows six reaction images (like, love, haha, wow, sad, angry), each with an animated Keyframes
 * drawable deserialized from a JSON asset. Tapping one posts an ItemSourceHolder to the default
 * EventBus. The holder carries the post last given to setData, the matching Reaction2 and
 * EventType.ADD; before setData is called, the post in the event is null. Animations start as soon
 * as they are bound, stop when the view leaves the window, and start again when it is attached.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemSourceHolder;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.Reaction2;

import java.io.IOException;
import java.io.InputStream;

public class LikeButtonView extends FrameLayout {

    private ImageView likeView;
    private ImageView loveView;
    private ImageView hahaView;
    private ImageView wowView;
    private ImageView sadView;
    private ImageView angryView;

    private Context context;
    private com.facebook.keyframes.model.KFImage composition;
    private Post target;

    public LikeButtonView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Opens the named asset and deserializes it into a KFImage. On an IOException the stack trace
     * is printed and null is returned. The finally block closes the stream on both paths and
     * ignores a failure while closing, so that failure cannot replace the result.
     */
    private com.facebook.keyframes.model.KFImage loadComposition(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            return com.facebook.keyframes.deserializers.KFImageDeserializer.deserialize(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }
        return null;
    }

    /**
     * Inflates the layout into this view, attaches the shared click listener to all six images and
     * binds one animation per image. The listener field is already set here, because field
     * initializers run before the constructor body that calls this method.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.like_button_view, this, true);
        likeView = (ImageView) findViewById(R.id.imgLike);
        loveView = (ImageView) findViewById(R.id.imgLove);
        hahaView = (ImageView) findViewById(R.id.imgHaha);
        wowView = (ImageView) findViewById(R.id.imgWow);
        sadView = (ImageView) findViewById(R.id.imgSad);
        angryView = (ImageView) findViewById(R.id.imgAngry);
        likeView.setOnClickListener(clickListener);
        loveView.setOnClickListener(clickListener);
        hahaView.setOnClickListener(clickListener);
        wowView.setOnClickListener(clickListener);
        sadView.setOnClickListener(clickListener);
        angryView.setOnClickListener(clickListener);

        bindAnimation(likeView, loadComposition("Like.json"));
        bindAnimation(loveView, loadComposition("Love.json"));
        bindAnimation(hahaView, loadComposition("Haha.json"));
        bindAnimation(wowView, loadComposition("Wow.json"));
        bindAnimation(sadView, loadComposition("Sad.json"));
        bindAnimation(angryView, loadComposition("Anger.json"));
    }

    /**
     * Builds and starts the drawable for one image. Each call overwrites the composition field, so
     * after initViews that field holds the last one bound, from Anger.json. The frame rate is
     * capped at 60, and the drawable is started before it is attached to the image view.
     */
    private void bindAnimation(ImageView imageView, com.facebook.keyframes.model.KFImage composition) {
        resetState();
        this.composition = composition;
        com.facebook.keyframes.KeyframesDrawableBuilder builder = new com.facebook.keyframes.KeyframesDrawableBuilder();
        builder.withImage(this.composition);
        builder.withMaxFrameRate(60);

        com.facebook.keyframes.KeyframesDrawableBuilder.ExperimentalFeatures result = builder.withExperimentalFeatures();
        final com.facebook.keyframes.KeyframesDrawable drawable = result.build();
        startAnimation(drawable);

        // software layer
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(drawable);
        // setImageAlpha exists from API 16 on. On those versions the animated image starts fully
        // opaque; on older ones it stays visible.
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.setImageAlpha(255);
        }
    }

    /**
     * Maps the tapped view's id to a Reaction2 and publishes it with the current target. An id
     * outside the six cases posts nothing. The field is public, so other code can attach the same
     * listener.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgLike:
                    EventBus.getDefault().post(new ItemSourceHolder(target, Reaction2.Like, EventType.ADD));
                    break;
                case R.id.imgLove:
                    EventBus.getDefault().post(new ItemSourceHolder(target, Reaction2.Love, EventType.ADD));
                    break;
                case R.id.imgHaha:
                    EventBus.getDefault().post(new ItemSourceHolder(target, Reaction2.Haha, EventType.ADD));
                    break;
                case R.id.imgWow:
                    EventBus.getDefault().post(new ItemSourceHolder(target, Reaction2.Wow, EventType.ADD));
                    break;
                case R.id.imgSad:
                    EventBus.getDefault().post(new ItemSourceHolder(target, Reaction2.Sad, EventType.ADD));
                    break;
                case R.id.imgAngry:
                    EventBus.getDefault().post(new ItemSourceHolder(target, Reaction2.Angry, EventType.ADD));
                    break;
            }
        }
    };

    private void startAnimation(com.facebook.keyframes.KeyframesDrawable drawable) {
        drawable.startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAnimationsRunning(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops every animation before the superclass runs its detach work.
        setAnimationsRunning(false);
        super.onDetachedFromWindow();
    }

    /**
     * Each drawable is stopped first and, when running is true, started again, so an attach always
     * starts from a stopped drawable. Images that are null, or that hold a drawable of another
     * type, are skipped.
     */
    private void setAnimationsRunning(boolean running) {
        ImageView[] views = {likeView, loveView, hahaView, wowView, sadView, angryView};
        for (ImageView view : views) {
            if (view != null && view.getDrawable() instanceof com.facebook.keyframes.KeyframesDrawable) {
                com.facebook.keyframes.KeyframesDrawable drawable = (com.facebook.keyframes.KeyframesDrawable) view.getDrawable();
                drawable.stopAnimation();
                if (running) {
                    startAnimation(drawable);
                }
            }
        }
    }

    /**
     * Sets the post that later reaction events refer to; each call replaces the stored reference.
     */
    public void setData(Post data) {
        this.target = data;
    }

    private void resetState() {
    }
}
