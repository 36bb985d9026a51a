package ir.lanveto.kowsarnet.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionRequest;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.PasswordAction;
import ir.lanveto.kowsarnet.service.domain.PasswordPolicy;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;

/**
 * The settings: notifications and their sound (NotifyEditActivity), changing the password (the
 * server's password rules, then ChangePasswordDialog), checking for a new version of the app, and
 * logging out.
 */
public class SettingActivity extends BaseDrawerActivity {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_notifications:
                    startActivity(new Intent(SettingActivity.this, NotifyEditActivity.class));
                    break;
                case R.id.setting_change_password:
                    changePassword();
                    break;
                case R.id.setting_check_update:
                    UpdateChecker.getInstance().checkForUpdate(SettingActivity.this, true);
                    break;
                case R.id.setting_logout:
                    NavigationUtils.logout(SettingActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.drawer_setting);
        // the result of a check started here comes back as the update broadcast
        setReceiverActive(true);

        findViewById(R.id.setting_notifications).setOnClickListener(clickListener);
        findViewById(R.id.setting_change_password).setOnClickListener(clickListener);
        findViewById(R.id.setting_check_update).setOnClickListener(clickListener);
        findViewById(R.id.setting_logout).setOnClickListener(clickListener);

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.setting_version)).setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog needs the server's rules for a new password (minimum length and strength).
     */
    private void changePassword() {
        new ActionRequest(PasswordAction.UPDATE_PASSWORD.toString()).runWithResourceAndCallback(this, R.string.connecting,
                new FutureCallback<BaseResponse<PasswordPolicy>>() {
                    @Override
                    public void onCompleted(Exception e, BaseResponse<PasswordPolicy> response) {
                        if (response != null && response.isSuccess() && response.getResult() != null) {
                            new ChangePasswordDialog(SettingActivity.this, response.getResult()).show();
                        } else if (response != null && response.getMessage() != null) {
                            AppUtils.showLongToast(SettingActivity.this, response.getMessage()).show();
                        } else {
                            AppUtils.showLongToastRes(SettingActivity.this, R.string.connection_fail).show();
                        }
                    }
                });
    }
}
