/*
 * Reaction kinds, each tied to one lowercase string. Gson uses the string through @SerializedName,
 * and fromName and toString use it for lookup and display. getIcon maps each kind except All to a
 * drawable resource id.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.R;

public enum Reaction {
    @SerializedName("all") All("all"),
    @SerializedName("like") Like("like"),
    @SerializedName("love") Love("love"),
    @SerializedName("haha") Haha("haha"),
    @SerializedName("sad") Sad("sad"),
    @SerializedName("angry") Angry("angry"),
    @SerializedName("wow") Wow("wow"),
    @SerializedName("comment") Comment("comment"),
    @SerializedName("reshare") Reshare("reshare");

    private final String value;

    Reaction(String value) {
        this.value = value;
    }

    /**
     * A linear, case-sensitive match on the stored string. Unknown or null names give All, so
     * "Like" returns All while "like" returns Like.
     */
    public static Reaction fromName(String name) {
        for (Reaction type : Reaction.values()) {
            if (type.value.equals(name)) {
                return type;
            }
        }
        return All;
    }

    /**
     * All has no case here and yields 0, meaning no resource. A null argument throws
     * NullPointerException at the switch.
     */
    public static int getIcon(Reaction type) {
        int drawableRes = 0;
        switch (type) {
            case Love:
                drawableRes = R.mipmap.ic_love;
                break;
            case Like:
                drawableRes = R.mipmap.ic_like;
                break;
            case Wow:
                drawableRes = R.mipmap.ic_wow;
                break;
            case Sad:
                drawableRes = R.mipmap.ic_sad;
                break;
            case Haha:
                drawableRes = R.mipmap.ic_haha;
                break;
            case Angry:
                drawableRes = R.mipmap.ic_angry;
                break;
            case Comment:
                drawableRes = R.mipmap.ic_action_comment;
                break;
            case Reshare:
                drawableRes = R.mipmap.ic_activity_reshare;
                break;
        }

        return drawableRes;
    }

    @Override
    public String toString() {
        return value;
    }
}
