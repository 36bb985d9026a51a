/*
 * Handles a package broadcast by turning the affected package name into its application label. It
 * then posts that label as an EDIT StatusEvent on the default EventBus.
 */
package ir.lanveto.kowsarnet.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.StatusEvent;

public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Falls back to "(unknown)" when the package manager has no entry for the name.
     */
    private String getAppLabel(Context context, String packageName, int flags) {
        String label = "(unknown)";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appInfo != null) {
            // getApplicationLabel returns a CharSequence, which is cast to String here.
            label = (String) pm.getApplicationLabel(appInfo);
        }
        return label;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        // The package name is the data URI's scheme-specific part, the text after "package:".
        // GET_UNINSTALLED_PACKAGES widens the lookup to packages that have been removed but still
        // have data.
        String text = getAppLabel(context,
                intent.getData().getSchemeSpecificPart(),
                PackageManager.GET_UNINSTALLED_PACKAGES);
        EventBus.getDefault().post(new StatusEvent(text, EventType.EDIT));
    }
}
