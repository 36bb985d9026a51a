/*
 * Keeps the app's settings and small saved state in the default SharedPreferences, one string key
 * per value, behind a lazily created singleton. Writes go through putValue, which accepts strings,
 * ints, booleans and longs. Dates, the user profile and the ignored update are stored as Gson JSON
 * strings and parsed back on read. The parsed profile is also cached in memory, and setPersonInfo,
 * clearPersonInfo and clear all drop that cache. Update checks read the store-specific id, flag or
 * link of an AppVersion according to which ApiUrls build flag is set, and the cache and temp
 * directories follow the storage type chosen once through setDataStorage.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import java.io.File;
import java.util.Date;

/**
 * This class is responsible for storing configuration settings of the application. It basically keeps all data in
 * shared preferences with a key/value architecture.
 */
public class AppSettings {
    private static final String KEY_BADGE_COUNTER = "badge_counter";
    private static final String KEY_CAN_HANDLE_INITIALIZE = "can_handle_initialize";
    private static final String KEY_IS_ACTIVE_NOTIFY = "is_active_notify";
    private static final String KEY_IS_ACTIVE_NOTIFY_SOUND = "is_active_notify_sound";
    private static final String KEY_FIRST_TIME_SEND_POST_HALGHE = "first_time_send_post_halghe";
    private static final String KEY_FIRST_TIME_SEND_POST_HAMBAHSHAYE_MAN = "first_time_send_post_hambahshaye_man";
    private static final String KEY_FIRST_TIME_SEND_POST_PUBLIC = "first_time_send_post_public";
    private static final String KEY_IS_LOG_OUT_KOWSARNETT = "is_log_out_kowsarnett";
    private static final String KEY_IS_NEED_SHOW_HELP28 = "is_need_show_help_28";
    private static final String KEY_IS_KOWSARNET = "is_kowsarnet";
    private static final String KEY_LAST_BADGE_UPDATED_TIME = "last_badge_updated_time";
    private static final String KEY_LAST_CONNECTED_TO_NET_TIME = "last_connected_to_net_time";
    private static final String KEY_LAST_CONNECTION_TEST_RECEIVE_TIME = "last_connection_test_receive_time";
    private static final String KEY_LAST_INSTALLED_VERSION = "last_installed_version";
    private static final String KEY_LAST_PUSH_OBJECT_ID = "last_push_object_id";
    private static final String KEY_NEED_SHOW_CHANGE_LOG_DIALOG = "need_show_change_log_dialog";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PERSON_INFO = "person_info";
    private static final String KEY_DATA_STORAGE = "data_storage";
    private static final String KEY_KEY_TOKEN = "key_token";
    private static final String KEY_MULTI_COLUMN_GRID = "multi_column_grid";
    private static final String KEY_UPDATE_LAST_IGNORED_VERSION = "update_last_ignored_version";
    private static final String KEY_USE_RETROFIT = "is_use_retrofit";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_VERSION_FIRST_RUN = "version_first_run";
    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the context and preferences it captured.
     */
    private static AppSettings instance;
    private Context appContext;
    /**
     * Filled lazily by getPersonInfo. It is set back to null whenever the stored profile is
     * written or removed, so the next read parses the stored JSON again.
     */
    private UserProfile2 cachedPersonInfo;
    private SharedPreferences preferences;

    private AppSettings() {
        appContext = KowsarnetApplication.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns 0 when the package lookup fails. With 0, shouldShowChangeLogDialog stays false
     * unless the stored version is negative.
     */
    public int getVersionCode() {
        try {
            return KowsarnetApplication.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each call opens its own editor and commits a single key. A value of any type other than
     * String, Integer, Boolean or Long is rejected with IllegalArgumentException before anything
     * is written.
     */
    private void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        }

        // commit writes synchronously on the calling thread, unlike the apply used by
        // clearPersonInfo and checkAppVersionChange.
        editor.commit();
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot build two instances with
     * separate caches.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();

        return instance;
    }

    /**
     * Stays true for the first three posts. The counter reads 0, 1 and 2 before the first, second
     * and third increments, and after the third increment it reads 3, so the result becomes false.
     */
    public boolean isFirstTimeSendPostHalghe() {
        return preferences.getInt(KEY_FIRST_TIME_SEND_POST_HALGHE, 0) < 3;
    }

    public boolean isFirstTimeSendPostHambahshayeMan() {
        return preferences.getInt(KEY_FIRST_TIME_SEND_POST_HAMBAHSHAYE_MAN, 0) < 3;
    }

    public boolean isFirstTimeSendPostPublic() {
        return preferences.getInt(KEY_FIRST_TIME_SEND_POST_PUBLIC, 0) < 3;
    }

    /**
     * Like most boolean getters here, it reads as true until a value has been stored.
     */
    public boolean isKowsarnet() {
        return preferences.getBoolean(KEY_IS_KOWSARNET, true);
    }

    public boolean isMultiColumnGrid() {
        return preferences.getBoolean(KEY_MULTI_COLUMN_GRID, true);
    }

    /**
     * The stored number is the version code recorded by markChangeLogShown. For example, with 57
     * stored and version 58 installed the result is true; once markChangeLogShown stores 58 it is
     * false until a newer version is installed.
     */
    public boolean shouldShowChangeLogDialog() {
        return getVersionCode() > preferences.getInt(KEY_NEED_SHOW_CHANGE_LOG_DIALOG, 0);
    }

    /**
     * With a non-empty direct link, the first flag set, in the order directBuild, bazaarBuild, myketBuild,
     * playBuild, picks which id the installed version code is compared against; if none is set the
     * result is false. Without a direct link getId() is used. A failed package lookup also gives
     * false.
     */
    public boolean isUpdateAvailable(AppVersion appVersion) {

        PackageInfo pInfo = null;
        boolean updateAvailable = false;
        try {
            // The version is read through KowsarnetApplication.application rather than appContext,
            // but it yields the same package's info.
            pInfo = KowsarnetApplication.application.getPackageManager().getPackageInfo(KowsarnetApplication.application.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (appVersion.getLinkDirect() != null && !appVersion.getLinkDirect().equals("")) {
                if (ApiUrls.directBuild) {
                    // Example: on a direct build with installed version code 40 and getIdDirect()
                    // of 42, updateAvailable becomes true. Versions of 42 or more give false.
                    if (versionCode < appVersion.getIdDirect())
                        updateAvailable = true;
                    return updateAvailable;
                } else if (ApiUrls.bazaarBuild) {
                    if (versionCode < appVersion.getIdBazaar())
                        updateAvailable = true;
                    return updateAvailable;
                } else if (ApiUrls.myketBuild) {
                    if (versionCode < appVersion.getIdMyket())
                        updateAvailable = true;
                    return updateAvailable;
                } else if (ApiUrls.playBuild) {
                    if (versionCode < appVersion.getIdPlay())
                        updateAvailable = true;
                    return updateAvailable;
                }
            } else {

                if (versionCode < appVersion.getId())
                    updateAvailable = true;

            }
        } catch (PackageManager.NameNotFoundException e) {


        }

        return updateAvailable;
    }

    /**
     * Uses the same choice as isUpdateAvailable. With a non-empty direct link, the first set flag
     * in the order direct, bazaar, myket, play picks the store's required flag, and false is
     * returned when no flag is set. Without a direct link, isUpdateForce decides.
     */
    public boolean isUpdateMandatory(AppVersion appVersion) {

        if (appVersion.getLinkDirect() != null && !appVersion.getLinkDirect().equals("")) {
            if (ApiUrls.directBuild) {
                return appVersion.isReqDirect();
            } else if (ApiUrls.bazaarBuild) {
                return appVersion.isReqBazaar();
            } else if (ApiUrls.myketBuild) {
                return appVersion.isReqMyket();
            } else if (ApiUrls.playBuild) {
                return appVersion.isReqPlay();
            }
            return false;

        } else {

            return appVersion.isUpdateForce();
        }

    }

    public boolean isUseRetrofit() {
        return preferences.getBoolean(KEY_USE_RETROFIT, true);
    }

    public void setBadgeCounter(int badgeCounter) {
        putValue(KEY_BADGE_COUNTER, badgeCounter);
    }

    public void setCanHandleInitialize(boolean canHandleInitialize) {
        putValue(KEY_CAN_HANDLE_INITIALIZE, canHandleInitialize);
    }

    public void setActiveNotify(boolean active) {
        putValue(KEY_IS_ACTIVE_NOTIFY, active);
    }

    public void setActiveNotifySound(boolean active) {

        putValue(KEY_IS_ACTIVE_NOTIFY_SOUND, active);
    }

    public boolean isNotificationSoundEnabled() {
        return isActiveNotifySound();
    }

    /**
     * A read-then-write pair with no locking. Increments on different threads can read the same
     * count and lose one step.
     */
    public void incrementFirstTimeSendPostHalghe() {
        putValue(KEY_FIRST_TIME_SEND_POST_HALGHE, preferences.getInt(KEY_FIRST_TIME_SEND_POST_HALGHE, 0) + 1);
    }

    public void incrementFirstTimeSendPostHambahshayeMan() {
        putValue(KEY_FIRST_TIME_SEND_POST_HAMBAHSHAYE_MAN, preferences.getInt(KEY_FIRST_TIME_SEND_POST_HAMBAHSHAYE_MAN, 0) + 1);
    }

    public void incrementFirstTimeSendPostPublic() {
        putValue(KEY_FIRST_TIME_SEND_POST_PUBLIC, preferences.getInt(KEY_FIRST_TIME_SEND_POST_PUBLIC, 0) + 1);
    }

    public void setLogOutKowsarnet(boolean active) {
        putValue(KEY_IS_LOG_OUT_KOWSARNETT, active);
    }

    /**
     * Alias of setLogOutKowsarnet; both write the same key.
     */
    public void setLoggedOut(boolean loggedOut) {
        setLogOutKowsarnet(loggedOut);
    }

    public void setNeedShowHelp28(boolean active) {
        putValue(KEY_IS_NEED_SHOW_HELP28, active);
    }

    public void setKowsarnet(boolean active) {
        putValue(KEY_IS_KOWSARNET, active);
    }

    public void setLastBadgeUpdatedTime(Date badgeUpdatedTime) {
        // The Date is stored as its Gson JSON string and parsed back with the same Gson instance
        // by the matching getter.
        putValue(KEY_LAST_BADGE_UPDATED_TIME, KowsarnetServiceApi.getGson().toJson(badgeUpdatedTime));
    }

    public void setLastConnectedToNetTime(Date connectedToNetTime) {
        putValue(KEY_LAST_CONNECTED_TO_NET_TIME, KowsarnetServiceApi.getGson().toJson(connectedToNetTime));
    }

    public void setLastConnectionTestReceiveTime(Date testReceiveTime) {
        putValue(KEY_LAST_CONNECTION_TEST_RECEIVE_TIME, KowsarnetServiceApi.getGson().toJson(testReceiveTime));
    }

    public void setLastPushObjectId(String lastPushObjectId) {
        putValue(KEY_LAST_PUSH_OBJECT_ID, lastPushObjectId);
    }

    /**
     * Records the running version code. shouldShowChangeLogDialog then stays false until the
     * installed version code exceeds this value.
     */
    public void markChangeLogShown() {
        putValue(KEY_NEED_SHOW_CHANGE_LOG_DIALOG, getVersionCode());
    }

    public void setPassword(String password) {
        putValue(KEY_PASSWORD, password);
    }

    public void setPersonInfo(UserProfile2 personInfo) {
        putValue(KEY_PERSON_INFO, KowsarnetServiceApi.getGson().toJson(personInfo));
        // Dropped rather than replaced with personInfo, so getPersonInfo returns an object parsed
        // from the stored JSON and not the caller's instance.
        cachedPersonInfo = null;
    }

    public void saveProfile(UserProfile2 profile) {
        setPersonInfo(profile);
    }

    public boolean canHandleInitialize() {
        return preferences.getBoolean(KEY_CAN_HANDLE_INITIALIZE, true);
    }

    /**
     * Writes only while nothing has been chosen. The first choice sticks until clear() removes the
     * key, and later calls with another type are ignored.
     */
    public void setDataStorage(StorageType storageType) {
        if (getDataStorage() == StorageType.UNDEFINED) {
            putValue(KEY_DATA_STORAGE, storageType.getValue());
        }
    }

    public void clearPersonInfo() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().remove(KEY_PERSON_INFO).apply();
        this.cachedPersonInfo = null;
    }

    public void setKeyToken(String keyToken) {
        putValue(KEY_KEY_TOKEN, keyToken);
    }

    /**
     * The auth token is the key token: both names read and write the same key.
     */
    public void setAuthToken(String authToken) {
        setKeyToken(authToken);
    }

    public void setMultiColumnGrid(boolean multiColumn) {
        putValue(KEY_MULTI_COLUMN_GRID, multiColumn);
    }

    public void setUpdateLastIgnoredVersion(AppVersion version) {
        putValue(KEY_UPDATE_LAST_IGNORED_VERSION, KowsarnetServiceApi.getGson().toJson(version));
    }

    public void setUseRetrofit(boolean userRetrofit) {
        putValue(KEY_USE_RETROFIT, userRetrofit);
    }

    public int getBadgeCounter() {
        return preferences.getInt(KEY_BADGE_COUNTER, 0);
    }

    public void setUsername(String username) {
        putValue(KEY_USERNAME, username);
    }

    /**
     * Alias of setUsername.
     */
    public void setUserName(String username) {
        setUsername(username);
    }

    /**
     * The intro is shown on the first run of each installed version: checkAppVersionChange raises
     * this flag and setShowIntro(false) clears it once the intro is done.
     */
    public void setFirstLaunch(boolean firstLaunch) {
        putValue(KEY_VERSION_FIRST_RUN, firstLaunch);
    }

    public void setShowIntro(boolean showIntro) {
        putValue(KEY_VERSION_FIRST_RUN, showIntro);
    }

    public boolean shouldShowIntro() {
        return preferences.getBoolean(KEY_VERSION_FIRST_RUN, true);
    }

    /**
     * Removes every stored setting, and with it the cached person info.
     */
    public void clear() {
        preferences.edit().clear().commit();
        // The cache must go as well, or getPersonInfo would keep returning the profile that was
        // just removed from storage.
        cachedPersonInfo = null;
    }

    /**
     * INTERNAL maps to the app's internal cache directory and EXTERNAL to its external one. Any
     * other type leaves the result null, and in that case no directory is created.
     */
    public File getCacheDirectory() {
        File cacheDir = null;
        switch (getDataStorage()) {
            case INTERNAL:
                cacheDir = appContext.getCacheDir();
                break;
            case EXTERNAL:
                cacheDir = appContext.getExternalCacheDir();
                break;
            default:
                break;
        }

        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Example: after a fresh install the stored version is 0, so version 57 differs. The code
     * stores 57, sets the first-run flag so shouldShowIntro returns true, and removes the last
     * ignored update. Running it again on 57 changes nothing.
     */
    public void checkAppVersionChange() {
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            if (versionCode != getLastInstalledVersion()) {
                putValue(KEY_LAST_INSTALLED_VERSION, versionCode);
                putValue(KEY_VERSION_FIRST_RUN, true);
                preferences.edit().remove(KEY_UPDATE_LAST_IGNORED_VERSION).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public File getDownloadDirectory() {
        // Builds a subfolder of the public Downloads directory, named after the app_name_en
        // string.
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), File.separator + appContext.getResources().getString(R.string.app_name_en));
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                // If the subfolder cannot be created, files go straight into the public Downloads
                // directory instead.
                downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
        }
        return downloadDir;
    }

    /**
     * Follows the same branch order as isUpdateAvailable. It returns an empty string when a direct
     * link exists but no build flag is set, and getDownloadUrl when there is no direct link.
     */
    public String getUpdateLink(AppVersion appVersion) {
        if (appVersion.getLinkDirect() != null && !appVersion.getLinkDirect().equals("")) {
            if (ApiUrls.directBuild) {
                return appVersion.getLinkDirect();
            } else if (ApiUrls.bazaarBuild) {
                return appVersion.getLinkBazaar();
            } else if (ApiUrls.myketBuild) {
                return appVersion.getLinkMyket();
            } else if (ApiUrls.playBuild) {
                return appVersion.getLinkPlay();
            }
            return "";
        } else {
            return appVersion.getDownloadUrl();
        }

    }

    public boolean isActiveNotify() {
        return preferences.getBoolean(KEY_IS_ACTIVE_NOTIFY, true);
    }

    public boolean isActiveNotifySound() {
        return preferences.getBoolean(KEY_IS_ACTIVE_NOTIFY_SOUND, true);
    }

    /**
     * Reads as logged out (true) until a value has been stored.
     */
    public boolean isLogOutKowsarnet() {
        return preferences.getBoolean(KEY_IS_LOG_OUT_KOWSARNETT, true);
    }

    public boolean isNeedShowHelp28() {
        return preferences.getBoolean(KEY_IS_NEED_SHOW_HELP28, true);
    }

    /**
     * When nothing has been stored, returns the epoch, new Date(0), so the value compares as
     * earlier than any recorded time.
     */
    public Date getLastBadgeUpdatedTime() {
        String dateString = preferences.getString(KEY_LAST_BADGE_UPDATED_TIME, null);
        if (dateString == null) {
            return new Date(0);
        } else {
            return KowsarnetServiceApi.getGson().fromJson(dateString, Date.class);
        }
    }

    public Date getLastConnectedToNetTime() {
        String dateString = preferences.getString(KEY_LAST_CONNECTED_TO_NET_TIME, null);
        if (dateString == null) {
            return new Date(0);
        } else {
            return KowsarnetServiceApi.getGson().fromJson(dateString, Date.class);
        }
    }

    public Date getLastConnectionTestReceiveTime() {
        String dateString = preferences.getString(KEY_LAST_CONNECTION_TEST_RECEIVE_TIME, null);
        if (dateString == null) {
            return new Date(0);
        } else {
            return KowsarnetServiceApi.getGson().fromJson(dateString, Date.class);
        }
    }

    /**
     * The default of 0 makes the first checkAppVersionChange treat any nonzero installed version
     * as new.
     */
    public int getLastInstalledVersion() {
        return preferences.getInt(KEY_LAST_INSTALLED_VERSION, 0);
    }

    public String getLastPushObjectId() {
        // When no id has been stored, the key name itself is returned.
        return preferences.getString(KEY_LAST_PUSH_OBJECT_ID, KEY_LAST_PUSH_OBJECT_ID);
    }

    public String getPackageName() {
        return KowsarnetApplication.application.getPackageName();
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    /**
     * A failed parse is only logged and leaves the cache null, so each later call tries to parse
     * the stored string again. If nothing is stored, the result is null.
     */
    public UserProfile2 getPersonInfo() {
        if (this.cachedPersonInfo == null) {
            String storedPersonInfo = preferences.getString(KEY_PERSON_INFO, null);

            if (storedPersonInfo != null) {
                try {
                    this.cachedPersonInfo = KowsarnetServiceApi.getGson().fromJson(storedPersonInfo, UserProfile2.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return this.cachedPersonInfo;
    }

    public UserProfile2 getCurrentUser() {
        return getPersonInfo();
    }

    public StorageType getDataStorage() {
        // The type is stored by its int value, and a missing key reads as UNDEFINED's value.
        return StorageType.fromValue(preferences.getInt(KEY_DATA_STORAGE, StorageType.UNDEFINED.getValue()));
    }

    public File getTempDirectory() {
        // Builds a temp subfolder under the directory from getCacheDirectory and creates it on
        // first use.
        String tempDirName = getCacheDirectory().getAbsolutePath() + File.separator + "temp";

        File tempDir = new File(tempDirName);

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return tempDir;
    }

    public String getKeyToken() {
        // When no token has been stored, the literal string "token" is returned.
        return preferences.getString(KEY_KEY_TOKEN, "token");
    }

    public String getAuthToken() {
        return getKeyToken();
    }

    public AppVersion getUpdateLastIgnoredVersion() {
        try {
            // A missing value reads as an empty string. Any exception while parsing is caught and
            // the method returns null.
            String lastIgnoredVersionString = preferences.getString(KEY_UPDATE_LAST_IGNORED_VERSION, "");
            return KowsarnetServiceApi.getGson().fromJson(lastIgnoredVersionString, AppVersion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getUsername() {
        return preferences.getString(KEY_USERNAME, null);
    }

    /**
     * Stored in preferences by its int value; UNDEFINED means no storage type has been chosen yet.
     */
    public enum StorageType {
        UNDEFINED(0),
        INTERNAL(1),
        EXTERNAL(2);

        private int value;

        StorageType(int value) {
            this.value = value;
        }

        /**
         * Performs a linear search over the constants and returns null for an int that matches
         * none of them.
         */
        public static StorageType fromValue(int intValue) {
            for (StorageType storageType : StorageType.values()) {
                if (intValue == storageType.getValue()) {
                    return storageType;
                }
            }

            return null;
        }

        public int getValue() {
            return value;
        }
    }

}
