/*
 * Lists users in a staggered grid in one of two modes, fixed by the "filtered" argument at
 * creation. Filtered mode shows search cards for a filter string, reloads when the filter changes,
 * and shows a header whose values come from ActionRecord2 events. Category mode adds swipe refresh
 * and a category toolbar that slides with scrolling; picking a category points the FilteredLoader
 * at it and reloads. Both modes share one adapter and loader, and EventBus listeners keep the rows
 * and the header in step with remove and edit events.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionRecord2;
import ir.lanveto.kowsarnet.content.ChannelSyncTask;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.FilteredLoader;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.HeaderSearchListView;
import ir.lanveto.kowsarnet.view.PeopleCategoryItemView;
import ir.lanveto.kowsarnet.view.PeopleItemSearchView;
import ir.lanveto.kowsarnet.view.PeopleItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.ExpandableLayout;
import ir.lanveto.kowsarnet.widget.GenericExpandableLayout;
import ir.lanveto.kowsarnet.widget.HeaderScrollListener;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import app.api.KowsarnetServiceApi;
import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

public class PeopleFragment extends ScrollableBaseFragment {

	private FilteredLoader loader;
	private boolean filtered;
	private DynamicStaggeredGridViewFooterLogo gridView;

	private HeaderSearchListView headerView;

	private LoadStatePresenter loadPresenter;
	private GenericExpandableLayout<PeopleCategoryItemView, NamedLabel> categoryLayout;
	private ProgressBar progressBar;
	private FrameLayout rootLayout;
	private NamedLabel selectedCategory;

	/**
	 * One adapter serves both modes: a PeopleItemView card for the category list, or a
	 * PeopleItemSearchView card when filtered, with filtered read on each call.
	 */
	DynamicListAdapter<Integer, User> adapter = new DynamicListAdapter<Integer, User>() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CardViewEx<PeopleItemView> card = null;
			if (convertView != null) {
				card = (CardViewEx<PeopleItemView>) convertView;
			} else {
				card = CardViewEx.create(getActivity(), parent, new PeopleItemView(getActivity(), filtered));
			}

			// A recycled view is cast to both card types, and only the one matching the mode is
			// filled and returned; a type mismatch fails inside the try below and is printed.
			CardViewEx<PeopleItemSearchView> searchcard = null;
			if (convertView != null) {
				searchcard = (CardViewEx<PeopleItemSearchView>) convertView;
			} else {
				searchcard = CardViewEx.create(getActivity(), parent, new PeopleItemSearchView(getActivity()));
			}

				try {
					User user = (User) getItem(position);
					if (user != null) {
					if(!filtered)
							card.getContentView().setData(user);
						else
							searchcard.getContentView().setData(user);
					}
					else {
						// A null entry is passed to remove, and the card is returned without new
						// data.
						remove(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			if(!filtered)
				return card;
			else
				return searchcard;
		}
	};

	ViewMaker<PeopleCategoryItemView, NamedLabel> viewFactory = new ViewMaker<PeopleCategoryItemView, NamedLabel>() {

		@Override
		public PeopleCategoryItemView makeView() {
			return new PeopleCategoryItemView(getActivity());
		}
	};

	/**
	 * The filter string travels in the arguments, and onCreateView applies it through setFilter.
	 */
	public static PeopleFragment newFilteredInstance(String filter) {
		PeopleFragment fragment = new PeopleFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("filtered", true);
		bundle.putString("filter", filter);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * An empty bundle makes filtered default to false, which gives category mode.
	 */
	public static PeopleFragment newInstance() {
		PeopleFragment fragment = new PeopleFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	GenericExpandableLayout.OnItemSelectListener<NamedLabel> categorySelectListener = new GenericExpandableLayout.OnItemSelectListener<NamedLabel>() {

		@Override
		public void onItemSelected(NamedLabel item, boolean selected) {
			selectCategory(item);
		}
	};

	/**
	 * Collapses the category list and, if the category changed, reloads the
	 * list for it.
	 */
	private void selectCategory(NamedLabel category) {
		categoryLayout.collapse();
		// Reselecting the current category only collapses the list. A different one updates the
		// title, points the loader at it and reloads; in category mode this is where the adapter
		// is given the loader. A null category throws on equals.
		if (!category.equals(selectedCategory)) {
			adapter.setLoader(loader);
			categoryLayout.setTitle(category.getLabel());

			loader.setCategory(category);
			adapter.reload();
			selectedCategory = category;
		}
	}

	/**
	 * Toggles the activity's screen touch handler with the list's state: on while expanded, off
	 * once collapsed.
	 */
	ExpandableLayout.OnStateChangeListener stateChangeListener = new ExpandableLayout.OnStateChangeListener() {

		@Override
		public void onExpanded() {
			((BaseDrawerActivity) getActivity()).getScreenTouchHandler().setEnabled(true);
		}

		@Override
		public void onCollapsed() {
			((BaseDrawerActivity) getActivity()).getScreenTouchHandler().setEnabled(false);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			// Without arguments, filtered stays false and the fragment runs in category mode.
			this.filtered = args.getBoolean("filtered", false);
		}

		// Each mode inflates its own layout; only the category branch looks up a
		// swipe_refresh_layout in it.
		rootLayout = (FrameLayout) inflater.inflate(filtered ? R.layout.grid_list_with_loading_footer_logo : R.layout.swipe_refresh_grid_list_footer_logo, container, false);
		progressBar = (ProgressBar) rootLayout.findViewById(R.id.pbLoading);

		TextView emptyTextView = (TextView) rootLayout.findViewById(R.id.screen_hint);
		loadPresenter = new LoadStatePresenter(adapter, emptyTextView, progressBar);
		adapter.addLoadStateListener(loadPresenter);

		gridView = (DynamicStaggeredGridViewFooterLogo) rootLayout.findViewById(R.id.list_view);
		AppUtils.setGridColumns(gridView, false);

		gridView.setDynamicListAdapter(adapter);
		gridView.setOnItemClickListener(NavigationUtils.userItemClickListener);

		// A new loader is made on every view creation, and onDestroyView cancels it.
		loader = new FilteredLoader(getActivity());

		if (filtered) {
			// setFilter needs filtered to be set above, so this call must come after the arguments
			// are read; the loader is handed to the adapter afterwards.
			setFilter(args.getString("filter"));

			adapter.setLoader(loader);
		} else {

			// Get the toolbar height offset
			int mActionBarHeight = AppUtils.getToolbarHeight();
			// apply the swipe to refresh behavior to the pull-to-refresh
			// container
			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipe_refresh_layout);

			swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
			// Example: a toolbar height of 100 at density 2.0 starts the spinner at 100 and ends
			// it at 200.
			swipeLayout.setProgressViewOffset(true, mActionBarHeight, (int) (mActionBarHeight * getResources().getDisplayMetrics().density));
			swipeLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeLayout, gridView));

			categoryLayout = (GenericExpandableLayout<PeopleCategoryItemView, NamedLabel>) inflater.inflate(R.layout.category_toolbar, rootLayout, false);
			categoryLayout.setOnItemSelectListener(categorySelectListener);
			// The state listener casts the activity to BaseDrawerActivity, so it is attached only when
			// that cast holds.
			if ((getActivity()) instanceof BaseDrawerActivity)
				categoryLayout.setOnStateChangeListener(stateChangeListener);
			rootLayout.addView(categoryLayout);

			// spacer header with the toolbar's height above the list items
			View topGap = new View(getActivity());
			topGap.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
			gridView.addHeaderView(topGap);

			// Add the scroll view transform control
			HeaderScrollListener.Builder builder = new HeaderScrollListener.Builder(QuickReturnViewType.HEADER);
			builder.setHeader(categoryLayout);
			// Lets the category toolbar move up by at most the toolbar height, so it can slide off
			// the top but no further.
			builder.setMinTranslation(-mActionBarHeight);
			HeaderScrollListener mListener = builder.build();
			gridView.setOnScrollListener(mListener);

			// show is true, so a first failure may start one channel sync and a retry.
			loadCategories(true);
		}
		return rootLayout;
	}


	private void loadCategories(final boolean show) {
		try {
			List<NamedLabel> categories = KowsarnetServiceApi.getInstance().getAllChannels();
			categoryLayout.setItems(categories, viewFactory);
			// With nothing selected yet, the default is tried by name in the order chosen, school,
			// friendof. Each failure falls through to the next, and a failure on the last one
			// reaches the outer catch like any other error here.
			if (selectedCategory == null)
				try {
					categoryLayout.setSelectedItem(KowsarnetServiceApi.getInstance().findByName("chosen"));
				} catch (Exception e) {
					try {
						categoryLayout.setSelectedItem(KowsarnetServiceApi.getInstance().findByName("school"));
					} catch (Exception e2) {
						try {
							categoryLayout.setSelectedItem(KowsarnetServiceApi.getInstance().findByName("friendof"));
						} catch (Exception e3) {
							throw e3;
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			// The retry passes false, so a second failure only prints the error and cannot start
			// another sync.
			if (show) {
				new ChannelSyncTask().runWithMessageAndCallback(getActivity(), getString(R.string.loading), new FutureCallback<Boolean>() {
					@Override
					public void onCompleted(Exception exception, Boolean output) {
						if (Boolean.TRUE.equals(output)) {
							loadCategories(false);
						} else {
							// A failed sync or a false result hides the spinner, stops the loader
							// and shows a connection failure toast.
							progressBar.setVisibility(View.GONE);
							loader.cancelLoad();
							Toast toast = AppUtils.makeToast(getActivity(), getString(R.string.connection_fail), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These pair with the registrations in onCreate, so both listeners live as long as the
		// fragment, across view rebuilds.
		EventBus.getDefault().unregister(circleEventListener);
		EventBus.getDefault().unregister(headerEventListener);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the presenter tied to this view's hint and progress bar; onCreateView adds a new
		// one, so presenters do not pile up across rebuilds.
		adapter.removeLoadStateListener(loadPresenter);
		loader.cancelLoad();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Touch events reach this fragment only while it is started.
		EventBus.getDefault().register(touchSubscriber);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(touchSubscriber);
	}

	private Object touchSubscriber = new Object() {
		@SuppressWarnings("unused")
		public void onEvent(MotionEvent event) {
			// Any touch outside the category toolbar collapses it.
			if (!AppUtils.isPointInside(categoryLayout, (int) event.getX(), (int) event.getY())) {
				categoryLayout.collapse();
			}
		}
	};

	/**
	 * Reports the fragment as scrollable in every direction, whatever the grid's position.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return true;
	}

	private Object circleEventListener = new Object() {
		@SuppressWarnings("unused")
		public void onEvent(final CircleEvent event) {
			switch (event.getAction()) {
			// Removal is moved to the UI thread, while EDIT below runs on whichever thread posted
			// the event, because onEvent subscribers are called on the posting thread.
			case REMOVE:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							adapter.remove(event.getUser());
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;

			case EDIT:
				adapter.update(event.getUser());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Rejects use on a category-mode fragment. Filters are compared null-safely and only a change
	 * reloads: passing the same text twice reloads once.
	 */
	public void setFilter(String filter) {
		if (!isFiltered())
			throw new RuntimeException("This type of Toc Fragment can not be filtered; please use newFilteredInstance method to create fragment!");

		if (!StringUtils.equals(filter, loader.getFilter())) {
			loader.setFilter(filter);
			adapter.reload();
		}
	}

	public boolean isFiltered() {
		return filtered;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(circleEventListener);
		EventBus.getDefault().register(headerEventListener);
	}

	private Object headerEventListener = new Object() {
		@SuppressWarnings("unused")
		public void onEvent(final ActionRecord2 record) {
			switch (record.getAction()) {
			case REMOVE:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							gridView.removeHeaderView(headerView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case EDIT:
				// Header updates are shown only once a filter is set.
				if (loader.getFilter() != null)
					updateHeader(record.getTimestamp(), record.getProgress());
				break;
			default:
				break;
			}
		}
	};

	// Re-adds the header view with the new values on the UI thread
	private void updateHeader(final long timestamp, final float progress) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The header view is made on first use and then reused; the REMOVE event takes out
				// this same view.
				if (headerView == null)
					headerView = new HeaderSearchListView(getActivity());
				headerView.bind(null, timestamp, progress);
				// Removing before adding keeps the header attached only once across repeated
				// updates; a failed removal is printed and the add still runs.
				try {
					gridView.removeHeaderView(headerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				gridView.addHeaderView(headerView);
			}
		});
	}
}
