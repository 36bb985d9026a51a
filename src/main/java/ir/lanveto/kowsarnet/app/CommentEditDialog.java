/*
 * Dialog with one multi-auto-complete text box for writing a comment. Its tokenizer treats the
 * text after the nearest '#' or '@' before the cursor as the current token. On the way it swaps
 * the box's adapter: '@' gets UserSuggestionAdapter, and '#' gets SuggestionAdapter, whose filter
 * fetches matches from KowsarnetServiceApi. OK validates the text and hands it to the
 * TextSubmitListener. The setters return this so calls can be chained after construction.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.ValueCount;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.InputValidator;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.MultiAutoCompleteTextViewEx;

import java.util.Collections;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

public class CommentEditDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener
{
	/**
	 * Kept for building the adapters inside initButtons, so it must be assigned before that call.
	 */
	private Context hostContext;
	private InputValidator inputType;
	private MultiAutoCompleteTextViewEx inputText;
	private boolean sendMode = false;
	private TextSubmitListener callback;
	private SuggestionAdapter hashtagAdapter;
	private UserSuggestionAdapter userAdapter;

	public CommentEditDialog(Context context)
	{
		super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		this.hostContext = context;
		// Runs in the constructor because every setter below uses inputText, which initButtons
		// looks up from the layout.
		initButtons();
	}

	private void initButtons()
	{
		setContentView(R.layout.edit_comment_dialog);
		setTypeface2(AppUtils.getDefaultTypeface());
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
		inputType = InputValidator.TEXT;
		inputText = (MultiAutoCompleteTextViewEx) findViewById(R.id.input_text);
		inputText.setTokenizer(tokenizer);
		userAdapter = new UserSuggestionAdapter(hostContext);
		hashtagAdapter = new SuggestionAdapter();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// Failed validation keeps the dialog open. In send mode it also stays open when
				// StringUtils.isEmpty returns true for the text. The callback runs in every valid case,
				// after any dismiss.
				if (NavigationUtils.validateInput(inputText, inputType, true, inputType.getMessageResId()))
				{
					if (!sendMode || !StringUtils.isEmpty(inputText.getText().toString()))
						dismiss();

					if (callback != null)
						callback.onSubmit(inputText.getText().toString());
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dismiss();
				break;
		}
	}

	public CommentEditDialog setHintById(int hintId)
	{
		inputText.setHint(hintId);
		return this;
	}

	public CommentEditDialog setSendMode(boolean sendMode)
	{
		this.sendMode = sendMode;
		// Only true changes the buttons; passing false afterwards clears the flag but keeps the
		// send and canceling labels and the background.
		if (sendMode)
		{
			setPositiveText(R.string.send);
			setNegativeText(R.string.canceling);
			setButtonBackground(R.drawable.button_theme_color_selector);
		}

		return this;
	}

	public CommentEditDialog setCallback(TextSubmitListener callback)
	{
		this.callback = callback;
		return this;
	}

	public interface TextSubmitListener
	{
		void onSubmit(String text);
	}

	public CommentEditDialog setText3(CharSequence text)
	{
		inputText.setText(text);
		return this;
	}

	private MultiAutoCompleteTextView.Tokenizer tokenizer = new MultiAutoCompleteTextView.Tokenizer()
	{

		@Override
		public int findTokenStart(CharSequence text, int cursor)
		{
			// Walks back from the cursor to the nearest '#' or '@', passing over spaces. For "hi
			// #abc" with the cursor at 7, the scan stops at i = 4 because index 3 is '#', so the
			// token is "abc" and the hashtag adapter is set.
			int i = cursor;
			while (i > 0 && text.charAt(i - 1) != '#' && text.charAt(i - 1) != '@')
				i--;
			// Entered whenever the first loop stopped above 0, and its body runs at most once
			// because it always returns.
			while (i >= 1 && (text.charAt(i - 1) == '#' || text.charAt(i - 1) == '@'))
			{
				if (text.charAt(i - 1) == '@')
				{
					// The adapter is replaced only when it differs, so repeated lookups while
					// typing keep the same adapter.
					if (!userAdapter.equals(inputText.getAdapter()))
						inputText.setAdapter(userAdapter);
				}
				else if (text.charAt(i - 1) == '#')
				{
					if (!hashtagAdapter.equals(inputText.getAdapter()))
						inputText.setAdapter(hashtagAdapter);
				}
				return i;
			}

			// no '#' or '@' before the cursor: no token starts here
			return cursor;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor)
		{
			// The token ends at the first space at or after the cursor, or at the end of the text.
			int i = cursor;
			int len = text.length();
			while (i < len)
			{
				if (text.charAt(i) == ' ')
				{
					return i;
				}
				else
				{
					i++;
				}
			}
			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text)
		{
			// A single space is appended so typing continues after the chosen suggestion; Spanned
			// text is rebuilt as a SpannableString with its spans copied, so its styling is kept.
			int i = text.length();
			while (i > 0 && text.charAt(i - 1) == ' ')
			{
				i--;
			}

			if (i > 0 && text.charAt(i - 1) == ' ')
			{
				return text;
			}
			else
			{
				if (text instanceof Spanned)
				{
					SpannableString sp = new SpannableString(text + " ");
					TextUtils.copySpansFrom((Spanned) text,
					  0, text.length(),
					  Object.class, sp, 0);
					return sp;
				}
				else
				{
					return text + " ";
				}
			}
		}
	};

	/**
	 * Serves items from its own list, which the filter fills, instead of from ArrayAdapter's
	 * storage; getCount reports 0 until the first results arrive.
	 */
	private class SuggestionAdapter extends ArrayAdapter<ValueCount>
	{

		List<ValueCount> items;

		public SuggestionAdapter()
		{
			super(hostContext, R.layout.spinner_simple_dropdown_item);
		}

		@Override
		public ValueCount getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public int getCount()
		{
			return items == null ? 0 : items.size();
		}

		@Override
		public Filter getFilter()
		{
			return suggestionFilter;
		}

		Filter suggestionFilter = new Filter()
		{

			@Override
			public CharSequence convertResultToString(Object resultValue)
			{
				return ((ValueCount) resultValue).getValue();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{

				// Defaults to an empty result, so a null or empty constraint, an unsuccessful
				// response or any exception all yield zero suggestions. Filter runs this method on
				// a worker thread, so the blocking getAds call does not stall the UI.
				final FilterResults filterResults = new FilterResults();
				filterResults.values = Collections.emptyList();
				filterResults.count = 0;

				try
				{
					if (constraint != null && constraint.length() != 0)
					{
						// The lowercased constraint is sent with the fixed argument 30.
						String fileterVal = constraint.toString().toLowerCase();
						final ListResponse<ValueCount> response = KowsarnetServiceApi.getInstance().getAds(fileterVal, 30);
						if (response.isSuccess())
						{
							List<ValueCount> suggestions = response.getItems2();
							filterResults.values = suggestions;
							filterResults.count = suggestions.size();
						}
					}
				}
				catch (Exception e)
				{
					//noop
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// publishResults runs on the UI thread, so replacing items here does not race with
				// getView.
				items = (List<ValueCount>) results.values;
				if (results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}

		};

	}
}
