/*
 * Handles the buttons of the failure dialog from ViewFileCallback: the positive button calls
 * downloadWithMimeType again with the stored URL, name, type and size, and any button closes the
 * dialog.
 */
package ir.lanveto.kowsarnet.util;

import android.content.DialogInterface;

class ViewRetryListener implements DialogInterface.OnClickListener {

    final ViewFileCallback callback;

    ViewRetryListener(ViewFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)//retry
            DownloadHelper.downloadWithMimeType(callback.context, callback.url, callback.displayName, callback.mimeType, callback.size);
        dialog.dismiss();
    }
}
