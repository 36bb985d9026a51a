/*
 * Downloads and installs a new app version while showing progress. Each time the dialog is shown
 * it binds UpdateService, and on connection it registers a download listener and starts the
 * download from the version's URL. Completion opens the package installer and closes the dialog
 * and its activity. On error it either dismisses and posts an EventBus event when write permission
 * is missing, or shows a retry dialog. Cancelling from either dialog records the version as
 * ignored, then kills the app for a forced update or marks the version check done.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ContentEvent;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import app.loading.DownloadListener;

import java.io.File;

public class UpdateDialog extends ProgressDialog {

    /**
     * Used for strings, the installer intent, the permission check, and finishing the activity
     * when it is one.
     */
    private Context context;
    private AppVersion versionInfo;
    private UpdateService updateService;
    /**
     * Built lazily by showRetryDialog and kept, so repeated errors reuse one retry dialog.
     */
    private MessageDialog messageDialog;

    public UpdateDialog(Context context, AppVersion versionInfo) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert, true);

        this.context = context;
        this.versionInfo = versionInfo;

        // A forced update shows one message and an optional update another.
        int resId = versionInfo.isUpdateForce() ?
                R.string.message_receive_new_version : R.string.notification_receive_new_version;

        setMessage(context.getString(resId));
        // Stays indeterminate until the first progress or completion callback arrives.
        setIndeterminate2(true);
        setTypeface2(AppUtils.getDefaultTypeface());
        setCancelable(false);

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Stops the download only if the service has connected; before that
                        // nothing is running here to cancel.
                        if (updateService != null)
                            updateService.cancel();

                        AppSettings.getInstance().setUpdateLastIgnoredVersion(versionInfo);

                        // A forced update cannot be skipped, so cancelling ends the app instead of
                        // dismissing.
                        if (versionInfo.isUpdateForce())
                            AlertDialogs.killApp();
                        else {
                            UpdateChecker.getInstance().setVersionChecked();
                            dismiss();
                        }
                    }
                }, this.context.getResources().getColor(R.color.alert_dialog_btn_color));
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            updateService = ((UpdateService.LocalBinder) binder).getService();
            // The listener is set before download starts, so the first callbacks already reach
            // this dialog.
            updateService.setListener(new DownloadListener() {
                @Override
                public void onComplete(File file) {
                    try {
                        setIndeterminate2(false);
                        setProgress2(100);

                        // Below API 24 a plain file URI is used; from 24 on FileUtils builds the
                        // URI the installer gets, with read access granted by the flag below.
                        Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file) : FileUtils
                                .getUriForFile(context, file);

                        Intent viewIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        // The new-task flag lets the intent start even when the context is not an
                        // activity.
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(viewIntent);

                        // The dialog closes and, when the context is an activity, that activity
                        // finishes, leaving the installer in front.
                        dismiss();
                        if (context instanceof Activity)
                            ((Activity) context).finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onProgress(long downloadedBytes, long totalBytes) {
                    setIndeterminate2(false);

                    // Multiplies before dividing to keep integer precision, e.g. 5,242,880 of
                    // 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25; the product is a long,
                    // so it does not overflow before the cast.
                    int userProgress = (int) (downloadedBytes * 100 / totalBytes);
                    if (UpdateDialog.this.isShowing())
                        setProgress2(userProgress);
                }

                @Override
                public void onError() {
                    try {
                        // Without write permission no retry is offered: the dialog closes and an
                        // ADD ContentEvent is posted on the default EventBus.
                        if (!NavigationUtils.hasWriteStoragePermission(context)) {
                            if (isShowing())
                                dismiss();
                            EventBus.getDefault().post(
                                    new ContentEvent(EventType.ADD));
                        }
                        else
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the handler, so the dismissal and retry dialog
                                    // happen on its thread; retry is skipped once the version
                                    // check is already marked done, e.g. after a cancel.
                                    if (UpdateDialog.this.isShowing())
                                        UpdateDialog.this.dismiss();

                                    try {
                                        if (!UpdateChecker.getInstance().isVersionChecked())
                                            showRetryDialog();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            updateService.download(versionInfo.getDownloadUrl());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Shown after a download error. Its positive button dismisses it and reopens the update prompt
     * for the same version, while its negative button cancels the same way as the main dialog's
     * cancel button.
     */
    private void showRetryDialog() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
            messageDialog.setCancelable(false);
            messageDialog.setMessage(context.getString(R.string.message_receive_new_version_fail));
            messageDialog.setTypeface2(AppUtils.getDefaultTypeface());
            messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.retry),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // wait while the previous download is still running
                                        while (updateService.isDownloading())
                                            Thread.sleep(50);

                                        // Reopens the update prompt for the same version once the
                                        // earlier download has ended.
                                        UpdateChecker.getInstance().showUpdatePrompt(context,
                                                versionInfo, false);

                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, context.getResources().getColor(R.color.alert_dialog_btn_color));

            messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Records the version as ignored before dismissing, as the main cancel
                            // button does.
                            AppSettings.getInstance().setUpdateLastIgnoredVersion(versionInfo);

                            dialogInterface.dismiss();

                            if (versionInfo.isUpdateForce())
                                AlertDialogs.killApp();
                            else
                                UpdateChecker.getInstance().setVersionChecked();
                        }
                    }, context.getResources().getColor(R.color.alert_dialog_btn_color));
        }

        // Keeps the reused dialog from being shown twice when errors repeat.
        if (!messageDialog.isShowing())
            messageDialog.show();
    }

    /**
     * Closes the progress dialog and the retry dialog, whichever of them are showing.
     */
    public void dismissAll() {
        if (isShowing())
            dismiss();
        if (messageDialog != null && messageDialog.isShowing())
            messageDialog.dismiss();
    }

    @Override
    public void onPrepareShow() {
        super.onPrepareShow();
        // Binds on every show, which starts the connection that triggers the download; the base
        // show skips this while the dialog is already showing.
        UpdateService.bind(serviceConnection);
    }
}
