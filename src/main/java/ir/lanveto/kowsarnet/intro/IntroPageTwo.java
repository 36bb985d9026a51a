/*
 * Shows the second intro slide from layout intro02 and calls NavigationUtils.collectGarbage right
 * after inflating the view.
 */
package ir.lanveto.kowsarnet.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.NavigationUtils;

public class IntroPageTwo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment manager adds it to the
		// container on its own.
		View view = inflater.inflate(R.layout.intro02, container, false);
		NavigationUtils.collectGarbage();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Collection also runs when this page is destroyed.
		NavigationUtils.collectGarbage();
	}

}
