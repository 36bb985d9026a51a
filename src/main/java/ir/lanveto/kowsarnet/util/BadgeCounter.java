package ir.lanveto.kowsarnet.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import ir.lanveto.kowsarnet.app.AppSettings;

/**
 * Shows the stored count of unread messages on the app's launcher icon, through the badge
 * broadcast that launchers with icon badges listen to.
 */
public class BadgeCounter {

    public static void init(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null)
            return;

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(AppSettings.getInstance().getBadgeCounter(), 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
