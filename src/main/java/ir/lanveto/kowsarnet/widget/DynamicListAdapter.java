package ir.lanveto.kowsarnet.widget;

import android.widget.BaseAdapter;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import ir.lanveto.kowsarnet.content.ItemListSource;

/**
 * Adapter of a paged list. Its items come page by page from a loader (a PageLoader, which pages
 * by the number of items it has delivered); the grids ask for the next page through loadMore as
 * their end comes into view. Subclasses write getView. K is the type of a page's status code, D
 * the item type.
 */
public abstract class DynamicListAdapter<K, D> extends BaseAdapter {

    /**
     * Told when a page starts loading, when it has been added (or the list has ended), and when it
     * failed, with the page's status code and message.
     */
    public interface LoadStateListener {
        void onLoadStarted();

        void onLoadFinished();

        void onLoadFailed(Object code, String message);
    }

    private final List<D> items = new ArrayList<>();
    private final List<LoadStateListener> loadStateListeners = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private Loader loader;
    private boolean loading;
    // Cleared by an empty, missing or failed page, so scrolling stops asking for more until the
    // list is reloaded or setLoadMoreEnabled(true) is called (the screens' retry link).
    private boolean loadMoreEnabled = true;
    // Cancellations this adapter asked for itself; only the others end the current load.
    private int ownCancels;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private final Loader.OnLoadCompleteListener completeListener = new Loader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(Loader source, Object data) {
            onPageLoaded((ItemListSource<K, D>) data);
        }
    };

    @SuppressWarnings("rawtypes")
    private final Loader.OnLoadCanceledListener canceledListener = new Loader.OnLoadCanceledListener() {
        @Override
        public void onLoadCanceled(Loader source) {
            if (ownCancels > 0) {
                ownCancels--;
            } else if (loading) {
                // Someone else (a screen being closed) cancelled the load.
                loading = false;
                fireLoadFinished();
            }
        }
    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The adapter's own list: changes made to it show after notifyDataSetChanged.
     */
    public List<D> getItems() {
        return items;
    }

    public void add(D item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insert(int position, D item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void remove(D item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the given item in the place of the equal item of the list.
     */
    public void update(D item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }

    public void addLoadStateListener(LoadStateListener listener) {
        if (listener != null && !loadStateListeners.contains(listener)) {
            loadStateListeners.add(listener);
        }
    }

    public void removeLoadStateListener(LoadStateListener listener) {
        loadStateListeners.remove(listener);
    }

    /**
     * Makes the loader the source of the list and loads its first page. The previous loader, if
     * any, is cancelled and let go.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setLoader(Loader<? extends ItemListSource<K, D>> loader) {
        Loader<? extends ItemListSource<K, D>> previous = this.loader;
        if (this.loader != null) {
            cancelOwnLoad();
            this.loader.unregisterListener(completeListener);
            this.loader.unregisterOnLoadCanceledListener(canceledListener);
            // Cancellations of the old loader are no longer reported here.
            ownCancels = 0;
        }
        this.loader = loader;
        if (loader != null) {
            Loader source = loader;
            source.registerListener(0, completeListener);
            source.registerOnLoadCanceledListener(canceledListener);
        }
        // A new loader has delivered nothing: it starts from its first page as it was built (a
        // reset would also drop what some loaders are built with, such as GroupPostsLoader's query).
        if (loader != previous) {
            loadFirstPage();
        } else {
            reload();
        }
    }

    /**
     * Loads the first page when the list has nothing yet (the grids call this when the adapter is
     * set on them).
     */
    public void startLoading() {
        if (items.isEmpty()) {
            loadMore(false);
        }
    }

    /**
     * Starts loading the next page unless one is loading already. Unless forced, nothing is asked
     * for after the list has ended or failed.
     */
    public void loadMore(boolean force) {
        if (loader == null || loading || (!force && !loadMoreEnabled)) {
            return;
        }
        loading = true;
        fireLoadStarted();
        loader.forceLoad();
    }

    /**
     * Drops the items and loads the list again from its first page.
     */
    public void reload() {
        if (loader != null) {
            cancelOwnLoad();
            // Resets the loader's paging: PageLoader pages by the items it has delivered.
            loader.reset();
        }
        loadFirstPage();
    }

    private void loadFirstPage() {
        items.clear();
        notifyDataSetChanged();
        loadMoreEnabled = true;
        loadMore(true);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    private void cancelOwnLoad() {
        if (loading && loader.cancelLoad()) {
            ownCancels++;
        }
        loading = false;
    }

    private void onPageLoaded(ItemListSource<K, D> page) {
        loading = false;
        if (page == null) {
            loadMoreEnabled = false;
            fireLoadFinished();
            return;
        }
        // isValid() is true for a failed page (see ResultSource).
        if (page.isValid()) {
            loadMoreEnabled = false;
            fireLoadFailed(page.getValue(), page.getMessage());
            return;
        }
        List<D> pageItems = page.getItems();
        if (pageItems == null || pageItems.isEmpty()) {
            loadMoreEnabled = false;
        } else {
            items.addAll(pageItems);
            notifyDataSetChanged();
        }
        fireLoadFinished();
    }

    // The listeners are called on a copy: a listener may remove itself while it is told.
    private void fireLoadStarted() {
        for (LoadStateListener l : new ArrayList<>(loadStateListeners)) {
            l.onLoadStarted();
        }
    }

    private void fireLoadFinished() {
        for (LoadStateListener l : new ArrayList<>(loadStateListeners)) {
            l.onLoadFinished();
        }
    }

    private void fireLoadFailed(Object code, String message) {
        for (LoadStateListener l : new ArrayList<>(loadStateListeners)) {
            l.onLoadFailed(code, message);
        }
    }
}
