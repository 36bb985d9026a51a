/*
 * Handles the buttons of the failure dialog from OpenDownloadCallback: the positive button calls
 * downloadAndOpen again with the stored arguments, and any button closes the dialog.
 */
package ir.lanveto.kowsarnet.util;

import android.content.DialogInterface;

class OpenRetryListener implements DialogInterface.OnClickListener {

    final OpenDownloadCallback callback;

    OpenRetryListener(OpenDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)//retry
            DownloadHelper.downloadAndOpen(callback.context, callback.url, callback.displayName, callback.size);
        dialog.dismiss();
    }
}
