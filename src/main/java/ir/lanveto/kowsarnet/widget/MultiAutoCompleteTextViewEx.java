package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import hani.momanii.supernova_emoji_library.Helper.MyMultiAutoCompleteTextView;
import ir.lanveto.kowsarnet.R;

/**
 * The app's input for comments and posts: a multi auto-complete field (mentions and hashtags
 * through the tokenizer and adapter its screen gives it) that draws the emoji of its text, with the
 * default font text appearance when inflated from XML.
 */
public class MultiAutoCompleteTextViewEx extends MyMultiAutoCompleteTextView {

    public MultiAutoCompleteTextViewEx(Context context) {
        super(context);
    }

    public MultiAutoCompleteTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            setTextAppearance(context, R.style.MyTheme_Text_DefaultFontTypFace);
        }
    }
}
