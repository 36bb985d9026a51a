/*
 * Offers password recovery for the username passed in the "user_name" extra, by SMS to a mobile
 * number or by email. One click listener serves all three buttons and tells them apart by view id.
 * The two reset buttons each open an InputDialog set to the matching keyboard type and validator,
 * and the entered value goes to a PasswordRecoveryTask together with the username and the chosen
 * method. The screen closes when the task reports success or when the back button is pressed.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.BaseActivity;
import ir.lanveto.kowsarnet.app.InputDialog;
import ir.lanveto.kowsarnet.content.PasswordRecoveryTask;
import ir.lanveto.kowsarnet.service.domain.VerificationMethod;
import ir.lanveto.kowsarnet.util.InputValidator;

public class ForgetPasswordActivity extends BaseActivity {
    private String userName;
    /**
     * Shared by the three buttons wired in onCreate; unmatched ids fall through the switch doing
     * nothing.
     */
    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reset_by_sms:
                    final InputDialog smsInputDialog = new InputDialog(ForgetPasswordActivity.this);
                    // Phone keyboard and mobile-number validation, so the dialog's callback only
                    // receives input that passed the validator.
                    smsInputDialog.setInputTypeValue(InputType.TYPE_CLASS_PHONE);
                    smsInputDialog.setValidationType(InputValidator.MOBILE_NUMBER);
                    smsInputDialog.setCallback(new InputDialog.Callback() {
                        @Override
                        public void onResult(String data) {
                            // The task shows a progress message while running; the screen closes
                            // only when there is no exception and the result is true, so on
                            // failure the user stays and can retry.
                            new PasswordRecoveryTask(userName, VerificationMethod.BySMS, data).runWithResourceAndCallback(ForgetPasswordActivity.this, R.string.sending, new FutureCallback<Boolean>() {
                                @Override
                                public void onCompleted(Exception exception, Boolean result) {
                                    if (exception == null && result) {
                                        finish();
                                    }
                                }
                            });
                        }
                    });
                    smsInputDialog.setHintResId(R.string.hint_your_mobile);
                    smsInputDialog.show();
                    break;
                case R.id.reset_via_email:
                    final InputDialog emailInputDialog = new InputDialog(ForgetPasswordActivity.this);
                    // Text keyboard tuned for email with suggestions off, matched by the EMAIL
                    // validator below.
                    emailInputDialog.setInputTypeValue(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    emailInputDialog.setValidationType(InputValidator.EMAIL);
                    emailInputDialog.setCallback(new InputDialog.Callback() {
                        @Override
                        public void onResult(String data) {
                            new PasswordRecoveryTask(userName, VerificationMethod.ViaEmail, data).runWithResourceAndCallback(ForgetPasswordActivity.this, R.string.sending, new FutureCallback<Boolean>() {
                                @Override
                                public void onCompleted(Exception exception, Boolean result) {
                                    if (exception == null && result) {
                                        finish();
                                    }
                                }
                            });
                        }
                    });
                    emailInputDialog.setHintResId(R.string.hint_your_email);
                    emailInputDialog.show();
                    break;
                case R.id.go_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by the login screen from its username field, after digit conversion.
        userName = getIntent().getStringExtra("user_name");
        Button resetBtn = (Button) findViewById(R.id.reset_by_sms);
        Button resetByEmail = (Button) findViewById(R.id.reset_via_email);
        Button cancelBtn = (Button) findViewById(R.id.go_back);
        resetBtn.setOnClickListener(resetListener);
        resetByEmail.setOnClickListener(resetListener);
        cancelBtn.setOnClickListener(resetListener);
    }
}
