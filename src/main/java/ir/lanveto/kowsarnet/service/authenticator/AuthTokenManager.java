/*
 * Wraps Android's AccountManager for this app's single account type, behind one eagerly created
 * instance. getAccount and setAuthToken block on an AccountManager future, while fetchAccount and
 * updateAuthToken deliver results through a FutureCallback on the main thread. Both lookup paths
 * accept an account only when the returned bundle carries an auth token. removeAccount deletes the
 * first account of the type and clears the cached API data and stored push user id through
 * resetSession, reporting false rather than an exception on any failure.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.push_service.PushRegistrar;

import app.api.KowsarnetServiceApi;

import java.io.IOException;

public class AuthTokenManager {
    /**
     * Created when the class loads, along with accountManager below, so the application context
     * must already be available then.
     */
    private final static AuthTokenManager instance = new AuthTokenManager();
    private final static String accountType = AuthenticatorConstants.accountType;
    private final static String authTokenType = AuthenticatorConstants.authTokenType;
    private AccountManager accountManager = AccountManager.get(KowsarnetApplication.getAppContext());

    private AuthTokenManager() {
    }

    public static AuthTokenManager getInstance() {
        return instance;
    }

    /**
     * Clears cached API data and the saved push user id; failures are printed and swallowed so
     * account removal still reports its result.
     */
    private void resetSession() {
        try {
            KowsarnetServiceApi.getInstance().clearCache();
            PushRegistrar.clearUserId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Account getAccount(Activity activity) throws AuthenticatorException, OperationCanceledException, IOException {
        AccountManager am = accountManager;
        // With an activity supplied, AccountManager may show its own account picking or adding
        // screens before a token is returned.
        AccountManagerFuture<Bundle> futureToken = am.getAuthTokenByFeatures(accountType, authTokenType, null, activity, null, null, null, null);
        // Blocks until AccountManager finishes, so this method belongs off the main thread.
        Bundle authTokenBundle = futureToken.getResult();
        String authToken = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
        if (authToken != null) {
            String accountName = authTokenBundle.getString(AccountManager.KEY_ACCOUNT_NAME);
            return new Account(accountName, accountType);
        } else {
            // A bundle without a token is treated as failure even when an account name is present.
            throw new RuntimeException("Authentication token is invalid");
        }
    }

    public void fetchAccount(Activity activity, final FutureCallback<Account> callback) {
        AccountManager am = accountManager;
        // The null handler means AccountManager runs the callback on the main thread.
        am.getAuthTokenByFeatures(accountType, authTokenType, null, activity, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> value) {
                try {
                    Bundle authTokenBundle = value.getResult();
                    String authToken = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
                    if (authToken != null) {
                        String accountName = authTokenBundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                        Account account = new Account(accountName, AuthenticatorConstants.accountType);
                        // Errors and results travel through the callback's (exception, value)
                        // pair: success passes a null exception.
                        callback.onCompleted(null, account);
                    } else {
                        callback.onCompleted(new RuntimeException("Authentication token is invalid"), null);
                    }
                } catch (Exception ex) {
                    callback.onCompleted(ex, null);
                }
            }
        }, null);
    }

    public void removeAccount(final FutureCallback<Boolean> callback) {
        try {
            Account[] accounts = accountManager.getAccountsByType(AuthenticatorConstants.accountType);
            // Only the first account of the type is removed; with none, the session is still reset
            // and false is reported.
            if (accounts.length > 0) {
                accountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        try {
                            Boolean result = future.getResult();
                            // The session is reset only when removal returns true; a false result
                            // is passed on unchanged.
                            if (result) {
                                resetSession();
                            }
                            callback.onCompleted(null, result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            resetSession();
                            // Failures report false with a null exception, so callers cannot tell
                            // an error from a refused removal.
                            callback.onCompleted(null, false);
                        }
                    }
                }, null);
            } else {
                resetSession();
                callback.onCompleted(null, false);
            }
        } catch (Exception ex) {
            resetSession();
            callback.onCompleted(null, false);
            ex.printStackTrace();
        }
    }

    /**
     * Blocking: looks up the account through getAccount, then stores the new token for it.
     */
    public void setAuthToken(Activity activity, String authToken) throws AuthenticatorException, OperationCanceledException, IOException {
        Account account = getAccount(activity);
        accountManager.setAuthToken(account, authTokenType, authToken);
    }

    /**
     * Non-blocking counterpart of setAuthToken: reports true on success, or the lookup exception
     * with a null value.
     */
    public void updateAuthToken(Activity activity, final String authToken, final FutureCallback<Boolean> callback) {
        fetchAccount(activity, new FutureCallback<Account>() {
            @Override
            public void onCompleted(Exception exception, Account value) {
                if (value != null) {
                    accountManager.setAuthToken(value, authTokenType, authToken);
                    callback.onCompleted(null, true);
                } else {
                    callback.onCompleted(exception, null);
                }
            }
        });
    }
}
