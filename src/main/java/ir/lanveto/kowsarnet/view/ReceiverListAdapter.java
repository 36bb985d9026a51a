/*
 * Lists group categories with the prefix formatting of PrefixedItemAdapter.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.GroupInfo;

import java.util.List;

public class ReceiverListAdapter extends PrefixedItemAdapter<GroupInfo.GroupCategory> {

    public ReceiverListAdapter(Context context, int i, int i1) {
        super(context, i, i1);
    }

    public void setItems(List<GroupInfo.GroupCategory> items) {
        // Clearing first makes setItems replace the list, so calling it twice with the same list
        // does not duplicate entries.
        clearItems();
        addItems(items);
    }
}
