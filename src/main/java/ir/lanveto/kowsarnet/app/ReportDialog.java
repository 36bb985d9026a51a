/*
 * Collects a report body and a title. Builder-style setters adjust the title, hint, prefilled
 * title text, minimum body length, minimum lines and listener. Send validates the body and then
 * the title with InputValidator.TEXT, then checks the body length against minLength. Only when all
 * checks pass is the dialog dismissed and ReportListener.onSubmit called with the body and title.
 * Cancel only dismisses.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.InputValidator;
import ir.lanveto.kowsarnet.util.NavigationUtils;

public class ReportDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener {
    private EditText inputEdit;
    private ReportListener reportListener;
    private EditText titleEdit;
    /**
     * Zero, the default, turns the length check off.
     */
    private int minLength;
    private InputValidator inputType;

    public ReportDialog(Context context) {
        super(context,R.style.Theme_Kowsarnet_Dialog_Alert);
        initButtons();
    }

    private void initButtons() {
        setContentView(R.layout.report_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.dialog_report_button_send),this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        inputEdit = (EditText) findViewById(R.id.input_text);
        titleEdit = (EditText) findViewById(R.id.title_text);
        LinearLayout layout = (LinearLayout) findViewById(R.id.top_panel);
        // Colours the top panel with the button colour and the title white.
        layout.setBackgroundResource(R.color.alert_dialog_btn_color);
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(getContext().getResources().getColor(R.color.white));
        inputEdit.requestFocus();
        // Both fields are validated as TEXT. None of the setters change this.
        inputType = InputValidator.TEXT;
    }

    public ReportDialog setTitleRes(int titleRes) {
        setTitle(titleRes);
        return this;
    }

    public ReportDialog setInputHint(int hintRes) {
        inputEdit.setHint(hintRes);
        return this;
    }

    public ReportDialog setTitleWithEllipsis(CharSequence title) {
        // Appends three dots, so "Post" becomes "Post...".
        titleEdit.setText(title + "...");
        return this;
    }

    public ReportDialog setTitleText(CharSequence title) {
        titleEdit.setText(title);
        return this;
    }

    public ReportDialog setMinLength(int minLenght) {
        this.minLength = minLenght;
        return this;
    }

    public ReportDialog setInputMinLines(int minLines) {
        inputEdit.setMinLines(minLines);
        return this;
    }

    public ReportDialog setReportListener(ReportListener listener) {
        this.reportListener = listener;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The body is validated first. The title is only checked if the body passes, so at
                // most one validation message shows per press.
                if (NavigationUtils.validateInput(inputEdit,inputType, true, inputType.getMessageResId())) {

                    if (NavigationUtils.validateInput(titleEdit,inputType, true, inputType.getMessageResId())) {

                        // With minLength 10, a body of "short" (length 5) fails: a toast built
                        // from the minimum-length string and "10" is shown, and the dialog stays
                        // open.
                        if (minLength > 0 && inputEdit.getText().toString().length() < minLength) {
                            String errorMessage = String.format(getContext().getResources().getString(R.string.dialog_report_user_error_minimum), String.valueOf(minLength));
                            AppUtils.showLongToast(getContext(), errorMessage).show();
                        } else {
                            // The dialog is dismissed before the listener runs. Without a listener
                            // the input is simply discarded.
                            dismiss();
                            if (reportListener != null) {
                                reportListener.onSubmit(inputEdit.getText().toString(), titleEdit.getText().toString());
                            }
                        }
                    }
                }

                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    /**
     * onSubmit receives the body text as result and the title field's text as title.
     */
    public interface ReportListener {
        void onSubmit(String result, String title);
    }
}
