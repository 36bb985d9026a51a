/*
 * A TextView that wraps non-empty text in a SpannableStringBuilder on every setText. Its styling
 * fields are read from the Emojicon attributes only after a 100 ms delay posted from the
 * constructor, and the current text is set again afterwards. Until then the fields hold their
 * defaults.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.R;

public class EmojiconTextViewOld extends TextView {

    private int emojiSize;
    private int alignment;
    private int maxEmojis;
    private int threshold;
    private int limit;

    private boolean useSystemDefault = false;

    public EmojiconTextViewOld(Context context) {
        super(context);
        init(null);
    }

    private void init(final AttributeSet attrs) {
        // new Handler() binds to the looper of the thread that creates the view, so the view must
        // be constructed on a thread that has a looper, normally the UI thread.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                maxEmojis = (int) getTextSize();
                if (attrs == null) {
                    // Without attributes, the emoji size follows the text size.
                    emojiSize = (int) getTextSize();
                } else {
                    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
                    emojiSize = (int) ta.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
                    alignment = ta.getInt(R.styleable.Emojicon_emojiconAlignment, 1);
                    threshold = ta.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
                    limit = ta.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
                    useSystemDefault = ta.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, useSystemDefault);
                    // Recycling returns the TypedArray for reuse, so it must not be read after
                    // this line.
                    ta.recycle();
                }
                setText(getText());
            }
        }, 100);
    }

    public void setEmojiconSize(int pixels) {
        // Sets the current text again through TextView directly, bypassing this class's setText
        // override.
        super.setText(getText());

    }

    @Override
    public void setText(CharSequence t, BufferType bt) {
        if(!TextUtils.isEmpty(t)) {
            t = new SpannableStringBuilder(t);
        }
        super.setText(t, bt);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
