/*
 * Downloads a URL into the app's download directory with Ion while a progress dialog shows percent
 * done, then hands the saved file to one of five completion callbacks that view, open, install or
 * forward it. Each download method first refreshes KowsarnetApplication.filesPath from AppSettings
 * and picks a file name, falling back to the last path segment of the URL. It then checks through
 * resolveDownloadFile that the target stays inside that directory. Dismissing the progress dialog
 * cancels an unfinished future, and each callback returns quietly on that cancellation. The retry
 * dialogs in the callbacks call back into the matching method here, and the callback for
 * downloadWithSize reports the file through the static listener set by setListener.
 */
package ir.lanveto.kowsarnet.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.future.ResponseFuture;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.ProgressDialog;
import ir.lanveto.kowsarnet.content.ContentEvent;
import ir.lanveto.kowsarnet.content.EventType;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class DownloadHelper {

    /**
     * Static, so one listener is shared by every DownloadHelper instance. ForwardUriCallback reads
     * it only when a download finishes, so the latest setListener call before completion decides
     * who receives the Uri, and null means nobody is told.
     */
    static UriListener listener;

    /**
     * Posts an ADD ContentEvent on the default EventBus; each completion callback calls this after
     * a failed, non-cancelled download, right after showing its retry dialog.
     */
    public static void postAddEvent() {
        EventBus.getDefault().post(new ContentEvent(EventType.ADD));
    }

    /**
     * Copies the configured download directory into the shared filesPath with a trailing
     * separator, so callers can append a bare name. When no directory is configured, filesPath
     * keeps whatever value it already had.
     */
    private static void updateDownloadDir() {
        if (AppSettings.getInstance().getDownloadDirectory() != null) {
            KowsarnetApplication.filesPath = AppSettings.getInstance().getDownloadDirectory().getAbsolutePath() + File.separator;
        }
    }

    /**
     * Joins filesPath and name, then compares canonical paths so that a name resolving outside the
     * directory is rejected with IllegalArgumentException; an IOException from canonicalisation is
     * rethrown the same way. For example, filesPath "/sdcard/dl/" and name "../a.pdf" canonicalise
     * to "/sdcard/a.pdf", which does not start with "/sdcard/dl/". Nothing is created on disk
     * here.
     */
    private static File resolveDownloadFile(CharSequence name) {
        File target = new File(KowsarnetApplication.filesPath + name);
        try {
            String basePath = new File(KowsarnetApplication.filesPath).getCanonicalPath();
            // The trailing separator makes the prefix test match whole directory names; without it
            // "/sdcard/dl2/a" would pass a check against "/sdcard/dl".
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            if (!target.getCanonicalPath().startsWith(basePath))
                throw new IllegalArgumentException("Invalid file name: " + name);
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + name, e);
        }
        return target;
    }

    /**
     * Downloads to the resolved file, and on success ViewerFileCallback opens it through
     * MediaOpener. size is the caller's expected byte count for the percentage; zero or less falls
     * back to the total Ion reports.
     */
    public static void downloadAndView(final Context context, final String urlStr, final CharSequence displayName, final long size) {

        // Refreshed before resolving the destination, because resolveDownloadFile and the
        // callbacks all build paths from filesPath.
        updateDownloadDir();

        CharSequence fileDisplayName = displayName;
        // When this check holds, the callbacks get a name from FilenameUtils.getName(urlStr), and the
        // destination path uses that name too.
        if (StringUtils.isEmpty(displayName))
            fileDisplayName = FilenameUtils.getName(urlStr);

        // Resolved before the dialog is shown, so an invalid name throws IllegalArgumentException
        // to the caller with no dialog or request left open.
        final File destination = resolveDownloadFile(fileDisplayName);
        // The title uses displayName as passed, not the fallback name.
        final ProgressDialog dialog = AlertDialogs.showProgressDialog(context, String.format("%s %s", context.getString(R.string.download_file), displayName), null);
        dialog.setIndeterminate2(false);
        dialog.show();
        final ResponseFuture<File> future = Ion.with(context)
                .load(urlStr)
                .progressBar(dialog.getProgressBar())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Percent comes from the caller's size when positive: 500 of 2000 bytes
                        // gives 500*100/2000 = 25. Otherwise it comes from Ion's total, and when
                        // neither is positive the bar is left as it is. Multiplying before
                        // dividing keeps integer precision.
                        if (size > 0) {
                            int val = (int) (downloaded * 100 / size);
                            dialog.getProgressBar().setProgress(val);
                        } else if (total > 0) {
                            int val = (int) (downloaded * 100 / total);
                            dialog.getProgressBar().setProgress(val);
                        }
                    }
                })
                .write(destination);

        // The chosen name goes in as both displayName and fileName, so a retry reuses it and the
        // callback rebuilds the same path.
        future.setCallback(new ViewerFileCallback(context, urlStr, fileDisplayName, size, fileDisplayName, dialog));

        // Closing the dialog cancels an unfinished download; the callback then gets a
        // CancellationException and returns without a retry prompt.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!future.isDone())
                    future.cancel(true);
            }
        });
    }

    /**
     * Same flow as downloadAndView, but OpenDownloadCallback hands the finished file to
     * ShareHelper.shareImage.
     */
    public static void downloadAndOpen(final Context context, final String urlStr, final CharSequence displayName, final long size) {
        updateDownloadDir();
        CharSequence fileDisplayName = displayName;
        if (StringUtils.isEmpty(displayName))
            fileDisplayName = FilenameUtils.getName(urlStr);

        final File destination = resolveDownloadFile(fileDisplayName);
        final ProgressDialog dialog = AlertDialogs.showProgressDialog(context, String.format("%s %s", context.getString(R.string.download_file), displayName), null);
        dialog.setIndeterminate2(false);
        dialog.show();
        final ResponseFuture<File> future = Ion.with(context)
                .load(urlStr)
                .progressBar(dialog.getProgressBar())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        if (size > 0) {
                            int val = (int) (downloaded * 100 / size);
                            dialog.getProgressBar().setProgress(val);
                        } else if (total > 0) {
                            int val = (int) (downloaded * 100 / total);
                            dialog.getProgressBar().setProgress(val);
                        }
                    }
                })
                .write(destination);

        future.setCallback(new OpenDownloadCallback(context, urlStr, fileDisplayName, size, fileDisplayName, dialog));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!future.isDone())
                    future.cancel(true);
            }
        });
    }

    /**
     * Saves the download as displayName plus ".apk", and InstallApkCallback then launches the
     * package installer. Progress uses only Ion's total, since no expected size is taken; appName
     * goes into the dialog title and is kept for a retry.
     */
    public static void downloadApk(final Context context, final String urlStr, final CharSequence displayName, final CharSequence appName) {

        updateDownloadDir();
        CharSequence fileDisplayName = displayName;
        if (StringUtils.isEmpty(displayName))
            fileDisplayName = FilenameUtils.getName(urlStr);

        // The path is built from displayName as passed; the URL-based fallback computed above goes
        // only to the callback.
        final File destination = resolveDownloadFile(displayName + ".apk");
        final ProgressDialog dialog = AlertDialogs.showProgressDialog(context, String.format("%s %s", context.getString(R.string.download_app), appName), null);
        dialog.setIndeterminate2(false);
        dialog.show();
        final ResponseFuture<File> future = Ion.with(context)
                .load(urlStr)
                .progressBar(dialog.getProgressBar())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        if (total > 0) {
                            int val = (int) (downloaded * 100 / total);
                            dialog.getProgressBar().setProgress(val);
                        }
                    }
                })
                .write(destination);

        future.setCallback(new InstallApkCallback(context, urlStr, fileDisplayName, appName, dialog));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!future.isDone())
                    future.cancel(true);
            }
        });
    }

    /**
     * Like downloadAndView, but ViewFileCallback opens the file with an ACTION_VIEW intent of the
     * given mimeType.
     */
    public static void downloadWithMimeType(final Context context, final String urlStr, final CharSequence displayName, final String mimeType, final long size) {

        updateDownloadDir();
        CharSequence fileDisplayName = displayName;
        if (StringUtils.isEmpty(displayName))
            fileDisplayName = FilenameUtils.getName(urlStr);

        final File destination = resolveDownloadFile(fileDisplayName);
        final ProgressDialog dialog = AlertDialogs.showProgressDialog(context, String.format("%s %s", context.getString(R.string.download_file), displayName), null);
        dialog.setIndeterminate2(false);
        dialog.show();

        final ResponseFuture<File> future = Ion.with(context)
                .load(urlStr)
                .progressBar(dialog.getProgressBar())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        if (size > 0) {
                            int val = (int) (downloaded * 100 / size);
                            dialog.getProgressBar().setProgress(val);
                        } else if (total > 0) {
                            int val = (int) (downloaded * 100 / total);
                            dialog.getProgressBar().setProgress(val);
                        }
                    }
                })
                .write(destination);

        // Only the chosen name is passed on; ViewFileCallback opens the File that Ion returns
        // rather than rebuilding a path.
        future.setCallback(new ViewFileCallback(context, urlStr, fileDisplayName, mimeType, size, dialog));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!future.isDone())
                    future.cancel(true);
            }
        });
    }

    /**
     * Checks for a file at filesPath plus name after refreshing filesPath. The name gets no
     * fallback and no directory check, so it must match the name a download method saved under,
     * including the ".apk" suffix added by downloadApk.
     */
    public static boolean isDownloaded(final String name) {
        updateDownloadDir();
        final File file = new File(KowsarnetApplication.filesPath + name);
        return file.exists();
    }


    /**
     * Instance variant whose completion goes to ForwardUriCallback, which passes a Uri for the
     * file to the static listener instead of opening it. size is a decimal string. Returns this so
     * setListener can be chained.
     */
    public DownloadHelper downloadWithSize(final Context context, final String urlStr, final CharSequence displayName, final String mimeType, final String size) {
        updateDownloadDir();
        CharSequence fileDisplayName = displayName;
        if (StringUtils.isEmpty(displayName))
            fileDisplayName = FilenameUtils.getName(urlStr);

        final File destination = resolveDownloadFile(fileDisplayName);
        final ProgressDialog dialog = AlertDialogs.showProgressDialog(context, String.format("%s %s", context.getString(R.string.download_file), displayName), null);
        dialog.setIndeterminate2(false);
        dialog.show();

        final ResponseFuture<File> future = Ion.with(context)
                .load(urlStr)
                .progressBar(dialog.getProgressBar())
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Parsed on every progress update. Null or "" means no expected size, so
                        // the percentage falls back to Ion's total; a non-numeric string makes
                        // Long.parseLong throw NumberFormatException inside this callback.
                        long long_size = 0;
                        if (size != null && !size.equals(""))
                            long_size = Long.parseLong(size);

                        if (long_size > 0) {
                            int val = (int) (downloaded * 100 / long_size);
                            dialog.getProgressBar().setProgress(val);
                        } else if (total > 0) {
                            int val = (int) (downloaded * 100 / total);
                            dialog.getProgressBar().setProgress(val);
                        }
                    }
                })
                .write(destination);

        // The callback keeps this helper and the raw size string, so a retry calls
        // downloadWithSize on the same instance with the same arguments.
        future.setCallback(new ForwardUriCallback(this, context, urlStr, fileDisplayName, mimeType, size, fileDisplayName, dialog));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!future.isDone())
                    future.cancel(true);
            }
        });
        return this;
    }

    /**
     * Writes the shared static field, so it replaces the listener for all instances; it must run
     * before the download completes for the Uri to reach this listener.
     */
    public DownloadHelper setListener(UriListener downloadListener) {
        listener = downloadListener;
        return this;
    }

    /**
     * Receives the Uri that NavigationUtils.getFileUri builds for a file saved by
     * downloadWithSize.
     */
    public interface UriListener {
        public void onUri(Uri uri);
    }
}
