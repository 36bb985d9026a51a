/*
 * Runs the home feed screen: a staggered grid of posts loaded page by page through a PostLoader
 * that a DynamicListAdapter drives, under an expandable toolbar for choosing the feed filter. The
 * toolbar items carry their filter in view tags; a click passes them to applyFilter, which stores
 * the scope and value, gives the loader its new context and reattaches the loader to the adapter.
 * Event bus messages from other screens insert, update or reload posts and rebuild the circle and
 * group lists. Notification and message badge counts are fetched on every resume and drawn on the
 * menu action views once the menu exists.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.material.snackbar.Snackbar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import de.greenrobot.event.EventBus;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.CircleActionEvent;
import ir.lanveto.kowsarnet.content.InitializeAppTask;
import ir.lanveto.kowsarnet.content.ItemEdit;
import ir.lanveto.kowsarnet.content.PostActionEntry;
import ir.lanveto.kowsarnet.content.PostLoader;
import ir.lanveto.kowsarnet.content.SessionCheckTask;
import ir.lanveto.kowsarnet.content.SyncEventHolder;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.FeedFilter;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupRole;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.ListResult;
import ir.lanveto.kowsarnet.service.domain.MenuPost;
import ir.lanveto.kowsarnet.service.domain.MessageList;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.service.domain.AccountSettings;
import ir.lanveto.kowsarnet.service.push_service.ParseNotificationHandler;
import ir.lanveto.kowsarnet.service.push_service.PushDataStore;
import ir.lanveto.kowsarnet.service.push_service.PushType;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.BadgeCounter;
import ir.lanveto.kowsarnet.util.CountlyParams;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;
import ir.lanveto.kowsarnet.view.AlarmView;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.MessageView;
import ir.lanveto.kowsarnet.view.MostVisitedPager;
import ir.lanveto.kowsarnet.view.PostSimpleView;
import ir.lanveto.kowsarnet.view.RecommendLinkListView;
import ir.lanveto.kowsarnet.view.ToolbarItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.ExpandableLayout;
import ir.lanveto.kowsarnet.widget.StickyScrollListener;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ly.count.android.sdk.Countly;
import com.koushikdutta.async.future.FutureCallback;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import androidx.core.view.MenuItemCompat;

public class HomeActivity extends BaseDrawerActivity
{
    private Context context;
    private DynamicStaggeredGridViewFooterLogo listView;
    private Menu optionsMenu;
    private ExpandableLayout postToolbar;
    private ProgressBar loadingProgress;
    private TextViewEx reloadText;
    private MenuItem alarmsMenuItem;
    private MenuItem messageMenuItem;
    private PostLoader postLoader;
    /**
     * Scope of the active feed. It stays null until buildPostTypeFilter first applies the All
     * filter, and refreshViews and the event handlers compare against it.
     */
    private FeedFilter filterType;
    /**
     * Instance that goes with filterType: a Group2 under Circle, a Group3 under Group, the display
     * string of a post-type item under All, and null for the fixed items.
     */
    private Object filterValue;
    private LoadStatePresenter screenStateHelper;
    private RelativeLayout.LayoutParams fabLayoutParams;

    // <editor-fold defaultstate="collapsed" desc="Adapter Implementation">
    DynamicListAdapter<Integer, Post> postAdapter = new DynamicListAdapter<Integer, Post>() {
        // Row ids come from the post's own id, so the adapter's update and remove calls can find
        // rows whatever their position.
        @Override
        public long getItemId(int position)
        {
            return getItem(position).getId();
        }

        // Builds a fresh CardViewEx on every call and does not reuse convertView. What goes inside
        // the card depends on the runtime class of the item.
        @Override
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            // MenuPost items become a card holding a recommended-links list built from the item's
            // menu.
            if(getItem(position) instanceof MenuPost)
            {
                if (((MenuPost) getItem(position)).getMenu() != null)
                    return CardViewEx.create(HomeActivity.this, parent, new RecommendLinkListView(HomeActivity.this, ((MenuPost) getItem(position)).getMenu()));
                else
                    return null;
            }
            else
            {
                // ListResult items become a card holding a most-visited pager over the result
                // list. The MenuPost test runs first, so an item that matches both takes the menu
                // branch.
                if(getItem(position) instanceof ListResult) {
                    if (((ListResult) getItem(position)).getResult() != null)
                        return CardViewEx.create(HomeActivity.this, parent, new MostVisitedPager(HomeActivity.this, ((ListResult) getItem(position)).getResult()));
                    else
                        return null;
                }
                else{
                    // Every other item is an ordinary post, bound into a PostSimpleView. The
                    // second argument of bindPost is always true here.
                    CardViewEx card = CardViewEx.create(HomeActivity.this, parent, new PostSimpleView(HomeActivity.this));
                    ((PostSimpleView) card.getContentView()).bindPost(getItem(position), true);
                    return card;
                }
            }
        }
    };
    // </editor-fold>

    private View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        // Handles both the floating edit button and the toolbar header menu, telling them apart by
        // view id.
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.floating_edit_btn:
                    // Analytics is wrapped in a try so that a failure to record the event cannot
                    // stop the create-post screen from opening.
                    try {
                        Countly.sharedInstance().recordEvent(getResources().getString(R.string.create_post_touched), CountlyParams.getCountlyParams(HomeActivity.this), 1);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent postCreateIntent = new Intent(HomeActivity.this, CreatePostActivity.class);
                    startActivity(postCreateIntent);
                    break;

                // The header menu only does something for circle and group scopes. It casts
                // filterValue to the type that filterClickListener stored for that scope, and
                // under any other scope the click does nothing.
                case R.id.header_menu:
                    if (filterType == FeedFilter.Circle)
                        NavigationUtils.showCircleMenu(HomeActivity.this, (Group2) filterValue, v);
                    else if (filterType == FeedFilter.Group)
                        NavigationUtils.showGroupMenu(HomeActivity.this, (Group3) filterValue, v);
                    break;
            }
        }
    };

    /**
     * Turns the base activity's screen touch handler on while the filter toolbar is open and off
     * again when it closes. Opening also records an analytics event, and a failure there does not
     * block the handler.
     */
    ExpandableLayout.OnStateChangeListener toolbarStateListener = new ExpandableLayout.OnStateChangeListener(){
        @Override
        public void onExpanded() {
            try {
                Countly.sharedInstance().recordEvent(getResources().getString(R.string.home_filter), CountlyParams.getCountlyParams(HomeActivity.this), 1);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            getScreenTouchHandler().setEnabled(true);
        }

        @Override
        public void onCollapsed() {
            getScreenTouchHandler().setEnabled(false);
        }
    };

    /**
     * Each store flag is tested on its own, so one event is recorded for every flag that is true,
     * whether that is none, one or several. Any exception is caught so that analytics cannot break
     * onCreate, its only caller here.
     */
    private void logStoreEvents()
    {
        try {
            if (ApiUrls.bazaarBuild) {
                Countly.sharedInstance().recordEvent(getResources().getString(R.string.event_cafe_bazaar), CountlyParams.getCountlyParams(context), 1);
            }

            if (ApiUrls.myketBuild) {
                Countly.sharedInstance().recordEvent(getResources().getString(R.string.event_myket), CountlyParams.getCountlyParams(context), 1);
            }

            if (ApiUrls.playBuild) {
                Countly.sharedInstance().recordEvent(getResources().getString(R.string.event_play), CountlyParams.getCountlyParams(context), 1);
            }

            if (ApiUrls.directBuild) {
                Countly.sharedInstance().recordEvent(getResources().getString(R.string.event_direct), CountlyParams.getCountlyParams(context), 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registered with the event bus only between onStart and onStop. A MotionEvent whose
     * coordinates fall outside the toolbar's bounds collapses the toolbar.
     */
    private Object outsideTouchListener = new Object(){
        public void onEvent(MotionEvent event) {
            if (!AppUtils.isPointInside(postToolbar, (int) event.getX(), (int) event.getY()))
                postToolbar.collapse();
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives events even while the
     * screen is stopped. The onEventMainThread methods are delivered on the main thread, which
     * lets them change the adapter and views directly.
     */
    private Object eventBusSubscriber = new Object(){
        public void onEventMainThread(PostActionEntry entry)
        {
            switch (entry.getAction()) {
                case ADD:
                    // Only the unfiltered feed places a new post straight at the top. Under any
                    // other scope the adapter reloads from the loader, so the new post appears
                    // only if the current filter returns it. This branch calls equals on
                    // filterType, so it needs onCreate to have applied a filter first.
                    if (filterType.equals(FeedFilter.All)) {
                        postAdapter.insert(0, entry.getPost());
                    } else {
                        postAdapter.reload();
                    }
                    break;

                case REMOVE:
                    // Removal is followed by an explicit notify here, while EDIT below relies on
                    // update alone.
                    postAdapter.remove(entry.getPost());
                    postAdapter.notifyDataSetChanged();
                    break;

                case EDIT:
                    postAdapter.update(entry.getPost());
                    break;
            }
        }

        // Every mode (add, remove and edit) is handled the same way, by updating the matching item
        // and redrawing the list.
        public void onEventMainThread(ItemEdit entry) {
            switch (entry.getMode()) {
                case ADD:
                case REMOVE:
                case EDIT:
                    postAdapter.update(entry.getItem());
                    postAdapter.notifyDataSetChanged();
                    break;
            }
        }

        // Only edits that carry the notified flag are handled. If the user no longer has any role
        // in the target group, the feed falls back to All; in both cases the sidebar lists are
        // rebuilt.
        public void onEventMainThread(ActionOptionsHolder actionEvent) {
            switch (actionEvent.getAction()) {
                case EDIT:
                    if (actionEvent.isNotified()) {
                        if(actionEvent.getTarget().getUserInGroupStatus() == GroupRole.None)
                            applyFilter(FeedFilter.All, null, getString(R.string.every_thing), null);
                        reloadSidebar();
                    }
                    break;
            }
        }

        // Every circle change rebuilds the sidebar. Removing a circle also resets the feed to All,
        // and an edit redraws the visible cards.
        public void onEventMainThread(CircleActionEvent event)
        {
            switch (event.getAction()) {
                case ADD:
                    reloadSidebar();
                    break;

                case REMOVE:
                    reloadSidebar();
                    applyFilter(FeedFilter.All, null, getString(R.string.every_thing), null);
                    break;

                case EDIT:
                    reloadSidebar();
                    postAdapter.notifyDataSetChanged();
                    break;
            }
        }

        // SYNC_DONE rebuilds the sidebar lists. NEW_POST offers a reload, but only while the feed
        // is unfiltered.
        public void onEventMainThread(SyncEventHolder syncEvent) {
            switch (syncEvent.getType()) {
                case SYNC_DONE:
                    reloadSidebar();
                    break;

                case NEW_POST:
                    if (filterType == FeedFilter.All) {
                        Snackbar bar = Snackbar.make(
                                HomeActivity.this.findViewById(android.R.id.content),
                                R.string.message_you_have_new_posts,
                                Snackbar.LENGTH_LONG);
                        // 0xffffffff is opaque white, used for the action text of the snackbar.
                        bar.setActionTextColor(0xffffffff);

                        bar.setAction(getString(R.string.view_posts),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    postAdapter.reload();
                                }
                            });
                        // The snackbar's own view is styled after the action is set: primary
                        // background, the app's default typeface and the normal text size, each
                        // applied down through its child views.
                        View snackView = bar.getView();
                        snackView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        AppUtils.setTypefaceRecursive(snackView, AppUtils.getDefaultTypeface());
                        AppUtils.setTextSizeRecursive(snackView, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                        bar.show();
                    }
                    // Runs whatever the filter, so the stored post-view push entries and the post
                    // notification are cleared even when no snackbar was shown.
                    PushDataStore.getInstance().deleteByType(PushType.PostView);
                    ParseNotificationHandler.cancelPostNotification();
                    break;
            }
        }
    };


    // <editor-fold defaultstate="collapsed" desc="Event Handlers">
    private View.OnClickListener filterClickListener = new View.OnClickListener()
    {
        // The search item opens post search and returns at once, so it never changes the filter.
        // Every other item must carry at least the post_context tag.
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.search)
            {
                postToolbar.collapse();
                NavigationUtils.showPostSearch(context);
                return;
            }

            try {
                // The loader is reset for the new scope before applyFilter hands it a new context.
                // The fixed items have no post_type tag, so a null type sends them through
                // applyFilter's check for an unchanged filter. Post-type items carry a key and
                // always reload. If a tag cast fails, the exception is only printed and the
                // toolbar stays open, because collapse comes after applyFilter.
                postLoader.resetWithScope((FeedFilter) v.getTag(R.id.post_context));
                postLoader.reset();
                applyFilter((FeedFilter) v.getTag(R.id.post_context), v.getTag(R.id.post_context_instance), (CharSequence) v.getTag(R.id.post_context_title), (String) v.getTag(R.id.post_type));
                postToolbar.collapse();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Posted to the activity's handler in onResume. It asks for the notification category and,
     * only on a successful and non-empty reply, shows its count on the alarms badge. Errors are
     * ignored and the badge keeps its last value.
     */
    private Runnable notificationCountTask = new Runnable()
    {
        @Override
        public void run()
        {
            KowsarnetServiceApi.getInstance().getCategoryAsync(FeedType.Notification, 1, new FutureCallback<BaseResponse<MessageList>>() {
                @Override
                public void onCompleted(Exception e, BaseResponse<MessageList> result)
                {
                    if (result != null && result.isSuccess() && result.getResult() != null) {
                        final int count = result.getResult().getCount();

                        // The count is handed to the UI thread because setAlarmCount changes menu
                        // action views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                setAlarmCount(count);
                            }
                        });
                    }
                }
            });

        }
    };

    /**
     * Same flow as notificationCountTask, but for the private-message category, and it feeds
     * setMessageCount, which also stores the count.
     */
    private Runnable messageCountTask = new Runnable()
    {
        @Override
        public void run()
        {
            KowsarnetServiceApi.getInstance().getCategoryAsync(FeedType.Private, 1, new FutureCallback<BaseResponse<MessageList>>() {
                @Override
                public void onCompleted(Exception e, BaseResponse<MessageList> result)
                {
                    if (result != null && result.isSuccess() && result.getResult() != null) {
                        final int count = result.getResult().getCount();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                setMessageCount(count);
                            }
                        });
                    }
                }
            });

        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so a column change made on another
     * screen is applied to the grid while this activity exists.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // Only the grid-column preference matters here. Any other key (or none: a clear) is ignored.
            if ("multi_column_grid".equals(key))
                AppUtils.setGridColumns(listView, true);
        }
    };
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Utility Methods">
    private void loadUserProfile() {
        // Only a successful reply whose settings and sidebar menu both exist and which includes a
        // school group updates the school group. An error or a missing level leaves it unchanged.
        new InitializeAppTask().runWithCallback(context, new FutureCallback<BaseResponse<AccountSettings>>() {
            @Override
            public void onCompleted(Exception e, BaseResponse<AccountSettings> result) {
                if (e == null && result != null && result.isSuccess()) {
                    if (result.getResult() != null && result.getResult().getSidebarMenu() != null) {
                        if (result.getResult().getSidebarMenu().getSchoolGroup() != null) {
                            setSchoolGroup(result.getResult().getSidebarMenu().getSchoolGroup());
                        }
                    }
                }
            }
        });
    }
    /**
     * Rebuilds the circle and group sections of the toolbar. The two lists are fetched one after
     * the other, each in its own try, so a failure in one still lets the other appear. The list
     * that failed stays empty and its section is left cleared.
     */
    private void loadCirclesAndGroups()
    {
        try
        {
            List<Group3> groups = new ArrayList<Group3>();
            List<Group2> circles = new ArrayList<Group2>();

            try {
                circles = KowsarnetServiceApi.getInstance().getAllFollowers();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                groups = KowsarnetServiceApi.getInstance().getAllCategories();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Both sections are cleared first, so repeated reloads replace the old entries instead
            // of adding to them.
            ExpandableLayout circleLayout = postToolbar.findViewById(R.id.my_circles);
            ExpandableLayout groupLayout = postToolbar.findViewById(R.id.my_groups);

            circleLayout.clearContent();
            groupLayout.clearContent();

            // Each circle becomes a checkable item tagged with the Circle scope, the Group2 itself
            // and its name. The post_type tag is null, so clicks take applyFilter's check for an
            // unchanged filter. Circle items get no icon.
            if (circles != null && circles.size() > 0)
            {
                LinearLayout circleHolder = new LinearLayout(this);
                circleHolder.setOrientation(LinearLayout.VERTICAL);

                for (Group2 currentCircle : circles)
                {
                    ToolbarItemView circleItem = new ToolbarItemView(this);
                    circleItem.setTitle(currentCircle.getName());
                    circleItem.setCheckable(true);
                    circleItem.setTag(R.id.post_context, FeedFilter.Circle);
                    circleItem.setTag(R.id.post_context_instance, currentCircle);
                    circleItem.setTag(R.id.post_context_title, currentCircle.getName());
                    circleItem.setTag(R.id.post_type, null);
                    circleItem.setOnClickListener(filterClickListener);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    circleHolder.addView(circleItem, params);
                }

                circleLayout.setContentView(circleHolder);
            }

            if (groups != null && groups.size() > 0)
            {
                LinearLayout groupHolder = new LinearLayout(this);
                groupHolder.setOrientation(LinearLayout.VERTICAL);

                for (Group3 currentGroup : groups)
                {
                    ToolbarItemView groupItem = new ToolbarItemView(this);
                    groupItem.setTitle(currentGroup.getName());
                    groupItem.setCheckable(true);
                    groupItem.setTag(R.id.post_context, FeedFilter.Group);
                    groupItem.setTag(R.id.post_context_instance, currentGroup);
                    groupItem.setTag(R.id.post_context_title, currentGroup.getName());
                    groupItem.setTag(R.id.post_type, null);
                    groupItem.setOnClickListener(filterClickListener);

                    // Group items also show their small avatar, with the default group drawable
                    // used as the placeholder.
                    ImageLoader.loadImage(context, groupItem.getIconView(), currentGroup.getGroupAvatarUrl(ImageSize.Small), R.drawable.ic_group_avatar);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    groupHolder.addView(groupItem, params);
                }

                groupLayout.setContentView(groupHolder);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs a session check and rebuilds the sidebar lists in its callback. Both the exception and
     * the boolean result are ignored, so the rebuild happens on success and on failure alike.
     */
    private void reloadSidebar()
    {
        new SessionCheckTask().runWithCallback(this, new FutureCallback<Boolean>() {
            @Override
            public void onCompleted(Exception e, Boolean result)
            {
                try {
                    loadCirclesAndGroups();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Fills the post-type section from two parallel string arrays, where index i of the keys
     * matches index i of the display values. The loop runs over the values, so the key array must
     * hold at least as many entries.
     */
    private void buildPostTypeFilter()
    {
        ExpandableLayout content = postToolbar.findViewById(R.id.post_type);
        content.clearContent();

        List<String> typeKeys = new ArrayList<String>();
        Collections.addAll(typeKeys, getResources().getStringArray(R.array.array_post_type_key));

        List<String> typeValues = new ArrayList<String>();
        Collections.addAll(typeValues, getResources().getStringArray(R.array.array_post_type_value));

        if (typeValues.size() > 0)
        {
            LinearLayout sidebarHolder = new LinearLayout(this);
            sidebarHolder.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < typeValues.size(); i++) {
                ToolbarItemView navItem = new ToolbarItemView(this);
                navItem.setTitle(typeValues.get(i));
                navItem.setCheckable(true);
                navItem.setTag(R.id.post_context, FeedFilter.All);
                navItem.setTag(R.id.post_context_instance, typeValues.get(i));
                navItem.setTag(R.id.post_context_title, typeValues.get(i));
                // Post-type items are tagged with the All scope and their display value as the
                // instance. The post_type key makes applyFilter take its branch that always
                // reloads, so choosing the same type twice reloads again.
                navItem.setTag(R.id.post_type, typeKeys.get(i));
                navItem.setOnClickListener(filterClickListener);

                // The icon is looked up by name from the index, giving ic_filter_0, ic_filter_1
                // and so on. getIdentifier returns 0 when no drawable has that name.
                int drawableId = getResources().getIdentifier("ic_filter_" + i, "drawable", getPackageName());
                ImageLoader.loadResourceImage(this, navItem.getIconView(), drawableId);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                sidebarHolder.addView(navItem, params);
            }

            content.setContentView(sidebarHolder);
        }

        // On the first call filterType is still null, so the All filter is applied once.
        // refreshViews then checks the item whose scope is All and whose instance tag is null,
        // which is the every_thing item; the post-type items hold a non-null instance and stay
        // unchecked.
        if(filterType == null)
        {
            applyFilter(FeedFilter.All, null, getString(R.string.every_thing), null);
        }
        refreshViews();
    }

    /**
     * The parameter named filterType is the post-type key, not the field of the same name. The
     * field is reached as this.filterType. A non-null key always switches the feed; a null key
     * goes through the check for an unchanged filter first.
     */
    private void applyFilter(FeedFilter context, Object value, CharSequence title, String filterType)
    {
        // Passing a null scope throws IllegalArgumentException before any state changes.
        if (context == null)
            throw new IllegalArgumentException("context argument can not be null!");

        if (filterType != null)
        {
            this.filterType = context;
            this.filterValue = value;

            // The context is set before the adapter starts the loader's first page in the
            // background, which reads it.
            postLoader.setContext(context, value, filterType, null);
            postAdapter.setLoader(postLoader);

            postToolbar.setTitle(title);
            postToolbar.getHeaderLayout().setMenuVisible(this.filterType != FeedFilter.All);

            return;
        }

        // Same filter already active: nothing to reload
        if (context.equals(this.filterType) && (filterValue == null || filterValue.equals(value)))
            return;

        // The fields change before the loader, so the event handlers and refreshViews see the new
        // scope as soon as loading starts. The header menu is shown for every scope except All.
        this.filterType = context;
        this.filterValue = value;

        postLoader.setContext(context, value, filterType, null);
        postAdapter.setLoader(postLoader);

        postToolbar.setTitle(title);
        postToolbar.getHeaderLayout().setMenuVisible(this.filterType != FeedFilter.All);
    }

    /**
     * Checks the toolbar item of the active filter (its scope and instance tags equal the current
     * filter) and clears the check of every other checkable item.
     */
    private void refreshViews()
    {
        // Walks the toolbar breadth-first by adding each ViewGroup's children to the end of the
        // list while looping over it. Every view is visited once, and ToolbarItemViews are not
        // searched further.
        List<View> views = new ArrayList<View>();
        views.add(postToolbar);
        for (int i = 0; i < views.size(); i++)
        {
            View view = views.get(i);
            if (view instanceof ToolbarItemView)
            {
                ToolbarItemView item = (ToolbarItemView) view;
                if (item.isCheckable())
                {
                    Object instance = item.getTag(R.id.post_context_instance);
                    // An item is checked only if its scope tag equals filterType and its instance
                    // tag equals filterValue, where two nulls count as equal. For example, under
                    // Group with Group3 g, only the group item tagged with g is checked.
                    item.setChecked(filterType != null && filterType.equals(item.getTag(R.id.post_context))
                            && (instance == null ? filterValue == null : instance.equals(filterValue)));
                }
            }
            else if (view instanceof ViewGroup)
            {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++)
                    views.add(((ViewGroup) view).getChildAt(j));
            }
        }
    }

    /**
     * The count is stored in the app settings before the menu check, so it is kept even when the
     * menu does not exist yet. onStart reads it back from there.
     */
    private void setMessageCount(int count)
    {
        AppSettings.getInstance().setBadgeCounter(count);

        if (optionsMenu == null)
            return;

        MenuItem item = optionsMenu.findItem(R.id.action_message);
        View actionView = item.getActionView();

        if (actionView != null && actionView instanceof MessageView) {
            // A count of zero or less hides the badge, 1 to 10 is shown as the number itself, and
            // anything larger shows "10+". For example, 7 shows "7" and 25 shows "10+".
            if (count <= 0)
                ((MessageView) actionView).setMessagesCount(null);
            else if (count <= 10)
                ((MessageView) actionView).setMessagesCount(String.valueOf(count));
            else
                ((MessageView) actionView).setMessagesCount("10+");
        }
    }

    /**
     * Same mapping as setMessageCount, but the count is not stored, so onStart's call with -1
     * simply clears the badge until a fresh count arrives.
     */
    private void setAlarmCount(int count)
    {
        if (optionsMenu == null)
            return;

        MenuItem item = optionsMenu.findItem(R.id.action_alarms);
        View actionView = item.getActionView();

        if (actionView != null && actionView instanceof AlarmView) {
            if (count <= 0)
                ((AlarmView) actionView).setNotificationsCount(null);
            else if (count <= 10)
                ((AlarmView) actionView).setNotificationsCount(String.valueOf(count));
            else
                ((AlarmView) actionView).setNotificationsCount("10+");
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Activity Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // context is set right away because listeners and loaders built later in this method read
        // it.
        super.onCreate(savedInstanceState);
        context = this;

        getDrawerToggle().setDrawerIndicatorEnabled(true);
        setReceiverActive(true);
        // The layout must be set before any findViewById below. The toolbar content is inflated
        // before the search and filter items are looked up inside it.
        setContentView(R.layout.home);
        int toolbarHeightPx = AppUtils.getToolbarHeight();

        postToolbar = (ExpandableLayout) findViewById(R.id.post_toolbar);
        postToolbar.setOnStateChangeListener(toolbarStateListener);
        postToolbar.setContentView(LayoutInflater.from(this).inflate(R.layout.post_toolbar_content, null));
        postToolbar.findViewById(R.id.search).setOnClickListener(filterClickListener);
        postToolbar.getHeaderLayout().addClickListener(actionClickListener);

        // The four fixed filter items get a scope and a title but no instance or post_type tag.
        // They therefore count as null in refreshViews and applyFilter.
        View everyThing = postToolbar.findViewById(R.id.every_thing);
        everyThing.setTag(R.id.post_context, FeedFilter.All);
        everyThing.setTag(R.id.post_context_title, getString(R.string.every_thing));
        everyThing.setOnClickListener(filterClickListener);

        View commented = postToolbar.findViewById(R.id.commented);
        commented.setTag(R.id.post_context, FeedFilter.Commented);
        commented.setTag(R.id.post_context_title, getString(R.string.commented));
        commented.setOnClickListener(filterClickListener);

        View liked = postToolbar.findViewById(R.id.liked);
        liked.setTag(R.id.post_context, FeedFilter.Liked);
        liked.setTag(R.id.post_context_title, getString(R.string.liked));
        liked.setOnClickListener(filterClickListener);

        View mentions = postToolbar.findViewById(R.id.mentions);
        mentions.setTag(R.id.post_context, FeedFilter.Mentions);
        mentions.setTag(R.id.post_context_title, getString(R.string.mentions));
        mentions.setOnClickListener(filterClickListener);

        listView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        // The second argument is false here, while the preference listener passes true when the
        // setting changes.
        AppUtils.setGridColumns(listView, false);

        SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        pullToRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        // The spinner starts at the toolbar height and ends at that height multiplied by screen
        // density. For example, a height of 168 px at density 3 gives an end offset of 504 px.
        pullToRefreshLayout.setProgressViewOffset(true, toolbarHeightPx, (int) (toolbarHeightPx * getResources().getDisplayMetrics().density));
        pullToRefreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(pullToRefreshLayout, listView));
        // An empty header exactly one toolbar tall is added, so the first card starts below the
        // toolbar's height.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeightPx));
        listView.addHeaderView(header);

        // The loader must exist before buildPostTypeFilter below, because applyFilter passes it
        // its context and attaches it to the adapter.
        postLoader = new PostLoader(this);

        reloadText = (TextViewEx) findViewById(R.id.txt_reload);
        reloadText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no page loaded yet and a network available, the loader is attached again to
                // start over. Otherwise loading more pages is enabled again.
                if (postLoader.getLoadedPages() == 0 && NetworkUtil.isNetworkAvailable(context))
                    postAdapter.setLoader(postLoader);
                else
                    postAdapter.setLoadMoreEnabled(true);

                // The list is redrawn and the reload prompt hidden whichever path was taken.
                postAdapter.notifyDataSetChanged();
                reloadText.setVisibility(View.GONE);
            }
        });

        loadingProgress = (ProgressBar) findViewById(R.id.pbLoading);

        // The presenter listens to the adapter's load state and drives the hint text, the reload
        // prompt and the progress bar. It is removed again in onDestroy.
        screenStateHelper = new LoadStatePresenter(postAdapter,
                (TextView) findViewById(R.id.screen_hint),
                reloadText,
                loadingProgress);
        postAdapter.addLoadStateListener(screenStateHelper);

        listView.setDynamicListAdapter(postAdapter);
        listView.setOnItemClickListener(NavigationUtils.postItemClickListener);

        View floatingButton = findViewById(R.id.floating_edit_btn);
        floatingButton.setOnClickListener(actionClickListener);

        // While scrolling, the toolbar slides by minus one toolbar height and the floating button
        // by two toolbar heights.
        StickyScrollListener.Builder scrlListenerBuilder = new StickyScrollListener.Builder(QuickReturnViewType.BOTH);
        scrlListenerBuilder.setHeader(postToolbar);
        scrlListenerBuilder.setHeaderOffset(-toolbarHeightPx);
        scrlListenerBuilder.setFloatingView(floatingButton);
        scrlListenerBuilder.setFloatingOffset(toolbarHeightPx * 2);

        StickyScrollListener scrollListener = scrlListenerBuilder.build();
        listView.setOnScrollListener(scrollListener);

        // Registered before buildPostTypeFilter and reloadSidebar, so events posted while they run
        // are already received.
        EventBus.getDefault().register(eventBusSubscriber);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);

        // Applies the initial All filter, which starts loading the feed, and then requests the
        // circle and group lists.
        buildPostTypeFilter();
        reloadSidebar();

        fabLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The margin is 12 dp turned into pixels and truncated; at density 2.5 it is 30 px on each
        // side.
        Float density = getResources().getDisplayMetrics().density;
        Integer paddingContainer = Float.valueOf(density * 12f).intValue();
        fabLayoutParams.setMargins(paddingContainer, paddingContainer, paddingContainer, paddingContainer);

        // The change-log dialog is marked as shown right after it is created, so it appears only
        // once for each time the settings ask for it.
        if (AppSettings.getInstance().shouldShowChangeLogDialog()) {
            new ChangeLogDialog(this);
            AppSettings.getInstance().markChangeLogShown();
        }

        loadUserProfile();
        logStoreEvents();
    }

    /**
     * Stores the menu so the badge setters can reach it. Until this runs, setAlarmCount and
     * setMessageCount return early, apart from storing the message count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.home, menu);

        for (int i = 0; i < menu.size(); i++)
            NavigationUtils.applyMenuFont(menu.getItem(i));

        optionsMenu = menu;

        alarmsMenuItem = optionsMenu.findItem(R.id.action_alarms);
        View alarmIconView = MenuItemCompat.getActionView(alarmsMenuItem);
        if (alarmIconView != null) {
            // The custom action views take the clicks themselves, so each one forwards its click
            // to onOptionsItemSelected with its own menu item.
            alarmIconView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onOptionsItemSelected(alarmsMenuItem);
                }
            });
        }

        messageMenuItem = optionsMenu.findItem(R.id.action_message);
        View messageIconView = MenuItemCompat.getActionView(messageMenuItem);
        if (messageIconView != null) {
            messageIconView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onOptionsItemSelected(messageMenuItem);
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The loader is cancelled and every listener registered in onCreate is removed here, so
     * nothing calls back into the destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        postLoader.cancelLoad();
        postAdapter.removeLoadStateListener(screenStateHelper);

        EventBus.getDefault().unregister(eventBusSubscriber);

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId())
        {
            case R.id.action_search:
                NavigationUtils.showSearchAll(this);
                break;

            case R.id.action_people:
                intent = new Intent(this, PeopleActivity.class);
                startActivity(intent);
                break;

            // The message and alarm entries open the same activity with different
            // INITIAL_ACTIVE_PAGE extras, 2 and 0. They return true directly, while the other
            // cases fall through to the superclass.
            case R.id.action_message:
                intent = new Intent(this, MessageBoxActivity.class);
                intent.putExtra("INITIAL_ACTIVE_PAGE", 2);
                startActivity(intent);
                return true;

            case R.id.action_alarms:
                intent = new Intent(this, MessageBoxActivity.class);
                intent.putExtra("INITIAL_ACTIVE_PAGE", 0);
                startActivity(intent);
                return true;

            case R.id.action_advertisement:
                NavigationUtils.showAdvertisement(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // context is set again on every resume.
        context = this;

        // Both count fetches are queued on every resume. onStop removes them only if they have not
        // run yet; a request already sent still finishes and updates the badge.
        getHandler().post(notificationCountTask);
        getHandler().post(messageCountTask);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(outsideTouchListener);
        BadgeCounter.init(this);
        GcmNetworkManager.getInstance(this);

        // Called with -1, the alarm badge is cleared until the fetch started in onResume returns.
        // The message badge shows the last stored count in the meantime.
        setAlarmCount(-1);
        setMessageCount(AppSettings.getInstance().getBadgeCounter());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(outsideTouchListener);
        getHandler().removeCallbacks(notificationCountTask);
        getHandler().removeCallbacks(messageCountTask);
    }


    /**
     * After the base class handles the new profile, the list is redrawn so the visible cards are
     * bound again.
     */
    @Override
    protected void onProfileUpdated(UserProfile2 profile)
    {
        super.onProfileUpdated(profile);
        postAdapter.notifyDataSetChanged();
    }
    // </editor-fold>
}
