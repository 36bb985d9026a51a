/*
 * Adapter that draws each GroupInfo as a RecipientCircleView and ticks those found in the list
 * given to setCheckedItems.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.view.RecipientCircleView;

import java.util.List;

public class ChecklistAdapter extends ArrayAdapter<GroupInfo>
{
	/**
	 * Held by reference, not copied, so changes to the caller's list show on the next getView;
	 * null means nothing is checked.
	 */
	private List<GroupInfo> checkedItems;

	public ChecklistAdapter(Context context, int textViewResourceId, List<GroupInfo> items)
	{
		super(context, textViewResourceId, items);
	}

	public void setCheckedItems(List<GroupInfo> checkedItems)
	{
		this.checkedItems = checkedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView == null)
		{
			RecipientCircleView choiceView = new RecipientCircleView(getContext());
			view = choiceView;
			// Checked state is applied when a view is created and again when it is recycled.
			// Matching uses GroupInfo.equals.
			if (checkedItems != null && checkedItems.contains(getItem(position)))
				choiceView.setChecked(true);
		}
		else
		{
			view = convertView;
			((RecipientCircleView) view).setChecked(checkedItems != null && checkedItems.contains(getItem(position)));
		}

		GroupInfo info = getItem(position);
		if (info != null)
		{
			// The tag is the GroupInfo itself, so click handlers can read the item from the view;
			// a null item leaves the old tag and data on a recycled view.
			view.setTag(info);
			final RecipientCircleView choiceView = (RecipientCircleView) view;
			choiceView.setData(info);
		}
		return view;
	}
}
