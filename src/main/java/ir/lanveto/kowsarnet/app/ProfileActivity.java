/*
 * Shows one user's profile screen. The collapsing header holds the avatar, name, role badges,
 * score stars and status. Below it, a tab strip drives a ViewPager with groups, friends, posts and
 * about pages, plus circles and recommendations when viewers look at their own profile. onCreate
 * resolves the user from a link or intent extras and builds the views and tabs, then
 * syncUserProfile fetches the profile online (or reads the cached own profile offline).
 * onProfileLoaded hands the profile to bindProfile, which fills the header, rebuilds the list data
 * sources and requests friend and group counts whose callbacks choose default list filters. Each
 * ProfileChangeEvent that bindProfile posts makes selectRequestedTab reapply any tab and filter
 * requested through intent extras, and other EventBus events keep the friends, posts, groups and
 * circles lists in step with edits made elsewhere.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import app.api.CacheManager;
import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.BookmarkTask;
import ir.lanveto.kowsarnet.content.CircleActionEvent;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.FeedPageLoader;
import ir.lanveto.kowsarnet.content.FriendsListLoader;
import ir.lanveto.kowsarnet.content.GroupsFragment;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.content.ItemHolder;
import ir.lanveto.kowsarnet.content.LoadItemTask;
import ir.lanveto.kowsarnet.content.PostLoader;
import ir.lanveto.kowsarnet.content.ProfileChangeEvent;
import ir.lanveto.kowsarnet.content.SimpleActionEvent;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.BlockAction;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.IntValue;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.MembershipCounts;
import ir.lanveto.kowsarnet.service.domain.MenuItem2;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.RatingScore;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.UserRole;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;
import ir.lanveto.kowsarnet.view.CircleItemView;
import ir.lanveto.kowsarnet.view.GroupItemView;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.widget.CheckableButtonEx;
import ir.lanveto.kowsarnet.widget.ContentLayout;
import ir.lanveto.kowsarnet.widget.PagerSlidingTabStrip;
import ir.lanveto.kowsarnet.widget.StarView;
import ir.lanveto.kowsarnet.widget.StatusTextView;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;
import de.greenrobot.event.EventBus;
import com.koushikdutta.async.future.FutureCallback;
import com.nineoldandroids.view.ViewHelper;

public class ProfileActivity extends BaseDrawerActivity {

    /**
     * Set to this activity in onCreate and again in onResume; used for dialogs, toasts, inflating
     * views and building the retry intent.
     */
    private Context context;
    /**
     * Starts as the thin User built by parseIntent from a link or extras, and is replaced by the
     * loaded profile in bindProfile, so block state, URL and name reads see server data once it
     * arrives.
     */
    private User user;
    /**
     * Null until the first load succeeds; bindProfile returns early while it is null, and click
     * handlers pass it on as is.
     */
    private UserProfile2 profile;
    /**
     * Link the screen was opened from, or null when it was started with extras; parseIntent only
     * falls back to extras when this is null.
     */
    public Uri dataUri;
    private ContentLayout layout;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private ProfileTabsAdapter tabsAdapter;
    private FullProfileTabsAdapter fullTabsAdapter;
    private View quickReturnHeader;
    private PeopleGridFragment aboutFragment;
    private PeopleFragment recommendationsFragment;
    private ProfileGridFragment friendsFragment;
    private ProfileGridFragment<GroupItemView, Group3> groupsFragment;
    private ProfileGridFragment<PostSimpleView, Post> postsFragment;
    private CircleGridFragment<CircleItemView, Group2> circlesFragment;
    private ScrollableLayout scrollableLayout;

    private Button retryButton;
    private FrameLayout rulesLayout;
    /**
     * Last list given to showRoles; each badge view's id is its index here, so the click handler
     * can look up its tooltip.
     */
    private List<MenuItem2> rules;
    private ImageView sendMessageButton, sendInviteButton, maleIcon;

    private CheckableButtonEx friendsButton, friendsOfButton, ownerOfButton, memberOfButton, supervisorOfButton;
    private TextViewEx friendsCountView, friendsOfCountView, ownerOfCountView, supervisorOfCountView, memberOfCountView;

    /**
     * Groups returned by the invite request; showInviteDialog passes them to the dialog together
     * with the profile.
     */
    private List<Group3> inviteGroups;
    private ProgressDialog loadingDialog;

    /**
     * Friends scope and group role that updateLoaders builds the list data sources from. The count
     * callbacks overwrite them with defaults unless the matching filter-active flag is set.
     */
    private FriendsListLoader.Scope friendsFilter = FriendsListLoader.Scope.FRIENDS;
    private GroupsFragment.GroupRole groupRole = GroupsFragment.GroupRole.OWNER_OF;
    /**
     * The filter-active flags are set by selectRequestedTab when extras ask for a specific list
     * and cleared on ProfileChangeEvent. fromLink and isOwnProfile come from parseIntent, and
     * isOwnProfile is treated like user.isCurrentUser() throughout. addingFriend is set by the Add
     * Friend tap and consumed by the next CircleEvent ADD.
     */
    private boolean friendsFilterActive = false, groupsFilterActive = false, fromLink, isOwnProfile, addingFriend;
    private CheckableButtonEx actionButton;
    /**
     * Turns false after the server answers the invite request without success; later taps then
     * only show a toast and send no request.
     */
    private boolean canSendInvite = true;
    /**
     * Callback for the invite-groups request started from the send-invite button. A non-empty
     * result opens the invite dialog, and an empty one shows a toast.
     */
    private FutureCallback<ListResponse<Group3>> inviteListener = new FutureCallback<ListResponse<Group3>>() {
        @Override
        public void onCompleted(Exception exception, ListResponse<Group3> response) {
            try {
                // On an exception or a null response nothing is shown, but the loading dialog
                // opened by the click handler is still dismissed below.
                if (exception == null && response != null) {
                    if (response.isSuccess() && response.getResult() != null) {
                        inviteGroups = response.getResult();
                        if (inviteGroups.size() > 0) {
                            showInviteDialog();
                        } else {
                            AppUtils.showLongToast(ProfileActivity.this, getString(R.string.no_groups_for_send_invite)).show();
                        }
                    } else {
                        // A failed response disables further invite requests for this screen and
                        // shows the server message.
                        canSendInvite = false;
                        AppUtils.showLongToast(getBaseContext(), response.getMessage()).show();
                    }
                }
                dismissLoadingDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Callback for the profile request from syncUserProfile. A successful result goes to
     * onProfileLoaded with cache refresh on. An exception, null response or null result shows an
     * error built from the server message, or from connection_fail when there is none. A non-null
     * result whose isSuccess is false changes no view.
     */
    private FutureCallback<BaseResponse<UserProfile2>> profileListener = new FutureCallback<BaseResponse<UserProfile2>>() {
        @Override
        public void onCompleted(Exception e, BaseResponse<UserProfile2> response) {
            try {
                if (e == null && response != null && response.getResult() != null) {
                    if (response.isSuccess()) {
                        onProfileLoaded(response.getResult(), true);
                    }
                } else {

                    String message = getString(R.string.connection_fail);
                    if (response != null && response.getMessage() != null) {
                        message = response.getMessage();
                    }
                    layout.showError(message, true, true, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Callback for the friends count. Only a successful count above zero shows the button and
     * count and rebuilds the loaders. Every other outcome, including an exception or a count of 0,
     * hides the friends button and count. A positive count with isSuccess false does nothing.
     */
    private FutureCallback<IntValue> friendsCountListener = new FutureCallback<IntValue>() {
        @Override
        public void onCompleted(Exception exception, IntValue response) {
            try {
                if (exception == null && response != null && response.getResult() != null && response.getValue() > 0) {
                    if (response.isSuccess()) {
                        showFriendsCount(response.getValue());
                        updateLoaders();
                    }
                } else {
                    if (friendsCountView != null)
                        friendsCountView.setVisibility(View.GONE);
                    if (friendsButton != null)
                        friendsButton.setVisibility(View.GONE);
                    // When extras asked for the friends list but there are no friends, the filter
                    // falls back to friends-of so the list that remains visible is the one
                    // selected.
                    if (friendsFilter == FriendsListLoader.Scope.FRIENDS && friendsFilterActive) {
                        friendsFilter = FriendsListLoader.Scope.FRIENDS_OF;
                        if (friendsButton != null)
                            friendsButton.setChecked(false);
                        if (friendsOfButton != null)
                            friendsOfButton.setChecked(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Mirror of friendsCountListener for the friends-of count. When extras asked for friends-of
     * and the count is empty or failed, it falls back to the friends scope.
     */
    private FutureCallback<IntValue> friendsOfCountListener = new FutureCallback<IntValue>() {
        @Override
        public void onCompleted(Exception exception, IntValue response) {
            try {
                if (exception == null && response != null && response.getResult() != null && response.getValue() > 0) {
                    if (response.isSuccess()) {
                        showFriendsOfCount(response.getValue());
                        updateLoaders();
                    }
                } else {
                    if (friendsOfCountView != null)
                        friendsOfCountView.setVisibility(View.GONE);
                    if (friendsOfButton != null)
                        friendsOfButton.setVisibility(View.GONE);
                    if (friendsFilter == FriendsListLoader.Scope.FRIENDS_OF && friendsFilterActive) {
                        friendsFilter = FriendsListLoader.Scope.FRIENDS;
                        if (friendsButton != null)
                            friendsButton.setChecked(true);
                        if (friendsOfButton != null)
                            friendsOfButton.setChecked(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Callback for the group membership counts. It handles joined, supervised and owned counts in
     * that order, showing or hiding each button, then rebuilds the loaders once with the role that
     * results.
     */
    private FutureCallback<BaseResponse<MembershipCounts>> groupsCountListener = new FutureCallback<BaseResponse<MembershipCounts>>() {
        @Override
        public void onCompleted(Exception exception, BaseResponse<MembershipCounts> response) {
            try {
                if (exception == null && response != null && response.getResult() != null) {
                    if (response.isSuccess()) {
                        long numberOfMemberGroups = response.getResult().getJoined();
                        long numberOfSupervisorGroups = response.getResult().getSupervisors();
                        long numberOfOwnerGroups = response.getResult().getOwned();

                        // With no active filter, each show*Count call below selects its own role,
                        // so the last positive count in the order member, supervisor, owner wins.
                        // For example, joined 3 and owned 1 ends on OWNER_OF, and joined 3 alone
                        // ends on MEMBER_OF.
                        if (numberOfMemberGroups > 0) {
                            showMemberOfCount(numberOfMemberGroups);
                        } else {
                            if (memberOfCountView != null)
                                memberOfCountView.setVisibility(View.GONE);
                            if (memberOfButton != null)
                                memberOfButton.setVisibility(View.GONE);
                            // When extras asked for MEMBER_OF but the user has joined no groups,
                            // the role moves to SUPERVISOR_OF if any are supervised, else OWNER_OF
                            // if any are owned. With joined 0, supervisors 2 and owned 5 it
                            // becomes SUPERVISOR_OF. If all are 0 the role is left as requested.
                            if (groupRole == GroupsFragment.GroupRole.MEMBER_OF && groupsFilterActive) {
                                if (numberOfSupervisorGroups > 0) {
                                    groupRole = GroupsFragment.GroupRole.SUPERVISOR_OF;
                                    if (supervisorOfButton != null)
                                        supervisorOfButton.setChecked(true);
                                    if (ownerOfButton != null)
                                        ownerOfButton.setChecked(false);
                                    if (memberOfButton != null)
                                        memberOfButton.setChecked(false);
                                } else {
                                    if (numberOfOwnerGroups > 0) {
                                        groupRole = GroupsFragment.GroupRole.OWNER_OF;
                                        if (supervisorOfButton != null)
                                            supervisorOfButton.setChecked(false);
                                        if (ownerOfButton != null)
                                            ownerOfButton.setChecked(true);
                                        if (memberOfButton != null)
                                            memberOfButton.setChecked(false);
                                    }
                                }
                            }
                        }
                        if (numberOfSupervisorGroups > 0) {
                            showSupervisorOfCount(numberOfSupervisorGroups);
                        } else {
                            if (supervisorOfCountView != null)
                                supervisorOfCountView.setVisibility(View.GONE);
                            if (supervisorOfButton != null)
                                supervisorOfButton.setVisibility(View.GONE);
                            // Same fallback for a requested SUPERVISOR_OF with no supervised
                            // groups: owner is preferred over member.
                            if (groupRole == GroupsFragment.GroupRole.SUPERVISOR_OF && groupsFilterActive) {
                                if (numberOfOwnerGroups > 0) {
                                    groupRole = GroupsFragment.GroupRole.OWNER_OF;
                                    if (supervisorOfButton != null)
                                        supervisorOfButton.setChecked(false);
                                    if (ownerOfButton != null)
                                        ownerOfButton.setChecked(true);
                                    if (memberOfButton != null)
                                        memberOfButton.setChecked(false);
                                } else {
                                    if (numberOfMemberGroups > 0) {
                                        groupRole = GroupsFragment.GroupRole.MEMBER_OF;
                                        if (supervisorOfButton != null)
                                            supervisorOfButton.setChecked(false);
                                        if (ownerOfButton != null)
                                            ownerOfButton.setChecked(false);
                                        if (memberOfButton != null)
                                            memberOfButton.setChecked(true);
                                    }
                                }
                            }
                        }

                        if (numberOfOwnerGroups > 0) {
                            showOwnerOfCount(numberOfOwnerGroups);
                        } else {
                            if (ownerOfCountView != null)
                                ownerOfCountView.setVisibility(View.GONE);
                            if (ownerOfButton != null)
                                ownerOfButton.setVisibility(View.GONE);
                            // Same fallback for a requested OWNER_OF with no owned groups:
                            // supervisor is preferred over member.
                            if (groupRole == GroupsFragment.GroupRole.OWNER_OF && groupsFilterActive) {
                                if (numberOfSupervisorGroups > 0) {
                                    groupRole = GroupsFragment.GroupRole.SUPERVISOR_OF;
                                    if (supervisorOfButton != null)
                                        supervisorOfButton.setChecked(true);
                                    if (ownerOfButton != null)
                                        ownerOfButton.setChecked(false);
                                    if (memberOfButton != null)
                                        memberOfButton.setChecked(false);
                                } else {
                                    if (numberOfMemberGroups > 0) {
                                        groupRole = GroupsFragment.GroupRole.MEMBER_OF;
                                        if (supervisorOfButton != null)
                                            supervisorOfButton.setChecked(false);
                                        if (ownerOfButton != null)
                                            ownerOfButton.setChecked(false);
                                        if (memberOfButton != null)
                                            memberOfButton.setChecked(true);
                                    }
                                }
                            }
                        }

                        // Rebuilds both data sources so the groups list uses the groupRole chosen
                        // above.
                        updateLoaders();
                    }
                } else {

                    // On any failure all three group filter buttons and their counts are hidden.
                    if (ownerOfCountView != null)
                        ownerOfCountView.setVisibility(View.GONE);
                    if (ownerOfButton != null)
                        ownerOfButton.setVisibility(View.GONE);
                    if (supervisorOfCountView != null)
                        supervisorOfCountView.setVisibility(View.GONE);
                    if (supervisorOfButton != null)
                        supervisorOfButton.setVisibility(View.GONE);
                    if (memberOfCountView != null)
                        memberOfCountView.setVisibility(View.GONE);
                    if (memberOfButton != null)
                        memberOfButton.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shared click handler for the header buttons and the filter bars that are added to the
     * friends and groups tabs. It routes by view id. bindProfile changes actionButton's id to
     * add_friend or manage_circles, so that button reaches a different case depending on
     * friendship.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_people:
                case R.id.manage_circles:
                    NavigationUtils.showCircleChooser(ProfileActivity.this, profile);

                    break;
                // Marks the add as pending so that the CircleEvent ADD which follows opens the
                // circle chooser once.
                case R.id.add_friend:
                    addingFriend = true;
                    new BookmarkTask(profile).runWithResource(ProfileActivity.this, R.string.add_friend);
                    break;
                case R.id.action_send_message:
                    Intent mainIntent = new Intent(ProfileActivity.this, SendMessageActivity.class);
                    // The message screen gets the user serialised with the shared Gson under the
                    // "people" extra.
                    mainIntent.putExtra("people", KowsarnetServiceApi.getGson().toJson(user));
                    ProfileActivity.this.startActivity(mainIntent);
                    break;
                case R.id.action_send_invite:
                    // Shows a loading dialog that inviteListener dismisses when the invite-groups
                    // request completes.
                    if (canSendInvite) {
                        showLoadingDialog(ProfileActivity.this, getResources().getString(R.string.get_groups_for_invitation));
                        KowsarnetServiceApi.getInstance().getItemsAsync(user, inviteListener);
                    } else {
                        AppUtils.showLongToast(ProfileActivity.this, getString(R.string.no_groups_for_send_invite)).show();
                    }
                    break;
                // The friends filter switches the existing loader's scope in place and reloads
                // only when the scope differs, so tapping the selected filter again does nothing.
                // selectRequestedTab reaches this case through performClick. The friendsFilter
                // field is not changed here.
                case R.id.friends:
                    FriendsListLoader friendsLoader = (FriendsListLoader) friendsFragment.getDataSource();
                    if (friendsLoader != null && friendsLoader.getScope() != null) {
                        FriendsListLoader.Scope scope = friendsLoader.getScope();
                        if (scope != FriendsListLoader.Scope.FRIENDS) {
                            friendsButton.setChecked(true);
                            friendsOfButton.setChecked(false);
                            friendsLoader.setScope(FriendsListLoader.Scope.FRIENDS);
                            friendsFragment.reloadItems();
                        }
                    }
                    break;
                case R.id.friends_of:
                    FriendsListLoader friendsOfLoader = (FriendsListLoader) friendsFragment.getDataSource();
                    if (friendsOfLoader != null && friendsOfLoader.getScope() != null) {
                        FriendsListLoader.Scope scope = friendsOfLoader.getScope();
                        if (scope != FriendsListLoader.Scope.FRIENDS_OF) {
                            friendsOfButton.setChecked(true);
                            friendsButton.setChecked(false);
                            friendsOfLoader.setScope(FriendsListLoader.Scope.FRIENDS_OF);
                            friendsFragment.reloadItems();
                        }
                    }
                    break;
                // The group role buttons work like the friends ones. All three checked states are
                // set so that exactly one stays checked, and the loader is mutated and reloaded
                // only when its role changes.
                case R.id.owner_of:
                    GroupsFragment groupsLoader = (GroupsFragment) groupsFragment.getDataSource();
                    if (groupsLoader != null && groupsLoader.getRole() != null) {
                        GroupsFragment.GroupRole role = groupsLoader.getRole();
                        if (role != GroupsFragment.GroupRole.OWNER_OF) {
                            supervisorOfButton.setChecked(false);
                            ownerOfButton.setChecked(true);
                            memberOfButton.setChecked(false);
                            groupsLoader.setRole(GroupsFragment.GroupRole.OWNER_OF);
                            groupsFragment.reloadItems();
                        }
                    }
                    break;
                case R.id.supervisor_of:
                    GroupsFragment groupsLoader2 = (GroupsFragment) groupsFragment.getDataSource();
                    if (groupsLoader2 != null && groupsLoader2.getRole() != null) {
                        GroupsFragment.GroupRole role = groupsLoader2.getRole();
                        if (role != GroupsFragment.GroupRole.SUPERVISOR_OF) {
                            supervisorOfButton.setChecked(true);
                            ownerOfButton.setChecked(false);
                            memberOfButton.setChecked(false);
                            groupsLoader2.setRole(GroupsFragment.GroupRole.SUPERVISOR_OF);
                            groupsFragment.reloadItems();
                        }
                    }

                    break;
                case R.id.member_of:
                    GroupsFragment groupsLoader3 = (GroupsFragment) groupsFragment.getDataSource();
                    if (groupsLoader3 != null && groupsLoader3.getRole() != null) {
                        GroupsFragment.GroupRole role = groupsLoader3.getRole();
                        if (role != GroupsFragment.GroupRole.MEMBER_OF) {
                            supervisorOfButton.setChecked(false);
                            ownerOfButton.setChecked(false);
                            memberOfButton.setChecked(true);
                            groupsLoader3.setRole(GroupsFragment.GroupRole.MEMBER_OF);
                            groupsFragment.reloadItems();
                        }
                    }

                    break;
                case R.id.ic_male:
                    AppUtils.showLongToastRes(ProfileActivity.this, R.string.male_user_msg).show();
                    break;

                // Restarts the screen for the same user, passed as JSON under "user", which
                // parseIntent reads first, then closes this instance.
                case R.id.retry_btn:
                    Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", KowsarnetServiceApi.getGson().toJson(user));
                    context.startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * EventBus subscriber whose onEvent overloads are matched by event class. It is registered in
     * setupTabs and unregistered in onDestroy. EventBus delivers on the posting thread, so
     * handlers that touch views wrap the work in runOnUiThread.
     */
    private Object eventListener = new Object() {
        public void onEvent(final ItemHolder event) {
            switch (event.getAction()) {
                case EDIT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an edit of this very profile (matching id) triggers a reload
                            // and a rebind.
                            if (event.getItem() != null && event.getItem().getId() == profile.getId()) {
                                syncUserProfile();
                                bindProfile();
                            }
                        }
                    });
                    break;
            }
        }

        public void onEvent(final CircleEvent event) {
            switch (event.getType()) {
                case ADD:
                    try {
                        // The flag is cleared before opening the chooser, so only the first ADD
                        // after the Add Friend tap opens it.
                        if (addingFriend) {
                            addingFriend = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NavigationUtils.showCircleChooser(ProfileActivity.this, profile);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case REMOVE: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (friendsFragment.getAdapter() != null) {
                                // Drops the removed person from the friends grid, if that grid's
                                // adapter already exists.
                                friendsFragment.getAdapter().remove(event.getItem());
                                friendsFragment.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
                case EDIT: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A circle edit can change the friendship state and circle names shown
                            // on the action button, so the header is rebound before the friends
                            // grid is updated.
                            bindProfile();
                            if (friendsFragment.getAdapter() != null) {
                                friendsFragment.getAdapter().update(event.getItem());
                                friendsFragment.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
            }
        }

        public void onEvent(final PostActionEntry event) {
            switch (event.getAction()) {
                case REMOVE: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postsFragment.getAdapter().remove(event.getPost());
                            postsFragment.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
                break;
                case EDIT: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postsFragment.getAdapter().update(event.getPost());
                            postsFragment.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
        }

        public void onEvent(final ProfileChangeEvent event) {
            switch (event.getType()) {
                case EDIT: {
                    // Every bindProfile posts this event. Clearing both flags lets the count
                    // callbacks choose defaults again, and selectRequestedTab then reapplies any
                    // filter the extras ask for, setting the flags again.
                    friendsFilterActive = false;
                    groupsFilterActive = false;
                    selectRequestedTab();
                }
                break;
            }
        }


        public void onEvent(final ActionOptionsHolder event) {
            switch (event.getAction()) {
                case REMOVE: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Group events come from elsewhere in the app; the groups grid drops
                            // or refreshes the target in place.
                            groupsFragment.getAdapter().remove(event.getTarget());
                            groupsFragment.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
                break;
                case EDIT: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            groupsFragment.getAdapter().update(event.getTarget());
                            groupsFragment.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
        }


        public void onEvent(final ItemEdit event) {
            switch (event.getMode()) {
                case ADD: {
                    // A new post is only added while the posts page is visible: position 4 in the
                    // six-tab layout for one's own profile, and position 2 in the four-tab layout
                    // for others.
                    if ((user != null && user.isCurrentUser() || isOwnProfile) && pager.getCurrentItem() == 4 ||
                            (user == null || !user.isCurrentUser()) && !isOwnProfile && pager.getCurrentItem() == 2) {
                        postsFragment.getAdapter().update(event.getItem());
                        postsFragment.getAdapter().notifyDataSetChanged();
                    }
                }
                break;
            }
        }

        public void onEvent(final CircleActionEvent event) {
            switch (event.getAction()) {
                case ADD: {
                    // Appends the new circle and scrolls the grid to it (the last position, count
                    // minus one).
                    circlesFragment.getAdapter().add(event.getCircle());
                    circlesFragment.getAdapter().notifyDataSetChanged();
                    circlesFragment.getGridView().setSelection(circlesFragment.getAdapter().getCount() - 1);
                }
                break;
                case REMOVE: {
                    circlesFragment.getAdapter().remove(event.getCircle());
                    circlesFragment.getAdapter().notifyDataSetChanged();
                }
                break;
                case EDIT: {
                    circlesFragment.getAdapter().update(event.getCircle());
                    circlesFragment.getAdapter().notifyDataSetChanged();
                }
                break;
            }
        }

        public void onEvent(final SimpleActionEvent event) {
            event.getAction().ordinal();
        }
    };


    /**
     * Order matters here. parseIntent must resolve the user before any view reads it, and
     * setupTabs must run after the pager and action buttons are found, because it binds the
     * adapters and starts the profile request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        layout = new ContentLayout(this);
        layout.setContentLayout(R.layout.profile);
        setContentView(layout);
        parseIntent();
        // A missing or unparsable user (for example a link with fewer than two path segments)
        // closes the screen before any view is touched.
        if (user == null) {
            finish();
            return;
        }
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        actionButton = (CheckableButtonEx) findViewById(R.id.action);
        actionButton.setToggleOnClick(false);
        actionButton.setOnClickListener(clickListener);
        sendMessageButton = (ImageView) findViewById(R.id.action_send_message);
        sendMessageButton.setOnClickListener(clickListener);
        maleIcon = (ImageView) findViewById(R.id.ic_male);
        maleIcon.setOnClickListener(clickListener);
        sendInviteButton = (ImageView) findViewById(R.id.action_send_invite);
        sendInviteButton.setOnClickListener(clickListener);

        // Until the profile loads, the friend flag from the intent's user picks the action button
        // icon; bindProfile repeats this with server data.
        if (user != null && user.isFriend())
            actionButton.setBackgroundResource(R.drawable.ic_action_people_dark);
        else
            actionButton.setBackgroundResource(R.drawable.ic_add_friend);

        pager = (ViewPager) findViewById(R.id.pager);
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.ln_button);
        // Own profile hides the message, invite and action buttons; everyone else sees them.
        if (user != null && (user.isCurrentUser() || isOwnProfile)) {
            hideActionButtons();
        } else {
            showActionButtons();
        }

        View imgEditAvatar = findViewById(R.id.imgEditAvatar);
        // The avatar edit shortcut is shown only when the intent's user is the current user.
        imgEditAvatar.setVisibility(user.isCurrentUser() ? View.VISIBLE : View.GONE);
        imgEditAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.showAvatarEdit(ProfileActivity.this);
            }
        });

        retryButton = (Button) findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.showProfile(ProfileActivity.this, user);
                finish();
            }
        });

        // Role badges from the intent's user are drawn at once. bindProfile redraws them from the
        // loaded profile, and a null list leaves the layout's own visibility unchanged.
        rulesLayout = (FrameLayout) findViewById(R.id.fl_rules);
        if (user.getListRules() != null) {
            if (user.getListRules().size() > 0) {
                rulesLayout.setVisibility(View.VISIBLE);
                showRoles(user.getListRules());
            } else {
                rulesLayout.setVisibility(View.GONE);
            }
        }
        setupTabs();

        setupStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);

        MenuItem itemEdit = menu.findItem(R.id.action_edit);
        MenuItem itemMore = menu.findItem(R.id.action_more);
        // The edit entry is shown for one's own profile and the more menu for others;
        // onOptionsItemSelected handles both.
        if (user != null && user.isCurrentUser() || isOwnProfile) {
            itemEdit.setVisible(true);
            itemMore.setVisible(false);
        } else {
            itemEdit.setVisible(false);
            itemMore.setVisible(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setupTabs.
        EventBus.getDefault().unregister(eventListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                NavigationUtils.showProfileEdit(ProfileActivity.this);
                return true;
            case R.id.action_more:
                showMoreMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        context = this;
        // Clears any pending add, so a CircleEvent ADD that arrives after returning to the screen
        // does not open the circle chooser.
        addingFriend = false;
        super.onResume();

    }

    @Override
    protected void syncUserProfile() {
        if (NetworkUtil.isConnected(this)) {
            // The flag passed to setItemFlag is true when the user came from a user_name extra or
            // a link, and false when the full user or an id was given.
            if (getIntent().hasExtra("user_name") || fromLink) {
                KowsarnetServiceApi.getInstance().setItemFlag(user, true, profileListener);
            } else {
                KowsarnetServiceApi.getInstance().setItemFlag(user, false, profileListener);
            }
        } else {

            try {
                if (user.isCurrentUser() || isOwnProfile) {

                    UserProfile2 userProfile = CacheManager.getInstance().get("MyProfile", new TypeToken<UserProfile2>() {
                    });
                    onProfileLoaded(userProfile, false);

                } else {
                    // Another user's profile cannot be shown offline, so the error view is shown
                    // instead.
                    layout.showError(getString(R.string.connection_fail), true, true, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Four pages for another user's profile: groups, friends, posts, about. The pages are the
     * activity's prebuilt fragments, not new instances.
     */
    private class ProfileTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public ProfileTabsAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 3:
                    return getString(R.string.about);
                case 2:
                    return getString(R.string.posts);
                case 1:
                    return getString(R.string.friends);
                case 0:
                    return getString(R.string.groups);
            }

            return "";
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public ScrollableBaseFragment getItem(int i) {
            switch (i) {
                case 3:
                    return aboutFragment;
                case 2:
                    return postsFragment;
                case 1:
                    return friendsFragment;
                case 0:
                    return groupsFragment;
            }
            return null;
        }

        /**
         * Used by ScrollableLayout's delegate to ask whether the visible page can still scroll in
         * direction y; an unknown position answers false.
         */
        boolean canScrollChildAt(int child, int y) {
            ScrollableBaseFragment fragment = getItem(child);
            return fragment != null && fragment.canScrollVertically(y);
        }

    }

    /**
     * Six pages for one's own profile: circles, recommendations, groups, friends, posts, about.
     * Positions 2 to 5 hold the visitor layout's pages shifted by two, which selectRequestedTab
     * and copyProfileLink rely on.
     */
    private class FullProfileTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public FullProfileTabsAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 5:
                    return " " + getString(R.string.about) + " ";
                case 4:
                    return getString(R.string.my_posts);
                case 3:
                    return getString(R.string.friends);
                case 2:
                    return getString(R.string.groups);
                case 1:
                    return getString(R.string.friend_recommends);
                case 0:
                    return getString(R.string.circles);
            }
            return "";
        }

        @Override
        public ScrollableBaseFragment getItem(int i) {
            switch (i) {
                case 5:
                    return aboutFragment;
                case 4:
                    return postsFragment;
                case 3:
                    return friendsFragment;
                case 2:
                    return groupsFragment;
                case 1:
                    return recommendationsFragment;
                case 0:
                    return circlesFragment;
            }
            return null;
        }
    }

    /**
     * Builds every page fragment and its view factory and click handler, attaches the adapter that
     * fits the viewer, and wires the collapsing header. It registers the event subscriber,
     * installs the filter bars once the friends and groups pages are ready, and finally shows the
     * loading state and starts the profile request. Any exception is caught and printed, which
     * leaves the screen in whatever state it reached.
     */
    private void setupTabs() {
        try {

            aboutFragment = new PeopleGridFragment();

            recommendationsFragment = new PeopleFragment();
            circlesFragment = new CircleGridFragment<>();
            circlesFragment.setDataSource(new FeedPageLoader(this));
            circlesFragment.setViewFactory(new ViewMaker.FeedItemViewMaker(this));
            circlesFragment.setOnItemClickListener(NavigationUtils.circleItemClickListener);

            friendsFragment = new ProfileGridFragment();
            friendsFragment.setViewFactory(new ViewMaker.PeopleItemSearchViewMaker(this));
            friendsFragment.setOnItemClickListener(NavigationUtils.userItemClickListener);


            groupsFragment = new ProfileGridFragment<>();
            groupsFragment.setViewFactory(new ViewMaker.SearchItemViewMaker(this));
            groupsFragment.setOnItemClickListener(NavigationUtils.groupItemClickListener);

            postsFragment = new ProfileGridFragment<>();
            postsFragment.setViewFactory(new ViewMaker.PostSimpleViewMaker(this));
            postsFragment.setOnItemClickListener(NavigationUtils.postItemClickListener);

            // Both adapters are created so the scroll delegate can tell which one is active by
            // comparing pager.getAdapter().
            fullTabsAdapter = new FullProfileTabsAdapter(getSupportFragmentManager());

            tabsAdapter = new ProfileTabsAdapter(getSupportFragmentManager());


            if (user != null && user.isCurrentUser() || isOwnProfile) {
                pager.setAdapter(fullTabsAdapter);
                // The offscreen limit covers every page, so all fragments are created at once and
                // their ready listeners can install the filter bars before the counts arrive.
                pager.setOffscreenPageLimit(6);
            } else {
                pager.setAdapter(tabsAdapter);
                pager.setOffscreenPageLimit(4);
            }


            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

            tabStrip.setTypeface(AppUtils.getFont(AppUtils.FontType.TAB), Typeface.NORMAL);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal));
            tabStrip.setViewPager(pager);
            // Dragging the tab strip moves the collapsing header as well.
            scrollableLayout.setDraggableView(tabStrip);
            // ScrollableLayout asks this delegate whether the current page's content can scroll in
            // direction y before it moves the header.
            scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
                @Override
                public boolean canScrollVertically(int y) {
                    if (pager.getAdapter() == fullTabsAdapter) {
                        ScrollableBaseFragment fragment = fullTabsAdapter.getItem(pager.getCurrentItem());
                        return fragment != null && fragment.canScrollVertically(y);
                    }
                    return tabsAdapter.canScrollChildAt(pager.getCurrentItem(), y);
                }
            });
            // Pins the tab strip once the header is fully collapsed and fades the header with a
            // half-speed parallax. With maxY 300: at y 150 the strip stays at 0, and the header
            // moves 75 and has alpha 0.5; at y 350 the strip is translated by 50.
            scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int y, int oldY, int maxY) {
                    final float tabsTranslationY;
                    if (y < maxY) {
                        tabsTranslationY = 0;
                    } else {
                        tabsTranslationY = y - maxY;
                    }
                    ViewHelper.setTranslationY(tabStrip, tabsTranslationY);
                    ViewHelper.setTranslationY(quickReturnHeader, y / 2);
                    ViewHelper.setAlpha(quickReturnHeader, 1 - (float) y / maxY);

                }
            });
            quickReturnHeader = findViewById(R.id.quick_return_header);
            // The header height is only known after layout. It becomes the collapse distance, and
            // the listener removes itself so this runs once.
            quickReturnHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {


                    scrollableLayout.setMaxScrollY(quickReturnHeader.getMeasuredHeight());
                    quickReturnHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            // Opens on the about page. In the six-tab layout that is position 5, and the four-tab
            // ViewPager clamps 5 to its last page, which is also about.
            pager.setCurrentItem(5);


            EventBus.getDefault().register(eventListener);
            // When the friends page is ready, a friends / friends-of filter bar is inflated and
            // laid over its grid, and the button and count fields used by the count callbacks and
            // clickListener are stored. Until then those fields are null, which is why the
            // callbacks check them.
            friendsFragment.setOnReadyListener(new FragmentCallback() {
                @Override
                public void onFragmentSelected(Fragment f) {
                    final FrameLayout fragmentContainer = friendsFragment.getRootView();
                    if (fragmentContainer == null)
                        return;

                    View view = LayoutInflater.from(context).inflate(R.layout.profile_friends_tab, fragmentContainer, false);
                    friendsButton = (CheckableButtonEx) view.findViewById(R.id.friends);
                    friendsButton.setOnClickListener(clickListener);
                    friendsButton.setToggleOnClick(false);
                    friendsButton.setChecked(true);
                    friendsOfButton = (CheckableButtonEx) view.findViewById(R.id.friends_of);
                    // Own profile uses the my_friends_of label.
                    friendsOfButton.setText(!user.isCurrentUser() && !isOwnProfile ? R.string.friends_of : R.string.my_friends_of);
                    friendsOfButton.setOnClickListener(clickListener);
                    friendsOfButton.setToggleOnClick(false);


                    friendsCountView = (TextViewEx) view.findViewById(R.id.friends_count);
                    friendsCountView.setTypeface(AppUtils.getNumberTypeface());

                    friendsOfCountView = (TextViewEx) view.findViewById(R.id.friends_of_count);
                    friendsOfCountView.setTypeface(AppUtils.getNumberTypeface());

                    fragmentContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                    // Pushes the grid down by the tab bar height so the overlaid filter bar does
                    // not cover its first row.
                    int margin = getResources().getDimensionPixelOffset(R.dimen.tab_bar_height);
                    ((FrameLayout.LayoutParams) friendsFragment.getGridView().getLayoutParams()).setMargins(0, margin, 0, 0);
                }
            });

            // Same as the friends page, for the owner / member / supervisor group filters; owner
            // starts checked, matching the default groupRole.
            groupsFragment.setOnReadyListener(new FragmentCallback() {

                @Override
                public void onFragmentSelected(Fragment f) {
                    final FrameLayout fragmentContainer = groupsFragment.getRootView();
                    if (fragmentContainer == null)
                        return;

                    View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.profile_groups_tab, fragmentContainer, false);
                    ownerOfButton = (CheckableButtonEx) view.findViewById(R.id.owner_of);
                    // Own profile labels the owner filter my_groups.
                    ownerOfButton.setText((user != null && user.isCurrentUser() || isOwnProfile) ? R.string.my_groups : R.string.owner_of);
                    ownerOfButton.setOnClickListener(clickListener);
                    ownerOfButton.setToggleOnClick(false);
                    ownerOfButton.setChecked(true);

                    memberOfButton = (CheckableButtonEx) view.findViewById(R.id.member_of);
                    memberOfButton.setOnClickListener(clickListener);
                    memberOfButton.setToggleOnClick(false);

                    supervisorOfButton = (CheckableButtonEx) view.findViewById(R.id.supervisor_of);
                    supervisorOfButton.setOnClickListener(clickListener);
                    supervisorOfButton.setToggleOnClick(false);


                    ownerOfCountView = (TextViewEx) view.findViewById(R.id.owner_of_count);
                    ownerOfCountView.setTypeface(AppUtils.getNumberTypeface());

                    memberOfCountView = (TextViewEx) view.findViewById(R.id.member_of_count);
                    memberOfCountView.setTypeface(AppUtils.getNumberTypeface());

                    supervisorOfCountView = (TextViewEx) view.findViewById(R.id.supervisor_of_count);
                    supervisorOfCountView.setTypeface(AppUtils.getNumberTypeface());

                    fragmentContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                    int margin = getResources().getDimensionPixelOffset(R.dimen.tab_bar_height);
                    ((FrameLayout.LayoutParams) groupsFragment.getGridView().getLayoutParams()).setMargins(0, margin, 0, 0);

                }

            });

            // The loading view stays until onProfileLoaded shows content or a failure shows the
            // error.
            layout.showLoading("");


            syncUserProfile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only blocking asks for confirmation, with the user's name inserted into the message;
     * unblocking calls toggleBlock directly.
     */
    private void confirmBlock() {

        if (!user.isBlock()) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int option) {
                    switch (option) {
                        case DialogInterface.BUTTON_POSITIVE:

                            dialog.dismiss();
                            toggleBlock();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }

                }
            };

            String message = String.format(getResources().getString(R.string.block_user_confirm_message), user.getName2());
            AlertDialogs.showConfirmDialog(context, message, listener);
        } else {
            toggleBlock();
        }
    }

    /**
     * Shows the friends button with its count. Without an active filter it selects the friends
     * scope, which is the default when the user has friends.
     */
    private void showFriendsCount(int friendsCount) {
        if (friendsButton != null)
            friendsButton.setVisibility(View.VISIBLE);
        if (friendsCountView != null) {
            friendsCountView.setVisibility(View.VISIBLE);
            friendsCountView.setText(String.valueOf(friendsCount));
        }
        if (!friendsFilterActive) {
            friendsFilter = FriendsListLoader.Scope.FRIENDS;
            if (friendsButton != null)
                friendsButton.setChecked(true);
            if (friendsOfButton != null)
                friendsOfButton.setChecked(false);
        }
    }

    /**
     * Shows the friends-of button and count. The friends-of scope is made default only when no
     * filter is active and the friends count view reads 0. With friends 4 and friends-of 9,
     * friends stays selected.
     */
    private void showFriendsOfCount(int friendsOfCount) {
        if (friendsOfButton != null)
            friendsOfButton.setVisibility(View.VISIBLE);
        if (friendsOfCountView != null)
            friendsOfCountView.setVisibility(View.VISIBLE);
        if (friendsOfCountView != null)
            friendsOfCountView.setText(String.valueOf(friendsOfCount));
        if (!friendsFilterActive && Integer.valueOf(friendsCountView.getText().toString()) == 0) {
            friendsFilter = FriendsListLoader.Scope.FRIENDS_OF;
            if (friendsOfButton != null)
                friendsOfButton.setChecked(true);
            if (friendsButton != null)
                friendsButton.setChecked(false);
        }
    }

    /**
     * Shows the joined-groups button and count, and selects MEMBER_OF unless a filter is active.
     */
    private void showMemberOfCount(long numberOfMemberGroups) {
        if (memberOfButton != null)
            memberOfButton.setVisibility(View.VISIBLE);
        if (memberOfCountView != null)
            memberOfCountView.setVisibility(View.VISIBLE);
        if (memberOfCountView != null)
            memberOfCountView.setText(String.valueOf(numberOfMemberGroups));
        if (!groupsFilterActive) {
            groupRole = GroupsFragment.GroupRole.MEMBER_OF;
            if (memberOfButton != null)
                memberOfButton.setChecked(true);
            if (ownerOfButton != null)
                ownerOfButton.setChecked(false);
            if (supervisorOfButton != null)
                supervisorOfButton.setChecked(false);
        }
    }

    /**
     * Shows the owned-groups button and count, and selects OWNER_OF unless a filter is active. It
     * runs last in groupsCountListener, so any owned group makes owner the default.
     */
    private void showOwnerOfCount(long numberOfOwnerGroups) {
        if (ownerOfButton != null)
            ownerOfButton.setVisibility(View.VISIBLE);
        if (ownerOfCountView != null) {
            ownerOfCountView.setVisibility(View.VISIBLE);
            ownerOfCountView.setText(String.valueOf(numberOfOwnerGroups));
        }
        if (!groupsFilterActive) {
            groupRole = GroupsFragment.GroupRole.OWNER_OF;
            if (ownerOfButton != null)
                ownerOfButton.setChecked(true);
            if (memberOfButton != null)
                memberOfButton.setChecked(false);
            if (supervisorOfButton != null)
                supervisorOfButton.setChecked(false);
        }
    }

    /**
     * Stores the profile, caches one's own profile under "MyProfile" and in AppSettings for
     * offline use by syncUserProfile, binds the views, then swaps the loading view for content.
     * The refresh notice is sent only for network loads, not for cache reads.
     */
    private void onProfileLoaded(UserProfile2 newProfile, boolean updateCache) {
        if (updateCache)
            KowsarnetApplication.onProfileRefreshed();

        profile = newProfile;
        if (profile.isCurrentUser() || isOwnProfile) {
            CacheManager.getInstance().put("MyProfile", profile);
            AppSettings.getInstance().saveProfile(profile);
        }
        bindProfile();
        layout.showContent();
    }

    /**
     * Shows the supervised-groups button and count, and selects SUPERVISOR_OF unless a filter is
     * active.
     */
    private void showSupervisorOfCount(long numberOfSupervisorGroups) {
        if (supervisorOfButton != null)
            supervisorOfButton.setVisibility(View.VISIBLE);
        if (supervisorOfCountView != null) {
            supervisorOfCountView.setVisibility(View.VISIBLE);
            supervisorOfCountView.setText(String.valueOf(numberOfSupervisorGroups));
        }
        if (!groupsFilterActive) {
            groupRole = GroupsFragment.GroupRole.SUPERVISOR_OF;
            if (supervisorOfButton != null)
                supervisorOfButton.setChecked(true);
            if (memberOfButton != null)
                memberOfButton.setChecked(false);
            if (ownerOfButton != null)
                ownerOfButton.setChecked(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the header layout's space; bindProfile later uses GONE for
     * the action and message buttons.
     */
    private void hideActionButtons() {
        sendMessageButton.setVisibility(View.INVISIBLE);
        sendInviteButton.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * which is the selected bottom-sheet item's id, as passed by showMoreMenu.
     */
    private void onMoreMenuItemSelected(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.menuCopyLink:
                copyProfileLink();
                break;
            case R.id.menuBlock:
                confirmBlock();
                break;
            case R.id.menuReport:
                NavigationUtils.reportUser(context, user);
                break;
        }
    }

    /**
     * New loaders are built from the current profile, friends scope and group role each time;
     * called from bindProfile and after each count callback.
     */
    private void updateLoaders() {
        friendsFragment.setDataSource(new FriendsListLoader(this, profile, friendsFilter));
        groupsFragment.setDataSource(new GroupsFragment(this, profile, groupRole));
    }

    /**
     * Applies tab and filter requests carried by intent extras, which parseIntent also builds from
     * a link's fragment path. Each check runs independently, so a later match overrides an earlier
     * page choice: "thewire" wins over "main", which wins over "groups" and "friends". Filter
     * buttons are clicked so clickListener switches the loader, and the flags stop the count
     * callbacks from overriding the choice.
     */
    private void selectRequestedTab() {
        try {
            // visitors' profiles have no circles and recommendations tabs, so the positions shift by two
            int offset = 0;
            if ((user == null || !user.isCurrentUser()) && !isOwnProfile) {
                offset = -2;
            }
            // Example: a visitor with friends and friendsof set lands on page 3 - 2 = 1 (friends)
            // with the friends-of filter.
            if (getIntent().hasExtra("friends") && getIntent().getExtras().getBoolean("friends")) {
                pager.setCurrentItem(3 + offset);
                if (getIntent().hasExtra("myfriends") && getIntent().getExtras().getBoolean("myfriends")) {
                    friendsFilterActive = true;
                    groupsFilterActive = false;
                    friendsFilter = FriendsListLoader.Scope.FRIENDS;
                    friendsButton.performClick();
                    friendsButton.invalidate();
                } else if (getIntent().hasExtra("friendsof") && getIntent().getExtras().getBoolean("friendsof")) {
                    friendsFilterActive = true;
                    groupsFilterActive = false;
                    friendsFilter = FriendsListLoader.Scope.FRIENDS_OF;
                    friendsOfButton.performClick();
                    friendsOfButton.invalidate();
                }
            }
            if (getIntent().hasExtra("groups") && getIntent().getExtras().getBoolean("groups")) {
                pager.setCurrentItem(2 + offset);
                if (getIntent().hasExtra("owned") && getIntent().getExtras().getBoolean("owned")) {
                    friendsFilterActive = false;
                    groupsFilterActive = true;
                    groupRole = GroupsFragment.GroupRole.OWNER_OF;
                    ownerOfButton.performClick();
                    ownerOfButton.invalidate();


                } else if (getIntent().hasExtra("joined") && getIntent().getExtras().getBoolean("joined")) {
                    friendsFilterActive = false;
                    groupsFilterActive = true;
                    groupRole = GroupsFragment.GroupRole.MEMBER_OF;
                    memberOfButton.performClick();
                    memberOfButton.invalidate();


                } else if (getIntent().hasExtra("supervisor") && getIntent().getExtras().getBoolean("supervisor")) {
                    friendsFilterActive = false;
                    groupsFilterActive = true;
                    groupRole = GroupsFragment.GroupRole.SUPERVISOR_OF;
                    supervisorOfButton.performClick();
                    supervisorOfButton.invalidate();
                }
            }
            if (getIntent().hasExtra("main") && getIntent().getExtras().getBoolean("main")) {
                pager.setCurrentItem(5 + offset);
            }
            if (getIntent().hasExtra("thewire") && getIntent().getExtras().getBoolean("thewire")) {
                pager.setCurrentItem(4 + offset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a block or unblock for the user's id depending on the current flag. The local flag is
     * flipped only when both the outer response and its ApiResponse report success, and
     * showMoreMenu reads that flag for its next menu.
     */
    private void toggleBlock() {
        LoadItemTask task = new LoadItemTask(user.isBlock() ? BlockAction.UnBlock : BlockAction.Block, user.getId());
        task.runWithResourceAndCallback(context, R.string.loading, new FutureCallback<BaseResponse<ApiResponse>>() {
            @Override
            public void onCompleted(Exception exception, BaseResponse<ApiResponse> response) {
                if (exception == null && response.isSuccess()
                        && response.getResult() != null && response.getResult().isSuccess()) {
                    user.setBlock(!user.isBlock());
                }
            }
        });
    }

    /**
     * Resolves the profile owner. A link takes priority: its second path segment is the user name,
     * and NavigationUtils turns that name and the link's fragment path into the extras read by
     * selectRequestedTab. Otherwise the extras are tried in order: "user" JSON, "user_id",
     * "user_name", then "user_name_curent_user", which also marks the profile as the viewer's own.
     */
    private void parseIntent() {
        try {
            dataUri = getIntent().getData();
            if (dataUri != null) {
                String scheme = dataUri.getScheme();
                String host = dataUri.getHost();
                List<String> params = dataUri.getPathSegments();
                // A path with fewer than two segments throws here; the exception is printed, user
                // stays null and onCreate finishes the activity.
                String firstParam = params.get(0);
                user = User.fromUserName(params.get(1));
                fromLink = true;
                getIntent().putExtras(NavigationUtils.buildProfileExtras(params.get(1), NavigationUtils.getUrlFragmentPath(dataUri.toString())));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (dataUri == null) {
            try {
                if (getIntent().hasExtra("user"))
                    user = KowsarnetServiceApi.getGson().fromJson(getIntent().getStringExtra("user"), User.class);
                else if (getIntent().hasExtra("user_id"))
                    user = User.fromId(getIntent().getLongExtra("user_id", 0));
                else if (getIntent().hasExtra("user_name")) {
                    user = User.fromUserName(getIntent().getStringExtra("user_name"));
                } else if (getIntent().hasExtra("user_name_curent_user")) {
                    user = User.fromUserName(getIntent().getStringExtra("user_name_curent_user"));
                    isOwnProfile = true;
                    fromLink = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The title is only set when a full name is already known, which is usually only for the
        // JSON "user" extra.
        if (user != null && user.getFullName() != null)
            setTitle(getResources().getString(R.string.pre_username) + " " + user.getFullName());
    }

    /**
     * Adds a status label coloured by the badge background colour string; tapping it toasts the
     * badge tooltip when that is non-empty.
     */
    private void setupStatus() {
        if (user != null && user.getPersonStatus() != null && user.getPersonStatus().isShow()) {
            LinearLayout ln_status = (LinearLayout) findViewById(R.id.ln_status);
            final TextView txt_status = new StatusTextView(context);
            txt_status.setTextColor(Color.parseColor(user.getPersonStatus().getBadge().getBackground()));
            txt_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = user.getPersonStatus().getBadge().getTooltip();
                    if (uri != null && !uri.equals("")) {
                        AppUtils.showShortToast(context, uri).show();
                    }
                }
            });
            ln_status.addView(txt_status);
        }
    }

    /**
     * Replaces the badge row with one circular view per role entry. The background comes from the
     * role name, and text is added when the icon type is "text". A null or empty list leaves the
     * current row untouched.
     */
    private void showRoles(List<MenuItem2> rules) {
        this.rules = null;
        this.rules = rules;
        if (this.rules == null || this.rules.size() < 1)
            return;

        final LinearLayout rulesContainer = new LinearLayout(context);
        rulesContainer.setOrientation(LinearLayout.HORIZONTAL);
        rulesContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        for (int i=0; i<this.rules.size(); i++){
            final TextViewEx ruleView = new TextViewEx(context);

            // Role names not handled by a case below leave the badge without a background.
            UserRole userRole = UserRole.fromName(this.rules.get(i).getKey());
            switch (userRole){
                case CulturalAssistant:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_cultural_assistant);
                    break;
                }
                case EducationalAssistant : {
                    ruleView.setBackgroundResource(R.drawable.ic_rules_educational_assistant);
                    break;
                }
                case Graduate:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_graduate);
                    break;
                }
                case Professor:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_professor);
                    break;
                }
                case ProvinceCalturalAssistant:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_province_caltural_assistant);
                    break;
                }
                case ProvinceEducationalAssistant:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_province_educational_assistant);
                    break;
                }
                case ProvinceResearchAssistant:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_province_research_assistant);
                    break;
                }
                case ResearchAssistant:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_research_assistant);
                    break;
                }
                case SchoolManager:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_school_manager);
                    break;
                }
                case SystemicUser:{
                    ruleView.setBackgroundResource(R.mipmap.ic_rules_systemic_user_icon);
                    break;
                }
                case UserCurrentLevel:{
                    ruleView.setBackgroundResource(R.drawable.ic_rules_user_current_level);
                    break;
                }

            }

            if (this.rules.get(i).getIconType()!=null && this.rules.get(i).getIconType().equals("text"))
                ruleView.setText(rules.get(i).getIcon());



            // Each badge is a square of circle_avatar_rules_size with a small leading margin, and
            // the text size is applied in raw pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.circle_avatar_rules_size),
                    (int) context.getResources().getDimension(R.dimen.circle_avatar_rules_size));
            layoutParams.setMargins((int) context.getResources()
                    .getDimension(R.dimen.item_padding_small), 0, 0, 0);
            ruleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_circle_avatar_rules));
            ruleView.setLayoutParams(layoutParams);
            ruleView.setGravity(Gravity.CENTER);
            ruleView.setTextColor(Color.WHITE);
            ruleView.setTypeface(AppUtils.getNumberTypeface());
            // the view id is the role's index, used to find its description on click
            ruleView.setId(i);
            ruleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.showLongToast(
                            context,
                            ProfileActivity.this.rules.get(ruleView.getId()).getTooltip()).show();
                }
            });
            rulesContainer.addView(ruleView);
        }
        // Old badges are removed before the new row is added, so rebinding does not stack rows.
        try {
            rulesLayout.removeAllViewsInLayout();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        rulesLayout.addView(rulesContainer);


    }

    /**
     * Hides the score row when the profile has no details. Otherwise it shows the score text when
     * present and rebuilds the star row: first the highest-colour stars, then the lowest-colour
     * ones. With highest 3 and lowest 2 the row holds five stars, three in one colour and two in
     * the other.
     */
    private void showScore(UserProfile2 userProfile2) {
        try {
            final RatingScore ratingScore = userProfile2.getDetails();
            if (ratingScore == null) {
                LinearLayout ln_score = (LinearLayout) findViewById(R.id.ln_score);
                ln_score.setVisibility(View.GONE);
            } else {
                final TextViewEx txt_score = (TextViewEx) findViewById(R.id.txt_score);
                txt_score.setTypeface(AppUtils.getNumberTypeface());
                if (ratingScore.getScore() != null) {
                    // Concatenating into a string accepts whatever type getScore returns.
                    String score = "";
                    score += ratingScore.getScore();
                    if (!score.equals("")) {
                        txt_score.setText(score);
                        txt_score.setVisibility(View.VISIBLE);
                    } else {
                        txt_score.setVisibility(View.GONE);
                    }
                } else {
                    txt_score.setVisibility(View.GONE);
                }

                FrameLayout fl_star = (FrameLayout) findViewById(R.id.fl_star);
                LinearLayout ln_star = new LinearLayout(context);
                ln_star.setOrientation(LinearLayout.HORIZONTAL);
                ln_star.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                if (ratingScore.getHighestStarCount() > 0) {
                    for (int i = 0; i < ratingScore.getHighestStarCount(); i++) {
                        final TextView txt_star = new StarView(context);
                        txt_star.setTextColor(Color.parseColor(ratingScore.getHighestStarColor()));
                        ln_star.addView(txt_star);
                    }
                }

                if (ratingScore.getLowestStarCount() > 0) {
                    for (int i = 0; i < ratingScore.getLowestStarCount(); i++) {
                        final TextView txt_star = new StarView(context);
                        txt_star.setTextColor(Color.parseColor(ratingScore.getLowestStarColor()));
                        ln_star.addView(txt_star);
                    }
                }
                // Clearing first keeps repeated binds from adding extra star rows.
                fl_star.removeAllViews();
                fl_star.addView(ln_star);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the unblock or block variant of the sheet from the current block flag, which
     * toggleBlock keeps updated.
     */
    private void showMoreMenu() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.sheet(user.isBlock() ? R.menu.bottom_sheet_profile_unblock : R.menu.bottom_sheet_profile_block);
        builder.listener((dialog, which) -> onMoreMenuItemSelected(dialog, which));
        builder.show();
    }

    private void showInviteDialog() {
        InvitationGroupsDialog dlg = new InvitationGroupsDialog(this, R.style.Theme_Kowsarnet_Dialog_Alert);
        dlg.populateGroups(inviteGroups, profile);
        dlg.show();
    }

    public void showLoadingDialog(Context context, String message) {
        loadingDialog = AlertDialogs.showLoadingDialog(context, message);
        loadingDialog.show();
    }

    /**
     * Closes the dialog opened by showLoadingDialog; inviteListener calls it when the invite
     * request completes.
     */
    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Fills the header from the loaded profile. It sets the avatar, name, badges, score and the
     * action button, rebuilds the friends, groups, posts and about data, and posts
     * ProfileChangeEvent so selectRequestedTab runs. Online, it then requests the group,
     * friends-of and friends counts, whose callbacks finish the filter setup in any order they
     * return.
     */
    private void bindProfile() {

        if (profile == null)
            return;

        showScore(profile);
        // From here on, user is the loaded profile, so block, URL and invite calls use server
        // data.
        user = profile;

        if (user.getListRules() != null) {
            if (user.getListRules().size() > 0) {
                rulesLayout.setVisibility(View.VISIBLE);
                showRoles(profile.getListRules());

            } else {
                rulesLayout.setVisibility(View.GONE);

            }
        }

        if (profile.isFriend())
            actionButton.setBackgroundResource(R.drawable.ic_action_people_dark);
        else
            actionButton.setBackgroundResource(R.drawable.ic_add_friend);


        try {
            TextViewEx txtName = (TextViewEx) findViewById(R.id.name);
            txtName.setText(profile.getFullName());

            final CircleImageView imgAvatar = (CircleImageView) findViewById(R.id.avatarProfile);
            // Gender id 1 selects the men avatar placeholder and shows the tappable male icon; any
            // other or missing gender uses the generic placeholder.
            if (profile.getGender() != null && profile.getGender().getId() == 1) {
                ImageLoader.loadImage(context, imgAvatar, profile.getAvatarUrl(ImageSize.Large)
                        , R.drawable.ic_men_avatar);
                maleIcon.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.loadImage(context, imgAvatar, profile.getAvatarUrl(ImageSize.Large)
                        , R.drawable.ic_people_avatar);
                maleIcon.setVisibility(View.GONE);
            }
            imgAvatar.setBorderColor(getResources().getColor(profile.isFriend() ?
                    R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));

            // NavigationUtils may further restyle the name and avatar from the profile's state.
            NavigationUtils.applyUserState(profile, txtName, imgAvatar);

            if (profile.isCurrentUser() || isOwnProfile) {

                actionButton.setVisibility(View.GONE);
                sendMessageButton.setVisibility(View.GONE);

            } else {
                actionButton.setVisibility(View.VISIBLE);
                if (!profile.isFriend()) {
                    // Changing the id reroutes clickListener: a non-friend's button adds a friend,
                    // and a friend's button opens the circle chooser.
                    actionButton.setId(R.id.add_friend);
                    actionButton.setText(R.string.add_friend);
                } else {
                    actionButton.setId(R.id.manage_circles);
                    String circles = "";
                    List<Group2> circleList = profile.getCircles();
                    if (circleList != null)
                        circles = TextUtils.join(getString(R.string.comma), circleList);
                    actionButton.setText(circles.length() > 0 ? circles : getString(R.string.manage_circles));
                }
            }

            updateLoaders();

            aboutFragment.loadPeople(profile);
            postsFragment.setDataSource(new PostLoader(this, FeedFilter.User, profile, null, null));
            // Received by this activity's own subscriber, which clears the filter flags and
            // reapplies the requested tab and filters.
            EventBus.getDefault().post(new ProfileChangeEvent(EventType.EDIT));

            // Three separate requests. groupsCountListener, friendsOfCountListener and
            // friendsCountListener each get their own response, and they may complete in any
            // order.
            if (NetworkUtil.isConnected(this)) {
                KowsarnetServiceApi.getInstance().reportComment(user, groupsCountListener);
                KowsarnetServiceApi.getInstance().removeItemAsync(user, friendsOfCountListener);
                KowsarnetServiceApi.getInstance().deleteItemAsync(user, friendsCountListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showActionButtons() {
        sendMessageButton.setVisibility(View.VISIBLE);
        sendInviteButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the profile URL plus a fragment naming the open tab and filter; the fragment names
     * match the extra keys selectRequestedTab reads.
     */
    private void copyProfileLink() {

        // visitors' profiles have no circles and recommendations tabs, so their tab positions are shifted by two
        int itemId = !user.isCurrentUser() && !isOwnProfile ? pager.getCurrentItem() + 2 : pager.getCurrentItem();
        String fragment = "";
        // Example: a visitor on page 1 with friends-of checked gives 3 and "#friends#friendsof".
        // The circles and recommendations pages (0 and 1) add no fragment, so the bare URL is
        // copied.
        switch (itemId) {
            case 2:
                fragment = "#groups";
                if (ownerOfButton != null && ownerOfButton.isChecked()) {
                    fragment += "#owned";
                } else if (memberOfButton != null && memberOfButton.isChecked()) {
                    fragment += "#joined";
                } else if (supervisorOfButton != null && supervisorOfButton.isChecked()) {
                    fragment += "#supervisor";
                }
                break;
            case 3:
                fragment = "#friends";
                if (friendsButton != null && friendsButton.isChecked()) {
                    fragment += "#myfriends";
                } else if (friendsOfButton != null && friendsOfButton.isChecked()) {
                    fragment += "#friendsof";
                }
                break;
            case 4:
                fragment = "#thewire";
                break;
            case 5:
                fragment = "#main";
                break;
        }

        // The fragment is appended to whatever URL the user object holds; with an empty fragment
        // this is just that URL.
        String copyLink = user.getUrl() + fragment;
        AppUtils.copyToClipboard(context, copyLink, R.string.copy_profile_link_to_clipboard_msg);
    }


}
