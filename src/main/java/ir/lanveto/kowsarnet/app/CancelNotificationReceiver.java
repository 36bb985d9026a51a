package ir.lanveto.kowsarnet.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Receives the delete intent of a download notification, sent when the user dismisses it. The
 * attachment views (FileAttachmentView, GifDownloadView, ImageAttachmentView,
 * MediaAttachmentView) put the download id in the intent's action; the download is paused, so
 * its progress does not bring the notification back, and the notification with that id is
 * removed.
 */
public class CancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int downloadId = Integer.parseInt(intent.getAction());
        FileDownloader.getImpl().pause(downloadId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(downloadId);
    }
}
