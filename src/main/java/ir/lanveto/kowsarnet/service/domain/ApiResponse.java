/*
 * Generic JSON envelope whose typed payload sits under "entity", alongside a message, a boolean
 * status and several optional extras. The extras include a new record id, a count, and reaction
 * data for like actions. Each getter returns the field as Gson filled it, and keys missing from
 * the JSON keep Java defaults (null, false or 0). setEntity is the only mutator, so callers can
 * replace the payload after parsing.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("entity")
    private T entity;

    @SerializedName("message")
    private String message;

    @SerializedName("update")
    private boolean hasUpdate;


    @SerializedName("status")
    private  boolean status;

    /* New created item's id */
    @SerializedName("id")
    private int newRecordId;


    @SerializedName("count")
    private int count;

    /**
     * The user's current reaction type, read from user_liked_type, which is separate from the
     * aggregate per-reaction counts under "likes".
     */
    @SerializedName("user_liked_type")
    private Reaction2 likeType;

    @SerializedName("likes_status")
    private String likesStatus;

    @SerializedName("user_liked")
    private boolean userLiked;

    @SerializedName("likes")
    private Reactions reactions;

    @SerializedName("success")
    private boolean isSuccess;

    @SerializedName("unlike")
    private boolean isUnlike;

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This boolean status is not the integer status code that BaseResponse maps to a ResultStatus,
     * and nothing here ties the two together.
     */
    public boolean getStatus() {
        return status;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public int getNewRecordId() {
        return newRecordId;
    }

    public Reaction2 getLikeType() {
        return likeType;
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public String getLikesStatus() {
        return likesStatus;
    }


    public Reactions getReactions() {
        return reactions;
    }

    /**
     * Reads the "success" key, which is a separate field from "status"; the two can disagree in a
     * payload.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

}
