/*
 * Sends a report for an id with a description, name and EditType form, and returns whether the
 * server accepted it. Any message received, on success or failure, is then shown as a long toast.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.util.AppUtils;

import app.api.KowsarnetServiceApi;

import org.apache.commons.lang3.StringUtils;

public class UpdateTask extends DialogTask<Boolean> {
	private long id;
	private String description;
	private String name;
	private EditType form;
	private String errorMessage;

	public UpdateTask(long id, String description, String name, EditType form) {
		super();
		this.id = id;
		this.description = description;
		this.name = name;
		this.form = form;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			BaseResponse<ActionResponse> response = KowsarnetServiceApi.getInstance().reportUser(id, description, name, form);
			if (response.isSuccess() && response.getResult() != null) {
				// The result message is copied even when null; a null here simply means no toast
				// appears.
				errorMessage = response.getResult().getMessage();
				return true;
			}
			errorMessage = response.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = ErrorType.fromException(e).getMessage();
		}

		// A failed response, a success with no result, and a caught exception all end here with
		// false.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!StringUtils.isEmpty(errorMessage)) {
			AppUtils.showLongToast(KowsarnetApplication.getAppContext(), errorMessage).show();
		}
	}
}
