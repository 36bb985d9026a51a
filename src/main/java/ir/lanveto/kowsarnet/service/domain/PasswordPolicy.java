/*
 * Password policy form from JSON. It holds title and hint text, flags for whether changing may be
 * skipped and whether it is required, a minimum length and score, and a scoring function with its
 * name kept as strings.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public class PasswordPolicy {

    @SerializedName("form_title")
    private String formTitle;
    @SerializedName("form_hint")
    private String formHint;
    @SerializedName("can_ignore")
    private boolean canIgnore;
    @SerializedName("need_to_change")
    private boolean needToChange;
    /**
     * Neither minimum is checked in this class; both are only carried for callers, and each is 0
     * when missing from the JSON.
     */
    @SerializedName("password_min_length")
    private int passwordMinLength;
    @SerializedName("password_min_score")
    private int passwordMinScore;
    @SerializedName("password_scoring_function")
    private String passwordScoringFunction;
    @SerializedName("password_scoring_function_name")
    private String passwordScoringFunctionName;

    public String getFormHint() {
        return formHint;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    public int getPasswordMinScore() {
        return passwordMinScore;
    }

    public String getPasswordScoringFunction() {
        return passwordScoringFunction;
    }

    public String getPasswordScoringFunctionName() {
        return passwordScoringFunctionName;
    }

    public boolean isCanIgnore() {
        return canIgnore;
    }

    public boolean isNeedToChange() {
        return needToChange;
    }
}
