/*
 * Bridges Firebase Cloud Messaging to Parse push handling. The data payload of an incoming FCM
 * message is broadcast again inside the app, under the intent action that Parse push receivers
 * listen for. Each refreshed FCM token is written to the current Parse installation. Receiving and
 * token registration are independent and share no state, apart from the application context used
 * for the broadcast.
 */
package ir.lanveto.kowsarnet.service.push_service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import app.api.ApiUrls;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Does nothing if either the installation or the token is null; otherwise the save runs in the
     * background and the caller does not wait for it.
     */
    public static void registerDeviceToken(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null && token != null) {
            installation.setDeviceToken(token);
            installation.setPushType("gcm");
            installation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                }
            });

        }
    }

    /**
     * Channel and data go under the extra keys Parse uses for pushes, and a null data object is
     * sent as "{}". setPackage keeps the broadcast inside this app.
     */
    public synchronized void broadcastParsePush(String channel, JSONObject data) {
        Bundle extras = new Bundle();
        extras.putString("com.parse.Channel", channel);
        if (data == null) {
            extras.putString("com.parse.Data", "{}");
        } else {
            extras.putString("com.parse.Data", data.toString());
        }
        Intent pushIntent = new Intent("com.parse.push.intent.RECEIVE");
        pushIntent.putExtras(extras);
        Context context = KowsarnetApplication.getAppContext();
        pushIntent.setPackage(context.getPackageName());
        context.sendBroadcast(pushIntent);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String pushId = remoteMessage.getData().get("push_id");
        String time = remoteMessage.getData().get("time");
        String data = remoteMessage.getData().get("data");
        String channel = remoteMessage.getData().get("channel");
        if (ApiUrls.debugMode)
            Log.e("LOG", "MyFirebaseMessagingService onMessageReceived: " + data);
        // Nothing is broadcast when the message has no "data" entry; a missing channel is passed
        // through as null.
        if (data != null) {
            try {
                // Parsing first means a malformed data string is logged and dropped instead of
                // being broadcast.
                this.broadcastParsePush(channel, new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        registerDeviceToken(s);
    }
}
