/*
 * Shows an agreement text in a non-cancelable dialog built on ButtonAlertDialog. The constructor
 * inflates agreement_dialog into the base content panel, wraps the given text in a right-to-left
 * HTML page for a WebView, and wires one click listener to both the checkbox and the agree button.
 * Ticking the checkbox enables the button, and pressing it runs a FetchStatusTask. The dialog
 * closes only when that task reports true, and any dismissal sets the app settings flag for
 * handling initialization to true.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.FetchStatusTask;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class AgreementDialog2 extends ButtonAlertDialog {

    private Context context;
    private String text;
    private TextViewEx titleView;
    private WebView webView;
    private ButtonEx agreeButton;
    private ChoiceView agreementCheck;

    /**
     * Used as a String.format pattern in loadContent, so it must keep exactly one %s (the text
     * color) and no other bare percent sign.
     */
    public String htmlHeader = "<html>" + "<head>" + "<style type=\"text/css\">" +
            "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IranSans.ttf\")}" +
            "body {font-family: MyFont;font-size: medium;text-align: justify; line-height: 34px; " +
            "color: %s;}" + "</style>" + "</head>" + "<body dir=\'rtl\'>";
    public String htmlFooter = "</body>" + "</html>";
    /**
     * Prepended outside String.format, so its "100%" is never read as a format specifier.
     */
    public String imageStyle = "<style>img{display: inline;height: auto;max-width: 100%;</style>";

    /**
     * setupViews runs last so the text field is already set when loadContent reads it.
     */
    public AgreementDialog2(Context context, String text) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);

        this.context = context;
        this.text = text;

        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.agreement_dialog);
        // The base class stores this and applies it to its own title and buttons only when show
        // runs.
        setTypeface2(AppUtils.getDefaultTypeface());
        setCancelable(false);

        webView = (WebView) findViewById(R.id.web_view);
        // Sizes the web view to 60% of the full screen height from system metrics, e.g. 2000 px
        // gives 1200 px, so its height does not depend on the text length.
        double webViewHeight = 0.6 * Resources.getSystem().getDisplayMetrics().heightPixels;
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) webViewHeight));
        agreeButton = (ButtonEx) findViewById(R.id.btnAgreement);
        agreeButton.setOnClickListener(clickListener);

        titleView = (TextViewEx) findViewById(R.id.txt_title);
        titleView.setText(context.getResources().getString(R.string.agreement_title_page1) +
                "\n" + context.getResources().getString(R.string.agreement_title_page2));

        agreementCheck = (ChoiceView) findViewById(R.id.chkAgreement);
        agreementCheck.setOnClickListener(clickListener);
        agreementCheck.setText(getContext().getString(R.string.agreement_title_chk));

        loadContent();

        // Runs for every dismissal path, including the one after a successful status fetch.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppSettings.getInstance().setCanHandleInitialize(true);
            }
        });
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnAgreement:
                    FetchStatusTask ft = new FetchStatusTask();
                    // A null result, false, or an exception leaves the dialog open, and since it
                    // is not cancelable the user stays on it until a fetch succeeds.
                    ft.runWithResourceAndCallback(getContext(), R.string.connecting, new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception ex, Boolean result) {
                            if (result != null && result)
                                dismiss();

                        }
                    });
                    break;
                case R.id.chkAgreement:
                    // The check state is flipped here, and the button's enabled state and
                    // background (stronger red when enabled, lighter when disabled) are kept in
                    // step with it.
                    agreementCheck.toggle();
                    if (agreementCheck.isChecked()) {
                        agreeButton.setBackgroundResource(R.color.red_500);

                        agreeButton.setEnabled(true);
                    } else {
                        agreeButton.setEnabled(false);

                        agreeButton.setBackgroundResource(R.color.red_200);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the page as image style, then the header with a fixed dark text color, then the text
     * with inline styles stripped by NavigationUtils, then the footer, and loads it with no base
     * URL.
     */
    private void loadContent() {
        String color = "#222222";
        String html = String.format(htmlHeader, color) + NavigationUtils.stripHtmlStyles(text)
                + htmlFooter;
        webView.loadDataWithBaseURL(null, imageStyle + html, "text/html", "UTF-8", null);

        final WebSettings webSettings = webView.getSettings();
        // Sets a default font size of 16 and the single-column layout, which fits content to the
        // view's width.
        webSettings.setDefaultFontSize(16);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
}
