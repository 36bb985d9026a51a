/*
 * Shows an image attachment as a sized thumbnail with a name. Tapping the view downloads the
 * attachment into the app's files folder, and tapping again pauses the download. bind must run
 * first, since the link, file name, MIME type and size it stores feed toggleDownload, getFileUri
 * and the notifications. The FileDownloader task reports to AttachmentDownloadListener, whose
 * create makes a DownloadNotificationTask. That item's show posts the progress notification and a
 * PagedListRequest event on the default EventBus, where eventListener listens. On completion the
 * file is opened with an ACTION_VIEW intent, and a completion notification replaces the progress
 * one.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.CancelNotificationReceiver;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.PagedListRequest;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.DownloadHelper;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.RespectiveImageView;

import java.io.File;
import java.io.IOException;

public class ImageAttachmentView extends LinearLayout {
	private RespectiveImageView thumbnail;
	private Context context;
	private AttachmentDownloadListener downloadListener;
	private ProgressBar progressBar;
	private String uri;
	/**
	 * Zero means this view holds no download, and toggleDownload then starts one. It is reset to 0
	 * by a second tap or by the listener's destroyNotification callback. onEvent can also set it from a download
	 * started elsewhere.
	 */
	private int downloadTaskId = 0;
	/**
	 * Holds the notification items by task id for AttachmentDownloadListener, which receives it in
	 * its constructor.
	 */
	private final com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<DownloadNotificationTask> downloadTasks = new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>();
	private String name;
	private String fileName;
	private String mimeType;
	private String type;
	/**
	 * Shared by showCompletedNotification and showErrorNotification; each call overwrites them.
	 */
	PendingIntent contentIntent;
	NotificationCompat.Builder notificationBuilder;
	private CharSequence title;
	private long totalSize;
	private int attachmentId;
	private TextView nameView;
	private Post item;
	private NotificationManager notificationManager;
	/**
	 * notificationManager and this id are only set once DownloadNotificationTask.show has run. Until
	 * then both listener callbacks skip their cancel calls.
	 */
	private int progressNotificationId;

	public ImageAttachmentView(Context context) {
		this(context, null);
	}

	private String getMediaLink() {
		return getUri();
	}

	private void showCompletedNotification() {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = getFileUri(true);
		String mimeType = this.mimeType == null ? "*/*" : this.mimeType;
		intent.setDataAndType(uri, mimeType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		contentIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext());
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
		notificationBuilder.setContentTitle(fileName);
		notificationBuilder.setContentText(context.getResources().getString(R.string.download_progress_completed));
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
		notificationBuilder.setLargeIcon(icon);
		NotificationManager notificationManager =
				(NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(attachmentId, notificationBuilder.build());
	}

	/**
	 * Uses the same notification id as the completed one; its content intent carries no action or
	 * data.
	 */
	private void showErrorNotification() {

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.ic_launcher);
		Intent intent = new Intent();
		contentIntent = PendingIntent.getActivity(KowsarnetApplication.getAppContext(), 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder = NavigationUtils.createSilentNotificationBuilder(getContext());
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
		notificationBuilder.setContentTitle(fileName);
		notificationBuilder.setContentText(context.getResources().getString(R.string.download_progress_error));
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
		notificationBuilder.setLargeIcon(icon);
		notificationBuilder.build();
		NotificationManager notificationManager =
				(NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(attachmentId, notificationBuilder.build());
	}

	/**
	 * Concatenates title and type with nothing between them, so any dot must already be part of
	 * one of them; a null title becomes the text null.
	 */
	public String getImageName() {
		return getTitle() + getType();
	}


	public String getMimeType() {
		return mimeType;
	}

	public String getName() {
		return name;
	}

	public CharSequence getTitle() {
		return title;
	}

	public String getType() {
			return type;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Builds the path by appending the image name directly to KowsarnetApplication.filesPath. If
	 * the result does not resolve inside that folder, only the last name element is kept: a name
	 * such as ../x.jpg resolves to the parent folder and is replaced by x.jpg in the files folder.
	 * forReading is passed through to NavigationUtils.getFileUri.
	 */
	public Uri getFileUri(boolean forReading) {
		String path = (KowsarnetApplication.filesPath + getImageName());
		File file = new File(path);
		if (!isInsideFilesPath(file)) {
			file = new File(KowsarnetApplication.filesPath + new File(getImageName()).getName());
		}
		return NavigationUtils.getFileUri(context, file, forReading);
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The target must start with
	 * the base plus a separator, so a sibling folder whose name merely starts with the base name
	 * does not count as inside. Any IOException counts as outside.
	 */
	private static boolean isInsideFilesPath(File file) {
		try {
			String base = new File(String.valueOf(KowsarnetApplication.filesPath)).getAbsoluteFile().getCanonicalPath();
			String target = file.getAbsoluteFile().getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A zero id starts a new task that writes to the path of getFileUri(false) and reports to
	 * downloadListener. The id returned by start is kept, so the next tap pauses that task and
	 * clears the id. The progress bar is shown in both cases.
	 */
	public void toggleDownload() {
		if (app.api.ApiUrls.debugMode)
			Log.e("LOG", "ImageAttachmentView url: " + getMediaLink());

		progressBar.setVisibility(VISIBLE);
		if (downloadTaskId == 0) {
			com.liulishuo.filedownloader.BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(getMediaLink());
			task.setPath(getFileUri(false).getPath());
			task.setListener(downloadListener);
			downloadTaskId = task.start();
		} else {
			com.liulishuo.filedownloader.FileDownloader.getImpl().pause(downloadTaskId);
			downloadTaskId = 0;
		}
	}

	/**
	 * The same url feeds the thumbnail and later the download. name is stored both as name and as
	 * fileName, the title of the notifications. Returns this so calls can be chained.
	 */
	public ImageAttachmentView bind(
			CharSequence title, String url, int attachmentId, int width, int height, String type, String name, String mimeType, long total) {
		nameView.setText(title);
		thumbnail.setImageSize(width, height);
		ImageLoader.loadImage(context, thumbnail, url, -1);
		this.uri = url;
		this.name = name;
		this.fileName = name;
		this.mimeType = mimeType;
		this.type = type;
		this.title = title;
		this.totalSize = total;
		this.attachmentId = attachmentId;
		return this;
	}

	public ImageAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Registered here as well as on attach, so events arrive from construction on.
		de.greenrobot.event.EventBus.getDefault().register(eventListener);
		downloadListener = new AttachmentDownloadListener();
		inflate(context, R.layout.image_attachment_view, this);
		thumbnail = (RespectiveImageView)findViewById(R.id.attachment_image);
		nameView = (TextView)findViewById(R.id.attachment_name);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		setOnClickListener(clickListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The check keeps the listener from being registered twice, since the constructor has
		// already registered it before the first attach; after a detach it is registered again
		// here.
		if (!de.greenrobot.event.EventBus.getDefault().isRegistered(eventListener)) {
			de.greenrobot.event.EventBus.getDefault().register(eventListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops the bus from calling into a view that is no longer shown.
		de.greenrobot.event.EventBus.getDefault().unregister(eventListener);
		super.onDetachedFromWindow();
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleDownload();
		}
	};
	private Object eventListener = new Object() {
		public void onEvent(PagedListRequest event) {
			switch (event.getMode()) {
				case EDIT:
					if (event.getItem() != null && item != null && event.getItem().getId() == item.getId() &&
							event.getSize() == attachmentId) {
						progressBar.setVisibility(VISIBLE);
						// Fields are read as download id (page), progress (total) and maximum
						// (count), the order show fills them in. Adopting the id makes the next tap
						// take the else branch of toggleDownload.
						downloadTaskId = event.getPage();
						progressBar.setMax(event.getCount());
						progressBar.setProgress(event.getTotal());
					}
					break;
			}
		}
	};
	/**
	 * Links FileDownloader callbacks to this view's progress bar, download id and notifications.
	 * Most callbacks call the base implementation first.
	 */
	private class AttachmentDownloadListener extends com.liulishuo.filedownloader.notification.FileDownloadNotificationListener {

		public AttachmentDownloadListener() {
			super(downloadTasks);
		}
		@Override
		protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable ex) {
			super.error(task, ex);
			// On error, posts DownloadHelper's add event, leaves the bar determinate and posts the
			// error notification.
			DownloadHelper.postAddEvent();
			progressBar.setIndeterminate(false);
			showErrorNotification();
		}

		@Override
		public void addNotificationItem(com.liulishuo.filedownloader.BaseDownloadTask task) {
			super.addNotificationItem(task);
		}

		@Override
		protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
			// Title and description are both the file name, or attachmentId as text when the name
			// is null or empty: with no name and attachmentId 42, the item reads 42.
			DownloadNotificationTask download = new DownloadNotificationTask(task.getId(),
					fileName != null && !fileName.equals("") ? fileName : String.valueOf(attachmentId),
					fileName != null && !fileName.equals("") ? fileName : String.valueOf(attachmentId));
			return download;
		}

		/**
		 * Returns true for every task; destroyNotification and completed below cancel the posted
		 * progress notification themselves through progressNotificationId.
		 */
		@Override
		protected boolean interceptCancel(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.notification.BaseNotificationItem info) {
			return true;
		}

		@Override
		protected boolean disableNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
			return super.disableNotification(task);
		}
		@Override
		protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
			super.progress(task, soFarBytes, totalBytes);
			// progress switches the bar to determinate. pending switches it back to indeterminate.
			progressBar.setIndeterminate(false);
		}

		@Override
		protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
			super.pending(task, soFarBytes, totalBytes);
			progressBar.setIndeterminate(true);
		}

		@Override
		public void destroyNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
			super.destroyNotification(task);
			if (notificationManager != null) {
				notificationManager.cancel(progressNotificationId);
			}
			downloadTaskId = 0;
		}

		@Override
		protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
			super.completed(task);
			// The completion notification appears only if show had already posted a progress
			// notification.
			if (notificationManager != null) {
				notificationManager.cancel(progressNotificationId);
				showCompletedNotification();
			}
			// The bar is forced full at 100 of 100, whatever the byte counts were.
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			progressBar.setProgress(100);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(getFileUri(true), mimeType == null ? "*/*" : mimeType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Opening fails when no installed app handles the file's type; the exception is caught
			// and a toast is shown instead, and the download stays complete.
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				AppUtils.showLongToastRes(context, R.string.no_app_for_start_intent).show();
				e.printStackTrace();
			}
		}
	}
	/**
	 * Per-download notification. Each show call rewrites its text and progress and re-posts the
	 * matching PagedListRequest event.
	 */
	public class DownloadNotificationTask extends com.liulishuo.filedownloader.notification.BaseNotificationItem {
		/**
		 * Separate from the outer builder; it is built once here and updated by every show call.
		 */
		NotificationCompat.Builder notificationBuilder;

		private DownloadNotificationTask(int id, String filename, String text) {
			super(id, filename, text);
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.ic_launcher);
			// Swiping the notification away sends this broadcast to CancelNotificationReceiver,
			// with downloadTaskId as text in the action, read as this constructor runs.
			Intent cancelIntent = new Intent(context, CancelNotificationReceiver.class).setAction(String.valueOf(downloadTaskId));
			PendingIntent giveUpCanceledIntent = PendingIntent.getBroadcast(context, 0,
					cancelIntent, 0);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(getFileUri(true), mimeType == null ? "*/*" : mimeType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			PendingIntent.getActivity(context, 0 /* Request code */, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder = NavigationUtils.createSilentNotificationBuilder(ImageAttachmentView.this.getContext());
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
			notificationBuilder.setContentTitle(getTitle());
			notificationBuilder.setContentText(text);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
			notificationBuilder.setDeleteIntent(giveUpCanceledIntent);
			notificationBuilder.setLargeIcon(icon);
		}

		@Override
		public void show(boolean isOver, int status, boolean isFirst) {
			// getDesc is the text given at creation, the file name or attachment id, so the status
			// word is appended to it afresh on every call. A status not in the switch, such as 2
			// or 4, appends nothing.
			String text = getDesc();
			// status codes as reported by the download library
			switch (status) {
				case -4:
					text += " " + context.getResources().getString(R.string.download_progress_warn);
					break;
				case 1:
					text += " " + context.getResources().getString(R.string.download_progress_pending);
					break;
				case 3:
					text += " " + context.getResources().getString(R.string.download_progress_progress);
					break;
				case -2:
					text += " " + context.getResources().getString(R.string.download_progress_paused);
					break;
				case -3:
					text += " " + context.getResources().getString(R.string.download_progress_completed);
					break;
				case -1:
					text += " " + context.getResources().getString(R.string.download_progress_error);
					break;
				case 5:
					text += " " + context.getResources().getString(R.string.download_progress_retry);
					break;
				case 6:
					text += " " + context.getResources().getString(R.string.download_progress_started);
					break;
			}
			notificationBuilder.setContentTitle(getTitle());
			notificationBuilder.setContentText(text);
			// The ticker text is set only once the download is over.
			if (isOver)
				notificationBuilder.setTicker(text);

			// When getTotal() is not positive, the size given to bind is the maximum. The (int) cast
			// keeps only the low 32 bits, so sizes above Integer.MAX_VALUE wrap. The bar is
			// indeterminate on every call except the first.
			notificationBuilder.setProgress(getTotal() > 0 ? getTotal() : (int)totalSize, getSofar(), !isFirst);
			de.greenrobot.event.EventBus.getDefault().post(new PagedListRequest(downloadTaskId, attachmentId,
					getSofar(), getTotal() > 0 ? getTotal() : (int)totalSize, item, EventType.EDIT));
			// Kept so the listener's destroyNotification and completed callbacks can cancel this notification.
			notificationManager = getManager();
			progressNotificationId = getId();
			// Posts under the item's id, the download task id given in create, rather than
			// attachmentId, so the progress and completed notifications for one attachment are
			// separate entries.
			notificationManager.notify(getId(), notificationBuilder.build());
		}
	}
}
