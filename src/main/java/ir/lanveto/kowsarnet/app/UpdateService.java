package ir.lanveto.kowsarnet.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import app.loading.DownloadListener;

import f.h.a.h0.q;
import f.h.b.n_2;
import f.h.b.s.g_2;
import f.h.b.v.a;

import java.io.File;

/**
 * Bound service that runs at most one download at a time and passes its progress and outcome to a
 * single listener.
 */
public class UpdateService extends Service {
    private final IBinder binder = new LocalBinder();
    private a<File> downloadFuture;
    private DownloadListener listener;

    /**
     * BIND_AUTO_CREATE creates the service on the first bind. The method returns bindService's
     * result, which is false when the bind could not be made.
     */
    public static synchronized boolean bind(ServiceConnection connection) {
        final Context context = KowsarnetApplication.getAppContext();
        final Intent service = new Intent(context, UpdateService.class);
        return context.bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Does nothing when no download is running.
     */
    public void cancel() {
        if (isDownloading()) downloadFuture.cancel(true);
    }

    /**
     * Synchronized with isDownloading so two calls cannot both start a download. A call made while
     * a download is running is dropped, not queued.
     */
    public synchronized void download(final String url) {
        if (isDownloading()) return;
        final String fileName = o.a.a.a.b.d(url);
        final String localUri = AppSettings.getInstance().getDownloadDirectory() + File.separator + fileName;

        final g_2<f.h.b.s.b> loadBuilder = f.h.b.g_2.m(KowsarnetApplication.getAppContext());
        loadBuilder.n(url);
        (downloadFuture = ((f.h.b.s.b) ((f.h.b.s.b) loadBuilder)
                .d(new n_2() {
                    @Override
                    public void a(final long bytesReceived, final long totalBytes) {
                        // The listener may be null or swapped at any time, so progress with no
                        // listener is dropped.
                        if (listener != null) listener.onProgress(bytesReceived, totalBytes);
                    }
                }))
                .a(new File(localUri)))
                .h(new q<File>() {
                    @Override
                    public void c(final Exception error, final File result) {
                        if (listener != null) {
                            // Success needs no error, a non-null result and a file that exists on
                            // disk. Anything else is reported as onError.
                            if (error == null && result != null && result.exists()) {
                                listener.onComplete(result);
                            } else {
                                listener.onError();
                            }
                        }
                    }
                });
    }

    /**
     * False before the first download, after cancel and after completion.
     */
    synchronized public boolean isDownloading() {
        return downloadFuture != null && !downloadFuture.isCancelled() && !downloadFuture.isDone();
    }

    public void setListener(final DownloadListener listener) {
        this.listener = listener;
    }

    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }
}
