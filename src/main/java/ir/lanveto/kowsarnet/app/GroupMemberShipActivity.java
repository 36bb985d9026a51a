package ir.lanveto.kowsarnet.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group3;

/**
 * The requests to join a group ("group" extra, Group3 JSON; from a link only its id is set) in a
 * GroupItemsFragment, whose cards accept or reject each request.
 */
public class GroupMemberShipActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_ship);
        setTitle(R.string.group_membership);

        Group3 group = KowsarnetServiceApi.getGson().fromJson(getIntent().getStringExtra("group"), Group3.class);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("main") == null) {
            fm.beginTransaction()
                    .replace(R.id.fragment_content, GroupItemsFragment.newInstance(group), "main")
                    .commit();
        }
    }
}
