/*
 * Checks that both the subject and the text are filled, sends them through SendViewPointTask, and
 * closes the screen only when the task reports success.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.SendViewPointTask;
import ir.lanveto.kowsarnet.util.NavigationUtils;

/**
 * Sends the user's feedback (a subject and a text) to the site's managers through
 * SendViewPointTask; the screen closes once it is sent.
 */
public class FeedbackActivity extends BaseDrawerActivity {

    private EditText subjectField;
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.drawer_feedback);

        subjectField = (EditText) findViewById(R.id.subject);
        textField = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Both fields are required. Because of the short-circuit, the text field is not checked
        // while the subject fails.
        if (!NavigationUtils.validateRequired(subjectField) || !NavigationUtils.validateRequired(textField))
            return;
        new SendViewPointTask(subjectField.getText().toString(), textField.getText().toString())
                .runWithResourceAndCallback(this, R.string.sending, new FutureCallback<Boolean>() {
                    @Override
                    public void onCompleted(Exception e, Boolean result) {
                        // A null or false result, or an error, keeps the screen open with the
                        // input intact, so the user can send again.
                        if (result != null && result)
                            finish();
                    }
                });
    }
}
