package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Flipper of a post's images: a swipe to the left shows the next image, a swipe to the right the
 * previous one, and a tap is a click on the flipper. The flip listener is told after every change
 * of the shown image, so its screen can update its "2/3" counter.
 */
public class ImageFlipper extends ViewFlipper {

    public interface OnFlipListener {
        void onFlipFinished();
    }

    private static final int FLIP_DURATION = 300;

    private OnFlipListener onFlipListener;
    private boolean onScrollView;
    private final GestureDetector gestureDetector;

    public ImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Inside a scrolling list, a sideways drag keeps the list from taking the touch.
                if (onScrollView && Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (getChildCount() < 2 || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    setFlipAnimations(1f);
                    showNext();
                } else {
                    setFlipAnimations(-1f);
                    showPrevious();
                }
                return true;
            }
        });
        setFlipAnimations(1f);
    }

    /**
     * from 1 brings the new image in from the right, -1 from the left.
     */
    private void setFlipAnimations(float from) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        in.setDuration(FLIP_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -from,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        out.setDuration(FLIP_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (onFlipListener != null) {
            onFlipListener.onFlipFinished();
        }
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    /**
     * true flips the images by itself, one after the other.
     */
    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay) {
            startFlipping();
        } else {
            stopFlipping();
        }
    }

    /**
     * true when the flipper lies in a scrolling list or scroll view.
     */
    public void setOnScrollView(boolean onScrollView) {
        this.onScrollView = onScrollView;
    }
}
