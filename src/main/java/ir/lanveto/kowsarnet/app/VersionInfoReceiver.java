/*
 * Reads an AppVersion from the "version_info" extra of a broadcast, parsing it from JSON with the
 * shared Gson. It then asks the UpdateChecker singleton to show an update prompt, passing true as
 * the third argument. Any exception while parsing or prompting is printed and swallowed.
 */
package ir.lanveto.kowsarnet.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.service.domain.AppVersion;

public class VersionInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppVersion version = KowsarnetServiceApi.getGson().fromJson(intent.getStringExtra("version_info"), AppVersion.class);
            intent.getBooleanExtra("user_originated", false);
            UpdateChecker.getInstance().showUpdatePrompt(context, version, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
