package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that keeps the proportions of the image it is told about: once setImageSize has
 * given the image's width and height, its height follows its width, so the space is right before
 * the image has loaded.
 */
public class RespectiveImageView extends AppCompatImageView {
    private int imageWidth;
    private int imageHeight;

    public RespectiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A size of 0 or less in either direction leaves the view measured as a plain image view.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getMeasuredWidth();
            // For example a 800x600 image in a 400 px wide view gives 300 px.
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        }
    }
}
