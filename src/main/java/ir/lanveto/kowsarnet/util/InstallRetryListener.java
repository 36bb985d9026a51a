/*
 * Handles the buttons of the failure dialog from InstallApkCallback: the positive button calls
 * downloadApk again with the stored URL and names, and any button closes the dialog.
 */
package ir.lanveto.kowsarnet.util;

import android.content.DialogInterface;

class InstallRetryListener implements DialogInterface.OnClickListener {

    final InstallApkCallback callback;

    InstallRetryListener(InstallApkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)//retry
            DownloadHelper.downloadApk(callback.context, callback.url, callback.displayName, callback.appName);
        dialog.dismiss();
    }
}
