package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.parse.Parse;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.NetworkBroadcastReceiver;
import ir.lanveto.kowsarnet.service.domain.Tile;
import ir.lanveto.kowsarnet.util.ForegroundTracker;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

/**
 * The application object. It holds the state the whole app shares and, at start, sets up the
 * settings, the default font, WorkManager, analytics (Countly) and push (Parse).
 */
public class KowsarnetApplication extends Application {
    // The analytics server of the app.
    private static final String ANALYTICS_APP_KEY = "kowsarnet";
    private static final String ANALYTICS_SERVER_URL = "https://analytics.vendor.example";

    /**
     * Set first thing in onCreate, before any other part of the app runs.
     */
    public static KowsarnetApplication application;
    /**
     * The activity that was last created or resumed; activities set it themselves.
     */
    public static Activity currentActivity;
    /**
     * The download directory with a trailing separator, set once storage is known to be usable;
     * null until then.
     */
    public static String filesPath;
    /**
     * The installed apps as SystemsActivity last listed them; null until it has.
     */
    public static ArrayList<Tile> cachedItems;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // the attachment views' downloads (and FileDownloadHelper.getAppContext) need the downloader set up
        com.liulishuo.filedownloader.FileDownloader.setup(this);

        // Raises the first-run flag (the intro) after an install or update.
        AppSettings.getInstance().checkAppVersionChange();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.path_font_default))
                        .build()))
                .build());

        // The library's own initializer is not run in this build, so WorkManager is set up here,
        // before MyWorkManager or the drawer asks for it.
        WorkManager.initialize(this, new Configuration.Builder().build());

        Countly.sharedInstance().init(new CountlyConfig(this, ANALYTICS_APP_KEY, ANALYTICS_SERVER_URL));

        Parse.initialize(this);

        // From Android 7 (connectivity) and 8 (package changes) these broadcasts reach only the
        // receivers registered at run time, no longer the ones the manifest declares.
        registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter packageChanges = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageChanges.addDataScheme("package");
        registerReceiver(new PackageChangeReceiver(), packageChanges);
    }

    public static Context getAppContext() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The visible activity, or null while the app is in the background.
     */
    public static Context getCurrentContext() {
        return ForegroundTracker.getInstance().getVisibleActivity();
    }

    public static boolean isInForeground() {
        return ForegroundTracker.getInstance().isInForeground();
    }

    /**
     * Called when the current user's profile has been edited; the drawer syncs the profile itself
     * right after, so nothing is left to do here.
     */
    public static void emptyHook() {
    }

    /**
     * Called when a profile has arrived from the server rather than from the cache; the profile
     * screen stores and binds it itself, so nothing is left to do here.
     */
    public static void onProfileRefreshed() {
    }
}
