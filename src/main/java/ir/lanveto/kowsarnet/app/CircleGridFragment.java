/*
 * Shows pages of items from a PageLoader in a staggered grid, building each cell with a ViewMaker
 * and filling it through DataView.setData. The adapter exists from construction, so setDataSource,
 * setViewFactory and setOnItemClickListener can configure it before onCreateView wires it to the
 * grid, a LoadStatePresenter and a footer that starts circle creation. An EventBus subscriber
 * reloads the adapter on circle add, remove or edit events. It is registered in onCreate and
 * onCreateView and unregistered in onDestroyView, which also detaches the load-state listener and
 * cancels the loader.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.PageLoader;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridView;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import de.greenrobot.event.EventBus;
import app.loading.LoadStatePresenter;

public class CircleGridFragment<V extends View & DataView<D>, D> extends ScrollableBaseFragment {
    /**
     * Created with the fragment, so setters work before any view exists. getView calls
     * viewFactory, so setViewFactory must run before the grid asks for its first cell.
     */
    DynamicListAdapter<Integer, D> adapter = new DynamicListAdapter<Integer, D>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means the grid has nothing to recycle, so a new cell comes from
            // the factory. Otherwise the recycled cell is only refilled.
            if (convertView == null) {
                convertView = viewFactory.makeView();
            }
            // The cast relies on V's bound: every view the factory makes is also a DataView<D>.
            if (convertView != null) {
                ((DataView<D>) convertView).setData(getItem(position));
            }

            return convertView;
        }
    };
    private FrameLayout rootView;
    private DynamicStaggeredGridView gridView;
    private PageLoader<ListResponse<D>> dataSource;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ViewMaker<V, D> viewFactory;
    private FragmentCallback readyListener;
    private LinearLayout footerLayout;
    private ProgressBar progressBar;
    private LoadStatePresenter loadingHelper;
    private TextViewEx reloadText;
    /**
     * The footer uses this listener to open circle creation with the clicked view's context.
     */
    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigationUtils.createCircle(v.getContext());
        }

    };
    // Reloads the list whenever a circle is added, removed or edited
    private Object eventSubscriber = new Object() {
        @SuppressWarnings("unused")
        public void onEvent(CircleEvent event) {
            switch (event.getAction()) {
                case ADD:
                case REMOVE:
                case EDIT:
                    // The onEvent handler runs on whatever thread posts the event, so the adapter
                    // reload is moved onto the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.reload();
                        }
                    });
                    break;
            }
        }
    };

    public CircleGridFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager.
        rootView = (FrameLayout) inflater.inflate(R.layout.grid_list_with_loading_footer_circles, container, false);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.add_new_circle);
        footerLayout.setOnClickListener(circleClickListener);

        reloadText = (TextViewEx) rootView.findViewById(R.id.txt_reload);
        // Tapping the reload text turns load-more back on, refreshes the grid so paging can
        // resume, and hides the text.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setLoadMoreEnabled(true);
                adapter.notifyDataSetChanged();
                reloadText.setVisibility(View.GONE);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        // The same loadingHelper instance is added here and removed in onDestroyView, so the two must stay
        // paired.
        loadingHelper = new LoadStatePresenter(adapter, (TextView) rootView.findViewById(R.id.screen_hint), progressBar);
        adapter.addLoadStateListener(loadingHelper);
        gridView = (DynamicStaggeredGridView) rootView.findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);
        gridView.setDynamicListAdapter(adapter);
        // Applies a click listener that was set before the grid existed.
        if (onItemClickListener != null)
            gridView.setOnItemClickListener(onItemClickListener);

        if (readyListener != null)
            readyListener.onFragmentSelected(this);

        // onCreate may already have subscribed, so the isRegistered check stops a second register
        // call for the same subscriber.
        if (!EventBus.getDefault().isRegistered(eventSubscriber))
            EventBus.getDefault().register(eventSubscriber);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the register calls in onCreate and onCreateView. unregister only runs while isRegistered reports eventSubscriber.
        if (EventBus.getDefault().isRegistered(eventSubscriber))
            EventBus.getDefault().unregister(eventSubscriber);

        // Any exception from the cleanup is printed and swallowed, so onDestroyView does not throw from here.
        try {
            adapter.removeLoadStateListener(loadingHelper);
            // If setDataSource was never called, dataSource is null here and the exception lands
            // in the catch below.
            dataSource.cancelLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean canScrollVertically(int dir) {
        // Scroll checks delegate to AppUtils using the grid and the requested direction.
        return AppUtils.canScrollList(gridView, dir);
    }

    public DynamicListAdapter<Integer, D> getAdapter() {
        return adapter;
    }

    public DynamicStaggeredGridView getGridView() {
        return gridView;
    }

    /**
     * The loader is also kept in dataSource so onDestroyView can call cancelLoad on the same instance.
     */
    public CircleGridFragment<V, D> setDataSource(PageLoader<ListResponse<D>> dataSource) {
        this.dataSource = dataSource;
        // The adapter pulls its pages from this loader.
        adapter.setLoader(dataSource);
        return this;
    }

    public CircleGridFragment<V, D> setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (gridView != null)
            gridView.setOnItemClickListener(onItemClickListener);
        return this;
    }

    public CircleGridFragment<V, D> setViewFactory(ViewMaker<V, D> viewFactory) {
        this.viewFactory = viewFactory;
        // Every factory change is followed by an adapter reload, so the grid is refilled through
        // the new factory.
        adapter.reload();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register only runs when isRegistered returns false, so repeated onCreate calls subscribe once.
        if (!EventBus.getDefault().isRegistered(eventSubscriber))
            EventBus.getDefault().register(eventSubscriber);
    }

}
