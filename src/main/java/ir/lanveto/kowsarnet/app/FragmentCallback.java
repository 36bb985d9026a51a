/*
 * Lets its implementer receive the Fragment that was selected.
 */
package ir.lanveto.kowsarnet.app;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {

    void onFragmentSelected(Fragment fragment);
}
