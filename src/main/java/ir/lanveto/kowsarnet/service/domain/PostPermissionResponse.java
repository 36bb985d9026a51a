/*
 * Gson-mapped answer to a post-permission query; only the can-post and can-view flags are
 * readable, while success and message stay private.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class PostPermissionResponse 
{
    @SerializedName("success")
	private boolean success;
    
    @SerializedName("message")
    private String message;
    
    @SerializedName("user_can_post")
    private boolean userCanPost;
    
    @SerializedName("user_can_view_post")
    private boolean userCanViewPost;

    
	public boolean isUserCanPost() {
		return userCanPost;
	}
	
	public boolean isUserCanViewPost() {
		return userCanViewPost;
	}
    
}
