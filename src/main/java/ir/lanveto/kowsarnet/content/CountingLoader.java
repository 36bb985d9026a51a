package ir.lanveto.kowsarnet.content;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * itemCount grows only when a result is delivered, not when it is loaded.
 */
public abstract class CountingLoader<T extends ItemListSource> extends AsyncTaskLoader<T> {
    // Number of items delivered so far by successful results.
    protected int itemCount = 0;

    public CountingLoader(Context context) {
        super(context);
    }


    @Override
    public void deliverResult(T data) {
        // Only results with no error and a non-null list add to itemCount. Null and error results
        // still reach super.deliverResult. isValid() is true for a failed response.
        if (data != null) {
            if (!data.isValid()) {
                List<?> list = data.getItems();
                if (list != null)
                    itemCount += list.size();
            }
        }
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        // Counting restarts from zero whenever the loader is reset.
        itemCount = 0;
        super.onReset();
    }


    @Override
    public abstract T loadInBackground();
}
