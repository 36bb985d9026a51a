/*
 * Declares the two blocking server calls the account authenticator needs: trading credentials for
 * a token, and fetching a user's profile response.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/*
 * Server calls used by the account authenticator: login and loading the user's data.
 * */
public interface AuthenticatorApi {

    /**
     * The caller checks the returned StringValue's success flag and, on success, uses its string
     * value as the auth token.
     */
    StringValue login(String userEmailOrPhone, String password, boolean checkTwoStep) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;

    BaseResponse<UserProfile2> loadUserData(String userName) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException;
}
