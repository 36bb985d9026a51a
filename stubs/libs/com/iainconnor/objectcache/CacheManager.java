/*
 * Stand-in for com.iainconnor.objectcache.CacheManager (ObjectCache, which no registry here
 * serves): objects cached on disk (DiskCache) as Gson JSON, each with an optional expiry time. An
 * expired entry is still returned if it was put with allowExpiredGet; otherwise it counts as absent.
 */
package com.iainconnor.objectcache;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;

public class CacheManager {

    /** Writes the entries around the payloads, whatever the settings of the payloads' Gson. */
    private static final Gson ENTRY_GSON = new Gson();

    private static CacheManager instance;

    private final DiskCache diskCache;
    private Gson gson = new Gson();

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public static synchronized CacheManager getInstance(DiskCache diskCache) {
        if (instance == null || instance.diskCache != diskCache) {
            instance = new CacheManager(diskCache);
        }
        return instance;
    }

    /** The Gson that writes and reads the cached objects. */
    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public boolean exists(String key) {
        return readEntry(key) != null;
    }

    public Object get(String key, Class objectClass) {
        return get(key, objectClass, objectClass);
    }

    public Object get(String key, Class objectClass, Type objectType) {
        CachedObject entry = readEntry(key);
        if (entry == null) {
            return null;
        }
        try {
            return gson.fromJson(entry.payload, objectType);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Puts the object with no expiry time. */
    public boolean put(String key, Object object) {
        return put(key, object, -1, false);
    }

    /** expiryTimeSeconds -1: the entry never expires. */
    public boolean put(String key, Object object, int expiryTimeSeconds, boolean allowExpiredGet) {
        CachedObject entry = new CachedObject();
        entry.payload = gson.toJson(object);
        entry.expiresAt = expiryTimeSeconds == -1 ? -1 : System.currentTimeMillis() + expiryTimeSeconds * 1000L;
        entry.allowExpiredGet = allowExpiredGet;
        try {
            diskCache.setKeyValue(key, ENTRY_GSON.toJson(entry));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean unset(String key) {
        try {
            diskCache.removeKey(key);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void clear() throws IOException {
        diskCache.clear();
    }

    /** The entry of the key if it is there and may be read, else null. */
    private CachedObject readEntry(String key) {
        try {
            String json = diskCache.getValue(key);
            if (json == null) {
                return null;
            }
            CachedObject entry = ENTRY_GSON.fromJson(json, CachedObject.class);
            if (entry == null || entry.payload == null) {
                return null;
            }
            boolean expired = entry.expiresAt != -1 && System.currentTimeMillis() > entry.expiresAt;
            return expired && !entry.allowExpiredGet ? null : entry;
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }
    }

    private static class CachedObject {
        String payload;
        long expiresAt;
        boolean allowExpiredGet;
    }

    public enum ExpiryTimes {
        ONE_WEEK(7 * 24 * 60 * 60);

        private final int seconds;

        ExpiryTimes(int seconds) {
            this.seconds = seconds;
        }

        public int asSeconds() {
            return seconds;
        }
    }
}
