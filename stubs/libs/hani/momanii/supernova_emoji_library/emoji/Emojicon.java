/*
 * Stand-in for hani.momanii.supernova_emoji_library.emoji.Emojicon (SuperNova-Emoji, which no
 * registry here serves): one emoji as its text. Equal emoji give equal hash codes, the hash code of
 * the text: the vendored EmojiAdapterOld tells emoji apart by toString(), which shows that hash.
 */
package hani.momanii.supernova_emoji_library.emoji;

import java.io.Serializable;

public class Emojicon implements Serializable {

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(String.valueOf(ch));
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
