package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.Collection;

/**
 * Adapter of a plain list of items for the app's choice dialogs. Each row is the given layout; its
 * text view shows the item's text, which subclasses can dress up through formatItemText once
 * setUseItemFormat(true) is set. With auto load on (the default), the items are refilled through
 * reload when a list view attaches.
 */
public class ItemListAdapter<T> extends ArrayAdapter<T> {
    private final int textViewResourceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };
    private boolean useItemFormat;
    private boolean checkable = true;
    private boolean autoLoad = true;

    public ItemListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
    }

    /**
     * Refills the items. Subclasses that know where their items come from override it; this one
     * keeps the items it was given.
     */
    public void reload() {
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        if (!autoLoad) {
            cancelLoad();
        }
    }

    /**
     * Drops a reload asked for by an attaching list view that has not run yet.
     */
    public void cancelLoad() {
        handler.removeCallbacks(loadRunnable);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Posted, so the code that attaches the list can still add to the items or cancel it.
        if (autoLoad) {
            handler.removeCallbacks(loadRunnable);
            handler.post(loadRunnable);
        }
    }

    public void setUseItemFormat(boolean useItemFormat) {
        this.useItemFormat = useItemFormat;
    }

    /**
     * false hides the check mark of checkable rows (a CheckedTextView), for lists where a tap
     * picks an item at once.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * The text of the item at the position: primaryColor is true for the row of the list itself
     * and false for a drop-down row. This one gives the item's own text.
     */
    public CharSequence formatItemText(int position, boolean primaryColor) {
        return String.valueOf(getItem(position));
    }

    public void clearItems() {
        clear();
    }

    public void addItems(Collection<? extends T> items) {
        addAll(items);
    }

    public void addItem(T item) {
        add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(super.getView(position, convertView, parent), position, true);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(super.getDropDownView(position, convertView, parent), position, false);
    }

    private View bindRow(View row, int position, boolean primaryColor) {
        TextView text = (TextView) (textViewResourceId == 0 ? row : row.findViewById(textViewResourceId));
        if (useItemFormat) {
            text.setText(formatItemText(position, primaryColor));
        }
        if (!checkable && text instanceof CheckedTextView) {
            ((CheckedTextView) text).setCheckMarkDrawable(null);
        }
        return row;
    }
}
