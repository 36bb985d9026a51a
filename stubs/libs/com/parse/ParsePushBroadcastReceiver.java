/*
 * Stand-in for com.parse.ParsePushBroadcastReceiver (Parse Android SDK, not served here with the
 * members the app calls): the receiver of the "com.parse.push.intent.RECEIVE" broadcasts, whose
 * extra KEY_PUSH_DATA holds the push payload as JSON. The app's subclass does all the handling.
 */
package com.parse;

import android.content.BroadcastReceiver;

public abstract class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String KEY_PUSH_DATA = "com.parse.Data";
}
