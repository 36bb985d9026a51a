package ir.lanveto.kowsarnet.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.TextFixer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;

public class HtmlViewActivity extends BaseDrawerActivity {

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("app")) {
                String host = uri.getHost();
                if (host.equalsIgnoreCase("feedback")) {
                    NavigationUtils.showFeedback(HtmlViewActivity.this);
                    return true;
                } else if (host.equalsIgnoreCase("release_note")) {
                    NavigationUtils.showReleaseNotes(HtmlViewActivity.this);
                    return true;
                }
            } else if (scheme.equalsIgnoreCase("http")
                    || scheme.equalsIgnoreCase("https")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(browserIntent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = "";
        String htmlTextPath = getIntent().getStringExtra("asset_html");

        try {
            String title = getIntent().getStringExtra("title");
            setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_html_view);

        // The WebView is sized to fill the root FrameLayout from the layout.
        WebView webView = new WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        webView.setLayoutParams(params);
        webView.setWebViewClient(webViewClient);

        FrameLayout layout = (FrameLayout) findViewById(R.id.html_view_root_layout);
        layout.addView(webView);

        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = getAssets().open(htmlTextPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"));

            String line;
            // readLine drops line terminators, so the lines are joined with nothing between them:
            // "a" and "b" become "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            text = sb.toString();

            // NFC first composes characters that have a precomposed form, so "e" followed by a
            // combining acute becomes "é" and survives; only marks still standing alone (category
            // Mn) are stripped.
            String normalized = Normalizer.normalize(text, Normalizer.Form.NFC)
                    .replaceAll("\\p{Mn}", "");

            // After TextFixer runs, zero-width non-joiners become spaces, the Arabic tatweel
            // becomes "-" and the Arabic semicolon becomes ".".
            String fixedString =
                    TextFixer.fix(normalized)
                    .replace('\u200C', ' ').replace('\u0640', '-').replace('\u061b', '.');

            String mimeType = "text/html";
            String encoding = "UTF-8";
            String html = fixedString;

            // No base URL and no history URL are given, so the text is loaded as data on its own.
            webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        } catch (Exception e) {
            // Any failure while reading or loading is printed and leaves the WebView blank.
            e.printStackTrace();
        }
    }
}
