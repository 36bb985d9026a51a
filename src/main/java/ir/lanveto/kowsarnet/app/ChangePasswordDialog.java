/*
 * Collects the old password and a new password typed twice, rating the new one as it is typed with
 * a scoring script that comes with the PasswordPolicy. Each change to the new-password field runs
 * that script through JsEvaluator; its score fills the strength bar and enables or locks OK.
 * Pressing OK checks the required and minimum-length rules, that both new entries match, and that
 * the score beats the policy's minimum. It then runs ValidateAccountTask and dismisses only when
 * the task reports true.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ValidateAccountTask;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.EditTextEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import com.koushikdutta.async.future.FutureCallback;
import app.api.ApiUrls;
import com.evgenii.jsevaluator.JsEvaluator;

public class ChangePasswordDialog extends ButtonAlertDialog {

    /**
     * Supplies the form title and hint, the minimum length, the minimum score, and the scoring
     * script with its function name; initViews reads it, so it has to be set before initViews
     * runs.
     */
    private PasswordPolicy passwordInfo;
    private EditTextEx oldPasswordField, newPasswordField, repeatPasswordField;
    private ButtonEx okButton, cancelButton;
    private ProgressBar strengthBar;
    /**
     * Starts at 0, is updated when the scoring script returns a result and is reset to 0 on a
     * script error.
     */
    private int passwordScore;
    private Context context;
    private JsEvaluator jsEvaluator;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int id = view.getId();

            switch (id) {
                case R.id.btn_ok:
                    // The && chain stops at the first rule that fails: the old password must be
                    // given, then the new and repeat fields must each reach the policy's minimum
                    // length.
                    if (NavigationUtils.validateRequired(oldPasswordField) && NavigationUtils.validateMinLength(newPasswordField, passwordInfo.getPasswordMinLength()) && NavigationUtils.validateMinLength(repeatPasswordField, passwordInfo.getPasswordMinLength())) {
                        if (!newPasswordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
                            AppUtils.showLongToastRes(getContext(), R.string.message_new_password_conflict).show();
                        } else {
                            // The score is checked again here even though onResult already locks
                            // OK for low scores. The test is strict: with a minimum of 2, a score
                            // of 2 is refused and 3 passes.
                            if (passwordScore > passwordInfo.getPasswordMinScore())
                                new ValidateAccountTask(oldPasswordField.getText().toString(), newPasswordField.getText().toString()).runWithResourceAndCallback(getContext(), R.string.connecting, new FutureCallback<Boolean>() {
                                    @Override
                                    public void onCompleted(Exception exception, Boolean result) {
                                        // A null or false result, or an error, leaves the dialog
                                        // open so the user can try again.
                                        if (result != null && result)
                                            dismiss();
                                    }
                                });
                            else
                                AppUtils.showLongToastRes(getContext(), R.string.change_password_min_score_message).show();
                        }
                    }
                    break;

                case R.id.btn_cancel:
                    dismiss();
                    break;
            }

        }
    };
    private TextViewEx titleView, hintView, messageView;
    private LinearLayout titleLayout;

    public ChangePasswordDialog(Context context) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        initViews();
    }

    /**
     * The policy is stored before initViews because initViews reads its title, hint and scoring
     * settings.
     */
    public ChangePasswordDialog(Context context, PasswordPolicy passwordInfo) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.passwordInfo = passwordInfo;
        initViews();
    }

    private void initViews() {
        // Kept for JsEvaluator, which updateStrength creates lazily with this context.
        context = getContext();
        setContentView(R.layout.new_change_password_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        // Stretches the dialog window to full width, with its height fitted to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.setCancelable(true);
        oldPasswordField = (EditTextEx) findViewById(R.id.old_password);
        okButton = (ButtonEx) findViewById(R.id.btn_ok);
        cancelButton = (ButtonEx) findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        titleView = (TextViewEx) findViewById(R.id.txtTitle);
        hintView = (TextViewEx) findViewById(R.id.txtHint);
        messageView = (TextViewEx) findViewById(R.id.txtMessage);
        titleLayout = (LinearLayout) findViewById(R.id.ln_title);

        if (passwordInfo.getFormTitle() != null && !passwordInfo.getFormTitle().equals("")) {
            titleView.setText(passwordInfo.getFormTitle());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (passwordInfo.getFormHint() != null && !passwordInfo.getFormHint().equals("")) {
            hintView.setText(passwordInfo.getFormHint());
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        // With neither a title nor a hint, the dialog's own title shows the default string and the
        // whole title strip is hidden. If only one of them is present, the strip stays with just
        // that view.
        if ((passwordInfo.getFormTitle() == null || passwordInfo.getFormTitle().equals("")) && (passwordInfo.getFormHint() == null || passwordInfo.getFormHint().equals(""))) {
            this.setTitle(getContext().getResources().getString(R.string.change_password_dialog_title));
            titleLayout.setVisibility(View.GONE);
        }

        newPasswordField = (EditTextEx) findViewById(R.id.new_password);
        repeatPasswordField = (EditTextEx) findViewById(R.id.repeat_new_password);
        strengthBar = (ProgressBar) findViewById(R.id.pbStrong);

        // Typing in the old password enables the new-password field, and typing there enables the
        // repeat field, so the fields open up in order.
        oldPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newPasswordField.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                repeatPasswordField.setEnabled(true);
                // Every keystroke starts a new script call, and each result that comes back
                // overwrites the stored score.
                updateStrength();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Runs on every change to the new password, reusing one evaluator until the dialog stops.
     */
    private void updateStrength() {
        // The typed password is the single argument passed to the policy's scoring function, which
        // is named by getPasswordScoringFunctionName and defined in the script text.
        String password = newPasswordField.getText().toString();
        if (jsEvaluator == null) {
            jsEvaluator = new JsEvaluator(context);
        }

        // the server-provided scoring script rates the new password
        jsEvaluator.callFunction(passwordInfo.getPasswordScoringFunction(), new JsCallback() {
            @Override
            public void onResult(String scoreStr) {
                if (ApiUrls.debugMode)
                    Log.e("LOG", "jsEvaluator onResult: " + scoreStr);
                // The script's result has to parse as a decimal integer, and the same number
                // becomes the bar's progress.
                passwordScore = Integer.parseInt(scoreStr);
                strengthBar.setProgress(passwordScore);
                // A score strictly above the minimum unlocks OK with the primary style and hides
                // the message. Otherwise OK is greyed and disabled, and the message is shown.
                if (passwordScore > passwordInfo.getPasswordMinScore()) {
                    okButton.setBackgroundResource(R.drawable.s_primary_selector);
                    okButton.setEnabled(true);
                    messageView.setVisibility(View.INVISIBLE);
                } else {
                    okButton.setBackgroundResource(R.color.deep_purple_200);
                    okButton.setEnabled(false);
                    messageView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onError(String error) {
                // On a script error, the score is cleared and OK is locked; the bar keeps its
                // previous state.
                if (ApiUrls.debugMode)
                    Log.e("LOG", "jsEvaluator onResult: " + error);
                passwordScore = 0;
                okButton.setBackgroundResource(R.color.deep_purple_200);
                okButton.setEnabled(false);
                messageView.setVisibility(View.VISIBLE);
            }
        }, passwordInfo.getPasswordScoringFunctionName(), password);

    }

    /**
     * Releasing the evaluator and nulling it here means a later keystroke builds a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (jsEvaluator != null) {
            jsEvaluator.destroy();
            jsEvaluator = null;
        }
    }
}
