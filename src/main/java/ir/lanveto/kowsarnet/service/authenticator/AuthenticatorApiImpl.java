/*
 * Carries out each authenticator call by handing it, with its arguments unchanged, to the shared
 * KowsarnetServiceApi instance. No checking or error handling happens here, so any exception it
 * throws reaches the caller directly.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.StringValue;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class AuthenticatorApiImpl implements AuthenticatorApi {

    @Override
    public StringValue login(String userEmailOrPhone, String password, boolean checkTwoStep) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {

        // Arguments are forwarded in their declared order, including checkTwoStep. The result is
        // returned whether or not the login succeeded.
        return KowsarnetServiceApi
                .getInstance()
                .requestToken(
                        userEmailOrPhone,
                        password,
                        checkTwoStep
                );
    }

    @Override
    public BaseResponse<UserProfile2> loadUserData(String userName) throws AuthenticatorException, OperationCanceledException, IOException, InterruptedException, ExecutionException {
        // The user name is passed as the id for getItemStatsById, and that call's profile response
        // is returned unchanged.
        return KowsarnetServiceApi
                .getInstance()
                .getItemStatsById(userName);
    }
}
