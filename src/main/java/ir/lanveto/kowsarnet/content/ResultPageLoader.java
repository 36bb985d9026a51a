/*
 * Pages through TagInfo items from getPromotions, using PageLoader's offset and its default page
 * size of 9. Exceptions are turned into error responses.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import app.api.KowsarnetServiceApi;

public class ResultPageLoader extends PageLoader<ListResponse<TagInfo>> {

    public ResultPageLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<TagInfo> fetchPage(int offset, int limit) {
        try {


            ListResponse<TagInfo> result = KowsarnetServiceApi.getInstance().getPromotions(offset, limit);
            // A failure without a message gets the no-result hint; a null response is returned as
            // null.
            if (result != null && !result.isSuccess() && (result.getMessage() == null || result.getMessage().equals(""))) {
                result.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // ErrorType.fromException supplies the text, so callers receive a ListResponse instead
            // of an exception.
            return ListResponse.error(TagInfo.class, ErrorType.fromException(e).getMessage());
        }
    }

}
