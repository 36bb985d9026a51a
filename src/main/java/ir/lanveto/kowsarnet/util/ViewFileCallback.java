/*
 * Completes a downloadWithMimeType request. Failure shows a retry dialog wired to
 * ViewRetryListener and posts an ADD event. Success fills the bar and starts an ACTION_VIEW intent
 * on the returned file with the requested type, showing a download-completed message when no
 * activity handles it. The progress dialog is dismissed at the end unless the download was
 * cancelled.
 */
package ir.lanveto.kowsarnet.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.ProgressDialog;

import java.io.File;
import java.util.concurrent.CancellationException;

class ViewFileCallback implements FutureCallback<File> {

    final Context context;
    final String url;
    final CharSequence displayName;
    final String mimeType;
    final long size;
    final ProgressDialog dialog;

    ViewFileCallback(Context context, String url, CharSequence displayName, String mimeType, long size, ProgressDialog dialog) {
        this.context = context;
        this.url = url;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception e, File file) {

        if (e != null) {

            // A dismissed progress dialog cancels the future, so no retry prompt is shown.
            if (e instanceof CancellationException)
                return;

            DialogInterface.OnClickListener listener = new ViewRetryListener(this);
            // This local dialog shadows the progress-dialog field only inside this block; the
            // dismiss at the end closes the progress dialog.
            final ButtonAlertDialog dialog = AlertDialogs.showConfirmDialogById(context, R.string.downloading_failed, listener);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.retry), listener, context.getResources().getColor(R.color.alert_dialog_btn_color));
            dialog.show();

            DownloadHelper.postAddEvent();
        } else {
            // Sets the bar to 100 before the dialog is dismissed below.
            dialog.getProgressBar().setProgress(100);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (mimeType != null) {
                intent.setDataAndType(NavigationUtils.getFileUri(context, file, true), mimeType);
            } else {
                intent.setDataAndType(NavigationUtils.getFileUri(context, file, true), "*/*");
            }
            // NEW_TASK lets startActivity work from a non-activity context, and the read grant
            // lets the chosen viewer open the Uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                AlertDialogs.showMessageDialog(context, context.getString(R.string.download_completed)).show();
            }
        }
        dialog.dismiss();
    }
}
