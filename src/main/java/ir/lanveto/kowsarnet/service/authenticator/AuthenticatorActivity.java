/*
 * Shows the login screen and turns a successful sign-in into an AccountManager account. login
 * checks the fields, then calls the server on a background task for a token and the user profile
 * and packs the outcome into an Intent, with ERR_MSG marking failure. On success
 * finishAuthentication stores the account, password and token, starts sync, returns the result to
 * the account authenticator and opens the next screen. The activity also handles a two-press back
 * exit, a version-update receiver that is registered only while resumed, and analytics start and
 * stop calls.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.HomeActivity;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.ProgressDialog;
import ir.lanveto.kowsarnet.app.UpdateChecker;
import ir.lanveto.kowsarnet.app.VersionInfoReceiver;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.intro.FadeAnimation;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.push_service.PushRegistrar;
import ir.lanveto.kowsarnet.service.sync_adapter.SyncHelper;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.EditTextEx;

import ly.count.android.sdk.Countly;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private AccountManager accountManager;
    private Account account;
    private EditTextEx usernameField;
    private EditTextEx passwordField;
    /**
     * True for 2 seconds after the first back press; a second press within that time closes the
     * screen.
     */
    private boolean exitPending;
    private Toast exitToast;
    /**
     * Registered in onResume when receiverEnabled is set and unregistered in onPause.
     */
    private BroadcastReceiver updateReceiver = new VersionInfoReceiver();
    private boolean receiverEnabled;

    /**
     * Stores the login result in AccountManager, starts sync and finishes. The next screen is
     * opened only when storing the account succeeds.
     */
    private void finishAuthentication(Intent intent) {
        try {
            String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String accountPassword = intent.getStringExtra("USER_PASS");
            // USER_ID is only present when the profile came back; the default -1 skips saving the
            // push user id, and the cast keeps only the low 32 bits of the long.
            int personId = (int) intent.getLongExtra("USER_ID", -1);
            if (personId >= 0) {
                PushRegistrar.saveUserId(personId);
            }
            account = new Account(accountName, AuthenticatorConstants.accountType);
            String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            // Defaults to adding a new account when the extra is missing; an existing account only
            // gets its password replaced.
            if (getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", true)) {
                Bundle userdata = intent.getBundleExtra("userdata");
                accountManager.addAccountExplicitly(account, accountPassword, userdata);
                accountManager.setPassword(account, accountPassword);
            } else {
                accountManager.setPassword(account, accountPassword);
            }
            // The token is stored once the account exists (the account manager ignores it before).
            accountManager.setAuthToken(account, AuthenticatorConstants.authTokenType, authToken);
            SyncHelper.setupSync(account);
            SyncHelper.requestSync(account, true);
            // Hands the bundle back to the AccountManager request that started this screen.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the screen is already left open without starting the next one.
            return;
        }
        // Runs after finish(), starting the next screen from the application context, which only
        // happens when every storage step above succeeded.
        if (AppSettings.getInstance().isNeedShowHelp28())
            AppUtils.startActivityWithLongExtras(KowsarnetApplication.getAppContext(), FadeAnimation.class, null, null, false);
        else
            AppUtils.startActivityWithLongExtras(KowsarnetApplication.getAppContext(), HomeActivity.class, null, null, false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Enabling only sets the flag so onResume registers the receiver; disabling unregisters at
     * once.
     */
    public void setUpdateReceiverEnabled(boolean enabled) {
        receiverEnabled = enabled;
        if (!enabled) {
            unregisterReceiver(updateReceiver);
        }
    }

    public void login() {
        // Silently ignores the press when either field is empty.
        if ((usernameField.getText().toString() == null || usernameField.getText().toString().length() < 1)
                || (passwordField.getText().toString() == null || passwordField.getText().toString().length() < 1)) {
            return;
        }
        if (!NavigationUtils.validatePassword(AuthenticatorActivity.this, passwordField)) {
            return;
        }
        // Persian digits become Latin digits before they are sent, so both digit forms log in the
        // same way.
        final String username = AppUtils.persianToLatinDigits(usernameField.getText().toString());
        final String password = AppUtils.persianToLatinDigits(passwordField.getText().toString());
        new AsyncTask<String, Void, Intent>() {
            private ProgressDialog progressDialog;

            @Override
            protected Intent doInBackground(String... params) {
                Bundle data = new Bundle();
                try {
                    AuthenticatorApi api = AuthenticatorConstants.api;
                    StringValue tokenResponse = api.login(username, password, true);
                    // Starts as an empty response so the combined success check below works when
                    // the token call fails and no profile is loaded.
                    BaseResponse<UserProfile2> userResponse = new BaseResponse<>();
                    if (tokenResponse.isSuccess()) {
                        // The profile is fetched with the token just issued.
                        userResponse = api.loadUserData(tokenResponse.getStringValue());
                    }
                    if (tokenResponse.isSuccess() && userResponse.isSuccess()) {
                        data.putString(AccountManager.KEY_ACCOUNT_NAME, username);
                        data.putString(AccountManager.KEY_ACCOUNT_TYPE, AuthenticatorConstants.accountType);
                        data.putString(AccountManager.KEY_AUTHTOKEN, tokenResponse.getStringValue());
                        if (userResponse.getResult() != null) {
                            // Profile is saved to settings here on the background thread, before
                            // the result reaches the UI.
                            AppSettings.getInstance().setPersonInfo(userResponse.getResult());
                            data.putString("USER_PASS", password);
                            data.putLong("USER_ID", userResponse.getResult().getId());
                        }
                    } else {
                        // In both failure cases the message comes from the token response, even
                        // when it was the profile call that failed.
                        data.putString("ERR_MSG", tokenResponse.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or parsing exceptions are turned into a user-facing message rather
                    // than escaping the task.
                    ErrorType errorType = ErrorType.fromException(e);
                    data.putString("ERR_MSG", errorType.getMessage());
                }
                Intent res = new Intent();
                res.putExtras(data);
                return res;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // The dialog created in onPreExecute is closed before the result is shown.
                progressDialog.dismiss();
                // Any ERR_MSG counts as an error, even a short or empty one; an empty one shows
                // the unknown-error text.
                if (intent.hasExtra("ERR_MSG")) {
                    String message = intent.getStringExtra("ERR_MSG");
                    if (message == null || message.equals(""))
                        message = ErrorType.UNKNOWN_ERROR.getMessage();
                    new AlertDialog.Builder(AuthenticatorActivity.this)
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(R.string.permission_btn_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    finishAuthentication(intent);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = AlertDialogs.showLoadingDialogById(AuthenticatorActivity.this, R.string.connecting);
                progressDialog.show();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Resets NavigationUtils before deciding whether to exit.
        NavigationUtils.setEnabled(true);
        if (exitPending) {
            if (exitToast != null) {
                exitToast.cancel();
            }
            // Tells the account request that login was cancelled.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            exitPending = true;
            exitToast = AppUtils.makeToast(this, getString(R.string.message_exit_confirm), Toast.LENGTH_SHORT);
            exitToast.show();
            // Clears exitPending after 2000 ms, so a slower second press only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        // Only sets the flag here; actual registration happens in onResume.
        setUpdateReceiverEnabled(true);
        usernameField = (EditTextEx) findViewById(R.id.username);
        passwordField = (EditTextEx) findViewById(R.id.password);
        Button submitButton = (Button) findViewById(R.id.submit);
        TextView forgetPasswordBtn = (TextView) findViewById(R.id.forget_password);
        accountManager = AccountManager.get(getBaseContext());
        // A caller can pre-fill the username through this extra.
        String username = getIntent().getStringExtra("ACCOUNT_NAME");
        if (username != null) {
            usernameField.setText(username);
        }
        if (getIntent().hasExtra("ACCOUNT_TYPE")) {
            String accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
            if (accountType != null) {
                Account[] accounts = accountManager.getAccountsByType(accountType);
                // Here IS_ADDING_ACCOUNT defaults to false, unlike finishAuthentication, so only
                // an explicit add request for an existing account type is refused.
                if (accounts.length > 0 && getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
                    AppUtils.makeToast(this, getString(R.string.account_already_exist), Toast.LENGTH_LONG).show();
                    Bundle res = new Bundle();
                    res.putString("ERR_MSG", getString(R.string.account_already_exist));
                    Intent result = new Intent();
                    result.putExtras(res);
                    // The refusal is returned to AccountManager with ERR_MSG and RESULT_CANCELED,
                    // and return skips all listener setup.
                    setAccountAuthenticatorResult(result.getExtras());
                    setResult(RESULT_CANCELED, result);
                    finish();
                    return;
                }
            }
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NavigationUtils state and stored user data are reset before each login attempt.
                NavigationUtils.setEnabled(true);
                NavigationUtils.clearUserData();
                login();
            }
        });
        forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery needs a username, which is passed to the next screen with the
                // same digit conversion as login.
                if (usernameField.getText().toString() != null && usernameField.getText().toString().length() > 0) {
                    Intent intent = new Intent(getBaseContext(), ForgetPasswordActivity.class).putExtra("user_name", AppUtils.persianToLatinDigits(usernameField.getText().toString()));
                    startActivity(intent);
                } else {
                    // The message format gets the username hint text inserted, telling the user
                    // which field to fill.
                    String persianMessage = String.format(getResources().getString(R.string.message_complete_input_unformatted), getResources().getString(R.string.username_hint));
                    AppUtils.showLongToast(AuthenticatorActivity.this, persianMessage).show();
                    Toast.makeText(getBaseContext(), persianMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Throws when the receiver was never registered, e.g. receiverEnabled false or already
            // unregistered, so the exception is ignored.
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (receiverEnabled) {
            IntentFilter intentFilter = new IntentFilter("ir.lanveto.kowsarnet.updateBroadcast");
            registerReceiver(updateReceiver, intentFilter);
        }
        // Runs the update check only until UpdateChecker records that the version has been
        // checked.
        if (!UpdateChecker.getInstance().isVersionChecked()) {
            UpdateChecker.getInstance().checkForUpdate(this, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Countly analytics session for this screen, paired with onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
