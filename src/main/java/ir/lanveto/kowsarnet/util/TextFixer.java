package ir.lanveto.kowsarnet.util;

/**
 * Writes Arabic forms of letters and digits in their Persian forms, so Persian text shows with
 * the app's font: Arabic yeh and alef maksura become Persian yeh, Arabic kaf becomes keheh, and
 * Arabic-Indic digits become Persian digits. Everything else is kept as it is.
 */
public class TextFixer {

    public static String fix(String text) {
        if (text == null)
            return null;

        StringBuilder fixed = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u064A' || c == '\u0649')
                c = '\u06CC';
            else if (c == '\u0643')
                c = '\u06A9';
            else if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('\u06F0' + (c - '\u0660'));
            fixed.append(c);
        }
        return fixed.toString();
    }
}
