/*
 * An ExpandableLayout whose body is a vertical list of item views, one per element of a data list,
 * each made by a ViewMaker and filled through DataView.setData. setItems stores the list and the
 * factory and rebuilds the body. Clicking a row goes through setSelectedItem, which moves the
 * Checkable checked state from the old row to the new one and reports to the select listener. Row
 * positions match list indexes, so selection finds rows by indexOf and getChildAt.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.List;

public class GenericExpandableLayout<V extends View & DataView<D>, D> extends ExpandableLayout {

    /**
     * A click selects nothing unless a select listener is set. The row's tag holds its item.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemSelectListener != null) {
                @SuppressWarnings("unchecked")
                D item = (D) v.getTag();
                GenericExpandableLayout.this.setSelectedItem(item);
            }
        }
    };
    private List<D> items;
    private ViewMaker<V, D> viewFactory;
    private OnItemSelectListener<D> itemSelectListener;
    private D selectedItem;

    public GenericExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * Does nothing until both the items and a factory are present. It runs on every setItems call
     * and after inflation.
     */
    private void rebuildContent() {
        clearContent();
        if (items != null && viewFactory != null) {
            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            for (D i : items) {
                V c = viewFactory.makeView();
                ((DataView<D>) c).setData(i);
                c.setTag(i);
                c.setOnClickListener(itemClickListener);
                // Each row whose item equals the current selection starts checked. Items must not
                // be null, since equals is called on each.
                if (i.equals(selectedItem) && c instanceof Checkable) {
                    ((Checkable) c).setChecked(true);
                }
                contentLayout.addView(c, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Goes through the superclass because this class's setContentView override throws.
            super.setContentView(contentLayout);
        }
    }

    public void setItems(List<D> items, ViewMaker<V, D> factory) {
        this.items = items;
        this.viewFactory = factory;
        rebuildContent();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rebuildContent();
    }

    @Override
    public ViewGroup getContentView() {
        // The body built by rebuildContent is a LinearLayout, so the cast holds for it.
        return (ViewGroup) super.getContentView();
    }

    @Override
    public void setContentView(View contentView) {
        // Content can only come from setItems.
        throw new UnsupportedOperationException("use setContent method instead!");
    }

    public void setOnItemSelectListener(OnItemSelectListener<D> itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Requires a list from setItems. Null items and items not in the list are ignored. Reselecting
     * the current item only notifies the listener with changed false; a new item unchecks the old
     * row, checks the new one and notifies with changed true. With duplicate items, indexOf picks
     * the first match.
     */
    public void setSelectedItem(D item) {
        if (item != null) {
            int newPos = items.indexOf(item);
            if (newPos >= 0) {
                if (!item.equals(selectedItem)) {
                    if (selectedItem != null) {
                        int oldPos = items.indexOf(selectedItem);
                        if (oldPos >= 0) {
                            View oldSelected = getContentView().getChildAt(oldPos);
                            if (oldSelected instanceof Checkable) {
                                ((Checkable) oldSelected).setChecked(false);
                            }
                        }
                    }
                    View newSelected = getContentView().getChildAt(newPos);
                    if (newSelected instanceof Checkable) {
                        ((Checkable) newSelected).setChecked(true);
                    }
                    selectedItem = item;
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(selectedItem, true);
                    }
                } else {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(selectedItem, false);
                    }
                }
            }
        }
    }

    public GenericExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnItemSelectListener<D> {
        /**
         * changed is false when the item was already the selection.
         */
        void onItemSelected(D item, boolean changed);
    }
}
