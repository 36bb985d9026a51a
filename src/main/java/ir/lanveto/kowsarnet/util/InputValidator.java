package ir.lanveto.kowsarnet.util;

import android.util.Patterns;

import ir.lanveto.kowsarnet.R;

import java.util.regex.Pattern;

/**
 * The kinds of input a dialog field accepts, each with the pattern the whole input must match and
 * the message shown when it does not.
 */
public enum InputValidator {
    // Any text that is not only white space, over one or more lines.
    TEXT(Pattern.compile("(?s).*\\S.*"), R.string.message_invalid_text),
    // A circle name: one line that is not only white space.
    INSERT_CIRCLE_NAME(Pattern.compile("[^\\n]*\\S[^\\n]*"), R.string.message_enter_circle_name),
    // A mobile number, 09xxxxxxxxx, also written with +98 or 0098 in place of the leading 0.
    MOBILE_NUMBER(Pattern.compile("(\\+98|0098|0)9\\d{9}"), R.string.message_invalid_mobile_number),
    EMAIL(Patterns.EMAIL_ADDRESS, R.string.message_invalid_email);

    private final Pattern pattern;
    private final int messageResId;

    InputValidator(Pattern pattern, int messageResId) {
        this.pattern = pattern;
        this.messageResId = messageResId;
    }

    public boolean validate(CharSequence input) {
        return input != null && pattern.matcher(input).matches();
    }

    public int getMessageResId() {
        return messageResId;
    }
}
