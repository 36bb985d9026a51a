/*
 * Runs the account sync. It refreshes the stored user profile, then fetches languages, locations,
 * blocked users, channels and favorites through KowsarnetServiceApi, and finally announces
 * completion on the EventBus. A changed profile is broadcast as an EDIT item event. Failures are
 * tallied in SyncResult for the sync framework, and no exception leaves the method.
 */
package ir.lanveto.kowsarnet.service.sync_adapter;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemHolder;
import ir.lanveto.kowsarnet.content.SyncEventHolder;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;

import java.io.IOException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        try {
            // The request is built from the stored person info. Only a successful, non-null result
            // replaces it, so a failed call keeps the old profile.
            BaseResponse<UserProfile2> result = KowsarnetServiceApi.getInstance().getItemStats(AppSettings.getInstance().getPersonInfo(), false);
            if (result != null && result.isSuccess() && result.getResult() != null) {
                AppSettings.getInstance().setPersonInfo(result.getResult());
                EventBus.getDefault().post(new ItemHolder(result.getResult(), EventType.EDIT));
            }

            // Language
            KowsarnetServiceApi.getInstance().getLanguages();

            KowsarnetServiceApi.getInstance().getLocations();

            // Blocked Users
            KowsarnetServiceApi.getInstance().getBlockedList();

            // Catalogs
            KowsarnetServiceApi.getInstance().getChannels();

            // Favorite
            KowsarnetServiceApi.getInstance().getFavoriteItems();

            EventBus.getDefault().post(new SyncEventHolder(SyncEventHolder.SyncEventType.SYNC_DONE));

        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // IO and authentication errors are counted in syncResult.stats so the sync framework
            // sees the failure; cancellation and any other exception are only logged.
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            syncResult.stats.numAuthExceptions++;
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
