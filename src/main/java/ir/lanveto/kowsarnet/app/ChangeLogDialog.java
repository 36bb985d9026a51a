/*
 * Shows the bundled change_log.html asset in a non-cancelable dialog with a WebView and an OK
 * control. The text is read, cleaned up and loaded, and the dialog calls show() itself once the
 * page finishes loading, so callers only construct it.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.TextFixer;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;

public class ChangeLogDialog extends ButtonAlertDialog {

    private WebView webView;
    private ButtonEx okButton;
    public LinearLayout okLayout;
    private TextViewEx titleView;
    private Context context;

    public ChangeLogDialog(Context context) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.context = context;
        initViews();
    }
    private void initViews() {
        setContentView(R.layout.change_log_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        setCancelable(false);

        webView = (WebView) findViewById(R.id.web_view);
        // Sized from the whole screen rather than the dialog, at 80% of its width and 70% of its
        // height; a 1080×1920 display gives 864×1344 pixels.
        webView.setLayoutParams(new LinearLayout.LayoutParams((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8), (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7)));
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        okButton = (ButtonEx) findViewById(R.id.btn_ok);
        okLayout = (LinearLayout) findViewById(R.id.btn_ok_layout);
        okLayout.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        titleView = (TextViewEx) findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        loadChangeLog();
    }

    /**
     * Both the button and the layout wrapping it dismiss, so a tap anywhere in that area closes
     * the dialog.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                case R.id.btn_ok_layout:
                    dismiss();
            }
        }
    };

    /**
     * Lines are joined with no separator, since readLine drops line breaks. After NFC
     * normalization every nonspacing mark is removed, and the text goes through TextFixer. Three
     * specific characters are then swapped for a space, a hyphen and a period. If any step throws,
     * the exception is printed and the dialog is never shown, because show() runs only from
     * onPageFinished.
     */
    private void loadChangeLog() {
        String html = "";
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open("change_log.html");
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
            String normalized = Normalizer.normalize(buf.toString(), Normalizer.Form.NFC).replaceAll("\\p{Mn}", "");
            html = TextFixer.fix(normalized).replace('\u200c', ' ').replace('\u0640', '-').replace('\u061b', '.');

            // The client is set before loadDataWithBaseURL so the page's onPageFinished reaches
            // it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    show();
                }
            });
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
