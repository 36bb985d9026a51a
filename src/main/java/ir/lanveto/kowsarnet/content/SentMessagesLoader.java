/*
 * Loads pages of Message history by offset and count through getHistory when a network is
 * available. Offline, offset 0 returns getAllLanguages wrapped in a ListResponse, and any later
 * offset returns null. Exceptions become an error ListResponse with the ErrorType message.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.util.Log;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.util.NetworkUtil;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class SentMessagesLoader extends PageLoader<ListResponse<Message>> {
    public SentMessagesLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<Message> fetchPage(int offset, int count) {
        try {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                // res is returned even when null or unsuccessful; fetchPage does not inspect it.
                ListResponse<Message> res= KowsarnetServiceApi.getInstance().getHistory(offset, count);
                // The response is logged only while ApiUrls.debugMode is set.
                if(ApiUrls.debugMode)
                    Log.e("LOG","SentMessagesLoader res: "+KowsarnetServiceApi.getGson().toJson(res));
                return res;
            } else {
                if (offset == 0)
                    return new ListResponse<>(KowsarnetServiceApi.getInstance().getAllLanguages());
                else
                    return null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return ListResponse.error(Message.class, ErrorType.fromException(exp).getMessage());
        }
    }
}
