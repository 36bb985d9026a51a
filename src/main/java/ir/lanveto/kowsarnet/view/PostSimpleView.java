/*
 * Renders one feed post as a reusable Android view. bindPost, or setData, which calls it in full
 * mode, copies a Post into the header, text, attachment area, counters, rule badges and like and
 * reaction row, and each later rebind reuses the same inflated children. The bound post is kept in
 * a field that click listeners, spans and event handlers read when they fire, so they act on the
 * latest binding. Likes go through sendReaction, which updates the local post model, starts a
 * PostActionTask and redraws the like row. Two EventBus subscribers share that field: one stays
 * registered while the view is attached and redraws likes when the same post is edited, and the
 * other is registered only while the long-press reaction picker is open.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.PostActivitiesDialog;
import ir.lanveto.kowsarnet.content.ItemSourceHolder;
import ir.lanveto.kowsarnet.content.ModeHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.PostActionTask;
import ir.lanveto.kowsarnet.content.PostChangeEvent;
import ir.lanveto.kowsarnet.service.domain.AttachmentsHolder;
import ir.lanveto.kowsarnet.service.domain.Category;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.GroupListHolder;
import ir.lanveto.kowsarnet.service.domain.ImageContent;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.MediaPost;
import ir.lanveto.kowsarnet.service.domain.MenuItem2;
import ir.lanveto.kowsarnet.service.domain.Document;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostAction;
import ir.lanveto.kowsarnet.service.domain.PostSummary;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.PublishState;
import ir.lanveto.kowsarnet.service.domain.Reaction2;
import ir.lanveto.kowsarnet.service.domain.SharedPost;
import ir.lanveto.kowsarnet.service.domain.UserRole;
import ir.lanveto.kowsarnet.service.domain.Visibility2;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.CommentsView;
import ir.lanveto.kowsarnet.widget.ExpandableTextViewWithCharEmoji;
import ir.lanveto.kowsarnet.widget.StatusTextView;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.DataView;

import java.util.List;

public class PostSimpleView extends FrameLayout implements DataView<Post> {

	public PostSimpleView(Context context) {
		this(context, null);
	}

	public PostSimpleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates post_simple_item into this frame, caches the child views the binders use and
	 * attaches the shared click and long-click listeners. The comments list is created in code,
	 * added to comments_layout and hidden until setComments gets a non-empty list. The
	 * postActionHandler subscription also starts here. The isRegistered guard stops the later
	 * onAttachedToWindow call from registering it a second time.
	 */
	public PostSimpleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.post_simple_item, this);
		if (!EventBus.getDefault().isRegistered(postActionHandler))
			EventBus.getDefault().register(postActionHandler);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root_layout);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(clickListener);
		activityText = (TextViewEx) findViewById(R.id.tvActivity);
		activityText.setOnClickListener(clickListener);
		originalPostText = (TextView) findViewById(R.id.original_post);
		originalPostText.setMovementMethod(LinkMovementMethod.getInstance());
		originalPostText.setLinksClickable(true);
		groupLayout = findViewById(R.id.group_layout);
		groupText = (TextView) findViewById(R.id.group);
		groupText.setOnClickListener(clickListener);
		postText = (ExpandableTextViewWithCharEmoji) findViewById(R.id.post_text);
		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		rulesLayout = (FrameLayout) findViewById(R.id.fl_rules);
		userName = (TextViewEx) findViewById(R.id.user_name);
		relativeTime = (TextView) findViewById(R.id.relative_time);
		mobileOriginatedIcon = (ImageView) findViewById(R.id.mobile_originated);
		hotPostIcon = (ImageView) findViewById(R.id.hot_post);
		pinGroupIcon = (ImageView) findViewById(R.id.pin_group);
		likeButton = (CheckableButtonEx) findViewById(R.id.post_like_btn);
		likeButton.setOnClickListener(clickListener);
		// The checked state is set from the post in bindPost rather than toggled locally on tap,
		// so the button follows the model.
		likeButton.setToggleOnClick(false);
		likeButton.setOnLongClickListener(longClickListener);
		reactionLayout = (RelativeLayout) findViewById(R.id.reaction_layout);
		editedIcon = (ImageView) findViewById(R.id.img_edited_post);
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
		reshareIcon = (ImageView) findViewById(R.id.action_reshare);
		reshareIcon.setOnClickListener(clickListener);
		blogIcon = (ImageView) findViewById(R.id.action_blog);
		blogIcon.setOnClickListener(clickListener);
		maleIcon = (ImageView) findViewById(R.id.ic_male);
		maleIcon.setOnClickListener(clickListener);
		commentIcon = (ImageView) findViewById(R.id.action_comment);
		commentIcon.setOnClickListener(clickListener);
		commentLockIcon = (ImageView) findViewById(R.id.comment_lock);
		likeText = (TextView) findViewById(R.id.post_like_text);
		likeText.setOnClickListener(clickListener);
		likeText.setOnLongClickListener(longClickListener);
		commentCountText = (TextView) findViewById(R.id.comment_count);
		reshareCountText = (TextView) findViewById(R.id.reshare_count);
		commentsLayout = (ViewGroup) findViewById(R.id.comments_layout);
		commentsView = new CommentsView(context);
		commentsLayout.addView(commentsView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		commentsLayout.setVisibility(GONE);
		extendedTypeLayout = (FrameLayout) findViewById(R.id.extended_type_layout);
		likeReactionIcon = (ImageView) findViewById(R.id.reaction_like);
		loveReactionIcon = (ImageView) findViewById(R.id.reaction_love);
		hahaReactionIcon = (ImageView) findViewById(R.id.reaction_haha);
		wowReactionIcon = (ImageView) findViewById(R.id.reaction_wow);
		sadReactionIcon = (ImageView) findViewById(R.id.reaction_sad);
		angryReactionIcon = (ImageView) findViewById(R.id.reaction_angry);
		postAccessIcon = (ImageView) findViewById(R.id.post_access);
	}

	/**
	 * Redraws the like control, the reaction icon strip and the activity line from the current
	 * post. When the user has liked with a type, the label, colour and icon are each applied only
	 * if the type supplies a non-empty or non-zero value, so a missing one keeps what the view
	 * showed before. Otherwise the neutral like text, the secondary colour and the ic_dislike
	 * background are used.
	 */
	private void bindLikeAndReactions() {
		if (post.isCurrentUserLiked() && post.getCurrentUserLikedType() != null) {
			if (!post.getCurrentUserLikedType().getLabel(context).equals(""))
				likeText.setText(post.getCurrentUserLikedType().getLabel(
						context));
			if (post.getCurrentUserLikedType().getLabelColor(context) != 0)
				likeText.setTextColor(post.getCurrentUserLikedType()
						.getLabelColor(context));
			if (post.getCurrentUserLikedType().getIcon(context) != 0)
				likeButton.setBackgroundResource(post.getCurrentUserLikedType()
						.getIcon(context));
		} else {
			likeText.setText(context.getResources().getString(R.string.like));
			likeText.setTextColor(androidx.core.content.ContextCompat.getColor(context,
					R.color.secondary_text_color_light));
			likeButton.setBackgroundResource(R.mipmap.ic_dislike);
		}
		// The spacer is hidden first and shown again by any reaction icon that becomes visible.
		// For example, likedCount 3 with only getLoveCount() 2 shows the love icon and the spacer
		// and hides the other five icons. Every icon also needs likedCount above 0.
		findViewById(R.id.frmSpace).setVisibility(GONE);
		if (post.getLikedCount() > 0 && post.getReactions() != null
				&& post.getReactions().getLikeCount() > 0) {
			likeReactionIcon.setVisibility(VISIBLE);
			findViewById(R.id.frmSpace).setVisibility(VISIBLE);
		} else
			likeReactionIcon.setVisibility(GONE);
		if (post.getLikedCount() > 0 && post.getReactions() != null
				&& post.getReactions().getLoveCount() > 0) {
			loveReactionIcon.setVisibility(VISIBLE);
			findViewById(R.id.frmSpace).setVisibility(VISIBLE);
		} else
			loveReactionIcon.setVisibility(GONE);
		if (post.getLikedCount() > 0 && post.getReactions() != null
				&& post.getReactions().getHahaCount() > 0) {
			hahaReactionIcon.setVisibility(VISIBLE);
			findViewById(R.id.frmSpace).setVisibility(VISIBLE);
		} else
			hahaReactionIcon.setVisibility(GONE);
		if (post.getLikedCount() > 0 && post.getReactions() != null
				&& post.getReactions().getWowCount() > 0) {
			wowReactionIcon.setVisibility(VISIBLE);
			findViewById(R.id.frmSpace).setVisibility(VISIBLE);
		} else
			wowReactionIcon.setVisibility(GONE);
		if (post.getLikedCount() > 0 && post.getReactions() != null
				&& post.getReactions().getSadCount() > 0) {
			sadReactionIcon.setVisibility(VISIBLE);
			findViewById(R.id.frmSpace).setVisibility(VISIBLE);
		} else
			sadReactionIcon.setVisibility(GONE);
		if (post.getLikedCount() > 0 && post.getReactions() != null
				&& post.getReactions().getAngryCount() > 0) {
			angryReactionIcon.setVisibility(VISIBLE);
			findViewById(R.id.frmSpace).setVisibility(VISIBLE);
		} else
			angryReactionIcon.setVisibility(GONE);
		// The likes status string replaces the default activity label only when likes exist and
		// the string differs from the none_like resource text.
		if (post.getLikedCount() > 0 && post.getLikesStatus() != null
				&& !post.getLikesStatus().equals(
						context.getResources().getString(R.string.none_like)))
			activityText.setText(post.getLikesStatus());
		else
			activityText.setText(context.getResources().getString(
					R.string.post_activities));
		// The activity line is visible when that likes status is shown or there is at least one
		// comment. For example, likedCount 0 with commentsCount 2 shows it with the
		// post_activities label, and tapping it opens the activities dialog.
		if ((post.getLikedCount() > 0 && post.getLikesStatus() != null
				&& !post.getLikesStatus().equals(
						context.getResources().getString(R.string.none_like)))
				|| post.getCommentsCount() > 0)
			activityText.setVisibility(VISIBLE);
		else
			activityText.setVisibility(GONE);
	}

	/**
	 * Rebuilds the status panel from the owner's person status. The panel is emptied on every
	 * bind, and one StatusTextView is added when the status exists and isShow() is true.
	 */
	private void bindStatusLine() {
		LinearLayout pnlStatus = (LinearLayout) findViewById(R.id.ln_status);
		if (post.getOwner().getPersonStatus() != null
				&& post.getOwner().getPersonStatus().isShow()) {
			pnlStatus.removeAllViews();
			TextView txtStatus = new StatusTextView(context);
			// The badge background must be a colour string that Color.parseColor accepts, such as
			// #RRGGBB; anything else makes it throw IllegalArgumentException.
			txtStatus.setTextColor(Color.parseColor(post.getOwner()
					.getPersonStatus().getBadge().getBackground()));
			txtStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tooltip is read from the post field at click time, so after a rebind it
					// belongs to the newly bound post. A null or empty tooltip shows nothing.
					String status_link = post.getOwner().getPersonStatus()
							.getBadge().getTooltip();
					if (status_link != null && !status_link.equals("")) {
						AppUtils.showShortToast(context, status_link).show();
					}
				}
			});
			pnlStatus.addView(txtStatus);
		} else
			pnlStatus.removeAllViews();
	}

	/**
	 * One number serves as both the line limit and the expandable view's trim length, so a call
	 * with 4 limits the text to 4 lines and trims at 4.
	 */
	public void setPostMaxLines(int maxLines) {
		postText.setMaxLines(maxLines);
		postText.setTrimLength(maxLines);
	}

	/**
	 * Makes the sharer name in the reshare line open the main post. It is attached only in compact
	 * binding (fullView false), and it is clickable because originalPostText uses
	 * LinkMovementMethod.
	 */
	private class OriginalSharerSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			NavigationUtils.showPost(getContext(), post.getReshareInfo()
					.getMainPostId());
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Only the colour is set and the superclass is not called, so the name is drawn in the
			// link colour without the underline that ClickableSpan adds by default.
			ds.setColor(ds.linkColor);
		}
	}

	/**
	 * Closes the reaction picker and stops listening for its events. Each step has its own try, so
	 * a failing unregister still lets the picker layout be hidden and emptied.
	 */
	private void unregisterLikeListener() {
		try {
			EventBus.getDefault().unregister(likeEventHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			reactionLayout.setVisibility(GONE);
			reactionLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null reaction means a plain tap and toggles the like; a non-null reaction always sets it.
	 * For example, a tap on an already liked post gives updateLikesIncremental(false, Like, ...), and picking
	 * Love gives updateLikesIncremental(true, Love, ...).
	 */
	private void sendReaction(Reaction2 reaction, Bundle reportData) {
		// If isVisible() is false, like taps and picker choices are ignored entirely.
		if (post.isVisible()) {
			Reaction2 likeType = reaction == null ? Reaction2.Like : reaction;
			// The local like state is only changed while a connection is available
			if (NetworkUtil.isConnected(context)) {
				post.updateLikesIncremental(
						reaction != null || !post.isCurrentUserLiked(),
						likeType, post.getLikesStatus(), post.getReactions());
			}
			// The like action task starts even when offline, and the like row is then redrawn from
			// whatever state the model holds.
			new PostActionTask(post, PostAction.Like, reportData).execute();
			bindLikeAndReactions();
		}
	}

	/**
	 * Fills the attachment area with at most one view, chosen by the post's runtime type. The area
	 * is emptied first, so a recycled view never keeps the previous post's attachment. The checks
	 * run in a fixed order and the first match wins. For example, a post that is an ImageContent
	 * with images and also an AttachmentsHolder with attachments shows only the image view.
	 * Document is the only case that needs no count above 0.
	 */
	private void bindExtendedType() {
		try {
			extendedTypeLayout.removeAllViews();
			FrameLayout.LayoutParams attachParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			if (post instanceof ImageContent
					&& ((ImageContent) post).getImagesCount() > 0) {
				PostImageView imagesView = new PostImageView(getContext());
				imagesView.setData(post);
				extendedTypeLayout.addView(imagesView, attachParams);
			} else if (post instanceof Document) {
				DocumentPostView documentView = new DocumentPostView(
						getContext());
				documentView.setData(post);
				extendedTypeLayout.addView(documentView,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));
			} else if (post instanceof AttachmentsHolder
					&& ((AttachmentsHolder) post).getAttachmentsCount() > 0) {
				FilePostView attachmentsView = new FilePostView(getContext());
				attachmentsView.setData(post);
				extendedTypeLayout.addView(attachmentsView, attachParams);
			} else if (post instanceof MediaPost
					&& ((MediaPost) post).getAttachmentsCount() > 0) {
				MediaItemsView mediaItemsView = new MediaItemsView(getContext());
				mediaItemsView.setData(post);
				extendedTypeLayout.addView(mediaItemsView, attachParams);
			} else if (post instanceof SharedPost
					&& ((SharedPost) post).getAttachmentsCount() > 0) {
				SharedPostView sharedPostView = new SharedPostView(getContext());
				sharedPostView.setData(post);
				extendedTypeLayout.addView(sharedPostView, attachParams);
			} else if (post instanceof GroupListHolder
					&& ((GroupListHolder) post).getAttachmentsCount() > 0) {
				GroupSuggestionView groupView = new GroupSuggestionView(
						getContext());
				groupView.setData(post);
				extendedTypeLayout.addView(groupView, attachParams);
			} else if (post instanceof PollPost
					&& ((PollPost) post).getPollsCount() > 0) {
				PollPostView pollPostView = new PollPostView(getContext());
				pollPostView.setData(post);
				extendedTypeLayout.addView(pollPostView, attachParams);
			}
		} catch (Exception e) {
			// Any exception, and an OutOfMemoryError as well, is logged and leaves the attachment
			// area as far as it got, so the rest of the post still binds.
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
	}

	/**
	 * A null or empty list hides the comments block; otherwise the block is shown and the list is
	 * handed to the CommentsView.
	 */
	private void setComments(List<Comment> comments) {
		if (comments != null && comments.size() > 0) {
			commentsLayout.setVisibility(VISIBLE);
			commentsView.setData(comments);
		} else
			commentsLayout.setVisibility(GONE);
	}

	/**
	 * Builds a report bundle whose like_type entry is the reaction's toString() value. The
	 * reaction must not be null here, because toString() is called on it.
	 */
	private void setLikeFromEvent(Reaction2 reaction) {
		Bundle reportData = new Bundle();
		reportData.putString("like_type", reaction.toString());
		sendReaction(reaction, reportData);
	}

	@Override
	public void setData(Post data) {
		// The DataView entry point always binds in full mode, which shows the latest comments and
		// a coloured, non-clickable sharer name.
		bindPost(data, true);
	}

	@Override
	protected void onAttachedToWindow() {
		// Re-registers the post-edit subscriber after a detach; the guard keeps a single
		// registration when the constructor has already registered it.
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(postActionHandler))
			EventBus.getDefault().register(postActionHandler);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching stops edit events from reaching a view that is off screen. The reaction picker
		// subscriber is not touched here.
		if (EventBus.getDefault().isRegistered(postActionHandler))
			EventBus.getDefault().unregister(postActionHandler);
	}

	@SuppressWarnings("deprecation")
	public void bindPost(Post data, boolean fullView) {
		if (data == null)
			return;
		post = data;
		if (data.getOwner() != null)
			NavigationUtils.applyUserState(post.getOwner(), userName, avatar);
		String imageUrl;
		// For the signed-in user's own posts, the avatar and name come from the AppSettings person
		// info instead of from the post owner.
		if (post.getOwner().isCurrentUser())
			imageUrl = AppSettings.getInstance().getPersonInfo()
					.getAvatarUrl(ImageSize.Small);
		else
			imageUrl = post.getOwner().getAvatarUrl(ImageSize.Small);
		// A gender id of 1 selects the men placeholder avatar and shows the male icon, whose tap
		// shows the male_user_msg toast. Any other or missing gender uses the people placeholder
		// and hides the icon.
		if (post.getOwner() != null && post.getOwner().getGender() != null
				&& post.getOwner().getGender().getId() == 1) {
			ImageLoader.loadImage(context, avatar, imageUrl,
					R.drawable.ic_men_avatar);
			maleIcon.setVisibility(VISIBLE);
		} else {
			ImageLoader.loadImage(context, avatar, imageUrl,
					R.drawable.ic_people_avatar);
			maleIcon.setVisibility(GONE);
		}
		// Friends get a distinct avatar border colour.
		avatar.setBorderColor(getContext().getResources().getColor(
				post.getOwner().isFriend() ? R.color.avatar_friend_border_color_light
						: R.color.avatar_border_color_light));
		if (post.getOwner().isCurrentUser())
			userName.setText(AppSettings.getInstance().getPersonInfo()
					.getName2());
		else
			userName.setText(post.getOwner().getName2());
		if (post.getFriendlyTime() != null
				&& !post.getFriendlyTime().equals("")) {
			relativeTime.setText(post.getFriendlyTime());
			relativeTime.setVisibility(VISIBLE);
		} else {
			relativeTime.setVisibility(GONE);
		}
		if (post.isEdited())
			editedIcon.setVisibility(VISIBLE);
		else
			editedIcon.setVisibility(GONE);
		try {
			// Tapping the edited icon or the time label shows the post's time hint in a long
			// toast. The listeners are recreated on every bind but read the post field when
			// clicked.
			editedIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(post.getTimeHint());
				}
			});
			relativeTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(post.getTimeHint());
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mobileOriginatedIcon
				.setVisibility(post.isCreatedByMobile() ? VISIBLE : GONE);
		hotPostIcon.setVisibility(post.isHotPost() ? VISIBLE : GONE);
		pinGroupIcon.setVisibility(post.isPinGroup() ? VISIBLE : GONE);
		// Only the exact string forms of Visibility2.Public and Visibility2.Circle get an access
		// icon; a null, empty or any other mode hides it.
		if (post.getAccessMode() != null
				&& !post.getAccessMode().equals("")) {
			if (post.getAccessMode().equals(Visibility2.Public.toString())) {
				postAccessIcon
						.setImageResource(R.drawable.ic_post_access_public);
				postAccessIcon.setVisibility(VISIBLE);
			} else if (post.getAccessMode().equals(
					Visibility2.Circle.toString())) {
				postAccessIcon
						.setImageResource(R.drawable.ic_post_access_circle);
				postAccessIcon.setVisibility(VISIBLE);
			} else
				postAccessIcon.setVisibility(GONE);
		} else
			postAccessIcon.setVisibility(GONE);
		Category group = post.getGroup();
		if (group != null) {
			groupLayout.setVisibility(VISIBLE);
			// Shown as description/category, so description Math with category Grade 7 gives
			// Math/Grade 7. Tapping it opens that group's posts by id.
			groupText.setText(group.getDescription() + "/"
					+ group.getCategory());
		} else {
			groupLayout.setVisibility(GONE);
		}
		PostSummary reshareInfo = post.getReshareInfo();
		// The reshare line appears only when a main post id above 0 exists. The span starts at the
		// length of the localised prefix. For example, with a 9-character prefix and description
		// X, the text is the prefix plus " X" and the span covers characters 9 and 10, including
		// the leading space.
		if (reshareInfo != null && reshareInfo.getMainPostId() > 0) {
			SpannableStringBuilder sb = new SpannableStringBuilder(getContext()
					.getResources()
					.getString(R.string.originally_shared_by));
			int startPos = sb.length();
			sb.append(" " + reshareInfo.getDescription());
			// With SPAN_EXCLUSIVE_INCLUSIVE, text appended at the end extends the span. In full
			// view the name is only coloured; otherwise it gets the clickable OriginalSharerSpan.
			if (fullView)
				sb.setSpan(
						new ForegroundColorSpan(getContext().getResources()
								.getColor(R.color.primary_text_color_light)),
						startPos, sb.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			else
				sb.setSpan(new OriginalSharerSpan(), startPos, sb.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			originalPostText.setVisibility(VISIBLE);
			originalPostText.setText(sb);
		} else
			originalPostText.setVisibility(GONE);
		// The content is parsed as HTML, and imageGetter resolves embedded images into bundled
		// emoji drawables.
		Spanned spanned = NavigationUtils.fromHtml(post.getContent(),
				imageGetter);
		postText.setText(spanned);
		bindExtendedType();
		likeButton.setChecked(post.isCurrentUserLiked());
		if (post.getStatus().equals(PublishState.Unpublished))
			headerLayout.setBackgroundResource(R.color.unpublished_post_color);
		else
			headerLayout.setBackgroundResource(R.color.published_post_color);
		// A count above zero shows the number and switches to the coloured icon, while zero hides
		// the count and uses the plain icon; reshares below follow the same rule.
		if (post.getCommentsCount() > 0) {
			commentCountText.setText(String.valueOf(post.getCommentsCount()));
			commentCountText.setVisibility(VISIBLE);
			commentIcon.setImageResource(R.mipmap.ic_comment_color);
		} else {
			commentCountText.setVisibility(GONE);
			commentIcon.setImageResource(R.mipmap.ic_comment);
		}
		if (post.getResharedCount() > 0) {
			reshareCountText.setText(String.valueOf(post.getResharedCount()));
			reshareCountText.setVisibility(VISIBLE);
			reshareIcon.setImageResource(R.mipmap.ic_share_color);
		} else {
			reshareCountText.setVisibility(GONE);
			reshareIcon.setImageResource(R.mipmap.ic_share_grey);
		}
		// When comments are not allowed, the comment icon is disabled and the lock is shown. Using
		// INVISIBLE rather than GONE keeps the lock's space in the layout when comments are
		// allowed.
		if (post.isAllowComment()) {
			commentIcon.setEnabled(true);
			commentLockIcon.setVisibility(INVISIBLE);
		} else {
			commentIcon.setEnabled(false);
			commentLockIcon.setVisibility(VISIBLE);
		}
		// The blog share action is offered only for posts that NavigationUtils.isOwnPost reports
		// as the user's own.
		if (NavigationUtils.isOwnPost(context, post, true))
			blogIcon.setVisibility(VISIBLE);
		else
			blogIcon.setVisibility(GONE);
		// In compact mode setComments is skipped, so the comments block stays as the last full
		// bind or the constructor left it, which is hidden at first.
		if (fullView)
			setComments(post.getLastComments());
		// A null or empty rules list clears the rule badges and hides their area; a non-empty list
		// rebuilds them.
		if (post.getOwner().getListRules() != null) {
			if (post.getOwner().getListRules().size() > 0) {
				rulesLayout.setVisibility(VISIBLE);
				setRules(post.getOwner().getListRules());
			} else {
				rulesLayout.removeAllViewsInLayout();
				rulesLayout.setVisibility(GONE);
			}
		} else {
			rulesLayout.removeAllViewsInLayout();
			rulesLayout.setVisibility(GONE);
		}
		bindLikeAndReactions();
		bindStatusLine();
	}

	// Resolves emoji images in the post HTML to bundled "emoji_" drawables
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Takes the base file name of the source, turns its dashes into underscores and looks
			// it up as an emoji_ drawable in this package. For example, a/smile-big.png resolves
			// to emoji_smile_big. An unknown name gives id 0, and the method returns null.
			String filePath = org.apache.commons.io.FilenameUtils.getBaseName(source).replaceAll("-", "_");
			int viewId = getContext().getResources().getIdentifier(
					"emoji_" + filePath, "drawable",
					getContext().getPackageName());
			if (viewId > 0) {
				Drawable drawable = getResources().getDrawable(viewId);
				// The icon is a square one padding smaller than a text line, so a 48px line height
				// with an 8px item_padding_normal gives 40 by 40 pixels.
				int iconSize = postText.getLineHeight()
						- getResources().getDimensionPixelSize(
								R.dimen.item_padding_normal);
				drawable.setBounds(0, 0, iconSize, iconSize);
				return drawable;
			} else
				return null;
		}
	};

	/**
	 * Long toast used for the post's time hint.
	 */
	private void showToast(String message) {
		AppUtils.showLongToast(context, message).show();
	}

	/**
	 * Rule list from the last setRules call. Badge click listeners read it at click time, using
	 * each badge's view id as the index.
	 */
	private List<MenuItem2> rules;

	/**
	 * Builds a right-aligned horizontal row with one white, centred badge per rule and puts it in
	 * the rules area in place of any earlier row. The badge background comes from the UserRole of
	 * the rule's key, and a role not listed in the switch gets no background. Size, side margins
	 * and text size are read from dimension resources in pixels.
	 */
	private void setRules(List<MenuItem2> rs) {
		rules = null;
		rules = rs;
		LinearLayout rl = new LinearLayout(context);
		rl.setOrientation(LinearLayout.HORIZONTAL);
		rl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		for (int i = 0; i < rules.size(); i++) {
			final TextViewEx rule = new TextViewEx(context);

			switch (UserRole.fromName(rules.get(i).getKey())) {
			case CulturalAssistant:
				rule.setBackgroundResource(R.drawable.ic_rules_cultural_assistant);
				break;
			case EducationalAssistant:
				rule.setBackgroundResource(R.drawable.ic_rules_educational_assistant);
				break;
			case Graduate:
				rule.setBackgroundResource(R.drawable.ic_rules_graduate);
				break;
			case Professor:
				rule.setBackgroundResource(R.drawable.ic_rules_professor);
				break;
			case ProvinceCalturalAssistant:
				rule.setBackgroundResource(R.drawable.ic_rules_province_caltural_assistant);
				break;
			case ProvinceEducationalAssistant:
				rule.setBackgroundResource(R.drawable.ic_rules_province_educational_assistant);
				break;
			case ProvinceResearchAssistant:
				rule.setBackgroundResource(R.drawable.ic_rules_province_research_assistant);
				break;
			case ResearchAssistant:
				rule.setBackgroundResource(R.drawable.ic_rules_research_assistant);
				break;
			case SchoolManager:
				rule.setBackgroundResource(R.drawable.ic_rules_school_manager);
				break;
			case SystemicUser:
				rule.setBackgroundResource(R.mipmap.ic_rules_systemic_user_icon);
				break;
			case UserCurrentLevel:
				rule.setBackgroundResource(R.drawable.ic_rules_user_current_level);
				break;
			}

			// Only rules whose icon type is text show their icon string as the badge label; the
			// others show the background alone.
			if (rules.get(i).getIconType().equals("text")) {
				rule.setText(rules.get(i).getIcon());
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) context.getResources().getDimension(
							R.dimen.circle_avatar_rules_size), (int) context
							.getResources().getDimension(
									R.dimen.circle_avatar_rules_size));
			params.setMargins(
					(int) context.getResources().getDimension(
							R.dimen.circle_avatar_rules_margin), 0,
					(int) context.getResources().getDimension(
							R.dimen.circle_avatar_rules_margin), 0);

			rule.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
					R.dimen.text_size_circle_avatar_rules));
			rule.setLayoutParams(params);
			rule.setGravity(Gravity.CENTER);
			rule.setTextColor(Color.WHITE);
			rule.setTypeface(AppUtils.getDefaultTypeface());

			// The view id holds the rule's index for the click handler
			rule.setId(i);

			rule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.showLongToast(context,
							rules.get(rule.getId()).getTooltip()).show();
				}
			});

			rl.addView(rule);
		}
		// removeAllViewsInLayout clears the previous row without requesting a layout pass, and the
		// addView that follows requests one.
		rulesLayout.removeAllViewsInLayout();
		rulesLayout.addView(rl);
	}

	/**
	 * Subscriber that is registered only while the reaction picker is open, from the long press
	 * until unregisterLikeListener. EventBus delivers both methods on the main thread through
	 * their onEventMainThread names. A picker choice counts only when its item id matches the
	 * bound post, so pickers for other posts in a list do not affect this one.
	 */
	private Object likeEventHandler = new Object() {
		public void onEventMainThread(ItemSourceHolder event) {
			switch (event.getAction()) {
			case ADD:
				// A reaction equal to lastReaction is not sent again (the server toggles a repeated
				// reaction off), but the picker closes for a matching post either way.
				if (event.getItem().getId() == post.getId()) {
					if (!event.getSource().equals(lastReaction)) {
						setLikeFromEvent(event.getSource());
						lastReaction = event.getSource();
					}
					unregisterLikeListener();
				}
				break;
			}
		}

		// Any ADD mode event closes this view's picker. The long press posts its ADD event before
		// registering, so opening a picker closes pickers already open in other post views without
		// closing the new one.
		public void onEventMainThread(ModeHolder event) {
			switch (event.getMode()) {
			case ADD:
				unregisterLikeListener();
				break;
			}
		}
	};

	/**
	 * Stays registered while the view is attached. On an EDIT event for the same post id, it swaps
	 * in the event's post and redraws only the like row; the other parts keep the older binding
	 * until the next bindPost.
	 */
	private Object postActionHandler = new Object() {
		public void onEventMainThread(PostChangeEvent event) {
			switch (event.getItem()) {
			case EDIT:
				if (event.getAction().getId() == post.getId()) {
					post = event.getAction();
					bindLikeAndReactions();
				}
				break;
			}
		}
	};

	/**
	 * A long press on the like button or like text opens the reaction picker. It announces the
	 * mode, subscribes likeEventHandler and places a new LikeButtonView for the current post,
	 * right-aligned, in reactionLayout.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
			case R.id.post_like_btn:
			case R.id.post_like_text:
				// Shows the reaction picker and listens for the chosen reaction
				EventBus.getDefault().post(new ModeHolder(EventType.ADD));
				try {
					EventBus.getDefault().register(likeEventHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					reactionLayout.removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LikeButtonView layout = new LikeButtonView(context);
				layout.setData(post);
				layout.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
				reactionLayout.addView(layout);
				reactionLayout.setVisibility(VISIBLE);
				layout.bringToFront();
				break;
			}
			// Returning true consumes the long press, so the short click that would toggle the
			// like does not follow.
			return true;
		}
	};

	/**
	 * One listener serves every clickable child and dispatches on view id; each branch reads the
	 * post field at click time.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.action_reshare:
				NavigationUtils.showShareSheet(getContext(), post, view);
				break;
			case R.id.action_comment:
				// A disabled comment icon gets no clicks. Even when it is enabled, the composer
				// opens only if the post's actions include Comment.
				if (post.getActions().contains(PostAction.Comment)) {
					NavigationUtils.writeComment(context, post);
				}
				break;
			case R.id.avatar:
				NavigationUtils.showProfile(getContext(), post.getOwner());
				break;
			case R.id.post_like_btn:
			case R.id.post_like_text:
				// A plain tap passes no reaction and no report data, which toggles the like.
				sendReaction(null, null);
				break;
			case R.id.group:
				// The group label is visible only when the bound post has a group, so getGroup()
				// is set whenever it can be tapped.
				NavigationUtils.openGroupPosts(getContext(), post.getGroup()
						.getId());
				break;
			case R.id.action_blog:
				NavigationUtils.shareToBlogApp(context, post);
				break;
			case R.id.ic_male:
				AppUtils.showLongToastRes(getContext(), R.string.male_user_msg).show();
				break;
			case R.id.tvActivity:
				PostActivitiesDialog.showPostActivities(context, post.getId());
				break;
			}
		}
	};

	/**
	 * Context passed to the constructor, used for resources, toasts and navigation.
	 */
	private Context context;
	private CircleImageView avatar;
	private TextViewEx activityText;
	private TextView originalPostText;
	private View groupLayout;
	private TextView groupText;
	private ExpandableTextViewWithCharEmoji postText;
	private TextViewEx userName;
	private TextView relativeTime;
	private ImageView mobileOriginatedIcon;
	private ImageView hotPostIcon, pinGroupIcon;
	private CheckableButtonEx likeButton;
	private ImageView editedIcon;
	private ImageView reshareIcon;
	private ImageView blogIcon;
	private ImageView maleIcon;
	private ImageView commentIcon;
	private ImageView commentLockIcon;
	private TextView likeText;
	private TextView commentCountText;
	private TextView reshareCountText;
	private ViewGroup commentsLayout;
	private CommentsView commentsView;
	private FrameLayout extendedTypeLayout;
	private LinearLayout headerLayout;
	private FrameLayout rulesLayout;
	private RelativeLayout reactionLayout;
	/**
	 * Post from the last bindPost or the last matching edit event. It is null until the first
	 * bind, and the listeners and handlers read it.
	 */
	private Post post;
	/**
	 * Last reaction chosen in the picker and sent; a new choice equal to it is not sent again.
	 */
	private Reaction2 lastReaction;
	private ImageView likeReactionIcon;
	private ImageView loveReactionIcon;
	private ImageView hahaReactionIcon;
	private ImageView wowReactionIcon;
	private ImageView sadReactionIcon;
	private ImageView angryReactionIcon;
	private ImageView postAccessIcon;
}
