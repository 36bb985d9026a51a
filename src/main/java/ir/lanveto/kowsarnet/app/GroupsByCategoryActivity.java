/*
 * Shows the groups of one category in a staggered grid. The category arrives as JSON in the
 * filter_group_category extra and is parsed into a Label, which sets the title and is handed to a
 * GroupListLoader that feeds the DynamicListAdapter. A LoadStatePresenter listens to the adapter
 * to drive the progress bar and hint text, and onDestroy detaches it and cancels the loader.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.loading.LoadStatePresenter;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.GroupListLoader;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import app.api.KowsarnetServiceApi;

import java.util.ArrayList;
import java.util.List;

public class GroupsByCategoryActivity extends BaseDrawerActivity {

    private ProgressBar loadingBar;
    private DynamicStaggeredGridViewFooterLogo gridView;

    private Label category;

    private Context context;

    private LoadStatePresenter loadingHelper;

    private GroupListLoader categoryGroupsLoader;

    private static final List<Long> EMPTY_LIST = new ArrayList<Long>();

    /**
     * Reuses the CardViewEx from convertView when given and otherwise wraps a new GroupItemView; a
     * binding exception is printed and the card is still returned, so the row keeps whatever it
     * showed before.
     */
    private DynamicListAdapter adapter = new DynamicListAdapter<Integer, Group3>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CardViewEx cardLayout;
            if (convertView != null) {
                cardLayout = (CardViewEx) convertView;
            } else {
                GroupItemView groupItemView = new GroupItemView(context);
                cardLayout = CardViewEx.create(context, parent, groupItemView);
            }
            try {
                Group3 group = (Group3) getItem(position);
                if (group != null) {
                    GroupItemView itemView = (GroupItemView) cardLayout.getContentView();
                    itemView.setData(group);
                } else {
                    remove(group);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return cardLayout;
        }
    };

    /**
     * Without the extra, category stays null and the default title remains; that null is passed on
     * to GroupListLoader.
     */
    private void loadCategoryTitle() {
        String jsonLabel = getIntent().getStringExtra("filter_group_category");
        if (jsonLabel != null) {
            category = KowsarnetServiceApi.getGson().fromJson(jsonLabel, Label.class);
            setTitle(category.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_list_with_loading_footer_logo);

        context = this;

        // Must run before the loader is created below, since the loader takes the parsed category.
        loadCategoryTitle();

        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        loadingHelper = new LoadStatePresenter(adapter, (TextView) findViewById(R.id.screen_hint), loadingBar);

        // The presenter is attached before the adapter gets its loader, so it is already listening
        // when loading begins.
        adapter.addLoadStateListener(loadingHelper);

        gridView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(adapter);
        gridView.setOnItemClickListener(NavigationUtils.groupItemClickListener);

        categoryGroupsLoader = new GroupListLoader(context, category);

        adapter.setLoader(categoryGroupsLoader);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.removeLoadStateListener(loadingHelper);
        // Cancels the loader's work, since this screen will not show its results.
        categoryGroupsLoader.cancelLoad();
    }
}
