/*
 * Lists Group3 items as cards in a staggered grid, loaded page by page through GroupListLoader2,
 * in one of two modes chosen by the "filtered" argument. Filtered mode drives the loader with a
 * search query through filterBy. The default mode adds swipe refresh and a collapsible category
 * toolbar, whose selected Group becomes the loader's filter. EventBus events update rows in place
 * (add, remove and edit from ActionOptionsHolder) and show or remove a progress header
 * (ProgressHolder). Touches outside the toolbar collapse it. The group list and the toolbar are
 * static, so selectGroup acts on whichever toolbar was created last.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.CacheManager;
import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.GroupCategoryLoadTask;
import ir.lanveto.kowsarnet.content.GroupListLoader2;
import ir.lanveto.kowsarnet.content.ProgressHolder;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.GroupCategoryItemView;
import ir.lanveto.kowsarnet.view.GroupItemView;
import ir.lanveto.kowsarnet.view.HeaderSearchListView;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.ExpandableLayout;
import ir.lanveto.kowsarnet.widget.GenericExpandableLayout;
import ir.lanveto.kowsarnet.widget.HeaderScrollListener;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupCategoriesFragment extends Fragment {
        private FrameLayout rootView;
        private Group selectedGroup;
        private GroupListLoader2 dataLoader;
        private Context context;
        private boolean filtered;
        private ProgressBar progressBar;
        private TextViewEx reloadText;
        private LoadStatePresenter footerHelper;
        /**
         * Rebuilt by loadGroups from two parallel string arrays. It is static so selectGroup can
         * search it without an instance.
         */
        private static List<Group> groups = new ArrayList<>();
        /**
         * Set only in the non-filtered onCreateView. It is cleared in onDestroyView only while it
         * still sits in this instance's root view.
         */
        private static GenericExpandableLayout<GroupCategoryItemView, Group> categoryLayout;
        private DynamicStaggeredGridViewFooterLogo gridView;
        /**
         * Progress header shown above the grid. It is created on first use and then reused.
         */
        private HeaderSearchListView itemView;

        /**
         * The adapter is declared with the raw type, so getItem returns Object and getView casts
         * it to Group3. Binding errors are printed, and the card is still returned so the grid
         * always gets a view.
         */
        private DynamicListAdapter adapter = new DynamicListAdapter<Integer, Group3>() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                CardViewEx c;

                if (convertView != null) {
                    c = (CardViewEx) convertView;
                } else {
                    GroupItemView itemView = new GroupItemView(context);
                    c = CardViewEx.create(context, parent, itemView);
                }

                try {
                    Group3 item = (Group3) getItem(position);
                    // A null item at this position is passed to remove instead of being bound.
                    if (item == null) remove(item);
                    else {
                        ((GroupItemView) c.getContentView()).setData(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return c;
            }
        };

        /**
         * Builds the row views for the category toolbar's list of groups.
         */
        private ViewMaker<GroupCategoryItemView, Group> viewFactory = new ViewMaker<GroupCategoryItemView, Group>() {
            @Override
            public GroupCategoryItemView makeView() {
                return new GroupCategoryItemView(getActivity());
            }
        };

        /**
         * Sends every selection to onGroupChanged; the userAction flag is ignored.
         */
        private GenericExpandableLayout.OnItemSelectListener<Group> onGroupSelected = new GenericExpandableLayout.OnItemSelectListener<Group>() {
            @Override
            public void onItemSelected(Group item, boolean userAction) {
                onGroupChanged(item);
            }
        };

        /**
         * Enables the drawer activity's screen touch handler only while the toolbar is expanded.
         * It is installed only when the activity is a BaseDrawerActivity, so the casts hold.
         */
        private ExpandableLayout.OnStateChangeListener expandListener = new ExpandableLayout.OnStateChangeListener() {
            @Override
            public void onExpanded() {
                ((BaseDrawerActivity) getActivity()).getScreenTouchHandler().setEnabled(true);
            }

            @Override
            public void onCollapsed() {
                ((BaseDrawerActivity) getActivity()).getScreenTouchHandler().setEnabled(false);
            }
        };

        // Collapses the category toolbar when the screen is touched outside of it
        private Object touchSubscriber = new Object() {
            // Event coordinates are cut to int before the hit test against the toolbar's bounds.
            public void onEvent(MotionEvent event) {
                if (!AppUtils.isPointInside(categoryLayout, (int) event.getX(),
                        (int) event.getY())) {
                    categoryLayout.collapse();
                }
            }
        };

        private Object cardEventSubscriber = new Object() {
            // Every adapter change is posted to the UI thread, because the event may arrive on
            // another thread.
            public void onEvent(final ActionOptionsHolder options) {
                switch (options.getAction()) {
                    case ADD:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addItem(options.getTarget());
                            }
                        });
                        break;

                    case REMOVE:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.remove(options.getTarget());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;

                    case EDIT:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editItem(options.getTarget(), options.isSilent());
                            }
                        });
                        break;
                }
            }
        };

        private Object loadEventSubscriber = new Object() {
            // REMOVE takes the progress header off the grid. EDIT shows or refreshes it, but only
            // while the loader has a search query, which happens in filtered mode.
            public void onEvent(final ProgressHolder holder) {
                switch (holder.getAction()) {
                    case REMOVE:
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        gridView.removeHeaderView(itemView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case EDIT:
                        if (dataLoader.getSearchQuery() != null) {
                            GroupCategoriesFragment.this.showHeaderItem(holder.getId(),
                                    holder.getProgress());
                        }
                        break;
                }
            }
        };

    /**
     * Removes the header before adding it again, so it appears once with the new id and progress.
     * The first removal, with no header attached yet, is caught if it throws.
     */
    private void showHeaderItem(final long id, final float progress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (itemView == null) {
                        itemView = new HeaderSearchListView(getActivity());
                    }

                    itemView.bind(null, id, progress);
                    try {
                        gridView.removeHeaderView(itemView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gridView.addHeaderView(itemView);
                }
            });
        }
    }

        /**
         * onCreateView reads these arguments: "filtered" picks the layout and mode, and "filter"
         * is the first query passed to filterBy.
         */
        public static GroupCategoriesFragment newFilteredInstance(String filter) {
            GroupCategoriesFragment instance = new GroupCategoriesFragment();
            Bundle args = new Bundle();
            args.putBoolean("filtered", true);
            args.putString("filter", filter);
            instance.setArguments(args);

            return instance;
        }

        /**
         * An empty bundle leaves "filtered" at its default of false, which gives the toolbar mode.
         */
        public static GroupCategoriesFragment newInstance() {
            GroupCategoriesFragment instance = new GroupCategoriesFragment();
            Bundle args = new Bundle();
            instance.setArguments(args);

            return instance;
        }

        /**
         * Compares ids against the static list and selects every match, so with duplicate ids the
         * last one wins. A null toolbar, as in filtered mode, throws here and is caught.
         */
        public static void selectGroup(String groupId) {
            try {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(groupId)) {
                        categoryLayout.setSelectedItem(groups.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always collapses the toolbar. Picking a group that equals the current one changes
         * nothing else; a different group repoints the loader, sets the filter, reloads and
         * updates the title.
         */
        private void onGroupChanged(Group group) {
            categoryLayout.collapse();
            if (!group.equals(selectedGroup)) {
                adapter.setLoader(dataLoader);
                dataLoader.setFilter(group);
                adapter.reload();
                categoryLayout.setTitle(group.getTitle());
                selectedGroup = group;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle bundle = getArguments();

            if (bundle != null) {
                filtered = bundle.getBoolean("filtered", false);
            }

            context = getActivity();
            // Filtered mode uses the plain grid layout; the default mode uses the layout with
            // swipe refresh.
            rootView = (FrameLayout) inflater.inflate(filtered ? R.layout.grid_list_with_loading_footer_logo : R.layout.swipe_refresh_grid_list_footer_logo,
                    container, false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

            reloadText = (TextViewEx) rootView.findViewById(R.id.txt_reload);
            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns load-more back on and notifies the grid, so the adapter retries
                    // loading, then hides the retry text.
                    adapter.setLoadMoreEnabled(true);
                    adapter.notifyDataSetChanged();
                    reloadText.setVisibility(View.GONE);
                }
            });

            // Gets the retry text and progress bar as well, so it can control them as the load
            // state changes.
            footerHelper = new LoadStatePresenter(adapter, (TextView) rootView.findViewById(R.id.screen_hint),
                    reloadText, progressBar);
            adapter.addLoadStateListener(footerHelper);

            gridView = (DynamicStaggeredGridViewFooterLogo) rootView.findViewById(R.id.list_view);
            AppUtils.setGridColumns(gridView, false);
            gridView.setDynamicListAdapter(adapter);
            gridView.setOnItemClickListener(NavigationUtils.groupItemClickListener);

            dataLoader = new GroupListLoader2(getActivity());

            // filterBy is safe here because filtered is true. It sets the query, and setLoader
            // then attaches the loader.
            if (filtered) {
                filterBy(bundle.getString("filter"));
                adapter.setLoader(dataLoader);
            } else {
                // The same height sets the refresh spinner offset, the spacer header's height and
                // how far the toolbar may slide up.
                int toolbarHeight = AppUtils.getToolbarHeight();
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
                swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
                // The spinner's end offset is toolbarHeight times the screen density; for example,
                // 168 at density 3.0 gives 504.
                swipeRefresh.setProgressViewOffset(true, toolbarHeight, (int) (toolbarHeight * getResources().getDisplayMetrics().density));
                swipeRefresh.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefresh, gridView));
                categoryLayout = (GenericExpandableLayout<GroupCategoryItemView, Group>) inflater.inflate(R.layout.category_toolbar, rootView, false);
                categoryLayout.setOnItemSelectListener(onGroupSelected);

                if (getActivity() instanceof BaseDrawerActivity) {
                    categoryLayout.setOnStateChangeListener(expandListener);
                }
                rootView.addView(categoryLayout);
                // Spacer header so the first row starts below the category toolbar
                View v = new View(getActivity());
                v.setLayoutParams(new AbsListView.LayoutParams(-1, toolbarHeight));
                gridView.addHeaderView(v);

                // Moves the toolbar with the scroll, up to toolbarHeight above its resting place,
                // so it hides as the grid scrolls and comes back.
                HeaderScrollListener.Builder builder = new HeaderScrollListener.Builder(QuickReturnViewType.HEADER);
                builder.setHeader(categoryLayout);
                builder.setMinTranslation(-toolbarHeight);
                HeaderScrollListener headerScrollListener = builder.build();
                gridView.setOnScrollListener(headerScrollListener);
                CacheManager.getInstance().remove("GroupCategories");
                // true allows one retry through GroupCategoryLoadTask if building the groups
                // throws.
                loadGroups(true);
            }

            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Card and load subscribers are registered here and unregistered in onDestroy. Each register
            // needs that matching unregister, or EventBus keeps a reference to this fragment.
            super.onCreate(savedInstanceState);
            EventBus.getDefault().register(cardEventSubscriber);
            EventBus.getDefault().register(loadEventSubscriber);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(cardEventSubscriber);
            EventBus.getDefault().unregister(loadEventSubscriber);
        }

        @Override
        public void onDestroyView() {
            // Only the footer listener is removed here; the event subscribers stay registered
            // until onDestroy. The static toolbar is cleared only if it belongs to this view, so a
            // newer instance's toolbar is kept.
            super.onDestroyView();
            adapter.removeLoadStateListener(footerHelper);
            dataLoader.cancelLoad();
            if (categoryLayout != null && categoryLayout.getParent() == rootView) {
                categoryLayout = null;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Paired with the unregister in onStop, so outside touches are handled only between the
            // two.
            EventBus.getDefault().register(touchSubscriber);
        }

        @Override
        public void onStop() {
            super.onStop();
            EventBus.getDefault().unregister(touchSubscriber);
        }

        /**
         * Only the group with id "my" accepts new items, which go to the top of the list. Other
         * groups ignore them.
         */
        public void addItem(Group3 item) {
            if (selectedGroup != null && selectedGroup.getId().equals("my")) {
                adapter.insert(0, item);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Applies when the "my" group is selected, or whenever silent is true, whatever group is
         * selected.
         */
        public void editItem(Group3 item, boolean silent) {
            if ((selectedGroup != null && selectedGroup.getId().equals("my")) ||
                    silent) {
                adapter.update(item);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Throws for fragments not made by newFilteredInstance. StringUtils.equals treats two
         * nulls as equal, so passing the current query again, null included, skips the reload.
         */
        public void filterBy(String key) {
            if (!isFiltered()) {
                throw new RuntimeException("This type of Toc Fragment can not be filtered; please use newFilteredInstance method to create fragment!");
            } else if (!StringUtils.equals(key, dataLoader.getSearchQuery())) {
                dataLoader.setSearchQuery(key);
                adapter.reload();
            }
        }

        public boolean isFiltered() {
            return filtered;
        }

        /**
         * Pairs ids and titles by index, reading them from the current activity's resources. Any
         * exception lands in the catch: fewer titles than ids, fewer than four groups for the
         * default pick, or a null toolbar.
         */
        public void loadGroups(final boolean showRetry) {
            try {
                List<String> groupsId = new ArrayList<>();
                Collections.addAll(groupsId, KowsarnetApplication.currentActivity.getResources().
                        getStringArray(R.array.array_group_type_id));
                List<String> groupsTitle = new ArrayList<>();
                Collections.addAll(groupsTitle, KowsarnetApplication.currentActivity.getResources().
                        getStringArray(R.array.array_group_type_title));
                // A new list is assigned, so any code still holding the old list keeps the old
                // groups.
                groups = new ArrayList<>();
                for (int i = 0; i < groupsId.size(); i++) {
                    Group Group = new Group(groupsId.get(i), groupsTitle.get(i));
                    groups.add(Group);
                }
                categoryLayout.setItems(groups, viewFactory);
                // The fourth group is picked as the default only on the first build, while nothing
                // is selected yet.
                if (selectedGroup == null)
                    categoryLayout.setSelectedItem(groups.get(3));
            } catch (Exception e) {
                e.printStackTrace();
                if (showRetry) {
                    // The retry calls loadGroups(false), so a second failure shows no further
                    // retry. A false result shows a connection-failure toast.
                    new GroupCategoryLoadTask().runWithMessageAndCallback(getActivity(),
                            getString(R.string.loading), new FutureCallback<Boolean>() {
                                @Override
                                public void onCompleted(Exception error, Boolean result) {
                                    if (result) {
                                        loadGroups(false);
                                    } else {
                                        AppUtils.makeToast(getActivity(), getString(R.string.connection_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        }
    }
