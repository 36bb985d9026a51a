/*
 * A RelativeLayout with a header and a ScrollView body that slides open and shut with a height
 * animation when the header title area is clicked. The constructor inflates the header and the
 * scroll container and reads styled attributes for the title, backgrounds, icon, header height,
 * duration and an optional content layout. It then hides the body. expand and collapse share an
 * animating flag that a delayed Handler post clears, so a call made during that window is dropped.
 * expandView and collapseView store their Animation in a shared field that
 * setLayoutAnimationListener targets. Listeners hear onExpanded or onCollapsed only when an
 * animation reaches its final frame.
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
import ir.lanveto.kowsarnet.view.ExpandableHeader;

public class ExpandableLayout extends RelativeLayout {

    /**
     * Chooses collapse or expand from the scroll container's current visibility, not from the
     * expanded field, and ignores clicks from any view but the header title area.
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
     * Holds the latest expand or collapse animation. Each call replaces it, so a listener attached
     * through setLayoutAnimationListener applies only to that one run.
     */
    private Animation animation;
    private ExpandableHeader header;
    private ScrollView contentScroll;
    /**
     * Set only on the last frame of an expand or collapse animation.
     */
    private Boolean expanded;
    private Integer animDuration;
    /**
     * True from the start of an expand or collapse until a Handler post fires animDuration
     * milliseconds later.
     */
    private Boolean animating = false;
    private OnStateChangeListener stateListener;
    private View contentView;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * Shrinks the view from its current measured height to zero, then hides it. With an initial
     * height of 400 px, at interpolated time 0.25 the height becomes 400 - 100 = 300.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of being given a height; then the
                // header state and the listener are updated.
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
        // Measures at the parent's exact width with unbounded height, which yields the content's
        // natural height before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to zero before the view is made visible, so the first frame does not
        // show the full content.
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
                // Intermediate frames scale the target height, e.g. 300 px at time 0.5 gives 150.
                // The last frame switches to WRAP_CONTENT so later content changes can resize the
                // body.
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

    public ExpandableHeader getHeaderLayout() {
        return header;
    }

    /**
     * Ignored while an animation window is open. The guard is timed by animDuration, not by the
     * animation's own end.
     */
    public void collapse() {
        if (!animating) {
            collapseView(contentScroll);
            animating = true;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Content counts as empty when none is set, when it is not a ViewGroup, or when it is a
     * ViewGroup with no children. expand refuses to open in each of these cases.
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
     * Replaces any previous content. Null only clears the container, but it is still stored, so
     * isContentEmpty then reports true.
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
     * Any exception thrown by the header is printed and swallowed.
     */
    public void setTitle(CharSequence title) {
        try {
            header.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's children directly, so the header and
        // the scroll container are found among this view's descendants.
        header = (ExpandableHeader) RelativeLayout.inflate(context, R.layout.expandable_layout,
                this).findViewById(R.id.header_layout);

        contentScroll = (ScrollView) findViewById(R.id.expandable_content);

        TypedArray style = context.obtainStyledAttributes(attrs, AttrIds.frameAttrs);

        // Attribute indexes into AttrIds.frameAttrs as used here: 8 title, 4 header background, 7
        // menu flag, 6 icon, 5 header height, 1 content background, 2 content layout, 0 animation
        // duration.
        if (style.hasValue(8)) {
            header.setTitle(style.getString(8));
        }

        int headerBg = style.getResourceId(4, 0);
        boolean menuIncluded = style.getBoolean(7, false);
        int icon = style.getResourceId(6, 0);
        // Without a height attribute the header keeps WRAP_CONTENT.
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

        // In the layout editor construction ends here: no content is inflated, the body stays
        // visible, no click handler is attached and animDuration stays unset.
        if (isInEditMode()) {
            style.recycle();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // Falls back to the platform's short animation time when no duration attribute is given.
        animDuration = style.getInt(0,
                getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        if (contListId > 0) {
            // Inflating against contentScroll without attaching gives the root matching layout
            // params; setContentView then adds it.
            setContentView(inflater.inflate(contListId, contentScroll, false));
        }
        // The body starts hidden, so the first title click expands it.
        contentScroll.setVisibility(GONE);
        header.addClickListener(clickListener);
        style.recycle();
    }

    /**
     * Both callbacks fire from the final animation frame, not at the moment expand or collapse is
     * called.
     */
    public interface OnStateChangeListener {
        void onExpanded();

        void onCollapsed();
    }
}
