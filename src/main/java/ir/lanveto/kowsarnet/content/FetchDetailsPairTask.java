/*
 * Fetches two results for one key through a single getChatStreams call: a LinkPreview response and
 * an ImageSearchResult response. It returns both results as a Pair only when both responses
 * succeed. Otherwise it returns null, and onPostExecute toasts the combined error text.
 */
package ir.lanveto.kowsarnet.content;

import android.util.Pair;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ImageSearchResult;
import ir.lanveto.kowsarnet.service.domain.LinkPreview;
import ir.lanveto.kowsarnet.util.AppUtils;
import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class FetchDetailsPairTask extends DialogTask<Pair<LinkPreview, ImageSearchResult>> {
    private String key;
    private String errorMessage;

    public FetchDetailsPairTask(String key) {
        this.key = key;
    }

    @Override
    protected Pair<LinkPreview, ImageSearchResult> doInBackground(Void... voids) {
        try {
            Pair<BaseResponse<LinkPreview>, BaseResponse<ImageSearchResult>> baseResponse = KowsarnetServiceApi.getInstance().getChatStreams(key);
            // Both halves must be present and successful, so a failure in one half discards the
            // result of the other.
            if (baseResponse.first != null && baseResponse.first.isSuccess()
                    && baseResponse.second != null && baseResponse.second.isSuccess()) {
                // The results are taken without checking for null, so a successful response can
                // still yield null members in the Pair.
                return new Pair<>(baseResponse.first.getResult(), baseResponse.second.getResult());
            } else {
                // The two messages are joined with no separator, and a missing half adds "". For
                // example, a failing first half with message "A" and a present second half with
                // message "B" give "AB".
                errorMessage = (baseResponse.first != null ? baseResponse.first.getMessage() : "")
                        + (baseResponse.second != null ? baseResponse.second.getMessage() : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ErrorType.fromException(e).getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<LinkPreview, ImageSearchResult> result) {
        super.onPostExecute(result);
        if (!StringUtils.isEmpty(errorMessage)) {
            AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
        }
    }
}
