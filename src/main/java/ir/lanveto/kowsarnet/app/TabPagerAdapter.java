/*
 * Pager adapter that turns a list of registered tabs into pages, shown in the order they were
 * added. addTab appends a TabInfo and calls notifyDataSetChanged so the pager sees the new count.
 * getItem builds the fragment for a position from its class name and stored args through
 * Fragment.instantiate, and getPageTitle resolves the tab's string resource.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private final AppCompatActivity context;

	public TabPagerAdapter(final AppCompatActivity activity, final ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		final TabInfo tabInfo = tabs.get(position);
		return context.getString(tabInfo.titleRes);
	}

	@Override
	public Fragment getItem(final int position) {
		final TabInfo tabInfo = tabs.get(position);
		return Fragment.instantiate(context, tabInfo.tabClass.getName(), tabInfo.args);
	}

	public void addTab(final Class<?> tabClass, final int titleRes, final Bundle args) {
		tabs.add(new TabInfo(tabClass, titleRes, args));
		notifyDataSetChanged();
	}

	/**
	 * Fixed record of one tab: fragment class, title string resource and arguments.
	 */
	static final class TabInfo {

		private final Class<?> tabClass;
		private final Bundle args;

		private final int titleRes;

		TabInfo(final Class<?> _class, final int titleRes, final Bundle args) {
			tabClass = _class;
			this.titleRes = titleRes;
			this.args = args;

		}
	}

}
