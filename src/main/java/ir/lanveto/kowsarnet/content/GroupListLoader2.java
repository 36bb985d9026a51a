/*
 * Loads one page of Group3 entries for a paging loader, by either a text search or a filter-based
 * listing. Every fetchPage call reads the searchQuery and filter fields as plain state, so set
 * them before a page is loaded. A successful search also posts its result count and timing on the
 * default EventBus. In both branches, a failed response with no message text gets a localized
 * default.
 */
package ir.lanveto.kowsarnet.content;

import android.content.Context;
import android.util.Log;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.ResultListWrapper;
import ir.lanveto.kowsarnet.service.domain.SearchResponse;

import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class GroupListLoader2 extends PageLoader<ListResponse<Group3>> {

	private Group filter;
	private String searchQuery;

	/**
	 * Starts with no filter, and a null filter is passed unchanged to getAlbumPhotos.
	 */
	public GroupListLoader2(Context context) {
		this(context, null);
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public GroupListLoader2(Context context, Group filter) {
		super(context);
		setFilter(filter);
	}

	public void setFilter(Group filter) {
		this.filter = filter;
	}

	@Override
	protected ListResponse<Group3> fetchPage(int offset, int limit) {
		try {
			// Only a null query selects the listing branch, so an empty query string still runs a
			// search.
			if (searchQuery != null) {
				BaseResponse<SearchResponse<Group3>> result = KowsarnetServiceApi.getInstance().searchPage(searchQuery, offset, limit);
				if (ApiUrls.debugMode)
					Log.e("LOG", "GroupListLoader res: " + KowsarnetServiceApi.getGson().toJson(result));
				// The ProgressHolder event is posted only when the call succeeded and carried a
				// result, and it is tagged EventType.EDIT.
				if (result != null && result.isSuccess() && result.getResult() != null)
					EventBus.getDefault().post(new ProgressHolder(result.getResult().getSearchCount(), result.getResult().getSearchTime(), EventType.EDIT));
				// A failed response whose message is null or "" gets the no-result hint, so the
				// caller has text to show.
				if (result != null && !result.isSuccess() && (result.getMessage() == null || result.getMessage().equals("")))
					result.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));
				return new ResultListWrapper<>(result);
			}
			ListResponse<Group3> result = KowsarnetServiceApi.getInstance().getAlbumPhotos(filter, offset, limit);
			if (ApiUrls.debugMode)
				Log.e("LOG", "GroupListLoader res: " + KowsarnetServiceApi.getGson().toJson(result));
			if (result != null && !result.isSuccess() && (result.getMessage() == null || result.getMessage().equals("")))
				result.setMessage(KowsarnetApplication.getAppContext().getResources().getString(R.string.hint_no_result));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return ListResponse.error(Group3.class, ErrorType.fromException(e).getMessage());
		}
	}
}
