/*
 * A row for a suggested group. The constructor inflates group_item, pads it by
 * item_padding_medium, looks up its children and hides both the action button and the reshare
 * icon. setData fills the title, member and post counts, description and avatar from a Group3, and
 * tags the button with action_view_post. The click listener reads that tag and the stored group,
 * so it needs setData to have run, and while the button stays hidden no click reaches it.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class CreatPostGroupSuggestionView extends FrameLayout {
    private ImageView avatarView;
    private TextView descView;
    private TextView detailView;
    private CheckableButtonEx actionButton;
    private Group3 group;
    private TextViewEx membersCountView;
    private TextViewEx postCountView;
    private TextView titleView;
    private ImageView reshareIcon;
    /**
     * Reacts only to the view with id action, whose tag must be an Integer. Only action_view_post
     * opens the group's post list; any other tag is ignored.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                switch (((Integer) v.getTag()).intValue()) {
                    case R.id.action_view_post:
                        NavigationUtils.openGroupPosts(CreatPostGroupSuggestionView.this.getContext(), CreatPostGroupSuggestionView.this.group.getId());
                        return;
                    default:
                        return;
                }
            }
        }
    };

    public CreatPostGroupSuggestionView(Context context) {
        this(context, null);
    }

    /**
     * Both group and its description must be non-null, since both are dereferenced.
     */
    public void setData(Group3 group) {
        this.group = group;
        this.titleView.setText(group.getName());

        // Counts come before their labels: counts 12 and 5 give 12, a space, the member string, "
        // / ", 5, a space, the post string.
        SpannableStringBuilder detailStr = new SpannableStringBuilder((group.getMembersCount() + " ") + getContext().getResources().getString(R.string.member));
        detailStr.append(" / " + (group.getPostCount() + " ") + getContext().getResources().getString(R.string.post));
        detailView.setText(detailStr);
        this.membersCountView.setText(group.getMembersCount() + " ");
        this.postCountView.setText(group.getPostCount() + " ");
        CharSequence desc = group.getDescription();
        // Only descriptions longer than one character are shown; an empty or single-character one
        // hides the view with GONE.
        if (desc.length() > 1) {
            this.descView.setText(desc);
            this.descView.setVisibility(View.VISIBLE);
        } else {
            this.descView.setVisibility(View.GONE);
        }
        // Loads the medium-size avatar URL into avatarView, passing ic_group_avatar as the
        // drawable resource.
        ImageLoader.loadImage(getContext(), this.avatarView, group.getGroupAvatarUrl(ImageSize.Medium), R.drawable.ic_group_avatar);
        group.getUserInGroupStatus();
        this.actionButton.setText(R.string.view_posts);
        this.actionButton.setTag(Integer.valueOf(R.id.action_view_post));
    }

    public CreatPostGroupSuggestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreatPostGroupSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.inflate(context, R.layout.group_item, this);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_medium);
        setPadding(padding, padding, padding, padding);
        this.avatarView = (ImageView) findViewById(R.id.avatar);
        this.reshareIcon = (ImageView)findViewById(R.id.action_reshare);
        this.titleView = (TextView) findViewById(R.id.title);
        this.detailView = (TextView) findViewById(R.id.detail);
        this.membersCountView = (TextViewEx) findViewById(R.id.members_count);
        this.membersCountView.setTypeface(AppUtils.getDefaultTypeface());
        this.postCountView = (TextViewEx) findViewById(R.id.post_count);
        this.postCountView.setTypeface(AppUtils.getDefaultTypeface());
        // LinkMovementMethod lets links in the detail text respond to taps.
        this.detailView.setMovementMethod(LinkMovementMethod.getInstance());
        this.detailView.setLinksClickable(true);
        this.actionButton = (CheckableButtonEx) findViewById(R.id.action);
        this.actionButton.setToggleOnClick(false);
        this.actionButton.setOnClickListener(this.actionClickListener);
        this.descView = (TextView) findViewById(R.id.desc);
        this.descView.setTypeface(AppUtils.getDefaultTypeface());
        actionButton.setVisibility(View.GONE);
        reshareIcon.setVisibility(View.GONE);
    }
}
