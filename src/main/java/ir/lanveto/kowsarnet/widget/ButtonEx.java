/*
 * Button that applies the R.style.MyTheme_Text_DefaultFontTypFace text appearance when built from
 * XML attributes; the single-argument constructor skips init, so buttons created in code keep the
 * inherited text style.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ir.lanveto.kowsarnet.R;

public class ButtonEx extends AppCompatButton {

    public ButtonEx(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        // Layout editor previews return early and show the button without the style.
        if(isInEditMode()) return;

        setTextAppearance(context, R.style.MyTheme_Text_DefaultFontTypFace);
    }

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    
}
