/*
 * Lets the user pick post recipients, circles and people, shown as removable tags in a flow layout
 * above a three-column people grid, with a separate search list for finding people. Selections
 * arrive as greenrobot EventBus events (PersonEvent for people, ItemActionEvent for circles) and
 * from taps on search results. Each one updates selectedPeople or selectedCircles and adds or
 * removes a tag. The tags in the static tagContainer are what the OK action sends back, as JSON
 * extras under the same keys loadArguments reads on entry. onCreate must register the listeners,
 * and onCreateView must run before any tag code, since every tag path uses tagContainer.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.api.CacheManager;
import app.api.KowsarnetServiceApi;
import app.loading.LogoRefreshBinder;

import com.google.gson.reflect.TypeToken;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionRecord;
import ir.lanveto.kowsarnet.content.CollectionListLoader;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.FilteredLoader;
import ir.lanveto.kowsarnet.content.ItemActionEvent;
import ir.lanveto.kowsarnet.content.PersonEvent;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.RecipientView;
import ir.lanveto.kowsarnet.view.RecipientsLayout;
import ir.lanveto.kowsarnet.view.SearchPeopleItemView;
import ir.lanveto.kowsarnet.view.SelectablePersonView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RecipientsFragment extends Fragment {

	private Context context;
	private CollectionListLoader listDataSource;
	/**
	 * The tag currently shown checked; a second tap on it removes it, and tapping the tag
	 * container only unchecks it.
	 */
	private View selectedView = null;
	private RecipientsLayout recipientsView;
	private List<GroupInfo> selectedCircles = new ArrayList<>();
	private List<User> selectedPeople = new ArrayList<>();
	List<RecipientView> selectedTags = new ArrayList<>();
	private List<SelectablePersonView> personCards = new ArrayList<SelectablePersonView>();
	/**
	 * Circle ids compared in itemClickListener and circleEventListener. Choosing a circle with id
	 * 1 or -2 clears the other recipients, and adding a person beside one asks for confirmation.
	 */
	private int publicCircleType = 1;
	private int hamCircleType = -2;
	/**
	 * Set only while onRefresh runs resetSelection, so the reset does not reload the arguments.
	 */
	private boolean refreshing = false;

	/**
	 * Gates the Log.e trace lines in the event listeners; false keeps them silent.
	 */
	private boolean debugLog = false;

	/**
	 * Static and shared by every instance, so it holds the view of whichever fragment ran onCreateView last.
	 * The static getSelectedPeople reads it.
	 */
	private static ViewGroup tagContainer;
	private DynamicStaggeredGridViewFooterLogo listView;
	private SwipeRefreshLayout swipeRefresh;
	private ProgressBar loadingBar;
	private LinearLayout contentLayout;
	/**
	 * Grid adapter for people. Each card is bound against selectedPeople and selectedCircles, so
	 * it draws its selected state from the current lists; this is why REMOVE events call
	 * notifyDataSetChanged.
	 */
	private DynamicListAdapter peopleAdapter = new DynamicListAdapter<Integer, User>() {

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CardViewEx row = null;
			// Reuses a recycled card when one is given; otherwise wraps a new SelectablePersonView
			// in a CardViewEx.
			if (convertView != null) {
				row = (CardViewEx) convertView;
			} else {
				row = CardViewEx.create(context, parent, new SelectablePersonView(context));
			}

			row.setBackgroundResource(R.color.none_color);

			((SelectablePersonView) row.getContentView()).bind((User) getItem(index), selectedPeople, selectedCircles);

			personCards.add((SelectablePersonView) row.getContentView());

			return row;
		}
	};
	private FilteredLoader searchHistory;
	/**
	 * Adapter for search results, fed by the FilteredLoader that onSearchQuery filters;
	 * itemClickListener reads its rows back through SearchPeopleItemView.getData.
	 */
	DynamicListAdapter searchResultsAdapter = new DynamicListAdapter<Integer, User>() {

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CardViewEx row = null;
			if (convertView != null) {
				row = (CardViewEx) convertView;
			} else {
				row = CardViewEx.create(getActivity(), parent, new SearchPeopleItemView(getActivity()));
			}
			User user = (User) getItem(index);
			((SearchPeopleItemView) row.getContentView()).setData(user);

			return row;
		}
	};

	/**
	 * Two-tap removal: the first tap on a tag checks it, and a tap on the checked tag removes it
	 * and announces the removal. With tags A and B: tapping A checks A, tapping B unchecks A and
	 * checks B, and tapping B again removes B.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the container itself, not on a tag, only clears the current selection.
			if (v.getId() == R.id.flow_layout_tag) {
				if (selectedView != null) {
					Checkable recipientView = (Checkable) selectedView;
					recipientView.setChecked(false);
					selectedView = null;
				}
				return;
			}
			if (v == selectedView) {
				tagContainer.removeView(v);
				selectedView = null;
				// The view is already out of the container here. The matching person is found by
				// comparing getName2 with the tag's string form, and a REMOVE PersonEvent is
				// posted for each match so personEventListener updates selectedPeople and the
				// grid.
				try {
					if (v.getTag() instanceof User) {
						if (selectedPeople != null && selectedPeople.size() > 0) {
							for (int i = 0; i < selectedPeople.size(); i++) {
								if (selectedPeople.get(i).getName2().equals(String.valueOf(v.getTag()))) {
									User user = selectedPeople.get(i);
									PersonEvent pEvent = new PersonEvent(false, user, EventType.REMOVE);
									EventBus.getDefault().post(pEvent);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// A circle tag is dropped from selectedCircles directly, and a REMOVE
					// ItemActionEvent is posted for other subscribers; circleEventListener handles
					// only EDIT.
					if (v.getTag() instanceof GroupInfo) {
						GroupInfo g = (GroupInfo) v.getTag();

						if (g != null) {
							selectedCircles.remove(g);
							ItemActionEvent event = new ItemActionEvent(false, g, EventType.REMOVE);
							EventBus.getDefault().post(event);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// When another tag is already selected, it is unchecked and the tapped tag
				// becomes the selected one.
				if (selectedView != null) {
					Checkable recipientView = (Checkable) selectedView;
					recipientView.setChecked(false);
				}
				selectedView = v;
				Checkable recipientView = (Checkable) selectedView;
				recipientView.setChecked(true);

				return;
			}
		}

	};

	/**
	 * Tapping a search result toggles that person: if a tag with an equal tag object exists it is
	 * removed, otherwise a tag is added. Either way the search list is hidden at once, even while
	 * a replace dialog is still open.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CardViewEx card = (CardViewEx) view;
			final User user = ((SearchPeopleItemView) card.getContentView()).getData();
			if (tagContainer.findViewWithTag(user) == null) {
				// Adding a person beside a circle with id 1 or -2 needs confirmation. If both
				// circles are present, the -2 message is shown, since it is assigned second.
				if (selectedCircles != null && selectedCircles.size() > 0) {
					boolean isPublic = false;
					boolean isBahshayeMan = false;
					for (int i = 0; i < selectedCircles.size(); i++) {
						if (selectedCircles.get(i).getId() == publicCircleType) {
							isPublic = true;
						}

						if (selectedCircles.get(i).getId() == hamCircleType) {
							isBahshayeMan = true;
						}
					}

					if (isPublic || isBahshayeMan) {
						String message = "";
						if (isPublic) {
							message = context.getResources()
									.getString(R.string.select_post_recipient_message_public_replacement);
						}

						if (isBahshayeMan) {
							message = context.getResources()
									.getString(R.string.select_post_recipient_message_ham_bahshaye_man_replacement);
						}

						AlertDialogs.showReplaceDialog(context, message, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// On confirm, the special recipients are unchecked in the header
								// before the person's tag is added; any other button leaves the
								// selection as it was.
								if (which == DialogInterface.BUTTON_POSITIVE) { // replace
									recipientsView.uncheckSpecialRecipients();
									addTag(user, user.getName2(), R.drawable.people_background);
								}

							}
						}).show();
					} else {

						// Only a tag is added here, not a selectedPeople entry; the OK result is
						// built from tags, so the person is still sent.
						addTag(user, user.getName2(), R.drawable.people_background);
					}
				} else {

					addTag(user, user.getName2(), R.drawable.people_background);
				}
			} else {
				tagContainer.removeView(tagContainer.findViewWithTag(user));
			}
			showSearch(false);
			onPersonSelected(user);
		}
	};

	/**
	 * Subscriber for PersonEvent; greenrobot EventBus calls its onEvent method once onCreate
	 * registers this object. A null selectedPeople, which loadArguments can leave behind, is
	 * replaced by an empty list first.
	 */
	private Object personEventListener = new Object() {
		@SuppressWarnings("deprecation")
		public void onEvent(PersonEvent event) {
			if (selectedPeople == null) {
				selectedPeople = new ArrayList<>();
			}
			switch (event.getAction()) {
			case EDIT:
				if (debugLog) Log.e("LOG", "aaaaaaaaaaaaaaaaaa 1");
				// EDIT with enabled set adds the person to the list and adds a tag; EDIT with it
				// cleared removes both, matching the tag by equals on the person.
				if (event.isEnabled()) {
					selectedPeople.add(event.getPerson());
					addTag(event.getPerson(), event.getPerson().getName2(), R.drawable.people_background);
				} else {
					selectedPeople.remove(event.getPerson());
					tagContainer.removeView(tagContainer.findViewWithTag(event.getPerson()));
				}
				break;
			case REMOVE:
				if (debugLog) Log.e("LOG", "aaaaaaaaaaaaaaaaaa 2");
				selectedPeople.remove(event.getPerson());
				tagContainer.removeView(tagContainer.findViewWithTag(event.getPerson()));
				// Rebinds the grid cards so a removed person no longer shows as selected.
				peopleAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private void onPersonSelected(User person) {
	}

	/**
	 * Subscriber for ItemActionEvent carrying circles. Only EDIT is handled: enabled adds the
	 * circle and its tag, disabled removes both.
	 */
	private Object circleEventListener = new Object() {
		@SuppressWarnings("deprecation")
		public void onEvent(ItemActionEvent event) {
			switch (event.getAction()) {
			case EDIT:
				GroupInfo selectedCircle = (GroupInfo) event.getItem();
				if (event.isEnabled()) {
					if (debugLog) Log.e("LOG", "aaaaaaaaaaaaaaaaaa 3 - 1");
					// a public or ham-bahshaye-man circle replaces the recipients chosen so far
					if (((selectedCircle.getId() == publicCircleType)
							|| (selectedCircle.getId() == hamCircleType))
							&& selectedCircles != null && selectedCircles.size() > 0) {
						if (debugLog) Log.e("LOG", "aaaaaaaaaaaaaaaaaa 3 - 2");

						// Each selected person gets a REMOVE event, then the header recipients and
						// every tag are cleared before the new circle is added below.
						if (selectedPeople != null && selectedPeople.size() > 0) {
							for (User u : selectedPeople) {
								PersonEvent pEvent = new PersonEvent(false, u, EventType.REMOVE);
								EventBus.getDefault().post(pEvent);
							}
						}

						recipientsView.clearRecipients();
						tagContainer.removeAllViews();
					}
					if (debugLog) Log.e("LOG", "aaaaaaaaaaaaaaaaaa 3 - 3");
					selectedCircles.add((GroupInfo) event.getItem());
					addTag(event.getItem(), ((GroupInfo) event.getItem()).getTitle(), R.drawable.circle_background);
				} else {
					if (debugLog) Log.e("LOG", "aaaaaaaaaaaaaaaaaa 4");
					selectedCircles.remove(event.getItem());
					tagContainer.removeView(tagContainer.findViewWithTag(event.getItem()));
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Wires the search grid to its adapter and click handler and gives the adapter a fresh
	 * FilteredLoader. pbLoadingSearch is shown from load start until the load finishes or fails.
	 * Needs contentLayout inflated first.
	 */
	private void setupSearchList() {
		final DynamicStaggeredGridViewFooterLogo searchList = (DynamicStaggeredGridViewFooterLogo) contentLayout
				.findViewById(R.id.list_view_search);
		searchList.setDynamicListAdapter(searchResultsAdapter);
		searchList.setOnItemClickListener(itemClickListener);

		searchHistory = new FilteredLoader(getActivity());
		searchResultsAdapter.setLoader(searchHistory);

		final ProgressBar progress = (ProgressBar) contentLayout.findViewById(R.id.pbLoadingSearch);
		if (searchResultsAdapter != null) {
			searchResultsAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {

				@Override
				public void onLoadFinished() {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(final Object exception, final String message) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadStarted() {
					progress.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Builds a RecipientView whose view tag is the User or GroupInfo itself, so findViewWithTag,
	 * getSelectedCircles and getSelectedPeople can find it by that object. The margins are pixels:
	 * 0 left, 2 top, 4 right, 2 bottom.
	 */
	private void addTag(Object tag, String name, int backgroundDrawable) {
		RecipientView tv = new RecipientView(context);

		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.setMargins(0, 2, 4, 2);
		tv.setLayoutParams(params);

		tv.setBackgroundResource(backgroundDrawable);

		tv.setOnClickListener(tagClickListener);
		tv.setTag(tag);

		tv.setText(name);

		selectedTags.add(tv);
		tagContainer.addView(tv);
	}

	/**
	 * Reads circles from the tags in the container, in their order, rather than from
	 * selectedCircles; this is what the OK action sends.
	 */
	private List<GroupInfo> getSelectedCircles() {
		int count = tagContainer.getChildCount();
		List<GroupInfo> circles = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			View view = tagContainer.getChildAt(i);
			if (view.getTag() instanceof GroupInfo) {
				circles.add((GroupInfo) view.getTag());
			}
		}

		return circles;
	}

	/**
	 * Static so other code can read the chosen people. It uses the static tagContainer, so it
	 * reflects the fragment whose view was created last, and it needs onCreateView to have run.
	 */
	public static List<User> getSelectedPeople() {
		List<User> people = new ArrayList<>();
		int count = tagContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = tagContainer.getChildAt(i);
			if (view.getTag() instanceof User) {
				people.add((User) view.getTag());
			}
		}

		return people;
	}

	/**
	 * Empties the cached PostRecipients entry, both lists and all tags. onRefresh calls it with
	 * refreshing set, so the arguments are not reloaded and the selection stays empty.
	 */
	private void resetSelection() {
		CacheManager.getInstance().remove("PostRecipients");
		if (selectedCircles != null) {
			selectedCircles.clear();
		}

		if (selectedPeople != null) {
			selectedPeople.clear();
		}

		tagContainer.removeAllViews();

		if (!refreshing) {
			loadArguments();
		}

		setHasOptionsMenu(true);
	}

	/**
	 * Puts a RecipientsLayout in the people grid header, holding selectedCircles as it stands.
	 * onCreateView calls this after loadArguments, so the header gets the parsed list.
	 */
	private void setupRecipients() {
		recipientsView = new RecipientsLayout(context);
		recipientsView.setRecipients(selectedCircles);

		listView.addHeaderView(recipientsView);
	}

	/**
	 * Reads an Intent stored under "circles" in the arguments, which carries JSON extras "circles"
	 * and "people". A missing circles extra gives an empty list; the people list may come back
	 * null, hence the checks here and elsewhere.
	 */
	private void loadArguments() {
		Intent passedRecipients = (Intent) getArguments().getParcelable("circles");
		if (passedRecipients != null) {
			String serializedCircles = passedRecipients.getStringExtra("circles");
			Type type = new TypeToken<ArrayList<GroupInfo>>() {
			}.getType();
			selectedCircles = KowsarnetServiceApi.getGson().fromJson(serializedCircles, type);
			if (selectedCircles == null) {
				selectedCircles = new ArrayList<>();
			}
			if (selectedCircles != null) {
				for (GroupInfo group : selectedCircles) {
					// Only circles with group id 0 get a tag here; the others stay only in
					// selectedCircles, which the header is given.
					if (group.getGroupId() == 0l) {
						addTag(group, group.getTitle(), R.drawable.circle_background);
					}
				}
			}

			String serializedPeople = passedRecipients.getStringExtra("people");
			type = new TypeToken<ArrayList<User>>() {
			}.getType();
			selectedPeople = KowsarnetServiceApi.getGson().fromJson(serializedPeople, type);
			if (selectedPeople != null) {
				for (User person : selectedPeople) {
					addTag(person, person.getName2(), R.drawable.people_background);
				}
			}
		}
	}

	/**
	 * true shows the search frame and hides the people layout; false does the reverse.
	 */
	protected void showSearch(boolean b) {
		if (b) {
			contentLayout.findViewById(R.id.frame_lyout).setVisibility(View.VISIBLE);
			contentLayout.findViewById(R.id.person_layout).setVisibility(View.GONE);
		} else {
			contentLayout.findViewById(R.id.frame_lyout).setVisibility(View.GONE);
			contentLayout.findViewById(R.id.person_layout).setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_circles, container, false);

		// context must be set before loadArguments and setupRecipients, which build views with it.
		context = getContext();

		showSearch(false);

		// Assigns the shared static container; every tag method after this point uses it.
		tagContainer = (ViewGroup) contentLayout.findViewById(R.id.flow_layout_tag);
		tagContainer.setOnClickListener(tagClickListener);

		listView = (DynamicStaggeredGridViewFooterLogo) contentLayout.findViewById(R.id.list_view);
		listView.setDynamicListAdapter(peopleAdapter);
		listView.setColumnCount(3);

		listDataSource = new CollectionListLoader(getActivity());
		peopleAdapter.setLoader(listDataSource);

		swipeRefresh = (SwipeRefreshLayout) contentLayout.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
		swipeRefresh.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefresh, listView));
		// SwipeRefreshLayout keeps one refresh listener, so the one set here is the one that runs
		// on a pull.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (peopleAdapter != null)
					peopleAdapter.reload();
				// The flag brackets resetSelection so it skips loadArguments. The pull spinner is
				// stopped at once instead of waiting for the load to finish.
				refreshing = true;
				swipeRefresh.setRefreshing(false);
				resetSelection();
				EventBus.getDefault().post(new ActionRecord(true, EventType.EDIT));
				refreshing = false;
			}
		});

		loadArguments();
		setupRecipients();

		setupSearchList();

		setHasOptionsMenu(true);

		// monitor loading in background
		loadingBar = (ProgressBar) contentLayout.findViewById(R.id.pbLoading);
		if (peopleAdapter != null) {
			// Stops the pull spinner and hides pbLoading when a load ends either way; shows
			// pbLoading when a load starts.
			peopleAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {

				@Override
				public void onLoadFinished() {
					swipeRefresh.setRefreshing(false);
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(final Object exception, final String message) {
					swipeRefresh.setRefreshing(false);
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadStarted() {
					loadingBar.setVisibility(View.VISIBLE);
				}
			});
		}
		return contentLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the listeners that onCreate registered.
		EventBus.getDefault().unregister(personEventListener);
		EventBus.getDefault().unregister(circleEventListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_ok:
			// An empty selection shows a warning and keeps the screen open. Otherwise both lists
			// are sent as JSON under circles and people, the keys loadArguments reads, and the
			// activity finishes with RESULT_OK.
			if (getSelectedCircles().size() == 0 && getSelectedPeople().size() == 0) {
				AlertDialogs.showWarningDialogById(getActivity(), R.string.select_a_recipient);
			} else {
				Intent sendIntent = new Intent();

				sendIntent
						.putExtra("circles",
								KowsarnetServiceApi.getGson().toJson(getSelectedCircles()))
						.putExtra("people",
								KowsarnetServiceApi.getGson().toJson(getSelectedPeople()));
				getActivity().setResult(Activity.RESULT_OK, sendIntent);
				getActivity().finish();
			}

			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onSearchQuery(String query) {
		// StringUtils.equals is null-safe, so a repeated query, or null after null, causes no
		// reload. A new query sets the filter and reloads the search list.
		if (!StringUtils.equals(query, searchHistory.getFilter())) {
			searchHistory.setFilter(query);
			searchResultsAdapter.reload();
		}
	}

	public boolean hasSelection() {
		// True when the container holds at least one tag.
		return tagContainer.getChildCount() > 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isRegistered prevents registering twice; any exception is printed and onCreate carries
		// on.
		try {
			if (!EventBus.getDefault().isRegistered(personEventListener))
				EventBus.getDefault().register(personEventListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!EventBus.getDefault().isRegistered(circleEventListener))
				EventBus.getDefault().register(circleEventListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
