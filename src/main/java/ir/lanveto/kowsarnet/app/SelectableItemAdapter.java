/*
 * Adapts a list of users to PersonItemView rows, ticking each row whose user is in a separately
 * supplied checked list.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.view.PersonItemView;

import java.util.List;

public class SelectableItemAdapter extends ArrayAdapter<User> {

	private List<User> checkedItems;

	public SelectableItemAdapter(Context context, int resource,
			List<User> objects) {
		super(context, resource, objects);
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show on the next getView; null means
	 * nothing is checked.
	 */
	void setCheckedItems(List<User> checkedItems) {
		this.checkedItems = checkedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		PersonItemView convertedView = (PersonItemView) convertView;
		// The checked state is set on every view, new or recycled.
		if (convertView == null) {
			convertedView = new PersonItemView(context);
		}
		convertedView.setChecked(checkedItems != null
				&& checkedItems.contains(getItem(position)));
		User item = getItem(position);
		if (item != null) {
			convertedView.setData(item);
			// The tag holds the row's user, so code that holds only the view can get the user
			// back.
			convertedView.setTag(item);
		}

		return convertedView;

	}
}
