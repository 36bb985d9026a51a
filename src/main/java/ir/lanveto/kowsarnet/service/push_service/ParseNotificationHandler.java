/*
 * Turns push payloads into stored messages, system notifications or background actions.
 * onHandleIntent reads the push JSON from the "PUSH_DATA" extra, which ParseNotificationReceiver
 * sets, and builds a PushMessage from it. A notifying push is saved to PushDataStore and followed
 * by a call to showPendingNotifications; any other push requests an account sync or records a
 * connection-test time. showPendingNotifications reads the store one PushType at a time and posts
 * at most one notification per type under a fixed id, either for a single message or as an
 * aggregate. Advertisement and System entries are deleted once handled; the others stay until
 * NotificationClickReceiver deletes the ids carried by a tapped notification.
 */
package ir.lanveto.kowsarnet.service.push_service;

import android.accounts.Account;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.SyncEventHolder;
import ir.lanveto.kowsarnet.service.authenticator.AuthTokenManager;
import ir.lanveto.kowsarnet.service.sync_adapter.SyncHelper;
import ir.lanveto.kowsarnet.util.BadgeCounter;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.schedule.Schedule;
import ir.lanveto.schedule.Scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ParseNotificationHandler extends IntentService {
    /**
     * Static so that the static display methods work without a caller's context; it is read once,
     * when the class is first initialized, and every method below uses it.
     */
    private static final Context appContext = KowsarnetApplication.getAppContext();

    public ParseNotificationHandler() {
        // IntentService uses this name for its worker thread, where onHandleIntent runs one intent
        // at a time.
        super(ParseNotificationHandler.class.getName());
    }

    /**
     * Removes the post-view notification, which showPendingNotifications posts under id 16.
     */
    public static void cancelPostNotification() {
        NotificationManager mNotifyMgr = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(16);
    }

    /**
     * Fills the custom notification layout from a message: the sender name goes to the name row,
     * the alert to the title row and the title to the message row. Each row is hidden when its
     * value is null or empty. The icon falls back to the launcher icon when it is absent, empty or
     * the string "false".
     */
    public static RemoteViews buildNotificationViews(final Context context, final PushMessage pushMessage) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notif_custom_tools);
        // The calendar view is made visible for every message, whatever its content.
        views.setViewVisibility(R.id.notif_custom_calendar, View.VISIBLE);

        if (pushMessage.getSenderName() == null || pushMessage.getSenderName().equals("")) {
            views.setViewVisibility(R.id.txtName_Notif, View.GONE);
        } else {
            views.setTextViewText(R.id.txtName_Notif, pushMessage.getSenderName());
            views.setViewVisibility(R.id.txtName_Notif, View.VISIBLE);
        }

        if (pushMessage.getAlert() == null || pushMessage.getAlert().equals("")) {
            views.setViewVisibility(R.id.txtTitle_Notif, View.GONE);
        } else {
            views.setTextViewText(R.id.txtTitle_Notif, pushMessage.getAlert());
            views.setViewVisibility(R.id.txtTitle_Notif, View.VISIBLE);
        }

        if (pushMessage.getTitle() == null || pushMessage.getTitle().equals("")) {
            views.setViewVisibility(R.id.txtMessage_Notif, View.GONE);
        } else {
            views.setTextViewText(R.id.txtMessage_Notif, pushMessage.getTitle());
            views.setViewVisibility(R.id.txtMessage_Notif, View.VISIBLE);
        }

        if (pushMessage.getSenderIcon() == null || pushMessage.getSenderIcon().equals("") || pushMessage.getSenderIcon().equals("false")) {
            views.setImageViewResource(R.id.imgPic_Notif, R.mipmap.ic_launcher);
            views.setViewVisibility(R.id.imgPic_Notif, View.VISIBLE);
        } else {
            // The get() call blocks until the image is fetched, so this should run on a worker
            // thread, as it does when reached from onHandleIntent.
            try {
                // The bitmap is loaded synchronously, so it is set before these views are returned.
                final Bitmap resource = Glide.with(context).asBitmap().load(pushMessage.getSenderIcon()).submit().get();
                views.setImageViewBitmap(R.id.imgPic_Notif, resource);
                views.setViewVisibility(R.id.imgPic_Notif, View.VISIBLE);
            } catch (Exception e) {
                // If the load throws, the launcher icon is used instead.
                views.setImageViewResource(R.id.imgPic_Notif, R.mipmap.ic_launcher);
                views.setViewVisibility(R.id.imgPic_Notif, View.VISIBLE);
            }
        }

        return views;
    }

    /**
     * Handles push types in a fixed order: advertisement, post view, comment, private message,
     * system, groups changed, notification message. Each type has its own try block, so an
     * exception in one type is logged and the later types still run.
     */
    public static void showPendingNotifications() {
        //show advertisement
        try {
            final List<PushMessage> advertisements =
                    PushDataStore.getInstance().findByType(PushType.Advertisement);
            // Only the first stored advertisement is shown, but every stored advertisement is
            // deleted afterwards, so the rest are dropped. With 3 stored, the first is posted with
            // its id in ActivePushIds, and then all 3 are removed.
            if (advertisements != null && advertisements.size() > 0) {
                final PushMessage pushMessage = advertisements.get(0);
                // ActivePushIds lists the store ids this notification covers;
                // NotificationClickReceiver deletes exactly these when the notification is tapped.
                final ArrayList<Integer> activePushIds = new ArrayList<>();
                activePushIds.add(pushMessage.getPushId());
                Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                // If getUri() returns null, toString throws and the catch below logs it; the
                // advertisements are then not deleted, because the delete comes later.
                intent.putExtra("URI", pushMessage.getUri().toString());
                intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                // Each category's request code is its notification id, so categories shown
                // together keep their own PendingIntent, and a later one updates its extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        appContext, 1048576, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                postNotification(
                        1048576,
                        appContext.getString(R.string.new_advertisement),
                        pushMessage.getAlert(), null, pendingIntent, pushMessage);
                // The delete runs whether or not postNotification actually posted, so
                // advertisements that arrive while notifications are off or the user is logged out
                // are lost.
                PushDataStore.getInstance().deleteByType(PushType.Advertisement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show post view
        try {
            final List<PushMessage> postViewList =
                    PushDataStore.getInstance().findByType(PushType.PostView);
            // Post views are not deleted here, so each call shows every untapped one again. With 2
            // stored and a third arriving, the next call posts an aggregate for 3 under the same
            // id 16, which replaces the earlier notification.
            if (postViewList != null && postViewList.size() > 0) {
                // Set when any listed message has type PostView; it then causes a NEW_POST event
                // to be posted on the default EventBus after the notification.
                boolean notifyPost = false;

                if (postViewList.size() == 1) {
                    final PushMessage pushMessage = postViewList.get(0);
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    activePushIds.add(pushMessage.getPushId());

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putExtra("URI", pushMessage.getUri().toString());
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 16, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            16,
                            appContext.getString(R.string.new_post),
                            pushMessage.getAlert(), null, pendingIntent, pushMessage);

                    if (pushMessage.getPushType() == PushType.PostView) {
                        notifyPost = true;
                    }
                } else {
                    // The aggregate intent carries no URI extra, so NotificationClickReceiver
                    // resolves a null PushTarget and a null uri. The text formats
                    // post_view_aggregated_text with the list size; for example, 4 stored posts
                    // give 4.
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    for (final PushMessage pushMessage : postViewList) {
                        activePushIds.add(pushMessage.getPushId());
                        if (pushMessage.getPushType() == PushType.PostView) {
                            notifyPost = true;
                        }
                    }

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 16, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            16,
                            appContext.getString(R.string.new_post),
                            String.format(appContext.getString(R.string.post_view_aggregated_text), postViewList.size()),
                            null, pendingIntent, null);
                }

                if (notifyPost) {
                    EventBus.getDefault().post(new SyncEventHolder(
                            SyncEventHolder.SyncEventType.NEW_POST));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show comment
        try {
            final List<PushMessage> commentList =
                    PushDataStore.getInstance().findByType(PushType.Comment);
            if (commentList != null && commentList.size() > 0) {
                if (commentList.size() == 1) {
                    final PushMessage pushMessage = commentList.get(0);
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    activePushIds.add(pushMessage.getPushId());

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putExtra("URI", pushMessage.getUri().toString());
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 272, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            272,
                            appContext.getString(R.string.new_comment),
                            pushMessage.getAlert(), null, pendingIntent, pushMessage);
                } else {
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    for (final PushMessage pushMessage : commentList) {
                        activePushIds.add(pushMessage.getPushId());
                    }

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putExtra("URI", "comment://");
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 272, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            272,
                            appContext.getString(R.string.new_comment),
                            String.format(appContext.getString(R.string.comment_aggregated_text), commentList.size()),
                            null, pendingIntent, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show private message
        try {
            final List<PushMessage> privateMessageBoxList =
                    PushDataStore.getInstance().findByType(PushType.PrivateMessageBox);
            if (privateMessageBoxList != null && privateMessageBoxList.size() > 0) {
                // BadgeCounter is initialized whenever at least one private message is pending,
                // before the notification is posted.
                BadgeCounter.init(appContext);
                if (privateMessageBoxList.size() == 1) {
                    final PushMessage pushMessage = privateMessageBoxList.get(0);
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    activePushIds.add(pushMessage.getPushId());

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putExtra("URI", pushMessage.getUri().toString());
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 256, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            256,
                            appContext.getString(R.string.new_private_message),
                            pushMessage.getAlert(), null, pendingIntent, pushMessage);
                } else {
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    final List<String> alertList = new ArrayList<>();
                    // Alerts are collected in list order; for example, alerts "Hi" and "Bye" end
                    // up as two lines with "Hi" first.
                    for (final PushMessage pushMessage : privateMessageBoxList) {
                        activePushIds.add(pushMessage.getPushId());
                        alertList.add(pushMessage.getAlert());
                    }

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    // The fixed URI sends a tap on the aggregate to the "private_message_box"
                    // scheme instead of to any one message's URI.
                    intent.putExtra("URI", "private_message_box://");
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 256, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // For aggregates the text is null and the alerts go in alertList, which then
                    // fills the message row of the custom view.
                    postNotification(
                            256,
                            appContext.getString(R.string.new_private_message),
                            null, alertList, pendingIntent, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show system message
        try {
            final List<PushMessage> systemList =
                    PushDataStore.getInstance().findByType(PushType.System);
            if (systemList != null && systemList.size() > 0) {
                // As with advertisements, only the first system message is shown and every stored
                // one is deleted afterwards; the message's own title, not a string resource,
                // becomes the notification title.
                final PushMessage pushMessage = systemList.get(0);
                final ArrayList<Integer> activePushIds = new ArrayList<>();
                activePushIds.add(pushMessage.getPushId());

                Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                intent.putExtra("URI", pushMessage.getUri().toString());
                intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        appContext, 65536, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                postNotification(65536,
                        pushMessage.getTitle(),
                        pushMessage.getAlert(), null, pendingIntent, pushMessage);

                PushDataStore.getInstance().deleteByType(PushType.System);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show groupChanged
        try {
            final List<PushMessage> groupsChanged =
                    PushDataStore.getInstance().findByType(PushType.GroupsChanged);
            if (groupsChanged != null && groupsChanged.size() > 0) {
                // The single and aggregate cases use the resources new_group_changed_message and
                // new_group_changes_message respectively. They share id 16777216, so an aggregate
                // replaces a single notification.
                if (groupsChanged.size() == 1) {
                    final PushMessage pushMessage = groupsChanged.get(0);
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    activePushIds.add(pushMessage.getPushId());

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putExtra("URI", pushMessage.getUri().toString());
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 16777216, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            16777216,
                            appContext.getString(R.string.new_group_changed_message),
                            pushMessage.getAlert(), null, pendingIntent, pushMessage);
                } else {
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    final List<String> alertList = new ArrayList<>();
                    for (final PushMessage pushMessage : groupsChanged) {
                        activePushIds.add(pushMessage.getPushId());
                        alertList.add(pushMessage.getAlert());
                    }

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    // A tap on the aggregate resolves the "groups" scheme.
                    intent.putExtra("URI", "groups://");
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 16777216, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            16777216,
                            appContext.getString(R.string.new_group_changes_message),
                            null, alertList, pendingIntent, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show notification message
        try {
            final List<PushMessage> notification_msgs =
                    PushDataStore.getInstance().findByType(PushType.NotificationMessageBox);
            if (notification_msgs != null && notification_msgs.size() > 0) {
                // A single notification message uses its alert as the notification title as well,
                // while the custom view still shows the message's own fields because pushMessage
                // is passed.
                if (notification_msgs.size() == 1) {
                    final PushMessage pushMessage = notification_msgs.get(0);
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    activePushIds.add(pushMessage.getPushId());

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    intent.putExtra("URI", pushMessage.getUri().toString());
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 4096, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            4096,
                            pushMessage.getAlert(),
                            pushMessage.getAlert(), null, pendingIntent, pushMessage);
                } else {
                    final ArrayList<Integer> activePushIds = new ArrayList<>();
                    final List<String> alertList = new ArrayList<>();
                    for (final PushMessage pushMessage : notification_msgs) {
                        activePushIds.add(pushMessage.getPushId());
                        alertList.add(pushMessage.getAlert());
                    }

                    Intent intent = new Intent(appContext, NotificationClickReceiver.class);
                    // A tap on the aggregate resolves the "notification_message_box" scheme.
                    intent.putExtra("URI", "notification_message_box://");
                    intent.putIntegerArrayListExtra("ActivePushIds", activePushIds);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            appContext, 4096, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    postNotification(
                            4096,
                            appContext.getString(R.string.new_notification_message),
                            null, alertList, pendingIntent, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts nothing unless notifications are enabled and the user is not logged out. When it does
     * post, the title is both ticker and content title, and what the custom view shows depends on
     * whether pushMessage is given.
     */
    private static void postNotification(
            final int id, final String title, final String text, final List<String> alertList,
            final PendingIntent pendingIntent, final PushMessage pushMessage) {

        if (AppSettings.getInstance().isActiveNotify() &&
                !AppSettings.getInstance().isLogOutKowsarnet()) {
            NotificationCompat.Builder mBuilder = NavigationUtils.createNotificationBuilder(appContext);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
            mBuilder.setTicker(title);

            mBuilder.setContentTitle(title);
            // Auto-cancel removes the notification when a tap fires its content intent.
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);


            // When sound is enabled, the defaults are replaced by DEFAULT_SOUND alone; otherwise
            // whatever the builder from NavigationUtils set is kept.
            if (AppSettings.getInstance().isActiveNotifySound()) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }

            // With a real message, the view shows its sender, alert and title, and the title and
            // text arguments appear only as ticker and content title.
            if (pushMessage != null) {
                final RemoteViews views = buildNotificationViews(appContext, pushMessage);
                mBuilder.setCustomContentView(views);
                mBuilder.setCustomBigContentView(views);
            } else {
                // Aggregates get a synthetic message with no sender, so the name row is hidden and
                // the launcher icon is shown.
                PushMessage newPushMessage = new PushMessage();
                newPushMessage.setSenderIcon(null);
                newPushMessage.setSenderName(null);
                // The title becomes the alert and the text, or the joined alerts when there is no
                // text, becomes the title.
                // buildNotificationViews then puts them in the title row and message row
                // respectively.
                newPushMessage.setAlert(title);
                // For example, text "3 new" gives "3 new"; null text with alerts "a" and "b" gives
                // "a\nb"; null text with null alerts gives null, which hides the message row.
                newPushMessage.setTitle(text != null || alertList == null ? text : TextUtils.join("\n", alertList));

                final RemoteViews views = buildNotificationViews(appContext, newPushMessage);
                mBuilder.setCustomContentView(views);
                mBuilder.setCustomBigContentView(views);
            }

            NotificationManager mNotifyMgr = (NotificationManager) appContext
                    .getSystemService(NOTIFICATION_SERVICE);
            // Notifying with an id that is already showing replaces that notification, so each
            // type keeps at most one on screen.
            mNotifyMgr.notify(id, mBuilder.build());
        }
    }

    /**
     * Any exception, from a missing or malformed payload onward, is caught at the end, and the
     * push is dropped after logging.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String value = intent.getStringExtra("PUSH_DATA");
            // The payload is parsed twice: Gson fills the PushMessage, and org.json reads the
            // nested "sender" object, whose "name" and "icon" are copied in when present.
            final PushMessage pushData = KowsarnetServiceApi.getGson().fromJson(value, PushMessage.class);
            final JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.has("sender")) {
                final JSONObject senderObj = jsonObject.getJSONObject("sender");
                if (senderObj.has("name")) {
                    pushData.setSenderName(senderObj.getString("name"));
                }
                if (senderObj.has("icon")) {
                    pushData.setSenderIcon(senderObj.getString("icon"));
                }
            }

            if (ApiUrls.debugMode)
                Log.e("LOG", "ParseNotificationHandler pushData: " +
                        KowsarnetServiceApi.getGson().toJson(pushData));
            // Notifying pushes are stored and displayed; all others only cause side effects and
            // are not stored.
            final boolean isNotify = pushData.isNotify();

            if (isNotify) {
                // Saving before showing means the new message is included when
                // showPendingNotifications reads the store.
                PushDataStore.getInstance().save(pushData);
                // Any pending schedule tagged "ShowActivePushes" is deleted before the pending
                // notifications are shown directly here.
                Schedule schedule = Scheduler.getInstance().findByTag("ShowActivePushes");
                if (schedule != null) {
                    Scheduler.getInstance().deleteSchedule(schedule.getId());
                }
                ParseNotificationHandler.showPendingNotifications();
            } else {
                // Profile, avatar, group, circle, friend and post-reception changes request a
                // sync; ConnectionTest stores the current time; other types are ignored. A null
                // push type makes the switch throw, which the outer catch logs.
                switch (pushData.getPushType()) {
                    case AvatarChanged:
                    case ProfileChanged:
                    case GroupsChanged:
                    case CirclesChanged:
                    case FriendsChanged:
                    case PostReceptionsChanged:
                        final AuthTokenManager authTokenManager = AuthTokenManager.getInstance();
                        final Account account = authTokenManager.getAccount(null);
                        // Without an account, no sync is requested and the push has no effect.
                        if (account != null) {
                            SyncHelper.requestSync(account, true);
                        }
                        break;
                    case ConnectionTest:
                        AppSettings.getInstance().setLastConnectionTestReceiveTime(
                                Calendar.getInstance().getTime());
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
