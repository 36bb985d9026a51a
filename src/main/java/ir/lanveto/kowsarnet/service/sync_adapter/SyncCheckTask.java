/*
 * Decides on a background thread whether to force a sync. It requests one for the stored account
 * only when both the last connection-test reply and the last network connection are old enough.
 */
package ir.lanveto.kowsarnet.service.sync_adapter;

import android.accounts.Account;
import android.os.AsyncTask;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.service.authenticator.AuthTokenManager;

import java.util.Calendar;
import java.util.Date;

public class SyncCheckTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        Date lastConnectionTestReceiveTime = AppSettings.getInstance().getLastConnectionTestReceiveTime();
        Date lastConnectedToNetTime = AppSettings.getInstance().getLastConnectedToNetTime();

        // should be at least 2 hours after the last connection test and 15 minutes after last net connection
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.HOUR, -2);
        Date beforeTwoHours = cal1.getTime();

        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.MINUTE, -15);
        Date beforeQuarterAnHour = cal2.getTime();

        // Both times must fall strictly before their cut-offs. At 12:00, a reply at 09:30 and a
        // connection at 11:30 are earlier than 10:00 and 11:45, so a sync is requested; a reply at
        // 10:30 would block it.
        if (lastConnectionTestReceiveTime.compareTo(beforeTwoHours) < 0 && lastConnectedToNetTime.compareTo(beforeQuarterAnHour) < 0) {
            try {
                // A null account, or any exception here, simply means no sync is requested.
                Account account = AuthTokenManager.getInstance().getAccount(null);
                if (account != null)
                    SyncHelper.requestSync(account, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return null;
    }
}
