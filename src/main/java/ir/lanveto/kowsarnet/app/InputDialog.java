/*
 * Collects one text value in a dialog with OK and Cancel buttons. The builder-style setters set
 * the hint, input type, text, validator and callback, and each returns the dialog so calls can be
 * chained. OK checks the text with the chosen InputValidator and, only on success, dismisses the
 * dialog and passes the text to the callback. Cancel only dismisses.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.InputValidator;
import ir.lanveto.kowsarnet.util.NavigationUtils;

public class InputDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener {


    private EditText inputEditText;
    private InputValidator validationType;

    public InputDialog(Context context) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);

        // The content view is set here first because every setter works on the inputEditText found
        // by initButtons.
        initButtons();
    }

    private void initButtons() {
        setContentView(R.layout.input_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        setButton(Dialog.BUTTON_POSITIVE, getContext().getString(R.string.ok), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(Dialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        inputEditText = findViewById(R.id.input_text);
        // TEXT validation applies until setValidationType replaces it.
        validationType = InputValidator.TEXT;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case Dialog.BUTTON_NEGATIVE:
                dismiss();
                break;
            case Dialog.BUTTON_POSITIVE:
                // If validation fails the dialog stays open; the check uses the current validator
                // and that validator's own message resource.
                if (NavigationUtils.validateInput(inputEditText, validationType, true,
                        validationType.getMessageResId())) {
                    // The dialog is dismissed before the callback runs; with no callback set, the
                    // entered text is dropped.
                    dismiss();
                    if (callback != null) {
                        callback.onResult(inputEditText.getText().toString());
                    }
                }
                break;
        }
    }

    public InputDialog setHintResId(int hint) {
        this.inputEditText.setHint(hint);
        return this;
    }

    public InputDialog setGravityAndMultiLine(int gravity) {
        this.inputEditText.setGravity(gravity);
        // This replaces any input type set earlier with a multi-line text type, and a later
        // setInputTypeValue call overrides it again.
        this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        return this;
    }

    public InputDialog setInputTypeValue(int type) {
        this.inputEditText.setInputType(type);
        return this;
    }

    public InputDialog setValidationType(InputValidator validationType) {
        this.validationType = validationType;
        return this;
    }

    public InputDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public InputDialog setText2(CharSequence text) {
        this.inputEditText.setText(text);
        return this;
    }

    /**
     * Stays null until setCallback is called.
     */
    private Callback callback;

    public interface Callback{
        void onResult(String input);
    }
}
