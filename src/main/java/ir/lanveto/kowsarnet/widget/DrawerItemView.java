/*
 * Drawer row that builds its icon, count and title children in code and styles them from the
 * drawerItemStyle theme attribute and XML attributes read through AttrIds.listAttrs. The
 * constructor creates the children first, applies text, colour, size, icon and count settings, and
 * last picks a placement. applyLayout arranges the three children with RelativeLayout rules, icon
 * at one edge, count at the other and the title stretched between; setLayoutDirection is its only
 * caller, so a later change of placement goes through it.
 */
package ir.lanveto.kowsarnet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attrs.AttrIds;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;

public class DrawerItemView extends RelativeLayout {

	private TextView titleView, countView;
	private ImageView iconView;
	/**
	 * Gap in pixels between icon and title, read once in the constructor and used as a side margin
	 * by applyLayout.
	 */
	private int iconMargin;
	/**
	 * Holds the value last passed to setLayoutDirection; only applyLayout reads it, to choose
	 * which side the icon goes on.
	 */
	private int layoutDirection;

	public DrawerItemView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.drawerItemStyle);
	}

	/**
	 * Icon and count get ids because the title's RIGHT_OF and LEFT_OF rules in applyLayout refer
	 * to them, and all three copy the row's drawable state so colour state lists follow the row's
	 * pressed and selected states.
	 */
	private void createViews() {
		this.iconView = new ImageView(getContext());
		iconView.setScaleType(ScaleType.FIT_CENTER);
		iconView.setAdjustViewBounds(true);
		iconView.setId(R.id.icon_view);
		iconView.setDuplicateParentStateEnabled(true);
		addView(iconView);

		this.countView = new TextView(getContext());
		countView.setGravity(Gravity.CENTER_VERTICAL);
		countView.setId(R.id.count_view);
		countView.setDuplicateParentStateEnabled(true);
		addView(countView);

		this.titleView = new TextView(getContext());
		// The gravity set here is replaced in applyLayout once a direction is chosen.
		titleView.setGravity(RelativeLayout.CENTER_VERTICAL);
		titleView.setDuplicateParentStateEnabled(true);
		addView(titleView);
	}

	@SuppressLint("RtlHardcoded")
	@SuppressWarnings("deprecation")
	private void applyLayout() {

		/* LEFT TO RIGHT */
		if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {

            /*ICON VIEW*/
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// With LAYOUT_DIRECTION_RTL the icon sits at the left edge, the count at the right
			// edge, and the title fills the space between them, left-aligned.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			// setMargins takes left, top, right, bottom, so iconMargin goes between icon and
			// title.
			lp.setMargins(0, 0, iconMargin, 0);
			iconView.setLayoutParams(lp);

            /*COUNT VIEW*/
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			countView.setLayoutParams(lp);

            /*TITLE VIEW*/
			lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The title is MATCH_PARENT, but these two rules limit it to the gap between icon and
			// count.
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.icon_view);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.count_view);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			titleView.setLayoutParams(lp);
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else { /* RIGHT TO LEFT */

            /*ICON VIEW*/
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Mirror image of the branch above: icon on the right with the margin on its left
			// side, count on the left, title right-aligned between them.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lp.setMargins(iconMargin, 0, 0, 0);
			iconView.setLayoutParams(lp);

            /*COUNT VIEW*/
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			countView.setLayoutParams(lp);

            /*TITLE VIEW*/
			lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.count_view);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.icon_view);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			titleView.setLayoutParams(lp);
			titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		// The params may change after the children were already laid out, so a new layout pass and
		// redraw are requested.
		requestLayout();
		invalidate();
	}

	public TextView getCountView() {
		return countView;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setCount(int count) {
		// For example setCount(12) shows "12"; visibility is not touched, so a count hidden by the
		// constructor stays hidden.
		countView.setText(String.valueOf(count));
	}

	public void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	@Override
	public void setLayoutDirection(int layoutDirection) {
		// The direction is kept only for applyLayout; super.setLayoutDirection is not called, so
		// the view's own layout direction is left as it was.
		this.layoutDirection = layoutDirection;
		applyLayout();
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@SuppressWarnings("deprecation")
	public DrawerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setGravity(Gravity.CENTER_VERTICAL);

		// Children must exist before the attributes below are applied, since every setter writes
		// into them.
		createViews();

		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds.listAttrs, defStyle, 0);

        /*TITLE STYLE*/
		setTitle(a.getString(13));

		ColorStateList titleColors = a.getColorStateList(11);
		// Without a title colour the title is opaque black.
		titleView.setTextColor(titleColors != null ? titleColors : ColorStateList.valueOf(0xFF000000));

		// Title size is set only when given; otherwise TextView's default size stays.
		if (a.hasValue(12)) {
			int size = a.getDimensionPixelSize(12, 15);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		/*ICON STYLE*/
		Drawable icon = a.getDrawable(6);
		if (icon != null) {
			setIcon(icon);
		}

		iconMargin = (int) a.getDimensionPixelSize(7, 0);

		// The icon is visible by default only when an icon drawable was given; other values such
		// as INVISIBLE match neither branch and leave the ImageView's current visibility.
		int iconVisibility = a.getInt(8, icon != null ? View.VISIBLE
				: View.GONE);
		if (iconVisibility == View.VISIBLE) {
			iconView.setVisibility(View.VISIBLE);
		} else if (iconVisibility == View.GONE) {
			iconView.setVisibility(View.GONE);
		}

		/*COUNT STYLE*/
		Drawable countBackground = a.getDrawable(1);
		if (countBackground != null) {
			countView.setBackgroundDrawable(countBackground);
		}

		// The count defaults to 0, so its text is "0" even when the attribute is unset.
		setCount(a.getInt(0, 0));

		// The count is shown by default only if the count attribute itself was set: count="3"
		// shows "3", while no count attribute hides it.
		int countVisibility = a.getInt(4, a.hasValue(0) ? View.VISIBLE
				: View.GONE);
		if (countVisibility == View.GONE) {
			countView.setVisibility(View.GONE);
		} else if (countVisibility == View.VISIBLE) {
			countView.setVisibility(View.VISIBLE);
		}

		ColorStateList countColors = a.getColorStateList(2);
		countView.setTextColor(countColors != null ? countColors
				: ColorStateList.valueOf(0xFF000000));

		// Count size defaults to 15 pixels, not scaled by density, and is always applied, unlike
		// the title size.
		int countSize = a.getDimensionPixelSize(3, 15);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);

		/*LAYOUT STYLE*/
		// attribute value 1 puts the icon on the left, -1 puts it on the right
		int layoutDir = a.getInt(10, 1);
		// Values other than 1 and -1 skip setLayoutDirection, so applyLayout never runs and the
		// children keep the plain params that addView gave them.
		if (layoutDir == 1) {
			setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		} else if (layoutDir == -1) {
			setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		// Only the title gets AppUtils.getDefaultTypeface(); the count keeps its own typeface.
		titleView.setTypeface(AppUtils.getDefaultTypeface());
		a.recycle();
	}

}
