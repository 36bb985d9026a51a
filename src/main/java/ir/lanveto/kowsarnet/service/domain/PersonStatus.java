/*
 * Status badge data for a person: whether to show it, and a Badge with a background and tooltip
 * text.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class PersonStatus {

	@SerializedName("show")
	private boolean show;

	@SerializedName("badge")
	private Badge badge;

	/**
	 * Declared static, so it can be built without an enclosing PersonStatus instance.
	 */
	public static class Badge {
		@SerializedName("background")
		private String background;

		@SerializedName("tooltip")
		private String tooltip;

		public String getBackground() {
			return background;
		}

		public String getTooltip() {
			return tooltip;
		}
	}

	public Badge getBadge() {
		return badge;
	}

	public boolean isShow() {
		return show;
	}
}
