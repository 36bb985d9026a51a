/*
 * Draws the same collapsible header as the menu variant, but from its own layout and with no menu
 * area to show or hide. Title clicks, and clicks on the header_menu view, go to every listener
 * from addClickListener, newest first. setExpanded checks the toggle and refreshes the drawable
 * state so state_expanded is merged in while expanded.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.widget.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableHeaderWithoutMenu extends LinearLayout {

	private static final int[] expandedStateSet = { R.attr.state_expanded };

	private TextView titleView;
	private CheckableImageView toggleView;
	private ImageView iconView;
	private View titleLayout;
	private boolean hasMenu;
	private List<OnClickListener> clickListeners;

	private View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.header_title_layout:
				case R.id.header_menu:
					if (hasMenu) {
					}
				default:
					break;
			}
			for (int i = clickListeners.size() - 1; i >= 0; i--)
				clickListeners.get(i).onClick(v);
		}
	};

	public ExpandableHeaderWithoutMenu(Context context) {
		this(context, null);
	}

	public ExpandableHeaderWithoutMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.expandable_header_without_menu, this);
		titleView = (TextView) findViewById(R.id.header_title);
		toggleView = (CheckableImageView) findViewById(R.id.header_toggle);
		iconView = (ImageView) findViewById(R.id.header_icon);
		titleLayout = findViewById(R.id.header_title_layout);
		titleLayout.setOnClickListener(headerClickListener);

		findViewById(R.id.header_menu_layout);
		// The layout must contain a header_menu view, because its listener is set without a null
		// check.
		findViewById(R.id.header_menu).setOnClickListener(headerClickListener);

		clickListeners = new ArrayList<OnClickListener>();
	}

	public void setExpandedHeaderBackgroundResId(int resId) {
	}

	public void addClickListener(OnClickListener listener) {
		clickListeners.add(listener);
	}

	/**
	 * Only stores the flag; showMenu throws unless it is true.
	 */
	public void setMenuIncluded(boolean included) {
		hasMenu = included;
	}

	public boolean isExpanded() {
		return toggleView.isChecked();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * Only checks that the menu was included; this header has no menu
	 * layout to show or hide.
	 *
	 * @param visible
	 */
	public void showMenu(boolean visible) {
		if (hasMenu)
			;
		else
			throw new UnsupportedOperationException(
					"show menu cane be used only when menu was included!");
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot holds state_expanded. The null check covers calls from the superclass
		// constructor before toggleView is set.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (toggleView != null && isExpanded()) {
			mergeDrawableStates(drawableState, expandedStateSet);
		}
		return drawableState;
	}

	public void setExpanded(boolean expanded) {
		toggleView.setChecked(expanded);
		refreshDrawableState();
		// Because of the flag check, setExpanded never calls showMenu, and so never hits its
		// exception, when no menu is included.
		if (hasMenu)
			if (expanded)
				showMenu(false);
			else
				// should show menu
				showMenu(true);
	}

	/**
	 * A positive id shows the icon; any other value hides it.
	 */
	public void setIcon(int resId) {
		iconView.setVisibility(resId > 0 ? VISIBLE : GONE);
		iconView.setImageResource(resId);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
}
