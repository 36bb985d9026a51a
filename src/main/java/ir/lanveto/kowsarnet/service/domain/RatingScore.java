/*
 * Gson model of a star rating: a color and a star count under each of the highest and lowest keys,
 * plus a score title and the score. The getters return the stored values unchanged, and nothing is
 * computed from them here.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Star rating display data. score is a String. rank and starCount have no getters.
 */
public class RatingScore {

	@SerializedName("highest_star_color")
	private String highestStarColor;

	@SerializedName("highest_star_count")
	private int highestStarCount;

	@SerializedName("lowest_star_color")
	private String lowestStarColor;

	@SerializedName("lowest_star_count")
	private int lowestStarCount;

	@SerializedName("score_title")
	private String scoreTitle;

	@SerializedName("rank")
	private int rank;

	@SerializedName("star_count")
	private int starCount;

	@SerializedName("score")
	private String score;

	public String getHighestStarColor() {
		return highestStarColor;
	}

	public int getHighestStarCount() {
		return highestStarCount;
	}

	public String getLowestStarColor() {
		return lowestStarColor;
	}

	public int getLowestStarCount() {
		return lowestStarCount;
	}

	public String getScoreTitle() {
		return scoreTitle;
	}

	public String getScore() {
		return score;
	}
}
