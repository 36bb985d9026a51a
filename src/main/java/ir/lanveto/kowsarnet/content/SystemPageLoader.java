/*
 * Loads the single page of systems, from getNewsFeed when the network is available and from
 * getTrending otherwise, then passes it through filterSystems. The filter drops each non-public
 * system whose module link from getCompletion is null, matching systems to links by comparing
 * names with string resources. Public systems are always kept.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;

import app.api.CacheException;
import app.api.KowsarnetServiceApi;
import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.util.NetworkUtil;

public class SystemPageLoader extends PageLoader<ListResponse<AppInfo>> {

    public SystemPageLoader(Context context) {
        super(context);
    }

    // drops non-public systems whose module link is missing
    private ListResponse<AppInfo> filterSystems(ListResponse<AppInfo> result) {
        // A null, missing or empty result becomes an empty ListResponse, not null.
        if (result == null || result.getResult() == null || result.getResult().size() < 1)
            return new ListResponse<>();
        try {
            ModuleLinks links = KowsarnetServiceApi.getInstance().getCompletion();
            for (int i = 0; i < result.getResult().size(); i++) {
                if (!(result.getResult().get(i)).isPublic()) {
                    if ((links.getThesis() == null && result.getResult().get(i).getName().equals(getContext().getResources().getString(
                            R.string.systems_en_thesis))) ||
                            (links.getBlogs() == null && result.getResult().get(i).getName().equals(getContext().getResources().getString(
                                    R.string.systems_en_blog))) ||
                            (links.getLms() == null && result.getResult().get(i).getName().equals(getContext().getResources().getString(
                                    R.string.systems_en_lms))) ||
                            (links.getProfessor() == null && result.getResult().get(i).getName().equals(getContext().getResources().getString(
                                    R.string.systems_en_professor))) ||
                            (links.getResearch() == null && result.getResult().get(i).getName().equals(getContext().getResources().getString(
                                    R.string.systems_en_research))) ||
                            (links.getStudent() == null && result.getResult().get(i).getName().equals(getContext().getResources().getString(
                                    R.string.systems_en_student)))) {
                        // Stepping i back after a removal makes the loop test the element that
                        // shifted into this index. Example: with [public, thesis, blog] and only
                        // the thesis link null, thesis is removed at index 1; blog, now at index
                        // 1, is checked next and kept.
                        result.getResult().remove(result.getResult().get(i));
                        i--;
                    }
                }
            }
        } catch (CacheException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected ListResponse<AppInfo> fetchPage(int pageIndex, int size) {
        ListResponse<AppInfo> posts = null;
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            if (pageIndex == 0) {
                try {
                    posts = KowsarnetServiceApi.getInstance().getNewsFeed(pageIndex, size);
                    // An unsuccessful response is returned unfiltered, so its error reaches the
                    // caller.
                    if (posts != null && posts.isSuccess()) {
                        posts = filterSystems(posts);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return ListResponse.error(AppInfo.class, ErrorType.fromException(e).getMessage());
                }
            }
        } else {
            if (pageIndex == 0) {
                try {
                    // A CacheException here leaves the result null. Pages after the first are null
                    // whether online or offline.
                    posts = KowsarnetServiceApi.getInstance().getTrending();
                    if (posts != null) {
                        posts = filterSystems(posts);
                    }

                } catch (CacheException e) {
                    e.printStackTrace();
                }
            }
        }
        return posts;
    }

}
