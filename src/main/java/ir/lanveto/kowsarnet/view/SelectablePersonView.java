/*
 * Shows one user as a row that can be checked while choosing post recipients, and reports each
 * change on the default EventBus. bind stores the user and the caller's selected-people and
 * recipient lists, and sets the check from them. A tap on the root layout toggles the row and
 * posts a PersonEvent with the new state. If the recipient list holds the public or friends id, a
 * replace dialog must be accepted first. While attached to a window, the view also listens for
 * PersonEvent REMOVE and unchecks itself when the event is about its own person.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemActionEvent;
import ir.lanveto.kowsarnet.content.PersonEvent;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectablePersonView extends FrameLayout implements Checkable {

    private CircleImageView avatar;
    private TextView nameView;
    private ImageView checkView;
    private User data;
    /**
     * Holds getContext(), set in the constructor after inflation. bind and the click handler use
     * it for images, strings and the dialog.
     */
    private Context context;

    /**
     * Both lists start empty, but bind replaces them with the caller's lists, which may be null.
     */
    private List<User> selectedPeople = new ArrayList<>();
    private List<GroupInfo> recipients = new ArrayList<>();
    // Recipient ids that have to be replaced before a single person can be selected
    private int publicType = 1;
    private int friendsType = -2;

    private FrameLayout rootLayout;

    public SelectablePersonView(Context context) {
        this(context, null);
    }

    /**
     * Keeps the caller's lists by reference, so changes to them are seen at click time. With a
     * null or empty userList the row is unchecked. Otherwise it is set from
     * contains(data).
     */
    public void bind(User user, List<User> userList, List<GroupInfo> recipientList) {
        recipients = recipientList;
        data = user;
        selectedPeople = userList;
        nameView.setText(user.getName2());
        setChecked(selectedPeople != null && selectedPeople.contains(data));
        avatar.setBorderColor(getContext().getResources().getColor(user.isFriend() ? R.color.avatar_friend_border_color_light:R.color.avatar_border_color_light));
        if (user.getGender() != null && user.getGender().getId() == 1)
            ImageLoader.loadImage(context, avatar, user.getAvatarUrl(ImageSize.Small), R.drawable.ic_men_avatar);
        else
            ImageLoader.loadImage(context, avatar, user.getAvatarUrl(ImageSize.Small), R.drawable.ic_people_avatar);
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fl_root) {
                // With a null or empty recipient list, the tap toggles at once in the last else
                // branch. Otherwise the whole list is scanned for the public and friends ids.
                if (recipients != null && recipients.size() > 0) {
                    boolean publicExist = false;
                    boolean friendExist = false;
                    for (int i = 0; i < recipients.size(); i++) {
                        if (recipients.get(i).getId() == publicType) {
                            publicExist = true;
                        }
                        if (recipients.get(i).getId() == friendsType) {
                            friendExist = true;
                        }
                    }

                    if (publicExist || friendExist) {
                        // If both ids are present, the friends message overwrites the public one,
                        // so the friends message is shown.
                        String msg = "";
                        if (publicExist) {
                            msg = context.getResources().getString(R.string.select_post_recipient_message_public_replacement);
                        }
                        if (friendExist) {
                            msg = context.getResources().getString(R.string.select_post_recipient_message_ham_bahshaye_man_replacement);
                        }
                        AlertDialogs.showReplaceDialog(context, msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button acts. It posts an ItemActionEvent with
                                // false and ADD for each public or friends recipient, then toggles
                                // and reports the person. Any other button just closes the dialog
                                // and leaves the check as it was.
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (recipients != null && recipients.size() > 0) {
                                        for (int i = 0; i < recipients.size(); i++) {
                                            if (recipients.get(i).getId() == publicType
                                                    || recipients.get(i).getId() == friendsType) {
                                                EventBus.getDefault().post(new ItemActionEvent(false, recipients.get(i), EventType.ADD));
                                            }
                                        }
                                    }
                                    toggle();
                                    // isChecked is read after toggle, so the event carries the new
                                    // state; for example, an unchecked row becomes checked and
                                    // posts true.
                                    EventBus.getDefault().post(new PersonEvent(isChecked(), data, EventType.EDIT));
                                }
                            }
                        }).show();
                    } else {
                        toggle();
                        EventBus.getDefault().post(new PersonEvent(isChecked(), data, EventType.EDIT));
                    }
                } else {
                    toggle();
                    EventBus.getDefault().post(new PersonEvent(isChecked(), data, EventType.EDIT));
                }
            }
        }
    };

    public User getData() {
        return data;
    }

    @Override
    public boolean isChecked() {
        return checkView.getVisibility() == VISIBLE;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, so a detached row receives no
        // events.
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow.
        EventBus.getDefault().unregister(eventSubscriber);
    }

    @Override
    public void setChecked(boolean checked) {
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public SelectablePersonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectablePersonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.people_simple_item, this);
        this.context = getContext();
        avatar = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        checkView = (ImageView) findViewById(R.id.check_view);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        // clickListener and eventSubscriber are field initializers, which run right after the
        // super call returns, so both are set before this body and before the attach callbacks use
        // them.
        rootLayout.setOnClickListener(clickListener);
    }

    /**
     * greenrobot EventBus delivers each posted PersonEvent to the public onEvent method. Only
     * REMOVE acts, so the EDIT events this class posts are ignored here.
     */
    private Object eventSubscriber = new Object() {
        public void onEvent(final PersonEvent event) {
            switch (event.getType()) {
                case REMOVE:
                    // Matching uses the same equality as bind's contains(data).
                    if (event.getPerson().equals(data))
                        setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };
}
