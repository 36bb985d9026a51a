/*
 * Shows one internal category as a title row with edit and delete icons, each opening a dialog for
 * that category. bind stores the category, the list it belongs to and its Group3 info, and the
 * shared click listener hands all three to the dialog, so bind must run before either icon is
 * tapped.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.DeleteGroupCategoryDialog;
import ir.lanveto.kowsarnet.app.RenameCategoryDialog;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

public class InternalCategoryView extends LinearLayout {
	private Context context;
	private Group category;
	private TextViewEx titleView;
	private ImageView editButton;
	private Group3 categoryInfo;
	private static List<Group> categories = new ArrayList<Group>();

	private ImageView deleteButton;

	public InternalCategoryView(Context context) {
		this(context, null);
	}

	/**
	 * category must not be null, since its title is read at once.
	 */
	public void bind(Group category, List<Group> categoryList, Group3 categoryInfo) {
		this.category = category;
		this.categories = categoryList;
		this.categoryInfo = categoryInfo;
		titleView.setText(category.getTitle());


	}

	public InternalCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.internal_category_view, this);
		titleView = (TextViewEx) findViewById(R.id.txtInternalCategory);
		editButton = (ImageView) findViewById(R.id.imgEditInterGroup);
		deleteButton = (ImageView) findViewById(R.id.imgDellInterGroup);
		editButton.setOnClickListener(onClickListener);
		deleteButton.setOnClickListener(onClickListener);
	}

	public OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			// Both icons share this listener and are told apart by view id; a tap before bind
			// gives the dialogs null values.
			switch (view.getId()) {
				case R.id.imgEditInterGroup:
					RenameCategoryDialog dialog = new RenameCategoryDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
					dialog.bindCategory(category, categories, categoryInfo);
					dialog.show();
					break;
				// The braces scope deleteDialog; as the last case it needs no break.
				case R.id.imgDellInterGroup: {
					DeleteGroupCategoryDialog deleteDialog = new DeleteGroupCategoryDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert, category, categories, categoryInfo);
					deleteDialog.show();
				}
			}
		}
	};
}
