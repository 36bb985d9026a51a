/*
 * Per-reaction totals from JSON, one int per reaction key. A key missing from the payload leaves
 * its count at 0, since Gson keeps the field default.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class Reactions {

    @SerializedName("angry")
    private int angryCount;

    @SerializedName("haha")
    private int hahaCount;

    @SerializedName("like")
    private int likeCount;

    @SerializedName("love")
    private int loveCount;

    @SerializedName("sad")
    private int sadCount;

    @SerializedName("wow")
    private int wowCount;

    public int getAngryCount() {
        return angryCount;
    }

    public int getHahaCount() {
        return hahaCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public int getSadCount() {
        return sadCount;
    }

    public int getWowCount() {
        return wowCount;
    }

}
