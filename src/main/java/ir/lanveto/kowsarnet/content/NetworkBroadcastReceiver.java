/*
 * On each broadcast it records the current time as the last network connection, but only when a
 * network is available. It then starts an update check if the version has not been checked yet.
 */
package ir.lanveto.kowsarnet.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.UpdateChecker;
import ir.lanveto.kowsarnet.util.NetworkUtil;

import java.util.Calendar;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isNetworkAvailable(KowsarnetApplication.getAppContext()))
            AppSettings.getInstance().setLastConnectedToNetTime(Calendar.getInstance().getTime());
        // Independent of the connectivity test above; the check repeats on each broadcast while
        // isVersionChecked stays false.
        if(!UpdateChecker.getInstance().isVersionChecked()){
            UpdateChecker.getInstance().checkForUpdate(context, false);
        }
    }
}
