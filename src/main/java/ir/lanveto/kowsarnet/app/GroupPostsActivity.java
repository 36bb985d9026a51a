/*
 * Shows one group's posts in a staggered grid, with a header describing the group, a filter
 * toolbar of categories and post types, and a floating button for writing a post. The group
 * arrives in one of three ways: as JSON in the "group" extra, fetched by the "group_id" extra, or
 * fetched by the third path segment of the intent's data URI. showGroup wires the header, FAB and
 * adapter, then fetches categories; that callback builds the toolbar, and updateContext hands the
 * adapter a fresh GroupPostsLoader. Filter clicks rebuild the loader the same way. EventBus
 * listeners registered in onStart keep the list and group in step with changes made elsewhere.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.GroupPostsLoader;
import ir.lanveto.kowsarnet.content.GroupRequest;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.UserListTask;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.GroupList;
import ir.lanveto.kowsarnet.service.domain.GroupRole;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.CountlyParams;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupDescriptionView;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.view.ToolbarItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.ExpandableLayout;
import ir.lanveto.kowsarnet.widget.ExpandableLayoutWithoutMenu;
import ir.lanveto.kowsarnet.widget.FooterScrollListener;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;
import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ly.count.android.sdk.Countly;
import de.greenrobot.event.EventBus;
import com.koushikdutta.async.future.FutureCallback;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import androidx.core.view.MenuItemCompat;

/**
 * group stays null until showGroup runs, and toolbarLayout stays null until the category callback
 * runs setupToolbar. Code reached before then must check them or catch the failure, as
 * onCreateOptionsMenu and the search menu branch do.
 */
public class GroupPostsActivity extends BaseDrawerActivity {
	private DynamicStaggeredGridViewFooterLogo listView;
	/**
	 * Set from the category request's result, so it is null if that request failed;
	 * findCategoryTitle reads it only after its caller checks for null.
	 */
	private List<Group> categories;
	private GroupPostsLoader postDataSource;
	private ExpandableLayoutWithoutMenu toolbarLayout;
	/**
	 * Filter last passed to updateContext; setupToolbar treats null as "no filter chosen yet" when
	 * picking the initial one.
	 */
	private FeedFilter postContext;
	private Object postContextInstance;
	private Group3 group;
	private GroupDescriptionView groupHeaderView;

	private Menu optionsMenu;
	private View fabButton;

	private ProgressBar loadingBar;
	private TextViewEx reloadText;

	private LoadStatePresenter scrollListener;
	/**
	 * Points at the most recently created instance, set in onCreate; used as the context for image
	 * loading, the add-group dialog, navigation and shortcuts.
	 */
	private static Activity activity;

	private TextViewEx screenHint;
	private String contextTitle = null;
	private String groupCategoryId = null;
	/**
	 * Taken from the "group_id" extra; the add-group dialog's positive button opens the edit
	 * screen for this id.
	 */
	private static long groupId = 0;
	/**
	 * Both flags come from intent extras and, once fetchGroup succeeds, decide whether an ADD or
	 * EDIT ActionOptionsHolder is posted.
	 */
	private boolean isAddGroup;
	private boolean isEditGroup;
	/**
	 * Web profile link built by updateGroupUrl; it becomes empty when the group id is 0.
	 */
	private String groupUrl = "";

	public Uri uri;


    /**
     * Receives MotionEvent objects posted on EventBus; a touch whose x and y fall outside
     * toolbarLayout collapses it, so tapping the list below an open filter panel closes the panel.
     */
    private Object touchListener = new Object() {
		@SuppressWarnings("unused")
		public void onEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (!AppUtils.isPointInside(toolbarLayout, x, y)) {
				toolbarLayout.collapse();
			}
		}
	};

	/**
	 * While the panel is open, the screen touch handler is enabled so outside touches can reach
	 * touchListener. Opening also hides the hint and records one filter-usage event; closing turns
	 * the handler off again.
	 */
	ExpandableLayoutWithoutMenu.OnStateChangeListener toolbarStateListener = new ExpandableLayoutWithoutMenu.OnStateChangeListener() {
		@Override
		public void onExpanded() {
			screenHint.setVisibility(View.GONE);
			Countly.sharedInstance().recordEvent(getResources().getString(R.string.post_group_filter), CountlyParams.getCountlyParams(GroupPostsActivity.this), 1);

			getScreenTouchHandler().setEnabled(true);
		}

		@Override
		public void onCollapsed() {
			getScreenTouchHandler().setEnabled(false);
		}
	};

	/**
	 * Every filter item carries its settings as view tags set in setupToolbar. The search item
	 * opens PostSearchActivity with the group as JSON instead of filtering.
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.search) {
				try {
					groupCategoryId = (String) v.getTag(R.id.group_category);
					contextTitle = (String) v.getTag(R.id.post_context_title);
					// groupHeaderView exists only after showGroup; the URL gains a "#post-"
					// fragment when the newly chosen category id is non-zero.
					if (groupHeaderView != null)
					updateGroupUrl();
					// The current loader's pending load is cancelled and it is reset before
					// updateContext gives the adapter a new loader for the chosen filter.
					postDataSource.cancelLoad();
					postDataSource.reset();
					//noinspection unchecked
					updateContext((FeedFilter) v.getTag(R.id.post_context), v.getTag(R.id.post_context_instance),
							(CharSequence) v.getTag(R.id.post_context_title), (String) v.getTag(R.id.post_type), (String) v.getTag(R.id.group_category));
					// The "every thing" item has no instance, type or category tags, so nulls
					// reach updateContext and the loader is unfiltered. Category items pass their
					// key as the group id, and post-type items pass their type key.
					toolbarLayout.collapse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toolbarLayout.collapse();
				Intent intent = new Intent(GroupPostsActivity.this, PostSearchActivity.class)
						.putExtra("group", KowsarnetServiceApi.getGson().toJson(group));
				startActivity(intent);
			}
		}
	};
	/**
	 * INVISIBLE rather than GONE keeps the button's layout space when the user may not post.
	 */
	private void updateEditButton(Group3 group) {
		if (group.isUserCanPost())
			fabButton.setVisibility(View.VISIBLE);
		else
			fabButton.setVisibility(View.INVISIBLE);
	}



	/**
	 * Item ids are post ids. A convertView handed back by the grid is reused as a CardViewEx whose
	 * content is a PostSimpleView, so only the binding runs. Otherwise a new card wrapping a new
	 * PostSimpleView is built.
	 */
	DynamicListAdapter postsAdapter = new DynamicListAdapter<Integer, Post>() {

		@Override
		public long getItemId(int listPosition) {
			return ((Post) getItem(listPosition)).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardViewEx cardView;
			if (convertView != null) {
				cardView = (CardViewEx) convertView;
			} else {
				cardView = CardViewEx.create(GroupPostsActivity.this, parent,
						new PostSimpleView(GroupPostsActivity.this));
			}

			PostSimpleView view = (PostSimpleView) cardView.getContentView();
			view.bindPost((Post) getItem(position), true);
			return cardView;
		}
	};

	/**
	 * Opens CreatePostActivity with the group and the category list as JSON. categoryFilter is
	 * still null until setupToolbar has run.
	 */
	private View.OnClickListener fabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.floating_edit_btn) {
				Intent intent;
				intent = new Intent(GroupPostsActivity.this, CreatePostActivity.class)
						.putExtra("groupForPost", KowsarnetServiceApi.getGson().toJson(group))
						.putExtra("group_category", KowsarnetServiceApi.getGson().toJson(categoryFilter));
				startActivity(intent);
			}
		}
	};
	/**
	 * Wraps the categories list for passing to CreatePostActivity; rebuilt each time setupToolbar
	 * runs.
	 */
	private GroupList categoryFilter;


	/**
	 * Mirrors post changes into the adapter, but only for posts whose group id equals the shown
	 * group's id. REMOVE deletes the post, EDIT replaces it in place, and ADD inserts it at
	 * position 0 so it appears first. Each change is followed by notifyDataSetChanged so the grid
	 * redraws.
	 */
	private Object postEventListener = new Object() {
		@SuppressWarnings("unused")
		public void onEventMainThread(final PostActionEntry entry) {
			switch (entry.getAction()) {
				case REMOVE:
					try {
						// Only REMOVE checks the post and its group for null before comparing ids;
						// other failures inside each case are caught and logged.
						if (entry.getPost() != null && entry.getPost().getGroup() != null
								&& group.getId() == entry.getPost().getGroup().getId()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postsAdapter.remove(entry.getPost());
									postsAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case EDIT:
					try {
						if (group.getId() == entry.getPost().getGroup().getId()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postsAdapter.update(entry.getPost());
									postsAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ADD:
					try {
						if (group.getId() == entry.getPost().getGroup().getId()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postsAdapter.insert(0, entry.getPost());
									postsAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}

		@SuppressWarnings("unused")
		public void onEventMainThread(final ItemEdit itemEdit) {
			switch (itemEdit.getMode()) {
				case EDIT:
					break;
				case ADD:
					postsAdapter.update(itemEdit.getItem());
					postsAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	/**
	 * onEvent runs on the posting thread, so UI work is wrapped in runOnUiThread. ADD is ignored,
	 * EDIT refreshes the filter and FAB, and REMOVE of a group with the same id closes the screen.
	 */
	private Object groupEventListener = new Object() {
		@SuppressWarnings("unused")
		public void onEvent(final ActionOptionsHolder holder) {
			switch (holder.getAction()) {
				case ADD:
					break;
				case EDIT:
					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A screen opened for editing, a silent holder or another group's
								// holder is ignored. Otherwise the filter returns to "every thing"
								// and the FAB follows the new posting rights.
								if (!isEditGroup && !holder.isSilent() && holder.getTarget().equals(group)) {
									updateContext(FeedFilter.Group, null, getString(R.string.every_thing), null, null);
									// The held group is replaced by the holder's target, which
									// equals it, so later reads such as updateEditButton see the
									// edited fields.
									group = holder.getTarget();
									updateEditButton(group);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case REMOVE:
					try {
						if (holder.getTarget().getId() == group.getId()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
			}
		}
	};
	/**
	 * Linear, case-insensitive search by key; a null key or no match returns "", so the toolbar
	 * title may end up empty.
	 */
	@SuppressWarnings("deprecation")
	private String findCategoryTitle(String key) {
		if (key == null) return "";
		for (int j = 0; j < categories.size(); j++) {
			if (categories.get(j).getKey().equalsIgnoreCase(key))
				return categories.get(j).getTitle();
		}
		return "";
	}

	/**
	 * The data URI is tried first. For a path with segments a, b and 42, the third segment gives
	 * id 42 and fetchGroup(42) runs. A missing or non-numeric segment throws and is only logged.
	 */
	private void loadFromIntent() {
		try {
			uri = getIntent().getData();
			if (uri != null) {
				String getSegmentFromUser = uri.getPathSegments().get(2);
				int id = Integer.valueOf(getSegmentFromUser);
				if (id > 0) {
					fetchGroup(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Group3 group = null;
		try {
			Intent intent = getIntent();
			// A positive "group_id" extra fetches the group. The JSON "group" extra is used only
			// when there is neither an id nor a data URI.
			groupId = intent.getLongExtra("group_id", 0);
			groupCategoryId = intent.hasExtra("group_internal_category_id") ? intent.getStringExtra("group_internal_category_id") : null;
			if (groupId > 0) {
				isAddGroup = intent.getBooleanExtra("is_add_group", false);
				isEditGroup = intent.getBooleanExtra("is_edit_group", false);
				final boolean isAddGroup = this.isAddGroup;
				final boolean isEditGroup = this.isEditGroup;
				// Every branch fetches the group; the add-without-edit case also shows the welcome
				// dialog built from the "add_group" JSON.
				if (isAddGroup && !isEditGroup) {
					String addGroup  = intent.getStringExtra("add_group");
					GroupCreateResponse groupResponseAdd = KowsarnetServiceApi.getGson().fromJson(addGroup, GroupCreateResponse.class);
					fetchGroup(groupId);
					showAddGroupAlert(groupResponseAdd);
				} else if (isEditGroup && !isAddGroup) {
					fetchGroup(groupId);
				} else {
					fetchGroup(groupId);
				}

			} else if (uri == null) {
				String groupIntent = intent.getStringExtra("group");
				group = KowsarnetServiceApi.getGson().fromJson(groupIntent, Group3.class);
				showGroup(group);
			}
		} catch (Exception ex) {
			// Any failure here, such as unparsable JSON or a null group reaching showGroup, ends
			// in a "group not found" toast instead of a crash.
			AppUtils.showShortToastRes(KowsarnetApplication.getAppContext(), R.string.message_group_not_found);
		}
	}

	private void fetchGroup(long groupId) {
		// Runs the request with a connecting message. On failure or a null result nothing is shown
		// and no event is posted.
		new GroupRequest(groupId).runWithResourceAndCallback(this, R.string.connecting, new FutureCallback<Group3>() {
			@Override
			public void onCompleted(Exception ex, Group3 result) {
				if (result != null && ex == null) {
					showGroup(result);
					// The menu may have been made before the group came, without its edit item.
					invalidateOptionsMenu();
					// The posted holder also reaches groupEventListener, whose EDIT branch skips
					// screens opened with isEditGroup set.
					if (isAddGroup)
						EventBus.getDefault().post(new ActionOptionsHolder(result, EventType.ADD));
					if (isEditGroup)
						EventBus.getDefault().post(new ActionOptionsHolder(result, EventType.EDIT));
				}
			}
		});
	}

	private void fetchCategories(long groupId){
		// setupToolbar runs whether or not the request succeeded; with null categories the toolbar
		// simply has no category list.
		new UserListTask(groupId).runWithResourceAndCallback(this, R.string.connecting, new FutureCallback<List<Group>>() {
			@Override
			public void onCompleted(Exception error, List<Group> result) {
				categories = result;
				if (categories != null) {
					// When the screen was opened with a category id but no title, the title is
					// looked up from that category's key.
					if (groupCategoryId != null && contextTitle == null)
						contextTitle = findCategoryTitle(groupCategoryId);
				}
				setupToolbar();
			}
		});
	}
	/**
	 * Rebuilds the toolbar content on each call and finishes by choosing the initial filter.
	 */
	@SuppressWarnings("deprecation")
	private void setupToolbar() {
		toolbarLayout = (ExpandableLayoutWithoutMenu) findViewById(R.id.group_post_toolbar);
		toolbarLayout.setOnStateChangeListener(toolbarStateListener);
		toolbarLayout.setContentView(LayoutInflater.from(this).inflate(R.layout.group_post_toolbar_content, null));

		View everyThing = toolbarLayout.findViewById(R.id.every_thing);
		everyThing.setTag(R.id.post_context, FeedFilter.Group);
		everyThing.setTag(R.id.post_context_title, getString(R.string.every_thing));

		everyThing.setOnClickListener(filterClickListener);

		List<String> postTypeValues = new ArrayList<>();
		String[] typeValues = getResources().getStringArray(R.array.array_post_type_value);
		Collections.addAll(postTypeValues, typeValues);

		List<String> types = new ArrayList<>();
		String[] typeKeys = getResources().getStringArray(R.array.array_post_type_key);
		Collections.addAll(types, typeKeys);

		try {
			categoryFilter = new GroupList();
			categoryFilter.setGroups(categories);

			ExpandableLayout categoryBox = (ExpandableLayout) toolbarLayout.findViewById(R.id.group_category);
			ExpandableLayout toolbarBox = (ExpandableLayout) toolbarLayout.findViewById(R.id.post_type);

			categoryBox.clearContent();
			toolbarBox.clearContent();

			if (categories != null) {
				if (categories.size() > 0) {
					LinearLayout categoryListView = new LinearLayout(this);
					categoryListView.setOrientation(LinearLayout.VERTICAL);

					for (int i = 0; i < categories.size(); i++) {
						// only categories with posts, or ones the user can edit, are listed
						if (categories.get(i).getPostCount() <= 0 && !categories.get(i).isCanEdit()) {
							continue;
						}
						ToolbarItemView itemView = new ToolbarItemView(this);
						itemView.setTitle(categories.get(i).getTitle());
						itemView.setCheckable(true);
						itemView.setTag(R.id.post_context, FeedFilter.Group);
						// The category's id is stored as the instance, but its key is what
						// updateContext later passes to the loader as the group id.
						itemView.setTag(R.id.post_context_instance, categories.get(i).getId());
						itemView.setTag(R.id.post_context_title, categories.get(i).getTitle());
						itemView.setTag(R.id.post_type, null);
						itemView.setTag(R.id.group_category, categories.get(i).getKey());

						itemView.setOnClickListener(filterClickListener);
						categoryListView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

					}
					categoryBox.setContentView(categoryListView);
				}
			}

			if (postTypeValues.size() > 0) {
				LinearLayout toolbarItemsView = new LinearLayout(this);
				toolbarItemsView.setOrientation(LinearLayout.VERTICAL);

				// The value and key arrays are paired by index: item 2 gets title typeValues[2],
				// type typeKeys[2] and drawable ic_filter_2. The key array must be at least as
				// long as the value array, or types.get throws into the catch below.
				for (int i = 0; i < postTypeValues.size(); i++) {
					ToolbarItemView itemView = new ToolbarItemView(this);
					itemView.setTitle(postTypeValues.get(i));
					itemView.setCheckable(true);
					itemView.setTag(R.id.post_context, FeedFilter.Group);
					itemView.setTag(R.id.post_context_instance, postTypeValues.get(i));
					itemView.setTag(R.id.post_context_title, postTypeValues.get(i));
					itemView.setTag(R.id.post_type, types.get(i));
					itemView.setOnClickListener(filterClickListener);

					// getIdentifier returns 0 when no drawable has that name.
					int icon = getResources().getIdentifier("ic_filter_" + i, "drawable", getPackageName());
					ImageLoader.loadResourceImage(activity, itemView.getIconView(), icon);

					toolbarItemsView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

				}

				toolbarBox.setContentView(toolbarItemsView);
			}

			// With no filter chosen and no category id, the loader shows everything. With a
			// category id from the intent, it filters by that id under contextTitle. A filter
			// already set with no category leaves the loader unchanged.
			if (postContext == null && groupCategoryId == null) {
				updateContext(FeedFilter.Group, null, getString(R.string.every_thing), null, null);
			} else {
				if (groupCategoryId != null) {
					updateContext(FeedFilter.Group, groupCategoryId, contextTitle, null, groupCategoryId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Each call adds another header view to the list. Concatenating "" turns a null name into the
	 * text "null" rather than throwing.
	 */
	private void showGroup(Group3 group) {
		this.group = group;
		setTitle(this.group.getName() + "");
		int toolbarHeight = AppUtils.getToolbarHeight();
		groupHeaderView = new GroupDescriptionView(this);
		updateGroupUrl();
		groupHeaderView.setData(this.group);
		groupHeaderView.showToolbar();
		listView.addHeaderView(groupHeaderView);
		listView.setOnItemClickListener(NavigationUtils.postItemClickListener);

		fabButton = findViewById(R.id.floating_edit_btn);

		fabButton.setOnClickListener(fabClickListener);

		FooterScrollListener.Builder scrollListenerBuilder = new FooterScrollListener.Builder(QuickReturnViewType.FOOTER);
		scrollListenerBuilder.setFooter(fabButton);
		// The FAB hides and returns as the list scrolls, with a minimum translation of twice the
		// toolbar height.
		scrollListenerBuilder.setMinTranslation(toolbarHeight * 2);
		FooterScrollListener footerScrollListener = scrollListenerBuilder.build();
		listView.setOnScrollListener(footerScrollListener);

		updateEditButton(this.group);

		listView.setDynamicListAdapter(postsAdapter);

		if (this.group != null)
			fetchCategories(this.group.getId());
	}

	/**
	 * Group 15 with category "3" gives the web URL plus "groups/profile/15#post-3". Category "0"
	 * or null gives no fragment, and group id 0 gives "". A non-numeric category throws in
	 * Long.valueOf and is caught, leaving groupUrl unchanged.
	 */
	private void updateGroupUrl() {
		try {
			String toolbarTitle = "";
			if (group.getId() != 0) {
				toolbarTitle += ApiUrls.getWebUrl() + "groups/profile/" + group.getId() + ((groupCategoryId != null && Long.valueOf(groupCategoryId) != 0) ? "#post-" + groupCategoryId : "");
			}

			groupUrl = toolbarTitle;
			groupHeaderView.setGroupUrl(groupUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The dialog message is an asset template formatted with the user's name and the new group's
	 * name followed by a space. The positive button opens the edit screen for the static groupId.
	 */
	private void showAddGroupAlert(GroupCreateResponse group) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
						case DialogInterface.BUTTON_NEGATIVE:
							// cancel
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							NavigationUtils.showEditGroup(activity, groupId);
							dialog.dismiss();

					}

				}};
		String text =   NavigationUtils.readAsset(activity, "text/add_group_alert_message.txt");

		String message = String.format(text,
				AppSettings.getInstance().getPersonInfo().getName2(),
				group.getGroupName() + " ");
		AlertDialogs.showEditGroupDialog(activity, message, listener);
	}

	/**
	 * A null filter is rejected at once. The adapter and click listener are set again, and a new
	 * GroupPostsLoader is built from the current group, category id and post type. The toolbar
	 * title changes only when text is given, and the header menu shows for any filter other than
	 * All.
	 */
	private void updateContext(FeedFilter context, Object contextInstance, CharSequence headerText, String toolbarAction, String group_id) {
		if(ApiUrls.debugMode) {
			Log.e("LOG", "updateContext: " + group_id);
		}

		if (context == null) {
			throw new IllegalArgumentException("context argument can not be null!");
		}
		listView.setDynamicListAdapter(postsAdapter);
		listView.setOnItemClickListener(NavigationUtils.postItemClickListener);
		postContext = context;
		postContextInstance = contextInstance;

		GroupPostsLoader ds = new GroupPostsLoader(this, group, group_id, toolbarAction);

		postDataSource = ds;
		postsAdapter.setLoader(ds);

		if (headerText != null)
			toolbarLayout.setTitle(headerText);
		toolbarLayout.getHeaderLayout().showMenu(postContext != FeedFilter.All);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadFromIntent must come last, since showGroup adds a header and adapter to listView,
		// which must already be found.
		setContentView(R.layout.group_posts);
		activity = this;

		listView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);

		AppUtils.setGridColumns(listView, false);

		SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
		mSwipeRefreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(mSwipeRefreshLayout, listView));

		listView.setOnItemClickListener(NavigationUtils.postItemClickListener);


		reloadText = (TextViewEx) findViewById(R.id.txt_reload);

		reloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enabling load-more again lets the adapter ask its loader for more posts after a
				// failed load.
				postsAdapter.setLoadMoreEnabled(true);
				postsAdapter.notifyDataSetChanged();
				reloadText.setVisibility(View.GONE);
			}
		});

		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		screenHint = (TextViewEx) findViewById(R.id.screen_hint_group);
		try {
			// The presenter shows the hint, reload text and progress bar as the adapter reports
			// load states.
			scrollListener = new LoadStatePresenter(postsAdapter, screenHint, reloadText, loadingBar);
			postsAdapter.addLoadStateListener(scrollListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadFromIntent();

	}

	/**
	 * The edit item stays only when a loaded group lets the user edit it; before the group arrives
	 * it is removed until invalidateOptionsMenu rebuilds the menu. A custom action view does not
	 * trigger onOptionsItemSelected by itself, so its click is forwarded by hand.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.group_post, menu);
		final MenuItem editItem = optionsMenu.findItem(R.id.action_edit);

		if (group != null) {
			if (!group.isUserCanEditGroup()) {
				optionsMenu.removeItem(R.id.action_edit);
			} else {
				View upView = MenuItemCompat.getActionView(editItem);
				if (upView != null) {
					upView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(editItem);
						}
					});
				}
			}
		} else {
			optionsMenu.removeItem(R.id.action_edit);
		}
	    return true;
	}

	/**
	 * Acts only on holders whose target equals the shown group. A notified EDIT closes the screen
	 * once the user's role is None, or reloads an empty list when content is for members only. An
	 * un-notified EDIT refreshes the header.
	 */
	@SuppressWarnings("unused")
	public void onEvent(final ActionOptionsHolder event) {
		Group3 target = event.getTarget();
		if (target.equals(group)) {
			group = target;
			switch (event.getAction()) {

				case EDIT:
					if (event.isNotified()) {
						if (event.getTarget().getUserInGroupStatus() == GroupRole.None) {
							finish();
						} else {
							if (groupHeaderView != null) {
								if (group.getContentAccess() == PostingRestriction.MembersOnly && postsAdapter.getCount() == 0) {
									postsAdapter.reload();
								}
							}
						}
					} else {
						if (groupHeaderView != null) {
							groupHeaderView.setData(event.getTarget());
						}
					}
					break;
			}
		}
	}

	  @SuppressWarnings("deprecation")
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	      switch (item.getItemId()) {
              case R.id.action_search:
              {

                  if (toolbarLayout != null) {
                      toolbarLayout.collapse();
                  }

                  Intent intent = new Intent(this, PostSearchActivity.class)
                          .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));
                  startActivity(intent);
                  break;
              }

	    	  // Opens the edit screen and closes this one, so the group is shown afresh when
	    	  // reopened.
	    	  case R.id.action_edit:
					NavigationUtils.showEditGroup(activity, group.getId());
					finish();
	    		  break;
	    	  case R.id.action_menu:
	    		  // Passes the view whose id matches the menu item as the anchor for the group
	    		  // menu.
	    		  NavigationUtils.showGroupMenu(this, group, findViewById(item.getItemId()));
	    		  break;
				case R.id.action_shortcut_group:
					try {
						NavigationUtils.createGroupShortcut(activity, group, groupHeaderView.getAvatarGroup());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
	      }

	      // Every branch, handled or not, still reaches the superclass handler.
	      return super.onOptionsItemSelected(item);
	  }

	/**
	 * The isRegistered checks let onStart run again after onStop without registering a listener
	 * twice. The load-state listener removed in onStop is added back here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (!EventBus.getDefault().isRegistered(touchListener)) {
				EventBus.getDefault().register(touchListener);
			}
			if (!EventBus.getDefault().isRegistered(groupEventListener)) {
				EventBus.getDefault().register(groupEventListener);
			}
			if (!EventBus.getDefault().isRegistered(postEventListener)) {
				EventBus.getDefault().register(postEventListener);
			}
			postsAdapter.addLoadStateListener(scrollListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			postsAdapter.removeLoadStateListener(scrollListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unregisters the three EventBus listeners that onStart registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(touchListener);
		EventBus.getDefault().unregister(groupEventListener);
		EventBus.getDefault().unregister(postEventListener);
	}


}
