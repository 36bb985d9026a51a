/*
 * Stand-in for com.parse.ParsePushBroadcastReceiver (Parse Android SDK, not served here with the
 * members the app calls): the receiver of the "com.parse.push.intent.RECEIVE" broadcasts, whose
 * extra KEY_PUSH_DATA holds the push payload as JSON. The app's subclass does the handling; the
 * SDK's own display of a push, which the subclass calls only as a fallback, belongs to the push
 * service and is not rebuilt: it does nothing here.
 */
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
