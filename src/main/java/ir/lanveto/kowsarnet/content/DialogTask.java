/*
 * Base for one-shot background jobs. A run method may show a loading dialog, then stores a
 * FutureCallback and starts the AsyncTask. On the UI thread, onPostExecute closes the dialog and
 * passes the result to the callback. Subclasses supply doInBackground and call super.onPostExecute
 * before their own toast, so the callback runs first.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.os.AsyncTask;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.ProgressDialog;

public abstract class DialogTask<T> extends AsyncTask<Void, Void, T> {
    protected ProgressDialog dialog;
    protected FutureCallback<T> callback;

    /**
     * The reference is cleared only when the dialog was still showing. A dialog already closed
     * elsewhere keeps its reference.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The string resource is resolved against the application context, while the passed context
     * only hosts the dialog.
     */
    public void runWithResource(Context context, int messageRes) {
        runWithMessage(context, KowsarnetApplication.getAppContext().getString(messageRes));
    }

    public void runWithResourceAndCallback(Context context, int messageRes, FutureCallback<T> callback) {
        runWithMessageAndCallback(context, KowsarnetApplication.getAppContext().getString(messageRes), callback);
    }

    public void runWithMessage(Context context, String message) {
        runWithMessageAndCallback(context, message, null);
    }

    public void runWithMessageAndCallback(Context context, String message, FutureCallback<T> callback) {

        ProgressDialog dlg = AlertDialogs.showLoadingDialog(context, message);
        dialog = dlg;
        dialog.show();
        this.callback = callback;


        // AsyncTask allows one execute per instance, so each DialogTask object can be started once
        // by one of these methods.
        execute();
    }

    /**
     * No dialog is shown on this path, so dismissDialog later finds dialog null and does nothing.
     */
    public void runWithCallback(Context context, FutureCallback<T> callback) {

        this.callback = callback;

        execute();
    }

    @Override
    protected void onCancelled(T o) {
        super.onCancelled(o);
        // Cancellation closes the dialog but never calls the callback.
        dismissDialog();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        try {
            dismissDialog();

            if (callback != null) {
                // The exception argument is always null here; a failed task is reported through a
                // null or false result instead.
                callback.onCompleted(null, result);
            }
        } catch (Exception e) {
            // An exception thrown by the callback is printed and swallowed, so it cannot escape
            // onto the UI thread.
            e.printStackTrace();
        }
    }
}
