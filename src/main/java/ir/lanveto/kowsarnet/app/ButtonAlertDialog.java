/*
 * Provides a dialog frame with an optional title bar, a content panel and up to three buttons, all
 * from alert_dialog, which each constructor inflates before subclass code runs. Subclasses put
 * their own layout into the content panel through the final setContentView overloads. setButton
 * shows a button, sets its text and color, and records its DialogInterface listener. One shared
 * click listener maps the clicked view back to a button constant and forwards to that listener.
 * show hides an empty title bar, applies the stored typeface, calls the onPrepareShow hook, then
 * displays the dialog.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ir.lanveto.kowsarnet.R;

public abstract class ButtonAlertDialog extends Dialog implements DialogInterface {

    /**
     * Set by setTypeface2 and applied only in show, so it must be set before the dialog is shown
     * to take effect.
     */
    private Typeface typeface;
    private OnClickListener positiveListener;
    private OnClickListener neutralListener;
    private OnClickListener negativeListener;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id matching no button yields 0, for which getButton returns null, so the click is
            // ignored.
            final int which = resolveButtonType(v.getId());

            if (getButton(which) != null) {
                OnClickListener listener = getListener(which);

                // Buttons never configured through setButton have a null listener and do nothing
                // when clicked.
                if (listener != null)
                    listener.onClick(ButtonAlertDialog.this, which);
            }

        }
    };

    public ButtonAlertDialog(Context context) {
        super(context);
        initButtons();
    }

    public ButtonAlertDialog(Context context, int theme) {
        super(context, theme);
        initButtons();
    }

    /**
     * Compares against the current button views' ids, so alert_dialog must already be inflated; it
     * is called only from button clicks, which come after initButtons.
     */
    private int resolveButtonType(int viewId) {
        if (viewId == getButton(BUTTON_POSITIVE).getId())
            return BUTTON_POSITIVE;
        else if (viewId == getButton(BUTTON_NEUTRAL).getId())
            return BUTTON_NEUTRAL;
        else if (viewId == getButton(BUTTON_NEGATIVE).getId())
            return BUTTON_NEGATIVE;

        return 0;
    }

    private OnClickListener getListener(int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                return positiveListener;
            case BUTTON_NEUTRAL:
                return neutralListener;
            case BUTTON_NEGATIVE:
                return negativeListener;
        }

        return null;
    }

    private View getTopPanel() {
        return findViewById(R.id.top_panel);
    }

    private TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    /**
     * Calls the superclass setContentView directly because this class's overloads only replace the
     * content panel, which does not exist until this frame is inflated.
     */
    private void initButtons() {
        super.setContentView(R.layout.alert_dialog);

        // initialize buttons
        getButton(BUTTON_POSITIVE).setOnClickListener(buttonClickListener);
        getButton(BUTTON_NEUTRAL).setOnClickListener(buttonClickListener);
        getButton(BUTTON_NEGATIVE).setOnClickListener(buttonClickListener);
    }

    public Button getButton(int whichButton) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                return (Button) findViewById(R.id.positive_btn);
            case BUTTON_NEUTRAL:
                return (Button) findViewById(R.id.neutral_btn);
            case BUTTON_NEGATIVE:
                return (Button) findViewById(R.id.negative_btn);
        }

        // Any value other than the three DialogInterface button constants returns null, which
        // setButton checks for.
        return null;
    }

    public ViewGroup getContentPanel() {
        return (ViewGroup) findViewById(R.id.content_panel);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public Button setButton(int whichButton, CharSequence text, OnClickListener listener,
                            int backgroundColor) {
        final Button button = getButton(whichButton);
        if (button != null) {
            // The button panel is made visible only here, so a dialog with no setButton call keeps
            // the layout's own visibility for it.
            findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            //noinspection ResourceType
            button.setBackgroundColor(backgroundColor);

            // The listener is stored only for a known button, replacing any earlier listener for
            // that slot.
            switch (whichButton) {
                case BUTTON_POSITIVE:
                    positiveListener = listener;
                    break;
                case BUTTON_NEUTRAL:
                    neutralListener = listener;
                    break;
                case BUTTON_NEGATIVE:
                    negativeListener = listener;
                    break;
            }
        }
        return button;
    }

    /**
     * Applies the drawable to the positive and negative buttons only, so the neutral button keeps
     * its own background. Before Jelly Bean the deprecated setBackgroundDrawable is used, since
     * setBackground exists only from that level.
     */
    public ButtonAlertDialog setButtonBackground(int backgroundResourceId) {
        Button positiveButton = getButton(BUTTON_POSITIVE);
        Button negativeButton = getButton(BUTTON_NEGATIVE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            positiveButton.setBackgroundDrawable(ContextCompat.getDrawable
                    (positiveButton.getContext(), backgroundResourceId));
            //noinspection deprecation
            negativeButton.setBackgroundDrawable(ContextCompat.getDrawable
                    (negativeButton.getContext(), backgroundResourceId));
        } else {
            positiveButton.setBackground(ContextCompat.getDrawable
                    (positiveButton.getContext(), backgroundResourceId));
            negativeButton.setBackground(ContextCompat.getDrawable
                    (negativeButton.getContext(), backgroundResourceId));
        }

        return this;
    }

    /**
     * Both text setters take a string resource and return this for chaining.
     */
    public ButtonAlertDialog setNegativeText(int resId) {
        getButton(DialogInterface.BUTTON_NEGATIVE).setText(resId);
        return this;
    }

    public ButtonAlertDialog setPositiveText(int resId) {
        getButton(DialogInterface.BUTTON_POSITIVE).setText(resId);
        return this;
    }

    public void setTypeface2(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Final, so subclasses cannot bypass the frame: each overload clears the content panel and
     * places the new view inside it, leaving the title and buttons intact.
     */
    public final void setContentView(int layoutResID) {
        LinearLayout contentPanel = (LinearLayout) findViewById(R.id.content_panel);
        contentPanel.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentPanel, true);
    }

    public final void setContentView(View view) {
        LinearLayout contentPanel = (LinearLayout) findViewById(R.id.content_panel);
        contentPanel.removeAllViews();
        contentPanel.addView(view);
    }

    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        LinearLayout contentPanel = (LinearLayout) findViewById(R.id.content_panel);
        contentPanel.removeAllViews();
        contentPanel.addView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        getTitleView().setText(titleId);
    }

    @Override
    public void show() {
        // Returns early when already showing, so onPrepareShow and the typeface pass do not run
        // twice.
        if (isShowing())
            return;

        // hide title for empty title bar.
        getTopPanel().setVisibility(getTitleView().getText().length() > 0 ? View.VISIBLE : View.GONE);

        if (typeface != null) {
            getTitleView().setTypeface(typeface);
            getButton(BUTTON_POSITIVE).setTypeface(typeface);
            getButton(BUTTON_NEUTRAL).setTypeface(typeface);
            getButton(BUTTON_NEGATIVE).setTypeface(typeface);
        }

        // Runs after the frame is prepared and before the window appears, so subclasses can adjust
        // their content views here.
        onPrepareShow();

        super.show();
    }

    /**
     * Empty hook; the overriding subclasses call super before their own work.
     */
    public void onPrepareShow() {
    }
}
