package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.BlockAction;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class LoadItemTask extends DialogTask<BaseResponse<ApiResponse>> {
    private long id;
    /**
     * The BlockAction and the id travel together in one sendRequest call.
     */
    private BlockAction request;
    private String errorMessage;

    /**
     * The parameters run request then id, the reverse of the field order.
     */
    public LoadItemTask(BlockAction request, long id) {
        this.id = id;
        this.request = request;
    }

    @Override
    protected BaseResponse<ApiResponse> doInBackground(Void... voids) {
        try {
            BaseResponse<ApiResponse> baseResponse = KowsarnetServiceApi.getInstance().sendRequest(request, id);
            if (baseResponse.isSuccess() && baseResponse.getResult() != null) {
                // On success the toast text is the inner ApiResponse message, so a success can
                // still produce a toast.
                errorMessage = baseResponse.getResult().getMessage();
                return baseResponse;
            } else {
                // This branch also covers a success flag with a null result.
                errorMessage = baseResponse.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        // Callers must treat null as failure, because no error object reaches them.
        return null;
    }

    @Override
    protected void onPostExecute(BaseResponse<ApiResponse> result) {
        super.onPostExecute(result);
        // A toast appears on success and on failure whenever the StringUtils.isEmpty check on
        // errorMessage fails.
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }

}
