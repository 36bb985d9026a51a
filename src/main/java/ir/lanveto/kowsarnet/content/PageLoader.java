/*
 * Base loader that fetches one page per load, asking the subclass for pageSize items starting at
 * the inherited itemCount.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

public abstract class PageLoader<T extends ItemListSource> extends CountingLoader<T> {

    public PageLoader(Context context) {
        super(context);
        // Sets a default of 9 items; a subclass may call setPageSize after super to change it.
        setPageSize(9);
    }

    private int pageSize;

    protected abstract T fetchPage(int offset, int limit);

    @Override
    public final T loadInBackground() {
        return fetchPage(itemCount, pageSize);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
