/*
 * Alert dialog whose body is a single message text view. setMessage fills that view, and
 * onPrepareShow hides it when it is empty and applies the dialog's typeface if one is set.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class MessageAlertDialog extends ButtonAlertDialog {
    public MessageAlertDialog(Context context) {
        super(context);
        setContentView(R.layout.alert_dialog_right_message);
    }

    public MessageAlertDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.alert_dialog_right_message);

    }

    /**
     * Looks the view up on each call instead of keeping a reference.
     */
    private TextView getMessageView(){
        return findViewById(R.id.message);
    }

    @Override
    public void onPrepareShow() {
        super.onPrepareShow();
        // An empty message is hidden with GONE so it leaves no blank space above the buttons.
        getMessageView().setVisibility(getMessageView().length()>0?View.VISIBLE:View.GONE);

        if(getTypeface()!=null){
            getMessageView().setTypeface(getTypeface());
        }
    }

    public void setMessage(CharSequence LoginMessage) {
        getMessageView().setText(LoginMessage);
    }
}
