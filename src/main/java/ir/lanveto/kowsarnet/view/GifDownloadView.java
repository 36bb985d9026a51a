/*
 * Shows a GIF preview for one post's media; tapping play either downloads the file with
 * FileDownloader or plays the copy already stored. bind sets the link, base name, size and post,
 * and it must run before any tap because it installs the click listener. Download callbacks reach
 * DownloadListener, which builds a DownloadTask notification item for each task. That item's show
 * posts progress as a ListRequest on EventBus, and eventSubscriber turns those events into the
 * inline progress bar. downloadId is shared state: non-zero means a download is tracked, and it is
 * reset on pause, on binding another post and on notification teardown.
 */
package ir.lanveto.kowsarnet.view;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.CancelNotificationReceiver;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ListRequest;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.DownloadHelper;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

/**
 * Only a Context constructor exists, so this view is built in code rather than inflated from
 * layout XML with attributes.
 */
@SuppressLint("ViewConstructor")
public class GifDownloadView extends FrameLayout {


    private GifImageView gifView;
    private ImageView playButton;
    private ProgressBar progressBar;
    /**
     * File name without extension; bind also parses it into postId, which matches events and
     * serves as the error notification id.
     */
    private String mediaBaseName;
    private String mediaLink;
    private ProgressBar downloadProgressBar;
    private Context context;
    /**
     * Files are stored as base name plus this extension and opened with the MIME type below.
     */
    private String fileExtension = ".gif";
    private String mimeType = "image/gif";
    /**
     * Set on each play tap to the file under KowsarnetApplication.filesPath; showGif decodes from
     * it.
     */
    private File mediaFile;
    /**
     * Size parsed in bind, used as the progress maximum when the downloader reports no positive
     * total.
     */
    private long fileSize;
    private DownloadListener downloadListener;
    /**
     * 0 means no download is tracked; toggleDownload starts one when it is 0 and pauses otherwise.
     */
    private int downloadId = 0;
    /**
     * Id of the last progress notification shown, recorded by show so the listener callbacks can
     * cancel it.
     */
    private int notificationId;
    /**
     * Holds notification items keyed by download id and is handed to DownloadListener's super
     * constructor.
     */
    private final com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<FileAttachmentView.DownloadNotification> listeners = new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>();
    PendingIntent openIntent;
    androidx.core.app.NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Numeric form of mediaBaseName, not post.getId(); for example, base name "15" gives 15.
     */
    private int postId;
    private Post post;

    public GifDownloadView(Context context) {
        super(context);
        init(context);
    }


    private String getMediaLink() {
        return mediaLink;
    }

    /**
     * For example, base name "15" yields "15.gif", used both as the stored file name and the
     * notification title.
     */
    private String getMediaName() {
        return mediaBaseName + fileExtension;
    }

    /**
     * Notification item for one download; DownloadListener.create builds one per task, passing the
     * media name as path and filename.
     */
    public class DownloadTask extends com.liulishuo.filedownloader.notification.BaseNotificationItem {
        /**
         * Builds the notification once per task, so show only updates text and progress on the same
         * builder. The cancel broadcast carries the current downloadId as its action.
         */
        private DownloadTask(int downloadId, String path, String filename) {
            super(downloadId, path, filename);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
            Intent cancelIntent = new Intent(context, CancelNotificationReceiver.class);
            cancelIntent.setAction(String.valueOf(GifDownloadView.this.downloadId));
            PendingIntent cancelPIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The view URI (forView true) aims the open intent at the same file name the download
            // writes under filesPath.
            intent.setDataAndType(getMediaUri(true), mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Priority -2 equals NotificationCompat.PRIORITY_MIN, the lowest priority.
            notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext())
                    .setPriority(-2)
                    .setContentTitle(getTitle())
                    .setContentText(filename)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher_notification)
                    .setDeleteIntent(cancelPIntent)
                    .setLargeIcon(icon);
        }

        // Appends the localized status label, refreshes the notification and broadcasts the progress
        @Override
        public void show(boolean finish, int soFarBytes, boolean isCallbackFromCreate) {
            // Here soFarBytes is used as a status code rather than a byte count. Codes not listed,
            // such as 0, 2 or 4, add no label and leave only getDesc().
            String text = getDesc();
            switch (soFarBytes) {
                case -4:
                    text += " " + context.getResources().getString(R.string.download_progress_warn);
                    break;
                case -3:
                    text += " " + context.getResources().getString(R.string.download_progress_completed);
                    break;
                case -2:
                    text += " " + context.getResources().getString(R.string.download_progress_paused);
                    break;
                case -1:
                    text += " " + context.getResources().getString(R.string.download_progress_error);
                    break;
                case 1:
                    text += " " + context.getResources().getString(R.string.download_progress_pending);
                    break;
                case 3:
                    text += " " + context.getResources().getString(R.string.download_progress_progress);
                    break;
                case 5:
                    text += " " + context.getResources().getString(R.string.download_progress_retry);
                    break;
                case 6:
                    text += " " + context.getResources().getString(R.string.download_progress_started);
                    break;
            }
            notificationBuilder.setContentTitle(getTitle())
                    .setContentText(text);

            // Only the final call copies the status line into the ticker.
            if(finish)
                notificationBuilder.setTicker(text);

            // When getTotal() is not positive, the size passed to bind is used as the maximum, narrowed
            // to int.
            notificationBuilder.setProgress(getTotal() > 0 ? getTotal() : (int) fileSize,
                    getSofar(), !isCallbackFromCreate);

            // Publishes to every subscriber, and each view's eventSubscriber filters by post and
            // postId. For example, total 0 with fileSize 2048 sends 2048 as the maximum.
            de.greenrobot.event.EventBus.getDefault().post(new ListRequest(downloadId, notificationId
                    , postId, getSofar(), getTotal() > 0 ? getTotal() : (int) fileSize, post, EventType.EDIT));

            // Kept in fields so the destroyNotification and completed callbacks can cancel this same notification later.
            notificationManager = getManager();
            notificationId = getId();
            notificationManager.notify(getId(),
                    notificationBuilder.build());
        }
    }

    /**
     * Uses postId as the notification id, separate from the getId() id used for progress. The content
     * intent is empty.
     */
    private void showErrorNotification() {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        Intent intent = new Intent();
        openIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext())
                .setPriority(-2)
                .setContentTitle(getMediaName())
                .setContentText(context.getResources().getString(R.string.download_progress_error))
                .setAutoCancel(true)
                .setContentIntent(openIntent)
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setLargeIcon(icon);
        notificationBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with the same id replaces the earlier notice, so repeated errors for
        // media 15 leave one notice.
        notificationManager.notify(postId, notificationBuilder.build());
    }

    /**
     * With no tracked download this starts one. Otherwise it passes the tracked id to pause and
     * forgets it, so the next call starts a new download.
     */
    private void toggleDownload(final Context context, String url, String filename) {

        // The bar is made visible on both branches, including a pause.
        downloadProgressBar.setVisibility(VISIBLE);
        if (downloadId == 0) {
            com.liulishuo.filedownloader.BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(url);
            task.setPath(getMediaUri(false).getPath());
            task.setListener(downloadListener);
            // start returns the task id, which becomes the tracked downloadId until a pause or
            // destroyNotification resets it.
            downloadId = task.start();
        } else {
            com.liulishuo.filedownloader.FileDownloader.getImpl().pause(downloadId);
            downloadId = 0;
        }
    }

    /**
     * On success the decoded GIF replaces the still preview loaded in bind.
     */
    private void showGif() {
        progressBar.setVisibility(INVISIBLE);
        playButton.setVisibility(INVISIBLE);

        // A file that cannot be read is logged, and the play button is shown again.
        try {
            pl.droidsonroids.gif.GifDrawable gifFromFile = new pl.droidsonroids.gif.GifDrawable(mediaFile);
            gifView.setImageDrawable(gifFromFile);
            gifView.animate();
        } catch (IOException e) {
            e.printStackTrace();
            playButton.setVisibility(VISIBLE);
        }
    }


    /**
     * Registers eventSubscriber at construction, so progress events reach the view even before it
     * is attached.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gif_view, this, true);
        this.context = context;
        gifView = findViewById(R.id.imgGif);
        playButton = findViewById(R.id.imgPlay);
        progressBar = findViewById(R.id.progressBar);
        downloadProgressBar = findViewById(R.id.progressBarDownload);
        downloadListener = new DownloadListener();
        de.greenrobot.event.EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus refuses to register the same subscriber twice, and init has already registered
        // it; the check lets reattachment after a detach register again.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(eventSubscriber)) {
            de.greenrobot.event.EventBus.getDefault().register(eventSubscriber);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, progress events no longer reach this view until it is attached again.
        de.greenrobot.event.EventBus.getDefault().unregister(eventSubscriber);
        super.onDetachedFromWindow();
    }

    /**
     * For example, bind(link, "15", "2048", p) sets postId 15, fileSize 2048 and media name
     * "15.gif". A non-numeric base name or size throws NumberFormatException.
     */
    public void bind(String mediaLink, String mediaBaseName, String fileSize, Post post) {
        // Compares by identity: a different Post object forgets the tracked id, so the next tap
        // starts a download instead of pausing another post's task.
        if (this.post != post) {
            downloadId = 0;
        }
        this.mediaLink = mediaLink;
        this.mediaBaseName = mediaBaseName;
        postId = Integer.parseInt(this.mediaBaseName);
        this.post = post;
        this.fileSize = Long.parseLong(fileSize);
        ImageLoader.loadImage(context, gifView, this.mediaLink, -1);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaFile = new File(KowsarnetApplication.filesPath + getMediaName());
                // If the file is not stored yet, this shows the spinner and starts or pauses the
                // download; if it is stored, it plays the GIF straight from disk.
                if (!DownloadHelper.isDownloaded(getMediaName())) {
                    progressBar.setVisibility(VISIBLE);
                    playButton.setVisibility(INVISIBLE);
                    toggleDownload(context, getMediaLink(), getMediaName());
                } else {
                    showGif();
                }
            }
        });
    }

    // Shows download progress posted for this view's post and media
    @SuppressWarnings("FieldCanBeLocal")
    private Object eventSubscriber = new Object() {
        public void onEvent(ListRequest request) {
            switch (request.getMode()) {
                case EDIT:
                    // The getters are read as follows: getPage is the download id, getSize the
                    // post id to match, getCount the maximum and getTotal the progress. The postId
                    // check separates several media of one post; for example, events for "16" are
                    // ignored by the view bound to "15".
                    if (request.getItem() != null && request.getItem().getId() == post.getId()
                            && request.getSize() == postId) {
                        downloadProgressBar.setVisibility(VISIBLE);
                        // Adopting the event's id lets a later tap pause the download even when
                        // this instance did not start it.
                        downloadId = request.getPage();
                        downloadProgressBar.setMax(request.getCount());
                        downloadProgressBar.setProgress(request.getTotal());
                    }
                    break;
            }
        }
    };

    /**
     * Builds the URI of filesPath plus the media name; true is used for the open intent and false
     * for the download target path.
     */
    public Uri getMediaUri(boolean forView) {
        String fname = KowsarnetApplication.filesPath + getMediaName();
        File m_file = new File(fname);
        Uri contentUri;

        if (forView) {
            contentUri = NavigationUtils.getFileUri(context, m_file, true);
        } else {
            contentUri = NavigationUtils.getFileUri(context, m_file, false);
        }

        return contentUri;
    }

    /**
     * Connects FileDownloader callbacks to this view's overlays and progress bar, and supplies
     * DownloadTask items through create.
     */
    private class DownloadListener extends com.liulishuo.filedownloader.notification.FileDownloadNotificationListener {
        public DownloadListener() {
            super(listeners);
        }

        @Override
        public void destroyNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.destroyNotification(task);
            if (notificationManager != null)
                notificationManager.cancel(notificationId);
            // Clearing the id makes the next tap start a new download rather than pause.
            downloadId = 0;

        }

        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.completed(task);
            if (notificationManager != null)
                notificationManager.cancel(notificationId);
            // Plays the downloaded file and then fills the bar to 100 of 100.
            showGif();
            downloadProgressBar.setIndeterminate(false);
            downloadProgressBar.setMax(100);
            downloadProgressBar.setProgress(100);
        }

        @Override
        public void addNotificationItem(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.addNotificationItem(task);
        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // Restores the play button so the user can retry, resets the bar and posts the
            // separate error notification.
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(VISIBLE);
            downloadProgressBar.setIndeterminate(false);
            downloadProgressBar.setProgress(0);
            showErrorNotification();
        }


        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            // The bar stays indeterminate until the first progress callback switches it back.
            downloadProgressBar.setIndeterminate(true);
        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            downloadProgressBar.setIndeterminate(false);
        }

        @Override
        protected boolean interceptCancel(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.notification.BaseNotificationItem downloadTaskAdapter) {
            return true;
        }

        @Override
        protected boolean disableNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
            return super.disableNotification(task);
        }

        @Override
        protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
            return new DownloadTask(task.getId(), getMediaName(), getMediaName());
        }
    }
}
