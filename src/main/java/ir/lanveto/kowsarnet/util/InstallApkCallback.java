/*
 * Completes a downloadApk request. Failure shows a retry dialog wired to InstallRetryListener and
 * posts an ADD event. Success starts an ACTION_VIEW intent typed as an Android package archive so
 * an installer can take the file. When no activity handles it, a download-completed message is
 * shown instead, and the progress dialog is dismissed at the end unless the download was
 * cancelled.
 */
package ir.lanveto.kowsarnet.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.ProgressDialog;

import java.io.File;
import java.util.concurrent.CancellationException;

class InstallApkCallback implements FutureCallback<File> {

    final Context context;
    final String url;
    final CharSequence displayName;
    final CharSequence appName;
    final ProgressDialog dialog;

    InstallApkCallback(Context context, String url, CharSequence displayName, CharSequence appName, ProgressDialog dialog) {
        this.context = context;
        this.url = url;
        this.displayName = displayName;
        this.appName = appName;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception e, File file) {

        if (e != null) {

            // The dismiss listener cancels the future, so the progress dialog is already gone and
            // no retry is offered.
            if (e instanceof CancellationException)
                return;

            DialogInterface.OnClickListener listener = new InstallRetryListener(this);
            final ButtonAlertDialog dialog = AlertDialogs.showConfirmDialogById(context, R.string.downloading_failed, listener);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.retry), listener, context.getResources().getColor(R.color.alert_dialog_btn_color));
            dialog.show();

            DownloadHelper.postAddEvent();

        } else {
            Intent promptInstall;
            // From API 24 the intent also grants read permission on the Uri to the receiving app;
            // otherwise both branches build the same intent. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work when context is not an Activity.
            if (Build.VERSION.SDK_INT >= 24) {
                promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(NavigationUtils.getFileUri(context, file, true), "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(NavigationUtils.getFileUri(context, file, true), "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            try {
                context.startActivity(promptInstall);
            } catch (ActivityNotFoundException exception) {
                AlertDialogs.showMessageDialog(context, context.getString(R.string.download_completed)).show();
            }
        }

        // Refers to the progress-dialog field; the local dialog from the failure branch is out of
        // scope here.
        dialog.dismiss();
    }
}
