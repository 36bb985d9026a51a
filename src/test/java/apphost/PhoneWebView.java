package apphost;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView of the app's host: as a phone's WebView does, it finishes each page that it loads
 * and tells the view's WebViewClient (onPageStarted, then onPageFinished on the main thread).
 * Robolectric's own WebView never finishes a load.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    @Override
    @Implementation
    protected void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        performSuccessfulPageLoadClientCallbacks();
    }
}
