/*
 * Asks the server whether a newer app version exists and drives the resulting update prompt.
 * checkForUpdate starts a CheckVersionTask unless one is already running or the device is offline.
 * The task shows a loading dialog for user-started checks from an Activity and queries the server
 * in the background. Its onPostExecute then shows a toast, broadcasts
 * "ir.lanveto.kowsarnet.updateBroadcast" with the version as JSON, or reports the error.
 * showUpdatePrompt is a separate entry point: given a version, it may ask for confirmation and
 * then opens either the in-app UpdateDialog or the update link, depending on isReleaseMode.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class UpdateChecker {
    private CheckVersionTask checkTask;
    private Dialog progressDialog;
    private UpdateDialog updateDialog;
    /**
     * Lazily created process-wide singleton, so the task and dialog fields are shared by every
     * caller.
     */
    private static UpdateChecker instance;
    /**
     * Set when a check finds no update or finds an optional one. Errors and mandatory versions
     * leave it unchanged.
     */
    private boolean versionChecked;

    private UpdateChecker() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * IS UPDATE CHECK RUNNING
     *
     * @return TRUE -> RUNNING
     */
    private boolean isCheckRunning() {
        // A check counts as running while the task is unfinished or while its loading dialog is
        // still on screen.
        return checkTask != null
                && (checkTask.getStatus() != AsyncTask.Status.FINISHED
                || (progressDialog != null && progressDialog.isShowing()));
    }

    /**
     * IS UPDATE DIALOG SHOWING
     *
     * @return TRUE -> SHOWING
     */
    private boolean isDialogShowing() {
        return updateDialog != null && updateDialog.isShowing();
    }

    /**
     * SHOW UPDATE DIALOG
     *
     * @param _context     CONTEXT
     * @param _newVersion  NEW VERSION
     */
    private void showUpdateDialog(Context _context, AppVersion _newVersion) {
        // A null context is ignored without showing anything.
        if (_context == null) {
            return;
        }
        try {
            // A dialog that is already showing is kept. An old one that is not showing is
            // dismissed with dismissAll before being replaced.
            if (!isDialogShowing()) {
                if (updateDialog != null) {
                    updateDialog.dismissAll();
                }
                updateDialog = new UpdateDialog(_context, _newVersion);
                updateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * OPEN UPDATE LINK
     *
     * @param _context    CONTEXT
     * @param _newVersion NEW VERSION
     */
    private void showVersionMessage(Context _context, AppVersion _newVersion) {
        // The link opens only while AppSettings still reports this version as an available update.
        if (AppSettings.getInstance().isUpdateAvailable(_newVersion)) {
            NavigationUtils.openUrl(_context, AppSettings.getInstance().getUpdateLink(_newVersion));
        }
    }

    /**
     * CHECK FOR UPDATE
     */
    public synchronized void checkForUpdate(Context _context, boolean _userOriginated) {
        // A running check blocks a new one. An offline device only produces a toast for
        // user-started checks, and background checks return silently.
        try {
            // IS UPDATE CHECK RUNNING
            if (isCheckRunning()) {
                return;
            }
            // APPLICATION IS OFFLINED
            if (!NetworkUtil.isConnected(_context)) {
                if (_userOriginated) {
                    AppUtils.showLongToastRes(_context, R.string.message_network_error).show();
                }
                return;
            }
            // An AsyncTask can execute only once, so each check creates a new task.
            checkTask = new CheckVersionTask(_context, _userOriginated);
            checkTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVersionChecked() {
        versionChecked = true;
    }

    public boolean isVersionChecked() {
        return versionChecked;
    }

    /**
     * UPDATE RESULTS
     */
    private enum UpdateResult {
        NEW_VERSION_NOT_EXIST, NEW_VERSION_EXIST, ERROR
    }

    /**
     * VERSION CHECKER
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, UpdateResult> {
        private AppVersion newVersion;
        private Context context;
        private boolean userOriginated;
        private String errorMessage;

        public CheckVersionTask(Context _context, boolean _userOriginated) {
            context = _context;
            userOriginated = _userOriginated;
        }

        /**
         * RUN ON PRE EXECUTE
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only for user-started checks whose context is an
            // Activity.
            if (userOriginated && context instanceof Activity) {
                progressDialog = AlertDialogs.showLoadingDialogById(context, R.string.connecting);
                progressDialog.show();
            }
        }

        /**
         * RUN ON BACKGROUND
         */
        @Override
        protected UpdateResult doInBackground(Void... voids) {
            try {
                // The server is queried with the last installed version code and the package name.
                int versionCode = AppSettings.getInstance().getLastInstalledVersion();
                String packageName = AppSettings.getInstance().getPackageName();
                BaseResponse<AppVersion> response = KowsarnetServiceApi.getInstance().getAd(versionCode, packageName);
                // A null response or a null result falls through to NEW_VERSION_NOT_EXIST below
                // without any error.
                if (response != null && response.getResult() != null) {
                    if (response.isValid()) {
                        errorMessage = response.getMessage();
                        return UpdateResult.ERROR;
                    }
                    newVersion = response.getResult();
                    // NO PROMPT WHEN NOT AVAILABLE OR AN OPTIONAL VERSION WAS ALREADY IGNORED
                    if (!AppSettings.getInstance().isUpdateAvailable(newVersion)
                            || (!AppSettings.getInstance().isUpdateMandatory(newVersion)
                            && !userOriginated
                            && (newVersion.equals(AppSettings.getInstance().getUpdateLastIgnoredVersion())
                            || AppSettings.getInstance().isUpdateMandatory(newVersion)))) {
                        return UpdateResult.NEW_VERSION_NOT_EXIST;
                    }
                    return UpdateResult.NEW_VERSION_EXIST;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become ERROR with a generic connection-failure message, which is
                // shown only for user-started checks.
                errorMessage = context.getResources().getString(R.string.connection_fail);
                return UpdateResult.ERROR;
            }
            return UpdateResult.NEW_VERSION_NOT_EXIST;
        }


        /**
         * RUN ON POST EXECUTE
         */
        @Override
        protected void onPostExecute(UpdateResult result) {
            try {
                // The loading dialog is dismissed before every outcome, errors included.
                dismissProgress();
                switch (result) {
                    case NEW_VERSION_NOT_EXIST:
                        setVersionChecked();
                        if (userOriginated) {
                            AppUtils.showLongToastRes(context, R.string.message_your_version_is_up_to_date).show();
                        }
                        break;
                    case NEW_VERSION_EXIST:
                        Intent otpBroadcast = new Intent()
                                .setAction("ir.lanveto.kowsarnet.updateBroadcast")
                                .putExtra("user_originated", userOriginated)
                                .putExtra("version_info", KowsarnetServiceApi.getGson().toJson(newVersion));
                        context.sendBroadcast(otpBroadcast);
                        // Only optional versions mark the check as done. A mandatory version
                        // leaves versionChecked as it was.
                        if (!AppSettings.getInstance().isUpdateMandatory(newVersion)) {
                            setVersionChecked();
                        }
                        break;
                    default: //case ERROR
                        // Errors from background checks are dropped without a message.
                        if (userOriginated) {
                            AppUtils.showLongToast(context, errorMessage).show();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SHOW UPDATE PROMPT
     *
     * @param _context   CONTEXT
     * @param newVersion NEW VERSION
     */
    public synchronized void showUpdatePrompt(final Context _context, final AppVersion newVersion,
                                              boolean userOriginated) {
        // Final copies let the anonymous dialog listener below capture the arguments.
        final Context context = _context;
        final AppVersion appVersion = newVersion;
        try {
            // A visible update dialog blocks a second prompt.
            if (isDialogShowing()) {
                return;
            }
            dismissProgress();
            // Confirmation is asked only for a user-started, optional update with a version name.
            // Every other case goes straight to the dialog or the link.
            if (userOriginated && !AppSettings.getInstance().isUpdateMandatory(newVersion) && newVersion.getVersionName() != null) {
                AlertDialogs.showConfirmDialog(context,
                        String.format(context.getString(R.string.message_new_version_available),
                                appVersion.getVersionName()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:   /* UPDATE */
                                        dialog.dismiss();
                                        if (!isReleaseMode()) {
                                            showUpdateDialog(context, appVersion);
                                        } else {
                                            showVersionMessage(context, appVersion);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:   /* IGNORE AND ASK FOR LATER */
                                        // Stores the ignored version, which doInBackground
                                        // compares against on later background checks.
                                        AppSettings.getInstance().setUpdateLastIgnoredVersion(appVersion);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
            } else {
                if (!isReleaseMode()) {
                    showUpdateDialog(context, appVersion);
                } else {
                    showVersionMessage(context, appVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReleaseMode() {
        // Release mode is simply the inverse of ApiUrls.debugMode.
        return !ApiUrls.debugMode;
    }
}
