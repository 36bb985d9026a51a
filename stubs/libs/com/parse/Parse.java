/*
 * Stand-in for com.parse.Parse (the Parse Android SDK of the FCM era, which no registry here serves
 * with the members the app calls). Parse's server is a push service: this stand-in keeps the
 * installation on the device (see ParseObject) and contacts no server.
 */
package com.parse;

import android.content.Context;

public class Parse {

    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("You must call Parse.initialize(Context) before using the Parse library.");
        }
        return applicationContext;
    }
}
