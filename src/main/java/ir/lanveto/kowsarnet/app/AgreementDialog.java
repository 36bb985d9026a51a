/*
 * Shows agreement HTML in a non-cancelable dialog with an agree button and a disagree button. The
 * constructor inflates the layout, sizes the WebView from the screen, wires both buttons to one
 * listener and loads the text. Agreeing dismisses the dialog and then opens the add-group screen
 * through NavigationUtils, while disagreeing only dismisses it.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;

public class AgreementDialog extends ButtonAlertDialog {


    private Context context;

    private WebView webView;

    /**
     * Page header whose single %s is filled with the body text color by loadAgreement; the
     * font-face loads a bundled asset font, and the rtl body makes text run right to left.
     */
    public String htmlHeader = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IranSans.ttf\")}" +
            "body {font-family: MyFont;font-size: medium;" +
            "text-align: justify; line-height: 34px; color: %s;}</style></head>" +
            "<body dir='rtl'>";


    public String htmlFooter = "</body></html>";

    /**
     * Style block that loadAgreement puts before the html tag, so images scale down to fit the
     * WebView width and keep their aspect ratio.
     */
    public String cssStyle = "<style>" +
            "img{" +
            "display: inline;" +
            "height: auto;" +
            "max-width: 100%;</style>";

    private String agreementText;
    private ButtonEx agreeButton;
    private ButtonEx disagreeButton;


    public AgreementDialog(Context context, String agreementText) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.context = context;
        this.agreementText = agreementText;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.agreement_add_group_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        // Back presses and outside touches don't close the dialog, so only the two buttons dismiss
        // it.
        setCancelable(false);
        // Both values are raw pixel counts of the whole screen from the system metrics; the
        // WebView gets 70% of the width and 40% of the height, so a 1080x1920 screen gives
        // 756x768.
        double widthInDp = Resources.getSystem().getDisplayMetrics().widthPixels;
        double heightInDp = Resources.getSystem().getDisplayMetrics().heightPixels;


        webView = findViewById(R.id.web_view);
        webView.setLayoutParams(new LinearLayout.LayoutParams((int) (widthInDp * 0.7), (int) (heightInDp * 0.4)));

        agreeButton = findViewById(R.id.btnAgreement);
        disagreeButton = findViewById(R.id.btnDissAgreement);

        agreeButton.setOnClickListener(clickListener);
        disagreeButton.setOnClickListener(clickListener);
        loadAgreement();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The buttons are told apart by view id, and any other id does nothing.
            switch (view.getId()) {
                case R.id.btnAgreement: {
                    dismiss();
                    NavigationUtils.showAddGroup(context);
                    break;
                }
                case R.id.btnDissAgreement: {
                    dismiss();
                    break;
                }
            }
        }
    };

    private void loadAgreement() {
        // Inline styles are stripped from the agreement text through NavigationUtils so that the
        // header's font and color rules apply to it.
        String htmlText = String.format(htmlHeader, "#222222") +
                NavigationUtils.stripHtmlStyles(agreementText);

        htmlText = htmlText + htmlFooter;
        // Loads with a null base URL and UTF-8 encoding; the font size and single-column layout
        // below are set after this load call.
        webView.loadDataWithBaseURL(null, cssStyle + htmlText, "text/html", "UTF-8", null);
        WebSettings ws = webView.getSettings();
        ws.setDefaultFontSize(16);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

}
