/*
 * Alert dialog that shows a ListView whose rows come from the caller through setAdapter2. A tap on
 * a row sends its position to the listener given by setOnSubGroupSelectListener. The row click
 * handler is attached in onPrepareShow. setAdapter2 and getListView work right after construction,
 * because the constructors set the content view.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.lanveto.kowsarnet.R;

public class SubGroupDialog extends ButtonAlertDialog implements AdapterView.OnItemClickListener {
    private SubGroupSelectListener listener;

    public SubGroupDialog(Context context) {
        super(context);
        new SparseBooleanArray();
        initButtons();
    }

    public SubGroupDialog(Context context, int theme) {
        super(context, theme);
        new SparseBooleanArray();
        initButtons();
    }

    private void initButtons() {
        setContentView(R.layout.sub_group_dialog);
    }

    @Override
    public void onPrepareShow() {
        super.onPrepareShow();
        // Attached on every show, so the list's click handler is always this dialog.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored while no listener is set.
        if (listener != null) {
            listener.onSelected(position);
        }
    }

    public ListView getListView() {
        return (ListView) findViewById(R.id.spinner_list);
    }

    public void setAdapter2(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public void setOnSubGroupSelectListener(SubGroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the raw list position of the tapped row, not an id from the adapter.
     */
    public interface SubGroupSelectListener {
        void onSelected(int selectedIndex);
    }
}
