/*
 * Shows a grid of users filtered by a tag name and value taken from the launching intent. onCreate
 * reads the extras, hooks a LoadStatePresenter to the adapter, and sets up the grid and
 * pull-to-refresh. It then builds the PeopleProvider, applies the tag filter (which asks the
 * adapter to reload) and attaches the provider as the adapter's loader, in that order. Edit events
 * from the EventBus update the matching adapter item. The subscriber is registered at the end of
 * onCreate and removed in onDestroy.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.PeopleProvider;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.PeopleItemSearchView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import app.loading.LoadStatePresenter;
import app.loading.LogoRefreshBinder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

public class PeopleByTagsActivity extends BaseDrawerActivity {
    /**
     * These three fields are static, so every instance of this activity shares them and the latest
     * intent or applyTag call overwrites the values for all instances.
     */
    private static String tagName;
    private static String tagValue;
    private static String tagLabel;
    /**
     * Assigned in onCreate and used by the adapter to build cards, so getView depends on onCreate
     * having run first.
     */
    private Context context4;
    private LoadStatePresenter screenState;
    private ProgressBar progressBar;
    private PeopleProvider peopleProvider;
    private DynamicStaggeredGridViewFooterLogo listView;
    /**
     * Each grid cell is a CardViewEx wrapping a PeopleItemSearchView that is filled from the User
     * at that position.
     */
    DynamicListAdapter adapter = new DynamicListAdapter<Integer, User>() {
        @Override
        public View getView(int index, View v, ViewGroup parent) {
            CardViewEx cardView;
            // A recycled view is reused as it is, so it already holds a PeopleItemSearchView and
            // only its data is replaced.
            if (v != null) {
                cardView = (CardViewEx) v;
            } else {
                cardView = CardViewEx.create(context4, parent,
                        new PeopleItemSearchView(context4));
            }

            // Any failure while binding is printed and the card is still returned, so the grid
            // never gets a null view.
            try {
                User user = (User) getItem(index);
                if (user != null) {
                    ((PeopleItemSearchView) cardView.getContentView()).setData(user);
                } else {
                    // A null item is passed to remove and the card keeps whatever user it showed
                    // before.
                    remove(user);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return cardView;
        }
    };

    /**
     * Reads the filter from the extras "peopleTagName", "peopleTagValue" and "peopleTagLable". The
     * title changes only when the label is non-empty; for example, label "City" and value "Tehran"
     * give the title "City : Tehran".
     */
    private void readIntentExtras(Intent intent) {
        tagName = intent.getStringExtra("peopleTagName");
        tagValue = intent.getStringExtra("peopleTagValue");
        tagLabel = intent.getStringExtra("peopleTagLable");
        if (tagLabel != null && !tagLabel.equals("")) {
            setTitle(tagLabel + " : " + tagValue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_refresh_grid_list_footer_logo);
        context4 = this;
        readIntentExtras(getIntent());
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        // The presenter receives the adapter, the hint text view and the progress bar, and is
        // registered as a load-state listener so it can switch between them as loads start and
        // finish.
        screenState = new LoadStatePresenter(adapter,
                (TextView) findViewById(R.id.screen_hint), progressBar);
        adapter.addLoadStateListener(screenState);

        listView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        ir.lanveto.kowsarnet.util.AppUtils.setGridColumns(listView, false);
        listView.setDynamicListAdapter(adapter);
        listView.setOnItemClickListener(NavigationUtils.userItemClickListener);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id
                .swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        // The start offset is the raw toolbar height and the end offset is that height scaled by
        // screen density; for example, 56 at density 2.0 gives 56 and 112.
        swipeRefreshLayout.setProgressViewOffset(true, ir.lanveto.kowsarnet.util.AppUtils.getToolbarHeight(), (int) (ir
                .lanveto.kowsarnet.util.AppUtils.getToolbarHeight() * getResources()
                .getDisplayMetrics().density));
        swipeRefreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefreshLayout,
                listView));

        peopleProvider = new PeopleProvider(context4);
        // The filter is set and a reload is requested before setLoader attaches the provider on
        // the next line.
        applyTag(tagName, tagValue);
        adapter.setLoader(peopleProvider);
        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(busListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(busListener);
    }

    /**
     * Assigning through this writes the static fields, then pushes the same pair to the provider
     * and reloads the adapter.
     */
    public void applyTag(String tagName, String tagValue) {
        this.tagName = tagName;
        this.tagValue = tagValue;
        peopleProvider.setTagFilter(tagName, tagValue);
        adapter.reload();
    }

    /**
     * greenrobot EventBus finds onEvent by reflection, which is why it carries an unused-warning
     * suppression.
     */
    private Object busListener = new Object() {
        @SuppressWarnings("unused")
        public void onEvent(CircleEvent event) {
            // Only EDIT events are handled. The edited item is passed to update and every
            // other action is ignored.
            switch (event.getAction()) {
                case EDIT:
                    adapter.update(event.getItem());
                    break;
                default:
                    break;
            }
        }
    };
}
