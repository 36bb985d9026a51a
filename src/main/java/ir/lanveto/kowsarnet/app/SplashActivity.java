/*
 * Runs the startup screen. On API 23 and later it first asks for storage and account permissions.
 * It then looks for a stored device account, chooses the next screen, fetches a login token when
 * online, and plays a staged logo animation before leaving. The target screen is held in
 * nextIntent, which several steps overwrite, so the last writer wins. Navigation waits for two
 * flags, storageReady and authReady, which StartupTask sets off the main thread on every resume.
 * Until both are true, navigateRunnable keeps polling. Routing ends either in routeAfterLogin or,
 * when no account is found, directly in startLogoAnimations, whose last stage schedules navigation
 * unless a token request will do so.
 */
package ir.lanveto.kowsarnet.app;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseObject;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.intro.FadeAnimation;
import ir.lanveto.kowsarnet.service.authenticator.AuthenticatorActivity;
import ir.lanveto.kowsarnet.service.authenticator.AuthenticatorConstants;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.push_service.PushRegistrar;
import ir.lanveto.kowsarnet.util.NetworkUtil;
import ir.lanveto.kowsarnet.widget.ButtonEx;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ButtonEx retryButton;
    /**
     * Set true in onCreate; onResume registers the update receiver only while this is true.
     */
    private boolean receiverEnabled;
    /**
     * The activity that navigateRunnable starts; it stays null until a routing step assigns it.
     */
    private Intent nextIntent;
    /**
     * Both flags are set by StartupTask through checkStorage and checkLogin, and isReadyToNavigate
     * needs both. storageReady stays false while external storage is missing or the storage dialog
     * is unanswered, which keeps navigation waiting.
     */
    private boolean storageReady = false;
    private boolean authReady = false;
    Animation slideInRightAnim, fadeInAnim, slideInLeftAnim, fadeInCenterAnim;
    private ImageView logoRight, logoLeft, logoBottom, logoCenter;

    /**
     * Each stage handler carries one delayed step of the logo animation in startLogoAnimations.
     */
    public final Handler stage1Handler = new Handler();
    public final Handler stage2Handler = new Handler();
    public final Handler stage3Handler = new Handler();
    /**
     * Created in onCreate after the first routing step. It carries navigateRunnable and is only
     * read from callbacks that run later on the main thread.
     */
    private Handler handler;

    // region Helpers
    private void openAuthenticator() {
        // Points the next screen at the login screen and passes the account type it should use.
        nextIntent = new Intent(this, AuthenticatorActivity.class);
        nextIntent.putExtra("ACCOUNT_TYPE", AuthenticatorConstants.accountType);
    }

    private void openHome() {
        // While the intro is still pending, the intro animation screen comes first; otherwise home
        // opens with the open_drawer extra set.
        if (AppSettings.getInstance().shouldShowIntro()) {
            nextIntent = new Intent(this, FadeAnimation.class);
        }else {
            nextIntent = new Intent(this, HomeActivity.class).putExtra("open_drawer", true);
        }

    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(List<String> permissions, String permission) {

        // Below API 23 permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // A missing permission is always queued for the request. The result is false only
                // when the permission is missing and the system reports that no rationale should
                // be shown.
                permissions.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    // endregion

    // region Steps
    @TargetApi(Build.VERSION_CODES.M)
    private void loadAccount() {
        try {
            // Scans the device accounts for ones of this app's authenticator type. A match copies
            // its name and password into settings only if no username is stored yet, and it
            // selects the home route.
            AccountManager manager = AccountManager.get(this);
            Account[] accountList = manager.getAccounts();
            for (Account item : accountList) {
                if (item.type.compareTo(getResources().getString(R.string.authenticator_account_type)) == 0) {
                    String username = item.name;
                    String password = manager.getPassword(item);

                    if (AppSettings.getInstance().getUsername() == null || AppSettings.getInstance().getUsername().equals("")) {
                        AppSettings.getInstance().setUsername(username);
                        AppSettings.getInstance().setPassword(password);
                    }
                    openHome();
                }
            }
        } catch (Exception e) {
            // Any failure while reading accounts selects the login screen, and routeAfterLogin
            // below then decides again.
            openAuthenticator();
        }
        // nextIntent may already be set by the catch above or by a checkLogin from StartupTask
        // that ran first. A non-null value leads to routeAfterLogin, which re-checks stored
        // settings. With nothing set, the login screen is chosen and only the animation runs,
        // leaving navigation to its last stage.
        if (nextIntent != null) {
            routeAfterLogin();
        } else {
            openAuthenticator();
            startLogoAnimations();
        }
    }

    private void checkStorage() {
        // Runs on StartupTask's background thread, so every dialog here is posted to the UI
        // thread.
        AppSettings.StorageType dataStorage = AppSettings.getInstance().getDataStorage();
        if (dataStorage.equals(AppSettings.StorageType.UNDEFINED)) {
            // When no choice is saved and external storage may be absent (before API 9, or
            // removable) and is not mounted, the user is asked to use internal storage. Otherwise
            // external storage is saved at once and storage counts as ready.
            if ((Build.VERSION.SDK_INT < 9 || Environment.isExternalStorageRemovable()) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogs.showConfirmDialogById(SplashActivity.this, R.string.message_use_internal_storage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        // Accepting saves internal storage and unblocks
                                        // navigation; declining finishes the activity, and
                                        // navigateRunnable then stops on isFinishing.
                                        AppSettings.getInstance().setDataStorage(AppSettings.StorageType.INTERNAL);
                                        storageReady = true;
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        finish();
                                        break;
                                }
                            }
                        }).show();
                    }
                });
            } else {
                AppSettings.getInstance().setDataStorage(AppSettings.StorageType.EXTERNAL);
                storageReady = true;
            }
        } else if (dataStorage.equals(AppSettings.StorageType.EXTERNAL) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog dialog = AlertDialogs.showMessageDialog(SplashActivity.this, getString(R.string.message_sdcard_not_found));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            storageReady = true;
        }
    }

    private void checkLogin() {
        // A missing username, password or cached person info sends the user to login. authReady is
        // set either way, since this step only chooses the route.
        if (StringUtils.isEmpty(AppSettings.getInstance().getUsername()) || StringUtils.isEmpty(AppSettings.getInstance().getPassword()) || AppSettings.getInstance().getPersonInfo() == null) {
            nextIntent = new Intent(this, AuthenticatorActivity.class);
            nextIntent.putExtra("ACCOUNT_TYPE", AuthenticatorConstants.accountType);
        }
        authReady = true;
    }

    private void registerPushInstallation() {
        try {
            // Runs only for a cached user. The installation is tagged with the user id when its
            // object id differs from the last saved one or its id field is empty. String.valueOf
            // turns a missing id into the text "null", which the last test catches. Saving the
            // object id afterwards lets later launches skip this.
            User mainUser = AppSettings.getInstance().getPersonInfo();
            if (mainUser != null) {
                ParseObject installation = ParseInstallation.getCurrentInstallation();
                if (!AppSettings.getInstance().getLastPushObjectId().equals(installation.getObjectId()) || String.valueOf(installation.get("id")) == null || String.valueOf(installation.get("id")).equals("") || String.valueOf(installation.get("id")).equals("null")) {
                    PushRegistrar.saveUserId(mainUser.getId());
                    AppSettings.getInstance().setLastPushObjectId(installation.getObjectId());
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and startup goes on without push registration.
            e.printStackTrace();
        }
    }

    // endregion

    @Override
    protected int getLayoutResId() {
        return R.layout.splash;
    }

    private void requestPermissions() {
        // checkPermission adds each permission not yet granted to permissions.
        final List<String> stringsShouldRationale = new ArrayList<>();
        final List<String> permissions = new ArrayList<>();
        if (!checkPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            stringsShouldRationale.add("WRITE EXTERNAL STORAGE");
        }
        if (!checkPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            stringsShouldRationale.add("READ EXTERNAL STORAGE");
        }
        if (!checkPermission(permissions, Manifest.permission.GET_ACCOUNTS)) {
            stringsShouldRationale.add("GET_ACCOUNTS");
        }

        // Any missing permission shows a non-cancelable prompt whose button issues the system
        // request with code 124, and the answer arrives in onRequestPermissionsResult. Below API
        // 23 the button does nothing. When all are granted, account loading starts at once.
        if (permissions.size() > 0) {
            if (isFinishing())
                return;
            new AlertDialog
                    .Builder(this)
                    .setTitle(R.string.app_title)
                    .setMessage(R.string.permission_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permission_btn_yes,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= 23)
                                        requestPermissions(permissions
                                                .toArray(new String[permissions.size()]), 124);
                                }
                            })
                    .show();
        } else {
            loadAccount();
        }
    }

    /**
     * Once the storage and login checks are both done, it starts nextIntent and closes the splash;
     * otherwise it re-posts itself every 200 ms. It stops without navigating once the activity is
     * finishing.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;
            if (isReadyToNavigate()) {
                startActivity(nextIntent);
                finish();
            } else {
                handler.postDelayed(navigateRunnable, 200);
            }
        }
    };

    // region Receiver
    private BroadcastReceiver updateReceiver = new VersionInfoReceiver();

    // endregion

    // region Activity Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the update receiver that onResume registers.
        setReceiverEnabled(true);

        // views
        initViews();

        // API 23 and later go through the permission prompt first; older versions read accounts
        // directly.
        try {
            if (Build.VERSION.SDK_INT >= 23)
                requestPermissions();
            else
                loadAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();
        // Runs on every create and does nothing without cached person info.
        registerPushInstallation();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // unregister receiver
        try {
            // Both onPause and onStop unregister, so the second call finds no receiver and throws;
            // the exception is ignored.
            unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Every entry defaults to granted and is then overwritten with the user's answers,
                // so a permission left out of the request because it was already granted counts as
                // granted. For example, asking only for GET_ACCOUNTS and denying it leaves both
                // storage entries granted, and the check fails on accounts alone.
                Map<String, Integer>
                        perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                if (permissions.length > 0)
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                // A full grant sets the shared files path to the download directory plus a
                // separator and reads accounts. Any denial skips account reading and routes on
                // stored settings alone.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    KowsarnetApplication.filesPath = AppSettings.getInstance().getDownloadDirectory().getAbsolutePath()+File.separator;
                    loadAccount();
                } else {
                    // Permission Denied
                    routeAfterLogin();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as the application's current activity. The update check runs only until
        // UpdateChecker reports the version as checked, and a new StartupTask runs the storage and
        // login checks on every resume.
        KowsarnetApplication.currentActivity = this;
        // register receiver
        if (receiverEnabled)
            registerReceiver(updateReceiver, new IntentFilter("ir.lanveto.kowsarnet.updateBroadcast"));
        // check for update
        if (!UpdateChecker.getInstance().isVersionChecked())
            UpdateChecker.getInstance().checkForUpdate(this, false);

        // startup steps

        new StartupTask().execute();
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister receiver
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {
        }
    }

    // endregion

    // region Getters & Setters
    public void setReceiverEnabled(boolean receiverEnabled) {
        this.receiverEnabled = receiverEnabled;
        // Turning the receiver off unregisters it at once.
        if (!receiverEnabled)
            unregisterReceiver(updateReceiver);
    }
    // endregion

    // region Loaders
    public void loadToken() {
        // Requests a token with the stored username and password on a background thread. A null
        // result, whether from an exception or from the API, shows the retry button and schedules
        // nothing. Any non-null result picks home when it succeeds with a value and login
        // otherwise, then tries navigation 2 s later.
        progressBar.setVisibility(View.VISIBLE);

        new AsyncTask<Object, Object, StringValue>() {
            @Override
            protected StringValue doInBackground(Object... params) {
                StringValue result = null;
                try {
                    result = KowsarnetServiceApi.getInstance().requestToken(AppSettings.getInstance().getUsername(), AppSettings.getInstance().getPassword(), false);
                } catch (Exception e) {
                    if (ApiUrls.debugMode)
                        Log.e("LOG", "getToken Exception: " + e.getMessage());
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(StringValue result) {
                progressBar.setVisibility(View.INVISIBLE);
                if (result != null) {
                    if (result.isSuccess() && result.getStringValue() != null) {
                        AppSettings.getInstance().setKeyToken(result.getStringValue());
                        openHome();
                    } else {
                        openAuthenticator();
                    }
                    handler.postDelayed(navigateRunnable, 2000);
                } else {
                    showRetryButton();
                }
            }
        }.execute();
    }

    // endregion

    // region Helpers
    private void startLogoAnimations() {
        logoRight = (ImageView) findViewById(R.id.imgLogoRight);
        logoLeft = (ImageView) findViewById(R.id.imgLogoLeft);
        logoBottom = (ImageView) findViewById(R.id.imgLogoBottom);
        logoCenter = (ImageView) findViewById(R.id.imgLogoMarkaz);
        final TextView aboutText = (TextView) findViewById(R.id.about_app);

        // about text
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        try {
            // Builds the about text as the version label plus the version name, tinted and shown
            // at 80% size. If the package lookup fails, the text stays empty.
            int start = ssb.length();
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            ssb.append(getString(R.string.version) + " " + version);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_purple_100)),
                    start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.8f), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutText.setText(ssb);

        // animations
        slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right_splash);
        slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left_splash);
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_splash);
        fadeInCenterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_splash);

        // The stages run 800, 1800 and 2300 ms after this call. First the side logos slide in,
        // then the bottom logo and about text fade in, then the center logo fades in.
        stage1Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoRight.setVisibility(View.VISIBLE);
                logoRight.startAnimation(slideInRightAnim);

                logoLeft.setVisibility(View.VISIBLE);
                logoLeft.startAnimation(slideInLeftAnim);
            }
        }, 800);

        stage2Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoBottom.setVisibility(View.VISIBLE);
                logoBottom.startAnimation(fadeInAnim);

                aboutText.setVisibility(View.VISIBLE);
                aboutText.startAnimation(fadeInAnim);
            }
        }, 1800);

        stage3Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoCenter.setVisibility(View.VISIBLE);
                logoCenter.startAnimation(fadeInCenterAnim);
                // With no token request running, navigation is first tried 2 s later, about 4.3 s
                // after startLogoAnimations was called. Otherwise loadToken schedules it when the
                // response arrives.
                if (!tokenLoading) {
                    handler.postDelayed(navigateRunnable, 2000);
                }
            }
        }, 2300);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryButton = (ButtonEx) findViewById(R.id.btnRetry);
        // Retry hides the button and sends the token request again; loadToken shows the button
        // again if that request also returns null.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                loadToken();
            }
        });
    }

    private void showRetryButton() {
        progressBar.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Set when a token request starts; it stops the animation from scheduling navigation, so only
     * loadToken does.
     */
    private boolean tokenLoading;

    private void routeAfterLogin() {
        // Without a username, after an explicit logout, or without cached person info, the login
        // screen is chosen. Otherwise a token is fetched when the network is up, and offline the
        // app goes straight to home.
        if (AppSettings.getInstance().getUsername() == null
                || AppSettings.getInstance().getUsername().equals("")
                || AppSettings.getInstance().isLogOutKowsarnet()
                || AppSettings.getInstance().getPersonInfo() == null
                ) {
            openAuthenticator();
        } else {
            if (NetworkUtil.isNetworkAvailable(this)) {
                tokenLoading = true;
                loadToken();
            } else {
                openHome();
            }
        }
        startLogoAnimations();
    }

    private boolean isReadyToNavigate() {
        // Both flags come from StartupTask, which runs on every resume.
        return storageReady && authReady;
    }

    // endregion

    private class StartupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // checkStorage posts any dialog to the main thread; checkLogin only reads settings and
            // may set nextIntent.
            checkStorage();
            checkLogin();

            return null;
        }
    }
}
