/*
 * Renders one post summary as a card with title, owner name, owner avatar, thumbnail, and comment,
 * like and visit counts. The constructors chain into the three-argument one, which inflates
 * R.layout.most_visited_item, sends clicks on the avatar area to clickListener and looks up every
 * child view. setData fills those views from a PostSummary2 and keeps it in data. The avatar click
 * later reads data to open the owner's profile.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.api.ApiUrls;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class MostVisitedView extends FrameLayout implements DataView<PostSummary2> {

    private CircleImageView avatar;
    private TextViewEx personName, title,likeCount,visitCount,commentCount;
    private PostSummary2 data;
    private ImageView thumbnail, likeIcon, commentIcon, visitIcon;

    public MostVisitedView(Context context) {
        this(context, null);
    }

    public MostVisitedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setData(PostSummary2 data) {
        // Any exception stops binding at the failing step, and the remaining views keep what they
        // had. It is logged only when ApiUrls.debugMode is set.
        try{
        this.data = data;
        title.setText(data.getTitle());
        personName.setText(this.data.getOwner().getFullName());

        // Gender id 1 uses the men avatar as the placeholder; a null gender or any other id uses
        // the people avatar. Both branches load the owner's large avatar URL.
        if (this.data.getOwner().getGender() != null && this.data.getOwner().getGender().getId() == 1)
            ImageLoader.loadImage(getContext(), avatar, this.data.getOwner().getAvatarUrl(ImageSize.Large), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(getContext(), avatar, this.data.getOwner().getAvatarUrl(ImageSize.Large), R.drawable.ic_people_avatar);

        // The thumbnail uses the group avatar drawable as its placeholder.
        ImageLoader.loadImage(getContext(), thumbnail, this.data.getThumbnailLink(), R.drawable.ic_group_avatar);

        // All three counts follow one rule: a count above zero is written and shown with its icon;
        // zero or less hides both the count and the icon with GONE, so they take no space. For
        // example, 3 comments shows "3", while 0 hides the comment pair.
        if (data.getCommentsCount() > 0) {
            commentCount.setText(String.valueOf(data.getCommentsCount()));
            commentCount.setVisibility(VISIBLE);
            commentIcon.setVisibility(VISIBLE);
        } else {
            commentCount.setVisibility(GONE);
            commentIcon.setVisibility(GONE);
        }

        if (data.getLikesCount() > 0) {
            likeCount.setText(String.valueOf(data.getLikesCount()));
            likeCount.setVisibility(VISIBLE);
            likeIcon.setVisibility(VISIBLE);
        } else {
            likeCount.setVisibility(GONE);
            likeIcon.setVisibility(GONE);
        }

        if (data.getVisitCount() > 0) {
            visitCount.setText(String.valueOf(data.getVisitCount()));
            visitCount.setVisibility(VISIBLE);
            visitIcon.setVisibility(VISIBLE);
        } else {
            visitCount.setVisibility(GONE);
            visitIcon.setVisibility(GONE);
        }
        }catch (Exception ex){
            if(ApiUrls.debugMode)
                Log.e("LOG","mMostVisitedVideo error:"+ex.getMessage());
        }
    }

    /**
     * Only clicks on rlAvatar are handled, and they open the profile of the owner of the post last
     * passed to setData.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.rlAvatar)
                NavigationUtils.showProfile(getContext(),data.getOwner());
        }
    };
    public MostVisitedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        inflate(context, R.layout.most_visited_item, this);
        // clickListener is a field initializer, which runs right after the super call returns, so
        // it is already set when the constructor body reaches this line.
        findViewById(R.id.rlAvatar).setOnClickListener(clickListener);
        thumbnail = (ImageView) findViewById(R.id.thumbnail_video);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        personName = (TextViewEx) findViewById(R.id.person_name);
        title = (TextViewEx) findViewById(R.id.title);
        likeCount = (TextViewEx) findViewById(R.id.like_count);
        commentCount = (TextViewEx) findViewById(R.id.comment_count);
        visitCount = (TextViewEx) findViewById(R.id.visit_count);
        likeIcon = (ImageView) findViewById(R.id.like_count_ic);
        commentIcon = (ImageView) findViewById(R.id.comment_count_ic);
        visitIcon = (ImageView) findViewById(R.id.visit_count_ic);
    }
}
