package ir.lanveto.kowsarnet.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.NavigationUtils;

public class UrlViewActivity extends BaseDrawerActivity {

	private WebViewClient mWebViewClient;

	public UrlViewActivity() {
		mWebViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				final String scheme = uri.getScheme();

				if (scheme.equalsIgnoreCase("app")) {
					if (uri.getHost().equalsIgnoreCase("feedback")) {
						NavigationUtils.showFeedback(UrlViewActivity.this);
						return true;
					} else if (uri.getHost().equalsIgnoreCase("release_note")) {
						NavigationUtils.showReleaseNotes(UrlViewActivity.this);
						return true;
					}
				} else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					view.getContext().startActivity(browserIntent);
					return true;
				}
				// Reached for other schemes and for app links with any other host; the base
				// WebViewClient returns false, so the WebView loads the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String uri = getIntent().getStringExtra("url");
		try {
			setTitle(getIntent().getStringExtra("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_html_view);

		WebView web = new WebView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		web.setLayoutParams(lp);
		// 0x00000000 is fully transparent ARGB, so the layout behind the page shows through.
		web.setBackgroundColor(0x00000000);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(mWebViewClient);

		FrameLayout root = (FrameLayout) findViewById(R.id.html_view_root_layout);
		root.addView(web);

		web.loadUrl(uri);
	}
}
