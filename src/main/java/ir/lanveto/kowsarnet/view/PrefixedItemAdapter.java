/*
 * Wraps each item's base text from ItemListAdapter between a leading and a trailing text, chosen
 * separately for primary and secondary colour. Unset leading or trailing texts fall back to empty
 * defaults.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.text.SpannableStringBuilder;

import ir.lanveto.kowsarnet.widget.ItemListAdapter;

public class PrefixedItemAdapter<T> extends ItemListAdapter<T> {

    private CharSequence leadingDefault = "";
    private CharSequence trailingDefault = "";
    private CharSequence leadingFirst;
    private CharSequence leadingSecond;
    private CharSequence trailingFirst;
    private CharSequence trailingSecond;

    public PrefixedItemAdapter(Context context, int i, int i1) {
        super(context, i, i1);

        // Enables item formatting in the base adapter, whose formatItemText this class overrides.
        setUseItemFormat(true);
    }

    private CharSequence trailingText(boolean primary) {
        if (primary) {
            return trailingFirst == null ? trailingDefault : trailingFirst;
        } else {
            return trailingSecond == null ? trailingDefault : trailingSecond;
        }
    }

    private CharSequence leadingText(boolean primary) {
        if (primary) {
            return leadingFirst == null ? leadingDefault : leadingFirst;
        } else {
            return leadingSecond == null ? leadingDefault : leadingSecond;
        }
    }

    @Override
    public CharSequence formatItemText(int position, boolean primaryColor) {
        // A space is added only next to non-empty parts. Leading "To", base "Ali" and empty
        // trailing give "To Ali"; empty leading and trailing give just "Ali". The result is
        // converted to a plain String, so any spans from the parts are dropped.
        SpannableStringBuilder ssb = new SpannableStringBuilder(leadingText(primaryColor));
        ssb.append(ssb.length() > 0 ? " " : "");
        ssb.append(super.formatItemText(position, primaryColor));
        CharSequence trailing = trailingText(primaryColor);
        ssb.append(trailing.length() > 0 ? " " : "");
        ssb.append(trailing);

        return ssb.toString();
    }
}
