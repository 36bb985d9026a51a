/*
 * A multi-token autocomplete field that runs EmojiconHandler.addEmojis on its own editable text
 * after every text change, so emoji spans follow edits. The emoji size comes from the Emojicon
 * size attribute, or from the text size when that attribute is absent.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import hani.momanii.supernova_emoji_library.R;

public class MyMultiAutoCompleteTextView extends MultiAutoCompleteTextView{

    private int emojiSize = 40;

    public MyMultiAutoCompleteTextView(Context context) {
        super(context);
        // Replaces the field default of 40 with the current text size in pixels.
        emojiSize = (int) getTextSize();
        float textSize = getTextSize();
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        emojiSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        int alignment = a.getInt(R.styleable.Emojicon_emojiconAlignment,1);
        boolean mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault,false);
        a.recycle();

        float textSize = getTextSize();

        // Setting the text again fires onTextChanged, so the current text is processed with the
        // size just read.
        setText(getText());
    }

    private void applyEmojis() {
        // getText returns the field's editable, so spans are added to the shown text in place
        // rather than through setText.
        EmojiconHandler.addEmojis(getContext(), getText(), emojiSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        applyEmojis();
    }

    /**
     * Sets the emoji size and re-applies emojis to the current text.
     * @param emojiconSize new size for emojis
     */
    public void setEmojiconSize(int emojiconSize){
        this.emojiSize = emojiconSize;
        this.applyEmojis();
    }

    public MyMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    // Has no effect on this view.
    public void setUseSystemDefault(boolean mUseSystemDefault) {
    }
}
