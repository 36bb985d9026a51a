/*
 * Handles the buttons of the failure dialog raised by ForwardUriCallback: the positive button
 * restarts downloadWithSize on the same helper with the stored arguments, and any button closes
 * the dialog.
 */
package ir.lanveto.kowsarnet.util;

import android.content.DialogInterface;

class ForwardRetryListener implements DialogInterface.OnClickListener {

    final ForwardUriCallback callback;

    ForwardRetryListener(ForwardUriCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)//retry
            callback.downloadHelper.downloadWithSize(callback.context, callback.url, callback.displayName, callback.mimeType, callback.size);
        dialog.dismiss();
    }
}
