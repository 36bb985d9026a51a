/*
 * Edit text that applies the default-font text appearance when inflated from XML, skipping it in
 * the layout editor preview; the code-only constructor leaves the text appearance unchanged.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ir.lanveto.kowsarnet.R;

public class EditTextEx extends AppCompatEditText {

    public EditTextEx(Context context) {
        super(context);
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultFont(context, attrs);

    }

    private void applyDefaultFont(Context ctx, AttributeSet attrs) {
        if (!isInEditMode()) {
            setTextAppearance(ctx, R.style.MyTheme_Text_DefaultFontTypFace);
        }
    }
}
