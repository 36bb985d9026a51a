package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView2;
import ir.lanveto.kowsarnet.R;

/**
 * TextViewEx for texts that may hold emoji: the emoji are drawn by EmojiconTextView2, and a view
 * inflated from XML takes the default font text appearance.
 */
public class TextViewExEmoji extends EmojiconTextView2 {

    public TextViewExEmoji(Context context) {
        super(context);
    }

    public TextViewExEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            setTextAppearance(context, R.style.MyTheme_Text_DefaultFontTypFace);
        }
    }
}
