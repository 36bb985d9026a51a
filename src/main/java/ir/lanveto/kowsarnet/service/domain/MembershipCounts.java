/*
 * Three counters read from JSON (joined, owned and supervisors), held as longs and returned
 * through plain getters.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class MembershipCounts {

	@SerializedName("joined")
	private long	joined;

	@SerializedName("owned")
	private long	owned;

	@SerializedName("supervisors")
	private long	supervisors;

	public long getJoined() {
		return joined;
	}

	public long getOwned() {
		return owned;
	}

	public long getSupervisors() {
		return supervisors;
	}

}
