package ir.lanveto.kowsarnet.service.push_service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.lanveto.kowsarnet.app.GroupsActivity;
import ir.lanveto.kowsarnet.app.HomeActivity;
import ir.lanveto.kowsarnet.app.MessageBoxActivity;
import ir.lanveto.kowsarnet.app.SplashActivity;
import ir.lanveto.kowsarnet.util.NavigationUtils;

/**
 * Screen that a tapped notification opens, chosen by the scheme of its URI. The app's own
 * schemes name a list; any other URI (post_view://, user://, http://, ...) is a link that the
 * in-app router resolves.
 */
public enum PushTarget {
    Comment("comment"),
    PrivateMessageBox("private_message_box"),
    Groups("groups"),
    NotificationMessageBox("notification_message_box"),
    // a reminder made on the device; it has no entry in the message box
    Reminder("__notification_message_box"),
    Nothing("nothing"),
    Link(null);

    private final String schema;

    PushTarget(String schema) {
        this.schema = schema;
    }

    /**
     * Unknown schemes give Link.
     */
    public static PushTarget fromSchema(String schema) {
        for (PushTarget target : values()) {
            if (target.schema != null && target.schema.equalsIgnoreCase(schema))
                return target;
        }
        return Link;
    }

    /**
     * A null target (several new posts) opens the home feed, as does a link that the router
     * cannot open.
     */
    public static Intent getIntent(Context context, PushTarget target, Uri uri) {
        Intent intent = null;
        if (target != null) {
            switch (target) {
                case Comment:
                case NotificationMessageBox:
                    intent = new Intent(context, MessageBoxActivity.class).putExtra("INITIAL_ACTIVE_PAGE", 0);
                    break;
                case PrivateMessageBox:
                    intent = new Intent(context, MessageBoxActivity.class).putExtra("INITIAL_ACTIVE_PAGE", 2);
                    break;
                case Groups:
                    intent = new Intent(context, GroupsActivity.class);
                    break;
                case Reminder:
                case Nothing:
                    intent = new Intent(context, SplashActivity.class);
                    break;
                case Link:
                    if (uri != null)
                        intent = NavigationUtils.getIntentFromRouteLink(context, uri.toString());
                    break;
            }
        }
        if (intent == null)
            intent = new Intent(context, HomeActivity.class);
        return intent;
    }
}
