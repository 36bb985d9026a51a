package ir.lanveto.kowsarnet.service.push_service;

import com.parse.ParseInstallation;

/**
 * Ties this device's push installation to the signed-in user through its "id" field, which the
 * push server matches to send a user's messages to the user's devices.
 */
public class PushRegistrar {

    public static void saveUserId(long userId) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("id", userId);
        installation.saveInBackground();
    }

    /**
     * Afterwards the device gets no more messages meant for the user.
     */
    public static void clearUserId() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("id");
        installation.saveInBackground();
    }

    /**
     * On logout: the installation stops receiving the user's messages until the next login saves
     * the user id again.
     */
    public static void unregister() {
        clearUserId();
    }
}
