/*
 * Uploads one file in the background while a modal progress dialog tracks it, then passes the
 * server's result string to a callback and shows a toast. onPreExecute must run first: it builds
 * the dialog and the ProgressRequestBody whose listener sends percentages to updateProgress.
 * doInBackground then hands that body to uploadFileSync. The dialog's Cancel button cancels the
 * task and dismisses the dialog.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.ProgressDialog;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.retro.ProgressRequestBody;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

public class UploadFileTask extends AsyncTask<Void, Void, String> {
    /**
     * The callback receives a null exception and the result string, where a null string means
     * failure.
     */
    private FutureCallback<String> callback;
    private File file;
    protected ProgressDialog progressDialog;
    private Context context;
    /**
     * This field is created in onPreExecute and stays null before that point.
     */
    ProgressRequestBody uploader;
    private String errorMessage;

    public UploadFileTask(Context context, File file, FutureCallback<String> callback) {
        this.context = context;
        this.file = file;
        this.callback = callback;
    }

    private void dismissDialog() {
        progressDialog.dismiss();
    }

    /**
     * The first progress report switches the dialog from indeterminate to determinate, and reports
     * that arrive after the dialog is dismissed are ignored.
     */
    private void updateProgress(int progress) {
        if (progressDialog.isShowing()) {
            progressDialog.setIndeterminate2(false);
            progressDialog.getProgressBar().setProgress(progress);
            ((TextView) progressDialog.findViewById(R.id.progress_percent)).setText(String.valueOf(progress) + "%");
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            BaseResponse<String> baseResponse = KowsarnetServiceApi.getInstance().uploadFileSync(file, uploader);
            if (baseResponse.isSuccess()) {
                return baseResponse.getResult();
            } else {
                errorMessage = baseResponse.getMessage();
            }
        } catch (Exception e) {
            // An exception leaves errorMessage empty, so onPostExecute falls back to the fixed
            // failure text.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog closes before the callback runs.
        progressDialog.dismiss();
        if (callback != null)
            callback.onCompleted(null, result);
        // The branch depends on the StringUtils.isEmpty check of the returned string, not on the server
        // success flag.
        if (!StringUtils.isEmpty(result)) {
            AppUtils.showShortToastRes(context, R.string.file_upload_complete).show();
        } else {
            if (StringUtils.isEmpty(errorMessage)) {
                errorMessage = context.getString(R.string.file_upload_fail);
            }
            AppUtils.showShortToast(context, errorMessage).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = AlertDialogs.showLoadingDialogById(context, R.string.upload);
        progressDialog.setIndeterminate2(true);
        // The dialog cannot be dismissed with the back button or an outside tap, so Cancel is the
        // only way to close it during the upload.
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) allows the worker thread to be interrupted while the upload is
                // running.
                UploadFileTask.this.cancel(true);
                dismissDialog();
            }
        }, context.getResources().getColor(R.color.alert_dialog_btn_color));
        progressDialog.show();
        // The body has to exist before doInBackground runs, because uploadFileSync receives it as
        // the uploader.
        uploader = new ProgressRequestBody(file, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(int percentage) {
                updateProgress(percentage);
            }
        });
    }

}
