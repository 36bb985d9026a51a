/*
 * Shows a ListView of choices in a dialog, in multiple or single choice mode, with OK and Cancel
 * buttons. Taps on items go through setItemCheckedState. OK requires at least one checked item and
 * then passes the choice to the listener that matches the mode. Checks set through
 * setItemCheckedState while the dialog is hidden reach that listener at once.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.lanveto.kowsarnet.R;

public class ListChoiceDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Snapshot restored on Cancel. It is refilled each time the dialog is prepared for showing.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public ListChoiceDialog(Context context) {
        super(context);
        initButtons();
    }

    public ListChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        initButtons();
    }

    /**
     * Starts in multiple choice mode; setChoiceMode can switch it to single afterwards.
     */
    private void initButtons() {
        setContentView(R.layout.alert_dialog_multi_choice);
        setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        saveCheckedStates();
    }

    /**
     * Clears checkedStates first and then copies each key and value, so no entry from an earlier
     * snapshot survives.
     */
    private void saveCheckedStates() {
        SparseBooleanArray positions = getListView().getCheckedItemPositions();
        checkedStates.clear();
        for (int i = 0; i < positions.size(); i++) {
            checkedStates.put(positions.keyAt(i), positions.valueAt(i));
        }
    }

    /**
     * Only the listener for the current mode is called, and only if it is set; the other listener
     * is ignored.
     */
    private void notifyResult() {
        switch (getListView().getChoiceMode()) {
            case AbsListView.CHOICE_MODE_MULTIPLE:
                if (multiListener != null) {
                    multiListener.onMultiChoice(getMultiCheckedPositions());
                }
                break;
            case AbsListView.CHOICE_MODE_SINGLE:
                if (singleListener != null) {
                    singleListener.onSingleChoice(getSingleCheckedPosition());
                }
                break;
        }
    }

    /**
     * Walks every list position. get returns false for keys missing from the snapshot, so items
     * checked after the snapshot was taken become unchecked.
     */
    private void restoreCheckedStates(SparseBooleanArray positions) {
        for (int i = 0; i < getListView().getCount(); i++) {
            getListView().setItemChecked(i, positions.get(i));
        }
    }

    private MultiChoiceListener multiListener;

    private SingleChoiceListener singleListener;

    /**
     * CHOICE_MODE_NONE, or any other value, throws.
     */
    public void setChoiceMode(int mode) {
        if (mode == AbsListView.CHOICE_MODE_MULTIPLE || mode == AbsListView.CHOICE_MODE_SINGLE)
            getListView().setChoiceMode(mode);
        else
            throw new IllegalArgumentException("choice mode only can be CHOICE_MODE_MULTIPLE or CHOICE_MODE_SINGLE");
    }

    /**
     * Returns false, so in multiple mode setItemCheckedState sets just the given item.
     */
    public boolean isSelectAllEnabled()
    {
        return false;
    }

    public void setFooterView(View v)
    {
        FrameLayout layout = (FrameLayout) findViewById(R.id.footer_layout);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Each call adds another view, so footers
        // stack up.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        layout.addView(v, params);
    }

    public void setItemCheckedState(int position, boolean checked)
    {
        // With no adapter the count is 0, so every position throws.
        if (position < 0 || position >= getListView().getCount())
            throw new IllegalArgumentException("adapter is null or position is out of adapter bound");

        if(getListView().getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE)
        {
            if(isSelectAllEnabled())
            {
                // the first item acts as a "select all" entry
                if (position == 0)
                {
                    if (!checked)
                    {
                        getListView().clearChoices();
                    }
                    else
                    {
                        setAllChecked(true);
                    }
                }
                else
                {
                    getListView().setItemChecked(position, checked);
                    getListView().setItemChecked(0, getListView().getCheckedItemIds().length == 0);
                }
            }
            else
            {
                getListView().setItemChecked(position, checked);
            }
        }
        else
        {
            getListView().setItemChecked(position, checked);
        }

        // While the dialog shows, listeners hear about changes only on OK. Otherwise each call
        // notifies at once; setting item 2 before show() reports the new state immediately.
        if (!isShowing())
            notifyResult();
    }

    public void setMultiListener(MultiChoiceListener multiListener) {
        this.multiListener = multiListener;
    }

    public void setSingleListener(SingleChoiceListener singleListener) {
        this.singleListener = singleListener;
    }

    /**
     * The item click listener and the OK and Cancel buttons are installed again each time the
     * dialog is prepared.
     */
    @Override
    public void onPrepareShow() {
        super.onPrepareShow();
        getListView().setOnItemClickListener(this);
        saveCheckedStates();
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // With nothing checked, a message shows and return skips dismiss, leaving the
                // dialog open. Cancel restores the snapshot and falls through to dismiss.
                if(getCheckedCount() > 0) {
                    notifyResult();
                } else {
                    AlertDialogs.showMessageDialog(getContext(), getContext().getString(R.string.message_select_one_at_least));
                    return;
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                restoreCheckedStates(checkedStates);
                break;
        }
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The ListView has already toggled the item before calling this, so its current state is
        // passed back through setItemCheckedState.
        setItemCheckedState(i, getListView().isItemChecked(i));
    }

    /**
     * Counts true values rather than entries, since unchecked items can remain as false entries;
     * {0:true, 2:false, 3:true} gives 2.
     */
    public int getCheckedCount() {
        SparseBooleanArray positions = getListView().getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public int getSingleCheckedPosition() {
        if (getListView().getChoiceMode() != AbsListView.CHOICE_MODE_SINGLE)
            throw new UnsupportedOperationException("you can call this method only for AbsListView.CHOICE_MODE_SINGLE dialog");
        // Returns ListView.INVALID_POSITION, which is -1, when nothing is checked.
        return getListView().getCheckedItemPosition();
    }

    public SparseBooleanArray getMultiCheckedPositions() {
        if (getListView().getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE)
            throw new UnsupportedOperationException("you can call this method only for AbsListView.CHOICE_MODE_MULTIPLE dialog");
        return getListView().getCheckedItemPositions();
    }

    /**
     * Looked up by id on every call rather than cached.
     */
    public ListView getListView() {
        return (ListView) findViewById(R.id.spinner_list);
    }

    public void setAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public void setAllChecked(boolean checked)
    {
        for(int i=0; i<getListView().getCount(); i++)
        {
            getListView().setItemChecked(i, checked);
        }
    }

    public interface MultiChoiceListener {
        void onMultiChoice(SparseBooleanArray positions);
    }

    public interface SingleChoiceListener {
        void onSingleChoice(int position);
    }

}
