/*
 * Shows the fourth intro slide from layout intro04. It calls NavigationUtils.collectGarbage both
 * right after inflating and when the fragment is destroyed.
 */
package ir.lanveto.kowsarnet.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.NavigationUtils;

public class IntroPageFour extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.intro04, container, false);
		NavigationUtils.collectGarbage();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NavigationUtils.collectGarbage();
	}

}
