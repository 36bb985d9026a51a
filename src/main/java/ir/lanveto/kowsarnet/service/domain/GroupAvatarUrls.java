/*
 * Holds the avatar URL for each of the five sizes and picks one by ImageSize; large and small can
 * also be read directly.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class GroupAvatarUrls
{
	@SerializedName("tiny")
	private String tiny;

    @SerializedName("small")
    private String small;

    @SerializedName("medium")
    private String medium;

    @SerializedName("large")
    private String large;

    @SerializedName("master")
    private String master;

    public String getUrlForSize(ImageSize size) 
	{
		// The size must be non-null, since a switch on a null enum throws. Any constant not listed
		// falls through to the master URL.
		switch (size) 
		{
		    case Tiny:
		        return tiny;
		    case Small:
		        return small;
		    case Medium:
		        return medium;
		    case Large:
		        return large;
		    case Master:
		        return master;
		    default:
		        return master;
		}
	}

    public String getLarge() {
        return large;
    }

    public String getSmall() {
        return small;
    }
}
