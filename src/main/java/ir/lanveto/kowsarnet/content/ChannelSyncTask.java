package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.NamedLabel;

import app.api.KowsarnetServiceApi;

/**
 * Fetches the people categories from the server, which stores them in the cache that
 * getAllChannels reads. True means the categories were fetched; the caller tells the user
 * otherwise.
 */
public class ChannelSyncTask extends DialogTask<Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ListResponse<NamedLabel> response = KowsarnetServiceApi.getInstance().getChannels();
            return response != null && response.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
