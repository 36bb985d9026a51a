/*
 * Adds a text message to ButtonAlertDialog by putting alert_dialog_message into the content panel.
 * setMessage fills it, and just before showing, the message view is hidden when empty and given
 * the dialog typeface.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class MessageDialog extends ButtonAlertDialog {

    public MessageDialog(Context context) {
        super(context);
        setContentView(R.layout.alert_dialog_message);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.alert_dialog_message);
    }

    private TextView getMessageView() {
        return (TextView) findViewById(R.id.message);
    }

    /**
     * Runs from the base show each time the dialog opens, so a message set or cleared later is
     * reflected on the next show.
     */
    @Override
    public void onPrepareShow() {
        super.onPrepareShow();

        // hide message view when it is empty
        getMessageView().setVisibility(getMessageView().length() > 0 ? View.VISIBLE : View.GONE);

        if (getTypeface() != null)
            getMessageView().setTypeface(getTypeface());
    }

    public void setMessage(CharSequence message) {
        getMessageView().setText(message);
    }
}
