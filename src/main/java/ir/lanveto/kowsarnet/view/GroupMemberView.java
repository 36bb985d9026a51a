/*
 * Shows one group member as a row. bind fills in the name, the user-state styling, an avatar
 * placeholder chosen by gender, a border color chosen by friendship, an optional status title and
 * a delete button. It also keeps the group and the user so the delete click can open a removal
 * dialog for them. The generic setData entry point is refused, so callers must use bind, and bind
 * must run before the delete button is tapped because the click handler reads the stored fields.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.RemoveMemberDialog;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class GroupMemberView extends FrameLayout implements DataView<User> {
	private Group3 group;
	private User person;
	private CircleImageView avatar;
	private TextViewEx userName;
	private TextView statusTitle;
	private ImageView deleteButton;


	public GroupMemberView(Context context) {
		this(context, null);
	}

	public GroupMemberView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupMemberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.group_member, this);

		avatar = (CircleImageView) findViewById(R.id.avatar);
		userName = (TextViewEx) findViewById(R.id.user_name);
		statusTitle = (TextView) findViewById(R.id.txtStatusTitle);
		deleteButton = (ImageView) findViewById(R.id.action_delete);
		deleteButton.setOnClickListener(deleteClickListener);
	}


	@Override
	public void setData(User data) {
		// Refuses the single-argument form because the delete action needs the group as well as
		// the user; calling it always throws.
		throw new UnsupportedOperationException("use setData(Group group, Person person) instead!");
	}


	public void bind(Group3 group, User person) {
		this.group = group;

		this.person = person;

		userName.setText(person.getName2());

		NavigationUtils.applyUserState(person, userName, avatar);

		// A gender id of 1 picks the men placeholder; a null gender or any other id falls back to
		// the generic people placeholder.
		if (person.getGender() != null && person.getGender().getId() == 1)
			ImageLoader.loadImage(getContext(), avatar, person.getAvatarUrl(ImageSize.Small), R.drawable.ic_men_avatar);
		else
			ImageLoader.loadImage(getContext(), avatar, person.getAvatarUrl(ImageSize.Small), R.drawable.ic_people_avatar);

		avatar.setBorderColor(getContext().getResources().getColor(person.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));

		// A null or empty title hides the view with GONE, so it takes no space in the row instead
		// of leaving a blank line.
		if (person.getUserInGroupStatusTitle() != null && !person.getUserInGroupStatusTitle().equals("")) {
			statusTitle.setVisibility(VISIBLE);
			statusTitle.setText(person.getUserInGroupStatusTitle());
		}
		else
			statusTitle.setVisibility(GONE);

		deleteButton.setVisibility(person.canRemove() ? VISIBLE : GONE);
	}


	/**
	 * Reads group and person as left by the latest bind, so a reused row removes whoever it
	 * currently shows.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.action_delete) {

				RemoveMemberDialog dialog = new RemoveMemberDialog(getContext(), group, person);
				dialog.show();
			}
		}
	};
}
