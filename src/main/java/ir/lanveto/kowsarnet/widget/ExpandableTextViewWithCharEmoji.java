/*
 * A TextViewExEmoji subclass, right-aligned and vertically centred, that shows its text cut to a
 * set number of characters plus a coloured "more" marker, and swaps to the full text when tapped.
 * setText stores the full text and builds the trimmed copy, and setTrimLength rebuilds that copy.
 * updateDisplayedText gives the superclass whichever copy the expanded flag selects, with the
 * stored buffer type.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.attrs.AttrIds;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

public class ExpandableTextViewWithCharEmoji extends TextViewExEmoji {
    /**
     * The "more" marker markup; its label is read from the app's string resources once, at class
     * load.
     */
    private static final String MORE_HTML = "<font color='#ffffff'>..</font><font color='#0099cc'>" + KowsarnetApplication.getAppContext().getResources().getText(R.string.text_view_more_text).toString() + "</color>";
    private CharSequence originalText;
    private CharSequence displayedText;
    private BufferType bufferType;
    /**
     * True shows the trimmed copy and false the full text. Each tap toggles it, starting from
     * true.
     */
    private boolean expanded = true;
    private int trimLength;

    public ExpandableTextViewWithCharEmoji(Context context) {
        this(context, null);
    }

    public ExpandableTextViewWithCharEmoji(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray typedArray = context.obtainStyledAttributes(attr, AttrIds.dividerAttrs);
        // With no attribute set, text is trimmed at 200 characters.
        trimLength = typedArray.getInt(0, 200);
        typedArray.recycle();
        // Text is aligned to the right edge and centred vertically.
        this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        this.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        expanded = !expanded;
                                        ExpandableTextViewWithCharEmoji.this.updateDisplayedText();
                                    }
                                }
        );
    }

    private CharSequence buildTrimmedText(CharSequence charSequence) {

        // Only text longer than trimLength is cut, to characters 0 through trimLength. With
        // trimLength 10, a 15-character text keeps 11 characters before the marker.
        if (originalText != null && originalText.length() > trimLength) {
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(Html.fromHtml(MORE_HTML));
        }
        return originalText;
    }

    private void updateDisplayedText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return expanded ? displayedText : originalText;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }  /**
     * In order to keep the interface and behavior the same as the original TextView, we take the setText method
     * to set the original text in the TextView, and set all other strings we create in methods of this class as
     * android:text of the original TextView - in order to actually display the text.
     */

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The buffer type is stored here because updateDisplayedText reuses it on every toggle.
        originalText = text;
        displayedText = buildTrimmedText(originalText);
        bufferType = type;
        updateDisplayedText();
    }

    /**
     * Rebuilds the trimmed copy from the stored full text and refreshes the display at once.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        displayedText = buildTrimmedText(originalText);
        updateDisplayedText();
    }
}
