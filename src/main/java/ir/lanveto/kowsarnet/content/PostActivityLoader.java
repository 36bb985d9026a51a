/*
 * Pages ActionItem lists for a category, using a Reaction filter that falls back to Reaction.All
 * when unset. Each page calls fetchSubItems with the given offset and limit. A failed response
 * without a message gets the no-result hint. When no filter is set, the response's tabs are posted
 * on the EventBus as an ItemListHolder. The response content is then reshaped into a ListResponse,
 * and setFilter changes the filter used by later fetches.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.util.Log;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ActionItem;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ContentPage;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class PostActivityLoader extends PageLoader<ListResponse<ActionItem>> {


    private long categoryId;
    private Reaction filter;

    /**
     * Category 0 with no filter, so every page is fetched with Reaction.All and may publish tabs.
     */
    public PostActivityLoader(Context context) {
        this(context, 0L, null);
    }

    public PostActivityLoader(Context context, long categoryId, Reaction filter) {
        super(context);
        this.categoryId = categoryId;
        this.filter = filter;
    }

    public void setFilter(Reaction filter) {
        this.filter = filter;
    }

    @Override
    protected ListResponse<ActionItem> fetchPage(int offset, int limit) {
        try {
            // A null filter is sent as Reaction.All, but the tab check below still sees the field
            // as null. Setting Reaction.All explicitly therefore stops tab publishing while
            // fetching the same data.
            BaseResponse<ContentPage> res = KowsarnetServiceApi.getInstance().fetchSubItems(categoryId, filter != null ? filter : Reaction.All, offset, limit);
            if (ApiUrls.debugMode) {
                Log.e("LOG", "getPostActivities res: " + KowsarnetServiceApi.getGson().toJson(res));
            }
            // Gives a failed response with a null or empty message the no-result string, so the
            // error list returned below carries that text.
            if (res != null && (!res.isSuccess() && (res.getMessage() == null || res.getMessage().equals(""))))
                res.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));

            // tabs are only published for the unfiltered list
            if(res != null && res.isSuccess() && res.getResult()!=null && res.getResult().getTabs() != null && filter == null){
                EventBus.getDefault().post(new ItemListHolder(res.getResult().getTabs(), EventType.ADD));
            }

            // Only a successful response with content becomes a list; a failed response becomes an
            // error list with its message, and anything else falls through to return null.
            if (res != null && res.isSuccess() && res.getResult()!=null && res.getResult().getContent() != null) {
                ListResponse<ActionItem> listResponse = new ListResponse<>();
                listResponse.setResult(res.getResult().getContent());
                return listResponse;
            }
            if (res != null && !res.isSuccess()) {
                return ListResponse.error(ActionItem.class, res.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(ActionItem.class, ErrorType.fromException(e).getMessage());
        }
        return null;
    }
}
