/*
 * Mirrors a DynamicListAdapter's load phases onto a hint TextView, an optional ProgressBar and an
 * optional empty view, using the adapter's item count to decide whether the hint shows. The
 * constructor picked fixes which parts are driven: the two-argument form drives only the hint, the
 * three-argument form adds the progress bar, and the four-argument form adds the empty view.
 */
package app.loading;

import android.view.View;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import org.apache.commons.lang3.StringUtils;

public class LoadStatePresenter implements DynamicListAdapter.LoadStateListener {
    TextView hintView;

    TextViewEx emptyView;

    ProgressBar progressBar;

    Adapter adapter;

    private boolean showsEmptyView;

    private boolean showsProgress;

    public LoadStatePresenter(Adapter adapter, TextView hintView) {
        this.adapter = adapter;
        this.hintView = hintView;
        this.showsEmptyView = false;
        this.showsProgress = false;
    }

    public LoadStatePresenter(Adapter adapter, TextView hintView, ProgressBar progressBar) {
        this.adapter = adapter;
        this.hintView = hintView;
        this.progressBar = progressBar;
        this.showsEmptyView = false;
        this.showsProgress = true;
    }

    public LoadStatePresenter(Adapter adapter, TextView hintView, TextViewEx emptyView, ProgressBar progressBar) {
        this.adapter = adapter;
        this.hintView = hintView;
        this.emptyView = emptyView;
        this.progressBar = progressBar;
        this.showsEmptyView = true;
        this.showsProgress = true;
    }

    /**
     * Takes a string resource id, while showMessage below takes literal text; both do nothing when
     * hintView is null.
     */
    private void showHint(int message) {
        if (hintView != null) {
            hintView.setText(message);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void showMessage(String message) {
        if (hintView != null) {
            hintView.setText(message);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished() {
        // The hint appears only for an empty list; with items it becomes INVISIBLE, which keeps
        // its layout space, rather than GONE.
        if (adapter.getCount() == 0) {
            showHint(R.string.hint_no_result);
        } else if (hintView != null) {
            hintView.setVisibility(View.INVISIBLE);
        }
        if (showsProgress) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStarted() {
        // A load started over existing items leaves the hint alone so it does not cover them.
        if (adapter.getCount() == 0) {
            showHint(R.string.hint_waiting);
        }
        if (showsProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (showsEmptyView) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFailed(Object code, String message) {
        if (adapter.getCount() == 0) {
            // A non-empty failure message is shown as given; a null or empty one falls back to the
            // generic error hint.
            if (!StringUtils.isEmpty(message)) {
                showMessage(message);
            } else {
                showHint(R.string.hint_error);
            }
        }
        if (showsProgress) {
            progressBar.setVisibility(View.GONE);
        }
        // The empty view appears unless the code's string form is "-1": a null code or Integer 500
        // shows it, while Integer -1 or the string "-1" keeps it hidden.
        if (showsEmptyView && (code == null || !code.toString().equals("-1"))) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
