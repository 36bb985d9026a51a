/*
 * Dialog that lists TitledItem document types as single-choice ChoiceViews and, on Select, passes
 * the chosen item and its index to CreatePostDocumentView.setDocumentType. The index is held in
 * selectedIndex, which taps and setChoices both update. setChoices needs the constructor that
 * takes a theme, because only that constructor sets up the buttons and finds choicesLayout.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.CreatePostDocumentView;
import ir.lanveto.kowsarnet.widget.ChoiceView;

import java.util.ArrayList;
import java.util.List;

public class DocumentTypesDialog2 extends ButtonAlertDialog
{
	private List<ChoiceView> choiceViews = new ArrayList<>();
	private LinearLayout choicesLayout;
	private List<TitledItem> documentTypes = new ArrayList<>();
	private PollType selectionType;
	/**
	 * Starts at 0, so pressing Select without a tap or a valid checkedIndex picks the first item.
	 */
	private int selectedIndex;
	private View.OnClickListener choiceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	    	if (v instanceof ChoiceView)
	    	{
	    		selectedIndex = (int) v.getTag();
	    		// Single choice clears every view before checking the tapped one, so at most one
	    		// stays checked.
	    		if (selectionType == PollType.SingleChoice)
	    		{
	    			for (ChoiceView choice : choiceViews)
		    			choice.setChecked(false);
		    		
		    		((ChoiceView)v).setChecked(true);
	    		}
	    		else
	    			((ChoiceView)v).toggle();
	    		
	    	}
		}
	};
	  
	  private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
    {
    	@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch(which)
			{
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:
		    	// Select passes the item and its index on through a static setter, then closes the
		    	// dialog.
		    	CreatePostDocumentView.setDocumentType(documentTypes.get(selectedIndex), selectedIndex);
				dialog.dismiss();
				break;
			}
		}
    	
    };

	public DocumentTypesDialog2(Context context, int theme)
	{
		super(context, theme);
		setContentView(R.layout.document_types);
		setTypeface2(AppUtils.getDefaultTypeface());
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.select), buttonListener, context.getResources().getColor(R.color.alert_dialog_btn_color));
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), buttonListener, context.getResources().getColor(R.color.alert_dialog_btn_color));
		choicesLayout = (LinearLayout) findViewById(R.id.types_layout);
	}
	
	public DocumentTypesDialog2(Context context)
	{
		super(context);
		setContentView(R.layout.document_types);
	}

	public DocumentTypesDialog2 setChoices(List<TitledItem> documentTypes, int checkedIndex)
	{
		// Fixed to single choice, which also picks the single_choice_view layout below.
		selectionType = PollType.SingleChoice;
		this.documentTypes = documentTypes;
		if(documentTypes != null && documentTypes.size() > 0)
		{
			for (int i = 0; i < documentTypes.size(); i++)
			{
				ChoiceView view = (ChoiceView) LayoutInflater.from(getContext()).inflate(
				  selectionType == PollType.SingleChoice ? R.layout.single_choice_view : R.layout.multi_choice_view,
				  choicesLayout, false);

				choicesLayout.addView(view);
				TitledItem typeInfo = documentTypes.get(i);
				view.setText(typeInfo.getTitle());
				// The tag is the view's index in choiceViews, which choiceClickListener reads back
				// as the selection.
				view.setTag(choiceViews.size());
				view.setOnClickListener(choiceClickListener);
				choiceViews.add(view);
			}
			if(selectionType == PollType.SingleChoice)
			{
				try
				{
					// An out-of-range checkedIndex throws here and is caught before selectedIndex
					// changes; with 3 types and checkedIndex 5, nothing is pre-checked and
					// selectedIndex stays 0.
					choiceViews.get(checkedIndex).setChecked(true);
					// keep the confirmed selection in line with the pre-checked choice
					selectedIndex = checkedIndex;
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return this;
	}
}
