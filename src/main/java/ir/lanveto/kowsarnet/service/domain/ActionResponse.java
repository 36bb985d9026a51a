/*
 * Gson-mapped reply to a server action; only the message is exposed, so the success string is read
 * by nothing in this class.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ActionResponse {
    @SerializedName("message")
    private String message;

    @SerializedName("success")
    private String success;

    public String getMessage() {
        return message;
    }
}
