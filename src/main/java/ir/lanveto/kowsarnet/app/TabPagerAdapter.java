package ir.lanveto.kowsarnet.app;

import android.os.Bundle;

import androidx.appcompat.app.e_2;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Each tab's fragment is built on demand from its class name and args. Titles come from string
 * resources.
 */
public class TabPagerAdapter extends androidx.fragment.app.s {

	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private final e_2 context;

	public TabPagerAdapter(final e_2 activity, final ViewPager pager) {
		super(activity.t());
		context = activity;
	}

	@Override
	public int d() {
		return tabs.size();
	}

	@Override
	public CharSequence f(final int position) {
		final TabInfo tabInfo = tabs.get(position);
		return context.getString(tabInfo.titleRes);
	}

	@Override
	public Fragment t(final int position) {
		final TabInfo tabInfo = tabs.get(position);
		return Fragment.e0(context, tabInfo.tabClass.getName(), tabInfo.args);
	}

	/**
	 * Tabs appear in the order they are added. args is passed to the fragment as given and may be
	 * null.
	 */
	public void addTab(final Class<?> tabClass, final int titleRes, final Bundle args) {
		tabs.add(new TabInfo(tabClass, titleRes, args));
		j();
	}

	/**
	 * Holds one tab's settings; its fields never change after construction.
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
