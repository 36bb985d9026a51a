/*
 * Stand-in for com.parse.ParseObject (Parse Android SDK, not served here with the members the app
 * calls). The Parse server is a push service: a save stores the object's fields on the device
 * (SharedPreferences, as JSON), gives a new object its id, and reports to the callback on the main
 * thread.
 */
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParseObject {

    private static final String PREFERENCES = "com.parse.objects";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();
    private String objectId;

    ParseObject(String className) {
        this.className = className;
    }

    public String getObjectId() {
        return objectId;
    }

    public synchronized Object get(String key) {
        return fields.get(key);
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    public synchronized void remove(String key) {
        fields.remove(key);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * The save happens at once on the calling thread and only on the device, and only the callback
     * is posted to the main thread, whereas Parse saves to its server in the background.
     */
    public void saveInBackground(final SaveCallback callback) {
        ParseException error = null;
        try {
            save();
        } catch (JSONException e) {
            error = new ParseException(e);
        }
        final ParseException result = error;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    private synchronized void save() throws JSONException {
        // A new object gets a random 10-character id here, where Parse's server would assign it.
        if (objectId == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            }
            objectId = id.toString();
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            json.put(field.getKey(), JSONObject.wrap(field.getValue()));
        }
        json.put("objectId", objectId);
        preferences().edit().putString(className, json.toString()).apply();
    }

    /** Loads the saved object of this class, if there is one. */
    synchronized void load() {
        String saved = preferences().getString(className, null);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.equals("objectId")) {
                    objectId = json.getString(key);
                } else {
                    fields.put(key, json.get(key));
                }
            }
        } catch (JSONException e) {
            fields.clear();
            objectId = null;
        }
    }

    private static SharedPreferences preferences() {
        return Parse.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
