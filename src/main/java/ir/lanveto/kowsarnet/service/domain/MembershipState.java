/*
 * Boolean flags describing a membership standing: inevitable, invited, joined, group supervisor
 * and requested to join. Gson fills them, and only invited can be changed afterwards, through
 * setInvited.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class MembershipState {

	@SerializedName("inevitable")
	private boolean	inevitable;

	@SerializedName("invited")
	private boolean	invited;

	@SerializedName("joined")
	private boolean	joined;

	@SerializedName("group_supervisor")
	private boolean	groupSupervisor;

	@SerializedName("requested_to_join")
	private boolean	requestedToJoin;

	public boolean isInevitable() {
		return inevitable;
	}

	public boolean isInvited() {
		return invited;
	}

	public boolean isJoined() {
		return joined;
	}

	public boolean isRequestedToJoin() {
		return requestedToJoin;
	}

	public void setInvited(boolean state) {
		invited = state;
	}
}
