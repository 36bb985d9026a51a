/*
 * Loads blocked users as ImageInfo entries in one request. Only the page at offset 0 calls
 * getBlockedUsers and any later offset returns null, so the whole list comes from the first page.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.ImageInfo;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import app.api.KowsarnetServiceApi;

public class ReportListLoader extends PageLoader<ListResponse<ImageInfo>> {


    public ReportListLoader(Context context) {
        super(context);
    }

    @Override
    protected ListResponse<ImageInfo> fetchPage(int offset, int limit) {
        try {
            if(offset == 0)
                return KowsarnetServiceApi.getInstance().getBlockedUsers(offset, limit);

        } catch (Exception e) {
            e.printStackTrace();
            return ListResponse.error(ImageInfo.class, ErrorType.fromException(e).getMessage());
        }
        return null;
    }
}
