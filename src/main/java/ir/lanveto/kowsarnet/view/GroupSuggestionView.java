/*
 * Shows a suggested group taken from a post holding a group list. setData uses only the first
 * entry: it fills the title, member and post counts, description and avatar, and points the action
 * button at viewing the group's posts. The chosen group stays in a field read by the shared click
 * listener. The action button opens the group's posts through its tag, and the reshare icon copies
 * the group's id, counts, name and avatar URL into a Group3 and opens a new group post with it.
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
import ir.lanveto.kowsarnet.service.domain.GroupInfo2;
import ir.lanveto.kowsarnet.service.domain.GroupListHolder;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.List;

public class GroupSuggestionView extends FrameLayout {

    private ImageView avatarView;
    private TextView titleView;
    private TextView detailView;
    private TextView descView;
    private TextViewEx membersCountView;
    private TextViewEx postCountView;
    private CheckableButtonEx actionButton;
    private ImageView reshareButton;
    /**
     * Holds the first group of the latest post, or null when that post's list was null or empty.
     */
    private GroupInfo2 group;

    public GroupSuggestionView(Context context) {
        this(context, null);
    }

    public GroupSuggestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        FrameLayout.inflate(context, R.layout.group_item, this);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_medium);
        setPadding(padding, padding, padding, padding);

        avatarView = (ImageView) findViewById(R.id.avatar);
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);

        membersCountView = (TextViewEx) findViewById(R.id.members_count);
        membersCountView.setTypeface(AppUtils.getDefaultTypeface());
        postCountView = (TextViewEx) findViewById(R.id.post_count);
        postCountView.setTypeface(AppUtils.getDefaultTypeface());

        // LinkMovementMethod lets links inside the detail text respond to taps.
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        detailView.setLinksClickable(true);

        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(actionListener);

        descView = (TextView) findViewById(R.id.desc);
        descView.setTypeface(AppUtils.getDefaultTypeface());

        reshareButton = (ImageView) findViewById(R.id.action_reshare);
        reshareButton.setOnClickListener(actionListener);
    }

    /**
     * Both actions read group; view-posts does nothing when setData found no group.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action:
                    // setData stores R.id.action_view_post as this tag, the only action handled
                    // here; posts open only while a group is set.
                    int action = (int) v.getTag();

                    if (R.id.action_view_post == action && group != null) {
                        NavigationUtils.openGroupPosts(getContext(), group.getId());
                    }
                    break;
                case R.id.action_reshare:
                    // Any failure here is caught and printed, so the tap does nothing. This
                    // includes a null group after setData found no entries.
                    try{
                    Group3 getGroupItem =	new Group3();
                    getGroupItem.setId(group.getId());
                    getGroupItem.setMembersCount(group.getMembersCount());
                    getGroupItem.setPostCount(group.getPostCount());
                    getGroupItem.setName(group.getTitle());
                    getGroupItem.setGroupAvatarUrl(group.getAvatarURL());
                    NavigationUtils.createGroupPost(getContext(), getGroupItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Throws IllegalArgumentException for posts that are not a GroupListHolder. When the list is
     * null or empty it sets the group to null and returns before touching any view.
     */
    public void setData(Post post) {
        if (!(post instanceof GroupListHolder)) {
            throw new IllegalArgumentException("this post is not Group Suggestion post");
        }
        List<GroupInfo2> groupList = ((GroupListHolder) post).getAttachments();
        if ((groupList != null) && (groupList.size() > 0)) {
            group = groupList.get(0);
        } else {
            group = null;
            return;
        }

        titleView.setText(group.getTitle());
        // For a group with 12 members and 40 posts this gives "12 " + member string + " / 40 " +
        // post string.
        SpannableStringBuilder builder = new SpannableStringBuilder(group.getMembersCount() + " " + getContext().getResources().getString(R.string.member));
        builder.append(" / " + group.getPostCount() + " " + getContext().getResources().getString(R.string.post));

        detailView.setText(builder);
        // The same counts also go to their own views, each followed by a space.
        membersCountView.setText(group.getMembersCount() + " ");
        postCountView.setText(group.getPostCount() + " ");

        CharSequence desc = group.getDescription();
        // The description is shown only when longer than one character, so empty or
        // single-character text hides its view.
        if (desc.length() > 1) {
            descView.setText(desc);
            descView.setVisibility(VISIBLE);
        } else {
            descView.setVisibility(GONE);
        }

        ImageLoader.loadImage(getContext(), avatarView, group.getAvatarURL(ImageSize.Medium), R.drawable.ic_group_avatar);

        group.getUserInGroupStatus();
        // The button is always labelled and tagged for viewing posts, whatever the group's data.
        actionButton.setText(R.string.view_posts);
        actionButton.setTag(R.id.action_view_post);
    }
}
