/*
 * Holds the authenticator's shared values: the server API object and the token label, token type
 * and account type, read from string resources when the class first loads, which needs the
 * application context to be ready.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

public class AuthenticatorConstants {
    public static final AuthenticatorApi api;
    public static final String authTokenLabel = KowsarnetApplication.getAppContext().getString(R.string.authenticator_auth_token_label);
    public static final String authTokenType = KowsarnetApplication.getAppContext().getString(R.string.authenticator_auth_token);
    public static final String accountType = KowsarnetApplication.getAppContext().getString(R.string.authenticator_account_type);

    static {
        // One AuthenticatorApiImpl instance is shared by every user of this class.
        api = new AuthenticatorApiImpl();
    }
}
