package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import view.inflate.g_2;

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

/**
 * Base activity that inflates getLayoutResId() in onCreate and handles ActionModeHolder events
 * only between onStart and onStop.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResId();

    /**
     * Set true in onStart as well as onResume, so it also reads true between those two callbacks.
     */
    private boolean resumed;
    /**
     * Always this activity once set. It is null until the first onResume.
     */
    private Context currentActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(g_2.b(newBase));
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
        ForegroundTracker.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        currentActivity = this;
        ForegroundTracker.getInstance().addListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
        Countly.I().t(this);
        NavigationUtils.runGarbageCollection();
        // Registered only while started, so stopped activities do not react to events.
        h.a.a.c_2.c().n(busSubscriber);
        ForegroundTracker.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        Countly.I().v();
        NavigationUtils.runGarbageCollection();
        h.a.a.c_2.c().q(busSubscriber);
        ForegroundTracker.getInstance().removeListener(this);

    }

    private void checkAgreement() {
        new InitializeAppTask().execute(this, new f.h.a.h0.q<BaseResponse<AccountSettings>>() {
            @Override
            public void c(Exception exception, final BaseResponse<AccountSettings> response) {
                if (exception == null && response.isSuccess() && response.getResult() != null) {
                    // isResumed() is checked here on the callback's thread before posting. The
                    // other two checks run inside the Runnable.
                    if (response.getResult().getAgreementText() != null && !response.getResult().getAgreementText().equals("") && isResumed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AgreementDialog2(BaseActivity.this, response.getResult().getAgreementText()).show();
                            }
                        });
                    } else {
                        // If a dialog is shown instead, this method leaves the flag false.
                        AppSettings.getInstance().setCanHandleInitialize(true);
                    }
                } else {
                    AppSettings.getInstance().setCanHandleInitialize(true);
                }

            }
        });
    }

    private void checkForcedPasswordChange() {
        new ActionRequest(PasswordAction.FORCE_CHANGE.toString()).execute(this, new f.h.a.h0.q<BaseResponse<PasswordPolicy>>() {
            @Override
            public void c(Exception exception, final BaseResponse<PasswordPolicy> response) {
                if (exception == null && response != null && response.isSuccess() && response.getResult() != null && response.getResult().isNeedToChange()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed()) {
                                new ForceChangePasswordDialog(BaseActivity.this, response.getResult()).show();
                            }
                        }
                    });
                } else {
                    AppSettings.getInstance().setCanHandleInitialize(true);
                }
            }
        });
    }

    private void checkProfileUpdate() {
        FetchTask task = new FetchTask();
        task.executeWithMessage(currentActivity, getString(R.string.loading), new f.h.a.h0.q<BaseResponse<FormConfig>>() {
            @Override
            public void c(Exception exception, final BaseResponse<FormConfig> response) {
                if (exception == null && response != null && response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed()) {
                                new UpdateProfileDialog(currentActivity, response.getResult()).show();
                            }
                        }
                    });
                } else {
                    AppSettings.getInstance().setCanHandleInitialize(true);
                }
            }
        });

    }

    private Object busSubscriber = new Object() {
        public void onEvent(ActionModeHolder holder) {
            try {

                // The splash screen never starts these checks.
                if (currentActivity instanceof SplashActivity) {
                    return;
                }
                // The flag acts as a one-shot gate: at most one event is handled until some path
                // sets it true again.
                if (AppSettings.getInstance().canHandleInitialize()) {
                    switch (holder.getMode()) {
                        case EDIT:
                            if (holder.getAction().equals(BaseResponse.ResultStatus.NeedShowAgreement)) {
                                checkAgreement();
                            } else if (holder.getAction().equals(BaseResponse.ResultStatus.NeedShowChangePass)) {
                                checkForcedPasswordChange();
                            } else if (holder.getAction().equals(BaseResponse.ResultStatus.NeedShowUpdateProfile)) {
                                checkProfileUpdate();
                            }
                            break;
                        default:
                            break;
                    }
                    // Cleared even for modes or actions that started nothing. A callback that set
                    // true before this line would be overwritten.
                    AppSettings.getInstance().setCanHandleInitialize(false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public boolean isResumed() {
        return resumed;
    }
}
