/*
 * Base activity that wraps each screen's layout in a navigation drawer with a toolbar, a user
 * header and back-press handling. Subclasses call setContentView, which inflates into the content
 * frame built by onCreate and initViews, so super.onCreate must run first. A tapped drawer item is
 * stored as the drawer's tag and acted on by handleDrawerItem only after the drawer has closed.
 * Event-bus subscribers chain agreement, forced-password and profile-update checks through the
 * shared canHandleInitialize flag, so only one of these checks runs at a time. Lifecycle callbacks
 * track the resumed state that those checks read before they show a dialog.
 */
package ir.lanveto.kowsarnet.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionModeHolder;
import ir.lanveto.kowsarnet.content.ActionRequest;
import ir.lanveto.kowsarnet.content.ContentEvent;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.FetchTask;
import ir.lanveto.kowsarnet.content.InitializeAppTask;
import ir.lanveto.kowsarnet.content.ItemHolder;
import ir.lanveto.kowsarnet.content.ModeHolder;
import ir.lanveto.kowsarnet.intro.FadeAnimation;
import ir.lanveto.kowsarnet.service.authenticator.AuthenticatorActivity;
import ir.lanveto.kowsarnet.service.authenticator.ForgetPasswordActivity;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.AccountSettings.SidebarMenu.SchoolGroup;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse.ResultStatus;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.PasswordAction;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.ForegroundTracker;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.MyWorkManager;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;
import ir.lanveto.kowsarnet.view.AreaTouchHandler;
import ir.lanveto.kowsarnet.widget.DrawerItemView;

import app.api.ApiUrls;
import app.api.CacheManager;
import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;

/**
 * Subclasses get the drawer, toolbar title, back behaviour and background checks by extending this
 * class; their layouts land in the activity_content frame.
 */
public class BaseDrawerActivity extends AppCompatActivity {
    private ActionBarDrawerToggle drawerToggle;
    private AreaTouchHandler screenTouchHandler;
    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    /**
     * Read from the "open_drawer" intent extra in onCreate; while true, onResume posts
     * closeDrawerTask.
     */
    private boolean openDrawerOnStart;
    /**
     * True during the 2000 ms window after the exit toast, when a second back press leaves the
     * task root.
     */
    private boolean exitPending;
    /**
     * Set true in onResume and false in onPause and onStop; the dialog checks read it through
     * isActivityResumed before they show anything.
     */
    private boolean resumed;
    /**
     * Controls whether onResume registers updateReceiver; setReceiverActive(false) also
     * unregisters it at once.
     */
    private boolean receiverActive;
    private Toast exitToast;
    /**
     * Set to this in onCreate and onBackPressed; used by the async callbacks to build dialogs and
     * by the subscriber that ignores SplashActivity.
     */
    private Context context;
    private final Handler handler = new Handler();
    /**
     * Null hides the school-group drawer item and makes its click do nothing; see setSchoolGroup.
     */
    private SchoolGroup schoolGroup;

    /**
     * Refreshes the drawer header only when the request succeeded with a non-null result; errors
     * and failed responses leave the header as it is.
     */
    @SuppressWarnings("unchecked")
    private FutureCallback<BaseResponse<UserProfile2>> userCallback = new FutureCallback<BaseResponse<UserProfile2>>() {
        @Override
        public void onCompleted(Exception e, BaseResponse<UserProfile2> response) {
            if (e == null && response != null && response.getResult() != null
                    && response.isSuccess()) {
                updateUserHeader(response.getResult());
            }
        }
    };

    /**
     * Despite its name this opens the start drawer, then clears openDrawerOnStart so the drawer
     * opens only once. onResume posts it and onPause removes it.
     */
    private Runnable closeDrawerTask = new Runnable() {
        @Override
        public void run() {
            drawerLayout.openDrawer(GravityCompat.START);
            openDrawerOnStart = false;
        }
    };
    private BroadcastReceiver updateReceiver = new VersionInfoReceiver();
    /**
     * Registered from onCreate to onDestroy, so profile edits are seen even while the activity is
     * in the background; only EDIT actions lead to onProfileUpdated.
     */
    private Object profileEditSubscriber = new Object() {
        public void onEventMainThread(ItemHolder profileHolder) {
            switch (profileHolder.getAction()) {
                case EDIT:
                    onProfileUpdated(profileHolder.getItem());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered only between onStart and onStop. An ADD content event triggers the
     * storage-permission request, and ActionModeHolder events start the initialization checks.
     */
    private Object eventSubscriber = new Object() {
        @SuppressWarnings({"unused"})
        public void onEvent(ContentEvent contentEvent) {
            switch (contentEvent.getType()) {
                case ADD:
                    requestStoragePermissions();
                    break;
                default:
                    break;
            }
        }

        @SuppressWarnings({"unused"})
        public void onEventMainThread(ActionModeHolder actionModeHolder) {
            try {
                // The splash screen never starts these checks, even though it receives the same
                // events.
                if (context instanceof SplashActivity) {
                    return;
                }
                // The flag is cleared before each check starts, so a second event that arrives
                // while a check is running is ignored. Each check sets it back to true when it
                // ends without showing its dialog.
                if (AppSettings.getInstance().canHandleInitialize()) {
                    switch (actionModeHolder.getMode()) {
                        case EDIT:
                            if (actionModeHolder.getAction().equals(ResultStatus.NeedShowAgreement)) {
                                AppSettings.getInstance().setCanHandleInitialize(false);
                                checkAgreement();
                            } else if (actionModeHolder.getAction().equals(ResultStatus.NeedShowChangePass)) {
                                AppSettings.getInstance().setCanHandleInitialize(false);
                                checkPasswordChange();
                            } else if (actionModeHolder.getAction().equals(ResultStatus.NeedShowUpdateProfile)) {
                                AppSettings.getInstance().setCanHandleInitialize(false);
                                checkProfileUpdate();
                            }
                            break;
                        default:
                            break;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds the permission to the list when it is not granted on API 23+. It returns false only
     * when the permission is missing and no rationale should be shown. Below API 23, or when the
     * permission is granted, it returns true and adds nothing.
     */
    private boolean addMissingPermission(List<String> permissionsList,
                                         String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Collects the missing storage permissions, then asks the user through a non-cancelable
     * dialog; the actual request goes out only when the positive button is pressed.
     */
    private void requestStoragePermissions() {
        final List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addMissingPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE EXTERNAL STORAGE");
        if (!addMissingPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ EXTERNAL STORAGE");

        // With both permissions already granted, or below API 23, the list is empty and no dialog
        // appears.
        if (permissionsList.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this).setTitle(R.string.app_title)
                    .setMessage(R.string.permission_message).setCancelable(false)
                    .setPositiveButton(R.string.permission_btn_yes,
                            new DialogInterface.OnClickListener() {
                                @SuppressLint({"NewApi"})
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Request code 124 is matched in
                                        // onRequestPermissionsResult, which updates the files path
                                        // when both permissions are granted.
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                                    }
                                }
                            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Routes the clicks in the main menu (drawer items) to the proper
     * activities.
     *
     * @param layoutID id of the clicked drawer item
     */
    @SuppressLint("CheckResult")
    private void handleDrawerItem(int layoutID) {
        // Most destinations receive show_drawer_toggle=true, which onCreate of the new screen
        // reads to enable the drawer indicator.
        Map<String, Boolean> extrasMap = new HashMap<>();
        extrasMap.put("show_drawer_toggle", true);

        switch (layoutID) {
            case R.id.advertisement:
                NavigationUtils.showAdvertisement(this);
                break;
            case R.id.agreement:
                NavigationUtils.showPost(this, 3116481);
                break;
            case R.id.app_help:
                NavigationUtils.showGroupCategoryPosts(this, 125116L, getResources().getString(R.string.group_internal_category_mobile));
                break;
            case R.id.messages:
                AppUtils.startActivityWithLongExtras(this, MessageBoxActivity.class, null, extrasMap, true);
                break;
            case R.id.home:
                AppUtils.startActivityWithLongExtras(this, HomeActivity.class, null, extrasMap, false);
                break;
            case R.id.groups:
                AppUtils.startActivityWithLongExtras(this, GroupsActivity.class, null, extrasMap, true);
                break;
            case R.id.people:
                AppUtils.startActivityWithLongExtras(this, PeopleActivity.class, null, extrasMap, true);
                break;
            case R.id.profile:
                User user = AppSettings.getInstance().getPersonInfo();
                Map<String, Long> tempMap = new HashMap<>();
                tempMap.put("user_id", user.getId());
                AppUtils.startActivityWithLongExtras(this, ProfileActivity.class, tempMap, extrasMap, true);
                break;

            case R.id.feedback:
                NavigationUtils.showFeedback(this);
                break;
            case R.id.setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.othere_app:
                openOtherApp();
                break;
            case R.id.top_people:
                startActivity(new Intent(this, ir.lanveto.kowsarnet.app.TopPeopleActivity.class));
                break;
            case R.id.systems:
                startActivity(new Intent(this, SystemsActivity.class));
                break;
            case R.id.hashtag:
                NavigationUtils.showMostUsedTags(this);
                break;
            case R.id.school_group:
                // setSchoolGroup shows this item only when a group is set; the null check also
                // covers a click that arrives before that.
                if (schoolGroup != null) {
                    NavigationUtils.openGroupPosts(this, schoolGroup.getGuid());
                }
                break;
            case R.id.introduction:
                startActivity(new Intent(this, FadeAnimation.class));
                break;
            case R.id.gp_articles:
                NavigationUtils.openGroupPosts(this, 2128473L);
                break;
            case R.id.gp_thesis:
                NavigationUtils.openGroupPosts(this, 2100430L);
                break;
            case R.id.gp_professors:
                startActivity(new Intent(this, GroupPostsActivity.class).
                        putExtra("group_id", 3219625L));
                break;
        }
    }

    /**
     * Fetches account settings and shows the agreement dialog only when the text is non-empty and
     * the activity is resumed. Every other outcome sets canHandleInitialize back to true so later
     * checks can run.
     */
    private void checkAgreement() {
        new InitializeAppTask().
                runWithCallback(context, new FutureCallback<BaseResponse<AccountSettings>>() {
                    @Override
                    public void onCompleted(Exception e, final BaseResponse<AccountSettings> response) {
                        if (e == null && response.isSuccess()
                                && response.getResult() != null) {
                            // An empty or null agreement text counts as nothing to show, so the
                            // flag is released in the else branch.
                            if (response.getResult().getAgreementText() != null && !response.getResult().getAgreementText().equals("")
                                    && isActivityResumed()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AgreementDialog2(context, response.getResult().getAgreementText()).show();
                                    }
                                });
                            } else {
                                // No dialog is shown here, so the gate is reopened for the next
                                // ActionModeHolder event.
                                AppSettings.getInstance().setCanHandleInitialize(true);
                            }
                        } else {
                            AppSettings.getInstance().setCanHandleInitialize(true);
                        }
                    }
                });
    }

    /**
     * Requests the forced-change password policy and opens ForceChangePasswordDialog only when the
     * server reports that a change is needed. Errors, a null response or isNeedToChange false all
     * reopen the gate.
     */
    private void checkPasswordChange() {
        new ActionRequest(PasswordAction.FORCE_CHANGE.toString()).
                runWithCallback(context, new FutureCallback<BaseResponse<PasswordPolicy>>() {
                    @Override
                    public void onCompleted(Exception e, final BaseResponse<PasswordPolicy> response) {
                        if (e == null && response != null && response.isSuccess() &&
                                response.getResult() != null && response.getResult().isNeedToChange()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Resumed state is checked on the UI thread, just before the
                                    // dialog would be shown; if the activity has been paused by
                                    // then, the gate is reopened instead.
                                    if (isActivityResumed()) {
                                        new ForceChangePasswordDialog(
                                                context, response.getResult()).show();
                                    } else {
                                        AppSettings.getInstance().setCanHandleInitialize(true);
                                    }
                                }
                            });
                        } else {
                            AppSettings.getInstance().setCanHandleInitialize(true);
                        }
                    }
                });
    }

    /**
     * Loads the form configuration with a loading message and shows UpdateProfileDialog with it
     * when the activity is resumed. A failed request or a paused activity reopens the gate.
     */
    private void checkProfileUpdate() {
        new FetchTask().
                runWithMessageAndCallback(context, getString(R.string.loading), new FutureCallback<BaseResponse<FormConfig>>() {
                    @Override
                    public void onCompleted(Exception e, final BaseResponse<FormConfig> response) {
                        if (e == null && response != null && response.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityResumed()) {
                                        new UpdateProfileDialog(
                                                context, response.getResult()).show();
                                    } else {
                                        AppSettings.getInstance().setCanHandleInitialize(true);
                                    }
                                }
                            });
                        } else {
                            AppSettings.getInstance().setCanHandleInitialize(true);
                        }
                    }
                });
    }

    /**
     * Picks the developer page URL by build flavour flag and opens it; any exception is printed
     * and swallowed, so the drawer click simply does nothing.
     */
    private void openOtherApp() {
        try {
            String url = "https://myket.ir/developer/dev-00000";
            if (ApiUrls.bazaarBuild) {
                url = "https://cafebazaar.ir/developer/example-developer/?l=fa";
            } else if (!ApiUrls.myketBuild && !ApiUrls.directBuild) {
                boolean otherStore = ApiUrls.playBuild;
            }
            NavigationUtils.openUrl(this, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function handles debugging switches.
     */
    private void setupDebugSwitches() {
        // Runs on every onResume, so the switches reflect the current settings each time the
        // screen comes back.
        User user = AppSettings.getInstance().getPersonInfo();

        // The retrofit switch is always hidden, but its checked state and listener are still kept
        // in sync with AppSettings.
        final Switch switchRetrofit = (Switch) findViewById(R.id.switchRetrofit);
        switchRetrofit.setVisibility(View.GONE);
        switchRetrofit.setChecked(AppSettings.getInstance().isUseRetrofit());
        switchRetrofit
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isKowser) {
                        AppSettings.getInstance().setUseRetrofit(isKowser);
                    }
                });

        final Switch switchDemo = (Switch) findViewById(R.id.switchDemo);
        // Only admin users see the demo switch; a null user hides it.
        if (user != null && user.isAdmin())
            switchDemo.setVisibility(View.VISIBLE);
        else
            switchDemo.setVisibility(View.GONE);

        // Toggling this flag changes a global setting and immediately re-syncs the profile, so the
        // header reflects the new mode.
        switchDemo.setChecked(AppSettings.getInstance().isKowsarnet());
        switchDemo
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isKowser) {
                        AppSettings.getInstance().setKowsarnet(isKowser);
                        syncUserProfile();
                    }
                });
    }

    //region UI Related Code
    private void refreshUserInfo() {
        // Draws the header from the locally stored profile, with no network call; onCreate uses it
        // so the header is filled before any sync returns.
        UserProfile2 oldItem = AppSettings.getInstance().getPersonInfo();
        updateUserHeader(oldItem);
    }

    /**
     * Wires the avatar edit button, stores the profile when it belongs to the current user, then
     * draws the name and avatar from whatever AppSettings holds.
     */
    private void updateUserHeader(UserProfile2 personInfo) {
        findViewById(R.id.imgEditAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.showAvatarEdit(BaseDrawerActivity.this);
            }
        });

        // Profiles of other users are never cached or stored, so the header keeps showing the
        // signed-in user.
        if (personInfo != null && personInfo.isCurrentUser()) {
            CacheManager.getInstance().put("MyProfile", personInfo);
            AppSettings.getInstance().setPersonInfo(personInfo);
        }

        // The header is always drawn from AppSettings rather than from personInfo; when nothing is
        // stored, the header stays unchanged.
        User user = AppSettings.getInstance().getPersonInfo();
        if (user != null) {
            TextView nameTextView = (TextView) findViewById(R.id.drawer_user_name);
            nameTextView.setText(getResources().getString(R.string.pre_username) + " " + user.getFullName());

            // A gender id of 1 selects the men placeholder; any other id, or no gender, uses the
            // generic people placeholder. Image load failures are ignored.
            if (user.getGender() != null && user.getGender().getId() == 1) {
                try {
                    ImageLoader.loadImage(context, (ImageView) findViewById(R.id.avatarNavMenu), user.getAvatarUrl(ImageSize.Large), R.drawable.ic_men_avatar);
                } catch (Exception e) {
                }
            } else {
                try {
                    ImageLoader.loadImage(context, (ImageView) findViewById(R.id.avatarNavMenu), user.getAvatarUrl(ImageSize.Large), R.drawable.ic_people_avatar);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Must run before any subclass calls setContentView, because contentFrame is null until it is
     * looked up here.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentFrame = (FrameLayout) findViewById(R.id.activity_content);
        screenTouchHandler = (AreaTouchHandler) findViewById(R.id.screen_touch_handler);

        RelativeLayout rlProfile = (RelativeLayout) findViewById(R.id.rl_profile);
        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Boolean> extrasMap = new HashMap<>();
                extrasMap.put("show_drawer_toggle", true);
                User user = AppSettings.getInstance().getPersonInfo();
                Map<String, String> tempMap = new HashMap<>();
                tempMap.put("user_name_curent_user", user.getUserName());
                AppUtils.startActivityWithStringExtras(BaseDrawerActivity.this, ProfileActivity.class, tempMap, extrasMap, true);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                // Tag 0 marks that nothing was clicked during this opening. Closing without a
                // click then passes 0 to handleDrawerItem, which matches no drawer id.
                drawerLayout.setTag(0);
            }

            @Override
            public void onDrawerClosed(View view) {
                // the clicked item is stored as the drawer tag until the drawer has closed
                Object tag = drawerLayout.getTag();
                // Routing runs after the close animation, so the new screen does not start while
                // the drawer is still sliding.
                if (tag != null && tag instanceof Integer) {
                    handleDrawerItem((Integer) tag);
                }
            }
        };
        // The toggle both tracks drawer state for the indicator and runs the open/close hooks
        // defined above.
        drawerLayout.setDrawerListener(drawerToggle);

        // Indicator starts off; onCreate turns it on only when the intent carries
        // show_drawer_toggle=true.
        drawerToggle.setDrawerIndicatorEnabled(false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final int abHeight = getResources().getDimensionPixelOffset(
                R.dimen.abc_action_bar_default_height_material);
        // The drawer is at most six action-bar heights wide and always leaves one action-bar
        // height of screen uncovered. For example, with a 168 px bar on a 1080 px wide screen,
        // min(1080 − 168, 168 × 6) = min(912, 1008) = 912 px.
        final int drawerWidth = Math.min(getWindowManager().getDefaultDisplay()
                .getWidth() - abHeight, abHeight * 6);
        findViewById(R.id.drawer).getLayoutParams().width = drawerWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int direction = getWindow().getDecorView().getLayoutDirection();
                // Direction 0 is View.LAYOUT_DIRECTION_LTR, so a left-to-right window is switched
                // to right-to-left; the right-pointing arrow then serves as the up indicator.
                if (direction == 0) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_right);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_left);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }
    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Passing false unregisters the receiver immediately, so it should only be called while
     * updateReceiver is registered.
     */
    public void setReceiverActive(boolean receiverActive) {
        this.receiverActive = receiverActive;
        if (!receiverActive) {
            unregisterReceiver(updateReceiver);
        }
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    protected Handler getHandler() {
        return handler;
    }

    public AreaTouchHandler getScreenTouchHandler() {
        return screenTouchHandler;
    }

    /**
     * Cancels all of the app's WorkManager work, then enqueues one MyWorkManager run delayed by
     * three days with task_days=3. The delay is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which
     * fits in an int. Because onResume calls this every time, each resume restarts the three-day
     * delay.
     */
    public void schedulePeriodicWork() {
        final int interval = 3;
        final WorkManager workManager = WorkManager
                .getInstance();
        // Clearing everything first keeps at most one pending request from this method, instead of
        // one per resume.
        workManager.cancelAllWork();
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putInt("task_days", interval);
        Data data = dataBuilder.build();
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(MyWorkManager.class);
        requestBuilder.setInitialDelay(interval * 24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
        OneTimeWorkRequest myWork = ((OneTimeWorkRequest.Builder) requestBuilder.setInputData(data)).build();
        workManager.enqueue(myWork);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onBackPressed() {
        context = this;
        // Every back press posts an ADD ModeHolder event before deciding what to do, including
        // presses that only close the drawer.
        EventBus.getDefault().post(new ModeHolder(EventType.ADD));
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportActionBar() != null && getSupportActionBar().collapseActionView()) {
            // the action bar consumed the back press
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Home, splash and the authentication screens are excluded from the redirect, so back
            // on them goes straight to the exit-confirm logic.
            boolean exit = this instanceof HomeActivity;
            boolean splash = ((Object) this) instanceof SplashActivity;
            boolean auth = ((Object) this) instanceof AuthenticatorActivity || ((Object) this) instanceof ForgetPasswordActivity;
            // A secondary screen at the root of its task is replaced by HomeActivity instead of
            // closing the app.
            if (!exit && !splash && !auth && isTaskRoot()) {
                final Intent intent = new Intent(this, HomeActivity.class);
                this.finish();
                startActivity(intent);
            } else if (isTaskRoot() && !exitPending) {
                exitPending = true;
                exitToast = AppUtils.makeToast(this, getString(R.string.message_exit_confirm), Toast.LENGTH_SHORT);
                exitToast.show();

                // Reopens the exit window after 2000 ms, so a late second press shows the toast
                // again instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            } else {
                // The pending toast is cancelled so it does not linger after the activity closes.
                if (exitToast != null) {
                    exitToast.cancel();
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    //region Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is used on purpose: this class's own setContentView would try to
        // inflate into the not-yet-found content frame.
        super.setContentView(R.layout.base_activity);
        KowsarnetApplication.currentActivity = this;
        context = this;
        // Each new screen reopens the gate for the initialization checks.
        AppSettings.getInstance().setCanHandleInitialize(true);
        NavigationUtils.collectGarbage();
        initViews();
        // Pushes the manifest title through the custom action-bar view, which exists only after
        // initViews.
        setTitle(getTitle());
        Intent intent = getIntent();
        if (intent != null) {
            // An absent extra defaults to false, so the drawer stays closed.
            openDrawerOnStart = intent.getBooleanExtra(
                    "open_drawer", false);
            if (intent.getBooleanExtra("show_drawer_toggle", false))
                drawerToggle.setDrawerIndicatorEnabled(true);
        }
        refreshUserInfo();
        // Balanced by the unregister in onDestroy; registering it twice on the default bus would
        // fail.
        EventBus.getDefault().register(profileEditSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigationUtils.collectGarbage();
        EventBus.getDefault().unregister(profileEditSubscriber);
    }

    public void onDrawerClick(View v) {
        // The click is only recorded here; handleDrawerItem runs from onDrawerClosed once the
        // drawer is shut.
        drawerLayout.setTag(v.getId());
        drawerLayout.closeDrawers();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the drawer indicator enabled, the home button toggles the drawer; otherwise it
        // falls through and finishes the activity.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        try {
            // Stops a pending drawer-open from firing after the activity is paused.
            getHandler().removeCallbacks(closeDrawerTask);
        } catch (Exception ee) {
        }
        try {
            // Called even when the receiver was never registered; the empty catch absorbs the
            // resulting exception.
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
        }
        ForegroundTracker.getInstance().onActivityHidden(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Both storage permissions default to granted, so a permission missing from the
                // request (for example one that was already granted) does not block the check.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // both storage permissions count as granted unless reported otherwise
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                // Overwrites the defaults with the real results, pairing each permission with its
                // grant result by index.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Only when both read and write are granted is the application's files path moved
                // to the download directory, with a trailing separator.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    KowsarnetApplication.filesPath = AppSettings.getInstance().
                            getDownloadDirectory().getAbsolutePath()
                            + File.separator;
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KowsarnetApplication.currentActivity = this;
        resumed = true;
        // Runs on every resume, so the scheduled work is cancelled and re-enqueued each time.
        schedulePeriodicWork();
        setupDebugSwitches();
        // Paired with the unregister in onPause, whose catch covers the case where the receiver
        // was not registered.
        if (receiverActive) {
            registerReceiver(
                    updateReceiver,
                    new IntentFilter(
                            "ir.lanveto.kowsarnet.updateBroadcast"));
        }
        // Clears any exit window left over from before the pause.
        exitPending = false;
        if (openDrawerOnStart) {
            // Posted rather than run directly, so the drawer opens after the current layout pass.
            getHandler().post(closeDrawerTask);
        }
        // The shared checker remembers whether the version was checked, so later screens skip the
        // check once it has run.
        if (!UpdateChecker.getInstance().isVersionChecked()) {
            UpdateChecker.getInstance().checkForUpdate(this, false);
        }
        ForegroundTracker.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
        EventBus.getDefault().register(eventSubscriber);
        ForegroundTracker.getInstance().onActivityVisible(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        // Cancels Ion requests tied to this activity, so their callbacks do not run against a
        // stopped screen.
        Ion.getDefault(this).cancelAll(this);
        Countly.sharedInstance().onStop();
        // Stops content and initialization events while the activity is not visible; events posted
        // meanwhile are not handled by this instance.
        EventBus.getDefault().unregister(eventSubscriber);
        ForegroundTracker.getInstance().onActivityHidden(this);
    }
    //endregion

    public boolean isActivityResumed() {
        return resumed;
    }

    protected void onProfileUpdated(UserProfile2 profile2) {
        // Only edits to the signed-in user's own profile trigger a re-sync; other users' edits are
        // ignored.
        if (profile2.isCurrentUser()) {
            KowsarnetApplication.emptyHook();
            syncUserProfile();
        }
    }

    public void setSchoolGroup(final SchoolGroup schoolGroup) {
        try {
            // Posted to the UI thread so callers on background threads can set the group; the
            // field and the item visibility are updated together.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseDrawerActivity.this.schoolGroup = schoolGroup;
                    DrawerItemView diSchoolGroup = (DrawerItemView) findViewById(R.id.school_group);
                    if (BaseDrawerActivity.this.schoolGroup != null) {
                        diSchoolGroup.setVisibility(View.VISIBLE);
                    } else {
                        diSchoolGroup.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void syncUserProfile() {
        final UserProfile2 oldItem = AppSettings.getInstance().getPersonInfo();
        // Offline, nothing is requested and the header keeps its current contents.
        if (!NetworkUtil.isConnected(this))
            return;
        // The server result arrives in userCallback, which redraws the header on success.
        KowsarnetServiceApi.getInstance().setItemFlag(oldItem, true, userCallback);
    }

    //region setContentView direct calls
    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts are attached inside contentFrame, keeping the drawer and toolbar from
        // base_activity around them.
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setContentView(View view) {
        // Views go into the same content frame as inflated layouts, so both setContentView
        // overloads keep the drawer shell.
        contentFrame.addView(view);
    }
    //endregion

    @Override
    public void setTitle(CharSequence title) {
        // The title is written into the custom action-bar view with the action-bar font; without a
        // custom view, the call does nothing.
        View v = getSupportActionBar().getCustomView();
        if (v != null) {
            TextView text = (TextView) v.findViewById(R.id.action_bar_title);
            text.setTypeface(AppUtils.getFont(AppUtils.FontType.ACTION_BAR));
            text.setText(title);
        }
    }
}
