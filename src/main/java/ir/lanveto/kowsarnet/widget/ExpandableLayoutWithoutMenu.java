/*
 * A RelativeLayout built from ExpandableHeaderWithoutMenu and a ScrollView body, whose body
 * animates its height open and shut when the header title area is clicked. Construction inflates
 * expandable_layout_without_menu, applies styled attributes for title, backgrounds, icon, header
 * height and duration, optionally inflates a content layout, and then hides the body. expand and
 * collapse set a shared animating flag that a Handler post clears after animDuration, so
 * overlapping calls in that window are dropped. The current Animation lives in a field that
 * setLayoutAnimationListener uses, and state listeners are told only on the last animation frame.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.attrs.AttrIds;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.view.ExpandableHeaderWithoutMenu;

public class ExpandableLayoutWithoutMenu extends RelativeLayout {

    /**
     * Acts only on clicks from the header title area and picks the direction from the body's
     * visibility, not from the expanded field.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.header_title_layout) {
                if (contentScroll.getVisibility() == VISIBLE) {
                    collapse();
                } else {
                    expand();
                }
            }
        }
    };
    /**
     * Replaced by every expand or collapse, so setLayoutAnimationListener reaches only the most
     * recent run.
     */
    private Animation animation;
    private ExpandableHeaderWithoutMenu header;
    private ScrollView contentScroll;
    /**
     * Written only when an expand or collapse animation finishes.
     */
    private Boolean expanded;
    private Integer animDuration;
    /**
     * Guards expand and collapse for animDuration milliseconds after either starts.
     */
    private Boolean animating = false;
    private OnStateChangeListener stateListener;
    private View contentView;

    public ExpandableLayoutWithoutMenu(Context context) {
        this(context, null);
    }

    /**
     * Height falls linearly from the measured height to zero. For 400 px at time 0.5 it is 400 -
     * 200 = 200; at time 1 the view is hidden instead.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view, updates the header and calls onCollapsed if a
                // listener is set.
                if (interpolatedTime == 1) {
                    view.setVisibility(GONE);
                    expanded = false;
                    header.setExpanded(false);
                    if (stateListener != null) {
                        stateListener.onCollapsed();
                    }
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animDuration);
        view.startAnimation(animation);
    }

    private void expandView(final View view) {
        // Uses the parent's width exactly and leaves height unbounded to measure how tall the
        // content wants to be.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The view becomes visible at zero height, so the animation grows it from nothing.
        view.getLayoutParams().height = 0;
        view.setVisibility(VISIBLE);
        contentScroll.requestFocus();
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    expanded = true;
                    header.setExpanded(true);
                    if (stateListener != null) {
                        stateListener.onExpanded();
                    }
                }
                // Intermediate frames use targetHeight times the time, e.g. 120 px at 0.25 gives
                // 30. The final frame uses WRAP_CONTENT so the body follows later content size
                // changes.
                view.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animDuration);

        view.startAnimation(animation);
    }

    public void clearContent() {
        contentScroll.removeAllViews();
    }

    public ViewGroup getContentRoot() {
        return contentScroll;
    }



    public View getContentView() {
        return contentView;
    }

    public ExpandableHeaderWithoutMenu getHeaderLayout() {
        return header;
    }

    /**
     * Does nothing during an open animation window; the window length is animDuration, counted
     * from this call.
     */
    public void collapse() {
        if (!animating) {
            collapseView(contentScroll);
            animating = true;
            // The Handler uses the calling thread's Looper, so this must be called from a Looper
            // thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Empty means no content, content that is not a ViewGroup, or a ViewGroup without children;
     * expand returns without animating in any of these cases.
     */
    public boolean isContentEmpty() {
        return contentView == null ||
                !(contentView instanceof ViewGroup) ||
                ((ViewGroup) contentView).getChildCount() == 0;
    }

    public void expand() {
        if (!animating && !isContentEmpty()) {
            expandView(contentScroll);
            animating = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Removes the old content before adding the new one with full width and wrapped height. Null
     * leaves the container empty, and the null is stored.
     */
    public void setContentView(View contentView) {
        clearContent();
        if (contentView != null) {
            getContentRoot().addView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        this.contentView = contentView;
    }

    @Override
    public void setLayoutAnimationListener(Animation.AnimationListener animationListener) {
        if (animation != null) {
            animation.setAnimationListener(animationListener);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Exceptions from the header are printed rather than propagated.
     */
    public void setTitle(CharSequence title) {
        try {
            header.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExpandableLayoutWithoutMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    public ExpandableLayoutWithoutMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation with this as root puts the layout's views directly inside this layout, so both
        // lookups search this view's tree.
        header = (ExpandableHeaderWithoutMenu) RelativeLayout.inflate(context, R.layout.expandable_layout_without_menu,
                this).findViewById(R.id.header_layout);

        contentScroll = (ScrollView) findViewById(R.id.expandable_content);

        TypedArray style = context.obtainStyledAttributes(attrs, AttrIds.frameAttrs);

        // Reads indexes of AttrIds.frameAttrs: 8 title, 4 header background, 7 menu flag, 6 icon,
        // 5 header height, 1 content background, 2 content layout, 0 duration.
        if (style.hasValue(8)) {
            header.setTitle(style.getString(8));
        }

        int headerBg = style.getResourceId(4, 0);
        boolean menuIncluded = style.getBoolean(7, false);
        int icon = style.getResourceId(6, 0);
        // WRAP_CONTENT is the fallback when no header height is styled.
        int headerHeight = style.getDimensionPixelSize(5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams) header.getLayoutParams()).height = headerHeight;
        requestLayout();

        int contBg = style.getResourceId(1, 0);
        header.setBackgroundResource(headerBg);
        header.setMenuIncluded(menuIncluded);
        header.setIcon(icon);
        contentScroll.setBackgroundResource(contBg);

        int contListId = style.getResourceId(2, 0);

        // Stops early in the layout editor, leaving the body visible, with no content inflated, no
        // click handler attached and animDuration unset.
        if (isInEditMode()) {
            style.recycle();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // Uses the platform's short animation time if no duration attribute is set.
        animDuration = style.getInt(0,
                getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        if (contListId > 0) {
            // Inflating with contentScroll as parent but without attaching yields proper layout
            // params; setContentView performs the attach.
            setContentView(inflater.inflate(contListId, contentScroll, false));
        }
        // Hidden at start so that the first title click expands.
        contentScroll.setVisibility(GONE);
        header.addClickListener(clickListener);
        style.recycle();
    }

    /**
     * Called from the last frame of the matching animation.
     */
    public interface OnStateChangeListener {
        void onExpanded();

        void onCollapsed();
    }
}
