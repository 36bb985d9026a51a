package ir.lanveto.kowsarnet.service.push_service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class ParseNotificationReceiver extends ParsePushBroadcastReceiver {

    /**
     * This runs on the main thread, so the payload is handed to an IntentService for parsing and
     * storage. super is called only if the service cannot be started, so Parse's own handling runs
     * only as a fallback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ApiUrls.debugMode)
                Log.e("LOG", "ParseNotificationHandler onReceive: " +
                        KowsarnetServiceApi.getGson().toJson(intent.getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA)));
            Intent intentService = new Intent(context, ParseNotificationHandler.class);
            intentService.putExtra("PUSH_DATA", intent.getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA));
            context.startService(intentService);
        } catch (Exception ex) {
            ex.printStackTrace();
            super.onReceive(context, intent);
        }
    }
}
