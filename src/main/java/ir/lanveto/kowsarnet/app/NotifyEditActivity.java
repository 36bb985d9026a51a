/*
 * Edits two notification preferences, notifications on or off and sound on or off, stored in
 * AppSettings. The switches start from the saved values and toggle only on screen when tapped.
 * Both values are written back together only when the done menu action is chosen, so leaving any
 * other way discards the changes.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.widget.ChoiceView;

public class NotifyEditActivity extends BaseDrawerActivity {

    private ChoiceView notifyChoice;
    private ChoiceView soundChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_notify);

        notifyChoice = findViewById(R.id.chvIsNotify);
        notifyChoice.setText(getString(R.string.notification_setting_chk_notify));
        notifyChoice.setChecked(AppSettings.getInstance().isActiveNotify());
        // The click handler flips the checked state itself, so a tap on the view toggles it.
        notifyChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = notifyChoice.isChecked();
                notifyChoice.setChecked(!isChecked);
            }
        });
        soundChoice = findViewById(R.id.chvIsNotifySound);
        soundChoice.setText(getString(R.string.notification_setting_chk_sound));
        soundChoice.setChecked(AppSettings.getInstance().isActiveNotifySound());
        soundChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = soundChoice.isChecked();
                soundChoice.setChecked(!isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_notify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both choices are saved together and the screen closes; this is the only place the
        // settings are written.
        if (id == R.id.action_done) {
            AppSettings.getInstance().setActiveNotify(notifyChoice.isChecked());
            AppSettings.getInstance().setActiveNotifySound(soundChoice.isChecked());
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
