/*
 * Completes a downloadAndView request. Failure shows a retry dialog wired to ViewerRetryListener
 * and posts an ADD event. Success builds a Uri for the saved file and opens it through
 * MediaOpener, showing a download-completed message when no activity handles it. The progress
 * dialog is dismissed at the end unless the download was cancelled.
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

class ViewerFileCallback implements FutureCallback<File> {

    final Context context;
    final String url;
    final CharSequence displayName;
    final long size;
    final CharSequence fileName;
    final ProgressDialog dialog;

    ViewerFileCallback(Context context, String url, CharSequence displayName, long size, CharSequence fileName, ProgressDialog dialog) {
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

            // A dismissed progress dialog cancels the future, so no retry prompt is shown.
            if (e instanceof CancellationException)
                return;

            DialogInterface.OnClickListener listener = new ViewerRetryListener(this);
            // This local dialog shadows the progress-dialog field only within this block.
            final ButtonAlertDialog dialog = AlertDialogs.showConfirmDialogById(context, R.string.downloading_failed, listener);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.retry), listener, context.getResources().getColor(R.color.alert_dialog_btn_color));
            dialog.show();
            DownloadHelper.postAddEvent();

        } else {
            // Built from the current filesPath plus fileName, the name the file was saved under,
            // not from file.
            String url = KowsarnetApplication.filesPath + fileName;
            File destination = new File(url);
            try {
                Uri uri = NavigationUtils.getFileUri(context, destination, true);
                // An ActivityNotFoundException from MediaOpener is caught below and turned into a
                // download-completed message.
                MediaOpener.open(context, uri);
            } catch (ActivityNotFoundException exception) {
                AlertDialogs.showMessageDialog(context, context.getString(R.string.download_completed)).show();
            }
        }
        dialog.dismiss();
    }
}
