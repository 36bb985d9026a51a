/*
 * Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconHandler (SuperNova-Emoji, which
 * no registry here serves). addEmojis draws each emoji of a text as the app's drawable
 * "emoji_<code point in hex>" (for example emoji_1f602), sized emojiSize, with the vendored
 * EmojiSpan; an emoji without such a drawable is left to the system font.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.text.Spannable;

public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        if (text == null) {
            return;
        }
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            if (length > 1 || Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                int resId = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint),
                        "drawable", context.getPackageName());
                if (resId != 0) {
                    text.setSpan(new EmojiSpan(context, resId, emojiSize), i, i + length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += length;
        }
    }
}
