/*
 * Hosts the SyncAdapter for the Android sync framework and returns the adapter's binder when the
 * service is bound.
 */
package ir.lanveto.kowsarnet.service.sync_adapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    private static SyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // The adapter is static and created once under the lock, so every service instance shares
        // it; onCreate runs before onBind, so it is set by the time it is read.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

}
