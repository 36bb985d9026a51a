/*
 * Shows one downloadable attachment of a post as a row with name, size, download count, icon and
 * progress bar, and runs its download through the FileDownloader library. A tap on the row or on
 * the start button calls toggleDownload, which either starts a task writing to the path from
 * getFileUri or pauses the running one; downloadId holds the running task id, and 0 means no task.
 * The library calls DownloadCallback, which creates a DownloadNotification for each task. Each
 * show call on that item updates the system notification and posts an ActionRequestEvent on
 * EventBus. Every attached view receives that event and moves its own progress bar when the post
 * id and item id match. bind must be called before a download starts or an event arrives, because
 * the download, the file path and the event matching all read the fields it stores.
 */
package ir.lanveto.kowsarnet.view;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.ApiUrls;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.CancelNotificationReceiver;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.ActionRequestEvent;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.DownloadHelper;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import java.io.File;
import java.io.IOException;

public class FileAttachmentView extends LinearLayout {
    /**
     * Id the library returned for the running task; 0 means none is running. toggleDownload,
     * cancelDownload, deleteDownloadedFile and destroyNotification reset it to 0.
     */
    private int downloadId = 0;
    /**
     * Copied from the notification item on each show call and null until the first one, so
     * completed and destroyNotification only cancel the progress notification once it has been
     * shown.
     */
    private NotificationManager notificationManager;
    /**
     * System notification id of the progress item, copied in show along with the manager and also
     * sent in each progress event.
     */
    private int notificationId;
    PendingIntent contentIntent;
    private String url;
    private String name;
    private CharSequence title;
    private String mimeType;
    private String fileName;
    private String type;
    private int itemId;
    /**
     * Size in bytes from bind; show uses it as the progress maximum when the library reports no
     * total.
     */
    private long size;
    private final DownloadCallback downloadCallback;
    /**
     * Holds the notification items the library listener manages; DownloadCallback hands it to its
     * super constructor.
     */
    private final com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<DownloadNotification> downloadListeners = new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>();
    private TextView nameView;
    private TextView sizeView;
    private TextView countView;
    private ImageView iconView;
    private LinearLayout sizeLayout;
    private ProgressBar progressBar;
    private Context context;
    private Post post;
    /**
     * A tap anywhere on the row behaves like the start button.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleDownload();
        }
    };

    /**
     * Notification item the library asks for through DownloadCallback.create. Its constructor
     * prepares the builder once, and show refreshes the text and progress on every state change.
     */
    public class DownloadNotification extends com.liulishuo.filedownloader.notification.BaseNotificationItem {

        private DownloadNotification(int id, String path, String filename) {
            super(id, path, filename);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);

            // Dismissing the notification broadcasts to CancelNotificationReceiver with downloadId
            // as the action text, read at the moment the item is created.
            Intent completedIntent = new Intent(FileAttachmentView.this.context, CancelNotificationReceiver.class).setAction("" + downloadId);
            PendingIntent piIntent = PendingIntent.getBroadcast(FileAttachmentView.this.context, 0, completedIntent, 0);

            Intent mainIntent = new Intent();
            mainIntent.setAction(android.content.Intent.ACTION_VIEW);
            mainIntent.setDataAndType(getFileUri(true), !getMimeType().equals("") ?
                    getMimeType() : "*/*");
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the app that opens the file read its URI.
            mainIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With request code 0 and FLAG_UPDATE_CURRENT, an equal intent built later updates
            // this PendingIntent instead of creating a second one.
            contentIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext());
            // -2 is the lowest notification priority, so the progress notification stays
            // unobtrusive.
            notificationBuilder.setPriority(-2);
            notificationBuilder.setContentTitle(getTitle());
            notificationBuilder.setContentText(filename);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.mipmap.ic_download_white);
            notificationBuilder.setDeleteIntent(piIntent);
            notificationBuilder.setLargeIcon(icon);
        }


        @Override
        public void show(boolean showTicker, int notificationState, boolean isPrivate) {
            // Starts from the item's description and appends the status string picked by the
            // library's state code; a code not listed here adds nothing.
            String contentText = getDesc();
            // status code of the download task
            switch (notificationState) {
                case -3:
                    contentText += " " + context.getResources().getString(R.string.download_progress_completed);
                    break;
                case -2:
                    contentText += " " + context.getResources().getString(R.string.download_progress_paused);
                    break;
                case -4:
                    contentText += " " + context.getResources().getString(R.string.download_progress_warn);
                    break;
                case -1:
                    contentText += " " + context.getResources().getString(R.string.download_progress_error);
                    break;
                case 3:
                    contentText += " " + context.getResources().getString(R.string.download_progress_progress);
                    break;
                case 6:
                    contentText += " " + context.getResources().getString(R.string.download_progress_started);
                    break;
                case 1:
                    contentText += " " + context.getResources().getString(R.string.download_progress_pending);
                    break;
                case 5:
                    contentText += " " + context.getResources().getString(R.string.download_progress_retry);
                    break;
            }

            notificationBuilder.setContentTitle(getTitle());
            notificationBuilder.setContentText(contentText);
            if (showTicker) {
                notificationBuilder.setTicker(contentText);
            }
            // When the library reports a total of 0 or less, the bind size truncated to int is
            // used instead; for example, total 0 and size 5242880 give max 5242880.
            int max = getTotal() > 0 ? getTotal() : (int) size;
            // The bar is drawn indeterminate whenever isPrivate is false.
            notificationBuilder.setProgress(max, getSofar(), !isPrivate);
            // Broadcasts progress so that every attached FileAttachmentView can match it in
            // eventListener, including the view that started the download.
            ActionRequestEvent event = new ActionRequestEvent(downloadId,
                    notificationId, itemId, getSofar(), max, post, EventType.EDIT);
            de.greenrobot.event.EventBus.getDefault().post(event);

            // Stored so that DownloadCallback can cancel this notification on completion or
            // destroy.
            notificationManager = getManager();
            notificationId = getId();

            notificationManager.notify(getId(), notificationBuilder.build());
        }
    }

    /**
     * The storage path is filesPath plus title plus type; for example, "report" and ".pdf" give
     * filesPath + "report.pdf". If that path resolves outside the files directory, separators and
     * ".." are replaced by underscores so the file lands directly inside it; for example,
     * "../x.pdf" becomes "___x.pdf". Download, opening and deletion all use this path, with true
     * for intent URIs and false for file paths.
     */
    public Uri getFileUri(boolean fullyQualifiedUri) {
        String imagePath = KowsarnetApplication.filesPath + getImageName();
        File file = new File(imagePath);
        if (!isInsideFilesPath(file)) {
            String flatName = getImageName().replace('/', '_').replace('\\', '_').replace("..", "__");
            file = new File(KowsarnetApplication.filesPath + flatName);
        }
        return NavigationUtils.getFileUri(context, file, fullyQualifiedUri);
    }

    private boolean isInsideFilesPath(File file) {
        // Appending "x" and taking the parent gives the directory filesPath names: filesPath
        // itself when it ends in a separator, otherwise its parent.
        File base = new File(KowsarnetApplication.filesPath + "x").getAbsoluteFile().getParentFile();
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as files2 from matching a base named
            // files.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Library listener attached to each started task; its callbacks drive the progress bar, the
     * notifications and, on success, opening the file.
     */
    private class DownloadCallback extends com.liulishuo.filedownloader.notification.FileDownloadNotificationListener {


        public DownloadCallback() {
            super(downloadListeners);
        }

        // the download has finished: show the completed notification and open the file
        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask) {
            // The progress notification is known only after a show call; once it exists, it is
            // replaced by the completed notification, which is posted under itemId.
            super.completed(baseDownloadTask);

            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
                showCompletedNotification();
            }

            // Shows the bar as full whatever progress was last reported.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(100);

            final Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(getFileUri(true), !getMimeType().equals("") ?
                    getMimeType() : "*/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Opening fails when no app handles the type; the user then gets a toast instead of a
            // crash.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                AppUtils.showLongToastRes(context, R.string.no_app_for_start_intent).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            super.pending(baseDownloadTask, soFarBytes, totalBytes);
            // The bar spins while the task waits in the queue.
            progressBar.setIndeterminate(true);
        }

        @Override
        public void addNotificationItem(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask) {
            super.addNotificationItem(baseDownloadTask);
        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            super.progress(baseDownloadTask, soFarBytes, totalBytes);
            progressBar.setIndeterminate(false);
        }

        // the download has failed
        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            DownloadHelper.postAddEvent();
            progressBar.setIndeterminate(false);
            // Error text is posted under itemId, replacing any earlier completed or error
            // notification for this attachment.
            showErrorNotification();
        }

        // builds the notification item for a task
        @Override
        protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // Uses the file name, or the item id as text when the name is null or empty, for both
            // text arguments of the item.
            return new DownloadNotification(task.getId(),
                    fileName != null && !fileName.equals("") ? fileName : String.valueOf(itemId),
                    fileName != null && !fileName.equals("") ? fileName : String.valueOf(itemId));
        }

        @Override
        public void destroyNotification(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask) {
            super.destroyNotification(baseDownloadTask);

            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }

            // Lets the next tap start a new task instead of pausing one.
            downloadId = 0;
        }

        @Override
        protected boolean disableNotification(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask) {
            return super.disableNotification(baseDownloadTask);
        }

        @Override
        protected boolean interceptCancel(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.notification.BaseNotificationItem otherTaskData) {
            // Returning true keeps the library from cancelling the item's notification itself;
            // destroyNotification above cancels it through the stored manager.
            return true;
        }
    }
    androidx.core.app.NotificationCompat.Builder notificationBuilder;

    /**
     * Builds a notification that opens the downloaded file with the same VIEW intent used in
     * completed. Posting it under itemId means each attachment keeps at most one completed or
     * error notification.
     */
    private void showCompletedNotification() {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        final Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(true), !getMimeType().equals("") ?
                getMimeType() : "*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        contentIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext());
        notificationBuilder.setPriority(-2);
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setContentText(context.getResources().getString(R.string.download_progress_completed));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
        notificationBuilder.setLargeIcon(icon);

        notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(itemId, notificationBuilder.build());
    }

    /**
     * Same layout as the completed notification, but its content intent names no target; being
     * posted under itemId, it replaces an earlier completed or error notification for the same
     * item.
     */
    private void showErrorNotification() {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        Intent errIntent = new Intent();

        contentIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0, errIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext());
        notificationBuilder.setPriority(-2);
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setContentText(context.getResources().getString(R.string.download_progress_error));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(itemId, notificationBuilder.build());
    }

    /**
     * Resets the bar to 0, removes the file at the download path if it exists, and clears
     * downloadId so the next tap starts a fresh task.
     */
    public void deleteDownloadedFile() {
        progressBar.setProgress(0);

        File file = new File(getFileUri(false).getPath());
        if (file.exists()) {
            file.delete();
        }
        downloadId = 0;
    }

    public void cancelDownload() {
        // Only pauses when a task is running; otherwise it does nothing.
        if (downloadId != 0) {
            com.liulishuo.filedownloader.FileDownloader.getImpl().pause(downloadId);
            downloadId = 0;
        }
    }

    /**
     * Joins title and type; for example, "report" and ".pdf" give "report.pdf". A null or empty
     * part counts as empty text.
     */
    public String getImageName() {
        return getTitle() + getType();
    }

    public String getMimeType() {
        return mimeType != null && !mimeType.equals("") ? mimeType : "";
    }

    public String getName() {
        return name != null && !name.equals("") ? name : "";
    }

    public CharSequence getTitle() {
        return title != null && !title.equals("") ? title : "";
    }

    public String getType() {
        return type != null && !type.equals("") ? type : "";
    }

    public String getUri() {
        // Only spaces are encoded; for example, "my file.pdf" becomes "my%20file.pdf". url must
        // already be set by bind.
        String replace = url.replaceAll(" ", "%20");
        return replace;
    }

    /**
     * Starts a download when none is running and pauses it otherwise; the progress bar is shown
     * either way.
     */
    public void toggleDownload() {

        if (ApiUrls.debugMode) {
            Log.e("LOG", "FileAttachmentView url: " + getUri());
        }


        progressBar.setVisibility(VISIBLE);

        if (downloadId == 0) {
            com.liulishuo.filedownloader.BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(getUri());

            // Writes to the same path getFileUri resolves, so completion, opening and deletion all
            // find the file.
            task.setPath(getFileUri(false).getPath());
            task.setListener(downloadCallback);
            // Storing the returned id makes the next call pause this task.
            downloadId = task.start();
        } else {
            com.liulishuo.filedownloader.FileDownloader.getImpl().pause(downloadId);
            downloadId = 0;
        }

    }
    private View.OnClickListener onDelete = new View.OnClickListener() {
        @Override
        public void onClick( View view) {
            deleteDownloadedFile();
        }
    };
    private View.OnClickListener onStart = new View.OnClickListener() {
        @Override
        public void onClick( View view) {
            toggleDownload();
        }
    };
    private View.OnClickListener onPause = new View.OnClickListener() {
        @Override
        public void onClick( View view) {
            cancelDownload();
        }
    };

    public FileAttachmentView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registers, so this check prevents a second registration; after a
        // detach, it registers again.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(eventListener)) {
            de.greenrobot.event.EventBus.getDefault().register(eventListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        de.greenrobot.event.EventBus.getDefault().unregister(eventListener);
        super.onDetachedFromWindow();
    }

    private Object eventListener = new Object() {
        // Reacts only to EDIT events for this view's post, matched by post id and by the event
        // offset against itemId. It adopts the event's count as downloadId, so the next tap here
        // pauses instead of starting. post must be set by bind before such an event arrives.
        public void onEvent(ActionRequestEvent requestEvent) {
            switch (requestEvent.getAction()) {
                case EDIT:
                    if (requestEvent.getItem() != null &&
                            requestEvent.getItem().getId() == post.getId()
                            && requestEvent.getOffset() == itemId
                            ) {
                        progressBar.setVisibility(VISIBLE);
                        downloadId = requestEvent.getCount();
                        progressBar.setMax(requestEvent.getTotal());
                        progressBar.setProgress(requestEvent.getLimit());
                    }
                    break;
            }

        }
    };

    /**
     * Fills the labels and stores every value that the download and notifications read later. An
     * empty title hides the name, empty size text hides the size row, and a count of 0 or less
     * hides the counter. size is display text only, while sizeInBytes feeds the progress maximum.
     */
    public FileAttachmentView bind(CharSequence title, String url, int itemId, String size, int count,
                                   String icon, String type, String name, String mimeType, long sizeInBytes,
                                   Post post, String fileName) {

        if (title != null && !title.equals("")) {
            nameView.setText((title) + "");
        } else {
            nameView.setVisibility(GONE);
        }
        if (size != null && !size.equals("")) {
            sizeView.setText((size) + "");
            sizeLayout.setVisibility(VISIBLE);
        } else {
            sizeLayout.setVisibility(GONE);
        }
        if (count > 0) {
            countView.setText(count + "");
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(GONE);
        }
        // ic_file_attach is passed as the default image for the icon.
        ImageLoader.loadImage(context, iconView, icon, R.drawable.ic_file_attach);
        this.url = url;
        this.type = type;
        this.name = name;
        this.mimeType = mimeType;
        this.title = title;
        this.post = post;
        this.size = sizeInBytes;
        this.fileName = fileName;
        this.itemId = itemId;

        return this;
    }

    /**
     * Inflates the row layout into this view, wires the tap handlers and registers for progress
     * events immediately.
     */
    public FileAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        FileAttachmentView.inflate(context, R.layout.file_attachment_view, this);
        nameView = (TextView) findViewById(R.id.attachment_name);
        sizeView = (TextView) findViewById(R.id.attachment_size);
        countView = (TextView) findViewById(R.id.attachment_download_count);
        nameView.setTypeface(AppUtils.getDefaultTypeface());
        sizeView.setTypeface(AppUtils.getDefaultTypeface());
        countView.setTypeface(AppUtils.getDefaultTypeface());
        setOnClickListener(clickListener);
        iconView = (ImageView) findViewById(R.id.attachment_icon);
        sizeLayout = (LinearLayout) findViewById(R.id.ln_attachment_size);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Created after field initialisation, when downloadListeners, which its super constructor
        // takes, already exists.
        downloadCallback = new DownloadCallback();


        Button delete = (Button) findViewById(R.id.btn_delete);
        Button puse = (Button) findViewById(R.id.btn_puse);
        Button start = (Button) findViewById(R.id.btn_start);

        delete.setOnClickListener(onDelete);
        puse.setOnClickListener(onPause);
        start.setOnClickListener(onStart);

        de.greenrobot.event.EventBus.getDefault().register(eventListener);
    }

}
