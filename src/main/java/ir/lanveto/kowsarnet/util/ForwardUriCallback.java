/*
 * Completes a downloadWithSize request. On failure it shows a retry dialog wired to
 * ForwardRetryListener and posts an ADD event; on success it passes a Uri for the saved file to
 * DownloadHelper.listener when one is set. The progress dialog is dismissed at the end, except
 * after a cancellation.
 */
package ir.lanveto.kowsarnet.util;

import android.content.Context;
import android.content.DialogInterface;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ButtonAlertDialog;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.ProgressDialog;

import java.io.File;
import java.util.concurrent.CancellationException;

class ForwardUriCallback implements FutureCallback<File> {

    final DownloadHelper downloadHelper;
    final Context context;
    final String url;
    final CharSequence displayName;
    final String mimeType;
    final String size;
    final CharSequence fileName;
    final ProgressDialog dialog;

    ForwardUriCallback(DownloadHelper downloadHelper, Context context, String url, CharSequence displayName, String mimeType, String size, CharSequence fileName, ProgressDialog dialog) {
        this.downloadHelper = downloadHelper;
        this.context = context;
        this.url = url;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.fileName = fileName;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception e, File file) {

        if (e != null) {

            // Cancellation comes from the progress dialog's dismiss listener, so that dialog is
            // already closed and no retry prompt is wanted.
            if (e instanceof CancellationException)
                return;

            DialogInterface.OnClickListener listener = new ForwardRetryListener(this);
            // This local dialog shadows the progress-dialog field only inside this block; the
            // dismiss at the end still closes the progress dialog.
            final ButtonAlertDialog dialog = AlertDialogs.showConfirmDialogById(context, R.string.downloading_failed, listener);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.retry), listener, context.getResources().getColor(R.color.alert_dialog_btn_color));
            dialog.show();
            DownloadHelper.postAddEvent();

        } else {
            if (DownloadHelper.listener != null) {
                // The path is rebuilt from the current filesPath and fileName rather than taken
                // from file, so it matches only if filesPath is unchanged since the download
                // began.
                String url = KowsarnetApplication.filesPath + fileName;
                File destination = new File(url);
                DownloadHelper.listener.onUri(NavigationUtils.getFileUri(context, destination, true));
            }
        }
        dialog.dismiss();
    }
}
