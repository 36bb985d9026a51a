package ir.lanveto.kowsarnet.util;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Knows which of the app's activities are visible. Activities report themselves when they start
 * or resume and when they pause or stop; reporting twice is harmless. The app is in the
 * foreground while at least one of them is visible.
 */
public class ForegroundTracker {
    private static ForegroundTracker instance;

    // Weak keys, so an activity that never reported itself hidden is not kept alive. Each maps to
    // the order in which it last reported itself visible.
    private final Map<Activity, Long> visibleActivities = new WeakHashMap<Activity, Long>();
    private Activity lastVisibleActivity;
    private long visibleCount;

    private ForegroundTracker() {
    }

    public static synchronized ForegroundTracker getInstance() {
        if (instance == null)
            instance = new ForegroundTracker();

        return instance;
    }

    public synchronized void onActivityVisible(Activity activity) {
        visibleActivities.put(activity, ++visibleCount);
        lastVisibleActivity = activity;
    }

    public synchronized void onActivityHidden(Activity activity) {
        visibleActivities.remove(activity);
        if (lastVisibleActivity == activity)
            lastVisibleActivity = latestVisible();
    }

    private Activity latestVisible() {
        Activity latest = null;
        long latestOrder = Long.MIN_VALUE;
        for (Map.Entry<Activity, Long> entry : visibleActivities.entrySet()) {
            if (entry.getKey() != null && entry.getValue() > latestOrder) {
                latest = entry.getKey();
                latestOrder = entry.getValue();
            }
        }
        return latest;
    }

    public synchronized boolean isInForeground() {
        return !visibleActivities.isEmpty();
    }

    /**
     * The activity that became visible last and is still visible, or null while the app is hidden.
     */
    public synchronized Activity getVisibleActivity() {
        return lastVisibleActivity;
    }
}
