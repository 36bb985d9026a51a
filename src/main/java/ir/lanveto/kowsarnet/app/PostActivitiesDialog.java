/*
 * Shows a dialog listing the reactions on one post, backed entirely by static state, so only one
 * such dialog is live at a time. showPostActivities builds the dialog, registers an EventBus
 * subscriber and wires a new PostActivityLoader into the shared activitiesAdapter. Events then
 * drive it: an ItemListHolder with ADD builds the filter tabs, a tab click sets the loader's
 * filter and reloads, and a CircleEvent EDIT updates an item. Closing by a button or by any
 * dismissal calls release to unregister and cancel loading, and onDismiss clears the view
 * references.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etsy.android.grid.StaggeredGridView;

import de.greenrobot.event.EventBus;

import app.loading.LogoRefreshBinder;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.EditRequest;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemListHolder;
import ir.lanveto.kowsarnet.content.PostActivityLoader;
import ir.lanveto.kowsarnet.service.domain.ActionItem;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import ir.lanveto.kowsarnet.service.domain.SearchQuery;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.PersonView;
import ir.lanveto.kowsarnet.view.PostActivitiesTabView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import java.util.Collections;
import java.util.List;

public class PostActivitiesDialog
{
	/**
	 * These statics point at the current dialog's context and views; onDismiss sets them to null,
	 * so code running after dismissal must check for null.
	 */
	private static Context context;
	private static Dialog dialog;
	private static HorizontalScrollView tabScrollView;
	private static long entityId;
	private static Reaction activityFilter;
	private static PostActivityLoader activitiesLoader;
	private static ProgressBar loadingProgressBar;
	private static DynamicListAdapter.LoadStateListener loadStateListener;

	/**
	 * Created once and shared by every dialog. getView reuses a CardViewEx or wraps a new
	 * PersonView built from the static context, so it relies on showPostActivities having set
	 * context.
	 */
	static DynamicListAdapter activitiesAdapter = new DynamicListAdapter<Integer, ActionItem>(){

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final CardViewEx cardView;
			if (convertView != null)
				cardView = (CardViewEx) convertView;
			else
				cardView = CardViewEx.create(context, parent, new PersonView(context));

			final ActionItem item = (ActionItem) getItem(position);
			final PersonView personView = (PersonView) cardView.getContentView();
			personView.setData(item);
			return cardView;
		}

	}	;

	public static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			int headerCount = 0;
			int offset = 0;
			if (parent instanceof ListView)
				headerCount = ((ListView)parent).getHeaderViewsCount();
			else if (parent instanceof StaggeredGridView)
				headerCount = ((StaggeredGridView)parent).getHeaderViewsCount();

			offset = headerCount;

			// Header rows are subtracted from the tapped position before the lookup, so with one
			// header, tap position 3 reads item 2; a failed cast or a null item is caught and
			// logged, and the tap then does nothing.
			int i = position - offset;
			try
			{
				ActionItem item = (ActionItem) (parent.getItemAtPosition(i));
				User user = item.getOwner();
				NavigationUtils.showProfile(view.getContext(), user);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	};

	/**
	 * release can run twice when a button closes the dialog, once in the click handler and again
	 * in onDismiss; each step catches its own exception, so a second call or a missing loader only
	 * logs.
	 */
	static void release()
	{
		unregisterListeners();
	}

	private static void unregisterListeners()
	{
		try
		{
			EventBus.getDefault().unregister(eventBusSubscriber);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			activitiesLoader.cancelLoad();
		} catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * EventBus finds the onEvent methods by name and parameter type through reflection, so their
	 * names and public access must stay as they are.
	 */
	private static Object eventBusSubscriber = new Object()
	{

		public void onEvent(CircleEvent event)
		{
			switch (event.getType())
			{
				case EDIT:
					activitiesAdapter.update(event.getItem());
					break;
				default:
					break;
			}
		}

		public void onEvent(ItemListHolder listHolder)
		{
			switch (listHolder.getAction())
			{
				case ADD:
					populateTabs(listHolder.getItems());
					break;
				default:
					break;
			}
		}

	};

	private static void populateTabs(List<SearchQuery> searchQueries)
	{
		// Reverses the caller's list in place, so the caller sees the new order too.
		Collections.reverse(searchQueries);
		final LinearLayout tabLayout = (LinearLayout) dialog.findViewById(R.id.ln_post_activities_tab);
		if (tabLayout.getChildCount() > 0)
		{
			// Removal is posted to the same view queue as the additions below, so on the UI thread
			// it runs before the new tabs are added.
			tabLayout.post(new Runnable()
			{
				@Override
				public void run()
				{
					tabLayout.removeAllViews();
				}
			});
		}

		if (searchQueries.size() > 0)
		{
			for (int i = 0; i < searchQueries.size(); i++)
			{
				final PostActivitiesTabView tabView = new PostActivitiesTabView(context);
				tabView.setData(searchQueries.get(i));
				final Reaction filter = searchQueries.get(i).getFilter();
				// Building an All tab posts its EditRequest at once, without waiting for a click.
				if (filter == Reaction.All)
					EventBus.getDefault().post(new EditRequest(filter, EventType.EDIT));
				tabView.setOnTabClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A tab click sets the filter on the loader of whichever dialog is current
						// at click time, then reloads the shared adapter.
						EventBus.getDefault().post(new EditRequest(filter, EventType.EDIT));
						activitiesLoader.setFilter(filter);
						activitiesAdapter.reload();
					}
				});

				tabLayout.post(new Runnable()
				{
					@Override
					public void run()
					{
						tabLayout.addView(tabView);
					}
				});
			}
		}

		// After 100 ms the strip scrolls to its right end; the null check covers a dismissal
		// within that window.
		tabScrollView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (tabScrollView != null)
					tabScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	public static void showPostActivities(Context context, long contentId)
	{
		PostActivitiesDialog.context = context;
		PostActivitiesDialog.entityId = contentId;

		// Each call builds a fresh dialog and overwrites the statics left from any earlier one.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.post_activities_dialog);
		if (dialog.getWindow() != null)
		{
			dialog.getWindow().setBackgroundDrawableResource(R.color.none_color);
			// A height of -1 is MATCH_PARENT; the width comes from AppUtils.
			dialog.getWindow().setLayout(AppUtils.getDialogWidth(), -1);
		}

		tabScrollView = (HorizontalScrollView) dialog.findViewById(R.id.hsv);

		try
		{
			// EventBus throws when the same subscriber is registered twice, so registration is
			// checked first.
			if (!EventBus.getDefault().isRegistered(eventBusSubscriber))
				EventBus.getDefault().register(eventBusSubscriber);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		DynamicStaggeredGridViewFooterLogo listView = (DynamicStaggeredGridViewFooterLogo) dialog.findViewById(R.id.list_view);
		AppUtils.setGridColumns(listView, false);
		listView.setDynamicListAdapter(activitiesAdapter);
		listView.setOnItemClickListener(itemClickListener);

		activitiesLoader = new PostActivityLoader(context, entityId, activityFilter);

		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) dialog.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.gplus_progress_colors));
		refreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(refreshLayout, listView));

		activitiesAdapter.setLoader(activitiesLoader);

		loadingProgressBar = (ProgressBar) dialog.findViewById(R.id.pbLoading);
		// The adapter outlives each dialog, so the listener is added only once. It reads the
		// static loadingProgressBar, so it drives the current dialog's bar and does nothing once
		// dismissal has cleared it.
		if (activitiesAdapter != null && loadStateListener == null)
			activitiesAdapter.addLoadStateListener(loadStateListener = new DynamicListAdapter.LoadStateListener()
			{
				@Override
				public void onLoadFinished()
				{
					if (loadingProgressBar != null)
						loadingProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadStarted()
				{
					if (loadingProgressBar != null)
						loadingProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadFailed(Object item, final String message)
				{
					if (loadingProgressBar != null)
						loadingProgressBar.setVisibility(View.GONE);
				}

			});


		dialog.findViewById(R.id.imgScrollLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabScrollView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (tabScrollView != null)
							tabScrollView.fullScroll(View.FOCUS_LEFT);
					}
				}, 100L);
			}
		});

		dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PostActivitiesDialog.release();
				PostActivitiesDialog.dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PostActivitiesDialog.release();
				PostActivitiesDialog.dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				PostActivitiesDialog.release();
				// Only the dialog still held in the static clears the references, so a late
				// dismiss of an older dialog does not wipe those of a newer one.
				if (PostActivitiesDialog.dialog == dialog)
				{
					PostActivitiesDialog.dialog = null;
					PostActivitiesDialog.context = null;
					tabScrollView = null;
					loadingProgressBar = null;
				}
			}
		});

		dialog.show();
	}

}
