/*
 * A singleton stores, fetches, removes and clears Gson-serialized objects by string key in a disk
 * cache. getCache builds the cache on first use, and every public method quietly does nothing, or
 * returns null or false, while it is unavailable. Each write or removal also drops the dependent
 * keys listed in INVALIDATION_MAP.
 */
package app.api;

import com.google.gson.reflect.TypeToken;
import com.iainconnor.objectcache.DiskCache;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    /**
     * One week in seconds, which is 604,800.
     */
    public static final int MAX_AGE_SECONDS = com.iainconnor.objectcache.CacheManager.ExpiryTimes.ONE_WEEK.asSeconds();
    public static final int STALE_SECONDS = com.iainconnor.objectcache.CacheManager.ExpiryTimes.ONE_WEEK.asSeconds();
    /**
     * This stays null until a build succeeds, so getCache retries the build on each call after a
     * failure.
     */
    private static com.iainconnor.objectcache.CacheManager cache = null;
    // Writing or removing a key also removes the entry it is mapped to.
    private static final Map<String, String> INVALIDATION_MAP;

    static {
        Map<String, String> m = new HashMap<>();
        // All three list keys point to PostRecipients, so changing groups, categories or circles
        // drops the cached recipients. A HashMap allows only one dependent per key.
        m.put("GroupCategories", "PostRecipients");
        m.put("MyGroups", "PostRecipients");
        m.put("MyCircles", "PostRecipients");
        INVALIDATION_MAP = Collections.unmodifiableMap(m);
    }

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    private com.iainconnor.objectcache.CacheManager getCache() {
        if (cache == null) {
            try {
                // getPackageInfo can throw for an unknown package name. That exception is caught
                // below, like any other build failure.
                int app_ver = KowsarnetApplication.getAppContext().getPackageManager().getPackageInfo(KowsarnetApplication.getAppContext().getPackageName(), 0).versionCode;
                String cachePath = KowsarnetApplication.getAppContext().getCacheDir().getPath();
                // The files live in a folder named after the package, inside the app cache
                // directory.
                File cacheDir = new File(cachePath + File.separator + KowsarnetApplication.getAppContext().getPackageName());
                // The version code and a 52,428,800-byte (50 MiB) size are passed to the disk
                // cache.
                cache = com.iainconnor.objectcache.CacheManager.getInstance(new DiskCache(cacheDir, app_ver, 52_428_800));
                // Cached objects are serialized with the same Gson that KowsarnetServiceApi
                // provides.
                cache.setGson(KowsarnetServiceApi.getGson());
            } catch (Exception e) {
                // The failure is only printed, so cache stays null and the callers act as if no
                // cache exists.
                e.printStackTrace();
            }
        }
        return cache;
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Invalidation goes one level deep: removing PostRecipients calls this again but finds no
     * entry for it.
     */
    private void invalidateRelated(String key) {
        for (Map.Entry<String, String> entry : INVALIDATION_MAP.entrySet()) {
            if (entry.getKey().equals(key)) {
                remove(entry.getValue());
            }
        }
    }

    public void put(String key, Object obj) {
        // -1 marks an entry stored without an explicit expiry.
        putWithExpiry(key, obj, -1);
    }

    public void putWithExpiry(String key, Object obj, int ttlSeconds) {
        com.iainconnor.objectcache.CacheManager c = getCache();
        if (c != null) {
            // The old entry is unset before the new value is written.
            c.unset(key);
            if (ttlSeconds == -1) {
                c.put(key, obj);
            } else {
                // Any value other than -1, including 0, is passed on as the expiry in seconds.
                c.put(key, obj, ttlSeconds, true);
            }
            invalidateRelated(key);
        }
    }

    public void flush() {
        com.iainconnor.objectcache.CacheManager c = getCache();
        if (c != null) {
            try {
                // clear skips the invalidation map. An IOException is printed and swallowed.
                c.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void remove(String key) {
        com.iainconnor.objectcache.CacheManager c = getCache();
        if (c != null) {
            c.unset(key);
            invalidateRelated(key);
        }
    }

    public <T> T get(String key, TypeToken<T> type) {
        com.iainconnor.objectcache.CacheManager c = getCache();
        if (c != null) {
            // The result is cast without a check, so a stored value of another type fails only
            // where the caller uses it.
            return (T) c.get(key, type.getClass(), type.getType());
        }
        return null;
    }

    public boolean contains(String key) {
        com.iainconnor.objectcache.CacheManager c = getCache();
        // A key counts as present only if the cache exists, the key exists, and its value loads as
        // a non-null Object.
        return c != null && c.exists(key) && c.get(key, Object.class) != null;
    }
}
