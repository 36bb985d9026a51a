/*
 * Handles a tap on a notification built by ParseNotificationHandler. It deletes the tapped pushes
 * from PushDataStore, maps the URI extra to a PushTarget and starts that target's activity.
 */
package ir.lanveto.kowsarnet.service.push_service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int notiRememberId = intent.getIntExtra("noti_remember_id", -1);
            // Only the value -100 cancels a notification; a missing extra reads as -1 and skips
            // this step.
            if (notiRememberId == -100) {
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(notiRememberId);
            }
            ArrayList<Integer> activePushIds = intent.getIntegerArrayListExtra("ActivePushIds");
            if (activePushIds != null && activePushIds.size() > 0) {
                // Deleting these ids keeps showPendingNotifications from listing the tapped
                // messages again.
                PushDataStore.getInstance().deleteByIds(activePushIds);
            }

            PushTarget pushTarget = null;
            Uri uri = null;
            String URI = intent.getStringExtra("URI");
            if (URI != null) {
                uri = Uri.parse(URI);
                if (uri.getScheme() != null) {
                    pushTarget = PushTarget.fromSchema(uri.getScheme());
                } else {
                    pushTarget = PushTarget.fromSchema(URI);
                }
            }

            Intent targetIntent = PushTarget.getIntent(context, pushTarget, uri);
            // Needed because the activity is started from a receiver's context, not from an
            // activity.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(targetIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
