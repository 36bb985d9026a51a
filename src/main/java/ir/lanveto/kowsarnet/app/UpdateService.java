/*
 * Bound service that downloads one file at a time with Ion and reports to a single
 * DownloadListener. Clients bind through the static bind method, get the instance from
 * LocalBinder.getService, set a listener and call download; cancel and isDownloading act on the
 * stored future. download and isDownloading are synchronized, so a download call while one is
 * running returns without starting anything.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import app.loading.DownloadListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.future.ResponseFuture;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class UpdateService extends Service {
    private final IBinder binder = new LocalBinder();
    private ResponseFuture<File> downloadFuture;
    private DownloadListener listener;

    /**
     * Binds with the application context and BIND_AUTO_CREATE, so the service is created on first
     * bind; returns what bindService returns.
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

    public void cancel() {
        if (isDownloading()) downloadFuture.cancel(true);
    }

    /**
     * The target is the configured download directory plus the URL's last path segment; for a URL
     * ending in a/b/app.apk, the file is written to downloadDir/app.apk.
     */
    public synchronized void download(final String url) {
        if (isDownloading()) return;
        final String fileName = FilenameUtils.getName(url);
        final String localUri = AppSettings.getInstance().getDownloadDirectory() + File.separator + fileName;

        final LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(KowsarnetApplication.getAppContext());
        loadBuilder.load(url);
        (downloadFuture = ((Builders.Any.B) ((Builders.Any.B) loadBuilder)
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(final long bytesReceived, final long totalBytes) {
                        // The listener field is read on each callback, so a listener set after the
                        // download started still receives progress; with no listener, events are
                        // dropped.
                        if (listener != null) listener.onProgress(bytesReceived, totalBytes);
                    }
                }))
                .write(new File(localUri)))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(final Exception error, final File result) {
                        if (listener != null) {
                            // Success needs no error, a non-null result and the file present on
                            // disk; anything else goes to onError.
                            if (error == null && result != null && result.exists()) {
                                listener.onComplete(result);
                            } else {
                                listener.onError();
                            }
                        }
                    }
                });
    }

    synchronized public boolean isDownloading() {
        // False before the first download and after a download completes, fails or is cancelled.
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
