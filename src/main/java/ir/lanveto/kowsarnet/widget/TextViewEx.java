package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.lanveto.kowsarnet.R;

/**
 * The app's text view: like ButtonEx and EditTextEx, a view inflated from XML takes the default
 * font text appearance. Views built in code keep the default appearance; their callers set the
 * typeface themselves.
 */
public class TextViewEx extends AppCompatTextView {

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyDefaultFont(context);
    }

    private void applyDefaultFont(Context context) {
        // The layout editor preview skips the style.
        if (!isInEditMode()) {
            setTextAppearance(context, R.style.MyTheme_Text_DefaultFontTypFace);
        }
    }
}
