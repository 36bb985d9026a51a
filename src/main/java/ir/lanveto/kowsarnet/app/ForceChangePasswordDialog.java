/*
 * Makes the user pick a new password that satisfies a PasswordPolicy. Each edit of the
 * new-password field runs the policy's JavaScript scoring function. The result updates the
 * strength bar and enables OK only when it exceeds the policy minimum. On OK the dialog checks
 * both fields' minimum length, that they match and the score, then submits the password with
 * KeywordCheckTask and dismisses when the response is true. Dismissal sets AppSettings'
 * canHandleInitialize flag and destroys the shared JsEvaluator, which updateStrength creates again
 * on the next edit.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.KeywordCheckTask;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import app.api.ApiUrls;
import com.koushikdutta.async.future.FutureCallback;
import com.evgenii.jsevaluator.JsEvaluator;

public class ForceChangePasswordDialog extends ButtonAlertDialog {

    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;

    private ProgressBar strengthBar;
    /**
     * Cached in initialize from getContext() and used to build the JsEvaluator.
     */
    private Context context;
    private PasswordPolicy passwordPolicy;
    /**
     * Last score returned by the policy's scoring function; 0 before any input and after a script
     * error. It is updated asynchronously, so it can lag behind the typed text.
     */
    private int score;
    private TextViewEx titleView;
    private TextViewEx messageView;
    private TextViewEx hintView;
    private ButtonEx okButton;
    private LinearLayout titleLayout;
    /**
     * Created lazily by updateStrength and released in the dismiss listener.
     */
    private JsEvaluator jsEvaluator;



    /**
     * Checks run in order: minimum length of both fields, then equality, then score, and only then
     * the network task. Each failing step shows its own message and stops there.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.btn_ok) {
                if (NavigationUtils.validateMinLength(newPasswordEdit, passwordPolicy.getPasswordMinLength()) &&
                        NavigationUtils.validateMinLength(repeatPasswordEdit, passwordPolicy.getPasswordMinLength())) {
                    if (!newPasswordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString())) {
                        AppUtils.showLongToastRes(getContext(), R.string.message_new_password_conflict).show();
                    } else {
                        // Strict comparison: with a minimum score of 2, a score of 2 is rejected
                        // and 3 passes. It matches the check in updateStrength, so the enabled
                        // state of OK and this test agree.
                        if (score > passwordPolicy.getPasswordMinScore()) {
                            new KeywordCheckTask(newPasswordEdit.getText().toString())
                                    .runWithResourceAndCallback(getContext(), R.string.connecting, new FutureCallback<Boolean>() {

                                        @Override
                                        public void onCompleted(Exception ex, Boolean response) {
                                            // A null or false response, or an exception, leaves
                                            // the dialog open.
                                            if (response != null && response == true) {
                                                dismiss();
                                            }
                                        }
                                    });
                        } else {
                            AppUtils.showLongToastRes(getContext(), R.string.change_password_min_score_message).show();
                        }
                    }
                }
            }
        }
    };

    public ForceChangePasswordDialog(Context context) {
        super(context,  R.style.Theme_Kowsarnet_Dialog_Alert);

        initialize();
    }

    /**
     * initialize reads passwordPolicy (cancelable flag, title, hint), so the policy must be
     * assigned before initialize is called, as this constructor does.
     */
    public ForceChangePasswordDialog(Context context, PasswordPolicy passwordPolicy) {
        super(context,  R.style.Theme_Kowsarnet_Dialog_Alert);
        this.passwordPolicy = passwordPolicy;
        initialize();
    }

    // scores the password with the policy's JavaScript scoring function
    private void updateStrength(){
        // The text is captured when the call is made, so each edit scores the text as it was at
        // that keystroke.
        final String password = newPasswordEdit.getText().toString();
        // One evaluator is reused across calls; the result arrives through the callback, not as a
        // return value.
        if (jsEvaluator == null) {
            jsEvaluator = new JsEvaluator(context);
        }
        // Arguments are the function's source, the callback, the name of the function to call and
        // the password as its argument.
        jsEvaluator.callFunction(passwordPolicy.getPasswordScoringFunction(), new JsCallback() {
            @Override
            public void onResult(String value) {
                if (ApiUrls.debugMode)
                    Log.e("LOG", "jsEvaluator onResult: " + value);

                // The returned string is parsed as an integer and used directly as the bar's
                // progress.
                score = Integer.parseInt(value);
                strengthBar.setProgress(score);

                // Above the minimum, OK gets the normal selector and the warning is hidden.
                // Otherwise OK is greyed out, disabled and the warning is shown.
                if (score > passwordPolicy.getPasswordMinScore()) {

                    okButton.setBackgroundResource(R.drawable.s_primary_selector);
                    okButton.setEnabled(true);
                    messageView.setVisibility(View.INVISIBLE);
                } else {
                   //locked

                    okButton.setBackgroundResource(R.color.deep_purple_200);
                    okButton.setEnabled(false);
                    messageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                if (ApiUrls.debugMode)
                    Log.e("LOG", "jsEvaluator onResult: " + error);
                // Resetting the score to 0 means a later OK click also fails the score check, not
                // just the disabled button.
                score = 0;
                okButton.setBackgroundResource(R.color.deep_purple_200);
                okButton.setEnabled(false);
                messageView.setVisibility(View.VISIBLE);
            }
        }, passwordPolicy.getPasswordScoringFunctionName(), password);
    }

    private void initialize(){
        context = getContext();
        setContentView(R.layout.force_change_password_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, whether after a successful check or a cancel, and also
                // frees the evaluator.
                AppSettings.getInstance().setCanHandleInitialize(true);
                if (jsEvaluator != null) {
                    jsEvaluator.destroy();
                    jsEvaluator = null;
                }
            }
        });

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The user can back out only when the policy allows ignoring the change.
        setCancelable(passwordPolicy.isCanIgnore());

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(okClickListener);

        titleView = (TextViewEx) findViewById(R.id.txtTitle);
        hintView = (TextViewEx) findViewById(R.id.txtHint);
        messageView = (TextViewEx) findViewById(R.id.txtMessage);
        titleLayout = findViewById(R.id.ln_title);

        if (passwordPolicy.getFormTitle() == null || passwordPolicy.getFormTitle().equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(passwordPolicy.getFormTitle());
            titleView.setVisibility(View.VISIBLE);
        }

         if (passwordPolicy.getFormHint() == null || passwordPolicy.getFormHint().equals("")) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setText(passwordPolicy.getFormHint());
            hintView.setVisibility(View.VISIBLE);
        }

         // When both title and hint are empty, the dialog's own title is used and the whole custom
         // title row is hidden.
         if ((passwordPolicy.getFormTitle()== null || passwordPolicy.getFormTitle().equals("")) &&
                 (passwordPolicy.getFormHint()== null || passwordPolicy.getFormHint().equals(""))) {
            setTitle(getContext().getResources().getString(R.string.change_password_dialog_title));
            titleLayout.setVisibility(View.GONE);
        }


        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        repeatPasswordEdit = (EditText) findViewById(R.id.repeat_new_password);
        strengthBar = (ProgressBar) findViewById(R.id.pbStrong);


        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any change to the new password enables the repeat field and starts a new scoring
                // call.
                repeatPasswordEdit.setEnabled(true);
                updateStrength();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
