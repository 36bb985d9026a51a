/*
 * Builds the release-notes slide by reading the bundled release_note.html asset, cleaning its text
 * and loading it into a WebView. The text goes through NFC normalization, removal of nonspacing
 * marks, TextFixer and a few character swaps before it is rendered. Any failure is only logged,
 * and the view is returned without loaded content.
 */
package ir.lanveto.kowsarnet.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.util.TextFixer;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;

public class ReleaseNotesFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.intro05, container, false);
		NavigationUtils.collectGarbage();
		
		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		try {
			StringBuilder text = new StringBuilder();
			// The asset is opened through KowsarnetApplication.currentActivity rather than this
			// fragment's context, so that activity has to be set when the slide is created.
			InputStream input = KowsarnetApplication.currentActivity.getAssets().open("release_note.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String s = null;
			// readLine drops line breaks, so lines are joined directly: "<p>a" and "b</p>" become
			// "<p>ab</p>".
			while ((s = reader.readLine()) != null) {
				text.append(s);
			}
			reader.close();

          // Strip combining marks after NFC normalization
          String data = Normalizer.normalize(text.toString(), Normalizer.Form.NFC).replaceAll("\\p{Mn}", "");

            // Replace zero-width non-joiner, tatweel and Arabic semicolon
            data = TextFixer.fix(data).replace('\u200c', ' ').replace('\u0640', '-').replace('\u061b', '.');
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		} catch (Exception e) {
			// Any exception, including a missing asset or a decoding error, leaves the WebView
			// without content but the slide still shows.
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NavigationUtils.collectGarbage();
	}
}
