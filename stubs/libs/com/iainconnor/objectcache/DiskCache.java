/*
 * Stand-in for com.iainconnor.objectcache.DiskCache (ObjectCache, which no registry here serves):
 * string values by key in a directory, handed on to Jake Wharton's DiskLruCache
 * (com.jakewharton:disklrucache), which drops the least recently used entries past the size limit
 * and starts empty when the app version changes.
 */
package com.iainconnor.objectcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache {

    private final int appVersion;
    private DiskLruCache diskLruCache;

    public DiskCache(File diskCacheDir, int appVersion, int diskCacheSize) throws IOException {
        this.appVersion = appVersion;
        this.diskLruCache = DiskLruCache.open(diskCacheDir, appVersion, 1, diskCacheSize);
    }

    synchronized String getValue(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = diskLruCache.get(toDiskKey(key));
        if (snapshot == null) {
            return null;
        }
        try {
            return snapshot.getString(0);
        } finally {
            snapshot.close();
        }
    }

    synchronized void setKeyValue(String key, String value) throws IOException {
        DiskLruCache.Editor editor = diskLruCache.edit(toDiskKey(key));
        if (editor == null) {
            throw new IOException("Entry " + key + " is being written");
        }
        try {
            editor.set(0, value);
            editor.commit();
        } finally {
            editor.abortUnlessCommitted();
        }
        diskLruCache.flush();
    }

    synchronized void removeKey(String key) throws IOException {
        diskLruCache.remove(toDiskKey(key));
    }

    synchronized void clear() throws IOException {
        File directory = diskLruCache.getDirectory();
        long maxSize = diskLruCache.getMaxSize();
        diskLruCache.delete();
        diskLruCache = DiskLruCache.open(directory, appVersion, 1, maxSize);
    }

    /** DiskLruCache takes keys of [a-z0-9_-] only: any key becomes the hex of its MD5. */
    private static String toDiskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
