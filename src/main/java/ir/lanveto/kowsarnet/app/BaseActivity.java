/*
 * Serves as the common parent of the app's screens: it wraps the base context with ViewPump,
 * inflates the layout a subclass names, and keeps a resumed flag in step with the lifecycle.
 * Between onStart and onStop it is registered on the default EventBus, and its subscriber turns
 * ActionModeHolder events into one of three server checks: agreement, forced password change or
 * profile update. The canHandleInitialize flag in the AppSettings singleton gates these checks. It
 * is cleared before a check starts and set true again by that check's callback whenever no dialog
 * is opened, so only one check runs at a time across activities.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionModeHolder;
import ir.lanveto.kowsarnet.content.InitializeAppTask;
import ir.lanveto.kowsarnet.content.ActionRequest;
import ir.lanveto.kowsarnet.content.FetchTask;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.PasswordAction;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.util.ForegroundTracker;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import ly.count.android.sdk.Countly;
import de.greenrobot.event.EventBus;
import com.koushikdutta.async.future.FutureCallback;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Layout resource handed to setContentView in onCreate; each subclass supplies its own.
     */
    protected abstract int getLayoutResId();

    /**
     * Set true in both onStart and onResume and false in both onPause and onStop, so it already
     * reads true between onStart and the first onResume. The check callbacks read it through
     * isActivityResumed before opening a dialog.
     */
    private boolean resumed;
    /**
     * Assigned only in onResume, always to this activity, and null until then; the subscriber's
     * SplashActivity test is simply false while it is null.
     */
    private Context currentActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every view this activity inflates goes through the ViewPump-wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        ForegroundTracker.getInstance().onActivityHidden(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        currentActivity = this;
        // ForegroundTracker hears onActivityVisible from both onStart and onResume, and
        // onActivityHidden from both onPause and onStop, so each transition reaches it twice.
        ForegroundTracker.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
        Countly.sharedInstance().onStart(this);
        NavigationUtils.collectGarbage();
        // Registered here and unregistered in onStop, so ActionModeHolder events are handled only
        // while this activity is started.
        EventBus.getDefault().register(busSubscriber);
        ForegroundTracker.getInstance().onActivityVisible(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        Countly.sharedInstance().onStop();
        NavigationUtils.collectGarbage();
        EventBus.getDefault().unregister(busSubscriber);
        ForegroundTracker.getInstance().onActivityHidden(this);

    }

    /**
     * Asks the server for account settings and opens AgreementDialog2 when the agreement text is
     * non-empty and the activity is resumed. A failed request, a missing or empty text, or a
     * paused activity re-enables the gate instead. When the dialog is opened, this method leaves
     * the gate cleared.
     */
    private void checkAgreement() {
        new InitializeAppTask().runWithCallback(this, new FutureCallback<BaseResponse<AccountSettings>>() {
            @Override
            public void onCompleted(Exception exception, final BaseResponse<AccountSettings> response) {
                if (exception == null && response.isSuccess() && response.getResult() != null) {
                    // isActivityResumed() is checked here on the callback's thread before posting. The
                    // other two checks run inside the Runnable.
                    if (response.getResult().getAgreementText() != null && !response.getResult().getAgreementText().equals("") && isActivityResumed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AgreementDialog2(BaseActivity.this, response.getResult().getAgreementText()).show();
                            }
                        });
                    } else {
                        AppSettings.getInstance().setCanHandleInitialize(true);
                    }
                } else {
                    AppSettings.getInstance().setCanHandleInitialize(true);
                }

            }
        });
    }

    /**
     * Requests the forced-change password policy. It opens ForceChangePasswordDialog only when the
     * result says a change is needed and the activity is still resumed once on the UI thread.
     * Every other outcome re-enables the gate.
     */
    private void checkForcedPasswordChange() {
        new ActionRequest(PasswordAction.FORCE_CHANGE.toString()).runWithCallback(this, new FutureCallback<BaseResponse<PasswordPolicy>>() {
            @Override
            public void onCompleted(Exception exception, final BaseResponse<PasswordPolicy> response) {
                if (exception == null && response != null && response.isSuccess() && response.getResult() != null && response.getResult().isNeedToChange()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityResumed()) {
                                new ForceChangePasswordDialog(BaseActivity.this, response.getResult()).show();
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
     * Fetches the profile form while a loading message is shown. It opens UpdateProfileDialog on
     * currentActivity when the request succeeds and the activity is still resumed on the UI
     * thread; otherwise it re-enables the gate.
     */
    private void checkProfileUpdate() {
        FetchTask task = new FetchTask();
        task.runWithMessageAndCallback(BaseActivity.this, getString(R.string.loading), new FutureCallback<BaseResponse<FormConfig>>() {
            @Override
            public void onCompleted(Exception exception, final BaseResponse<FormConfig> response) {
                if (exception == null && response != null && response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityResumed()) {
                                new UpdateProfileDialog(currentActivity, response.getResult()).show();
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
     * EventBus calls onEventMainThread on the main thread. Events that arrive while the gate is
     * false are dropped, not queued. Only EDIT mode with one of three result statuses starts a
     * check. Any exception is printed and swallowed so it never reaches the bus.
     */
    private Object busSubscriber = new Object() {
        public void onEventMainThread(ActionModeHolder holder) {
            try {

                // When this activity is a SplashActivity, every event is ignored.
                if (currentActivity instanceof SplashActivity) {
                    return;
                }
                if (AppSettings.getInstance().canHandleInitialize()) {
                    switch (holder.getMode()) {
                        case EDIT:
                            // Cleared only when a check is started, before it starts, so its callback
                            // can set it true again.
                            if (holder.getAction().equals(BaseResponse.ResultStatus.NeedShowAgreement)) {
                                AppSettings.getInstance().setCanHandleInitialize(false);
                                checkAgreement();
                            } else if (holder.getAction().equals(BaseResponse.ResultStatus.NeedShowChangePass)) {
                                AppSettings.getInstance().setCanHandleInitialize(false);
                                checkForcedPasswordChange();
                            } else if (holder.getAction().equals(BaseResponse.ResultStatus.NeedShowUpdateProfile)) {
                                AppSettings.getInstance().setCanHandleInitialize(false);
                                checkProfileUpdate();
                            }
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Read by the check callbacks; the resumed field describes when it is true.
     */
    public boolean isActivityResumed() {
        return resumed;
    }
}
