/*
 * Connects the app to Android's AccountManager. Adding an account always returns an intent that
 * opens AuthenticatorActivity. getAuthToken first tries the cached token, then a silent re-login
 * with the stored password through AuthenticatorConstants.api, and opens the same activity only
 * when both fail. confirmCredentials, editProperties and updateCredentials return null. Every
 * feature query answers false.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.StringValue;

public class KowsarnetAccountAuthenticator extends AbstractAccountAuthenticator {

    // Application context
    private final Context context;

    public KowsarnetAccountAuthenticator(Context context) {
        super(context);
        // The passed context is only given to the superclass. The field uses the application
        // context, so intents and AccountManager lookups are built from that.
        this.context = KowsarnetApplication.getAppContext();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {

        // The activity receives the requested account and token types, plus the response object to
        // report back through. IS_ADDING_ACCOUNT is set to true only on this path.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        // A result bundle holding KEY_INTENT makes AccountManager start that activity instead of
        // treating the request as finished.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        final AccountManager am = AccountManager.get(context);

        // peekAuthToken only reads the cached token and does not contact the server. It gives null
        // when no token is stored or the token was invalidated.
        String authToken = am.peekAuthToken(account, authTokenType);

        // Lets give another try to authenticate the user
        if (TextUtils.isEmpty(authToken)) {
            String password = am.getPassword(account);
            if (password != null) {
                try {
                    // This runs synchronously with two-step checking off. Any exception is printed
                    // and swallowed, leaving authToken empty so the code falls through to the
                    // activity intent.
                    StringValue baseResponse = AuthenticatorConstants.api.login(account.name, password, false);
                    // An unsuccessful reply leaves authToken empty, which has the same effect as a
                    // failed call.
                    if (baseResponse.isSuccess()) {
                        authToken = baseResponse.getStringValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            // The account type comes from AuthenticatorConstants, not from account.type.
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AuthenticatorConstants.accountType);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // No token available: return an intent that opens AuthenticatorActivity to re-enter the credentials
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        // Unlike addAccount, IS_ADDING_ACCOUNT is not set here, and the account type is the
        // constant rather than a requested one.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("ACCOUNT_TYPE", AuthenticatorConstants.accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {

        // For any other type the label is built from the type itself. For example, "read" gives
        // "read (Label)".
        if (AuthenticatorConstants.authTokenType.equals(authTokenType)) {
            return AuthenticatorConstants.authTokenLabel;
        } else {
            return authTokenType + " (Label)";
        }
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Answers false whatever features are asked for, even an empty array.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
