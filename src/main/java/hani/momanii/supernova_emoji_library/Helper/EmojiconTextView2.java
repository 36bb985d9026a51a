/*
 * A TextView whose setText runs every text through EmojiconHandler.addEmojis at the current
 * emojiSize before showing it.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView2 extends TextView {

    private int emojiSize = 40;

    public EmojiconTextView2(Context context) {
        super(context);
        applyAttributes(null);
    }

    private void applyAttributes(AttributeSet attrs) {

        // The TextView constructor may call setText before this class's fields are initialised,
        // while emojiSize is still 0. Setting the text again here repeats the work with the
        // initialised size.
        setText(getText());
    }

    public void setEmojiSize(int ems){
        // Only later setText calls use the new size; text already shown is not redrawn.
        this.emojiSize = ems;
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), builder, emojiSize);
        super.setText(builder, type);
    }

    public EmojiconTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }
}
