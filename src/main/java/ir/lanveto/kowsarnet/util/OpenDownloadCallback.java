/*
 * Completes a downloadAndOpen request. Failure shows a retry dialog wired to OpenRetryListener and
 * posts an ADD event. Success builds a Uri for the saved file and passes it to
 * ShareHelper.shareImage, falling back to a download-completed message when no activity can take
 * it. The progress dialog is dismissed at the end unless the download was cancelled.
 */
package ir.lanveto.kowsarnet.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.ProgressDialog;

import java.io.File;
import java.util.concurrent.CancellationException;

class OpenDownloadCallback implements FutureCallback<File> {

    final Context context;
    final String url;
    final CharSequence displayName;
    final long size;
    final CharSequence fileName;
    final ProgressDialog dialog;

    OpenDownloadCallback(Context context, String url, CharSequence displayName, long size, CharSequence fileName, ProgressDialog dialog) {
        this.context = context;
        this.url = url;
        this.displayName = displayName;
        this.size = size;
        this.fileName = fileName;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception e, File file) {

        if (e != null) {

            // Cancellation comes from dismissing the progress dialog, so nothing more is shown.
            if (e instanceof CancellationException)
                return;

            DialogInterface.OnClickListener listener = new OpenRetryListener(this);
            // This local dialog shadows the progress-dialog field only within this block.
            final ButtonAlertDialog dialog = AlertDialogs.showConfirmDialogById(context, R.string.downloading_failed, listener);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.retry), listener, context.getResources().getColor(R.color.alert_dialog_btn_color));
            dialog.show();
            DownloadHelper.postAddEvent();

        } else {
            // Rebuilt from filesPath and fileName rather than taken from file, so it names the
            // saved file only while filesPath is unchanged since the download started.
            String url = KowsarnetApplication.filesPath + fileName;
            File destination = new File(url);
            try {
                Uri imageUri = NavigationUtils.getFileUri(context, destination, true);
                ShareHelper.shareImage(context, imageUri, null);
            } catch (ActivityNotFoundException exception) {
                AlertDialogs.showMessageDialog(context, context.getString(R.string.download_completed)).show();
            }
        }
        dialog.dismiss();
    }
}
