/*
 * Handles the buttons of the failure dialog from ViewerFileCallback: the positive button calls
 * downloadAndView again with the stored arguments, and any button closes the dialog.
 */
package ir.lanveto.kowsarnet.util;

import android.content.DialogInterface;

class ViewerRetryListener implements DialogInterface.OnClickListener {

    final ViewerFileCallback callback;

    ViewerRetryListener(ViewerFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)//retry
            DownloadHelper.downloadAndView(callback.context, callback.url, callback.displayName, callback.size);
        dialog.dismiss();
    }
}
