/*
 * Hosts a single ItemGridFragment inside a plain frame layout, which replaces the layout that is
 * set first.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.lanveto.kowsarnet.R;

public class TopPeopleActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_list_with_loading_footer);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fragment_content);
        this.setContentView(frameLayout);
        FragmentManager fm = getSupportFragmentManager();
        // Adds the fragment under the tag "main" only when none is found, so a fragment restored
        // after recreation is kept rather than stacked.
        Fragment list = fm.findFragmentByTag("main");
        if (list == null || !(list instanceof ItemGridFragment)) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_content, ItemGridFragment.newInstance(), "main");
            ft.commit();
        }
    }
}
