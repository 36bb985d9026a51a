package ir.lanveto.kowsarnet.util;

import android.content.Context;

import ir.lanveto.kowsarnet.app.AppSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The segmentation sent with every recorded analytics event: the screen it was recorded on and,
 * once someone is logged in, the user name.
 */
public class CountlyParams {

    public static Map<String, String> getCountlyParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("screen", context.getClass().getSimpleName());
        String username = AppSettings.getInstance().getUsername();
        if (username != null && username.length() > 0)
            params.put("username", username);
        return params;
    }
}
