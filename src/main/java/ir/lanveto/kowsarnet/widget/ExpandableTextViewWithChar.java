/*
 * A TextView subclass that shows its text cut to a set number of characters with a coloured "more"
 * marker appended, and switches to the full text when tapped. setText keeps the full text and
 * builds the trimmed copy, and setTrimLength rebuilds that copy. updateDisplayedText hands
 * whichever copy the expanded flag selects to the superclass, with the last buffer type given.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import app.attrs.AttrIds;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

public class ExpandableTextViewWithChar extends TextViewEx {
    /**
     * Markup appended after trimmed text. The label comes from the application's string resources
     * and is read once, when the class loads.
     */
    private static final String MORE_HTML = "<font color='#ffffff'>..</font><font color='#0099cc'>" + KowsarnetApplication.getAppContext().getResources().getText(R.string.text_view_more_text).toString() + "</color>";
    private CharSequence originalText;
    private CharSequence displayedText;
    private BufferType bufferType;
    /**
     * True selects the trimmed copy and false the full text. It starts true and each click flips
     * it.
     */
    private boolean expanded = true;
    private int trimLength;

    public ExpandableTextViewWithChar(Context context) {
        this(context, null);
    }

    public ExpandableTextViewWithChar(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray typedArray = context.obtainStyledAttributes(attr, AttrIds.dividerAttrs);
        // The trim length defaults to 200 characters when the attribute is absent.
        trimLength = typedArray.getInt(0, 200);
        typedArray.recycle();
        // Rebuilds the trimmed copy now that trimLength holds the attribute value.
        displayedText = buildTrimmedText(originalText);
        updateDisplayedText();

        this.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        expanded = !expanded;
                                        ExpandableTextViewWithChar.this.updateDisplayedText();
                                    }
                                }
        );
    }

    private CharSequence getDisplayableText() {
        return expanded ? displayedText : originalText;
    }

    private CharSequence buildTrimmedText(CharSequence charSequence) {
        // Text no longer than trimLength is shown as is. Longer text keeps characters 0 through
        // trimLength, so with trimLength 200 a 250-character text shows 201 characters plus the
        // marker.
        if (originalText != null && originalText.length() > trimLength) {
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(Html.fromHtml(MORE_HTML));
        }
        return originalText;
    }

    private void updateDisplayedText() {
        super.setText(getDisplayableText(), bufferType);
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
        // The full text and the buffer type are saved before updateDisplayedText, which reads
        // both.
        originalText = text;
        displayedText = buildTrimmedText(originalText);
        bufferType = type;
        updateDisplayedText();
    }

    /**
     * Takes effect immediately on the current text.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        displayedText = buildTrimmedText(originalText);
        updateDisplayedText();
    }
}
