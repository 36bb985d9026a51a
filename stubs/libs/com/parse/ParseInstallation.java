/*
 * Stand-in for com.parse.ParseInstallation (Parse Android SDK, not served here with the members the
 * app calls: public setDeviceToken(String) and setPushType(String) came with its FCM-era versions).
 * The current installation is this device's record for the push server, kept on the device (see
 * ParseObject).
 */
package com.parse;

import android.content.Context;

public class ParseInstallation extends ParseObject {

    private static ParseInstallation currentInstallation;
    private static Context currentContext;

    private ParseInstallation() {
        super("_Installation");
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        // loaded again when Parse was initialised with another application (a new process or test)
        if (currentInstallation == null || currentContext != Parse.getApplicationContext()) {
            ParseInstallation installation = new ParseInstallation();
            installation.load();
            currentInstallation = installation;
            currentContext = Parse.getApplicationContext();
        }
        return currentInstallation;
    }

    public void setDeviceToken(String deviceToken) {
        put("deviceToken", deviceToken);
    }

    public void setPushType(String pushType) {
        put("pushType", pushType);
    }
}
