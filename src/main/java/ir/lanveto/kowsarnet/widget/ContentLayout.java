package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ir.lanveto.kowsarnet.R;

/**
 * The root of a screen that loads what it shows: it holds the screen's content and shows either
 * the content, a loading state (a progress spinner with a message) or an error state (a message
 * with a retry button, id R.id.retry_btn, whose click the screen sets).
 */
public class ContentLayout extends FrameLayout {
    private View contentView;
    private LinearLayout loadingLayout;
    private TextViewEx loadingText;
    private LinearLayout errorLayout;
    private TextViewEx errorText;
    private ButtonEx retryButton;

    public ContentLayout(Context context) {
        super(context);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_large);

        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setPadding(padding, padding, padding, padding);
        loadingLayout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingText = new TextViewEx(context);
        loadingText.setGravity(Gravity.CENTER);
        loadingLayout.addView(loadingText, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setPadding(padding, padding, padding, padding);
        errorText = new TextViewEx(context);
        errorText.setGravity(Gravity.CENTER);
        errorText.setPadding(padding, padding, padding, padding);
        errorLayout.addView(errorText, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new ButtonEx(context);
        retryButton.setId(R.id.retry_btn);
        retryButton.setText(R.string.retry);
        errorLayout.addView(retryButton, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(errorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        showContent();
    }

    /**
     * Replaces the content. It stays under the loading and error states.
     */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContentLayout(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void showContent() {
        setContentVisible(true);
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
    }

    /**
     * An empty message shows the spinner alone.
     */
    public void showLoading(CharSequence message) {
        loadingText.setText(message);
        loadingText.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        setContentVisible(false);
    }

    /**
     * showRetry shows the retry button (a failed connection can be tried again; a refusal with the
     * server's own message cannot), showMessage the message, and keepContent leaves the content
     * visible under the error.
     */
    public void showError(CharSequence message, boolean showRetry, boolean showMessage, boolean keepContent) {
        errorText.setText(message);
        errorText.setVisibility(showMessage ? VISIBLE : GONE);
        retryButton.setVisibility(showRetry ? VISIBLE : GONE);
        errorLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        setContentVisible(keepContent);
    }

    private void setContentVisible(boolean visible) {
        if (contentView != null) {
            contentView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
}
