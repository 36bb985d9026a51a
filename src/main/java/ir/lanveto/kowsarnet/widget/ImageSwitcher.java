package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import ir.lanveto.kowsarnet.util.ImageLoader;

/**
 * Shows one image of a list of image URLs at a time, fading from one to the next; the shared link
 * preview lets the user pick its picture with it. Positions wrap around at both ends.
 */
public class ImageSwitcher extends android.widget.ImageSwitcher {
    private final List<String> urls = new ArrayList<>();
    private int index;

    public ImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    /**
     * Shows the first image of the list; an empty list clears the image.
     */
    public void setData(List<String> imageUrls) {
        urls.clear();
        urls.addAll(imageUrls);
        index = 0;
        if (urls.isEmpty()) {
            setImageDrawable(null);
        } else {
            showImage();
        }
    }

    public void showNextImage() {
        if (urls.size() > 1) {
            index = (index + 1) % urls.size();
            showImage();
        }
    }

    public void showPreviousImage() {
        if (urls.size() > 1) {
            index = (index + urls.size() - 1) % urls.size();
            showImage();
        }
    }

    /**
     * The position of the shown image counted from 1, as its counter shows it ("2/5"); 0 when
     * there is none.
     */
    public int getCurrentIndex() {
        return urls.isEmpty() ? 0 : index + 1;
    }

    public int getSize() {
        return urls.size();
    }

    public String getCurrentImageUrl() {
        return urls.isEmpty() ? null : urls.get(index);
    }

    private void showImage() {
        ImageLoader.loadImage(getContext(), (ImageView) getNextView(), urls.get(index), -1);
        showNext();
    }
}
