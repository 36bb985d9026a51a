/*
 * Fills a prefixed item list with all followers from the service API, loading once on construction
 * and again on each reload call.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;

import app.api.CacheException;
import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.service.domain.Group2;

public class ContactListAdapter extends PrefixedItemAdapter<Group2> {
    public ContactListAdapter(Context context, int resId, int textViewResourceId) {
        super(context, resId, textViewResourceId);

        reload();
    }

    public void reload() {
        // Items are cleared before the fetch, so a CacheException leaves the list empty.
        clearItems();
        try {
            addItems(KowsarnetServiceApi.getInstance().getAllFollowers());
        } catch (CacheException e) {
            e.printStackTrace();
        }
    }
}
