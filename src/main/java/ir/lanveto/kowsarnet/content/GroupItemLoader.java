/*
 * Page loader for Label lists that fetches only the first page from getPlaylists; any later page
 * index yields null.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.ListResponse;

public class GroupItemLoader extends PageLoader<ListResponse<Label>> {
    public GroupItemLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<Label> fetchPage(int pageIndex, int size) {
        ListResponse<Label> items = null;
        if (pageIndex == 0) {
            try {
                items = KowsarnetServiceApi.getInstance().getPlaylists(pageIndex, size);

            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become an error ListResponse carrying the localized ErrorType
                // message, so they do not reach the loader.
                return ListResponse.error(Label.class, ErrorType.fromException(e).getMessage());
            }
            return items;
        }
        return null;
    }
}
