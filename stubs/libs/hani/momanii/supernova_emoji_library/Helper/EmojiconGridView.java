/*
 * Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconGridView (a fork of
 * SuperNova-Emoji, which no registry here serves): only its listener is named; the fork's listener
 * also gets the text shortcut of the emoji (see EmojIconActions).
 */
package hani.momanii.supernova_emoji_library.Helper;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

public final class EmojiconGridView {

    private EmojiconGridView() {
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon, String shortcut);
    }
}
