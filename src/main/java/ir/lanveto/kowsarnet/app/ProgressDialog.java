/*
 * A ButtonAlertDialog that shows a progress bar with a message and a percentage label, using a
 * horizontal or default layout chosen in the constructor. Views are looked up by id on each call
 * rather than kept in fields.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class ProgressDialog extends ButtonAlertDialog {
    public ProgressDialog(Context context, int themeResId, boolean _horizontal) {
        super(context, themeResId);

        setContentView(_horizontal ? R.layout.alert_dialog_progress_horizontal : R.layout.alert_dialog_progress);

        // Handler() binds to the Looper of the thread that builds the dialog.
        handler = new Handler();
    }
    Handler handler;

    private TextView getMessageView()
    {
        return (TextView) findViewById(R.id.message);
    }

    @Override
    public void onPrepareShow() {
        super.onPrepareShow();

        // Visibility is decided only when the dialog is about to show, so a message set afterwards
        // does not unhide a view hidden here.
        getMessageView().setVisibility(getMessageView().length() > 0 ? View.VISIBLE : View.GONE);

        // The dialog's typeface, if any, is applied to both the message and the percentage label.
        if (getTypeface() != null){
            getMessageView().setTypeface(getTypeface());
            ((TextView)findViewById(R.id.progress_percent)).setTypeface(getTypeface());
        }
    }

    public ProgressBar getProgressBar()
    {
        return (ProgressBar) findViewById(R.id.progress);
    }

    public boolean isIndeterminate2()
    {
        return getProgressBar().isIndeterminate();
    }

    public void setIndeterminate2(boolean indeterminate)
    {
        // Calls the bar only when the mode actually changes.
        if (indeterminate != isIndeterminate2())
            getProgressBar().setIndeterminate(indeterminate);
    }

    public void setMessage(CharSequence value)
    {
        getMessageView().setText(value);
    }

    public void setProgress2(int progress)
    {
        // Updates are dropped while the dialog is not showing. A value of 42 sets the bar to 42
        // and the label to "42%".
        if (isShowing()) {
            getProgressBar().setProgress(progress);
            ((TextView)findViewById(R.id.progress_percent)).setText(progress + "%");
        }
    }
}
