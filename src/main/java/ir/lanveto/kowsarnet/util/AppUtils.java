/*
 * Static helpers shared by the app's screens. They cover fonts loaded from assets through
 * Calligraphy's TypefaceUtils, pixel sizes read from resources, toasts restyled with the default
 * font and a custom background, and recursive font and text-size changes over view trees. They
 * also normalize strings for HTML line breaks and Persian digits, check whether a list can scroll,
 * and launch activities with extras supplied as maps. Most helpers read resources or the display
 * through the context and current activity that KowsarnetApplication exposes.
 */
package ir.lanveto.kowsarnet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.etsy.android.grid.StaggeredGridView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.HomeActivity;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

import java.text.SimpleDateFormat;
import java.util.Map;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import ly.count.android.sdk.Countly;

public class AppUtils {

    /**
     * Only DEFAULT_BOLD maps to its own font path in getFont; DEFAULT, ACTION_BAR, TAB and TOAST
     * all load the default font.
     */
    public enum FontType {
        DEFAULT, DEFAULT_BOLD, ACTION_BAR, TAB, TOAST
    }

    private static final SimpleDateFormat hourMinFormat = new SimpleDateFormat("HH:mm");

    /**
     * A negative direction asks about scrolling up; anything else, zero included, asks about
     * scrolling down. Up is possible when the first visible item is past position 0 or the first
     * child's top sits above the top padding. Down is possible when items remain after the last
     * visible one or the last child's bottom passes height minus bottom padding. A null list or
     * one with no children gives false. Example: first visible position 0 with a first child top
     * of -12 and zero padding gives true.
     */
    public static boolean canScrollList(AbsListView listView, int direction) {
        int c;
        boolean ret = false;
        if (listView != null) {
            if (direction < 0) {
                c = listView.getChildCount();
                if (c > 0 && (listView.getFirstVisiblePosition() > 0 || ((View) listView.getChildAt(0)).getTop() < listView.getPaddingTop()))
                    ret = true;
            } else {
                c = listView.getChildCount();
                if (c > 0 && (listView.getLastVisiblePosition() < listView.getCount() - 1 || ((View) listView.getChildAt(c - 1)).getBottom() > listView.getHeight() - listView.getPaddingBottom()))
                    ret = true;
            }
        }
        return ret;
    }

    /**
     * The Countly event named by copy_url_post is recorded before the copy, on every call. The
     * copy goes through the legacy android.text.ClipboardManager, and toastText is a string
     * resource id shown as a long toast.
     */
    public static void copyToClipboard(Context context, String text, int toastText) {
        Countly.sharedInstance().recordEvent(context.getResources().getString(R.string.copy_url_post), CountlyParams.getCountlyParams(context), 1);
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        showLongToastRes(context, toastText).show();
    }

    /**
     * Covers the whole SearchView subtree, giving each TextView the default font and the pixel
     * size of text_size_normal.
     */
    public static void applySearchViewStyle(SearchView searchView) {
        setTypefaceRecursive(searchView, getDefaultTypeface());
        setTextSizeRecursive(searchView, KowsarnetApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_size_normal));
    }

    public static Typeface getDefaultTypeface() {
        return getFont(FontType.DEFAULT);
    }

    /**
     * Font for counters and scores. No separate number font is configured, so this is the
     * default font.
     */
    public static Typeface getNumberTypeface() {
        return getFont(FontType.DEFAULT);
    }

    public static int getToolbarHeight() {
        return KowsarnetApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }

    /**
     * Starts from the default font path resource and swaps in the bold path only for DEFAULT_BOLD,
     * then loads that asset path through TypefaceUtils.
     */
    public static Typeface getFont(FontType fontType) {
        String pathId = KowsarnetApplication.getAppContext().getResources().getString(R.string.path_font_default);
        switch (fontType) {
            case DEFAULT_BOLD:
                pathId = KowsarnetApplication.getAppContext().getResources().getString(R.string.path_font_default_bold);
                break;
            default:
                break;
        }
        return TypefaceUtils.load(KowsarnetApplication.getAppContext().getAssets(), pathId);
    }

    public static int getScreenWidth() {
        // Needs KowsarnetApplication.currentActivity to be set, since its window's default display
        // supplies the width in pixels.
        return KowsarnetApplication.currentActivity.getWindowManager().getDefaultDisplay().getWidth();

    }

    public static int getDialogWidth() {
        // Gives 95 percent of the system display width in pixels, truncated toward zero; a 1080
        // pixel wide display gives 1026.
        return Double.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels * 0.95).intValue();

    }

    public static void hideKeyboard(Activity activity) {
        // Acts only when the activity has a focused view, because that view's window token is
        // needed; with no focus nothing happens. "input_method" is the value of
        // Context.INPUT_METHOD_SERVICE.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * x and y are screen coordinates, compared with the view's on-screen origin. Both far edges
     * count as inside, so a 50 by 50 view at (100, 200) contains (150, 250) but not (151, 250).
     */
    public static boolean isPointInside(View v, int x, int y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int vx = location[0];
        int vy = location[1];
        int vwidth = v.getWidth();
        int vheight = v.getHeight();
        if (x < vx || y < vy || x > vx + vwidth || y > vy + vheight)
            return false;
        return true;
    }

    public static Toast showLongToastRes(Context context, int resId) {
        return showLongToast(context, context.getResources().getString(resId));
    }

    public static Toast showLongToast(Context context, CharSequence text) {
        // A length of 1 is Toast.LENGTH_LONG.
        return makeToast(context, text, 1);
    }

    public static Toast showShortToastRes(Context context, int resId) {
        return showShortToast(context, context.getResources().getString(resId));
    }

    public static Toast showShortToast(Context context, CharSequence text) {
        // A length of 0 is Toast.LENGTH_SHORT.
        return makeToast(context, text, 0);
    }

    /**
     * Returns the toast without showing it, so callers call show(). When getView returns null the
     * plain toast comes back unstyled. Any exception while styling is printed and swallowed, so a
     * toast is still returned.
     */
    public static Toast makeToast(Context context, CharSequence text, int length) {
        Toast toast = Toast.makeText(context, text, length);
        try {
            View toastView = toast.getView();
            if (toastView != null) {
                setTypefaceRecursive(toastView, getDefaultTypeface());
                setTextSizeRecursive(toastView, context.getResources().getDimensionPixelSize(R.dimen.text_size_small));
                toastView.setBackgroundResource(R.drawable.toast_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }

    /**
     * Existing <br> tags are rewritten first, then the pairs \n\r and \r\n, and only then lone \n
     * and \r. This order makes each pair one break instead of two: "a\r\nb" becomes "a<br/>b".
     */
    public static String convertNewlinesToBr(String txt) {
        txt = txt.replace("<br>", "<br/>");
        txt = txt.replace("\n\r", "<br/>");
        txt = txt.replace("\r\n", "<br/>");
        txt = txt.replace("\n", "<br/>");
        txt = txt.replace("\r", "<br/>");
        return txt;
    }

    /**
     * Each of the ten Persian digits becomes its ASCII digit; all other characters are left as
     * they are.
     */
    public static String persianToLatinDigits(String txt) {
        txt = txt.replace("۰", "0");
        txt = txt.replace("۱", "1");
        txt = txt.replace("۲", "2");
        txt = txt.replace("۳", "3");
        txt = txt.replace("۴", "4");
        txt = txt.replace("۵", "5");
        txt = txt.replace("۶", "6");
        txt = txt.replace("۷", "7");
        txt = txt.replace("۸", "8");
        txt = txt.replace("۹", "9");
        return txt;
    }

    public static void setGridColumns(StaggeredGridView grid, boolean animated) {
        // With the multi-column setting on, the portrait and landscape counts come from integer
        // resources; otherwise only the value 1 is passed. The grid applies a count without an
        // animation, so animated is not passed on.
        if (AppSettings.getInstance().isMultiColumnGrid()) {
            int portrait = grid.getResources().getInteger(R.integer.grid_column_count_portrait);
            int landscape = grid.getResources().getInteger(R.integer.grid_column_count_landscape);
            grid.setColumnCountPortrait(portrait);
            grid.setColumnCountLandscape(landscape);
        } else {
            grid.setColumnCount(1);
        }
    }

    /**
     * Size is applied in raw pixels (COMPLEX_UNIT_PX), so callers pass getDimensionPixelSize
     * values. Views that are neither a ViewGroup nor a TextView are skipped.
     */
    public static void setTextSizeRecursive(View view, float size) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++)
                setTextSizeRecursive(vg.getChildAt(i), size);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Uses the same traversal as setTextSizeRecursive, setting font on every TextView leaf,
     * subclasses included.
     */
    public static void setTypefaceRecursive(View view, Typeface font) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++)
                setTypefaceRecursive(vg.getChildAt(i), font);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(font);
        }
    }

    /**
     * With isTopActivity true and a HomeActivity context, the target starts on top of the current
     * task. Otherwise NEW_TASK plus CLEAR_TASK clears the existing task and makes the target the
     * root of a new one. Both paths copy every entry of both maps as extras, and a null map adds
     * nothing.
     */
    public static void startActivityWithLongExtras(Context context, Class<?> cls, Map<String, Long> longExtras, Map<String, Boolean> booleanExtras, boolean isTopActivity) {
        Intent intent = new Intent(context, cls);
        if (isTopActivity && (context instanceof HomeActivity)) {
            if (longExtras != null) {
                for (Map.Entry<String, Long> extra : longExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            if (booleanExtras != null) {
                for (Map.Entry<String, Boolean> extra : booleanExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (longExtras != null) {
                for (Map.Entry<String, Long> extra : longExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            if (booleanExtras != null) {
                for (Map.Entry<String, Boolean> entry : booleanExtras.entrySet())
                    intent.putExtra(entry.getKey(), entry.getValue());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same launch rules as startActivityWithLongExtras, with String extras in place of
     * Long ones.
     */
    public static void startActivityWithStringExtras(Context context, Class<?> cls, Map<String, String> stringExtras, Map<String, Boolean> booleanExtras, boolean isTopActivity) {
        Intent intent = new Intent(context, cls);
        if (isTopActivity && (context instanceof HomeActivity)) {
            if (stringExtras != null) {
                for (Map.Entry<String, String> extra : stringExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            if (booleanExtras != null) {
                for (Map.Entry<String, Boolean> extra : booleanExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (stringExtras != null) {
                for (Map.Entry<String, String> extra : stringExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            if (booleanExtras != null) {
                for (Map.Entry<String, Boolean> extra : booleanExtras.entrySet())
                    intent.putExtra(extra.getKey(), extra.getValue());
            }
            context.startActivity(intent);
        }
    }

}
